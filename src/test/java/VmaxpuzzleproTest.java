/*
 * Drives the vmaxpuzzlepro applet on a hosted page with synthetic mouse and window events, and
 * checks its puzzle list, hover status texts, single puzzle window, tile swaps, scrolling and
 * finishing redirect. Each test opens a fresh viewer and waits until all five puzzles are ready.
 * The helpers then do the work: draw runs the applet's update on the event thread, hover points at
 * a row and redraws, and solve opens a row and drags every tile home. Redirects are read as
 * showDocument lines from Host.printed, counted from a length saved at the test's start.
 */
import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class VmaxpuzzleproTest {
	AppletViewer viewer;
	vmaxpuzzlepro pro;

	@Before
	public void open() throws Exception {
		viewer = Host.open("examples/vmaxpuzzlepro.html");
		pro = (vmaxpuzzlepro) viewer.applet;
		// Setup blocks until each of the five puzzles reports ready, so tests that read cw,
		// errored or tile counts never race image loading.
		Host.waitFor("every image", () -> {
			for (int i = 0; i < 5; i++)
				if (!puzzle(i).ready)
					return false;
			return true;
		});
	}

	@After
	public void close() {
		viewer.close();
	}

	vmaxpuzzlewin puzzle(int i) {
		return (vmaxpuzzlewin) pro.puzzles.elementAt(i);
	}

	/** Draws the list on the event thread, as a repaint does, and returns the status it shows. */
	String draw() throws Exception {
		String[] status = new String[1];
		EventQueue.invokeAndWait(() -> {
			// Status and active are settled while drawing, so a hover shows up only after this
			// update; an offscreen image sized w by h0 keeps the drawing off the screen.
			pro.update(new BufferedImage(pro.w, pro.h0, BufferedImage.TYPE_INT_RGB).getGraphics());
			status[0] = pro.status;
		});
		return status[0];
	}

	/** Moves the mouse over the middle of a puzzle's row, as the list is scrolled, and returns the status. */
	String hover(int row) throws Exception {
		// A row's centre lies fh/2 + row*fh + fh/2 below y0, moved up by scrolly; with y0 10, fh
		// 20 and no scroll, row 2 sits at 10+10+40+10 = 70.
		Host.mouse(pro, MouseEvent.MOUSE_MOVED, 20, pro.y0 - pro.scrolly + pro.fh / 2 + row * pro.fh + pro.fh / 2, 0);
		return draw();
	}

	/** Opens a puzzle from its row, solves it by dragging tiles, and returns it. */
	vmaxpuzzlewin solve(int row) throws Exception {
		hover(row);
		vmaxpuzzlewin p = puzzle(pro.active);
		// Pressing at pro.my reuses the y that the hover left behind, so the click lands on the
		// row just made active.
		Host.mouse(pro, MouseEvent.MOUSE_PRESSED, 20, pro.my, MouseEvent.BUTTON1_MASK);
		assertSame(p, pro.fr.getComponent(0));
		dealt(p);
		// For each target cell i, find the cell holding tile i and drag it there; +2 keeps the
		// point inside the cell, e.g. with cols 2, cw 80 and ch 60, cell 3 starts the drag at (82,
		// 62).
		for (int i = 0; i < p.NN; i++) {
			int at = 0;
			while (p.locations[at] != i)
				at++;
			if (at != i)
				Host.drag(p, (at % p.cols) * p.cw + 2, (at / p.cols) * p.ch + 2, (i % p.cols) * p.cw + 2, (i / p.cols) * p.ch + 2);
		}
		// a puzzle dealt in order is done at the first click
		if (!p.solved)
			Host.drag(p, 2, 2, 2, 2);
		return p;
	}

	/** Waits for the first paint of the puzzle window, which deals its tiles on the event thread. */
	void dealt(vmaxpuzzlewin p) throws Exception {
		Host.waitFor("the tiles", () -> p.initcomplete);
		// An empty task queued behind the dealing returns only after earlier event-thread work, so
		// the tiles are fully laid out.
		EventQueue.invokeAndWait(() -> {});
	}

	/** Drags the scrollbar's thumb to the bottom of the list. */
	void scrollDown() throws Exception {
		// The x lands in the scrollbar strip near the right edge, and y = h is past the track's
		// end, which pins scrolly at its maximum, allh - scrollh.
		Host.mouse(pro, MouseEvent.MOUSE_DRAGGED, pro.w - pro.x0 - 5, pro.h, MouseEvent.BUTTON1_MASK);
	}

	@Test
	public void startListsThePuzzlesAndLoadsEachImage() throws Exception {
		assertEquals(5, pro.puzzles.size());
		assertEquals("Forest", puzzle(1).title);
		assertEquals("forest.gif", puzzle(1).imagepath);
		assertEquals(2, puzzle(1).cols);
		assertEquals(new Font("Dialog", Font.BOLD, 14), pro.font);
		assertEquals(0xFF6666, pro.hlcolor.getRGB() & 0xFFFFFF);
		assertTrue(puzzle(2).errored);
		assertFalse(puzzle(1).errored);
		assertEquals(80, puzzle(1).cw);
	}

	@Test
	public void hoverExplainsARowAndAClickOpensItInOneWindow() throws Exception {
		assertEquals("Sorry, can't load image.", hover(2));
		Host.mouse(pro, MouseEvent.MOUSE_PRESSED, 20, pro.my, MouseEvent.BUTTON1_MASK);
		assertNull(pro.fr);
		assertEquals("Click to start game.", hover(0));
		// a click off every row, here on the status line, opens none
		Host.mouse(pro, MouseEvent.MOUSE_MOVED, 20, pro.h + 5, 0);
		draw();
		Host.mouse(pro, MouseEvent.MOUSE_PRESSED, 20, pro.h + 5, MouseEvent.BUTTON1_MASK);
		assertNull(pro.fr);
		hover(0);
		assertEquals(0, pro.active);
		Host.mouse(pro, MouseEvent.MOUSE_PRESSED, 20, pro.my, MouseEvent.BUTTON1_MASK);
		vmaxpuzzleframe window = pro.fr;
		assertEquals("Sunset", window.getTitle());
		assertTrue(window.isShowing());
		hover(1);
		Host.mouse(pro, MouseEvent.MOUSE_PRESSED, 20, pro.my, MouseEvent.BUTTON1_MASK);
		assertSame(window, pro.fr);
		assertEquals("Forest", window.getTitle());
		assertEquals(1, window.getComponentCount());
	}

	@Test
	public void tilesSwapAndASolvedPuzzleIsMarkedDone() throws Exception {
		hover(0);
		Host.mouse(pro, MouseEvent.MOUSE_PRESSED, 20, pro.my, MouseEvent.BUTTON1_MASK);
		vmaxpuzzlewin p = puzzle(0);
		dealt(p);
		int a = p.locations[0], b = p.locations[4];
		// The drop point is one column right and one row down from cell 0, which is cell 4 here,
		// so those two tiles trade places while the slot at NN keeps -1.
		Host.drag(p, 5, 5, p.cw + 5, p.ch + 5);
		assertEquals(b, p.locations[0]);
		assertEquals(a, p.locations[4]);
		assertEquals(-1, p.locations[p.NN]);
		// a tile let go outside the grid goes back
		Host.drag(p, 5, 5, p.w + 10, 5);
		assertEquals(b, p.locations[0]);

		solve(0);
		assertTrue(p.solved);
		assertEquals("This one already solved.", hover(0));
	}

	@Test
	public void whenEveryPuzzleIsDoneOrErroredTheUrlOpens() throws Exception {
		int seen = Host.printed().length();
		solve(0);
		solve(1);
		scrollDown();
		solve(3);
		// Puzzle 2 is errored, so after 0, 1 and 3 only puzzle 4 still blocks the redirect.
		assertFalse(Host.printed().substring(seen).contains("done.html"));
		solve(4);
		// The expected line swaps the page name in the document base for done.html and adds the
		// _self target.
		assertTrue(Host.printed().substring(seen).contains("showDocument " + viewer.getDocumentBase().toString().replace("vmaxpuzzlepro.html", "done.html _self")));
	}

	@Test
	public void aLongListScrollsByDraggingTheScrollbar() throws Exception {
		assertTrue(pro.allh > pro.scrollh);
		scrollDown();
		assertEquals(pro.allh - pro.scrollh, pro.scrolly);
		assertEquals("Click to start game.", hover(4));
		assertEquals(4, pro.active);
	}

	@Test
	public void theUnregisteredStatusLineNamesTheMakerAndOpensItsPage() throws Exception {
		assertEquals("VMaxPuzzlePro By Applet_Author", draw());
		Host.mouse(pro, MouseEvent.MOUSE_MOVED, 20, pro.h + 5, 0);
		assertEquals("Click here to get copy", draw());
		Host.mouse(pro, MouseEvent.MOUSE_PRESSED, 20, pro.h + 5, MouseEvent.BUTTON1_MASK);
		assertTrue(Host.printed().contains("showDocument http://puzzle-author.example/ _blank"));
	}

	@Test
	public void closingThePuzzleWindowDisposesIt() throws Exception {
		hover(0);
		Host.mouse(pro, MouseEvent.MOUSE_PRESSED, 20, pro.my, MouseEvent.BUTTON1_MASK);
		Host.send(pro.fr, new WindowEvent(pro.fr, WindowEvent.WINDOW_CLOSING));
		assertFalse(pro.fr.isDisplayable());
	}

	@Test
	public void checkoutWaitsForEveryPuzzleThatIsNotErrored() throws Exception {
		int seen = Host.printed().length();
		puzzle(0).solved = puzzle(1).solved = puzzle(3).solved = true;
		// checkout is called directly, so only the solved and errored flags decide whether
		// done.html is shown.
		pro.checkout();
		assertFalse(Host.printed().substring(seen).contains("done.html"));
		puzzle(4).errored = true;
		pro.checkout();
		assertTrue(Host.printed().substring(seen).contains("done.html"));
	}

	@Test
	public void badNumbersColoursAndFontsKeepTheirDefaults() {
		// Text that fails to parse, and null, both give back the supplied default.
		assertEquals(4, pro.parsenum("four", 10, 4));
		assertEquals(4, pro.parsenum(null, 10, 4));
		assertEquals(0x999999, pro.parsecolor("grey", 0x999999).getRGB() & 0xFFFFFF);
		Font f = new Font("Serif", Font.PLAIN, 9);
		assertSame(f, pro.parsefont("Dialog,1", f));
		assertSame(f, pro.parsefont(null, f));
		// Three comma fields whose numbers fail to parse still build a font, Dialog plain at 12,
		// while the two-field form keeps the default.
		assertEquals(new Font("Dialog", Font.PLAIN, 12), pro.parsefont("Dialog,x,y", f));
	}
}
