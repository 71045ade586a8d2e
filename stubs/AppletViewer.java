/*
 * Stand-in for the browser that hosted the applets. It reads a page's <applet> tags with their
 * <param>s, creates each applet in a window of the tag's size with a status line under it, and is
 * the applet's AppletStub and AppletContext. showDocument prints the URL (and target) on standard
 * output in place of the browser going there.
 *
 *     java --limit-modules java.se -cp target/classes AppletViewer examples/MrPotato.html
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletViewer extends Frame implements AppletStub, AppletContext {
	private static final Pattern TAG = Pattern.compile("<(/?)(applet|param)\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
	private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

	private static boolean exitWhenLast = false;
	private static int openWindows = 0;

	final Applet applet;
	final Label status = new Label();
	private final URL documentBase, codeBase;
	private final Map<String, String> parameters;
	private boolean active = false;

	public static void main(String[] args) throws Exception {
		exitWhenLast = true;
		for (String page : args)
			open(new java.io.File(page).toURI().toURL());
	}

	/** Opens every applet of a page, each in its own window, and returns their windows. */
	public static List<AppletViewer> open(URL page) throws Exception {
		String html;
		try (InputStream in = page.openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		}
		List<AppletViewer> viewers = new ArrayList<>();
		Map<String, String> tag = null, parameters = null;
		Matcher m = TAG.matcher(html);
		while (m.find()) {
			boolean applet = m.group(2).equalsIgnoreCase("applet");
			if (applet && m.group(1).isEmpty()) {
				tag = attributes(m.group(3));
				parameters = new HashMap<>();
			} else if (applet && tag != null) {
				viewers.add(new AppletViewer(page, tag, parameters));
				tag = null;
			} else if (!applet && tag != null) {
				Map<String, String> param = attributes(m.group(3));
				if (param.get("name") != null)
					parameters.put(param.get("name").toLowerCase(), param.get("value"));
			}
		}
		for (AppletViewer viewer : viewers)
			viewer.begin();
		return viewers;
	}

	private static Map<String, String> attributes(String text) {
		Map<String, String> attributes = new HashMap<>();
		Matcher m = ATTRIBUTE.matcher(text);
		while (m.find()) {
			String value = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
			attributes.put(m.group(1).toLowerCase(), value);
		}
		return attributes;
	}

	private AppletViewer(URL page, Map<String, String> tag, Map<String, String> parameters) throws Exception {
		super(tag.get("code"));
		documentBase = page;
		String base = tag.get("codebase");
		codeBase = base == null ? new URL(page, ".") : new URL(page, base.endsWith("/") ? base : base + "/");
		this.parameters = parameters;
		applet = (Applet) Class.forName(tag.get("code").replaceAll("\\.class$", "")).getDeclaredConstructor().newInstance();
		applet.setStub(this);
		applet.setPreferredSize(new Dimension(Integer.parseInt(tag.get("width")), Integer.parseInt(tag.get("height"))));
		add(applet, BorderLayout.CENTER);
		add(status, BorderLayout.SOUTH);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
	}

	/**
	 * Makes the applet displayable at its size, runs init and start, and only then shows it: a
	 * hidden applet gets no paint before init has made what paint uses.
	 */
	private void begin() {
		applet.setSize(applet.getPreferredSize());
		applet.setVisible(false);
		addNotify();
		applet.init();
		validate();
		active = true;
		applet.start();
		applet.setVisible(true);
		pack();
		setVisible(true);
		openWindows++;
	}

	/** What the browser does when the page is left. */
	public void close() {
		active = false;
		applet.stop();
		applet.destroy();
		dispose();
		if (--openWindows == 0 && exitWhenLast)
			System.exit(0);
	}

	// AppletStub
	public boolean isActive() {
		return active;
	}

	public URL getDocumentBase() {
		return documentBase;
	}

	public URL getCodeBase() {
		return codeBase;
	}

	public String getParameter(String name) {
		return name == null ? null : parameters.get(name.toLowerCase());
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
		applet.setPreferredSize(new Dimension(width, height));
		pack();
	}

	// AppletContext
	public AudioClip getAudioClip(URL url) {
		return Applet.newAudioClip(url);
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name) {
		// Always null here, unlike a browser, which returns the page's applet of that name.
		return null;
	}

	public Enumeration<Applet> getApplets() {
		// Only this applet, where a browser lists every applet of the page.
		return Collections.enumeration(List.of(applet));
	}

	public void showDocument(URL url) {
		System.out.println("showDocument " + url);
	}

	public void showDocument(URL url, String target) {
		System.out.println("showDocument " + url + " " + target);
	}

	public void showStatus(String text) {
		status.setText(text);
	}

	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator<String> getStreamKeys() {
		return Collections.emptyIterator();
	}
}
