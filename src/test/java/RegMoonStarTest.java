import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RegMoonStarTest {
	AppletViewer viewer;
	RegMoonStar moon;

	@Before
	public void open() throws Exception {
		viewer = Host.open("RegMoonStar.html");
		moon = (RegMoonStar) viewer.applet;
	}

	@After
	public void close() {
		viewer.close();
	}

	@Test
	public void startFillsTheListsAndShowsTheBanner() throws Exception {
		Choice[] lists = Host.get(moon, "lijsten");
		assertEquals(8, lists[0].getItemCount());
		assertEquals("4", lists[0].getSelectedItem());
		assertEquals("200", lists[1].getSelectedItem());
		assertEquals(4, lists[2].getItemCount());
		assertEquals("Pastel blocks", lists[3].getItem(1));
		assertEquals("Forest", lists[4].getItem(1));
		Button[] buttons = Host.get(moon, "knoppen");
		assertEquals("Start", buttons[0].getLabel());
		assertEquals("Arcade", buttons[1].getLabel());
		assertEquals("Sound on", buttons[3].getLabel());
		assertFalse(moon.mt.isErrorAny());
		assertEquals(7, moon.foto[0].length);

		Component banner = moon.getComponentAt(10, 470);
		assertTrue(banner instanceof Banner);
		assertTrue(banner.isShowing());
		assertEquals(440, banner.getY());
		assertTrue(Host.printed().contains("Unregistered applet"));
		Host.waitFor("the status line", () -> viewer.status.getText().equals("Welcome to MoonStar"));
	}
}
