/*
 * A panel that loads one puzzle image, cuts it into cols×rows tiles and lets the user swap tiles
 * by pressing on one cell and releasing over another. The constructor parses
 * "title|image|cols|rows" and queues the image. start runs a thread that waits for the image, pads
 * its size to a multiple of the grid, marks ready and notifies the parent applet. Tiles are cut
 * and shuffled on the first paint, and mouse handlers move tiles through locations and test for
 * the solved order.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.util.StringTokenizer;

class vmaxpuzzlewin extends Panel implements Runnable {
    vmaxpuzzlepro pappy;
    public String title="";
    public String imagepath="";
    public boolean solved=false;
    public boolean ready=false;
    public boolean errored=false;
    
    int cols=4,rows=4;
    Image im;
    Image []ims;
    /**
     * locations[k] is the tile shown in cell k, with -1 for an empty cell; the extra slot NN holds
     * the tile carried by the pointer, or -1.
     */
    int []locations;
    
    public MediaTracker mt;
    Thread thread;
    int h,w,ih,iw,cw,ch;
    Graphics dbg;
    Graphics []gg;
    Image dbi;
    int fh;
    
    int mx,my;
    Color bordercolor;
    int NN;
    
    public vmaxpuzzlewin(vmaxpuzzlepro pappy,String s) {
	this.pappy=pappy;
	StringTokenizer st=new StringTokenizer(s,"|");
	if (st.hasMoreTokens()) title=st.nextToken().trim();
	if (st.hasMoreTokens()) imagepath=st.nextToken().trim();
	// Missing or invalid counts fall back to 4.
	if (st.hasMoreTokens()) cols=pappy.parsenum(st.nextToken(),10,4);
	if (st.hasMoreTokens()) rows=pappy.parsenum(st.nextToken(),10,4);
	NN=cols*rows;
	im=pappy.getImage(pappy.getCodeBase(),imagepath.trim());
	mt=new MediaTracker(this);
	mt.addImage(im,0);
	// Passing true starts loading the image now, ahead of waitForAll in run.
	mt.checkAll(true);

	ims=new Image[NN];
	gg=new Graphics[NN];
	
	locations=new int[NN+1];
	
    }
    boolean initcomplete=false;
    
    public void start() {
	if (thread==null) {
	    thread = new Thread(this);
	    thread.start();
	}
    }
    public void stop() {
	// Clears only the reference; a running thread still finishes.
	thread=null;
    }
    public void run() {
	thread.setPriority(Thread.MIN_PRIORITY);
	try {mt.waitForAll();} catch (InterruptedException e) {System.out.println("InterruptedException");};
	if (mt.isErrorID(0)) errored=true;
	ih=im.getHeight(this);
	iw=im.getWidth(this);
	h=ih;w=iw;
	fh=getToolkit().getFontMetrics(getFont()).getHeight(); 
	// Rounds the size up to fit the grid: a 250-pixel height with 4 rows becomes 252, so ch=63,
	// and the image is centred in the padding.
	if (h%rows!=0) h=(h/rows+1)*rows;
	if (w%cols!=0) w=(w/cols+1)*cols;
	cw=w/cols;
	ch=h/rows;
	
	resize(w,h);
	ready=true;
	// Notifies the parent even when the image failed, so errored puzzles count as finished in
	// checkout.
	pappy.checkout();
	pappy.repaint();
    }
    public Dimension preferredSize() {
	return new Dimension(w,h);
    }
    public Dimension minimumSize() {
	return new Dimension(w,h);
    }
    void swap(int inx1,int inx2) {
	int tmp=locations[inx1];
	locations[inx1]=locations[inx2];
	locations[inx2]=tmp;
    }
    public void paint(Graphics g) {
        update(g);
    }//paint
    //Adding Double Buffering
    public void update(Graphics g){
    	//handle postponed init
	if (!initcomplete) preparetodraw();

	//prepare buffer
	bordercolor=getBackground();
    	dbg.setColor(bordercolor);
    	// Draw...
        if (!solved) { 
	    drawunsolved(); 
	} else {
	    // Once solved, the whole image is drawn centred in place of the tiles.
	    dbg.drawImage(im,(w-iw)/2,(h-ih)/2,this);
    	}
    	// Copy buffer into measured place on screen
    	g.drawImage(dbi,0,0,this);
    }//update
    void preparetodraw() {
        // Done on the first paint rather than in run, since createImage returns null before the
        // panel is displayed.
        dbi=createImage(w,h);
    	dbg=dbi.getGraphics();
	initcomplete=true;
	
	int k=0,px,py;
	// The negative padding offsets keep each tile aligned with the centred image.
	py=-(h-ih)/2;
	for (int i=0;i<NN;i++) ims[i]=createImage(cw,ch);
	for (int jj=0;jj<rows;jj++) {
	    px=-(w-iw)/2;
	    for (int ii=0;ii<cols;ii++) {
		gg[k]=ims[k].getGraphics();
		gg[k].drawImage(im,-px,-py,this);
		px+=cw;
		locations[k]=k;
		k++;
	    }
	    py+=ch;
	}
	for (int i=0;i<NN;i++) {
	    // NN random swaps, each between two different cells.
	    int inx1=(int)(Math.random()*NN);
	    int inx2=(int)(Math.random()*NN);
	    while (inx2==inx1) inx2=(int)(Math.random()*NN);
	    swap(inx1,inx2);
	}
	// Nothing is carried at the start.
	locations[NN]=-1;
    }
    
    void drawunsolved() {
	//draw
	int x,y,i,j,k;
	y=0;
	k=0;
	for (j=0;j<rows;j++) {
	    x=0;
	    for (i=0;i<cols;i++) {
		// An empty cell is filled with the border colour, leaving a gap.
		if (locations[k]>=0) {
		    if (ims[locations[k]]!=null) {
			dbg.drawImage(ims[locations[k]],x,y,this);
			dbg.draw3DRect(x,y,cw-1,ch-1,true);
		    }
		} else {
		    dbg.fillRect(x,y,cw,ch);
		}
		x+=cw;
		k++;
	    }
	    y+=ch;
	}
	//draw the piece being dragged
	if (locations[NN]>=0) {
	    dbg.drawImage(ims[locations[NN]],mx-cw/2,my-ch/2,this);
	    dbg.draw3DRect(mx-cw/2,my-ch/2,cw-1,ch-1,true);
	}
    }//drawunsolved
    
    public synchronized boolean mouseDown(Event e,int x,int y){
    	mx=x; my=y;
    	// check click..
	int i=mx/cw;
	if (i<0) i=0;
	if (i>=cols) i=cols-1;
	int j=my/ch;
	if (j<0) j=0;
	if (j>=rows) j=rows-1;
	int point=i+j*cols;
	swap(NN,point);
	//recalc
	repaint();
	return true;
    }//mousedown
    public synchronized boolean mouseUp(Event e,int x,int y){
    	mx=x; my=y;
    	// check finished..
	int i=mx/cw;
	boolean out=false;
	if (i<0) i=0;
	// A release outside the grid keeps the tile carried, and the loop below returns it to the
	// empty cell.
	if (i>=cols) out=true;
	int j=my/ch;
	if (j<0) j=0;
	if (j>=rows) out=true;
	if (!out) {
	    int point=i+j*cols;
	    // A release on another cell drops the carried tile there and picks up that cell's tile;
	    // the loop then moves it into the empty cell, so the two tiles trade places.
	    swap(NN,point);
	}
	boolean done=true;
	for (i=0;i<NN;i++) {
	    // Fills the empty cell from the carried slot before checking that every cell k holds tile
	    // k.
	    if (locations[i]==-1) swap(i,NN);
	    done=done&&(locations[i]==i);
	}
	if (done) {
	    solved=true;
	    pappy.repaint();
	    pappy.checkout();
	}
	//recalc
	repaint();
	return true;
    }//mouseUp
    public synchronized boolean mouseDrag(Event e,int x,int y) {
	mx=x; my=y;
	repaint();
	return true;
    }
}
