import static org.junit.Assert.*;

import java.awt.Color;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class Blackjack3Test {
	AppletViewer viewer;
	blackjack3 bj;

	@Before
	public void open() throws Exception {
		viewer = Host.open("examples/blackjack3.html");
		bj = (blackjack3) viewer.applet;
		Host.waitFor("the cards", () -> bj.imready);
	}

	@After
	public void close() {
		viewer.close();
	}

	@Test
	public void startLoadsTheCardsAndOffersANewHand() throws Exception {
		assertEquals(Color.white, bj.textcolor);
		assertEquals(new Color(0x006000), bj.bgcolor);
		assertEquals("Croupier", bj.names[0]);
		assertEquals("You", bj.names[1]);
		assertNotNull(bj.dealerim);
		assertFalse(bj.mt.isErrorAny());
		assertArrayEquals(new String[] {"New Hand", "", "Increase Bet", "", "", ""}, bj.buttons);
		assertEquals(5, bj.bet);
	}
}
