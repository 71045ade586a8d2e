/*
 * Runs a single-seat blackjack game as an applet, drawn into a back buffer and driven by mouse
 * clicks on up to six labelled buttons. A click becomes a label string for processbutton, which
 * deals from a shuffled six-deck shoe, scores the hands, settles bets through transaction and
 * relabels the buttons for the next allowed moves. Credits and statistics are kept locally, or,
 * when a TRANSACTION parameter is given, are posted to and read back from a server whose replies
 * can also change the dealer image, open documents or set a message. A background thread waits for
 * the card images to load, then starts the first round.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.SecureRandom;

public class blackjack3 
	extends Applet implements Runnable {

static final int nn=13;		// cards/suit
static final int nm=4;		// suits
static final int nd=6;		// decks

int cw=40;	// card width
int ch=53;	// card height
int dw=50;	// card dealing offset

int cyoffset=35;	// card y offset in player's window
int cxoffset=20;	// card x offset
int panelh=100;		// height of player's panel

/**
 * wincntr gains 2 for each win and 1 for each push, so wins is a percentage once it is divided by
 * cntr.
 */
int cntr,wincntr,wins;		// statistics
int ndealer=9;
String CID;		// identifier sent to the transaction server

int w;
int h;

// card values by rank (ace counted as 1)
static final int[] cardscores=
{1,2,3,4,5,6,7,8,9,10,10,10,10};

// keycodes
static final int[] letters={65,50,51,52,53,54,55,56,57,48,74,81,75};
static final int[] symbols={72,83,67,68};
/**
 * Each entry is -1 when unused, otherwise a card code in the same suit<<8 plus rank form as the
 * shoe.
 */
