/*
 * Drives the waveform view's pan, zoom, point-connection, axis-unit and status-bar actions through
 * app actions and synthetic mouse events, then checks the plot's ranges and the status text. The
 * helpers x() and y() read the plot's current point and value ranges. status() joins the status
 * bar's text fields, so assertions can match a value with its unit, as in " ns|". Tests that enter
 * pan or zoom mode click actSelect at their end.
 */
package zenverex.wavepatt;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JTextField;

import org.junit.Test;

public class ViewJobsTest extends AppTestBase {
	float[] x() {
		return we.getPlot().getXRange();
	}

	float[] y() {
		return we.getPlot().getYRange();
	}

	String status() {
		// Each field's text is followed by '|', so a unit is always followed by '|' and can be
		// told apart from a longer word.
		StringBuilder sb = new StringBuilder();
		for (JTextField t : all(app.ui.getStatusBar(), JTextField.class))
			sb.append(t.getText()).append('|');
		return sb.toString();
	}

	float statusY() {
		// Takes the number after "Y = " from the joined text, so "X = 8000 ns|Y = 1.1 volt|" gives
		// 1.1; with no match the whole text is parsed and parseFloat throws.
		return Float.parseFloat(status().replaceAll(".*Y = (-?[\\d.]+).*", "$1"));
	}

	@Test
	public void panByDragWheelAndCtrlArrows() {
		click(app.actPan);
		float scale = we.getPlot().getXScale();
		drag(px(8000), py(0f), px(8000) + 100, py(0f), InputEvent.BUTTON1_DOWN_MASK);
		// A 100-pixel drag to the right moves the left edge to about 100 pixels' worth of points
		// below zero, within two pixels.
		assertEquals(-100 * scale, x()[0], 2 * scale);
		// Panning only shifts the range: the 16000-point span 0..15999 keeps its width.
		assertEquals(15999, x()[1] - x()[0], 1);
		float left = x()[0];
		click(app.actPanRight);
		assertTrue("the contents move right", x()[0] < left);
		assertEquals(15999, x()[1] - x()[0], 1);
		click(app.actPanUp);
		assertTrue("the contents move up", y()[1] < 1f);
		// The two-unit span from -1 to 1 is kept while the view moves.
		assertEquals(2f, y()[1] - y()[0], 1e-4f);
		Rectangle r = we.getPlot().getPlotRegion();
		float before = x()[0];
		edt(() -> {
			we.getPlot().dispatchEvent(new MouseWheelEvent(we.getPlot(), MouseEvent.MOUSE_WHEEL, 0, 0,
					r.x + r.width / 2, r.y + r.height - 1, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1));
			return null;
		});
		assertTrue("the wheel at the bottom edge pans right", x()[0] > before);
		click(app.actSelect);
	}

	@Test
	public void zoomRectangle() {
		click(app.actZoomUser);
		drag(px(2000), py(0.5f), px(6000), py(-0.5f), 0);
		// Points per pixel when the 16000 points fill the plot width, so the tolerances below
		// allow two pixels.
		float scale = 16000f / we.getPlot().getPlotRegion().width;
		assertEquals(2000, x()[0], 2 * scale);
		assertEquals(6000, x()[1], 2 * scale);
		assertEquals(-0.5f, y()[0], 0.02f);
		assertEquals(0.5f, y()[1], 0.02f);
		click(app.actSelect);
	}

	@Test
	public void zoomInOutAndFit() {
		click(app.actZoomIn);
		// Zooming in keeps the middle 80% of each range: 15999 × 0.1 = 1599.9 and 15999 × 0.9 =
		// 14399.1, and ±1 becomes ±0.8.
		assertArrayEquals(new float[] {1599.9f, 14399.1f}, x(), 0.01f);
		assertArrayEquals(new float[] {-0.8f, 0.8f}, y(), 1e-5f);
		click(app.actZoomOut);
		// 12799.2 is the zoomed-in width (14399.1 − 1599.9), so zooming out must widen it.
		assertTrue(x()[1] - x()[0] > 12799.2f);
		click(app.actZoomIn);
		click(app.actZoomFit);
		// Fit returns the exact full ranges, so the tolerance is zero.
		assertArrayEquals(new float[] {0, 15999}, x(), 0f);
		assertArrayEquals(new float[] {-1, 1}, y(), 0f);
	}

	@Test
	public void connectPointsAndRefresh() {
		click(app.actAddSine);
		assertTrue(we.getPlot().getConnected());
		click(app.actLineDot);
		assertFalse(we.getPlot().getConnected());
		click(app.actRefresh);
		// A refresh between the two toggles must not disturb them: the second toggle restores
		// connected drawing.
		click(app.actLineDot);
		assertTrue(we.getPlot().getConnected());
	}

	@Test
	public void axesChangeToTimeAndVoltsAndBack() {
		click(app.actAddSine);
		we.setAmplitude(2);
		we.setVoltOffset(0.5);
		click(app.actAxesChange);
		WaveformPlot p = we.getPlot();
		assertTrue(we.isTimeShowing() && p.isTimeShowing() && p.isVoltShowing());
		// 1 kHz over 16000 points: 62.5 ns a point; 2 Vpp: 1 V for y = 1, labelled 1 V + offset
		assertEquals("ns", p.curr_unit);
		assertEquals(62.5, p.xAxisFactor, 1e-9);
		assertEquals(1, p.yAxisFactor, 1e-9);
		mouse(MouseEvent.MOUSE_MOVED, px(8000), py(0.6f), 0, 0);
		assertTrue(status(), status().contains(" ns|") && status().contains(" volt|"));
		// With offset 0.5, y = 0.6 reads as 0.6 × 1 + 0.5 = 1.1.
		assertEquals(1.1f, statusY(), 0.01f);
		we.setVoltOffset(-0.5);
		mouse(MouseEvent.MOUSE_MOVED, px(8000), py(0.6f), 0, 0);
		// A negative offset shifts the same point down: 0.6 − 0.5 = 0.1.
		assertEquals(0.1f, statusY(), 0.01f);
		click(app.actAxesChange);
		assertFalse(p.isTimeShowing() || p.isVoltShowing());
		assertEquals(1.0, p.xAxisFactor, 0);
		mouse(MouseEvent.MOUSE_MOVED, px(8000), py(0.5f), 0, 0);
		// Back on the plain axes, the status shows points and percent again.
		assertTrue(status(), status().contains(" points|") && status().contains(" %|"));
	}

	@Test
	public void statusBarShowsCursorLengthAndMode() {
		click(app.actAddSine);
		mouse(MouseEvent.MOUSE_MOVED, px(4000), py(0.5f), 0, 0);
		String s = status();
		int x = Integer.parseInt(s.replaceAll(".*X = (-?\\d+).*", "$1"));
		assertEquals(4000, x, 2 * we.getPlot().getXScale());
		// On the plain axes, y = 0.5 reads as 50 percent.
		assertEquals(50f, statusY(), 1.5f);
		assertTrue(s, s.contains("Length = 2000"));
	}
}
