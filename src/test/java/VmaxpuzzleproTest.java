import static org.junit.Assert.*;

import java.awt.Font;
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
	}

	@After
	public void close() {
		viewer.close();
	}

	vmaxpuzzlewin puzzle(int i) {
		return (vmaxpuzzlewin) pro.puzzles.elementAt(i);
	}

	@Test
	public void startListsThePuzzlesAndLoadsEachImage() throws Exception {
		assertEquals(5, pro.puzzles.size());
		assertEquals("Forest", puzzle(1).title);
		assertEquals("forest.gif", puzzle(1).imagepath);
		assertEquals(2, puzzle(1).cols);
		assertEquals(new Font("Dialog", Font.BOLD, 14), pro.font);
		assertEquals(0xFF6666, pro.hlcolor.getRGB() & 0xFFFFFF);
		Host.waitFor("every image", () -> puzzle(0).ready && puzzle(1).ready && puzzle(2).ready);
		assertTrue(puzzle(2).errored);
		assertFalse(puzzle(1).errored);
		assertEquals(80, puzzle(1).cw);
	}
}
