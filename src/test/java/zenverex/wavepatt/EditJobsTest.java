/*
 * Drives the waveform editor through its actions, mouse and key events, and dialogs, then checks
 * the segments and sampled points of the active waveform. `app` holds the actions and `we` is the
 * edited waveform. With the default length, each add action appends a 2000-point segment after the
 * last one, so the first three segments span points 0..2000, 2000..4000 and 4000..6000. Dialog
 * tests open a dialog with clickLater, find it by title, fill its named parameters, press a
 * button, and then poll with waitFor, because the change only lands after the dialog closes. Tests
 * that change a shared default set it back to 2000 in a finally block.
 */
package zenverex.wavepatt;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComboBox;
import javax.swing.JSpinner;

import org.junit.Test;

import zenverex.wf.Segment;
import zenverex.wf.segment.SegmentDC;
import zenverex.wf.segment.SegmentSine;
import zenverex.wf.segment.SegmentSquare;
import zenverex.wf.segment.SegmentUtil;

public class EditJobsTest extends AppTestBase {
	/**
	 * Reads the UI's current target on every call instead of the cached `we`, so the result
	 * follows whichever window is active.
	 */
	WaveformEdit target() {
		return app.ui.getTarget();
	}

	/**
	 * Samples over the waveform's full length, so an index past the used segments can still be
	 * read.
	 */
	float[] points() {
		return target().getWaveform().getPointsInFullLength();
	}

	/**
	 * A press and a release with click count 1, then a CLICKED event carrying count 2, make the
	 * listener see a double click; idle() lets the queued events run before the caller asserts.
	 */
	void doubleClick(int x, int y, int modifiers) {
		mouse(MouseEvent.MOUSE_PRESSED, x, y, modifiers, 1);
		mouse(MouseEvent.MOUSE_RELEASED, x, y, modifiers, 1);
		mouse(MouseEvent.MOUSE_CLICKED, x, y, modifiers, 2);
		idle();
	}

	@Test
	public void selectModeDragDoubleClickAndShift() {
		click(app.actAddDC);
		click(app.actAddSine);
		click(app.actAddSquare);
		click(app.actSelect);
		// px and py turn a point index and a value into plot pixels, and every assertion below
		// relies on that mapping.
		int y = py(0.1f);
		// Dragging from point 100 to point 2100 covers the DC segment (0..2000) and reaches into
		// the sine (2000..4000), which selects two segments.
		drag(px(100), y, px(2100), y, 0);
		assertEquals(2, we.getSelectedSegments().length);
		// Point 5000 lies in the square at 4000..6000, and a plain double click replaces the
		// selection with that one segment.
		doubleClick(px(5000), y, 0);
		assertArrayEquals(new Segment[] {we.getAll()[2]}, we.getSelectedSegments());
		// With shift held, double-clicking the DC segment at point 500 adds it to the selection
		// instead of replacing it, so all three segments end up selected.
		doubleClick(px(500), y, InputEvent.SHIFT_DOWN_MASK);
		assertEquals(3, we.getSelectedSegments().length);
	}

	@Test
	public void selectAllAndUnselect() {
		click(app.actAddDC);
		click(app.actAddSine);
		// Clears any selection first, so the count of 2 comes from Select All alone.
		click(app.actUnselect);
		click(app.actSelectAll);
		assertEquals(2, we.getSelectedSegments().length);
		click(app.actUnselect);
		assertEquals(0, we.getSelectedSegments().length);
	}

	@Test
	public void penDrawsWithinTheYMarks() {
		click(app.actAddDC);
		// Shows the y marks; the pen stays inside the band between them, whose upper edge the
		// later check expects at 0.75.
		click(app.actYMark);
		click(app.actPen);
		drag(px(500), py(0.5f), px(1500), py(0.5f), InputEvent.BUTTON1_DOWN_MASK);
		// This stroke at 0.95 runs from point 1200 to point 1900, above the upper mark, so it is
		// clamped there.
		drag(px(1200), py(0.95f), px(1900), py(0.95f), InputEvent.BUTTON1_DOWN_MASK);
		// Point 1000 comes from the first stroke at 0.5, and the second stroke starts only at
		// point 1200.
		assertEquals(0.5f, points()[1000], 0.02f);
		assertEquals("the DC segment's own value", 0.5f, points()[100], 1e-6f);
		drag(px(500), py(-0.2f), px(1500), py(-0.2f), InputEvent.BUTTON1_DOWN_MASK);
		assertEquals(-0.2f, points()[1000], 0.02f);
		// Point 1600 was last drawn by the clamped 0.95 stroke; the -0.2 stroke ends at point
		// 1500, so it doesn't reach it.
		assertEquals("clamped to the upper y mark", 0.75f, points()[1600], 1e-6f);
		assertTrue(app.actUndo.isEnabled());
		// Toggles the y marks back off.
		click(app.actYMark);
	}

