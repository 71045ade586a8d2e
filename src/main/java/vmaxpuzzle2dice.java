/*
 * Holds one puzzle piece: its home cell, its current orientation among four turned images, and its
 * drag offset.
 */
import java.awt.Image;

class vmaxpuzzle2dice {
	int x,y,o,dx,dy;
	Image ims[]=new Image[4];

	public vmaxpuzzle2dice( int x_, int y_, int o_, Image is[]) {
		x=x_; y=y_;
		ims=is;
		o=o_;
	}
		
	public void rotate() {
		o=(o+1)%4;
	}

	public Image getImage() { return ims[o]; }

	public boolean check(int i,int j) {
		if( x==i && y==j && o==0 ) return true; else return false;
	}

}
