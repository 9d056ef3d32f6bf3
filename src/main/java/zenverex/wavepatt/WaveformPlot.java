/*
 * Extends PlotPS with named mark groups, x-range regions and vertical XOR lines, all drawn over
 * the plotted points. Mark groups are stored in hmName2Group by name; each holds float sets of top
 * marks, right marks and horizontal Y lines. Selected and highlighted regions are {start, end}
 * float pairs that addRegion keeps ordered and non-overlapping. Every change to the selected
 * regions rebuilds selectMarkGroup's top marks, so region ends show as top marks. paintComponent
 * draws the base plot, then the marks, selection, highlight and XOR lines, and last calls unlock
 * to wake threads waiting after lock.
 */
package zenverex.wavepatt;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import zenverex.plot.PlotPS;
import zenverex.plot.Point;

/**
 * WaveformPlot provides enhanced ways to handle the series of data points.
 * It provides top/right mark group manipulation, region selection, region 
 * highlighting and point manipulation.
 */
public class WaveformPlot extends PlotPS {
  /**
   * Sets up empty groups, regions and XOR lines; selectMarkGroup is built here with size 2 and is
   * never put into hmName2Group, so the per-group methods cannot reach it.
   */
  public WaveformPlot() {
    _checkPointsetIndex(0);
    hmName2Group = new HashMap();
    selectMarkGroup = new MarkGroup(SELECT_GROUP, REGION_MARK_COLOR, 2);
    aSelectedRegions = new ArrayList();
    aHighlightRegions = new ArrayList();
    zoomFit = true;
    xorColorMap = new HashMap();
    locked = false;
  }
  
  /**
   * Copies the zoom flag, regions, named groups and selection marks from that plot. Each MarkGroup
   * is rebuilt through its copy constructor, so the mark sets are new sets. The lock state and the
   * XOR lines of this plot are left as they were.
   */
  public void duplicate(WaveformPlot that) {
    zoomFit = that.zoomFit;
    aSelectedRegions = new ArrayList(that.aSelectedRegions);
    aHighlightRegions = new ArrayList(that.aHighlightRegions);
    hmName2Group.clear();
    for (Iterator i = that.hmName2Group.keySet().iterator(); i.hasNext(); ) {
      Object key = i.next();
      MarkGroup mg = (MarkGroup) that.hmName2Group.get(key);
      hmName2Group.put(key, new MarkGroup(mg));
    }
    selectMarkGroup = new MarkGroup(that.selectMarkGroup);
  }

  /**
   * Name given to selectMarkGroup. A caller who passes the same name to setMarkGroup gets a
   * separate map entry, not this group.
   */
  static final String SELECT_GROUP = ".for.select.region.";

