package zenverex.plot;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * A painted plot frame: data ranges, pixel/data conversion, zoom, ticks, grid, tick labels in
 * samples or time and percent or volts, title and legend. Data x is a sample index of a waveform
 * of the given length, data y is normalised to -1..1.
 */
public class PlotPanel extends JPanel {
  static final String[] TIME_UNITS = {"s", "ms", "us", "ns"};
  static final int MARK_ROOM = 12;

  protected float xMin = 0, xMax = 1, yMin = -1, yMax = 1;
  /** Pixel rows of the top (yMax) and bottom (yMin) frame lines; pixel columns of xMin and xMax. */
  protected int uly, lry, ulx, lrx;
  protected Color foreground = Color.black;

  public String curr_unit = TIME_UNITS[0];
  public double xAxisFactor = 1;
  public double yAxisFactor = 1;

  String title;
  Font titleFont;
  int topPadding = 5;
  boolean visibleLabelx = true, visibleLabely = true, visibleLegend = true;
  boolean xExpEnabled = true;
  ArrayList<Object[]> xTicks = new ArrayList<Object[]>(), yTicks = new ArrayList<Object[]>();

  int length = 16000;
  double frequency = 1000.0, amplitude = 0.1, vOffset = 0.0;
  boolean timeShowing, voltShowing;

  public PlotPanel() {
    setBackground(Color.white);
    setPreferredSize(new Dimension(600, 350));
  }

  /** Places the plot area in the current size; the margins hold labels, title and marks. */
  void _layout() {
    FontMetrics fm = getFontMetrics(getFont());
    // The top margin holds the padding, room for marks, and one text line when there is a title.
    int top = topPadding + MARK_ROOM + (title == null ? 0 : fm.getHeight());
    // Wide enough for a y label such as "-0000.000" plus the tick mark and gap.
    ulx = visibleLabely ? fm.stringWidth("-0000.000") + 8 : MARK_ROOM;
    // The max keeps lrx above ulx and lry above uly even in a tiny or unsized panel, so every
    // conversion below divides by a nonzero span.
    lrx = Math.max(ulx + 1, getWidth() - 2 * MARK_ROOM);
    uly = top;
    lry = Math.max(uly + 1, getHeight() - (visibleLabelx ? 2 * fm.getHeight() + 4 : MARK_ROOM));
  }

  public Rectangle getPlotRegion() {
    _layout();
    // The +1 makes the region cover both frame lines, since drawRect draws at ulx..lrx and
    // uly..lry inclusive.
    return new Rectangle(ulx, uly, lrx - ulx + 1, lry - uly + 1);
  }

  public void clipPlotArea(Graphics g) {
    Rectangle r = getPlotRegion();
    g.clipRect(r.x, r.y, r.width, r.height);
  }

  /** Data x per pixel; the layout keeps the area at least one pixel wide, so it is always finite. */
  public float getXScale() {
    _layout();
    return (xMax - xMin) / (lrx - ulx);
  }

  public float convertX(int px) {
    return __convertX(px);
  }

  public float convertY(int py) {
    _layout();
    // The inverse of __convertY: uly maps to yMax and lry to yMin. For example, with -1..1 over
    // rows 17..317, row 167 gives 0.
    return yMax - (py - uly) * (yMax - yMin) / (lry - uly);
  }

  public int convertX(float x) {
    return __convertX(x);
  }

  public int convertY(float y) {
    return __convertY(y);
  }

  protected float __convertX(int px) {
    _layout();
    // The inverse of __convertX(float); ulx maps to xMin and lrx to xMax.
    return xMin + (px - ulx) * (xMax - xMin) / (lrx - ulx);
  }

  protected int __convertX(float x) {
    _layout();
    return Math.round(ulx + (x - xMin) * (lrx - ulx) / (xMax - xMin));
  }

  protected int __convertY(float y) {
    _layout();
    return Math.round(uly + (yMax - y) * (lry - uly) / (yMax - yMin));
  }

  public float[] getXRange() {
    return new float[] {xMin, xMax};
  }

  public float[] getYRange() {
    return new float[] {yMin, yMax};
  }

  public void setXRange(float min, float max) {
    xMin = Math.min(min, max);
    // Equal bounds widen to one unit, so the range never has zero span; setXRange(3, 3) gives
    // 3..4. Arguments may come in either order.
    xMax = (min == max) ? min + 1 : Math.max(min, max);
  }

