package zenverex.plot;

import javax.swing.JFrame;

/**
 * Quick plots in windows of their own.
 */
public class PlotUtil {
  /** Opens a window plotting values[i] against i. */
  public static PlotPS showPlot(String title, float[] values) {
    PlotPS plot = new PlotPS();
    plot.setTitle(title);
    for (int i = 0; i < values.length; i++) {
      plot.addPoint(i, values[i]);
    }
    // min and max start at 0, so the y range always includes zero; all-zero values still get 0..1
    // through setYRange.
    float min = 0, max = 0;
    for (float v : values) {
      min = Math.min(min, v);
      max = Math.max(max, v);
    }
    // The max keeps a zero- or one-value plot from having an empty x range.
    plot.zoom(0, min, Math.max(values.length - 1, 1), max);
    JFrame frame = new JFrame(title);
    frame.getContentPane().add(plot);
    frame.pack();
    frame.setVisible(true);
    return plot;
  }
}
