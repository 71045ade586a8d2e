/*
 * An applet that lists picture puzzles from the numbered PUZZLE parameters, draws the list, a
 * scroll bar and a status strip into an off-screen image, and opens the puzzle under the pointer
 * in a shared frame. Mouse handlers only store the pointer in mx/my and repaint. draw then
 * recomputes the highlighted row (active) and the status text, and mouseDown reads active, so a
 * click acts on the row chosen by the last paint. Each puzzle panel loads its image on its own
 * thread and calls back checkout and repaint. A parameter check (unlock) decides whether the
 * status strip is a plain label or a link.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

public class vmaxpuzzlepro extends Applet {
    Vector puzzles;
    /**
     * h0 keeps the full applet height, while recalculatesizes shrinks h to the list area above the
     * status strip; fa and fh are the font ascent and line height.
     */
    int w,h,h0,fa,fh;
    FontMetrics fm;
    Graphics dbg; //Graphics for Double Buffer
    Image dbi; //Image for Double Buffer
    int scrollw = 15; //Scroll Bar Width
    Color textcolor,offcolor,hlcolor,bgcolor,frbgcolor,erroredcolor;
    /**
     * scrolly is the list's scroll offset in pixels; x0 and y0 are the margins.
     */
    int mx,my,scrolly,x0=4,y0=4;
    /**
     * allh is the full list height, scrollh the visible track height and sbarh the thumb height,
     * all in pixels.
     */
    int allh,sbarh,scrollh;
    int active=-1;
    vmaxpuzzleframe fr;
    Font font;
    /**
     * True when unlock passes; the status strip then never opens a link.
     */
    boolean lock=false;
    boolean insideadv=false;
    Rectangle advrect;
    String defstatus,status;
    /**
     * Copies active on every mouseDown, before the scroll-bar test, so it can be -1.
     */
    public int lastclicked=-1;
           
    public void init() {
	//Getting Parameters		
	w=size().width;
	h=size().height;
	// The buffer is sized once from the initial size, and dbg must exist before recalculatesizes
	// calls dbg.setFont.
	dbi=createImage(w,h);
	dbg=dbi.getGraphics();	    

	//Colors
	textcolor=parsecolor(getParameter("TEXTCOLOR"),0);
	bgcolor=parsecolor(getParameter("BGCOLOR"),0x999999);
	frbgcolor=parsecolor(getParameter("WINBGCOLOR"),0x999999);
	hlcolor=parsecolor(getParameter("HLCOLOR"),0xff6666);
	offcolor=parsecolor(getParameter("DONECOLOR"),0x333333);
	erroredcolor=parsecolor(getParameter("ERROREDCOLOR"),0x990000);
	
	changeFont(getParameter("FONT"));
	
	//Loading Puzzles
	puzzles=new Vector();
	String s;
	// Reading stops at the first missing index, so with PUZZLE0 and PUZZLE2 only PUZZLE0 is
	// loaded.
	for (int i=0;(s=getParameter("PUZZLE"+i))!=null;i++)
		addPuzzle(s);
	
	lock=unlock();
	defstatus=getParameter("STATUS");
	if (defstatus==null) defstatus="";
	if (!lock) defstatus="VMaxPuzzlePro By Applet_Author";
	
	recalculatesizes();
    }
    
    void addPuzzle(String s) {
	vmaxpuzzlewin puzzle;
	puzzle=new vmaxpuzzlewin(this,s);
	puzzle.setFont(font);
	puzzles.addElement(puzzle);
	puzzle.start();
    }
    void changeFont(String s) {
	w=size().width;
	h=size().height;
	font=parsefont(s,getFont());
	setFont(font);
    }
    void recalculatesizes() {
	w=size().width;
	h=size().height;
	fm=Toolkit.getDefaultToolkit().getFontMetrics(font);
	fh=fm.getHeight();
	fa=fm.getAscent();
	h0=h;
	// With fh=16 and y0=4 the list loses 16*3/2+4 = 28 pixels at the bottom, which become advrect.
	h-=fh*3/2+y0;
	dbg.setFont(font);
	advrect=new Rectangle(x0,h,w-1-2*y0,h0-h-y0-1);
	// One spare row is counted beyond the puzzles, so allh is at least fh.
	allh=(puzzles.size()+1)*fh;
	scrollh=h-2*y0;
	if (scrollh<4) scrollh=4;
	// The thumb is proportional to the visible share: scrollh=200 and allh=400 give sbarh=100.
	sbarh=scrollh*scrollh/allh;
    }
    public void paint(Graphics g) {
        update(g); 
    }//paint
    //Adding Double Buffering
    public void update(Graphics g){
    	dbg.setColor(bgcolor);
        dbg.fillRect(0,0,w,h0); 
        draw(dbg);
        g.drawImage(dbi,0,0,this);
    }//update
    public synchronized void draw(Graphics g) {
	    status=defstatus;
	    active=-1;
	    int ww=w-2*x0-scrollw;
	    // Rows start half a line below the top margin and move up by scrolly.
	    int y=-scrolly+y0+fh/2;
	    int invy;
	    Rectangle r,r2=new Rectangle(x0,y0,ww,scrollh);
	    
	    g.setFont(font);
	    
	    for(int i=0;i<puzzles.size();i++) {
		r=new Rectangle(x0,y,ww,fh);
		boolean inside=r2.inside(mx,my);
		vmaxpuzzlewin p=(vmaxpuzzlewin)puzzles.elementAt(i);
		Color col=textcolor;
		String s;//Title
		// A row is highlighted only if the pointer is inside both the row and the visible list
		// box, so rows scrolled out of view cannot become active.
		if (r.inside(mx,my) && inside) {
			col=hlcolor;
       		// active is the row under the pointer, -1 when there is none; mouseDown opens that row.
       		active=i;
       		status="Click to start game.";
		}
		s=" "+p.title+" ";
		// Later checks overwrite colour and status, so errored wins over loading, and loading wins
		// over done.
		if (p.solved) {
		s+="(Done!) ";
		col=offcolor;
		if(active==i&&inside)
			{
       		status="This one already solved.";
			}
		}
		if (!p.ready) {
		s+="(Loading..) ";
		col=offcolor;
		if(active==i&&inside)
			{
       		status="Loading image, Please, wait.";
			}
		}
		if (p.errored) {
		s+="(Errored) ";
		col=erroredcolor;
		if(active==i&&inside)
			{
       		status="Sorry, can't load image.";
			}
		}
		
		g.setColor(col);
		g.drawString(s,x0,y+fa);
		y+=fh;
	    }

	    
	    
	    g.setColor(bgcolor);
	    if(allh>scrollh)
	    {
    		g.fillRect(w-scrollw-x0,y0,scrollw,h-2*y0);
    		g.draw3DRect(w-scrollw-x0,y0,scrollw-1,scrollh-1,false);
    		// Maps scrolly from 0..allh-scrollh onto the track 0..scrollh-sbarh: with scrollh 200,
    		// sbarh 100, allh 400 and scrolly 100 the thumb sits at 50+y0.
    		invy=(scrollh-sbarh)*scrolly/(allh-scrollh)+y0;
    		g.draw3DRect(w-scrollw-x0+1,invy+1,scrollw-3,sbarh-3,true);

	    }
	    // Repainting the margins and status area hides rows drawn past the list edges.
	    g.fillRect(0,0,w,y0);
	    g.fillRect(0,h-y0,w,2*y0+h0-h);
	    
	    g.draw3DRect(0,0,w-1,h0-1,true);
	    g.draw3DRect(x0,y0,w-1-2*y0,h-1-2*y0,false);
	    g.draw3DRect(x0,h,w-1-2*y0,h0-h-y0-1,false);
	    
	    if(insideadv&&!lock) status="Click here to get copy";
	    
	    g.setColor(textcolor);
	    g.drawString(" "+status,x0,h+fa+fh/4);
	    

    }//draw
    public boolean mouseMove(Event e,int x,int y){
        mx=x; my=y;
        insideadv=advrect.inside(mx,my);
        repaint();
        return true;
    }//mouseMove
    public boolean mouseExit(Event e,int x,int y){
        // my=-10 keeps the pointer outside every row, so the next draw highlights nothing.
        mx=x; my=-10; active=-1;
        insideadv=false;
       	repaint();
        return true;
    }//mouseExit
    public boolean mouseDrag(Event e,int x,int y) {
        mx=x; my=y;
        insideadv=advrect.inside(mx,my);
        // Dragging scrolls only when the pointer is in the scroll-bar column.
        if(x<w-scrollw-x0) return true;
        y-=y0;
        // Centres the thumb on the pointer, then clamps it to the track.
        y-=sbarh/2;
        if(y<0) y=0;
        if(y>scrollh-sbarh) y=scrollh-sbarh;
        if(scrollh>sbarh){ 
    		// Inverse of the mapping in draw: with the numbers there, y=50 gives
    		// scrolly=50*200/100 = 100.
    		scrolly=y*(allh-scrollh)/(scrollh-sbarh);
    		repaint();
		}    	
        return true;
    }//mouseDrag
    public boolean mouseDown(Event e,int x,int y){
    	mx=x; my=y;
    	//Show ad
    	if (advrect.inside(mx,my) && !lock) {
			try  {
    			URL url = new URL("http://puzzle-author.example/");
    			getAppletContext().showDocument(url, "_blank");
    		} catch (MalformedURLException er)  {};
    	}
    	lastclicked=active;
        if (x>w-scrollw-x0) return true;
	if (active>=0 && active<puzzles.size()) {
	    vmaxpuzzlewin p=(vmaxpuzzlewin)puzzles.elementAt(active);
	    // Opens only once the image has finished loading without an error.
	    if (p.mt.checkAll() && !p.mt.isErrorID(0)) {
		// A single frame is reused: later clicks hide it and drop the previous panel before adding
		// the new one.
		if (fr==null) {
		    fr=new vmaxpuzzleframe();
		    fr.setLayout(new GridLayout(1,0));
		    fr.setBackground(frbgcolor);
	    	    fr.setFont(font);
		} else {
		    fr.hide();
		    fr.removeAll();
		}
		p.setBackground(frbgcolor);
		fr.setTitle(p.title);
		fr.add(p);
		fr.validate();
		fr.pack();
		Dimension d=Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the packed frame on the screen.
		fr.move((d.width-fr.size().width)/2,(d.height-fr.size().height)/2);
		
		fr.show();
		fr.toFront();
	    }
        }
	return true;
    }//mousedown
    
    /**
     * Returns at the first puzzle neither solved nor errored, so the URL opens only when none is
     * left; it is called after each image load and each solve.
     */
    public void checkout() {
	for (int i=0;i<puzzles.size();i++) {
	    vmaxpuzzlewin p=(vmaxpuzzlewin)puzzles.elementAt(i);
	    if (!p.solved && !p.errored) return;
	}
	String surl=getParameter("URL");
	String target=getParameter("TARGET");
	if (surl!=null) {
	    if (target==null) target="_self";
	    try  {
		// The URL is resolved against the page, and the target defaults to "_self".
		URL u = new URL(getDocumentBase(),surl);
		getAppletContext().showDocument(u, target);
	    } catch (MalformedURLException e)  {
    			System.out.println("Error connecting:"+surl);
	    }
	}
    }
    /**
     * Returns def for a null or unparsable string.
     */
    int parsenum(String s,int radix,int def) {
	try {
	    return Integer.parseInt(s,radix);
	} catch (NumberFormatException e) {
	    return def;
	} catch (NullPointerException e) {
	    return def;
	}
    }
    /**
     * Expects "name,style,size", split on commas, semicolons or spaces; "Serif,1,14" gives bold 14
     * point, and a null string or fewer than three tokens returns the default font.
     */
    Font parsefont(String s,Font defaultfont) {
	if (defaultfont==null) defaultfont=getFont();
	try {
	    StringTokenizer st=new StringTokenizer(s,",; ");
	    String name=st.nextToken().trim();
	    int fs=parsenum(st.nextToken().trim(),10,Font.PLAIN);
	    int fh=parsenum(st.nextToken().trim(),10,12);
	    return new Font(name,fs,fh);
	} catch (NoSuchElementException e) {
	    return defaultfont;
	} catch (NullPointerException e) {
	    return defaultfont;
	}
    }
    
    /**
     * Reads a hex RGB string such as "ff6666"; null or invalid input keeps the default.
     */
    public Color parsecolor(String s,int defaultcolor) {
	Color col=new Color(defaultcolor);
	if (s==null) return col;
	try {
	    col=new Color(Integer.parseInt(s,16));
	} catch (NumberFormatException e) {
	}
	return col;
    }//parsecolor
    // Checks the AUTHOR and KEY parameters against the document host
    private final boolean unlock() {
 	// AUTHOR must contain one of two fixed substrings, and pages loaded from a file: URL pass
 	// without a KEY.
 	String s=getParameter("AUTHOR");
 	if (s==null) return false;
 	s=s.toLowerCase();
 	if (s.indexOf("applet_author")==-1 && s.indexOf("examplesurname")==-1) return false;
        if(getDocumentBase().getProtocol().equalsIgnoreCase("file")) return true;

	s=getDocumentBase().getHost();
        if(getParameter("KEY")==null) return false;

        // KEY is compared, ignoring case and outer spaces, with a string derived from the page
        // host and the class name.
        if (getParameter("KEY").trim().equalsIgnoreCase(encrypt(s,getClass().getName())))
	    return true;
        return false;
    } //unlock	
	
    private final String encrypt(String s,String n) 
    { 
        int i,l;
	n=n.toLowerCase().trim();
	s=s.toLowerCase().trim();
	s+=n;
	l=s.length();

	// The host plus class name is padded with the repeating digits 0–9 or cut to exactly 40
	// characters.
	if(l<40) for(i=0;i<40-l;i++) s+=(i%10);
	if(l>40) s=s.substring(0,40);
	byte[] chars=new byte[40];
	s.getBytes(0,40,chars,0);
	// Each of the first 20 bytes is added to its mirror byte, then the first 10 are mixed and
	// joined as base-9 numbers.
	for(i=0;i<20;i++) chars[i]+=chars[39-i];
	s="";
	for(i=0;i<10;i++) {
	    chars[i]^=((byte)(((int)chars[10+i]<<8)+chars[19-i])) >> (chars[i]&3);
	    s+=Integer.toString(chars[i],9); 
	}
	return s;
    }//Encrypt
}