  public void setYRange(float min, float max) {
    yMin = Math.min(min, max);
    yMax = (min == max) ? min + 1 : Math.max(min, max);
  }

  public void zoom(float xmin, float ymin, float xmax, float ymax) {
    setXRange(xmin, xmax);
    setYRange(ymin, ymax);
  }

  /** Zooms to a rectangle given in pixels. */
  public void zoomi(int left, int top, int right, int bottom) {
    // The bottom pixel gives the lower data y, because pixel rows grow downward.
    zoom(convertX(left), convertY(bottom), convertX(right), convertY(top));
  }

  public void setLength(int length) {
    this.length = length;
    _updateAxes();
  }

  public int getLength() {
    return length;
  }

  public void setFrequency(double frequency) {
    this.frequency = frequency;
    _updateAxes();
  }

  public double getFrequency() {
    return frequency;
  }

  public void setAmplitude(double amplitude) {
    this.amplitude = amplitude;
    _updateAxes();
  }

  public double getAmplitude() {
    return amplitude;
  }

  public void setVOffset(double vOffset) {
    this.vOffset = vOffset;
  }

  public double getVOffset() {
    return vOffset;
  }

  public void setTimeShowing(boolean timeShowing) {
    this.timeShowing = timeShowing;
    _updateAxes();
  }

  public boolean isTimeShowing() {
    return timeShowing;
  }

  public void setVoltShowing(boolean voltShowing) {
    this.voltShowing = voltShowing;
    _updateAxes();
  }

  public boolean isVoltShowing() {
    return voltShowing;
  }

  /**
   * One sample lasts 1 / (frequency * length) s; the unit is the largest in which a sample lasts
   * at least 1, so whole numbers of it stay meaningful.
   */
  void _updateAxes() {
    xAxisFactor = 1;
    if (timeShowing) {
      // For example, frequency 1000 and length 16000 give 6.25e-8 s. After three steps that
      // becomes 62.5 ns, so sample 2 is labelled 125.
      double dt = 1.0 / (frequency * length);
      int u = 0;
      // Scaling stops at ns even if the duration is still below 1 there.
      while (u < TIME_UNITS.length - 1 && dt < 1) {
        dt *= 1000;
        u++;
      }
      curr_unit = TIME_UNITS[u];
      xAxisFactor = dt;
    }
    // y of 1 shows as half the amplitude, so amplitude 0.1 maps the -1..1 range to -0.05..0.05 V.
    yAxisFactor = voltShowing ? amplitude / 2 : 1;
  }

