/*
 * Frame that disposes itself when its window is closed, then passes every event on to the
 * superclass.
 */
import java.awt.Event;
import java.awt.Frame;

class vmaxpuzzleframe extends Frame {

	public vmaxpuzzleframe() {
		super();
	}

	public boolean handleEvent(Event e) {
		switch (e.id) {
		case Event.WINDOW_DESTROY:
			dispose(); break; 
		}
		return super.handleEvent(e);
	}
}
