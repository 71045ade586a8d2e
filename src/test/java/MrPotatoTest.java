import static org.junit.Assert.*;

import java.awt.Color;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MrPotatoTest {
	AppletViewer viewer;
	MrPotato potato;

	@Before
	public void open() throws Exception {
		viewer = Host.open("MrPotato.html");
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
		Host.waitFor("the picture", potato::getLoaded);
	}
}
