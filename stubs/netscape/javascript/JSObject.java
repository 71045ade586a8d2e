/*
 * Stand-in for the browser's JavaScript bridge (netscape.javascript.JSObject). No browser runs
 * here, so the page's window only prints each script that it is given to standard output.
 */
package netscape.javascript;

import java.applet.Applet;

public abstract class JSObject {
	public abstract Object eval(String script);

	/** The window of the page that holds the applet. */
	public static JSObject getWindow(Applet applet) {
		return new JSObject() {
			public Object eval(String script) {
				System.out.println(script);
				// Gives null, not the script's result.
				return null;
			}
		};
	}
}
