/*
 * Checks PlotPanel's pixel and data conversion, pixel zoom, axis factors and ticks, and PlotPS set
 * growth and clearing, mostly on a 600 by 400 panel showing x 0..999 and y -1..1.
 */
package zenverex.plot;

import static org.junit.Assert.*;

import java.awt.Rectangle;

import org.junit.Before;
import org.junit.Test;

public class PlotPanelTest {
	PlotPanel plot;

	@Before
	public void sized() {
		plot = new PlotPanel();
		plot.setSize(600, 400);
		plot.setXRange(0, 999);
		plot.setYRange(-1, 1);
	}

	@Test
	public void pixelsAndDataConvertBothWays() {
		Rectangle r = plot.getPlotRegion();
		// The region spans lrx - ulx + 1 pixels, so its last column and last row map exactly to
		// xMax and yMin.
		assertEquals(0f, plot.convertX(r.x), 1e-4f);
		assertEquals(999f, plot.convertX(r.x + r.width - 1), 1e-3f);
		assertEquals(1f, plot.convertY(r.y), 1e-6f);
		assertEquals(-1f, plot.convertY(r.y + r.height - 1), 1e-6f);
		assertEquals(r.x + r.width - 1, plot.convertX(999f));
		assertEquals(r.y + r.height - 1, plot.convertY(-1f));
		// Conversion is linear and unclamped, so pixels up to 50 outside the region also survive
		// the round trip.
		for (int px = r.x - 50; px < r.x + r.width + 50; px += 7)
			assertEquals("round trip at " + px, px, plot.convertX(plot.convertX(px)));
		assertTrue("extrapolates left of the region", plot.convertX(r.x - 10) < 0);
		assertEquals(999f / (r.width - 1), plot.getXScale(), 1e-6f);
	}

	@Test
	public void scaleIsFiniteBeforeLayout() {
		PlotPanel fresh = new PlotPS();
		// A new panel has size 0, yet _layout keeps lrx at least ulx + 1, so the scale stays
		// finite and positive.
		assertTrue(Float.isFinite(fresh.getXScale()) && fresh.getXScale() > 0);
		assertEquals(16000, fresh.getLength());
	}

	@Test
	public void zoomAndZoomi() {
		Rectangle r = plot.getPlotRegion();
		// The top pixel maps to yMax and the bottom to yMin, which is why zoomi passes the bottom
		// as the lower y.
		plot.zoomi(r.x, r.y, r.x + r.width - 1, r.y + r.height - 1);
		assertArrayEquals("the region itself leaves the view", new float[] {0, 999}, plot.getXRange(), 1e-3f);
		assertArrayEquals(new float[] {-1, 1}, plot.getYRange(), 1e-6f);
		plot.zoomi(r.x + 10, r.y, r.x + r.width - 1 + 10, r.y + r.height - 1);
		float shift = 10 * plot.getXScale();
		assertArrayEquals("a shifted rectangle pans", new float[] {shift, 999 + shift}, plot.getXRange(), 1e-2f);
		plot.zoom(100, -0.5f, 300, 0.5f);
		assertArrayEquals(new float[] {100, 300}, plot.getXRange(), 0f);
		assertArrayEquals(new float[] {-0.5f, 0.5f}, plot.getYRange(), 0f);
		int mid = plot.convertY(0f);
		plot.zoomi(plot.convertX(150f), mid - 10, plot.convertX(250f), mid + 10);
		assertEquals(150f, plot.getXRange()[0], 0.5f);
		assertEquals(250f, plot.getXRange()[1], 0.5f);
	}

	@Test
	public void axisFactorsAndUnits() {
		assertEquals(1.0, plot.xAxisFactor, 0);
		assertEquals(1.0, plot.yAxisFactor, 0);
		plot.setLength(1000);
		plot.setFrequency(1000);
		plot.setAmplitude(2.0);
		plot.setTimeShowing(true);
		plot.setVoltShowing(true);
		// Worked: 1 / (1000 * 1000) is 1e-6 s, and two multiplications by 1000 give 1 in us;
		// amplitude 2 halves to a y factor of 1.
		assertEquals("us", plot.curr_unit);
		assertEquals(1.0, plot.xAxisFactor, 1e-9);
		assertEquals(1.0, plot.yAxisFactor, 1e-9);
		plot.setFrequency(0.5);
		assertEquals("ms", plot.curr_unit);
		assertEquals(2.0, plot.xAxisFactor, 1e-9);
		plot.setFrequency(1e-4);
		assertEquals("s", plot.curr_unit);
		assertEquals(10.0, plot.xAxisFactor, 1e-9);
		plot.setFrequency(1e7);
		// 1e-10 s only reaches 0.1 after three steps because ns is the last unit, so the factor
		// stays below 1.
		assertEquals("ns", plot.curr_unit);
		assertEquals(0.1, plot.xAxisFactor, 1e-9);
		plot.setTimeShowing(false);
		plot.setVoltShowing(false);
		assertEquals(1.0, plot.xAxisFactor, 0);
		assertEquals(1.0, plot.yAxisFactor, 0);
	}

	@Test
	public void ticksFallOnRoundLabels() {
		java.util.List<Object[]> ticks = PlotPanel._ticks(-1, 1, 100, 0, 5);
		// Range -100..100 over 5 ticks gives a raw step of 40, rounded up to 50: ticks at -100,
		// -50, 0, 50 and 100.
		assertEquals("-100", ticks.get(0)[0]);
		assertEquals(-1f, (Float) ticks.get(0)[1], 1e-6f);
		assertEquals("0", ticks.get(2)[0]);
		assertEquals(5, ticks.size());
		java.util.List<Object[]> volts = PlotPanel._ticks(-1, 1, 0.05, -0.5, 4);
		// The shown range -0.55..-0.45 over 4 gives raw 0.025 and step 0.05, labelled with two
		// decimals.
		assertEquals("-0.55", volts.get(0)[0]);
	}

	@Test
	public void pointSetsAndClear() {
		PlotPS ps = new PlotPS();
		ps.setColor(2, java.awt.Color.gray);
		ps.addPoint(2, 1f, 0.5f, true);
		ps.addPoint(0.5f, 0.25f);
		// setColor(2) created sets 0 to 2, and addPoint without a set index uses set 0, so no set
		// is added.
		assertEquals(3, ps.pointsets.size());
		ps.setTitle("kept");
		ps.clear(false);
		assertEquals(3, ps.pointsets.size());
		assertTrue(((java.util.List) ps.pointsets.get(2)).isEmpty());
		assertEquals("kept", ps.title);
		ps.clear(true);
		assertNull(ps.title);
	}
}
