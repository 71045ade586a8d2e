/*
 * Runs a jigsaw puzzle applet: an image named by an IMAGE parameter is cut into square cells with
 * stepped outlines, shuffled and randomly turned, and the player drags pieces to swap them and
 * turns them with a modified click. init reads page parameters and makes the offscreen buffer;
 * start launches run, which calls init2 to load the image and build the pieces. run then waits
 * until check, called after each drop, finds every piece home and upright and notifies it. drawBG
 * renders the grid into a board image that update composes with the dragged piece and the title
 * bar.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.util.StringTokenizer;
import java.util.Vector;

import netscape.javascript.JSObject;

public class vmaxpuzzle2 extends Applet implements Runnable {
	Image ims[][][]; // Don't use!
	Image sim,icon,buttons;
	/**
	 * cw is the cell side in pixels; rw is a piece image's side, cw plus a DELTA margin on each
	 * side so stepped edges can stick out, and rw1 its last index; w,h are the applet size and
	 * imw,imh the source image size.
	 */
	int rows,cols,cw=40,rw,rw1,w,h,imw,imh;
	int pixels[];
	/**
	 * Depth of the edge steps and width of each piece's margin; set per image in init2.
	 */
	int DELTA;

	/**
	 * Indexed [column][row]; holds the piece now lying in each cell, with one null while a piece
	 * is being dragged.
	 */
	vmaxpuzzle2dice cells[][];
	/**
	 * Piece lifted by mouseDown and carried until mouseUp; its dx,dy hold the grab offset.
	 */
	vmaxpuzzle2dice floating;
	
	Color bgcolor,fgcolor,barcolor=new Color(0x000099),bartextcolor=Color.white;
	int mx,my;
	Image dbi,bgi;
	Graphics dbg,bgg;
	MediaTracker mt;
	String status="";
	boolean initialized=false,solved=false;
	Thread th;
	Button about,shuffleb;
	/**
	 * Applet coordinates of the board image's top left; init2 centres the board below the 20-pixel
	 * bar.
	 */
	int offx=1,offy=20;
	/**
	 * Hit areas of the two bar buttons, matching where update draws the button strip at w-34.
	 */
	Rectangle qbut,xbut;

	String imname;
	/**
	 * Number appended to IMAGE to find the next image; init2 wraps it to 0 when that parameter is
	 * missing.
	 */
	int imagecount;
	Font font=new Font("Dialog",Font.BOLD,12); FontMetrics fm;
	boolean drawicon=true, showstatus=true;
	/**
	 * 0 puts the bar text at the left, 1 centres it, 2 right-aligns it.
	 */
	int align;
	String title;

	public void init() {
		String t; 

		imagecount=0;

		bgcolor=parsecolor("BGCOLOR",getBackground());
		fgcolor=parsecolor("FGCOLOR",getForeground());
		// Bar font, colours, title and the icon and status switches are read only when unlock
		// succeeds; otherwise the defaults stay.
		if( unlock( ) ) {
			font=parsefont("BARFONT",font);
			barcolor=parsecolor("BARCOLOR",barcolor); 
			bartextcolor=parsecolor("BARTEXTCOLOR",bartextcolor);
			title=getParameter("TITLE");
			t=getParameter("SHOWICON");
			if( (t!=null) && t.trim().equalsIgnoreCase("no") ) drawicon=false;
			t=getParameter("SHOWSTATUS");
			if( (t!=null) && t.trim().equalsIgnoreCase("no") ) showstatus=false;
		}

		t=getParameter("BARALIGN");
		if( t!= null ) {
			if( t.trim().equalsIgnoreCase( "center" ))
				align=1;
			if( t.trim().equalsIgnoreCase( "right" ))
				align=2;
		}

		setFont(font);
		// The button rectangles and the offscreen buffer take this size once, so a later resize is
		// not followed.
		w=size().width; h=size().height;

		qbut=new Rectangle(w-34,3,14,13);
		xbut=new Rectangle(w-19,3,14,13);

		setBackground(bgcolor);
		setForeground(fgcolor);
		
		dbi=createImage(w,h);
		dbg=dbi.getGraphics();
		dbg.setFont(font); fm=dbg.getFontMetrics();

		icon=getImage(getCodeBase(),"vmaxpuzzle2icon.gif");
		buttons=getImage(getCodeBase(),"vmaxpuzzle2buttons.gif");
	}

	public boolean imageUpdate(Image im,int flags,int x,int y,int ww,int hh) {
		// Any image other than the two buffers, such as the icon or button strip arriving, redraws
		// the board; the superclass call then schedules a repaint.
		if( im!=dbi && im!=bgi ) drawBG();
		return super.imageUpdate(im,flags,x,y,ww,hh);
	}

	public void start() {
		// A thread is made only when none is held; run clears th when it ends, letting the bar
		// button start another round.
		if( th==null ) { th=new Thread(this); th.start(); }
	}

	public void stop() {
		if( th != null ) { th.stop(); th=null; }
	}

	public void run() {
		if( !initialized ) {
			synchronized( this ) {
				solved=false;
				status="Loading image";
				repaint();
				init2();
				initialized=true;
			}
		}
		status=imname; drawBG(); repaint();
		debug("Game started..");
		// The thread sleeps until check sets solved and notifies; the loop tests solved again
		// after each wake-up.
		while( !solved){
			synchronized( this ) {
				try { wait(); } catch( InterruptedException e ) { }
			}
		}
		debug("Game finished..");
		status="Solved!"; repaint();
		try{ Thread.sleep(1000); } catch( InterruptedException e) {  }
		String a;
		// init2 has already advanced imagecount, so this asks whether another image follows:
		// ONSOLVE runs between images, ONSOLVEALL after the last.
		if( (a=getParameter("IMAGE"+imagecount))!=null ) {
			a=getParameter( "ONSOLVE" ); debug("ONSOLVE");
		} else {
			a=getParameter( "ONSOLVEALL" ); debug("ONSOLVEALL");
		}
		if( a!=null ) evaluatejs( a );
		th=null;
	}

	public boolean init2( ) {
		String im=getParameter("IMAGE"+imagecount);
		
		// A missing IMAGEn restarts at IMAGE0, so the images repeat in a cycle.
		if( im==null ) { imagecount=0; im=getParameter("IMAGE"+imagecount); }
		StringTokenizer tok=new StringTokenizer(im," ,;\n\r");
		imname=tok.nextToken();
		// The IMAGE value is the file name, then an optional decimal cell size and DELTA; for
		// "pic.gif,50" cw is 50 and DELTA defaults to 50/20+1 = 3.
		cw=parsenum( tok, 10, 40 );	DELTA=cw/20+1;
		DELTA=parsenum( tok, 10, DELTA ); imagecount++;
		sim=getImage(getCodeBase(),imname);
		mt=new MediaTracker(this); mt.addImage(sim,0);

		status="Loading image";
		try { mt.waitForAll(); } catch( InterruptedException e ) {}
		if( mt.isErrorAny() ) { debug("Can't read image!"); }
		status="Creating puzzle"; repaint();

		imw=sim.getWidth(this); imh=sim.getHeight(this);
		// Centres the imw-wide picture in the applet, then backs off DELTA because the board image
		// has that margin on each side; offy does the same below the bar.
		offx=1+(w-imw)/2-DELTA;
		offy=20+(h-20-imh)/2-DELTA;

		// Integer division drops leftover pixels: a 410x300 image with cw 40 gives 10 by 7 cells.
		cols=imw/cw; rows=imh/cw;
		// The empty board is made before bgg, so an image update that draws the board meanwhile
		// finds every cell within it.
		cells=new vmaxpuzzle2dice[cols][rows];
		bgi=createImage(imw+DELTA*2,imh+DELTA*2);
		bgg=bgi.getGraphics();
		bgg.setColor(bgcolor);
		bgg.fillRect(0,0,imw+DELTA*2,imh+DELTA*2);
		debug("Image:  "+imw+" x "+imh);
		debug("Puzzle: "+cols+" x "+rows);
		// With cw 40 and DELTA 3, rw is 46 and rw1 45.
		rw=cw+DELTA*2; rw1=rw-1;
		pixels=new int[imw*imh];
		PixelGrabber g = new PixelGrabber(sim, 0, 0, imw, imh, pixels, 0, imw);
		try { g.grabPixels(); } catch (InterruptedException e) {debug("Grabbing interrupted"); }
		debug("Creating dices..");
		// Each cell first gets the piece cut from its own position; shuffle then mixes them.
		for(int i=0;i<cols;i++) for(int j=0;j<rows;j++) cells[i][j]=makeDice(i,j,pixels);
		debug("Shuffling..");
		shuffle();
		repaint();
		return false;
	}

	/**
	 * Builds a random permutation by repeatedly removing a random element from a list of all
	 * pieces, and gives each a random orientation 0-3, so every piece appears exactly once.
	 */
	void shuffle() {
		Vector v=new Vector();
		for(int i=0;i<cols;i++) for(int j=0;j<rows;j++) v.addElement(cells[i][j]);
		for(int i=0;i<cols;i++) for(int j=0;j<rows;j++) {
			int k=(int)(Math.random()*v.size());
			cells[i][j]=(vmaxpuzzle2dice)(v.elementAt(k));
			cells[i][j].o=(int)(Math.random()*4);
			v.removeElementAt(k);
		}
		solved=false;
		drawBG();
	}

	// Outline of piece (i,j); tab directions alternate so that neighbouring pieces fit
	Polygon makePolygon(int i,int j) {
		Polygon p=new Polygon();
		int x,y,k;
		int dx,dy,cwd=DELTA+DELTA,dcw;
		int xc,yc;
		// Step signs come from the parity bits of i+j (top and right) and i+j+1 (bottom and left),
		// so the bottom of (i,j) and top of (i,j+1), and the right of (i,j) and left of (i+1,j),
		// get matching offsets and meet.
		k=i+j;
		dcw=cw+DELTA;
		dx=(k&1)==0?DELTA:-DELTA;
		xc=(k&2)==0?DELTA:-DELTA;
		k++;
		dy=(k&1)==0?DELTA:-DELTA;
		yc=(k&2)!=0?DELTA:-DELTA;

		// border pieces get straight edges
		if( j==0 ) dx=0;
		if( j==rows-1 ) dy=0;
		if( i==0 ) yc=0;
		if( i==cols-1 ) xc=0;

		// Coordinates lie in the rw-square piece image, where the cell runs from DELTA to
		// cw+DELTA; each edge is a step whose two halves sit DELTA to either side of the cell
		// line, with the step's position shifted by the row or column index.
		p.addPoint(DELTA,DELTA);
		// top edge
		y=DELTA+dx; x=(cw-cols)/2+i;     p.addPoint(cwd,y); p.addPoint(x,y);
		x+=cwd; y=DELTA-dx;              p.addPoint(x,y); p.addPoint(cw,y);
		p.addPoint(dcw,DELTA);
		// right edge
		x=dcw-xc; y=(cw-rows)/2+j;       p.addPoint(x,cwd); p.addPoint(x,y);
		y+=cwd; x=dcw+xc;                p.addPoint(x,y); p.addPoint(x,cw);
		p.addPoint(dcw,dcw);
		// bottom edge
		y=dcw-dy; x=(cw-cols)/2+i+cwd;   p.addPoint(cw,y); p.addPoint(x,y);
		x-=cwd; y=dcw+dy;                p.addPoint(x,y); p.addPoint(cwd,y);
		p.addPoint(DELTA,dcw);
		// left edge
		x=yc+DELTA; y=(cw-rows)/2+j+cwd; p.addPoint(x,cw); p.addPoint(x,y);
		y-=cwd; x=DELTA-yc;              p.addPoint(x,y); p.addPoint(x,cwd);
		return p;
	}

	// Cuts piece (i,j) out of the image and builds its four rotated images
	vmaxpuzzle2dice makeDice(int i,int j,int pixels[]) {
		int k,l,x,y;
		int ks[]=new int[rw*rw];
		int els[][]=new int[4][rw*rw];
		Image ims[]=new Image[4];
		Image im;
		Graphics maskg;
		im=createImage(rw,rw);
		maskg=im.getGraphics();
		maskg.setColor(Color.white);
		maskg.fillRect(0,0,rw,rw);
		maskg.setColor(Color.black);
		// The mask is black inside the outline and white outside; it is read back into ks and
		// tested pixel by pixel below.
		maskg.fillPolygon(makePolygon(i,j));
		PixelGrabber g=new PixelGrabber(im,0,0,rw,rw,ks,0,rw);
		try { g.grabPixels(); } catch (InterruptedException e ) { debug("Dice grabbing interrupted");}
		l=0;
		int size=rw*rw, len=pixels.length;
		// The window starts DELTA left of and above the cell, reaching into neighbours where steps
		// protrude; parts outside the image stay 0 and so transparent.
		y=j*cw-DELTA;
		for(int i2=0,r1=rw1;i2<rw;i2++,r1--) {
			x=i*cw-DELTA;
			k=y*imw+x;
			for(int j2=0,r2=rw1;j2<rw;j2++,r2--) {
				if( x>=0 && x<imw && y>=0 && y<imh && (k>=0 || k<len) ) {
					// pixels outside the outline (white in the mask) stay transparent
					int c;
					if( ks[l]==0xFFFFFFFF ) c=0; else c=pixels[k];
					if( l>=0 && l<size ) els[0][l]=c;
					// Row i2, column j2 goes to row j2, column rw1-i2 (quarter turn clockwise),
					// row rw1-i2, column rw1-j2 (half turn) and row rw1-j2, column i2 (three
					// quarters); the top-left pixel lands top-right in copy 1.
					if( rw*j2+r1>=0 && rw*j2+r1<size ) els[1][rw*j2+r1]=c;
					if( rw*r1+r2>=0 && rw*r1+r2<size ) els[2][rw*r1+r2]=c;
					if( rw*r2+i2>=0 && rw*r2+i2<size ) els[3][rw*r2+i2]=c;
				}
				k++; l++; x++;
			}
			y++;
		}
		for(int j2=0;j2<4;j2++) {
			k = 0; 
			// halfmask drops each channel's low bit so the shift halves red, green and blue
			// without carries; light also sets alpha and adds 0x80 per channel, dark only sets
			// alpha. Example: 0xFF4080C0 lightens to 0xFFA0C0E0 and darkens to 0xFF204060.
			int halfmask=0xfefefe, 
				light=0xFF808080, 
				dark=0xFF000000;
			// lighten top/left edges, darken bottom/right edges
			for(y=0;y<rw;y++) for(x=0;x<rw;x++,k++) {
				// Zero marks transparent pixels; shading only ever leaves pixels nonzero, so the
				// neighbour tests keep seeing the original outline.
				if( els[j2][k]==0 ) continue;
				boolean b1=y==0, b2=x==0, b3=y==rw1, b4=x==rw1;
				// A pixel on the image border or beside a transparent pixel above or left counts
				// as a top/left edge; a corner meeting both tests is halved twice.
				if( !b1 ) b1=els[j2][k-rw]==0;
				if( !b2 ) b2=els[j2][k-1]==0;
				if( b1||b2 ) {
					if( b1 ) els[j2][k]=(halfmask&els[j2][k])>>1|light; 
					if( b2 ) els[j2][k]=(halfmask&els[j2][k])>>1|light;
				}	
				if( !b3 ) b3=els[j2][k+rw]==0;
				if( !b4 ) b4=els[j2][k+1]==0;
				if( b3||b4 ) {
					if( b3 ) els[j2][k]=(halfmask&els[j2][k])>>1|dark; 
					if( b4 ) els[j2][k]=(halfmask&els[j2][k])>>1|dark; 
				}	
			}
			ims[j2]=createImage(
				new MemoryImageSource(rw,rw,els[j2],0,rw));
		}
		maskg.dispose();
		// Orientation 0 is upright; shuffle assigns the random one.
		return new vmaxpuzzle2dice(i,j,0,ims);
	}
	
	public boolean mouseDown(Event e,int x,int y) {
		Point p=getIndexes(x,y); 
		// Clicks on the bar act only on the help button and never pick up a piece.
		if( p==null ) { if( qbut.inside(x,y) ) showHelp(); return true; }
		mx=x; my=y;
		// Ignored until init2 has finished and while a piece is already carried.
		if( floating==null && initialized ) {
			floating=cells[p.x][p.y];
			// update draws the piece at mx-dx, which at first is exactly its cell corner p.x*cw,
			// and then moves it by the drag distance.
			floating.dx=mx-p.x*cw;
			floating.dy=my-p.y*cw;
			// Any modifier flag, a held key or, in this event model, a second or third mouse
			// button, turns the piece a quarter as it is lifted.
			if( e.modifiers!=0 ) floating.rotate();
			// The empty cell stays blank in drawBG and gives mouseUp a place for a displaced
			// piece.
			cells[p.x][p.y]=null;
			drawBG();
			repaint();
		}
		return super.mouseDown(e,x,y);
	}

	public boolean mouseUp(Event e,int x,int y) {
		// A piece dropped on the bar lands on the nearest cell of the top row.
		Point p=getIndexes(x,floating!=null&&y<20?20:y); 
		if( p==null ) {
			if( xbut.inside(x,y) ) {
				// After solving, this button loads the next image through a new run; before that
				// it reshuffles the current one and shows the new shuffle.
				if( solved ) { initialized=false; start(); } else shuffle();
				repaint();
			}
			return true;
		}
		if( floating!=null) {
			// Dropping onto an occupied cell swaps: the displaced piece goes to the empty cell,
			// the one the dragged piece left.
			if( cells[p.x][p.y]!=null ) {
				for(int i=0;i<cols;i++) for(int j=0;j<rows;j++) {
					if( cells[i][j]==null ) cells[i][j]=cells[p.x][p.y];
				}
			}
			cells[p.x][p.y]=floating;
			floating=null;
			// Each drop ends a move, so solving is tested here; a turn made at pickup is counted
			// on the following drop.
			check();
			drawBG();
			repaint();
		}
		return super.mouseUp(e,x,y);
	}
	
	public boolean mouseDrag(Event e,int x,int y) {
		if( floating!=null ) {
			mx=x; my=y;
			repaint();
		}
		return super.mouseDrag(e,x,y);
	}

	Point getIndexes(int x,int y) {
		// The bar has no cell, and neither has a board without pieces, as when the image could
		// not be read.
		if( y<20 || cols==0 || rows==0 ) return null;
		// Removes the board offset and margin, divides by cw and clamps; with offx 10, DELTA 3 and
		// cw 40, x 100 becomes (100-13)/40 = column 2, and clicks off the board snap to the
		// nearest edge cell.
		x-=DELTA+offx; y-=DELTA+offy;
		x/=cw; y/=cw;
		if( x<0 ) x=0; if( y<0 ) y=0; if( x>=cols ) x=cols-1; if( y>=rows ) y=rows-1;
		return new Point(x,y);
	}

	void check() {
		boolean b=true;
		for(int i=0;i<cols;i++) for(int j=0;j<rows;j++) {
			// Short-circuiting stops at the first empty or misplaced cell; solved needs every
			// piece home at orientation 0.
			b=b&&(cells[i][j]!=null)&&cells[i][j].check(i,j);
		}
		// notifyAll needs the lock, the same monitor run waits on.
		if( b ) { synchronized(this) { solved=true; notifyAll(); } }
	}

	public void paint(Graphics g) {
		update(g);
	}

	public void update(Graphics g) {
		// Unsolved, the frame is the board plus the carried piece at the mouse; solved, the
		// original image is drawn where the board's cells begin.
		if( !solved ) {
			if( bgi!=null ) { 
				dbg.setColor(bgcolor); dbg.fillRect(0,0,w,h);
				dbg.drawImage(bgi,offx,offy,this);
				if( floating!=null ) dbg.drawImage(floating.getImage(),mx-floating.dx+offx,my-floating.dy+offy,this);
			}
		} else {
			if( sim!=null ) dbg.drawImage(sim,DELTA+offx,DELTA+offy,this);
		}
		dbg.setColor(bgcolor); dbg.fill3DRect(0,0,w,20,true);
		dbg.setColor(barcolor); dbg.fillRect(1,1,w,18);
		dbg.drawImage(buttons,w-34,3,this);
		dbg.setColor(bartextcolor);
		String nm=title; if( nm==null ) nm="VMaxPuzzle2 - ";
		// Text starts at 5, or 21 to clear the icon; centring and right alignment keep 40 pixels
		// for the buttons. With w 300, the icon and text 100 wide, centred text starts at
		// (300-40-21-100)/2 = 69.
		if( showstatus ) nm+=status; int dx=5; if(drawicon) dx=21;
		switch( align ) {
		case 1: dx=(w-40-dx-fm.stringWidth(nm))/2; break; 
		case 2: dx=w-40-fm.stringWidth(nm); break;
		}
		dbg.drawString(nm,dx,(20+fm.getAscent())/2); 
		if( drawicon ) dbg.drawImage(icon,2,2,this);
		dbg.setColor(bgcolor);
		dbg.draw3DRect(0,0,w-1,h-1,true);
		dbg.draw3DRect(1,19,w-3,h-21,false);
		// Everything is drawn into dbi and copied once, which avoids flicker; paint routes here
		// too.
		g.drawImage(dbi,0,0,this);
	}

	public void drawBG() {
		// Does nothing until init2 has made the board image.
		if( bgg==null ) return;
		bgg.setColor(bgcolor);
		bgg.fillRect(0,0,w,h);
		int i,j,x,y;
		for(y=0,j=0;j<rows;j++,y+=cw) {
			for(x=0,i=0;i<cols;i++,x+=cw) {
				if( cells[i][j]!=null ) {
					// Pieces are placed at cw spacing though each is rw wide, so their transparent
					// margins overlap neighbours and protruding steps fill the gaps.
					bgg.drawImage(cells[i][j].getImage(),x,y,this);
				}
			}
		}
	}

	public void showHelp() {
		// Without unlock a fixed help page opens in a new window through JavaScript; with it
		// ONHELP is evaluated, and nothing happens when that is absent.
		if( !unlock() ) {
			evaluatejs("window.open('http://applet-help.example/puzzle/puzzlehelp.html','HelpWin','width=400,height=300,location=no,toolbar=no,status=no,menubar=no')");
		} else evaluatejs(getParameter("ONHELP"));
	}

	/**
	 * Runs script in the page through the JavaScript bridge; missing bridge classes or native code
	 * skip the call silently, other exceptions only reach debug.
	 */
	void evaluatejs( String a ) {
		if( a==null ) return;
		try {
			JSObject win=JSObject.getWindow( this );
			win.eval( a );
		} catch( NoClassDefFoundError f ) {
		} catch( UnsatisfiedLinkError u ) {
		} catch( Exception e ) {
			debug( e.toString() );
		}
	}
	
	/* ------------ Unlock protection ------------------ */

	private final boolean unlock( ) {
		// Needs an AUTHOR value containing one of two markers, then either a page opened from a
		// local file or a KEY equal, ignoring case, to encrypt of the page host and class name.
		String author=getParameter("AUTHOR");
		if( author==null ) return false;
		author= author.toLowerCase( );
		if( author.indexOf( "puzzle_maker" )==-1 &&
				author.indexOf( "applet_author" )==-1 ) return false;
		if( getDocumentBase().getProtocol().equalsIgnoreCase("file") ) return true;
		String host=getDocumentBase().getHost();
		if( getParameter("KEY")==null ) return false;
		if( getParameter("KEY").trim().equalsIgnoreCase(
			encrypt( host, getClass().getName() ) ) ) return true;
		return false;
	}

	/**
	 * Lowercases both strings, pads the joined text with repeating digits 0-9 or cuts it to 40
	 * characters, folds the second half of the bytes onto the first, then mixes the first ten
	 * bytes and appends each in base 9.
	 */
	private final String encrypt(String a,String b) {
		b=b.toLowerCase().trim(); a= a.toLowerCase().trim();
		String k=a+b;
		int len=k.length();
		int n1=40;
		if( len < n1 ) for(int i=0;i<n1-len;i++) k+=(i%10); 
		if( len > n1 ) k=k.substring(0,n1);
		byte bs[]=new byte[n1];
		k.getBytes(0,n1,bs,0);
		int bound = n1/2;
		for( int i=0; i<bound; i++ ) bs[i] += bs[ n1-1-i ];
		k="";
		for( int i=0; i<bound/2; i++ ) {
			bs[i]^=(byte)((bs[bound/2+i]<<8)+bs[bound-1-i])>>(bs[i]&3);
			k+=Integer.toString(bs[i],9);
		}
		return k;
	}

	/* ------------ Parsers --------- */

	int parsenum( StringTokenizer tok, int radix, int def ) {
		// A missing token or one invalid in the radix returns def, so absent IMAGE fields fall
		// back to the defaults.
		try { 
			return Integer.parseInt(tok.nextToken(),radix);
		} catch( Exception e ) {
			return def;
		}
	}

	Color parsecolor( String name, Color def ) {
		try { 
			// Takes a hex RGB value, as FF0000 for red; a missing or malformed parameter yields
			// def.
			return new Color(Integer.parseInt(getParameter(name),16));
		} catch( Exception e ) {
			return def;
		}
	}

	Font parsefont( String name, Font def ) {
		try { 
			// Expects family, numeric style and size, as "Dialog,1,14" for 14-point bold; any
			// missing or bad part keeps def.
			StringTokenizer tok=new StringTokenizer(getParameter(name)," ,;\r\n");
			String family=tok.nextToken().trim();
			int style=Integer.parseInt(tok.nextToken().trim(),10);
			int size=Integer.parseInt(tok.nextToken().trim(),10);
			return new Font(family,style,size);
		} catch( Exception e ) {
		}
		return def;
	}

	void debug( String a ) {
		// Messages print only when a DEBUG parameter is present, whatever its value.
		if( getParameter("DEBUG")==null ) return;
		System.out.println(a);
	}

}
