/*
 * Exercises the app's window-level and help actions: switching between waveform windows,
 * cascading, maximizing and restoring frames, the help and About windows, and the plot's
 * right-click menu. Effects that appear later on the event thread are polled with waitFor rather
 * than checked once. itemOf finds a menu item for an action anywhere in a menu tree. helpLoaded
 * reads a private field of the help action by reflection, so the help test can wait until help is
 * ready before clicking.
 */
package zenverex.wavepatt;

import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.JEditorPane;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.junit.Test;

public class WindowHelpJobsTest extends AppTestBase {
	@Test
	public void nextPreviousAndSwitchFromTheWindowMenu() {
		// Two new waveforms make three windows in all, with the starting one.
		WaveformEdit second = newWaveform(16000);
		WaveformEdit third = newWaveform(16000);
		click(app.actWindowNext);
		// The newest window is the target, so "next" must move away from third.
		waitFor("next", () -> app.ui.getTarget() != third);
		WaveformEdit next = app.ui.getTarget();
		click(app.actWindowPrevious);
		waitFor("previous", () -> app.ui.getTarget() == third);
		// The starting waveform's radio item in the window menu switches back to it.
		JMenuItem first = app.we2WaveMap.get(we).radioButtonMenuItem;
		edt(() -> { first.doClick(0); return null; });
		waitFor("switched", () -> app.ui.getTarget() == we);
		assertNotNull(next);
		assertNotSame(second, third);
	}

	@Test
	public void arrangeMaximizeAndRestoreAll() throws Exception {
		newWaveform(16000);
		newWaveform(16000);
		for (JInternalFrame f : app.iframe2WaveMap.keySet())
			edt(() -> { f.setLocation(0, 0); return null; });
		click(app.actWindowCascade);
		java.util.Set<java.awt.Point> places = new java.util.HashSet<java.awt.Point>();
		for (JInternalFrame f : app.iframe2WaveMap.keySet())
			places.add(f.getLocation());
		// Three distinct locations: the starting window plus the two added ones.
		assertEquals("each window in its own place", 3, places.size());
		click(app.actWindowMax);
		for (JInternalFrame f : app.iframe2WaveMap.keySet())
			assertTrue(f.isMaximum());
		click(app.actWindowRestore);
		for (JInternalFrame f : app.iframe2WaveMap.keySet())
			assertFalse(f.isMaximum());
	}

	@Test
	public void helpOpensAtTheHomePage() {
		waitFor("help set loaded", WindowHelpJobsTest::helpLoaded);
		clickLater(app.actHelp);
		Window help = window("Wave Editor Help");
		waitFor("home page", () -> {
			JEditorPane page = find(help, JEditorPane.class, null);
			// The page is checked only once it has been set, and it must be the editor's home
			// page.
			return page != null && page.getPage() != null && page.getPage().toString().endsWith("help/editor.html");
		});
		// Disposes the help window so it stays out of the window searches in later tests.
		edt(() -> { help.dispose(); return null; });
	}

	/**
	 * Depth-first search that returns the first item whose action is a, or null when none matches.
	 * A JMenu is itself a JMenuItem, but it is searched rather than matched, so items inside
	 * submenus are found.
	 */
	static JMenuItem itemOf(java.awt.Component[] items, Action a) {
		for (java.awt.Component c : items) {
			if (c instanceof javax.swing.JMenu) {
				JMenuItem m = itemOf(((javax.swing.JMenu) c).getMenuComponents(), a);
				if (m != null)
					return m;
			}
			else if (c instanceof JMenuItem && ((JMenuItem) c).getAction() == a)
				return (JMenuItem) c;
		}
		return null;
	}

	static boolean helpLoaded() {
		try {
			java.lang.reflect.Field f = zenverex.wavepatt.action.ActionHelp.class.getDeclaredField("helpListener");
			f.setAccessible(true);
			// A non-null listener is taken as the sign that the help set has finished loading.
			return f.get(app.actHelp) != null;
		} catch (ReflectiveOperationException e) {
			// A renamed or missing field fails the test instead of being ignored.
			throw new RuntimeException(e);
		}
	}

	@Test
	public void aboutShowsAndOkClosesIt() {
		clickLater(app.actAbout);
		Window about = window("About...");
		assertTrue("large enough for its text", about.getWidth() > 400 && about.getHeight() > 250);
		press(about, "OK");
		waitFor("closed", () -> !about.isShowing());
	}

	@Test
	public void popupMenuOffersTheSameActions() {
		click(app.actAddSine);
		// Zooming in first means that Fit has a visible effect to check.
		click(app.actZoomIn);
		edt(() -> {
			// A right click with the popup-trigger flag set, on the plot at the value 0.
			we.getPlot().dispatchEvent(new MouseEvent(we.getPlot(), MouseEvent.MOUSE_CLICKED, 0, 0, px(1000), py(0f), 1, true, MouseEvent.BUTTON3));
			return null;
		});
		java.util.concurrent.atomic.AtomicReference<JPopupMenu> shown = new java.util.concurrent.atomic.AtomicReference<JPopupMenu>();
		waitFor("popup", () -> {
			// Scans every window, because the popup may be shown in a window of its own; the last
			// showing popup found is kept.
			for (Window w : Window.getWindows())
				for (JPopupMenu m : all(w, JPopupMenu.class))
					if (m.isShowing())
						shown.set(m);
			return shown.get() != null;
		});
		JPopupMenu menu = shown.get();
		JMenuItem item = itemOf(menu.getComponents(), app.actZoomFit);
		assertNotNull(item);
		edt(() -> { item.doClick(0); return null; });
		idle();
		assertArrayEquals(new float[] {0, 15999}, we.getPlot().getXRange(), 0f);
	}
}