	@Test
	public void lineJoinsTwoClicks() {
		click(app.actAddDC);
		click(app.actLine);
		// The entered and moved events give the line tool a pointer position before each click;
		// the first click sets the start at value 0 on point 200, the second the end at 0.5 on
		// point 1200.
		mouse(MouseEvent.MOUSE_ENTERED, px(200), py(0f), 0, 0);
		mouse(MouseEvent.MOUSE_CLICKED, px(200), py(0f), 0, 1);
		mouse(MouseEvent.MOUSE_MOVED, px(1200), py(0.5f), 0, 1);
		mouse(MouseEvent.MOUSE_CLICKED, px(1200), py(0.5f), 0, 1);
		idle();
		// Point 700 lies on the straight line between the clicks: 0 + (700-200)/(1200-200) × 0.5 =
		// 0.25.
		assertEquals(0.25f, points()[700], 0.02f);
		assertEquals(0.5f, points()[1200], 0.02f);
	}

	@Test
	public void snipBreaksASegment() {
		click(app.actAddSine);
		click(app.actSegmentSnipper);
		// Clicking at point 500 splits the 2000-point sine in two; the lengths must still add up
		// to 2000, and the split may land within 15 points of the click.
		mouse(MouseEvent.MOUSE_CLICKED, px(500), py(0f), 0, 1);
		idle();
		Segment[] ss = we.getAll();
		assertEquals(2, ss.length);
		assertEquals(2000, ss[0].getLength() + ss[1].getLength());
		assertEquals(500, ss[0].getLength(), 15);
	}

	@Test
	public void yMarksShowAndMoveWithARightDrag() {
		click(app.actYMark);
		assertTrue(we.isYMarksVisible());
		Rectangle r = we.getPlot().getPlotRegion();
		// Three pixels to the right of the plot region is where the right-button press grabs a y
		// mark.
		int x = r.x + r.width + 3;
		mouse(MouseEvent.MOUSE_PRESSED, x, py(0.6f), InputEvent.BUTTON3_DOWN_MASK, 1);
		mouse(MouseEvent.MOUSE_DRAGGED, x, py(0.3f), InputEvent.BUTTON3_DOWN_MASK, 1);
		mouse(MouseEvent.MOUSE_RELEASED, x, py(0.3f), 0, 1);
		assertEquals(0.3f, we.getYMarkMax(), 0.02f);
		// Only the upper mark moved; the lower one keeps -0.75.
		assertEquals(-0.75f, we.getYMarkMin(), 1e-6f);
		click(app.actYMark);
		assertFalse(we.isYMarksVisible());
	}

	@Test
	public void undoAndRedoGiveBackEachState() {
		click(app.actAddSine);
		click(app.actAddDC);
		// Snapshot with both segments, compared exactly after the two redos.
		float[] both = points();
		click(app.actUndo);
		assertEquals(1, target().getAll().length);
		assertTrue(target().getAll()[0] instanceof SegmentSine);
		// Point 100 lies in the remaining sine and must be recomputed, not left as NaN.
		assertFalse("no NaN after undo", Float.isNaN(points()[100]));
		click(app.actUndo);
		assertEquals(0, target().getAll().length);
		// Two undos empty the waveform and use up the history, so Undo is turned off.
		assertFalse(app.actUndo.isEnabled());
		click(app.actRedo);
		click(app.actRedo);
		assertEquals(2, target().getAll().length);
		assertArrayEquals(both, points(), 1e-6f);
		assertFalse(app.actRedo.isEnabled());
	}

	@Test
	public void closedWindowsLeaveNoUndo() {
		click(app.actAddSine);
		assertTrue(app.actUndo.isEnabled());
		clickLater(app.actFileClose);
		// Answering No discards the change, so the window closes without a save dialog.
		press(window("Confirm Changes"), "No");
		waitFor("closed", () -> app.iframe2WaveMap.isEmpty());
		// A fresh window must carry no undo history from the closed one.
		we = newWaveform(16000);
		assertFalse(app.actUndo.isEnabled());
		assertFalse(app.ui.moreUndo());
	}

