/*
 * Checks the MrPotato applet from the example page: the parameters read at start, pieces dragged,
 * turned and reset with the mouse and the Start over button, hover marking, the About window, the
 * picture list and painting. Mouse events go straight to the applet at coordinates taken from
 * where the example page places its pieces. A second page with bad parameters checks what is
 * printed and which defaults survive.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.net.URL;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MrPotatoTest {
	AppletViewer viewer;
	MrPotato potato;

	@Before
	public void open() throws Exception {
		viewer = Host.open("examples/MrPotato.html");
		potato = (MrPotato) viewer.applet;
	}

	@After
	public void close() {
		viewer.close();
	}

	@Test
	public void startReadsTheParametersAndPlacesEveryPiece() throws Exception {
		assertEquals(Color.red, potato.clrSelFrame);
		assertEquals(Color.yellow, potato.clrSelSpot);
		assertEquals(new Color(0xDCDCDC), potato.bg);
		assertEquals(300, potato.imgWidth);
		assertEquals("Start over", potato.btn1.getLabel());
		assertEquals("parts/", potato.ImgPath);
		assertEquals("potato1.gif", potato.imageName[0]);
		assertTrue(potato.isPacked);
		assertNotNull(potato.xIdent);
		assertEquals(5, potato.TotalPieces);
		assertEquals(330, potato.pieces[1].getX1());
		assertEquals(120, potato.pieces[1].getY1());
		assertEquals(1, potato.pieces[3].getOrient());
		// The picture loads in the background; checkImage reports ALLBITS once it is complete.
		Host.waitFor("the picture", () -> (potato.checkImage(potato.image, potato) & MrPotato.ALLBITS) != 0);

		// the page left and visited again: the list and the pieces are not added a second time
		EventQueue.invokeAndWait(() -> { potato.stop(); potato.start(); });
		assertEquals(2, potato.lv.getItemCount());
		assertEquals(5, potato.TotalPieces);
	}

	@Test
	public void aDraggedPieceStaysWhereItIsDroppedButNotInTheControlPanel() throws Exception {
		MrPotatoPiece nose = potato.pieces[2];
		// (385, 175) lies on the nose; the drop point becomes its top left corner.
		Host.drag(potato, 385, 175, 100, 110);
		assertEquals(100, nose.getX1());
		assertEquals(110, nose.getY1());
		assertNull(potato.selectedPiece);

		Rectangle panel = potato.MainPanel.getBounds();
		// A drop inside the control panel and one near the right edge of the game area are both
		// refused, so the nose keeps its last place.
		Host.drag(potato, 105, 115, panel.x + 20, panel.y + panel.height / 2);
		Host.drag(potato, 105, 115, potato.gWidth - 5, 200);
		assertEquals(100, nose.getX1());
		assertEquals(110, nose.getY1());
	}

	@Test
	public void rightClickTurnsAPieceAndResetPutsEveryPieceBack() throws Exception {
		MrPotatoPiece hat = potato.pieces[4];
		int[] turns = {1, 2, 3, 0, 1};
		for (int turn : turns) {
			// Each right press and click on the hat turns it one step, wrapping after 3 back to 0.
			Host.mouse(potato, MouseEvent.MOUSE_PRESSED, 440, 260, MouseEvent.BUTTON3_MASK);
			Host.mouse(potato, MouseEvent.MOUSE_CLICKED, 440, 260, MouseEvent.BUTTON3_MASK);
			assertEquals(turn, hat.getOrient());
		}
		assertEquals(430, hat.getX1());
		Host.drag(potato, 440, 260, 50, 60);
		assertEquals(50, hat.getX1());

		// The button is pressed with an ActionEvent, which puts the hat back at 430, 250 and
		// unturned.
		Host.send(potato.btn1, new ActionEvent(potato.btn1, ActionEvent.ACTION_PERFORMED, potato.btn1.getActionCommand()));
		assertEquals(430, hat.getX1());
		assertEquals(250, hat.getY1());
		assertEquals(0, hat.getOrient());
	}

	@Test
	public void hoverMarksThePieceAndShowsItsPosition() throws Exception {
		// (335, 225) lies on piece 3, which sits at 330, 220 with orientation 1; the field shows
		// x, y and orientation.
		Host.mouse(potato, MouseEvent.MOUSE_MOVED, 335, 225, 0);
		assertTrue(potato.pieces[3].bLine);
		assertFalse(potato.pieces[4].bLine);
		assertEquals("330,220,1", potato.xIdent.getText());
		// Away from every piece the mark goes and the field empties.
		Host.mouse(potato, MouseEvent.MOUSE_MOVED, 200, 300, 0);
		assertFalse(potato.pieces[3].bLine);
		assertEquals("", potato.xIdent.getText());
	}

	@Test
	public void theQuestionMarkOpensAnAboutWindowThatClosesAlone() throws Exception {
		// The About window is found among all frames by its title and visibility.
		Host.send(potato.aboutButton, new ActionEvent(potato.aboutButton, ActionEvent.ACTION_PERFORMED, potato.aboutButton.getActionCommand()));
		Frame about = null;
		for (Frame f : Frame.getFrames())
			if (f.getTitle().equals("About") && f.isVisible())
				about = f;
		assertNotNull(about);
		// Closing it disposes of that window alone; the viewer stays open.
		Host.send(about, new WindowEvent(about, WindowEvent.WINDOW_CLOSING));
		assertFalse(about.isDisplayable());
		assertTrue(viewer.isDisplayable());
	}

	@Test
	public void choosingFromThePictureListLoadsThatPicture() throws Exception {
		assertTrue(potato.lv.isVisible());
		assertEquals("Sweet potato", potato.lv.getItem(1));
		// select does not fire an event, so the ItemEvent is sent as well.
		potato.lv.select(1);
		Host.send(potato.lv, new ItemEvent(potato.lv, ItemEvent.ITEM_STATE_CHANGED, "Sweet potato", ItemEvent.SELECTED));
		// The image is asked for against the document base, and the viewer hands back the same
		// Image object for the same URL.
		assertSame(viewer.getImage(new URL(viewer.getDocumentBase(), "potato2.gif")), potato.image);
	}

	@Test
	public void packedPiecesRightOfThePictureAreDrawnSmall() throws Exception {
		MrPotatoPiece hat = potato.pieces[4];
		Host.waitFor("the hat", () -> (potato.checkImage(hat.img, hat) & MrPotato.ALLBITS) != 0);
		BufferedImage shot = Host.shot(potato);
		// A point inside the small hat shows its dark colour, while a point further in, where a
		// full-size hat would reach, shows the background.
		assertEquals(0x202020, shot.getRGB(445, 265) & 0xFFFFFF);
		assertEquals(0xDCDCDC, shot.getRGB(490, 290) & 0xFFFFFF);
	}

	@Test
	public void badParametersKeepTheirDefaultsAndABadPieceIsSkipped() throws Exception {
		// Errors are printed with the bad text in brackets and its index in parentheses.
		AppletViewer bad = Host.open("src/test/resources/MrPotatoBad.html");
		try {
			MrPotato p = (MrPotato) bad.applet;
			assertTrue(Host.printed().contains("Invalid Color String [reddish] (0)"));
			assertTrue(Host.printed().contains("Invalid Color String [wide] (3)"));
			assertTrue(Host.printed().contains("Invalid Color String [x,eye.gif,330,120,0,0,0] (9)"));
			assertEquals(Color.red, p.clrSelFrame);
			// Image1 to Image9 fill the list; Image10 has no slot
			assertEquals(9, p.lv.getItemCount());
			assertEquals(3, p.TotalPieces);
			// With the bad piece skipped, the next valid one is pieces[0].
			assertEquals(380, p.pieces[0].getX1());
			// an orientation outside 0..3 becomes 0
			assertEquals(0, p.pieces[2].getOrient());
			// Image1 cannot be made a URL: no picture, but the pieces are drawn
			assertTrue(Host.printed().contains("MalformedURLException"));
			assertNull(p.image);
			// Painting without a picture must still draw the pieces without throwing.
			Host.shot(p);
		} finally {
			bad.close();
		}
	}
}
