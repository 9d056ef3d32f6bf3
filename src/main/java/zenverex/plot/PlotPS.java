package zenverex.plot;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.List;

/**
 * A plot of point sets: each set is a list of Points drawn in its own colour, joined by lines or
 * as markers.
 */
public class PlotPS extends PlotPanel {
  /**
   * The palette cycles by set index, so set 4 is blue again, set 5 red, and so on; setColor
   * overrides it per set.
   */
  static final Color[] COLORS = {Color.blue, Color.red, Color.green.darker(), Color.magenta};

  /** Element i is the ArrayList of Points of set i. */
  protected List pointsets = new ArrayList();
  protected int _radius = 2;
  ArrayList<Color> colors = new ArrayList<Color>();
  boolean connected = true;

  public PlotPS() {
  }

  /**
   * Grows pointsets and colors together so that index i is valid in both; a negative i adds
   * nothing, and the later get(i) then throws.
   */
  protected void _checkPointsetIndex(int i) {
    while (pointsets.size() <= i) {
      // A new set takes the palette colour for its own index, so clear(true) can restore the same
      // colour later.
      colors.add(COLORS[pointsets.size() % COLORS.length]);
      pointsets.add(new ArrayList<Point>());
    }
  }

  public void addPoint(float x, float y) {
    addPoint(0, x, y, true);
  }

  public void addPoint(int set, float x, float y, boolean connected) {
    _checkPointsetIndex(set);
    ((ArrayList) pointsets.get(set)).add(new Point(x, y, connected));
  }

  public void setColor(int set, Color c) {
    _checkPointsetIndex(set);
    colors.set(set, c);
  }

  public void setConnected(boolean connected) {
    this.connected = connected;
  }

  public boolean getConnected() {
    return connected;
  }

  /** Empties every set; format also gives the sets back their default colours. */
  public void clear(boolean format) {
    for (int i = 0; i < pointsets.size(); i++) {
      ((ArrayList) pointsets.get(i)).clear();
      if (format) {
        colors.set(i, COLORS[i % COLORS.length]);
      }
    }
    super.clear(format);
  }

  protected void drawPoints(Graphics g) {
    // The caller's clip is saved here and restored after the loop, so clipping to the plot area
    // does not leak into the title and legend drawing.
    Shape clip = g.getClip();
    clipPlotArea(g);
    // Pixels per data unit. For example, a 500-pixel-wide area over x from 0 to 1000 gives sx 0.5.
    // y is measured down from yMax so that larger values sit higher.
    float sx = (lrx - ulx) / (xMax - xMin), sy = (lry - uly) / (yMax - yMin);
    for (int i = 0; i < pointsets.size(); i++) {
      g.setColor(colors.get(i));
      ArrayList ps = (ArrayList) pointsets.get(i);
      int lastx = 0, lasty = 0;
      for (int j = 0; j < ps.size(); j++) {
        Point p = (Point) ps.get(j);
        int x = Math.round(ulx + (p.x - xMin) * sx), y = Math.round(uly + (yMax - p.y) * sy);
        // Without connection each point becomes a marker. Otherwise a line reaches a point only
        // from the one before it, so the first point of a set draws nothing.
        if (!connected) {
          _drawPoint(g, x, y, 0);
        }
        else if (j > 0 && p.connected) {
          g.drawLine(lastx, lasty, x, y);
        }
        // Every point updates the last position, including unjoined ones, so a later connected
        // point joins the point directly before it.
        lastx = x;
        lasty = y;
      }
    }
    g.setClip(clip);
  }

  /**
   * A marker of half-size _radius centred at (x, y): style 14 a triangle pointing down at the
   * top edge, 17 one pointing left at the right edge, any other a dot.
   */
  protected void _drawPoint(Graphics g, int x, int y, int style) {
    int r = _radius;
    if (style == 14) {
      g.fillPolygon(new int[] {x - r, x + r, x}, new int[] {y - r, y - r, y + r}, 3);
    }
    else if (style == 17) {
      g.fillPolygon(new int[] {x + r, x + r, x - r}, new int[] {y - r, y + r, y}, 3);
    }
    else {
      g.fillRect(x - r, y - r, 2 * r + 1, 2 * r + 1);
    }
  }
}