  /**
   * Alpha values: 0.1 for highlight fills, 0.7 and 0.3 for the two rows of each Y line, and 1.0 to
   * restore opaque drawing.
   */
  static final AlphaComposite COMPOSITE_FILL = 
    AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .1f);
  static final AlphaComposite COMPOSITE_YLINE = 
    AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .7f);
  static final AlphaComposite COMPOSITE_YLINE2 = 
    AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .3f);
  static final AlphaComposite COMPOSITE_NONE = 
    AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.f);

  static final Color HIGHLIGHT_COLOR = Color.cyan.brighter(); 
  static final Color REGION_COLOR = Color.darkGray.darker();
  static final Color REGION_MARK_COLOR = Color.blue; // blue
  static final int MARK_SIZE = 2;

  /**
   * Entries come only from setMarkGroup; per-group calls that name an unknown group do nothing.
   */
  private HashMap hmName2Group;

  MarkGroup selectMarkGroup;
  /**
   * Each entry is a float[2] {start, end} in data x, ordered by start.
   */
  ArrayList aSelectedRegions;
  ArrayList aHighlightRegions;

  boolean zoomFit;

  /**
   * Holds one pixel x per color, so adding a color again moves its line.
   */
  Map<Color, Integer> xorColorMap;

  /**
   * Set by lock(), cleared once painting finishes.
   */
  boolean locked;
  
  /**
   * Marks are in data units: top marks hold x values, while right marks and Y lines hold y values.
   * The sets compare by exact Float value, so a removal must pass the same float that was added.
   */
  class MarkGroup {
    String name;
    Color color;
    int size;
    HashSet<Float> hsTopMarks;
    HashSet<Float> hsRightMarks;
    HashSet<Float> hsYLines;
    
    MarkGroup(String name_, Color c, int markSize_) {
      hsTopMarks = new HashSet();
      hsRightMarks = new HashSet();
      hsYLines = new HashSet();
      name = name_;
      color = c;
      size = markSize_;
    }

    /**
     * Takes the plot's current _radius as the mark size.
     */
    MarkGroup(String name_, Color c) {
      this(name_, c, _radius);
    }
    
    /**
     * Copies the three sets, so later edits to either group stay separate.
     */
    MarkGroup(MarkGroup that) {      
      this(that.name, that.color, that.size);
      hsTopMarks = new HashSet(that.hsTopMarks);
      hsRightMarks = new HashSet(that.hsRightMarks);
      hsYLines = new HashSet(that.hsYLines);
    }

    void addTopMark(float x) {
      hsTopMarks.add(new Float(x));
    }

    void addRightMark(float y) {
      hsRightMarks.add(new Float(y));
    }

    void addYLine(float y) {
      hsYLines.add(new Float(y));
    }

    void removeTopMark(float x) {
      hsTopMarks.remove(new Float(x));
    }

    void removeRightMark(float y) {
      hsRightMarks.remove(new Float(y));
    }

    void removeYLine(float y) {
      hsYLines.remove(new Float(y));
    }
  }

  public synchronized void setMarkGroup(String groupName_, Color c) {
    setMarkGroup(groupName_, c, _radius);
  }

  /**
   * On an existing group only the color and size change; its marks stay.
   */
  public synchronized void setMarkGroup(String groupName_, Color c,
                                        int markSize_) {
    MarkGroup g = (MarkGroup) hmName2Group.get(groupName_);
    if (g == null) {
      g = new MarkGroup(groupName_, c, markSize_); 
      hmName2Group.put(groupName_, g);

    }
    else { // must update size as well
      g.color = c;
      g.size = markSize_;
    }
  }
    
  public synchronized void removeMarkGroup(String groupName_) {
    hmName2Group.remove(groupName_);
  }
    
  /**
   * Mark along the top edge.
   */
  public synchronized void addTopMark(String groupName_, float x) {
    MarkGroup g = (MarkGroup) hmName2Group.get(groupName_);
    if (g == null) {
      return;
    }
    g.hsTopMarks.add(new Float(x));
  }

  public synchronized void removeTopMark(String groupName_, float x) {
    MarkGroup g = (MarkGroup) hmName2Group.get(groupName_);
    if (g == null) {
      return;
    }
    g.hsTopMarks.remove(new Float(x));
  }

  /**
   * Mark along the right edge.
   */
  public synchronized void addRightMark(String groupName_, float y) {
    MarkGroup g = (MarkGroup) hmName2Group.get(groupName_);
    if (g == null) {
      return;
    }
    g.hsRightMarks.add(new Float(y));
  }

  public synchronized void removeRightMark(String groupName_, float y) {
    MarkGroup g = (MarkGroup) hmName2Group.get(groupName_);
    if (g == null) {
      return;
    }
    g.hsRightMarks.remove(new Float(y));
  }

  /**
   * Horizontal line.
   */
  public synchronized void addYLine(String groupName_, float y) {
    MarkGroup g = (MarkGroup) hmName2Group.get(groupName_);
    if (g == null) {
      return;
    }
    g.hsYLines.add(new Float(y));
  }

  public synchronized void removeYLine(String groupName_, float y) {
    MarkGroup g = (MarkGroup) hmName2Group.get(groupName_);
    if (g == null) {
      return;
    }
    g.hsYLines.remove(new Float(y));
  }

  /**
   * Get top-mark that is closest to (x, y), and which must be within tol_
   * pixels.
   */
  public synchronized float getTopMark(String groupName_, int x, int y, 
                                       int tol_) {
    MarkGroup g = (MarkGroup) hmName2Group.get(groupName_);
    if (g == null)
      return Float.NaN;

    // Rejects a y outside a band around uly that runs from g.size + tol_ pixels above it to tol_
    // pixels below it.
    if (y < uly - g.size - tol_ || y > uly + tol_) {
      return Float.NaN;
    }
    // Finds the nearest mark in data x, then checks its pixel distance. For example, with tol_ 3
    // and x 100, a nearest mark at pixel 102 is returned and one at pixel 105 gives NaN.
    float xFloat_ = __convertX(x);
    float ansFloat_ = Float.NaN;
    float minDistance_ = Float.POSITIVE_INFINITY;
    for (Iterator i = g.hsTopMarks.iterator(); i.hasNext(); ) {
      float tmp = ((Float)i.next()).floatValue();
      if (Math.abs(tmp - xFloat_) < minDistance_) {
        minDistance_ = Math.abs(tmp - xFloat_);
        ansFloat_ = tmp;
      }
    }
    // Reached only when the group has no top marks.
    if (Float.isNaN(ansFloat_)) {
      return Float.NaN;
    }
    int ans = __convertX(ansFloat_);
    return (Math.abs(ans - x) <= tol_) ? ansFloat_ : Float.NaN;
  }

  public synchronized void removeAllTopMarks(String groupName_) {
    MarkGroup g = (MarkGroup) hmName2Group.get(groupName_);
    if (g == null) {
      return;
    }
    g.hsTopMarks.clear();
  }

  public synchronized void removeAllRightMarks(String groupName_) {
    MarkGroup g = (MarkGroup) hmName2Group.get(groupName_);
    if (g == null) {
      return;
    }
    g.hsRightMarks.clear();
  }

  public synchronized void removeAllYLines(String groupName_) {
    MarkGroup g = (MarkGroup) hmName2Group.get(groupName_);
    if (g == null) {
      return;
    }
    g.hsYLines.clear();
  }

  /**
   * Clears top and right marks only; the group's Y lines stay until removeAllYLines is called.
   */
  public synchronized void removeAllMarks(String groupName_) {
    removeAllTopMarks(groupName_);
    removeAllRightMarks(groupName_);
  }

  /**
   * Does the same for every named group; Y lines and the selection marks are kept.
   */
  public synchronized void removeAllMarks() {
    for (Iterator i0 = hmName2Group.entrySet().iterator(); i0.hasNext(); ) {
      MarkGroup g = (MarkGroup) ((Map.Entry) i0.next()).getValue();
      g.hsTopMarks.clear();
      g.hsRightMarks.clear();
    }
  }

  public synchronized void removeAllMarkGroups() {
    hmName2Group.clear();
  }
  
  /**
   * Rebuilds the selection's top marks from both ends of each selected region, so it must run
   * after every change to aSelectedRegions.
   */
  void _syncSelectionTopMarks() {
    selectMarkGroup.hsTopMarks.clear();
    for (int i = 0; i < aSelectedRegions.size(); i++) {
      float[] xx = (float[]) aSelectedRegions.get(i);
      selectMarkGroup.addTopMark(xx[0]);
      selectMarkGroup.addTopMark(xx[1]);
    }
  }

  public synchronized void selectRegion(float xmin_, float xmax_) {
    addRegion(aSelectedRegions, xmin_, xmax_);
    _syncSelectionTopMarks();
  }

  public synchronized void highlightRegion(float xmin_, float xmax_) {
    addRegion(aHighlightRegions, xmin_, xmax_);
  }

  /**
   * Add selected region, which could merge with existing regions.
   */
  void addRegion(ArrayList a, float xmin_, float xmax_) {
    // Needs xmin_ <= xmax_. Ranges wholly to the left are skipped, a range wholly to the right
    // gets the new one inserted before it, a range that overlaps only its start is stretched, and
    // a range the new one reaches past is removed and its start absorbed. Touching ends merge.
    // Example: adding {2,6} to {1,3},{5,8} removes {1,3} and widens the new range to {1,6}, then
    // stretches {5,8} into {1,8}.
    boolean done_ = false;
    for (int i = 0; i < a.size(); i++) {
      float[] xx = (float[]) a.get(i);
      if (xx[0] <= xmin_ && xx[1] >= xmax_) { // no-op
        return;
      }
      if (xmin_ > xx[1]) {
      }
      else if (xmax_ < xx[0]) {
        a.add(i, new float[] {xmin_, xmax_});
        done_ = true;
        break;
      }
      else if (xmax_ < xx[1]) {
        xx[0] = xmin_;
        done_ = true;
        break;
      }
      else {
        a.remove(i);
        if (xmin_ > xx[0]) {
          xmin_ = xx[0];
        }
        // Steps back so that the element which slid into index i is tested against the widened
        // range.
        i--;
      }
    }
    // Reached when the range lies to the right of every region or swallowed the last ones, so it
    // goes at the end.
    if (! done_) {
      a.add(new float[] {xmin_, xmax_});
    }
  }

  public synchronized void deselectRegion(float xmin_, float xmax_) {
    removeRegion(aSelectedRegions, xmin_, xmax_);
    _syncSelectionTopMarks();
  }

  public synchronized void dehighlightRegion(float xmin_, float xmax_) {
    removeRegion(aHighlightRegions, xmin_, xmax_);
  }

  /**
   * Trims the first region the range touches and then stops, so regions after it are not visited.
   * Example: removing {3,5} from {0,10} splits it into {0,3} and {5,10}.
   */
  void removeRegion(ArrayList a, float xmin_, float xmax_) {
    for (int i = 0; i < a.size(); i++) {
      float[] xx = (float[]) a.get(i);
      if (xx[0] >= xmin_ && xx[1] <= xmax_) {
        a.remove(i);
        break;
      }
      else if (xmin_ > xx[1]) {
      }
      else if (xmax_ < xx[0]) {
        // The list is ordered, so no later region can touch the range.
        break;
      }
      else if (xx[0] < xmin_ && xx[1] > xmax_) {   
        if (i == a.size() - 1) {
          a.add(new float[] {xmax_, xx[1]});
        }
        else {
          a.add(i + 1, new float[] {xmax_, xx[1]});
        }
        xx[1] = xmin_;
        break;
      }        
      else if (xx[0] >= xmin_) {
        // The range covers the region's start only, so the region keeps its tail.
        xx[0] = xmax_;
        break;
      }
      else {
        // The range covers the region's end only.
        xx[1] = xmin_;
        break;
      }
    }
  }

  /**
   * Converts the pixel ends to data x before selecting.
   */
  public synchronized void selectRegionInt(int xmin_, int xmax_) {
    selectRegion(__convertX(xmin_), __convertX(xmax_));
  }
    
  /**
   * Deselect all.
   */
  public synchronized void deselectRegions() {
    // Clears the selection marks here because _syncSelectionTopMarks is not called.
    selectMarkGroup.hsTopMarks.clear();
    aSelectedRegions.clear();
  }

  public synchronized boolean hasSelectedRegion() {
     return !aSelectedRegions.isEmpty();
  }

  public synchronized float[][] getSelectedRegions() {
    return getRegions(aSelectedRegions);
  }

  public synchronized float[][] getHighlightedRegions() {
    return getRegions(aHighlightRegions);
  }

  /**
   * Returns null, not an empty array, when there are no regions. The inner arrays are the stored
   * pairs themselves, so writing to them changes the regions.
   */
  public synchronized float[][] getRegions(ArrayList a) {
    if (a.isEmpty())
      return null;
    float[][] ans = new float[a.size()][];
    for (int i = 0; i < a.size(); i++) {
      ans[i] = (float[]) a.get(i);
    }
    return ans;
  }

  public synchronized boolean isInSelection(float point_) {
    if (aSelectedRegions.isEmpty()) {
      return false;
    }
    for (int i = 0; i < aSelectedRegions.size(); i++) {
      float[] xx = (float[]) aSelectedRegions.get(i);
      // A half-open test: a point equal to a region's end counts as outside it.
      if (point_ >= xx[0] && point_ < xx[1]) {
        return true;
      }
    }
    return false;
  }

  /**
   * Clear the plot, keeping the marks.
   */
  public synchronized void clear(boolean format_) { 
    clear(false, format_);
  }

  /**
   * Clear the plot, optionally with marks and format.
   */
  public synchronized void clear(boolean marks_, boolean format_) { 
    super.clear(format_);
    if (marks_) {
      removeAllMarks();
    }
    // With format_, the selection is dropped and the selection marks are emptied. Without format_
    // but with marks_, the selection marks are rebuilt from the regions that remain.
    if (format_) {
      deselectRegions();
      if (! marks_) {
        selectMarkGroup.hsTopMarks.clear();
        selectMarkGroup.hsRightMarks.clear();
      }
    }
    else if (marks_) {
      _syncSelectionTopMarks();
    }
  }

  /**
   * Draw straight lines crossing the plot area at a certain 
   * color.
   */
  public synchronized void addXorColor(Color color, int x) {
    xorColorMap.put(color, x);
  }

 private void _drawXor(Graphics2D g2d) {
    // Each line runs the full component height, limited by this clip. Because it is drawn in XOR
    // against white, drawing the same line twice restores the pixels beneath.
    clipPlotArea(g2d);
    for (Color c: xorColorMap.keySet()) {
      int x = xorColorMap.get(c);
      g2d.setColor(c);
      g2d.setXORMode(Color.white);
      g2d.drawLine(x, 0, x, getSize().height);
    }
    // Leaves XOR mode so that later drawing on this Graphics paints normally.
    g2d.setPaintMode();
  }

  public synchronized void removeXorColor(Color color) {
    xorColorMap.remove(color); 
  }

  public synchronized void paintComponent(Graphics graphics) {
    // The overlays are drawn after the points so they appear on top. unlock runs last, so a
    // waiting thread resumes only once a full paint has finished.
    paintPanel(graphics);
    drawPlot(graphics);
    drawPoints(graphics);
    _drawTopRightMarks((Graphics2D) graphics);
    _drawSelectedRegion((Graphics2D) graphics);
    _drawHighlightRegion((Graphics2D) graphics);
    _drawXor((Graphics2D) graphics);
    unlock();
  }

  public synchronized void lock() {
    locked = true;
  }

  /**
   * Unlock plot and wake up waiting threads.
   */
  public synchronized void unlock() {
    locked = false;
    // Wakes every thread blocked in wait() on this plot.
    notifyAll();
  }

  public synchronized boolean isLocked() {
    return locked;
  }
  
  /**
   * Draw the marks of all groups, plus the selection marks if any region
   * is selected.
   */
  protected void _drawTopRightMarks(Graphics2D graphics) {
    // Each group sets _radius to its own size while it is drawn, so the plot's value is saved here
    // and restored afterwards.
    int tmp = _radius;
    for (Iterator i0 = hmName2Group.entrySet().iterator(); i0.hasNext(); ) {
      MarkGroup g = (MarkGroup) ((Map.Entry) i0.next()).getValue();
      _drawTopRightMarks(graphics, g);
    }
    // The selection marks are drawn only while a region exists, in blue and at size 2.
    if (hasSelectedRegion()) {
      _drawTopRightMarks(graphics, selectMarkGroup);
    }
    _radius = tmp;

    graphics.setColor(foreground);
  }

  void _drawTopRightMarks(Graphics2D graphics, MarkGroup mgroup_) {
    graphics.setColor(mgroup_.color);

    _radius = mgroup_.size;
    for (Float f : mgroup_.hsTopMarks) {
      float x = f.floatValue();
      // Marks outside the visible data range are skipped.
      if (x < xMin || x > xMax) {
      }
      else {
        int xi = __convertX(x);
        // Top marks sit one radius above the pixel row of yMax; right marks sit one radius to the
        // right of the pixel column of xMax.
        int yi = __convertY(yMax) - _radius;
        _drawPoint(graphics, xi, yi, 14);
      }
    }
    for (Float f : mgroup_.hsRightMarks) {
      float y = f.floatValue();
      if (y < yMin || y > yMax) {
      }
      else {
        int xi = __convertX(xMax) + _radius;
        int yi = __convertY(y);
        _drawPoint(graphics, xi, yi, 17);
      }
    }
    int xmaxi = __convertX(xMax);
    int xmini = __convertX(xMin);

    for (Float f : mgroup_.hsYLines) {
      float y = f.floatValue();
      if (y < yMin || y > yMax) {
      }
      else {
        int yi = __convertY(y);
        // Each Y line is two rows, a stronger one at yi and a fainter one just below it; the
        // opaque composite is restored after the loop.
        graphics.setComposite(COMPOSITE_YLINE);
        graphics.drawLine(xmini, yi, xmaxi, yi);
        graphics.setComposite(COMPOSITE_YLINE2);
        graphics.drawLine(xmini, yi + 1, xmaxi, yi + 1);
      }
    }
    graphics.setComposite(COMPOSITE_NONE);
  }

  protected void _drawSelectedRegion(Graphics graphics) {
    // Fills in XOR mode, so the selection inverts the pixels under it instead of hiding them.
    graphics.setXORMode(REGION_COLOR);
    for (int i = 0; i < aSelectedRegions.size(); i++) {
      float[] xx = (float[]) aSelectedRegions.get(i);
      float xmin_ = xx[0];
      float xmax_ = xx[1];
      // Skips regions wholly outside the visible x range or only touching its edge; the rest are
      // clamped to that range before conversion.
      if (xmin_ >= xMax || xmax_ <= xMin) {
        continue;
      }
      if (xmin_ < xMin) {
        xmin_ = xMin;
      }
      if (xmax_ > xMax) {
        xmax_ = xMax;
      }
      int x1 = __convertX(xmin_);
      int x2 = __convertX(xmax_);
      int y = __convertY(yMax);
      // The width x2 - x1 + 1 includes both end columns; the fill starts one pixel below the row
      // of yMax.
      graphics.fillRect(x1, y + 1, x2 - x1 + 1, lry - uly - 1);
    }
    graphics.setPaintMode();
  }

  protected void _drawHighlightRegion(Graphics graphics) {
    Graphics2D g2d = (Graphics2D) graphics;
    // Uses a 10% alpha cyan fill over each visible highlighted region, clamped the same way as the
    // selection.
    g2d.setComposite(COMPOSITE_FILL);
    g2d.setPaint(HIGHLIGHT_COLOR);
    for (int i = 0; i < aHighlightRegions.size(); i++) {
      float[] xx = (float[]) aHighlightRegions.get(i);
      float xmin_ = xx[0];
      float xmax_ = xx[1];
      if (xmin_ >= xMax || xmax_ <= xMin) {
        continue;
      }
      if (xmin_ < xMin) {
        xmin_ = xMin;
      }
      if (xmax_ > xMax) {
        xmax_ = xMax;
      }
      int x1 = __convertX(xmin_);
      int x2 = __convertX(xmax_);
      int y = __convertY(yMax);
      graphics.fillRect(x1, y + 1, x2 - x1 + 1, lry - uly - 1);
    }
  }

  public boolean isZoomFit() {
    return zoomFit;
  }

  public void setZoomFit(boolean zoomFit_) {
    zoomFit = zoomFit_;
  }

  /**
   * Set y for the points in pointset whose x rounds to ii, including
   * neighbouring points with the same x. If none is found and
   * addIfNotFound_ is set, a new point is inserted.
   */
  public synchronized void setPoint(int pointset, int ii, float y,
                                    boolean addIfNotFound_) {
    // Needs a non-empty pointset ordered by x. When ii lies beyond the last point, it is handed to
    // addPoint if adding is allowed.
    ArrayList ps = (ArrayList) pointsets.get(pointset);
    if (((Point) ps.get(ps.size() - 1)).x < ii) {
      if (addIfNotFound_) {
        addPoint(pointset, ii, y, true);
      }
      return;
    }
    
    boolean found_ = false;
    int l = 0;
    int r = ps.size();
    
    // Binary search on each point's rounded x. On a hit, the neighbours are walked outward while
    // their raw x stays at or above ii on the left, or at or below it on the right, and each gets
    // the new y.
    while (l < r) {
      int m = (l + r) / 2;
      Point pt = (Point) ps.get(m);
      int ix = Math.round(pt.x);
      if (ix == ii) {
        Point tmp;
        pt.y = y;
        for (int j = m - 1; j >= 0; j--) {
          tmp = (Point) ps.get(j);
          if (tmp.x < ii)
            break;
          tmp.y = y;
        }
        for (int j = m + 1; j < ps.size(); j++) {
          tmp = (Point) ps.get(j);
          if (tmp.x > ii)
            break;
          tmp.y = y;
        }
        return;
      }
      if (ix < ii) {
        l = m + 1;
      }
      else {
        r = m;
      }
    }

    // After the search, l is the insertion index. For example, x values 1, 3, 6 with ii 4 give l
    // 2, so the new point goes between 3 and 6.
    if (addIfNotFound_) {
      Point tmp = (Point) ps.get(l);
      if (tmp.x < ii) 
        l++;
      ps.add(l, new Point(ii, y, true)); 
    }
  }
}
