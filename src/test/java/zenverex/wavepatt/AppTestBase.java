package zenverex.wavepatt;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.Timeout;

/**
 * Starts the editor as WaveformEditApp.main joins it (without the splash pause) and drives it as a
 * user does: buttons of the actions, dialogs found by title, mouse events on the plot.
 */
public abstract class AppTestBase {
	static WaveformEditApp app;
	protected WaveformEdit we;

	/**
	 * Each test is cut off after 90 s, well above waitFor's 15 s limit.
	 */
	@Rule
	public Timeout timeout = Timeout.seconds(90);

	@BeforeClass
	public static void startApp() {
		// app is static, so test classes in one JVM share a single editor. Settings a test changes
		// must be restored.
		if (app != null)
			return;
		edt(() -> {
			app = new WaveformEditApp();
			WaveformEditApp.mainapp = app;
			app.initLayout();
			app.mainFrame.pack();
			app.mainFrame.setVisible(true);
			return null;
		});
	}

	/** Each test gets a new waveform window of 16000 points, made as main makes the first one. */
	@Before
	public void newWindow() {
		we = newWaveform(16000);
	}

	@After
	public void closeWindows() {
		idle();
		// Dialogs a failed test left open are hidden. The main frame and ownerless windows stay.
		for (Window w : Window.getWindows())
			if (w != app.mainFrame && w.isShowing() && w.getOwner() != null)
				edt(() -> { w.setVisible(false); return null; });
		// The keys are copied to an array because closing a window removes its entry from the map
		// during the loop.
		for (JInternalFrame f : app.iframe2WaveMap.keySet().toArray(new JInternalFrame[0])) {
			// Marked unchanged first; a changed window would open the modal Confirm Changes dialog
			// and block this call.
			app.iframe2WaveMap.get(f).we.setChanged(false);
			edt(() -> { f.doDefaultCloseAction(); return null; });
		}
		idle();
	}

	WaveformEdit newWaveform(int length) {
		WaveformEdit w = edt(() -> {
			// Cached and given a saved position as main does for the first window.
			WaveformEdit e = app._newWaveformEdit(length);
			app.ui.cacheManager.cache(e);
			app.ui.cacheManager.setSavedPosition(e);
			return e;
		});
		waitFor("window active", () -> app.ui.getTarget() == w);
		idle();
		return w;
	}

