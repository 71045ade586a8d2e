/*
 * Holds one image piece for its parent component and remembers both a starting place and
 * orientation and a current place and orientation. The constructor loads the image from a path
 * relative to the parent's document base and sizes the piece. paintPiece draws the image at the
 * current position in one of four orientations, with an outline when the piece is marked.
 * imageUpdate marks the piece loaded once all image data has arrived. setPos(-1,-1) and rotate
 * change the state that paintPiece reads.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

//=================================================================================
//==MrPotatoPiece=================================================================
//=================================================================================
class MrPotatoPiece extends Canvas implements ImageObserver {
  /**
   * Starting position; setPos(-1,-1) copies it back into xPos/yPos.
   */
  int orgX, orgY;

  /**
   * Orientation 0..3 as used by the switch in paintPiece; orgOrient is the value setPos(-1,-1)
   * restores.
   */
  int orient, orgOrient;

  int xPos, yPos;

  int width, height;

  /**
   * Set only through setLoaded, which imageUpdate calls once ALLBITS arrives.
   */
  boolean loaded = false;

  Image img;

  /**
   * When true, paintPiece draws a rounded outline and always draws the piece at full size.
   */
  boolean bLine;

  MrPotato parent = null;

  //-------------------------------------------------------------------------
  public MrPotatoPiece( MrPotato parent,
                        int orgX, int orgY,
                        String file,
                        int rotation,
                        int size0, int size1) {
    this.orgX = orgX;
    this.xPos = orgX;

    this.orgY = orgY;
    this.yPos = orgY;

    this.orgOrient = rotation;
    this.orient = rotation;

    this.parent = parent;

    try {
      img = parent.getImage(new URL(parent.getDocumentBase(),file));
      if (img != null) {
        // A positive size0 or size1 overrides the image's own size. If the image is not yet known,
        // getWidth/getHeight give -1, and paintPiece fills these in later.
        width = (size0>0) ? size0 : img.getWidth(this);
        height = (size1>0) ? size1 : img.getHeight(this);
        setBounds(orgX,orgY, width, height);
        setVisible(false);
      };
    } catch (MalformedURLException e) {
      System.out.println("MalformedURLException: "+e);
    } catch (IOException e) {
      System.out.println("IOException: "+e);
    };
  };

  //-------------------------------------------------------------------------
  public boolean getLoaded() {
    return loaded;
  };

  //-------------------------------------------------------------------------
  public int getOrient() {
    return orient;
  };

  //-------------------------------------------------------------------------
  public int getX1() {
    return xPos;
  };

  //-------------------------------------------------------------------------
  public int getX2() {
    return xPos+width;
  };

  //-------------------------------------------------------------------------
  public int getY1() {
    return yPos;
  };

  //-------------------------------------------------------------------------
  public int getY2() {
    return yPos+height;
  };

  //-------------------------------------------------------------------------
  public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h) {
    // Only the ALLBITS case acts: the parent is repainted and the piece marked loaded. SOMEBITS
    // and FRAMEBITS alone do nothing.
    if ((flags & (SOMEBITS | FRAMEBITS | ALLBITS)) != 0) {
      if ((flags & ALLBITS) != 0) {
        parent.repaint();
        setLoaded(true);
      };
    };
    // Returning false once ALLBITS or ERROR is set tells the image producer that no more updates
    // are wanted.
    return (flags & (ALLBITS | ERROR)) == 0;
  };

  //-------------------------------------------------------------------------
  public boolean paintPiece( ImageObserver observer,
                             Graphics g,
                             Color colO, Color colF,
                             boolean sloot, boolean blOldVersion, 
                             int divider, int maxSpread) {
    boolean bLoadReady = false;

    int spreadFactor = 0;

    // Check for image dimensions ...
    if (width<0 || height<0) {
      // Fills in sizes left at -1 by the constructor when the image had not loaded yet.
      width = img.getWidth(this);
      height = img.getHeight(this);
    };
    // The outline is drawn in colO. The optional 'sloot' is a 10-pixel disc in colO with an
    // 8-pixel disc in colF inside it, centred on the top-left corner.
    if (bLine) {
      g.setColor(colO);
      g.drawRoundRect(xPos,yPos,width,height,10,10);
      // Draw 'sloot'
      if (sloot) {
        g.fillOval(xPos-5,yPos-5,10,10);
        g.setColor(colF);
        g.fillOval(xPos-4,yPos-4,8,8);
      };
    };
    // The returned flag is true once loading has finished, whether it succeeded or failed.
    if ((checkImage(img,this) & (ALLBITS | ERROR)) > 0) bLoadReady = true;
    // Draw image
    if (bLine || (xPos<divider) || !blOldVersion) {
      switch (orient) {
        case 0:
          g.drawImage(img,xPos,yPos,width,height,this);
          break;
        case 1:
          // Source x runs from the image width to 0, so orientation 1 is a left-right mirror.
          g.drawImage(img,xPos,yPos,
            xPos+width,yPos+height,
            img.getWidth(this),0,
            0,img.getHeight(this),this);
          break;
        // Both source axes are reversed, giving a 180-degree turn.
        case 2:
          g.drawImage(img,xPos,yPos,
            xPos+width,yPos+height,
            img.getWidth(this),img.getHeight(this),
            0,0,this);
          break;
        // Only source y is reversed, giving an upside-down mirror.
        case 3:
          g.drawImage(img,xPos,yPos,
            xPos+width,yPos+height,
            0,img.getHeight(this),
            img.getWidth(this),0,this);
          break;
      };
    } else {
      // Past the divider in old-version mode: draw as a small 30x30 piece
      g.drawImage(img,xPos,yPos, 30,30, observer);
    };
    return bLoadReady;
  };

  //-------------------------------------------------------------------------
  public void rotate() {
    // Cycles 0,1,2,3,0.
    if ((++orient) > 3) orient = 0;
  };

  //-------------------------------------------------------------------------
  public void setLoaded(boolean loaded) {
    this.loaded = loaded;
  };

  //-------------------------------------------------------------------------
  public boolean setMouseOver(boolean bLine) {
    // Returns true only when the marked state really changed, so the caller can skip a repaint
    // otherwise.
    if (bLine != this.bLine) {
      this.bLine = bLine;
      return true;
    } else {
      return false;
    }
  };

  //-------------------------------------------------------------------------
  public void setPos(int x, int y) {
    // (-1,-1) is a reset value: it restores the starting position and also the starting
    // orientation. Any other pair only moves the piece.
    if ((x==-1) && (y==-1)) {
      xPos = orgX;
      yPos = orgY;
      orient = orgOrient;
    } else {
      xPos = x;
      yPos = y;
    };
  };
};
