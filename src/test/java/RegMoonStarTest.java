/*
 * Tests the RegMoonStar game, where a worm of coloured cells falls onto the grid tabel of its
 * RegCStar board, through private fields read and written with Host.get and Host.set. Game tests
 * start play with buttons and keys and wait on what the game thread does; rule tests lay out the
 * board by hand and call stopworm directly. Before any key or close that can stop the game thread,
 * asleep waits until that thread has just started sleeping.
 */
import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RegMoonStarTest {
	AppletViewer viewer;
	RegMoonStar moon;
	RegCStar cs;
	Choice[] lists;
	Button[] buttons;

	@Before
	public void open() throws Exception {
		viewer = Host.open("examples/RegMoonStar.html");
		moon = (RegMoonStar) viewer.applet;
		cs = moon.cs;
		lists = Host.get(moon, "lijsten");
		buttons = Host.get(moon, "knoppen");
	}

	@After
	public void close() {
		// Closing the page stops the game thread, so it must first be caught asleep.
		asleep();
		viewer.close();
	}

	/**
	 * Waits for the game thread to fall asleep between two steps. The code stops it with
	 * Thread.stop, which, landing while the thread is inside the window system, can leave a lock of
	 * the window system's held for good.
	 */
	void asleep() {
		// The thread is read once; with no game running it is null and both loops end at once.
		Thread t = cs.thr;
		long end = System.nanoTime() + 20_000_000_000L;
		// The first loop waits out a sleep already under way, the second until the thread begins
		// its next one; both give up after 20 seconds.
		while (t != null && t.isAlive() && t.getState() == Thread.State.TIMED_WAITING && System.nanoTime() < end)
			Thread.onSpinWait();
		while (t != null && t.isAlive() && t.getState() != Thread.State.TIMED_WAITING && System.nanoTime() < end)
			Thread.onSpinWait();
	}

	/** Pauses or resumes the game. */
	void pause(int key) throws Exception {
		asleep();
		Host.key(cs, key);
	}

	void click(Button b) throws Exception {
		// The label is sent as the action command.
		Host.send(b, new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
	}

	int score() {
		return Host.<Integer>get(moon, "score");
	}

	int[][] worm() {
		return Host.get(cs, "worm");
	}

	int[][] tabel() {
		return Host.get(cs, "tabel");
	}

	@Test
	public void startFillsTheListsAndShowsTheBanner() throws Exception {
		assertEquals(8, lists[0].getItemCount());
		assertEquals("4", lists[0].getSelectedItem());
		assertEquals("200", lists[1].getSelectedItem());
		assertEquals(4, lists[2].getItemCount());
		assertEquals("Pastel blocks", lists[3].getItem(1));
		assertEquals("Forest", lists[4].getItem(1));
		assertEquals("Start", buttons[0].getLabel());
		assertEquals("Arcade", buttons[1].getLabel());
		assertEquals("Sound on", buttons[3].getLabel());
		assertFalse(moon.mt.isErrorAny());
		assertEquals(7, moon.foto[0].length);

		// The banner sits at y 440 inside the applet, so (10, 470) falls on it.
		Component banner = moon.getComponentAt(10, 470);
		assertTrue(banner instanceof Banner);
		assertTrue(banner.isShowing());
		assertEquals(440, banner.getY());
		assertTrue(Host.printed().contains("Unregistered applet"));
		Host.waitFor("the status line", () -> viewer.status.getText().equals("Welcome to MoonStar"));
	}

	@Test
	public void aGameClearsALineScoresEndsAndStartsAgainKeepingTheHighscore() throws Exception {
		// Choosing 100 in the speed list sets sendtijd to 100 when the game starts.
		lists[1].select("100");
		click(buttons[0]);
		assertTrue(cs.neinde);
		assertEquals(100, (int) Host.<Integer>get(cs, "sendtijd"));
		assertEquals(4, worm().length);

		// two blocks of the head's colour either side of where it lands make a row of three
		Host.waitFor("the worm on the grid", () -> worm()[0][1] >= 0);
		// Each worm cell holds colour, row, column; the head lands at column 5 of row 19, so
		// blocks at columns 4 and 6 complete a row of three.
		int colour = worm()[0][0];
		tabel()[19][4] = colour;
		tabel()[19][6] = colour;
		Host.waitFor("a score", () -> score() > 0);
		Host.waitFor("the status line", () -> viewer.status.getText().equals("Score: " + score()));

		// the next worm is steered right, and a block at the top ends the game
		Host.waitFor("the next worm", () -> worm()[3][1] >= 1 && worm()[0][1] < 10);
		// Right turns richting to 1.
		Host.key(cs, KeyEvent.VK_RIGHT);
		assertEquals(1, (int) Host.<Integer>get(cs, "richting"));
		// A block in the top row at the worm's column means the next worm cannot get wholly onto
		// the board.
		tabel()[0][5] = 1;
		Host.waitFor("the game to end", () -> !cs.neinde);
		int scored = score();

		// The A key starts again, keeping the best score and putting the score back to 0.
		Host.key(cs, KeyEvent.VK_A);
		assertTrue(cs.neinde);
		assertEquals(scored, (int) Host.<Integer>get(moon, "highscore"));
		assertEquals(0, score());
	}

	@Test
	public void arcadeShowsTheLevelAndGrowsThePieces() throws Exception {
		click(buttons[1]);
		assertTrue(cs.arcade);
		// Arcade play starts at level 501 with pieces of three cells.
		assertEquals(501, (int) Host.<Integer>get(cs, "level"));
		assertEquals(3, worm().length);

		// Raising level to 999 gives the next piece four cells; at 2499 senddif becomes 4 and
		// pieces are three cells again.
		Host.set(cs, "level", 999);
		Host.waitFor("a longer piece", () -> worm().length == 4);
		Host.set(cs, "level", 2499);
		Host.waitFor("another colour", () -> Host.<Integer>get(cs, "senddif") == 4 && worm().length == 3);
	}

	@Test
	public void spaceAndNumpadZeroPauseAndResume() throws Exception {
		click(buttons[0]);
		// Pausing sets pauze and drops the thread; resuming starts a new live thread.
		pause(KeyEvent.VK_SPACE);
		assertTrue(cs.pauze);
		assertNull(cs.thr);
		pause(KeyEvent.VK_NUMPAD0);
		assertFalse(cs.pauze);
		assertTrue(cs.thr.isAlive());
	}

	@Test
	public void helpOpensAWindowThatOkAndClosingHide() throws Exception {
		click(buttons[2]);
		RegAboutMoon help = moon.aboutie;
		assertTrue(help.isVisible());
		// The OK button hides the help window, and a second Help click shows the same window
		// rather than a new one.
		click(Host.get(help, "knopie"));
		assertFalse(help.isVisible());
		click(buttons[2]);
		assertSame(help, moon.aboutie);
		assertTrue(help.isVisible());
		Host.send(help, new WindowEvent(help, WindowEvent.WINDOW_CLOSING));
		assertFalse(help.isVisible());
	}

	@Test
	public void theSoundButtonSwitchesTheClips() throws Exception {
		// The recording stub must be in place before any click so every clip the applet asks for
		// is noted, in order.
		List<String> clips = Host.recordClips(moon, viewer);
		click(buttons[3]);
		assertTrue(moon.sound);
		assertEquals("Sound off", buttons[3].getLabel());
		click(buttons[2]);
		click(buttons[0]);
		pause(KeyEvent.VK_SPACE);
		pause(KeyEvent.VK_SPACE);
		// adjustScore(5, false) asks for the score clip.
		moon.adjustScore(5, false);
		assertEquals(Arrays.asList("about.au", "go.au", "pauze.au", "unpauze.au", "score.au"), clips);

		click(buttons[3]);
		assertFalse(moon.sound);
		assertEquals("Sound on", buttons[3].getLabel());
		// With sound off, a pause asks for no clip.
		pause(KeyEvent.VK_SPACE);
		assertEquals(5, clips.size());
	}

	@Test
	public void anotherPictureStyleRefillsTheColoursList() throws Exception {
		// With the colours list at index 3, choosing Pastel blocks refills it with two items and
		// selects 4.
		lists[2].select(3);
		lists[3].select(1);
		Host.send(lists[3], new ItemEvent(lists[3], ItemEvent.ITEM_STATE_CHANGED, "Pastel blocks", ItemEvent.SELECTED));
		assertEquals(2, lists[2].getItemCount());
		assertEquals("4", lists[2].getSelectedItem());
	}

	@Test
	public void leavingThePageEndsTheGameAndClosesHelp() throws Exception {
		click(buttons[0]);
		click(buttons[2]);
		RegAboutMoon help = moon.aboutie;
		Thread game = cs.thr;
		// Leaving the page ends the game thread, disposes of the help window and clears aboutie.
		asleep();
		viewer.close();
		game.join(5000);
		assertFalse(game.isAlive());
		assertNull(moon.aboutie);
		assertFalse(help.isDisplayable());
	}

	// RegCStar's rules, on a board set up by hand with three colours and pieces of three

	/** Puts the worm's cells (row, column, colour) and other blocks on an empty board and lands it. */
	int land(int[][] worm, int[][] blocks) throws Exception {
		// Empties the board to -1, writes the blocks, then turns each (row, column, colour) into
		// the worm's (colour, row, column); cells with a negative row are above the board and are
		// not written. stopworm lands the worm and the score gained is returned.
		int[][] tabel = tabel();
		for (int[] row : tabel)
			Arrays.fill(row, -1);
		for (int[] b : blocks)
			tabel[b[0]][b[1]] = b[2];
		int[][] w = new int[worm.length][];
		for (int i = 0; i < worm.length; i++) {
			w[i] = new int[] {worm[i][2], worm[i][0], worm[i][1]};
			if (worm[i][0] >= 0)
				tabel[worm[i][0]][worm[i][1]] = worm[i][2];
		}
		Host.set(cs, "sendlengte", worm.length);
		Host.set(cs, "worm", w);
		int before = score();
		cs.stopworm();
		return score() - before;
	}

	@Test
	public void threeOfAColourInAnyOfTheFourDirectionsClear() throws Exception {
		// A column at 5 whose colours top to bottom are 1, 2 and 3.
		int[][] upright = {{17, 5, 1}, {18, 5, 2}, {19, 5, 3}};
		// two of a kind are not enough
		assertEquals(0, land(upright, new int[][] {{18, 6, 3}}));
		assertEquals(3, tabel()[19][5]);

		// Three of colour 1 upright score 45 and clear.
		assertEquals(45, land(new int[][] {{17, 5, 1}, {18, 5, 1}, {19, 5, 1}}, new int[0][]));
		assertEquals(-1, tabel()[17][5]);
		// four in a row score more
		assertEquals(135, land(new int[][] {{19, 3, 2}, {19, 4, 2}, {19, 5, 2}}, new int[][] {{19, 6, 2}}));
		assertEquals(-1, tabel()[19][6]);
		// 19,5 then 18,6 and 17,7 run up to the right in colour 3; the rest of the worm stays in
		// place.
		assertEquals(45, land(upright, new int[][] {{18, 6, 3}, {17, 7, 3}}));
		assertEquals(-1, tabel()[17][7]);
		assertEquals(2, tabel()[18][5]);
		// The same on the other diagonal, up to the left.
		assertEquals(45, land(upright, new int[][] {{18, 4, 3}, {17, 3, 3}}));
		assertEquals(-1, tabel()[17][3]);
	}

	@Test
	public void aWormThatStopsBeforeItIsWhollyOnTheBoardEndsTheGame() throws Exception {
		cs.neinde = true;
		// The head reaches row 0 with two cells still above the board; though rows 0 to 2 of
		// column 5 all hold colour 1, nothing clears, the game ends and 0 is scored.
		assertEquals(0, land(new int[][] {{0, 5, 1}, {-1, 5, 1}, {-1, 5, 1}}, new int[][] {{1, 5, 1}, {2, 5, 1}}));
		assertFalse(cs.neinde);
		assertEquals(1, tabel()[1][5]);
	}

	@Test
	public void theWormTurnsOnlyAtRightAnglesOnceOnTheBoardAndOnceATick() throws Exception {
		cs.neinde = true;
		Host.set(cs, "richting", 2);
		// With the head above the board a turn is ignored.
		worm()[0][1] = -1;
		Host.key(cs, KeyEvent.VK_LEFT);
		assertEquals(2, (int) Host.<Integer>get(cs, "richting"));
		worm()[0][1] = 0;
		// Each pair is key and the direction expected after it: a key pointing straight back, such
		// as 8 while going 2, leaves the direction, and 5 and 6 on the keypad act like down and
		// right.
		int[][] keys = {{KeyEvent.VK_NUMPAD8, 2}, {KeyEvent.VK_NUMPAD4, 3}, {KeyEvent.VK_NUMPAD6, 3},
				{KeyEvent.VK_UP, 0}, {KeyEvent.VK_NUMPAD5, 0}, {KeyEvent.VK_NUMPAD6, 1}};
		for (int[] k : keys) {
			// keyrdy is set before each key as a new tick would.
			Host.set(cs, "keyrdy", true);
			Host.key(cs, k[0]);
			assertEquals(k[1], (int) Host.<Integer>get(cs, "richting"));
		}
		// a second key before the next tick is ignored
		Host.key(cs, KeyEvent.VK_UP);
		assertEquals(1, (int) Host.<Integer>get(cs, "richting"));
	}
}