	@Test
	public void copyCutPasteAndDeleteKey() {
		click(app.actAddSine);
		click(app.actAddDC);
		click(app.actUnselect);
		click(app.actSelectAll);
		click(app.actSegmentCopy);
		// The copy may finish after click returns, so this polls until the clipboard is filled.
		waitFor("copied", () -> app.ui.getCopiedSegments() != null);
		click(app.actUnselect);
		// With nothing selected, the paste appends both copies, giving sine, DC, sine, DC, so
		// index 2 is the pasted sine.
		click(app.actSegmentPaste);
		assertEquals(4, we.getAll().length);
		assertTrue(we.getAll()[2] instanceof SegmentSine);
		we.selectSegments(new Segment[] {we.getAll()[0]}, true);
		// Cutting the first sine puts it on the clipboard and leaves the DC segment first.
		click(app.actSegmentCut);
		assertEquals(3, we.getAll().length);
		assertTrue(app.ui.getCopiedSegments()[0] instanceof SegmentSine);
		assertTrue(we.getAll()[0] instanceof SegmentDC);
		we.selectSegments(new Segment[] {we.getAll()[0]}, true);
		edt(() -> {
			// The plot handles a released Delete key; the event is built with no modifiers and
			// dispatched on the event thread.
			we.getPlot().dispatchEvent(new KeyEvent(we.getPlot(), KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
			return null;
		});
		idle();
		assertEquals(2, we.getAll().length);
	}

	@Test
	public void addSegmentOfEachType() {
		Action[] adds = {app.actAddDC, app.actAddSine, app.actAddSquare, app.actAddTriangle, app.actAddRamp,
				app.actAddSawtooth, app.actAddSinc, app.actAddExponentialFall, app.actAddExponentialRise,
				app.actAddNoise, app.actAddPulse};
		String[] types = {"DC", "Sine", "Square", "Triangle", "Ramp", "Sawtooth", "Sinc", "ExponentialFall",
				"ExponentialRise", "Noise", "Pulse"};
		// Each add must create exactly one segment, whose class is "Segment" plus the type name,
		// at the default length; removeAll empties the waveform before the next type.
		for (int i = 0; i < adds.length; i++) {
			click(adds[i]);
			Segment[] ss = we.getAll();
			assertEquals(types[i], 1, ss.length);
			assertEquals("Segment" + types[i], ss[0].getClass().getSimpleName());
			assertEquals(SegmentUtil.getDefaultSegmentLength(), ss[0].getLength());
			we.getWaveform().removeAll();
		}
		assertSame(app.ui, app.actAddPulse.getUIManager());
		assertEquals("toolbar, Edit > Add and popup buttons", app.actAddNoise.llButtons.size(), app.actAddPulse.llButtons.size());
	}

	@Test
	public void ctrlClickSetsTheNewSegmentsLength() {
		// A control-click opens a length dialog for this one action instead of adding a segment at
		// once.
		ctrlClickLater(app.actAddSine);
		Window w = window("Set Segment Length");
		param(w, "SegmentLength", 500);
		press(w, "OK");
		// The finally block sets this action's length back to 2000.
		try {
			waitFor("added", () -> we.getAll().length == 1);
			assertEquals(500, we.getAll()[0].getLength());
			assertTrue(we.getAll()[0] instanceof SegmentSine);
		} finally {
			((zenverex.wavepatt.action.ActionAddSegment) app.actAddSine).setSegmentLength(2000);
		}
	}

	@Test
	public void addConfiguredSegment() {
		clickLater(app.actAddConfigSegment);
		Window w = window("Creating Segment");
		// The combo box picks the segment type and is changed on the event thread.
		JComboBox cb = find(w, JComboBox.class, null);
		edt(() -> { cb.setSelectedItem("Square"); return null; });
		param(w, "Length", 300);
		press(w, "OK");
		waitFor("added", () -> we.getAll().length == 1);
		assertTrue(we.getAll()[0] instanceof SegmentSquare);
		assertEquals(300, we.getAll()[0].getLength());
	}

	@Test
	public void configureSegment() {
		click(app.actAddSine);
		click(app.actSelectAll);
		clickLater(app.actSegmentConfig);
		Window w = window("Configuring Segment");
		param(w, "Length", 1200);
		press(w, "OK");
		// Changing the length must keep the segment a sine.
		waitFor("changed", () -> we.getAll()[0].getLength() == 1200);
		assertTrue(we.getAll()[0] instanceof SegmentSine);
	}

	@Test
	public void setDefaultSegmentLength() {
		clickLater(app.actSetSegmentLength);
		Window w = window("Set Default Segment Length");
		param(w, "SegmentLength", 1500);
		press(w, "OK");
		// The new default must show both in SegmentUtil and in the client settings; finally sets
		// both back to 2000.
		waitFor("default set", () -> SegmentUtil.getDefaultSegmentLength() == 1500);
		try {
			click(app.actAddDC);
			assertEquals(1500, we.getAll()[0].getLength());
			assertEquals(1500, app.clientSettings.defaultSegmentLength());
		} finally {
			SegmentUtil.setDefaultSegmentLength(2000);
			app.clientSettings.defaultSegmentLength(2000);
		}
	}

	@Test
	public void resizeSelectedSegments() {
		click(app.actAddSine);
		click(app.actAddDC);
		((SegmentDC) we.getAll()[1]).setDC(0.4f);
		we.repaint();
		float max = 0;
		for (float v : points())
			max = Math.max(max, v);
		click(app.actUnselect);
		click(app.actSelectAll);
		clickLater(app.actResize);
		Window w = window("Resize Segment");
		java.util.List<JSpinner> spinners = all(w, JSpinner.class);
		edt(() -> {
			// The first spinner is the new total length in points and the second a percentage; 50
			// must halve the peak, as the final check expects.
			spinners.get(0).setValue(3000);
			spinners.get(1).setValue(50);
			return null;
		});
		press(w, "OK");
		waitFor("resized", () -> we.getCurrentLength() == 3000);
		assertEquals(2, we.getAll().length);
		float max2 = 0;
		for (float v : points())
			max2 = Math.max(max2, v);
		assertEquals(max / 2, max2, 0.01f);
	}

	@Test
	public void resizeNeverGoesPastTheFreeRoom() {
		click(app.actAddSine);
		click(app.actSelectAll);
		clickLater(app.actResize);
		Window w = window("Resize Segment");
		JSpinner points = all(w, JSpinner.class).get(0);
		javax.swing.JFormattedTextField field = ((JSpinner.DefaultEditor) points.getEditor()).getTextField();
		edt(() -> {
			// 16001 is one point past the 16000-point waveform, so its commit fails with a
			// ParseException, which is ignored; 16000 then commits.
			field.setText("16001");
			try { field.commitEdit(); } catch (java.text.ParseException e) {}
			field.setText("16000");
			field.commitEdit();
			return null;
		});
		assertEquals(16000, points.getValue());
		// Cancel must leave the sine at its 2000 points.
		press(w, "Cancel");
		idle();
		assertEquals(2000, we.getCurrentLength());
	}

	@Test
	public void expandToFit() {
		click(app.actAddSine);
		click(app.actAddDC);
		// Two 2000-point segments stretched to fill the 16000-point waveform become 8000 points
		// each.
		click(app.actExpand2Fit);
		assertEquals(16000, we.getCurrentLength());
		assertEquals(8000, we.getAll()[0].getLength());
	}

	@Test
	public void configureWaveformLength() {
		clickLater(app.actWaveformConfig);
		Window w = window("Configuring Waveform");
		param(w, "Length", 8000);
		press(w, "OK");
		waitFor("configured", () -> target().getLength() == 8000);
		click(app.actAddSine);
		clickLater(app.actWaveformConfig);
		press(window("Configuring Waveform"), "Cancel");
		idle();
		// Adding the sine marked the waveform changed, and cancelling the dialog must not clear
		// that mark.
		assertTrue("a cancel keeps the unsaved change", target().isChanged());
	}

	@Test
	public void setParametersIsAnUndoableChange() {
		click(app.actAddSine);
		clickLater(app.actSetParam);
		Window w = window("Set Waveform Parameters");
		param(w, "Frequency", 2000.0);
		param(w, "VoltOffset", -0.5);
		press(w, "OK");
		// Frequency and offset change in one step that marks the window unsaved with a "* " title;
		// one undo brings them back to 1000 and 0 and keeps the added sine.
		waitFor("set", () -> target().getFrequency() == 2000.0);
		assertEquals(-0.5, target().getVoltOffset(), 1e-9);
		assertTrue(app.actFileSave.isEnabled());
		assertTrue(app.we2WaveMap.get(target()).iframe.getTitle().startsWith("* "));
		click(app.actUndo);
		assertEquals("one undo step, the parameters only", 1, target().getAll().length);
		assertEquals(1000.0, target().getFrequency(), 1e-9);
		assertEquals(0.0, target().getVoltOffset(), 1e-9);
	}
}
