package zenverex.plot;

/**
 * One data point of a plot; connected joins it to the point before it in its set.
 */
public class Point {
  public float x;
  public float y;
  /**
   * False starts a new segment: drawPoints draws no line into this point.
   */
  public boolean connected;

  public Point(float x, float y, boolean connected) {
    this.x = x;
    this.y = y;
    this.connected = connected;
  }
}
