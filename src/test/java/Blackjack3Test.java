/*
 * Drives the blackjack3 applet as a player would and then reads its fields: each test opens the
 * example page, waits for the cards, and presses the drawn buttons by their label. Every hand is
 * fixed in advance by typing its cards before New Hand, so scores, statuses and credits can be
 * checked against known numbers. Two tests switch to a page whose credits a local transaction
 * server keeps. Each test closes whichever viewer the field holds when it ends.
 */
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.URL;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class Blackjack3Test {
	AppletViewer viewer;
	blackjack3 bj;

	@Before
	public void open() throws Exception {
		open("examples/blackjack3.html");
	}

	void open(String page) throws Exception {
		viewer = Host.open(page);
		bj = (blackjack3) viewer.applet;
		// Buttons can only be found by label once the applet is ready and button 0 reads New Hand;
		// the wait polls every 20 ms and gives up after 20 seconds.
		Host.waitFor("the cards", () -> bj.imready && bj.buttons[0].equals("New Hand"));
	}

	/** Leaves the page and opens the one whose credits the transaction server keeps. */
	void openServerPage() throws Exception {
		// The current viewer is closed here because @After closes only the one left in the field,
		// which the next line replaces.
		viewer.close();
		open("examples/blackjack3-server.html");
	}

	@After
	public void close() {
		viewer.close();
	}

	/** Clicks the button that shows this label. */
	void click(String label) throws Exception {
		for (int i = 0; i < bj.buttons.length; i++) {
			if (bj.buttons[i].equals(label)) {
				Rectangle r = bj.brects[i];
				// The applet acts on the press alone; a point 5 pixels inside the button's
				// rectangle selects it, and a hidden button, whose label is empty, cannot be
				// matched by a real label.
				Host.mouse(bj, MouseEvent.MOUSE_PRESSED, r.x + 5, r.y + 5, MouseEvent.BUTTON1_MASK);
				return;
			}
		}
		fail("no button " + label + " among " + String.join("|", bj.buttons));
	}

	/**
	 * Types the cards (suit H, S, C or D, then A, 2-9, 0 for ten, J, Q or K) for the slots from
	 * the dealer's first card on, as DEBUG allows, then deals a new hand.
	 */
	void deal(String cards) throws Exception {
		// Spaces are dropped so cards can be written in pairs; capital letters are typed with
		// Shift.
		for (char c : cards.replace(" ", "").toCharArray())
			Host.type(bj, c);
		click("New Hand");
	}

	/** Dealer's five slots, then the player's. */
	static final String DEALER17 = "HK H7 H2 H3 H4 ";

	@Test
	public void theBetStepsThroughFiveToTwentyFive() throws Exception {
		// The bet starts at 5 and moves in steps of 5; at 25 the Increase Bet label becomes empty,
		// and at 5 so does Decrease Bet.
		for (int bet : new int[] {10, 15, 20, 25}) {
			click("Increase Bet");
			assertEquals(bet, bj.bet);
		}
		assertEquals("", bj.buttons[2]);
		for (int bet : new int[] {20, 15, 10, 5}) {
			click("Decrease Bet");
			assertEquals(bet, bj.bet);
		}
		assertEquals("", bj.buttons[3]);
	}

	@Test
	public void aBlackAceWithABlackJackIsBlackJackAndPaysThreeToTwo() throws Exception {
		click("Increase Bet");
		deal(DEALER17 + "SA CJ");
		// SA is the player's first card, slot 5, stored as (1 << 8) + 0.
		assertEquals((1 << 8) + 0, bj.cards[5]);
		assertEquals("BlackJack!", bj.status[1]);
		// Both sides start with 1000 credits; a BlackJack on a bet of 10 pays 3 to 2, so 1000 + 15
		// = 1015 for the player and 985 for the dealer.
		assertEquals(1015, bj.tscores[1]);
		assertEquals(985, bj.tscores[0]);
		assertEquals("Start", bj.buttons[0]);

		click("Start");
		// A red ace with a black jack still scores 21 but is no BlackJack, so the hand stays open
		// and Stay is offered.
		deal(DEALER17 + "HA SJ");
		assertEquals("", bj.status[1]);
		assertEquals(21, bj.scores[1]);
		assertEquals("Stay", bj.buttons[0]);
	}

	@Test
	public void fiveCardsUnderTwentyTwoWin() throws Exception {
		// HA H2 are dealt and three hits add H3 H4 S2; an eleven-valued ace would make 22, so it
		// counts one and the five cards total 12, which wins the bet of 5.
		deal(DEALER17 + "HA H2 H3 H4 S2");
		click("Hit");
		click("Hit");
		assertEquals("Hit", bj.buttons[2]);
		click("Hit");
		assertEquals(12, bj.scores[1]);
		assertEquals("Five Cards!", bj.status[1]);
		assertEquals(1005, bj.tscores[1]);
		assertEquals("Start", bj.buttons[0]);
	}

	@Test
	public void acesCountElevenUntilTheHandWouldBust() throws Exception {
		// A A count 11 + 1 = 12, a third ace gives 13, then H9 would make 22, so every ace drops
		// to one: 12; HK then busts at 22 and costs the bet of 5.
		deal(DEALER17 + "HA DA HA H9 HK");
		assertEquals(12, bj.scores[1]);
		click("Hit");
		assertEquals(13, bj.scores[1]);
		click("Hit");
		assertEquals(12, bj.scores[1]);
		click("Hit");
		assertEquals("Busted", bj.status[1]);
		assertEquals(995, bj.tscores[1]);
		assertEquals(1, bj.cntr);
	}

	/** Stays on the hand and returns the player's credits won or lost. */
	int stay(String cards) throws Exception {
		// A settled hand leaves Start on button 0, which must be pressed before the next deal.
		if (bj.buttons[0].equals("Start"))
			click("Start");
		int before = bj.tscores[1];
		deal(cards);
		click("Stay");
		return bj.tscores[1] - before;
	}

	@Test
	public void stayLetsTheDealerDrawToSeventeenAndSettles() throws Exception {
		// Dealer 9 + 5 + 2 + 4 = 20 after four cards; player HA HK scores 21 and wins 5. The next
		// hands: 18 loses to 20, 18 pushes with 18, the dealer's 16 draws HQ and busts, the
		// dealer's SJ SA BlackJack beats 19, and the dealer's five cards totalling 14 beat 19.
		assertEquals(5, stay("H9 H5 H2 H4 HK HA HK"));
		assertEquals(4, bj.opened[0]);
		assertEquals(20, bj.scores[0]);
		assertEquals("Win!", bj.status[1]);
		assertEquals(-5, stay("H9 H5 H2 H4 HK HK H8"));
		assertEquals("Lost.", bj.status[1]);
		assertEquals(0, stay("HK H8 H2 H4 HK HK H8"));
		assertEquals("Push..", bj.status[1]);
		assertEquals(5, stay("HK H6 HQ H4 HK H2 H3"));
		assertEquals("Busted", bj.status[0]);
		assertEquals("Win", bj.status[1]);
		assertEquals(-5, stay("SJ SA H2 H4 HK HK H9"));
		assertEquals("BlackJack!", bj.status[0]);
		assertEquals(-5, stay("H2 H3 H2 H3 H4 HK H9"));
		assertEquals("Five Cards!", bj.status[0]);
		assertEquals("Lost", bj.status[1]);
		assertEquals(6, bj.cntr);
		// After six hands wins is 5 * 50 / 6, which integer division makes 41; the dealer's
		// credits go +5, -5, 0, -5, +5, +5 to 1005.
		assertEquals(5 * 50 / 6, bj.wins);
		assertEquals(1005, bj.tscores[0]);
	}

	@Test
	public void doubleDrawsOneCardForTwiceTheBet() throws Exception {
		// Dealer HK H8 stands on 18; player H5 H6 make 11, Double draws only H9 for 20 and wins
		// twice the bet of 5.
		deal("HK H8 H2 H4 H3 H5 H6 H9");
		click("Double");
		assertEquals(3, bj.opened[1]);
		assertEquals("Win!", bj.status[1]);
		assertEquals(1010, bj.tscores[1]);
	}

	@Test
	public void aSplitPairPlaysTwoHandsEachSettledOnce() throws Exception {
		// slots: dealer 0-4, first hand 5-9, second hand 10-14; the pair's second card moves to 10
		deal(DEALER17 + "H8 S8 H5 H2 H2 HK H3 H9");
		// Split is offered as button 4 on the pair H8 S8.
		assertEquals("Split", bj.buttons[4]);
		click("Split");
		assertTrue(bj.split);
		// HK from slot 10 has taken slot 6, so hand one is H8 HK = 18 and hand two S8 H3 = 11.
		assertEquals(18, bj.scores[1]);
		assertEquals(11, bj.scores[2]);
		// The first hit goes to hand one, H5 for 23; the next hit goes to hand two, H9 for 20.
		click("Hit");
		assertEquals("Busted", bj.status[1]);
		assertEquals(1000 - 2, bj.tscores[1]);
		click("Hit");
		assertEquals(20, bj.scores[2]);
		assertEquals(1000 - 2, bj.tscores[1]);
		click("Stay");
		assertEquals("Win!", bj.status[2]);
		assertEquals(1000, bj.tscores[1]);
		assertEquals(2, bj.cntr);
	}

	@Test
	public void insuranceAgainstADealerAceReturnsTheBetOnTwentyOne() throws Exception {
		click("Increase Bet");
		// The dealer shows HA with HK behind it; the player holds HK H9 = 19 on a bet of 10.
		deal("HA HK H2 H2 H2 HK H9");
		click("Insurance");
		assertTrue(bj.insurance);
		// Taking insurance costs 5 credits at once and removes the Insurance button.
		assertEquals(995, bj.tscores[1]);
		assertEquals("", bj.buttons[1]);
		click("Stay");
		assertEquals("Bet returned", bj.status[1]);
		assertEquals(995, bj.tscores[1]);
		assertEquals(2, bj.cntr);
	}

	@Test
	public void runningOutOfCreditsOpensWinUrlOrLostUrl() throws Exception {
		// With 5 credits left one lost hand of 5 empties the player, and the applet asks the
		// viewer for lost.html beside the page; a dealer left with 5 who then loses gives
		// won.html.
		bj.tscores[1] = 5;
		stay(DEALER17 + "HK H2");
		assertTrue(Host.printed().contains("showDocument " + viewer.getDocumentBase().toString().replace("blackjack3.html", "lost.html")));
		bj.tscores[0] = 5;
		stay(DEALER17 + "HK H9");
		assertTrue(Host.printed().contains("showDocument " + viewer.getDocumentBase().toString().replace("blackjack3.html", "won.html")));
	}

	@Test
	public void theCopyrightLineOpensTheMakersPage() throws Exception {
		Host.shot(bj);
		assertTrue(bj.servermessage.contains("click to get this applet Free"));
		Host.mouse(bj, MouseEvent.MOUSE_PRESSED, 40, 280, MouseEvent.BUTTON1_MASK);
		assertTrue(Host.printed().contains("showDocument http://applets.example/"));
	}

	boolean yellowIn(Rectangle r) throws Exception {
		// Scans every pixel of the rectangle in a fresh paint for pure yellow, with the alpha byte
		// masked off.
		BufferedImage shot = Host.shot(bj);
		for (int x = r.x; x < r.x + r.width; x++)
			for (int y = r.y; y < r.y + r.height; y++)
				if ((shot.getRGB(x, y) & 0xFFFFFF) == 0xFFFF00)
					return true;
		return false;
	}

	@Test
	public void theButtonUnderTheMouseIsDrawnInTheActiveColour() throws Exception {
		assertFalse(yellowIn(bj.brects[0]));
		// The point (300, 45) lies inside button 0, so hovering there makes it the active button.
		Host.mouse(bj, MouseEvent.MOUSE_MOVED, 300, 45, 0);
		assertEquals(0, bj.activebutton);
		assertTrue(yellowIn(bj.brects[0]));
	}

	@Test
	public void badColoursAndServerNumbersKeepTheirDefaults() throws Exception {
		// A value that is not a colour leaves the given default.
		assertEquals(new Color(0x123456), bj.parsecolor("DEBUG", 0x123456));
		assertEquals(new Color(0x123456), bj.parsecolor("NOCOLOR", 0x123456));
		// Each line is name=value; a value that is no number leaves the field as it was, and for
		// command=message= the text after the second equals sign becomes the message.
		bj.parseline("dealer=lots");
		bj.parseline("Games=7");
		bj.parseline("wins=");
		bj.parseline("command=message=Hello There");
		assertEquals(1000, bj.tscores[0]);
		assertEquals(7, bj.cntr);
		assertEquals(0, bj.wins);
		assertEquals("Hello There", bj.servermessage);
	}

	@Test
	public void theTransactionServerKeepsTheCreditsAcrossStartsAndItsCommandsAreCarriedOut() throws Exception {
		// The local server answers on port 8917 with these two commands: the dealer image becomes
		// dealer2.gif and won.html is opened.
		HttpServer server = TransactionServer.start(8917, "showimage=dealer2.gif", "showdocument=WINURL");
		try {
			int seen = Host.printed().length();
			openServerPage();
			assertSame(viewer.getImage(new URL(viewer.getCodeBase(), "dealer2.gif")), bj.dealerim);
			assertTrue(Host.printed().substring(seen).contains("won.html"));
			// Opening the page sends the credits to the server, which shows in the printed output
			// as dealer=1000.
			assertTrue(Host.printed().substring(seen).contains("dealer=1000"));
			click("Increase Bet");
			deal(DEALER17 + "SA CJ");
			assertEquals(1015, bj.tscores[1]);
			assertEquals(1, bj.cntr);
			assertEquals(100, bj.wins);

			// Reopening the page reads back the credits won in the last visit rather than starting
			// again at 1000.
			openServerPage();
			assertEquals(1015, bj.tscores[1]);
			assertEquals(985, bj.tscores[0]);
			assertEquals(1, bj.cntr);
		} finally {
			// Stopping the server frees the port for the next test.
			server.stop(0);
		}
	}

	@Test
	public void anUnreachableTransactionServerOpensErrorUrl() throws Exception {
		// With no server on the port the page opens error.html.
		int seen = Host.printed().length();
		openServerPage();
		assertTrue(Host.printed().substring(seen).contains("error.html"));
	}
}