  public void setXExpEnabled(boolean xExpEnabled) {
    this.xExpEnabled = xExpEnabled;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setTitleFont(String fontName) {
    titleFont = Font.decode(fontName);
  }

  public void setTopPadding(int px) {
    topPadding = px;
  }

  public void setVisibleLabelx(boolean visible) {
    visibleLabelx = visible;
  }

  public void setVisibleLabely(boolean visible) {
    visibleLabely = visible;
  }

  public void setVisibleLegend(boolean visible) {
    visibleLegend = visible;
  }

  /** Custom ticks replace the automatic ones of their axis. */
  public void addXTick(String label, float x) {
    xTicks.add(new Object[] {label, x});
  }

  public void addYTick(String label, float y) {
    yTicks.add(new Object[] {label, y});
  }

  /** Drops the formatting when format is set. */
  public void clear(boolean format) {
    if (format) {
      title = null;
      xTicks.clear();
      yTicks.clear();
    }
  }

  protected void paintPanel(Graphics g) {
    g.setColor(getBackground());
    g.fillRect(0, 0, getWidth(), getHeight());
  }

  /** Frame, grid, ticks with their labels, title and legend. */
  protected void drawPlot(Graphics g) {
    _layout();
    FontMetrics fm = g.getFontMetrics();
    // Without volts, y is labelled in percent: a data y of 1 shows as 100.
    double xf = xAxisFactor, yf = voltShowing ? yAxisFactor : 100;
    double yo = voltShowing ? vOffset : 0;
    // Automatic ticks come at about one per 80 pixels across and one per 40 pixels down.
    ArrayList<Object[]> xt = xTicks.isEmpty() ? _ticks(xMin, xMax, xf, 0, (lrx - ulx) / 80) : xTicks;
    ArrayList<Object[]> yt = yTicks.isEmpty() ? _ticks(yMin, yMax, yf, yo, (lry - uly) / 40) : yTicks;
    String exp = "";
    // The common exponent applies only to automatic ticks. It rewrites the labels of the fresh
    // list from _ticks and leaves the custom ones untouched.
    if (xExpEnabled && xTicks.isEmpty() && xt.size() > 1) {
      double big = Math.max(Math.abs(xMin * xf), Math.abs(xMax * xf));
      // For example, x up to 16000 samples gives e = 4, so 12000 is labelled 1.200 with the legend
      // x1e4.
      int e = big >= 1e4 ? (int) Math.floor(Math.log10(big)) : 0;
      if (e != 0) {
        exp = "x1e" + e;
        for (Object[] t : xt) {
          t[0] = _format(((Float) t[1]) * xf / Math.pow(10, e), 0.001);
        }
      }
    }
    for (Object[] t : xt) {
      int px = __convertX((Float) t[1]);
      g.setColor(Color.lightGray);
      g.drawLine(px, uly, px, lry);
      g.setColor(foreground);
      g.drawLine(px, lry, px, lry + 4);
      if (visibleLabelx) {
        String s = (String) t[0];
        g.drawString(s, px - fm.stringWidth(s) / 2, lry + 4 + fm.getAscent());
      }
    }
    for (Object[] t : yt) {
      int py = __convertY((Float) t[1]);
      g.setColor(Color.lightGray);
      g.drawLine(ulx, py, lrx, py);
      g.setColor(foreground);
      g.drawLine(ulx - 4, py, ulx, py);
      if (visibleLabely) {
        String s = (String) t[0];
        // y labels are right-aligned 6 pixels left of the frame and roughly centred on the tick.
        g.drawString(s, ulx - 6 - fm.stringWidth(s), py + fm.getAscent() / 2);
      }
    }
    g.setColor(foreground);
    g.drawRect(ulx, uly, lrx - ulx, lry - uly);
    if (title != null) {
      g.setFont(titleFont == null ? getFont() : titleFont);
      g.drawString(title, ulx, topPadding + g.getFontMetrics().getAscent());
      g.setFont(getFont());
    }
    if (visibleLegend && visibleLabelx) {
      String s = "x: " + (timeShowing ? curr_unit : "points") + " " + exp
          + "   y: " + (voltShowing ? "V" : "%");
      // The legend sits one text line below the x labels, right-aligned to the frame.
      g.drawString(s, lrx - fm.stringWidth(s), lry + 4 + fm.getAscent() + fm.getHeight());
    }
  }

  /**
   * Ticks at round label values for data from min to max shown as data * factor + offset, about
   * count of them; each is {label, data position}.
   */
  static ArrayList<Object[]> _ticks(float min, float max, double factor, double offset, int count) {
    ArrayList<Object[]> ticks = new ArrayList<Object[]>();
    // Ticks are chosen in label units and mapped back to data positions at 440.
    double lo = min * factor + offset, hi = max * factor + offset;
    double raw = (hi - lo) / Math.max(count, 1);
    // An empty, reversed, NaN or infinite span gives no ticks instead of an endless loop.
    if (!(raw > 0) || Double.isInfinite(raw)) {
      return ticks;
    }
    // The step is rounded up to 1, 2, 5 or 10 times a power of ten. For example, raw 0.37 gives
    // base 0.1 and ratio 3.7, so the step is 0.5.
    double step = Math.pow(10, Math.floor(Math.log10(raw)));
    if (raw / step > 5) {
      step *= 10;
    }
    else if (raw / step > 2) {
      step *= 5;
    }
    else if (raw / step > 1) {
      step *= 2;
    }
    // The small tolerance keeps a tick that lands exactly on hi from being lost to rounding.
    for (double v = Math.ceil(lo / step) * step; v <= hi + step * 1e-6; v += step) {
      ticks.add(new Object[] {_format(v, step), (float) ((v - offset) / factor)});
    }
    return ticks;
  }

  /** A label with as many decimals as the step needs. */
  static String _format(double v, double step) {
    // For example, step 0.05 gives 2 decimals and step 10 gives none; at most 9 are used.
    int decimals = Math.max(0, (int) Math.ceil(-Math.log10(step) - 1e-9));
    // Values within a millionth of a step of zero print as 0, so accumulated rounding never shows
    // as -0.00.
    return String.format("%." + Math.min(decimals, 9) + "f", Math.abs(v) < step * 1e-6 ? 0.0 : v);
  }
}
