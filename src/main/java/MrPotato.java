import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.ImageObserver;
import java.net.MalformedURLException;
import java.net.URL;

public class MrPotato extends Applet implements ImageObserver, ItemListener, ActionListener,
	MouseListener, MouseMotionListener, WindowListener {
	// Constants
	final int PIECE_LIMIT = 300;

	// Parameter overrides, with defaults
	Color bg = new Color(220, 220, 220);
	Color clrSelFrame = Color.red;
	Color clrSelSpot = Color.yellow;

	// Variables
	int gWidth, gHeight;	// Gameplay area
	int panelX, panelY;		// List panel
	int imgWidth, imgHeight;
	int gw, gh;
	int TotalPieces = 0;	// Current number of pieces to play with.
	int wSize, hSize;		// Size in pixels
	int lp = 0;
	int moveCount = 0;
	String ImgPath;
	String[] imageName;

	boolean isDev = false;	// Shows developer help info.
	boolean isPacked = false;
	boolean smallImagesOkay = false;
	boolean ignoreMe = false;
	boolean loaded = false;

	// GUI Controls
	Panel MainPanel, ItemPanel, WaitPanel;
	List lv;
	Label xIdent, lWait;
	Button btn1, aboutButton;
	Label dL1;
	Button b1;
	TextField mCount;
	Canvas gameArea;
	Image image;
	Graphics offScrGr;
	Image offScrImg;

	// Data
	MrPotatoPiece[] pieces;			// Generated based on parameters.
	MrPotatoPiece selectedPiece;	// For drag operation.

	/** Called back from the button
	**/
	public void actionPerformed (ActionEvent e) {
		// The "?" button opens the about window; any other action, the Reset button, puts all
		// pieces back.
		if (e.getActionCommand() == "?")
			showAbout();
		else
			resetParts();
	}


	/** Start loading an image relative to the document base.
	**/
	public void dloadImage(String whichImg) {
		try {
			image = getImage(new URL(this.getDocumentBase(), whichImg));
		}
		catch (MalformedURLException e) {
			System.out.println("MalformedURLException: "+e);
		}
	}

	/** Draw message as to why Mr.Potato is not being displayed.
	**/
	public void drawMessage(Graphics g, int x, int y, String loadType) {
		int[] pX = new int[5];
		int[] pY = new int[5];
		Font font1 = new Font("Courier",Font.BOLD|Font.ITALIC,16);

		pX[0] = x+43; pY[0] = y+30;
		pX[1] = x+63; pY[1] = y+30;
		pX[2] = x+63; pY[2] = y+20;
		pX[3] = x+43; pY[3] = y+30;

		offScrGr.setFont(new Font("Courier",Font.BOLD|Font.ITALIC,15));
		offScrGr.setColor(Color.white);
		offScrGr.fillRoundRect(x+62,y,130,65,40,40);
		offScrGr.setColor(Color.black);
		offScrGr.drawRoundRect(x+62,y,130,65,40,40);

		offScrGr.setColor(Color.white);
		offScrGr.fillPolygon(pX, pY, 4);
		offScrGr.setColor(Color.black);
		offScrGr.drawPolygon(pX, pY, 4);
		offScrGr.setColor(Color.white);
		offScrGr.drawLine(pX[1], pY[2], pX[1], pY[2]+12);
		// Draw Mr.Spud
		offScrGr.setColor(new Color(255,210,0));
		offScrGr.fillOval(x+10,y+6,30,35);
		offScrGr.setColor(Color.black);
		offScrGr.drawOval(x+10,y+6,30,35);
		offScrGr.drawOval(x+18,y+12,11,11);
		offScrGr.drawOval(x+29,y+12,11,11);
		offScrGr.setColor(Color.white);
		offScrGr.fillOval(x+19,y+13,8,8);
		offScrGr.fillOval(x+30,y+13,8,8);
		offScrGr.setColor(Color.black);
		offScrGr.fillOval(x+23,y+16,5,5);
		offScrGr.fillOval(x+34,y+16,5,5);
		offScrGr.drawOval(x+26,y+22,12,12);
		offScrGr.drawArc(x+17,y+22,20,16,180,180);
		offScrGr.setColor(Color.red);
		offScrGr.fillOval(x+27,y+23,11,11);

		offScrGr.drawString("Please wait", x+72, y+18);
		offScrGr.drawString("while I load", x+72, y+36);
		offScrGr.drawString("the "+loadType, x+72, y+54);
	}

	/** Searches through array and find's out which "piece" the User has
	*** clicked on. Stops at the first ones based on how they are laid out
	*** in the array.
	**/
	public MrPotatoPiece findPiece(int x, int y) {
		MrPotatoPiece ret = null;
		boolean found = false;

		// Reversed search -- First look at the last ones which are
		// the draw on top.
		for (int i = TotalPieces - 1; i >= 0 && !found; i--) {
			// Within the piece's bounding box?
			if (x >= pieces[i].getX1() - 5 && x <= pieces[i].getX2() &&
				y >= pieces[i].getY1() - 5 && y <= pieces[i].getY2()) {
				ret = pieces[i];
				found = true;
			}
		}
		return ret;
	}

	public String getAppletInfo() {
		return "Mr.PotatoHead";
	}

	public boolean getLoaded() {
		return loaded;
	}

	/** Retrieve the parameters
	**/
	public void getParameters(int incrementalCount) {
		String currLabel;
		int pos = 1;
		Color ownColor = null;
		String ownValueStr;
		int loopMax;
		int loopInit;

		// Reset on every call so that paint takes the size from the loaded image unless ImgWidth
		// and ImgHeight are given again.
		imgWidth = imgHeight = -1;

		if (incrementalCount > -1) {
			loopInit = incrementalCount;
			loopMax = incrementalCount;
		}
		else {
			loopInit = 0;
			loopMax = 11;
		}
		// Parameters are read in the fixed order of the cases below. A single index reads only
		// that parameter, as init does for ShowPositions before the list is used. A negative index
		// reads them all, as the first start does.
		for (int i = loopInit; i <= loopMax; i++) {
			switch (i) {
				case 0:
					currLabel = new String("PickFrameColor");
					break;
				case 1:
					currLabel = new String("PickSpotColor");
					break;
				case 2:
					currLabel = new String("BgColor");
					break;
				case 3:
					currLabel = new String("ImgWidth");
					break;
				case 4:
					currLabel = new String("ImgHeight");
					break;
				case 5:
					currLabel = new String("ButtonTitle");
					break;
				case 6:
					currLabel = new String("DUMMY");
					break;
				case 7:
					currLabel = new String("PartsPath");
					break;
				case 8:
					// Image1, Image2 and so on are read while they exist. pos goes up once per
					// name, and the i-- in the second switch stays on this case.
					currLabel = new String("Image"+(pos++));
					break;
				case 9:
					// Piece1, Piece2 and so on are read until one is missing, with no upper count.
					// mpPiece stops adding pieces once PIECE_LIMIT is reached.
					currLabel = new String("Piece"+(pos++));
					break;
				case 10:
					currLabel = new String("Packed");
					break;
				case 11:
					currLabel = new String("ShowPositions");
					break;
				default:
					currLabel = null;
					break;
			}

			if ((ownValueStr = getParameter(currLabel)) != null) {
				try {
					// Changeable? If so, pick up the RGB value.
					if (i < 5)
						ownColor = Color.decode(ownValueStr);
					switch (i) {
						case 0:
							clrSelFrame = ownColor;
							break;
						case 1:
							clrSelSpot = ownColor;
							break;
						case 2:
							bg = ownColor;
							break;
						case 3:
							imgWidth = (new Integer(ownValueStr)).intValue();
							break;
						case 4:
							imgHeight = (new Integer(ownValueStr)).intValue();
							break;
						// Button's title
						case 5:
							btn1.setLabel(ownValueStr);
							break;
						case 6:
							// DUMMY
							break;
						// Where Mr.Potato bits and pieces are kept.
						case 7:
							ImgPath = new String(ownValueStr);
							break;
						// Images for the myriad images form. Will construct data
						// structure.
						case 8:
							mpPicture((pos-1), ownValueStr);
							// Stops after Image9 so that compNo - 1 stays within imageName, which
							// has 10 slots; the Piece group then starts again at 1.
							if (pos < 10)
								i--;
							else
								pos = 1;
							// The picture list is only shown when there are at least two images to
							// choose from.
							if (pos > 2)
								lv.setVisible(true);
							break;
						case 9:
							mpPiece(ownValueStr);
							i--;
							break;
						case 10:
							if (ownValueStr.equals("true"))
								isPacked = true;
							break;
						case 11:
							if (ownValueStr.equals("true"))
								isDev = true;
							break;
					}
				}
				catch (NumberFormatException e) {
					System.out.println("Invalid Color String ["+ownValueStr+"] ("+Integer.toString(i)+")");
					// Only this Piece entry is skipped; the next one is read.
					if (i == 9)
						i--;
				}
			}
			else {
				// A missing numbered parameter resets pos to 1 so the next numbered group starts
				// again at 1. The loop then moves on because i is not decremented.
				pos = 1;
			}
		}
		// Only a full read repaints. The single read in init runs before the offscreen image
		// exists.
		if (incrementalCount < 0)
			repaint();
	}

	public boolean imageUpdate(Image img,
							   int infoFlags,
							   int x,
							   int y,
							   int w,
							   int h) {

		// Once the image is complete, paint is asked again. It then drops the wait message and
		// uses the real width and height.
		if ((infoFlags & ALLBITS) != 0) {
			repaint();
			setLoaded(true);
		}

		// Stop once the image is complete or has failed.
		return (infoFlags & (ALLBITS|ERROR)) == 0;
	}

	/** Build the controls and read the startup parameters.
	**/
	public void init() {
		Cursor c = new Cursor(Cursor.HAND_CURSOR);

		ImgPath = new String("");

		// One slot more than PIECE_LIMIT; mpPiece fills at most PIECE_LIMIT of them.
		pieces = new MrPotatoPiece[PIECE_LIMIT+1];
		imageName = new String[10];

		setLayout(new FlowLayout(FlowLayout.RIGHT));
		add(MainPanel = new Panel());
		MainPanel.setLayout(new BorderLayout(1,1));

		MainPanel.add("East", lv = new List(3));
		MainPanel.add("Center", ItemPanel = new Panel());

		ItemPanel.setLayout(new GridLayout(2, 1, 5, 3));
		ItemPanel.add(btn1 = new Button("Reset"));
		btn1.setCursor(c);
		btn1.addActionListener(this);
		Panel p0;
		ItemPanel.add(p0 = new Panel());
		p0.setLayout(new BorderLayout(1,1));
		p0.add("East", aboutButton = new Button("?"));
		aboutButton.setCursor(c);
		aboutButton.setFont(new Font("helvetica", Font.BOLD, 13));
		aboutButton.setForeground(Color.white);
		aboutButton.setBackground(Color.darkGray);
		aboutButton.addActionListener(this);

		ItemPanel.setBackground(bg);
		p0.setBackground(bg);

		wSize = getBounds().width;
		hSize = getBounds().height;
		getParameters(11);

		if (isDev) {
			p0.add("Center", xIdent = new Label("999,999,99 "));
			xIdent.setBackground(bg);
		}

		lv.addItemListener(this);
		lv.setVisible(false);

		// The offscreen buffer is sized to the applet when init runs and is not resized later.
		offScrImg = createImage(wSize, hSize);
		offScrGr = offScrImg.getGraphics();


		addMouseListener(this);
		addMouseMotionListener(this);
	}

	/** Display an image if the user has selected one.
	**/
	public void itemStateChanged(ItemEvent e) {
		int pos;

		pos = lv.getSelectedIndex();
		if (pos >= 0) {
			if (imageName[pos] != null) {
				dloadImage(imageName[pos]);
				repaint();
			}
		}
	}

	public void mouseClicked(MouseEvent e) {
		// This local hides the drag field, so a right-click rotation never starts or ends a drag.
		MrPotatoPiece selectedPiece = null;

		// Rotate?
		if ((e.getModifiers() & InputEvent.BUTTON3_MASK) > 0)
			selectedPiece = findPiece(e.getX(), e.getY());
		if (selectedPiece != null) {
			selectedPiece.rotate();
			repaint();
		}
	}

	public void mouseDragged(MouseEvent e) {
		if (selectedPiece != null) {
			int currX, currY;

			currX = e.getX(); currY=e.getY();
			panelX = MainPanel.getBounds().x;
			panelY = MainPanel.getBounds().y+MainPanel.getBounds().height;
			// The drag is ignored near the edges, 20 pixels on the right and 10 at the bottom. It
			// is also ignored inside the control panel area as it is laid out now, which lies right
			// of panelX-10 and above panelY.
			if (currX > 0 && currX < gWidth-20 &&
				currY > 0 && currY < gHeight-10) {
				if (currX < panelX-10 || currY > panelY) {
					selectedPiece.setPos(e.getX(), e.getY());
					repaint();
				}
			}
		}
	}

	public void mouseEntered(MouseEvent e) {};
	public void mouseExited(MouseEvent e) {};

	public void mouseMoved(MouseEvent e) {
		MrPotatoPiece selectedPiece = null;
		boolean found = false;
		boolean needRepaint = false;
		int currX, currY, mouse_X2, mouse_Y2;

		currX = e.getX();
		currY = e.getY();
		for (int i = TotalPieces - 1; i >= 0; i--) {
			// Has this object been packed?
			if (isPacked && pieces[i].getX1() > imgWidth) {
				mouse_X2 = pieces[i].getX1() + 30;
				mouse_Y2 = pieces[i].getY1() + 30;
			}
			else {
				mouse_X2 = pieces[i].getX2();
				mouse_Y2 = pieces[i].getY2();
			}
			// Mouse within the piece's bounding box?
			boolean rc = false;
			// Only the first, topmost match is marked. Every other piece is cleared, and a repaint
			// is needed only when some flag changed.
			if (currX >= pieces[i].getX1() - 5 && currX <= mouse_X2 && !found) {
				if (currY >= pieces[i].getY1() - 5 && currY <= mouse_Y2) {
					rc = pieces[i].setMouseOver(true);
					selectedPiece = pieces[i];
					needRepaint = true;
					found = true;
				}
				else
					rc = pieces[i].setMouseOver(false);
			}
			else {
				rc = pieces[i].setMouseOver(false);
			}
			if (rc)
				needRepaint = true;
		}
		if (needRepaint) {
			if (isDev) {
				if (selectedPiece != null)
					xIdent.setText(Integer.toString(selectedPiece.getX1()) + "," +
										  Integer.toString(selectedPiece.getY1()) + "," +
										  Integer.toString(selectedPiece.getOrient()));
				else
					xIdent.setText("");
			}
			repaint();
		}
	}

	/** Pick up a piece so the user can drag it.
	**/
	public void mousePressed(MouseEvent e) {
		// Drag?
		if ((e.getModifiers() & InputEvent.BUTTON1_MASK) > 0) {
			selectedPiece = findPiece(e.getX(), e.getY());
			repaint();
		}
	}

	public void mouseReleased(MouseEvent e) {
		// Ends the drag. Paint then stops drawing this piece as selected.
		selectedPiece = null;
	}

	/** Construct a new image in memory as a result of
	*** the Image<n> tag in the parameter list.
	**/
	public void mpPicture(int compNo, String info) {
		String s0 = new String(info);
		String imgFile = null;
		String imgTitle = null;
		int pos = 0;
		int pos1=1;
		int typeMax = 0;

		// Example: GermanPuzzle,German1.jpg

		while (s0.length() > 0 && pos1 > 0) {
			pos1 = s0.indexOf(",", 0);
			if (pos1 < 0) {
				pos1 = s0.length();
				typeMax = 0;
			}
			else
				typeMax = 1;
			// A leading or doubled comma gives an empty field with pos1 of 0, which ends parsing
			// there.
			if (pos1 > 0) {
				String part = s0.substring(0, pos1);
				s0 = s0.substring(pos1+typeMax);
				if (part.length() > 0) {
					switch (pos++) {
						case 0:
							imgFile = part;
							imgTitle = part;
							break;
						case 1:
							imgFile = part;
							break;
						default:
							break;
					}
				}
			}
		}
		lv.add(imgTitle);
		// compNo starts at 1, so Image1 fills slot 0, which start loads first.
		imageName[compNo - 1] = imgFile;
	}

	/** Construct a new peice to add into the menagerie of Mr.Potato parts.
	**/
	public void mpPiece(String info) {
		int currX, currY;
		int numComps = 0;
		int orient = 0;
		int From_X, To_X;
		String imgFile = null;

		currX=currY=0;
		From_X = To_X = 0;
		int typeMax = 0;
		int pos=0;
		int pos1 = 1;
		String s0 = new String(info);

		// Fields are count, file, x, y, orient, From_X, To_X. "3,eye.gif,10,20,1,0,0" adds three
		// pieces from ImgPath+"eye.gif" at 10,20 with orientation 1. Fields after the seventh are
		// ignored.
		while (s0.length() > 0 && pos1 > 0) {
			pos1 = s0.indexOf(",", 0);
			if (pos1 < 0) {
				pos1 = s0.length();
				typeMax = 0;
			}
			else
				typeMax = 1;
			if (pos1 > 0) {
				String part = s0.substring(0, pos1);
				s0 = s0.substring(pos1+typeMax);
				if (part.length() > 0) {
					switch (pos++) {
						case 0:
							// A non-number here throws NumberFormatException up to getParameters,
							// which prints it and skips this Piece entry.
							numComps = Integer.parseInt(part);
							break;
						case 1:
							imgFile = new String(ImgPath+part);
							break;
						case 2:
							currX = Integer.parseInt(part);
							break;
						case 3:
							currY = Integer.parseInt(part);
							break;
						case 4:
							orient = Integer.parseInt(part);
							// Orientation is kept within 0..3; anything else becomes 0.
							if (orient > 3 || orient < 0)
								orient = 0;
							break;
						case 5:
							From_X = Integer.parseInt(part);
							break;
						case 6:
							To_X = Integer.parseInt(part);
							break;
						default:
							break;
					}
				}
			}
		}
		// Copies beyond PIECE_LIMIT are dropped silently.
		for (int i = 0; i < numComps && TotalPieces < PIECE_LIMIT; i++) {
			pieces[TotalPieces++] = new MrPotatoPiece(this, currX, currY,
												imgFile, orient, From_X, To_X);
		}
	}


	public void paint(Graphics g) {
		int ht, wd;
		int startX, startY, nWidth, nHeight;
		int imgStatus = 1;
		boolean allImagesLoaded = true;

		wd = getBounds().width;
		ht = getBounds().height;
		startX = MainPanel.getBounds().x;
		startY = MainPanel.getBounds().y;
		nWidth = MainPanel.getBounds().width;
		nHeight = MainPanel.getBounds().height;

		// A negative size means none was given; the image's own size is used, which is -1 until it
		// is known. Without an image (Image1 missing or not a URL) the size stays -1.
		if ((imgWidth < 0 || imgHeight < 0) && image != null) {
			imgWidth = image.getWidth(this);
			imgHeight = image.getHeight(this);
		}

		offScrGr.setColor(bg);
		offScrGr.fillRect(0, 0, wd, ht);
		offScrGr.setColor(Color.black);
		offScrGr.drawRect(3, 3, wd-6, ht-6);
		offScrGr.drawRect(startX-3, 3, nWidth+4, nHeight+4);
		offScrGr.setColor(Color.white);
		offScrGr.drawLine(4,ht-4,wd-4,ht-4);
		offScrGr.drawLine(wd-4,4,wd-4,ht-4);
		offScrGr.drawLine(startX-4,4,startX-4,nHeight+7);
		offScrGr.drawLine(startX-2,nHeight+6,startX+nWidth,nHeight+6);

		if (image != null) {
			offScrGr.drawImage(image, 8, 8, imgWidth, imgHeight, this);
			imgStatus = 0;
			// imgStatus 0 means the background image is still loading. It becomes 1 once the image
			// has finished or failed.
			int res = checkImage(image, this); // Complete or failed?
			if ((res&(ALLBITS|ERROR)) > 0)
				imgStatus = 1;
		}

		for(int i = 0; i < TotalPieces; i++) {
			pieces[i].paintPiece(this, offScrGr, clrSelFrame, clrSelSpot, (pieces[i] == selectedPiece),
									isPacked, imgWidth, imgHeight);
			if (allImagesLoaded)
				allImagesLoaded = pieces[i].getLoaded();
		}
		// The dragged piece is drawn a second time so it shows above every other piece.
		if (selectedPiece != null)
			selectedPiece.paintPiece(this, offScrGr, clrSelFrame, clrSelSpot, true, 
									isPacked, imgWidth, imgHeight);

		if (!allImagesLoaded && imgStatus == 0) {
			int pW, pH;
			if (ht < 80)
				pH = 6;
			else
				pH = ht/2 - 30;
			if (wd < 200)
				pW = 6;
			else
				pW = wd/2 - 100;

			drawMessage(offScrGr, pW, pH, "images");
		}
		else { if (imgStatus == 0) {
			int pH, pW;

			if (ht < 80 || imgHeight < 80)
				pH = 6;
			else
				pH = imgHeight/2 - 30;
			// While only the background is loading, the message is centred over the picture area
			// rather than the whole applet.
			if (wd < 200 || imgWidth < 200)
				pW = 6;
			else
				pW = imgWidth/2 - 100;

			drawMessage(offScrGr, pW, pH, "image");
		}}
		// Everything is drawn offscreen first and copied in one step, so the screen does not
		// flicker.
		g.drawImage(offScrImg, 0, 0, this);
	}

	/** Reset all parts.
	**/
	public void resetParts() {
		for (int i = 0; i < TotalPieces; i++)
			pieces[i].setPos(-1, -1);
		repaint();
	}

	public void setLoaded(boolean newLoaded) {
		loaded = newLoaded;
	}

	/** Pop up the about window with creator's info.
	**/
	public void showAbout() {
		Label labelLine[] = new Label[6];
		Frame f = new Frame("About");
		Panel p0;
		Label l0;
		TextArea tA0;

		f.setBackground(Color.lightGray);
		f.setLayout (new FlowLayout (FlowLayout.LEFT,2,2));
		f.add(p0 = new Panel());

		p0.setLayout(new BorderLayout(1,1));
		p0.add("North", l0 = new Label(" Mr. Potato "));
		l0.setFont(new Font("helvetica", Font.BOLD, 32));
		l0.setForeground(Color.yellow);
		l0.setBackground(Color.black);

		Panel p1 = new Panel();

		p0.setBackground(Color.lightGray);
		p0.add("Center", p1);
		p1.setLayout(new GridLayout(3, 2, 0, 0));
		p1.setBackground(Color.lightGray);
		p1.add(labelLine[0] = new Label("Version"));
		p1.add(labelLine[3] = new Label("1.1 "));
		p1.add(labelLine[1] = new Label("Author"));
		p1.add(labelLine[4] = new Label("Alex Brown"));
		p1.add(labelLine[2] = new Label("Date"));
		p1.add(labelLine[5] = new Label("21/04/1999"));

		p0.add("South", tA0 = new TextArea("", 6, 45, TextArea.SCROLLBARS_VERTICAL_ONLY));
		tA0.setBackground(Color.white);
		tA0.setFont(new Font("helvetica", Font.PLAIN, 9));
		tA0.setEditable(false);

		// Text
		tA0.append("This applet has been written by Alex Brown and it is FREE for non-commercial use. Commercial users should ask for permission BEFORE using it.\n\n");
		tA0.append("The homepage for this applet is http://home.example/puzzles\n\n");
		tA0.append("You can contact me via alex.brown@mail.example.");

		for (int i = 0; i < 6; i++) {
			labelLine[i].setFont(new Font("helvetica", Font.BOLD, 16));
			labelLine[i].setBackground(Color.lightGray);
			if (i < 3)
				labelLine[i].setForeground(new Color(0,64,0));
		}

		f.setSize(256,280);
		f.setResizable(false);
		f.setVisible(true);
		f.setLocation(150,100);
		// Closing the about window disposes only that frame.
		f.addWindowListener(this);
	}

	public void start() {
		gWidth = getBounds().width;
		gHeight = getBounds().height;

		// The parameters are read at the first start only: a later start, when the page is
		// visited again, adds no second copy of the picture list or the pieces.
		if (lv.getItemCount() == 0 && TotalPieces == 0)
			getParameters(-1);
		dloadImage(imageName[0]);
	}

	/** Ensure that the canvas isn't blanked out temporarily.
	**/
	public void update(Graphics g) {
		// Skips the default clear before painting, which would otherwise flash the background.
		paint(g);
	}

	public void windowActivated(WindowEvent event) {}
	public void windowClosed(WindowEvent event) {}
	public void windowClosing(WindowEvent event) {
		Window win = event.getWindow();
		win.dispose();
	}
	public void windowDeactivated(WindowEvent event) {}
	public void windowDeiconified(WindowEvent event) {}
	public void windowIconified(WindowEvent event) {}
	public void windowOpened(WindowEvent event) {}
}