int[] hints={-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
int nhint;
int modifier;

Image dbi;		// back buffer for flickerless animation
Image dealerim;	// dealer's image
Graphics dbg;	// graphics object of back buffer

Color bgcolor;				// background color
Color textcolor;			// text color
Color activecolor;			// color of active button
Color passivecolor;			// color of passive button
Color buttonscolor;			// color of buttons outlines
Color shadowcolor;			// color of text shadow
Color statcolor;			// color of statistics

Thread thread;
int fh=16;					// font height
int fa;						// font ascent
Font fnt;					// font
FontMetrics fm;				// font metrics

/**
 * Example: suit 2, rank 5 is stored as (2<<8)+5 = 517. Only the first 15 entries are dealt after
 * each shuffle.
 */
int[] cards;				// shoe of all decks: suit in high byte, rank in low byte
SecureRandom rng=new SecureRandom();	// random source for shuffling
/**
 * Number of face-up cards in each hand's five slots. Scoring and drawing look only at this many
 * cards.
 */
int[] opened={0,0,0};		// shown cards
int[] scores={0,0,0};		// dealer, player, second player
int[] tscores={1000,1000,1000};	// total scores
String[] names={"Dealer","Player","Player"};	// names of participants
int[] bets={5,10,15,20,25};	// list of bets
int nbet;						// number of bet in list
int bet;
boolean split=false;

/**
 * An empty label hides the button and makes it unclickable. The sixth label is never changed by
 * setbuttons, so it stays empty.
 */
String[] buttons={"Start","","","","",""};
Rectangle[] brects={
		new Rectangle(265,36,115,23),	// buttons coordinates
		new Rectangle(265,65,115,23),
		new Rectangle(265,136,115,23),
		new Rectangle(265,165,115,23),
		new Rectangle(265,236,115,23),
		new Rectangle(265,265,115,23)
		};

Rectangle betrect=new Rectangle(342,9,42,18);

Rectangle[] scorerects={
	new Rectangle(217,9,42,18),		// score info coordinates
	new Rectangle(217,109,42,18),
	new Rectangle(217,209,42,18)
	};
	
Rectangle[] namerects={
	new Rectangle(15,9,115,18),		// names info coordinates
	new Rectangle(15,109,115,18),
	new Rectangle(15,209,115,18)
	};

Rectangle creditsrect=new Rectangle(15,209,115,18);		// credits info coordinates
Rectangle statsrect=new Rectangle(144,209,115,18);		// players's statistics coordinates

int activebutton=-1;
boolean insurance=false;

/**
 * Stays false unless unlock accepts the page parameters. While false, the message line shows fixed
 * credit text and clicking it opens a page.
 */
boolean lock=false;

Image imall;					// image with all cards
Image imover;					// image of card back
Image[] gamecards=new Image[15];// array 0-4=dealer,5-9=player,10-14=split hand
Graphics[] cg=new Graphics[15];	// Graphics of gamecards

String[] status={"","",""};		// statuses of dealer, player1, player2
String servermessage="";		// message from server

MediaTracker mt;
boolean imready=false;

public void init() {
	w=this.size().width;
	h=this.size().height;
	
	// The back buffer is created before any drawing, because every draw method paints into dbg.
	dbi=createImage(this.size().width,this.size().height);
	dbg=dbi.getGraphics();

	makecards();
	imall=getImage(getCodeBase(),getParameter("CARDSIMAGE"));
	imover=getImage(getCodeBase(),getParameter("OVERIMAGE"));
	
	if (getParameter("IMAGE")!=null) dealerim=getImage(getCodeBase(),getParameter("IMAGE"));

	mt=new MediaTracker(this);
	mt.addImage(imall,0);
	mt.addImage(imover,1);
	// Passing true starts loading the two tracked images. run later polls the same tracker until
	// they are complete.
	mt.checkAll(true);
	
	textcolor=parsecolor("TEXTCOLOR",0x000000);
	bgcolor=parsecolor("BGCOLOR",0x000000);
	activecolor=parsecolor("ACTIVECOLOR",0xFFFF00);
	passivecolor=parsecolor("PASSIVECOLOR",0x00FF00);
	buttonscolor=parsecolor("BUTTONSCOLOR",0x808000);
	shadowcolor=parsecolor("SHADOWCOLOR",0x000000);
	statcolor=parsecolor("STATCOLOR",0x00A000);
	
	names[0]=mygetParameter("DEALERNAME","Dealer");
	names[1]=mygetParameter("PLAYERNAME","Player");
	names[2]=mygetParameter("PLAYERNAME","Player");
	CID=getParameter("CID");
	
	// Each of the 15 card slots gets its own card-sized image. preparecards copies one card face
	// into each slot from the combined card image.
	for (int i=0;i<15;i++) {
		gamecards[i]=createImage(cw,ch);
		cg[i]=gamecards[i].getGraphics();
		}

	bet=bets[0];
	
	fnt=new Font("TimesRoman",Font.BOLD,fh);
	setFont(fnt);
	fm=getFontMetrics(fnt);
	// The ascent is taken as 80% of the font height: 16*0.8 = 12.8, truncated to 12. It is used to
	// centre text baselines vertically.
	fa=(int)(fh*0.8);

	lock=unlock();

	// stats is false, so only the identifier is posted, and the reply can set the starting totals
	// and statistics.
	transactionconnect(0,false);
	}
	
// creating deck of cards for 4 suits and 13 cards in each
// but for 6 decks==312 cards
void makecards() {
	// 13*4*6 = 312 entries. Position j*52+i*13+k holds deck j, suit i, rank k.
	cards=new int[nn*nm*nd];
	for (int j=0;j<nd;j++) {
		for (int i=0;i<nm;i++) {
			for (int k=0;k<nn;k++) {
				cards[j*nn*nm+i*nn+k]=(i<<8)+k;
				}
			}
		}
	}

// simple card shuffler
void toss() {
	// Shuffles with 600 swaps of two randomly chosen positions. A pair that picks the same
	// position twice is skipped.
	for (int i=0;i<600;i++) {
		int c1=rng.nextInt(nn*nm*nd);
		int c2=rng.nextInt(nn*nm*nd);
		if (c1!=c2) {
		 	int t=cards[c1];
		 	cards[c1]=cards[c2];
		 	cards[c2]=t;
			}
		}

	// debug card setting from keyboard hints
	
	for (int i=0;i<15;i++) {
		// With DEBUG set, cards queued from the keyboard replace the first 15 shoe positions,
		// which are exactly the dealt slots. Each hint is used once and then cleared.
		if (hints[i]!=-1 && this.getParameter("DEBUG")!=null) {
			cards[i]=hints[i];
			hints[i]=-1;
			}
		}
	nhint=0;		

	// the initial state of the items in arrays
	
	opened[0]=1;		// one card of dealer
	opened[1]=2;		// two cards of player
	
	}

// generating the images for drawing cards
void preparecards() {
	for (int i=0;i<15;i++) {
		// Rank selects the column and suit the row of the combined card image. Drawing it at a
		// negative offset leaves that card in the slot: for rank 5, suit 2 the offset is
		// (-200,-106).
		int c=cards[i] & 0xFF;
		int m=(cards[i] >> 8) & 0xFF;
		cg[i].drawImage(imall,-c*cw,-m*ch,this);
		}
	}


public void update(Graphics g) {
	// Overridden so that the applet is not cleared first; the whole frame is redrawn off-screen
	// and then copied in one step to avoid flicker.
	draw();
	g.drawImage(dbi,0,0,this);
	}

public void paint(Graphics g) {
	update(g);
	}

// main draw method. checks that images are ready

public void draw() {
	// Until run has seen all tracked images load, only a loading screen is drawn.
	if (imready) {
		drawgame();
		drawbuttons();
		drawbet();
		drawstatus();
		}
	else drawwait();
	}

// draws a framed display with a centered header;
// s is drawn right-aligned just left of the frame
public void drawDisplay(String s,Rectangle r,String header) {
	dbg.setColor(buttonscolor);
	dbg.draw3DRect(r.x,r.y,r.width,r.height,false);
	dbg.setColor(bgcolor);
	// The header is centred inside the frame, while s ends at the frame's left edge, so "Score: "
	// sits just before the score box.
	dbg.fillRect(r.x+1,r.y+1,r.width-2,r.height-2);
	drawStringInRect(header,r,statcolor,shadowcolor,1);
	dbg.setColor(textcolor);
	int lenghs=fm.stringWidth(s);
	// (r.height+fa)>>1 puts the baseline so the text is roughly centred vertically: a height of 18
	// and an ascent of 12 give 15 below r.y.
	dbg.drawString(s,r.x-lenghs,r.y+(r.height+fa >> 1));
	}

// draws string in the defined rectangle
//	int align;		// 1 for center, 2 for right, anything else for left

public void drawStringInRect(String s,Rectangle r,
	Color clr,Color shd,int align) {

	int lenghs=fm.stringWidth(s);
	int rx=0;
	// Shift binds more loosely than minus, so this is (r.width-lenghs)>>1. Example: a width of 115
	// and text of 55 give an offset of 30.
	if (align==1) rx=r.width-lenghs >>1;
	if (align==2) rx=r.width-lenghs-1;
	// The shadow is drawn at the computed point, then the text one pixel up and to the left, so
	// the shadow shows below and to the right.
	if (shd!=null) {
		dbg.setColor(shd);
		dbg.drawString(s,r.x+rx,r.y+(r.height+fa >> 1));
		}
	dbg.setColor(clr);
	dbg.drawString(s,r.x+rx-1,r.y+(r.height+fa >> 1)-1);
	}
	
// drawing buttons with headers and status
public void drawbuttons() {
	for (int i=0;i<brects.length;i++) {
		if (buttons[i].equals("")) continue;
		Color labelcolor;
		dbg.setColor(buttonscolor);
		dbg.fill3DRect(brects[i].x,brects[i].y,brects[i].width,brects[i].height,true);
		if (i==activebutton) labelcolor=activecolor;
		else labelcolor=passivecolor;
		drawStringInRect(buttons[i],brects[i],labelcolor,shadowcolor,1);
		}
	}

// draws statuses of the hands and, without split, the credits and statistics
public void drawstatus() {
	int statusnum=2;		// how many panels
	if (split==true) statusnum=3;

	for (int i=0;i<statusnum;i++) {
		// Each hand's status is written into the odd-numbered button rectangles (1, 3, 5), which
		// line up with the dealer, player and split panels.
		drawStringInRect(status[i],brects[i*2+1],activecolor,shadowcolor,1);
		}
		
	// Without a split the third panel is free, so credits and statistics are drawn there instead
	// of a split hand.
	if (statusnum==2) {
		drawDisplay("",creditsrect,"Credits");
		drawDisplay("",statsrect,"Statistics");

		dbg.setColor(statcolor);
		dbg.drawString("Dealer:",cxoffset,cyoffset+(panelh*2)+fh);
		dbg.drawString("Player:",cxoffset,cyoffset+(panelh*2)+(fh*2));
		String s=""+tscores[0];
		int w=fm.stringWidth(s);
		dbg.drawString(s,creditsrect.x+creditsrect.width-w,
			cyoffset+(panelh*2)+fh);
		s=""+tscores[1];
		w=fm.stringWidth(s);
		dbg.drawString(s,creditsrect.x+creditsrect.width-w,
			cyoffset+(panelh*2)+(fh*2));
		
		dbg.drawString("Games:",statsrect.x,cyoffset+(panelh*2)+fh);
		s=""+cntr;
		w=fm.stringWidth(s);
		dbg.drawString(s,statsrect.x+statsrect.width-w,cyoffset+(panelh*2)+fh);

		s="";
		if (cntr!=0) {
			// The count shown on this line is wins, already converted to a percentage by
			// transaction or taken from the server.
			s=""+wins;
			w=fm.stringWidth(s);
			dbg.drawString(s,statsrect.x+statsrect.width-w,
				cyoffset+(panelh*2)+(fh*2));
			dbg.drawString("Wins %:",statsrect.x,cyoffset+(panelh*2)+(fh*2));
			}

		if (!lock) servermessage="\u00a91998 Sample_Maker, click to get this applet Free";
		dbg.setColor(activecolor);		
		dbg.drawString(servermessage,cxoffset,cyoffset+(panelh*2)+fh*3);
		}
	}
	
// drawing the bet panel on the upper side
public void drawbet() {
	drawDisplay("Bet: ",betrect,""+bet);
	}

// drawing the frames of players and cards
// also drawing the frame of dealer
public void drawgame() {
	// pnums limits how many hands get a name, a score and cards. The third panel is still framed
	// when there is no split.
	int pnums=2;				// number of players
	if (split==true) pnums=3;	// players + split player
	
	dbg.setColor(buttonscolor);
	int w=this.size().width;
	int h=this.size().height;
	dbg.fill3DRect(0,0,w,h,true);
	int W=100*4;
	for (int pnum=0;pnum<3;pnum++) {
		dbg.setColor(buttonscolor);
		dbg.fill3DRect(4,pnum*panelh+4,W-8,panelh-2,false);
		dbg.fill3DRect(6,pnum*panelh+6,W-12,panelh-6,true);
		dbg.fill3DRect(cxoffset-5,cyoffset-5+pnum*panelh,W-(cxoffset*2)+10,panelh-cyoffset,false);
		dbg.setColor(bgcolor);
		dbg.fillRect(cxoffset-4,cyoffset-4+pnum*panelh,W-(cxoffset*2)+8,panelh-cyoffset-2);
		}

	dbg.setFont(fnt);
	for (int pnum=0;pnum<pnums;pnum++) {
		drawDisplay("",namerects[pnum],names[pnum]);
		drawDisplay("Score: ",scorerects[pnum],""+scores[pnum]);
		for (int i=0;i<5;i++) {
			// Slots below the opened count show the prepared face image; the rest show the card
			// back. The slot index is i+pnum*5, the same layout countscores uses.
			if (i<opened[pnum]) {
				dbg.drawImage(gamecards[i+pnum*5],
				    cxoffset+dw*i,cyoffset+pnum*panelh,this);
			  }
			else {
				dbg.drawImage(imover,
				    cxoffset+dw*i,cyoffset+pnum*panelh,this);
				}
			}
		}

	dbg.setColor(buttonscolor);
	// The right-hand column shows the dealer image if one was given or set by the server,
	// otherwise placeholder text.
	dbg.fill3DRect(400,4,196,panelh*3-2,false);
	dbg.fill3DRect(402,6,192,panelh*3-6,true);

	if (dealerim==null) {
		dbg.setColor(textcolor);
		dbg.drawString("Place for image",430,panelh*3/2);
		}
	else dbg.drawImage(dealerim,403,7,this);

	}

void drawwait() {
	dbg.setFont(fnt);
	dbg.setColor(Color.black);
	dbg.fillRect(0,0,this.size().width,this.size().height);
	dbg.setColor(Color.green);
	dbg.drawString("Loading...",20, 30);
	
	}

// counting scores for player 1,2 and dealer
// source for counting is opened cards
void countscores() {
	for (int i=0;i<3;i++) {
		int c=0;
		int s=0;	// total sum
		for (int j=0;j<opened[i];j++) {
			// Aces score 11 here and are counted. Example: A, A, 9 sums to 31 with two aces; one
			// 10 is taken off to give 21, and the other ace stays at 11.
			int cv=cardscores[cards[j+i*5] & 0xFF];
			if (cv==1) {
				cv=11;
				c++;			// number of aces
				}
			s+=cv;
			}
	    // An ace is reduced to 1 only while the total is over 21, so a soft hand keeps 11 when it
	    // can.
	    while (c!=0 && s>21) {
			s-=10;
			c--;
			}
		scores[i]=s;
		}
	}

// mouse input
// checking clicks on buttons and on the message line
public boolean mouseDown(Event e,int x,int y) {
	String where="";
	for (int i=0;i<brects.length;i++) {
		if (brects[i].inside(x,y) && !buttons[i].equals("")) {
			// Buttons at index 4 and above get "1" added, so the lower Hit and Split buttons reach
			// processbutton as "Hit1" and "Split1" and act on the split hand.
			if (i>=4) where="1";
			processbutton(buttons[i]+where);
			}
		}
	if (!lock) {
		// The clickable area covers the message line and the line above it, across the width of
		// the player panels.
		Rectangle r=new Rectangle(cxoffset,cyoffset+(panelh*2)+fh*2, w-(cxoffset*2), (fh*2));
		if (r.inside(x,y)) {
			java.net.URL Hyperlink=null;
			try {
				Hyperlink=new java.net.URL("http://applets.example/");
			    this.getAppletContext().showDocument(Hyperlink);
				}
			catch (java.net.MalformedURLException ee) {}
			}
		}
	return true;
	}
	
public boolean mouseMove(Event e,int x,int y) {
	int ab=-1;
	for (int i=0;i<brects.length;i++) {
		// Tracks the hovered button for highlighting. A repaint is requested only when the hovered
		// index changes.
		if (brects[i].inside(x,y)) ab=i;
		}
	if (ab!=activebutton) {
		activebutton=ab;
		repaint();
		}
	return(true);
	}
	
// keyboard input
// restricted by DEBUG parameter
public boolean keyDown(Event e,int key) {
	// Keyboard card setting works only when a DEBUG parameter is present.
	if (this.getParameter("DEBUG")==null) return(false);
	for (int s=0;s<letters.length;s++) {
		if (letters[s]==key) {
			// A listed letter key queues rank s in the suit chosen by the last suit key. Once the
			// list is full, nhint sticks at the last index and later keys overwrite that entry.
			hints[nhint]=s+(modifier << 8);
			nhint++;
			if (nhint>=hints.length) nhint=hints.length-1;
			}
		}
	for (int s=0;s<symbols.length;s++) {
		if (symbols[s]==key) modifier=s;
		}

	return(false);
	}

// processing of all buttons
void processbutton(String but) {
	// The branches below run in order and but may be reassigned partway. Double and a Hit that
	// leaves no hand able to draw both change but to "Stay", so the later Stay branch settles the
	// round in the same call.
	servermessage="";
	if (but.equals("Start")) {
		String inc="";
		String dec="";
		if (nbet<bets.length-1) inc="Increase Bet";
		if (nbet>0) dec="Decrease Bet";
		setbuttons("New Hand","",inc,dec,"");
		
		// Clears the statuses and face-up counts and recounts, so all scores drop to 0 before the
		// next deal.
		for (int i=0;i<3;i++) {opened[i]=0; status[i]="";}
		bet=bets[nbet];

		insurance=false;
		split=false;
		countscores();
		}
	
	if (but.equals("Increase Bet")) {
		nbet++;
		if (nbet==bets.length) nbet=bets.length-1;
		bet=bets[nbet];
		if (nbet<bets.length-1)
			setbuttons("New Hand","","Increase Bet","Decrease Bet","");
		else
			setbuttons("New Hand","","", "Decrease Bet","");
		}

	if (but.equals("Decrease Bet")) {
		nbet--;
		if (nbet<0) nbet=0;
		bet=bets[nbet];
		if (nbet==0)
			setbuttons("New Hand","","Increase Bet","","");
		else	
			setbuttons("New Hand","","Increase Bet","Decrease Bet","");
		}
	
	if (but.equals("New Hand")){
		toss();		// cards clearing and shuffling
		preparecards();
		opened[0]=1;
		opened[1]=2;
		countscores();
		
		// checking blackjack
		if (checkblackjack(cards[5],cards[6])) {
			setbuttons("Start","","","","");
			status[1]="BlackJack!";
			transaction((bet*3) >>1);
			setbuttons("Start","","","","");
			}
		else {
			String sh="";		// shown string for Split button
			String ins="";		// Insurance
			// Split is offered only when both player cards have the same rank index, and Insurance
			// only when the dealer's face-up card has rank index 0.
			if ((cards[5] & 0xFF)==(cards[6] & 0xFF)) sh="Split";
			if ((cards[0] & 0xFF)==0) ins="Insurance";
			setbuttons("Stay",ins,"Hit","Double",sh);
			}
		}

	if (but.equals("Insurance")) {
		// Insurance costs half the bet at once. Setting the insurance flag stops a dealer
		// blackjack from being scored as a loss during Stay.
		transaction(-bet/2);
		insurance=true;
		setbuttons(buttons[0],"",buttons[2],buttons[3],buttons[4]);
		}
	
	if (but.equals("Double")) {
		// The doubled bet stays in effect until the next Start. Exactly one more card is turned
		// up, then the hand busts or goes straight to Stay.
		bet<<=1;
		opened[1]++;
		countscores();
		if (scores[1]>21) {
			status[1]="Busted";
			transaction(-bet);
			setbuttons("Start","","","","");
			}
		else but="Stay";
		}
	
	if (but.equals("Hit") || but.equals("Hit1")) {
		if (but.equals("Hit")) opened[1]++;
		if (but.equals("Hit1")) opened[2]++;
		countscores();
		String hi="";
		String hi1="";
		// a hand that is already settled is neither offered a Hit nor settled again
		if (opened[1]<5 && scores[1]<=21 && status[1].equals("")) hi="Hit";
		if (scores[1]>21 && status[1].equals("")) {
			status[1]="Busted";
			transaction(-bet);
			hi="";
			}
		// Reaching five cards without busting pays the bet immediately and closes that hand.
		if (opened[1]==5 && scores[1]<=21 && status[1].equals("")) {
			status[1]="Five Cards!";
			transaction(bet);
			hi="";
			}
			
		// second player (splitted)
		
		if (opened[2]<5 && scores[2]<=21 && split && status[2].equals("")) hi1="Hit";
		if (scores[2]>21 && split && status[2].equals("")) {
			status[2]="Busted";
			transaction(-bet);
			hi1="";
			}
		if (opened[2]==5 && scores[2]<=21 && status[2].equals("")) {
			status[2]="Five Cards!";
			transaction(bet);
			hi1="";
			}
			
		// Once neither hand can draw, control passes to the Stay branch so the dealer plays.
		if (hi.equals("") && hi1.equals(""))
		   	but="Stay";
		else 
			setbuttons("Stay","",hi,"",hi1);
		}
		
	if (but.equals("Split1")) {
		split=true;
		// exchanging one card of player1 to second player
		int t=cards[10];
		// Swaps the player's second card with the split slot's first card, so the split hand
		// starts with the paired card and the player gets a new second card. The card images are
		// then rebuilt.
		cards[10]=cards[6];
		cards[6]=t;

		preparecards();
		opened[2]=2;
		// Each hand now carries half the bet with integer halving: 25 becomes 12.
		bet>>=1;
		countscores();
		String hi="Hit";
		String hi1="Hit";
		if (checkblackjack(cards[5],cards[6])) {
			status[1]="BlackJack";
			hi="";
			transaction((bet*3)/2);
			}
		if (checkblackjack(cards[10],cards[11])) {
			status[2]="BlackJack";
			hi1="";
			transaction((bet*3)/2);
			}

		// If both split hands are blackjacks, nothing is left to play, so only Start is offered.
		if (hi.equals("") && hi1.equals(""))
		   	setbuttons("Start","",hi,"",hi1);
		else
			setbuttons("Stay","",hi,"",hi1);
		}
		
	if (but.equals("Stay")) {
		countscores();

		// skip, if player busted or five card rule applied
		
		if ((scores[1]<=21 && status[1].equals("")) || (scores[2]<=21 && split==true && status[2].equals(""))) {
			// The dealer draws while below 17 and below five cards. The cards are already in slots
			// 1–4 from the shuffle, so drawing only turns them up.
			while (scores[0]<17 && opened[0]<5) {
				opened[0]++;
				countscores();
				}
			// BlackJack case
			boolean bj=(checkblackjack(cards[0],cards[1]) && !insurance);
			if (bj && status[1].equals("")) {
				status[0]="BlackJack!";
				status[1]="Lost";
				transaction(-bet);
				}
			if (bj && status[2].equals("") && split) {
				status[0]="BlackJack!";
				status[2]="Lost";
				transaction(-bet);
				}

			bj=(opened[0]==5 && scores[0]<=21);
			if (bj && status[1].equals("")) {
				status[0]="Five Cards!";
				status[1]="Lost";
				transaction(-bet);
				}
			if (bj && status[2].equals("") && split) {
				status[0]="Five Cards!";
				status[2]="Lost";
				transaction(-bet);
				}

			// With insurance bought, a dealer 21 returns the main bet as a push.
			bj=(insurance && scores[0]==21);
			if (bj && status[1].equals("")) {
				status[1]="Bet returned";
				transaction(0);
				}
			if (bj && status[2].equals("") && split) {
				status[2]="Bet returned";
				transaction(0);
				}
				
			if (scores[0]>21) {
				status[0]="Busted";
				if (status[1].equals("")) {
					status[1]="Win";
					transaction(bet);
					}
				if (status[2].equals("") && split) {
					status[2]="Win";
					transaction(bet);
					}
				}
			if (status[1].equals("")) {
				if (scores[0]==scores[1]) {
					status[1]="Push..";
					transaction(0);
					}
				if (scores[0]<scores[1]) {
					status[1]="Win!";
					transaction(bet);
					}
				if (scores[0]>scores[1]) {
					status[1]="Lost.";
					transaction(-bet);
					}
				}
			if (status[2].equals("") && split) {
				if (scores[0]==scores[2]) {
					status[2]="Push..";
					transaction(0);
					}
				if (scores[0]<scores[2]) {
					status[2]="Win!";
					transaction(bet);
					}
				if (scores[0]>scores[2]) {
					status[2]="Lost.";
					transaction(-bet);
					}
				}
			}
		// Always ends the round, including when every hand was already settled by a bust or five
		// cards.
		setbuttons("Start","","","","");
		}

	repaint();
    }

void transaction(int amount) {
	// Without a server, amount is the player's gain (negative for a loss), moved between the
	// dealer's and player's totals, and the game count and win percentage are updated. Example:
	// after 3 games with one win and one push, wincntr is 3, so wins is 150/3 = 50.
	if (this.getParameter("TRANSACTION")==null) {
		if (amount>0) wincntr+=2;
		if (amount==0) wincntr+=1;
		cntr++;
		if (cntr!=0) wins=(wincntr*50)/cntr;
		else wins=0;
		tscores[0]-=amount;
		tscores[1]+=amount;
		checkdealer();
		}
	else transactionconnect(amount,true);
	}

void transactionconnect(int amount,boolean stats) {
	String tra=getParameter("TRANSACTION");
	if (tra!=null) {
		try {

			// sending statuses
			
			URL url=new URL(this.getDocumentBase(),tra);
			// Posts a single line: CID, plus AMOUNT when stats is true. Each reply line is then
			// handed to parseline.
			URLConnection urlconn=url.openConnection();
			urlconn.setDoOutput(true);
			PrintStream ps=new PrintStream(urlconn.getOutputStream());
			String s="CID="+URLEncoder.encode(""+CID);
			if (stats) s+="&AMOUNT="+URLEncoder.encode(""+amount);
			ps.println(s);
			ps.close();

			//parsing answer
			
			DataInputStream clientinput=new DataInputStream(urlconn.getInputStream());
			while((s=clientinput.readLine())!=null) {
				parseline(s);
				if (this.getParameter("DEBUG")!=null) System.out.println(s);
				}
			clientinput.close();
			}
		catch(MalformedURLException mue) {
			// Any URL or I/O failure opens the document named by the ERRORURL parameter, if one is
			// given.
			showdoc("ERRORURL");
			}
		catch(IOException ioe) {
			showdoc("ERRORURL");
			}
		}
	}

void parseline(String line) {
	String s;
	// Keys are matched case-insensitively. A dealer or player value that cannot be parsed becomes
	// 1000, and a games or wins value that cannot be parsed becomes 0.
	String lower=line.toLowerCase();
	if (lower.startsWith("dealer="))	{
		s=lower.substring(lower.indexOf("=")+1).trim();
		tscores[0]=parsenum(s,10,1000);
		}
	if (lower.startsWith("player="))	{
		s=lower.substring(lower.indexOf("=")+1).trim();
		tscores[1]=parsenum(s,10,1000);
		}
	if (lower.startsWith("games="))
		cntr=parsenum(lower.substring(lower.indexOf("=")+1).trim(),10,0);
	if (lower.startsWith("wins="))
		wins=parsenum(lower.substring(lower.indexOf("=")+1).trim(),10,0);
	// the command keeps its original case
	if (lower.startsWith("command="))
		parsecommand(line.substring(lower.indexOf("=")+1).trim());
	}

void parsecommand(String command) {
	String what;
	String lower=command.toLowerCase();
	if (lower.startsWith("showimage=")) {
		// The image path is resolved against the code base, and the new image is drawn from the
		// next repaint on.
		what=command.substring(command.indexOf("=")+1).trim();
		dealerim=getImage(getCodeBase(),what);
		}
	if (lower.startsWith("showdocument="))
		showdoc(command.substring(command.indexOf("=")+1).trim());
	if (lower.startsWith("message="))
		servermessage=command.substring(command.indexOf("=")+1).trim();
	}

void checkdealer() {
	// When a total reaches zero or below, the document from the WINURL or LOSTURL parameter is
	// opened. Only local bookkeeping calls this.
	if (tscores[0]<=0) showdoc("WINURL");
	if (tscores[1]<=0) showdoc("LOSTURL");
	}
	
public void showdoc(String s) {
	// Does nothing if the named parameter is missing. The value is resolved against the page
	// address, and a malformed result is ignored.
	String what=this.getParameter(s);
	if (what!=null) {
		java.net.URL url=null;
		try {
			url=new java.net.URL(this.getDocumentBase(), what);
			this.getAppletContext().showDocument(url);
			}
		catch (java.net.MalformedURLException ee) {}
		}
	}
	
boolean checkblackjack(int c1,int c2) {
	boolean st=false;
	int c1v=c1 & 0xFF;
	int c1m=(c1 >> 8) & 0xFF;
	int c2v=c2 & 0xFF;
	int c2m=(c2 >> 8) & 0xFF;
		
	// Returns true only when both cards have suit value 1 or 2 and their ranks are index 0 and
	// index 10, in either order.
	if ((c1m==1 || c1m==2) && (c2m==1 || c2m==2)) {
		if ((c1v==0 && c2v==10) || (c1v==10 && c2v==0)) st=true;
		}
	return(st);
	}

// correcting button's header names

void setbuttons(String b0,String b1,String b2,String b3,String b4) {
	buttons[0]=b0;
	buttons[1]=b1;
	buttons[2]=b2;
	buttons[3]=b3;
	buttons[4]=b4;
	}


/**
 * A new Thread is created only when the field is null; stop clears it so that run's loop ends.
 */
public void start() {
	if(thread == null) {
		thread = new Thread(this);
		}
	thread.start();
	}

public void stop() {
	thread=null;
	}

public void run() {
	Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
	// Loops while this thread is still the current one. Every 200 ms it checks the tracked images;
	// the first time all are loaded it builds the card faces and triggers Start, which shows the
	// bet buttons.
	while(Thread.currentThread()==thread) {
		try {
			if (imready==false) {
				if (mt.checkAll() == true){
					imready=true;
					preparecards();
					countscores();
					processbutton("Start");
					repaint();
					}
				else drawwait();
				}
			thread.sleep(200);
			}
		catch(InterruptedException e) {}
		}
	}


public Color parsecolor(String parname,int defv) {
	String par=this.getParameter(parname);
	Color col=new Color(defv);
	if (par!=null)
		try {
			// The parameter is read as hexadecimal RGB, for example "FF0000". A value that does
			// not parse leaves the default colour.
			col=new Color(Integer.parseInt(par,16));
			}
		catch (NumberFormatException ec) {}
	return(col);
	}

public String mygetParameter(String parname,String defs) {
	String par=this.getParameter(parname);
	if (par==null) par=defs;
	return(par);
	}

/**
 * Returns def for a null or unparsable string instead of throwing.
 */
int parsenum(String line,int radix,int def) {
	if (line==null) return(def);
	try {
		return(Integer.parseInt(line,radix));
		}
	catch (NumberFormatException e) {}
	return(def);
	}

private final boolean unlock() {
	String par=this.getParameter("AUTHOR");
	if (par==null) return false;
	par=par.toLowerCase();
	// The AUTHOR parameter must contain one of two fixed substrings. After that, a page loaded
	// from a local file passes without a key; otherwise KEY must match encrypt of the host and
	// class name, ignoring case.
	if (par.indexOf("sample_maker")==-1 && par.indexOf("doeson")==-1) return false;
	if (getDocumentBase().getProtocol().equalsIgnoreCase("file")) return true;
	String host=getDocumentBase().getHost();
	if (this.getParameter("KEY")==null) return false;
	if (this.getParameter("KEY").trim().equalsIgnoreCase(encrypt(host,this.getClass().getName())))
		return true;
	else return false;
	}

private final String encrypt(String host,String cl) {
	host=host.toLowerCase();
	host=host.trim();
	cl=cl.toLowerCase();
	cl=cl.trim();
	// The lower-cased host and class name are joined and fitted to exactly 40 characters. Shorter
	// text is padded with the repeating digits 0–9, and longer text is cut.
	String line=host+cl;
	int l=line.length();
	if (l<40) {
		for (int i=0;i<40-l;i++) {
			line+=i%10;
			}
		}
	if (l>40) line=line.substring(0,40);
	byte[] b=new byte[40];
	line.getBytes(0,40,b,0);
	// Each of the first 20 bytes has its mirror byte added. Then each of the first 10 is mixed by
	// XOR with a value built from two other bytes and shifted by its own low two bits, and is
	// written in base 9, with a minus sign when negative.
	for (int i=0;i<20;i++) b[i]+=b[39-i];
	line="";
	for (int i=0;i<10;i++) {
		b[i]^=(byte)((b[10+i]<<8) + b[19-i]) >> (b[i] & 3);
		line+=Integer.toString(b[i],9);
		}
	return(line);
	}

}
