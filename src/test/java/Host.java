import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Test helper: opens a page through the stand-in host and drives the applet as a user would. */
class Host {
	private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();

	static {
		PrintStream original = System.out;
		// Standard output is copied into OUT and still shown on the console. OUT is never cleared,
		// so tests note printed().length() and look only at what follows.
		System.setOut(new PrintStream(new java.io.OutputStream() {
			public synchronized void write(int b) {
				OUT.write(b);
				original.write(b);
			}
		}, true));
	}

	/** Opens the first applet of a page (a path from the project folder) and returns its window. */
	static AppletViewer open(String page) throws Exception {
		return AppletViewer.open(new File(page).toURI().toURL()).get(0);
	}

	/** Everything printed on standard output since the tests began. */
	static String printed() {
		synchronized (OUT) {
			return OUT.toString();
		}
	}

	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms and fails after 20 seconds.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	/** Delivers an event to a component on the event thread, as the window system would. */
	static void send(Component c, AWTEvent e) throws Exception {
		// invokeAndWait returns only after the handler has run, so its effects can be asserted at
		// once. An exception in the handler comes back wrapped.
		EventQueue.invokeAndWait(() -> c.dispatchEvent(e));
	}

	/** What the component paints, painted on the event thread as a repaint is. */
	static BufferedImage shot(Component c) throws Exception {
		BufferedImage shot = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		// Paints into an image, not the screen. A component of zero width or height cannot be
		// shot, since BufferedImage rejects that size.
		EventQueue.invokeAndWait(() -> c.paint(shot.getGraphics()));
		return shot;
	}

	/** What the window system shows of the component now. */
	static BufferedImage screen(Component c) throws Exception {
		// The empty task drains events already queued, so their repaints are done before the
		// capture. Robot needs a real display.
		EventQueue.invokeAndWait(() -> {});
		Toolkit.getDefaultToolkit().sync();
		return new Robot().createScreenCapture(new Rectangle(c.getLocationOnScreen(), c.getSize()));
	}

	static void mouse(Component c, int id, int x, int y, int modifiers) throws Exception {
		// Button 3 is reported only when its mask is given; anything else is a left click.
		int button = (modifiers & MouseEvent.BUTTON3_MASK) != 0 ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1;
		send(c, new MouseEvent(c, id, System.currentTimeMillis(), modifiers, x, y, 1, false, button));
	}

	/** Press, drag and release with the left button. */
	static void drag(Component c, int x1, int y1, int x2, int y2) throws Exception {
		mouse(c, MouseEvent.MOUSE_PRESSED, x1, y1, MouseEvent.BUTTON1_MASK);
		mouse(c, MouseEvent.MOUSE_DRAGGED, x2, y2, MouseEvent.BUTTON1_MASK);
		mouse(c, MouseEvent.MOUSE_RELEASED, x2, y2, MouseEvent.BUTTON1_MASK);
	}

	static void key(Component c, int code) throws Exception {
		send(c, new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
	}

	/** Types a character, with Shift for a capital. */
	static void type(Component c, char ch) throws Exception {
		// The key code comes from the character, and Shift is added for an upper-case letter.
		send(c, new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
				Character.isUpperCase(ch) ? KeyEvent.SHIFT_MASK : 0, KeyEvent.getExtendedKeyCodeForChar(ch), ch));
	}

	/** Reads a field that the code keeps private. */
	@SuppressWarnings("unchecked")
	static <T> T get(Object o, String name) {
		try {
			return (T) field(o, name).get(o);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	static void set(Object o, String name, Object value) throws Exception {
		field(o, name).set(o, value);
	}

	private static Field field(Object o, String name) {
		try {
			// Only the object's own class is searched, not its superclasses.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f;
		} catch (NoSuchFieldException e) {
			throw new AssertionError(e);
		}
	}

	/** Puts a stub between the applet and its host that notes the name of each clip it asks for. */
	static List<String> recordClips(Applet applet, AppletViewer viewer) {
		List<String> clips = new CopyOnWriteArrayList<>();
		applet.setStub((AppletStub) Proxy.newProxyInstance(Host.class.getClassLoader(),
				new Class<?>[] {AppletStub.class, AppletContext.class}, (proxy, method, args) -> {
					// The proxy also acts as the context, so clips asked for through
					// getAppletContext() pass through here. Every other call goes on to the
					// viewer.
					if (method.getName().equals("getAppletContext"))
						return proxy;
					if (method.getName().equals("getAudioClip"))
						clips.add(new File(((URL) args[0]).getPath()).getName());
					return method.invoke(viewer, args);
				}));
		return clips;
	}
}
