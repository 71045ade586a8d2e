/*
 * Tests the vmaxpuzzle2 picture puzzle from its example page: pieces shuffled over a cols by rows
 * grid, moved by press, drag and release between cell centres, turned with a modifier, solved and
 * reshuffled with the x button, plus its parsing helpers and a page whose image is missing.
 * Solving is staged by nearlySolve, which leaves the grid one swap from solved, and the tests
 * watch standard output for the script lines the applet prints. Every test first waits until the
 * game thread is waiting for a solution.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class Vmaxpuzzle2Test {
	AppletViewer viewer;
	vmaxpuzzle2 puzzle;

	@Before
	public void open() throws Exception {
		viewer = Host.open("examples/vmaxpuzzle2.html");
		puzzle = (vmaxpuzzle2) viewer.applet;
		waitForPlay();
	}

	/**
	 * Waits until the game thread waits for the puzzle to be solved, where stopping it (leaving
	 * the page does, with Thread.stop) holds no lock of the window system's.
	 */
	void waitForPlay() throws Exception {
		// The game thread only waits once the picture is cut and shuffled.
		Host.waitFor("the puzzle", () -> puzzle.initialized && puzzle.th != null && puzzle.th.getState() == Thread.State.WAITING);
	}

	@After
	public void close() {
		viewer.close();
	}

	/** The middle of cell (i, j) on the screen. */
	Point cell(int i, int j) {
		// Cells start DELTA past the offset and are cw square, so half a cell more reaches the
		// middle.
		return new Point(puzzle.offx + puzzle.DELTA + i * puzzle.cw + puzzle.cw / 2,
				puzzle.offy + puzzle.DELTA + j * puzzle.cw + puzzle.cw / 2);
	}

	void move(int i1, int j1, int i2, int j2, int modifiers) throws Exception {
		Point from = cell(i1, j1), to = cell(i2, j2);
		// The modifier rides on all three events, so Shift, for example, is held from press to
		// release.
		Host.mouse(puzzle, MouseEvent.MOUSE_PRESSED, from.x, from.y, MouseEvent.BUTTON1_MASK | modifiers);
		Host.mouse(puzzle, MouseEvent.MOUSE_DRAGGED, to.x, to.y, MouseEvent.BUTTON1_MASK | modifiers);
		Host.mouse(puzzle, MouseEvent.MOUSE_RELEASED, to.x, to.y, MouseEvent.BUTTON1_MASK | modifiers);
	}

	static int[] pixels(BufferedImage image) {
		// Reads every pixel row by row into one array for comparison.
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}

	void assertEveryPieceOnce() {
		// A duplicated piece would shrink the set below cols times rows.
		Set<vmaxpuzzle2dice> pieces = new HashSet<>();
		for (int i = 0; i < puzzle.cols; i++)
			for (int j = 0; j < puzzle.rows; j++)
				pieces.add(puzzle.cells[i][j]);
		pieces.remove(null);
		assertEquals(puzzle.cols * puzzle.rows, pieces.size());
	}

	/** Puts every piece home and unturned but the first two, which change places. */
	void nearlySolve() {
		// Pieces are indexed by home, column times rows plus row; each is put home unturned, then
		// the pieces of (0, 0) and (0, 1) are swapped, so dragging (0, 0) onto (0, 1) solves it.
		vmaxpuzzle2dice[] all = new vmaxpuzzle2dice[puzzle.cols * puzzle.rows];
		for (vmaxpuzzle2dice[] column : puzzle.cells)
			for (vmaxpuzzle2dice d : column)
				all[d.x * puzzle.rows + d.y] = d;
		for (vmaxpuzzle2dice d : all) {
			d.o = 0;
			puzzle.cells[d.x][d.y] = d;
		}
		puzzle.cells[0][0] = all[1];
		puzzle.cells[0][1] = all[0];
	}

	void solveAndWaitFor(String script) throws Exception {
		int seen = Host.printed().length();
		nearlySolve();
		move(0, 0, 0, 1, 0);
		// The script line is printed once the puzzle is solved, and the game thread then ends.
		Host.waitFor(script, () -> Host.printed().substring(seen).contains(script));
		assertEquals("Solved!", puzzle.status);
		Host.waitFor("the game to end", () -> puzzle.th == null);
	}

	@Test
	public void startCutsTheImageIntoShuffledPieces() throws Exception {
		assertEquals("picture1.gif", puzzle.imname);
		assertEquals(6, puzzle.cols);
		assertEquals(4, puzzle.rows);
		assertEquals(46, puzzle.rw);
		assertEveryPieceOnce();
		// The piece at (2, 2) holds four images.
		assertEquals(4, puzzle.cells[2][2].ims.length);
		Host.waitFor("the name in the bar", () -> "picture1.gif".equals(puzzle.status));
	}

	@Test
	public void aPieceDroppedOnAnotherCellSwapsAndAModifierTurnsIt() throws Exception {
		vmaxpuzzle2dice a = puzzle.cells[1][2], b = puzzle.cells[4][0];
		int turn = a.o;
		move(1, 2, 4, 0, 0);
		assertSame(a, puzzle.cells[4][0]);
		assertSame(b, puzzle.cells[1][2]);
		// A plain move keeps the piece's turn.
		assertEquals(turn, a.o);
		assertNull(puzzle.floating);

		// Dropping on its own cell with Shift turns the piece one step, modulo 4.
		move(4, 0, 4, 0, MouseEvent.SHIFT_MASK);
		assertSame(a, puzzle.cells[4][0]);
		assertEquals((turn + 1) % 4, a.o);

		vmaxpuzzle2dice c = puzzle.cells[2][0];
		Point from = cell(1, 2);
		Host.mouse(puzzle, MouseEvent.MOUSE_PRESSED, from.x, from.y, MouseEvent.BUTTON1_MASK);
		// A release at y 10, above the board, without a drag still lands in column 2, row 0.
		Host.mouse(puzzle, MouseEvent.MOUSE_RELEASED, cell(2, 0).x, 10, MouseEvent.BUTTON1_MASK);
		assertSame(b, puzzle.cells[2][0]);
		assertSame(c, puzzle.cells[1][2]);
		assertNull(puzzle.floating);
		// A release on the x button reshuffles the board.
		Host.mouse(puzzle, MouseEvent.MOUSE_RELEASED, puzzle.xbut.x + 5, 8, 0);
		assertEveryPieceOnce();
	}

	@Test
	public void solvingRunsOnSolveThenTheNextImageAndOnSolveAllAfterTheLast() throws Exception {
		// picture1 is solved first; x then loads picture2 of 5 by 3, the last, and after it x
		// returns to picture1.
		solveAndWaitFor("alert('Solved! Press x for the next picture.')");
		assertTrue(puzzle.solved);
		Host.mouse(puzzle, MouseEvent.MOUSE_RELEASED, puzzle.xbut.x + 5, 8, 0);
		waitForPlay();
		assertEquals("picture2.gif", puzzle.status);
		assertEquals(5, puzzle.cols);
		assertEquals(3, puzzle.rows);

		solveAndWaitFor("alert('All pictures solved!')");
		Host.mouse(puzzle, MouseEvent.MOUSE_RELEASED, puzzle.xbut.x + 5, 8, 0);
		waitForPlay();
		assertEquals("picture1.gif", puzzle.status);
	}

	@Test
	public void xReshufflesAnUnsolvedPuzzleOnTheScreen() throws Exception {
		nearlySolve();
		Host.mouse(puzzle, MouseEvent.MOUSE_RELEASED, puzzle.xbut.x + 5, 8, 0);
		assertEveryPieceOnce();
		// The screen is compared with a fresh paint until both show the new shuffle.
		Host.waitFor("the new shuffle on the screen", () -> {
			try {
				return Arrays.equals(pixels(Host.shot(puzzle)), pixels(Host.screen(puzzle)));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		int home = 0;
		for (int i = 0; i < puzzle.cols; i++)
			for (int j = 0; j < puzzle.rows; j++)
				if (puzzle.cells[i][j].check(i, j))
					home++;
		// Of 24 pieces fewer than 22 are home, so the nearly solved layout was really shuffled.
		assertTrue(home < 22);
		assertFalse(puzzle.solved);
	}

	@Test
	public void anImageThatCannotBeReadLeavesNoBoardToPlay() throws Exception {
		AppletViewer missing = Host.open("src/test/resources/vmaxpuzzle2Missing.html");
		puzzle = (vmaxpuzzle2) missing.applet;
		try {
			waitForPlay();
			assertTrue(Host.printed().contains("Can't read image!"));
			Host.mouse(puzzle, MouseEvent.MOUSE_PRESSED, 100, 100, MouseEvent.BUTTON1_MASK);
			Host.mouse(puzzle, MouseEvent.MOUSE_RELEASED, 100, 100, MouseEvent.BUTTON1_MASK);
			// With no board a press and release pick up no piece.
			assertNull(puzzle.floating);
		} finally {
			missing.close();
		}
	}

	@Test
	public void theHelpButtonOpensTheMakersHelpPageWhenUnregistered() throws Exception {
		// When unregistered, the help button prints a window.open script and sets no title.
		Host.mouse(puzzle, MouseEvent.MOUSE_PRESSED, puzzle.qbut.x + 5, 8, MouseEvent.BUTTON1_MASK);
		assertTrue(Host.printed().contains("window.open('http://applet-help.example/puzzle/puzzlehelp.html'"));
		assertNull(puzzle.title);
	}

	@Test
	public void coloursAlignmentAndDebugComeFromThePage() throws Exception {
		assertEquals(new Color(0xC0C0C0), puzzle.bgcolor);
		assertEquals(Color.black, puzzle.fgcolor);
		assertEquals(1, puzzle.align);
		assertTrue(Host.printed().contains("Puzzle: 6 x 4"));
		assertTrue(Host.printed().contains("Game started.."));
	}

	@Test
	public void aPieceIsRightOnlyHomeAndUnturned() {
		// A piece whose home is (2, 1), unturned; check holds only at home with no turn, and four
		// turns bring it back.
		vmaxpuzzle2dice d = new vmaxpuzzle2dice(2, 1, 0, null);
		assertTrue(d.check(2, 1));
		assertFalse(d.check(1, 2));
		d.rotate();
		assertFalse(d.check(2, 1));
		d.rotate();
		d.rotate();
		d.rotate();
		assertTrue(d.check(2, 1));
	}

	@Test
	public void pointsOutsideTheBoardClampToTheNearestCell() {
		// y 19 is above the board and gives null; points past the edges clamp, so (259, 189) gives
		// the last cell (5, 3).
		assertNull(puzzle.getIndexes(100, 19));
		assertEquals(new Point(0, 0), puzzle.getIndexes(0, 20));
		assertEquals(new Point(5, 3), puzzle.getIndexes(259, 189));
		assertEquals(new Point(2, 1), puzzle.getIndexes(cell(2, 1).x, cell(2, 1).y));
	}

	@Test
	public void badNumbersColoursAndFontsKeepTheirDefaults() {
		// An unreadable or missing token gives the default 40.
		assertEquals(40, puzzle.parsenum(new java.util.StringTokenizer("x1"), 10, 40));
		assertEquals(40, puzzle.parsenum(new java.util.StringTokenizer(""), 10, 40));
		assertEquals(Color.red, puzzle.parsecolor("DEBUG", Color.red));
		assertEquals(Color.red, puzzle.parsecolor("NOCOLOR", Color.red));
		assertSame(puzzle.font, puzzle.parsefont("BARALIGN", puzzle.font));
	}
}