	/**
	 * Runs c on the EDT and returns its result. Anything c throws is rethrown on the calling
	 * thread, so the test fails instead of the EDT swallowing it. It must not be called from the
	 * EDT, where invokeAndWait throws an Error.
	 */
	static <T> T edt(Callable<T> c) {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Throwable> error = new AtomicReference<Throwable>();
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					result.set(c.call());
				} catch (Throwable t) {
					error.set(t);
				}
			});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		if (error.get() != null)
			throw new RuntimeException(error.get());
		return result.get();
	}

	static void later(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

	/** Lets queued events, and the plot's paints, run. */
	static void idle() {
		// Three rounds of an empty EDT task plus a 30 ms sleep, so events posted during one round,
		// such as repaints, also run.
		for (int i = 0; i < 3; i++) {
			edt(() -> null);
			try { Thread.sleep(30); } catch (InterruptedException e) {}
		}
	}

	static void waitFor(String what, BooleanSupplier condition) {
		// Polls every 50 ms and fails after 15 s.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try { Thread.sleep(50); } catch (InterruptedException e) {}
		}
	}

	static AbstractButton button(Action a) {
		return a.llButtons.getFirst();
	}

	/** Clicks the action's first button and waits for what it does. */
	static void click(Action a) {
		// A delay of 0 means no pressed-state pause.
		edt(() -> { button(a).doClick(0); return null; });
		idle();
	}

	/** Clicks without waiting: for actions that open a modal dialog. */
	static void clickLater(Action a) {
		// Posted with invokeLater because a modal dialog would block invokeAndWait until it
		// closes.
		later(() -> button(a).doClick(0));
	}

	/** A Ctrl-click, sent to the button's listeners as Swing sends it. */
	static void ctrlClickLater(Action a) {
		later(() -> {
			AbstractButton b = button(a);
			// doClick cannot carry a Ctrl modifier, so the event is built here and handed to each
			// listener directly.
			ActionEvent e = new ActionEvent(b, ActionEvent.ACTION_PERFORMED, a.getName(), ActionEvent.CTRL_MASK);
			for (ActionListener l : b.getActionListeners())
				l.actionPerformed(e);
		});
	}

	/** Leaves no component holding the keyboard focus, as after a message box closes. */
	static void clearFocus() {
		edt(() -> { KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner(); return null; });
		waitFor("no focus owner", () -> KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == null);
	}

	/** The showing dialog or frame whose title contains the text. */
	static Window window(String title) {
		AtomicReference<Window> found = new AtomicReference<Window>();
		waitFor("window " + title, () -> {
			for (Window w : Window.getWindows()) {
				// Only dialogs and frames have titles; other windows are skipped.
				String t = w instanceof Dialog ? ((Dialog) w).getTitle() : w instanceof Frame ? ((Frame) w).getTitle() : null;
				if (w.isShowing() && t != null && t.contains(title)) {
					found.set(w);
					return true;
				}
			}
			return false;
		});
		// Lets the dialog's pending events run before the test uses it.
		idle();
		return found.get();
	}

	@SuppressWarnings("unchecked")
	static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component k : c.getComponents()) {
			// Text is matched against button text only. With null text, the first component of the
			// type wins, searched depth-first.
			if (type.isInstance(k) && (text == null
					|| (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()))))
				return (T) k;
			if (k instanceof Container) {
				T t = find((Container) k, type, text);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/** Presses a dialog's button without waiting (it may open the next modal dialog). */
	static void press(Window w, String text) {
		AbstractButton b = find(w, AbstractButton.class, text);
		assertNotNull("button " + text, b);
		// Posted later because the click may open the next modal dialog.
		later(() -> b.doClick(0));
	}

	/** The message of the showing JOptionPane with that title, which is then closed with OK. */
	static String message(String title) {
		Window w = window(title);
		String text = String.valueOf(find(w, JOptionPane.class, null).getMessage());
		press(w, "OK");
		waitFor("closed " + title, () -> !w.isShowing());
		return text;
	}

	/** Chooses a file in the showing file chooser with that title. */
	static void chooseFile(String title, File f) {
		JFileChooser fc = find(window(title), JFileChooser.class, null);
		String name = f.getName();
		later(() -> {
			// Selects the filter whose first extension the name ends with, before the file is set
			// and approved.
			for (javax.swing.filechooser.FileFilter filter : fc.getChoosableFileFilters())
				if (filter instanceof javax.swing.filechooser.FileNameExtensionFilter
						&& name.endsWith("." + ((javax.swing.filechooser.FileNameExtensionFilter) filter).getExtensions()[0]))
					fc.setFileFilter(filter);
			fc.setSelectedFile(f);
			fc.approveSelection();
		});
		idle();
	}

	/** Sets the editor labelled so in a parameter grid (a spinner or a text field). */
	static void param(Window w, String label, Object value) {
		javax.swing.JLabel l = null;
		// With duplicate labels, the last match wins.
		for (javax.swing.JLabel k : all(w, javax.swing.JLabel.class))
			if (label.equals(k.getText()))
				l = k;
		if (l == null) {
			StringBuilder names = new StringBuilder();
			for (javax.swing.JLabel k : all(w, javax.swing.JLabel.class))
				names.append('[').append(k.getText()).append(']');
			fail("no label " + label + " among " + names);
		}
		// The editor is found through the label's labelFor.
		Component c = l.getLabelFor();
		edt(() -> {
			if (c instanceof javax.swing.JSpinner)
				((javax.swing.JSpinner) c).setValue(value);
			else
				((javax.swing.JTextField) c).setText(String.valueOf(value));
			return null;
		});
		idle();
	}

	static <T extends Component> java.util.List<T> all(Container c, Class<T> type) {
		java.util.List<T> list = new java.util.ArrayList<T>();
		for (Component k : c.getComponents()) {
			if (type.isInstance(k))
				list.add(type.cast(k));
			if (k instanceof Container)
				list.addAll(all((Container) k, type));
		}
		return list;
	}

	void mouse(int id, int x, int y, int modifiers, int clicks) {
		WaveformPlot p = we.getPlot();
		edt(() -> {
			// The button is always BUTTON1, even when the modifiers name button 3.
			p.dispatchEvent(new MouseEvent(p, id, System.currentTimeMillis(), modifiers, x, y, clicks, false, MouseEvent.BUTTON1));
			return null;
		});
	}

	/** A left-button drag in pixels, as press, drag steps and release. */
	void drag(int x0, int y0, int x1, int y1, int modifiers) {
		mouse(MouseEvent.MOUSE_PRESSED, x0, y0, modifiers, 1);
		// Four equal steps by integer division, e.g. x0 = 100 and x1 = 500 give 200, 300, 400 and
		// 500.
		for (int i = 1; i <= 4; i++)
			mouse(MouseEvent.MOUSE_DRAGGED, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, modifiers, 1);
		mouse(MouseEvent.MOUSE_RELEASED, x1, y1, modifiers, 1);
		idle();
	}

	int px(float x) {
		return we.getPlot().convertX(x);
	}

	int py(float y) {
		return we.getPlot().convertY(y);
	}
}
