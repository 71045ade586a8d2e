import static org.junit.Assert.*;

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
		Host.waitFor("the puzzle", () -> puzzle.initialized);
	}

	@After
	public void close() {
		viewer.close();
	}

	@Test
	public void startCutsTheImageIntoShuffledPieces() throws Exception {
		assertEquals("picture1.gif", puzzle.imname);
		assertEquals(6, puzzle.cols);
		assertEquals(4, puzzle.rows);
		assertEquals(46, puzzle.rw);
		Set<vmaxpuzzle2dice> pieces = new HashSet<>();
		for (int i = 0; i < 6; i++)
			for (int j = 0; j < 4; j++)
				pieces.add(puzzle.cells[i][j]);
		assertEquals(24, pieces.size());
		assertEquals(4, pieces.iterator().next().ims.length);
		Host.waitFor("the name in the bar", () -> "picture1.gif".equals(puzzle.status));
		assertTrue(Host.printed().contains("Puzzle: 6 x 4"));
	}
}
