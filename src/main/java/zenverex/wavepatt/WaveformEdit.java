/*
 * Keeps a segment-based Waveform and its WaveformPlot in step, acting as the editing front end for
 * one waveform. Each editing method forwards to the Waveform first. Only when that call reports
 * success (a non-negative start, or a non-null, non-empty result) does it reset or set the plot
 * selection, call setChanged(true) and then _repaint. _repaint resamples the waveform into plot
 * points and redraws the segment boundary marks, but skips resampling when the cached sample range
 * still covers the view. The changed and toPaint flags are shared state: setChanged writes both,
 * so any edit forces a full resample on the next repaint. Display settings such as frequency,
 * amplitude, offset, Y marks and date/time are held here, pushed into the plot, and exposed as
 * bean properties.
 */
package zenverex.wavepatt;

import java.awt.Color;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import zenverex.property.PropertyNode;
import zenverex.property.PropertyNodeInterface;
import zenverex.wf.Segment;
import zenverex.wf.Waveform;
import zenverex.wf.segment.SegmentPoint;
import zenverex.wf.segment.SegmentUtil;

/**
 * Registered as a component listener on its own plot, so resizing the plot triggers a repaint.
 */
public class WaveformEdit implements ComponentListener {
	/**
	 * Mark group for the top marks placed at segment ends; _repaint clears and refills it on every
	 * full resample.
	 */
	public static final String SEGMENT_GROUP = "segment marks";
	public static final Color SEGMENT_GROUP_COLOR = Color.red;
	/**
	 * Y lines and right marks share this group name, but each visibility setter removes only its
	 * own kind of mark.
	 */
	public static final String YMARK_GROUP = "Y marks";
	public static final Color YMARK_GROUP_COLOR = Color.blue.darker();
	public static final int YMARK_GROUP_MARK_SIZE = 5;
	/**
	 * Sample count used by the constructors that take no length.
	 */
	private static final int DEFAULT_LENGTH = 16000;
	private static final boolean debug = false;
	private static final float DEFAULT_Y_MAX = 1.0f;
	private static final float DEFAULT_Y_MIN = -1.0f;
	private Waveform wf;
	WaveformPlot plot = new WaveformPlot();
	/**
	 * Set true by every successful edit; duplicate copies it from the source editor.
	 */
	private boolean changed;
	/**
	 * When true, reform shrinks the waveform length to that of its first segment.
	 */
	private boolean oneSegment;
	private String name;
	/**
	 * Kept regardless of visibility; the getters report -1 and 1 while the marks are hidden.
	 */
	private float yMarkMin;
	private float yMarkMax;
	private boolean yMarksVisible;
	private boolean yMarkAdjustsVisible;
	float lastXScale;
	/**
	 * While true, _repaint resamples whatever the cache says; setChanged writes it together with
	 * changed.
	 */
	boolean toPaint;
	/**
	 * X interval covered by the last resample, widened by two view spans on each side.
	 */
	float[] lastXRange;
	String date;
	String time;
	/**
	 * Selects whether getPropertyDescriptors lists four properties or two.
	 */
	boolean detailed;

	/**
	 * String forms of frequency, amplitude and offset, rewritten by the matching numeric setters.
	 */
	private String weFreq;
	private String weAmpl;
	private String weOffs;

	/**
	 * Public, but the setters also push each value into the plot; writing these fields directly
	 * leaves the plot unchanged.
	 */
	public double frequency;
	public double amplitude;
	public double vOffset;
	
	public boolean timeShowing;
	public boolean voltShowing;

	/**
	 * The same initialisation block is repeated in all four constructors, so a new default must be
	 * added to each. This one gives the waveform ID 0 and sets no plot ranges.
	 */
	private WaveformEdit() {
		plot.setXExpEnabled(false);
		plot.addComponentListener(this);
		changed = false;
		oneSegment = false;
		name = "";
		yMarkMin = -0.75f;
		yMarkMax = 0.75f;
		yMarksVisible = false;
		yMarkAdjustsVisible = false;
		lastXScale = 0.0f; //  to force the first _repaint()
		toPaint = true;
		lastXRange = new float[2]; // initially [0,0]
		// Date and time strings record when the editor was created; updateDateTime refreshes them.
		date = new SimpleDateFormat("d MMM yyyy").format(new Date());
		time = new SimpleDateFormat("HH:mm:ss").format(new Date());
		detailed = false;

		weFreq = "1000.0";
		weAmpl = "0.1";
		weOffs = "0.0";

		frequency = 1000.0;
		amplitude = 0.1;
		vOffset = 0;
		
		timeShowing = false;
		voltShowing = false;
		
		wf = new Waveform(0, DEFAULT_LENGTH);
	}

	/**
	 * Default-length waveform with the plot spanning samples 0 to 15999 and Y from -1 to 1.
	 */
	public WaveformEdit(int id_) {
		plot.setXExpEnabled(false);
		plot.addComponentListener(this);
		changed = false;
		oneSegment = false;
		name = "";
		yMarkMin = -0.75f;
		yMarkMax = 0.75f;
		yMarksVisible = false;
		yMarkAdjustsVisible = false;
		lastXScale = 0.0f; //  to force the first _repaint()
		toPaint = true;
		lastXRange = new float[2]; // initially [0,0]
		date = new SimpleDateFormat("d MMM yyyy").format(new Date());
		time = new SimpleDateFormat("HH:mm:ss").format(new Date());
		detailed = false;

		weFreq = "1000.0";
		weAmpl = "0.1";
		weOffs = "0.0";

		frequency = 1000.0;
		amplitude = 0.1;
		vOffset = 0;
		
		timeShowing = false;
		voltShowing = false;
		
		wf = new Waveform(id_, DEFAULT_LENGTH);
		plot.setXRange(0, DEFAULT_LENGTH-1);
		plot.setYRange(DEFAULT_Y_MIN, DEFAULT_Y_MAX);
	}

	/**
	 * The x range ends at length-1 because samples are indexed from 0.
	 */
	public WaveformEdit(int id_, int length) {
		plot.setXExpEnabled(false);
		plot.addComponentListener(this);
		changed = false;
		oneSegment = false;
		name = "";
		yMarkMin = -0.75f;
		yMarkMax = 0.75f;
		yMarksVisible = false;
		yMarkAdjustsVisible = false;
		lastXScale = 0.0f; //  to force the first _repaint()
		toPaint = true;
		lastXRange = new float[2]; // initially [0,0]
		date = new SimpleDateFormat("d MMM yyyy").format(new Date());
		time = new SimpleDateFormat("HH:mm:ss").format(new Date());
		detailed = false;

		weFreq = "1000.0";
		weAmpl = "0.1";
		weOffs = "0.0";

		frequency = 1000.0;
		amplitude = 0.1;
		vOffset = 0;
		
		timeShowing = false;
		voltShowing = false;
		
		wf = new Waveform(id_, length);
		plot.setXRange(0, length-1);
		plot.setYRange(DEFAULT_Y_MIN, DEFAULT_Y_MAX);
	}

	/**
	 * Builds the waveform from existing segments and takes the length from it. This is the only
	 * constructor that paints immediately.
	 */
	public WaveformEdit(int id_, Segment[] ss) {
		plot.setXExpEnabled(false);
		plot.addComponentListener(this);
		changed = false;
		oneSegment = false;
		name = "";
		yMarkMin = -0.75f;
		yMarkMax = 0.75f;
		yMarksVisible = false;
		yMarkAdjustsVisible = false;
		lastXScale = 0.0f; //  to force the first _repaint()
		toPaint = true;
		lastXRange = new float[2]; // initially [0,0]
		date = new SimpleDateFormat("d MMM yyyy").format(new Date());
		time = new SimpleDateFormat("HH:mm:ss").format(new Date());
		detailed = false;

		weFreq = "1000.0";
		weAmpl = "0.1";
		weOffs = "0.0";

		frequency = 1000.0;
		amplitude = 0.1;
		vOffset = 0;
		
		timeShowing = false;
		voltShowing = false;
		
		wf = new Waveform(id_, ss);
		plot.setXRange(0, wf.getLength()-1);
		plot.setYRange(DEFAULT_Y_MIN, DEFAULT_Y_MAX);
		_repaint();
	}

	/**
	 * Never returns null, even after setName(null).
	 */
	public String getName() {
		return (name==null) ? "" : name;
	}
	public void setName(String name_) {
		name = name_;
	}
	public int getID() {
		return wf.getID();
	}
	public WaveformPlot getPlot() {
		return plot;
	}
	public Waveform getWaveform() {
		return wf;
	}
	/**
	 * Public entry point; whether points are resampled is decided inside _repaint.
	 */
	public void repaint() {
		_repaint();
	}
	/**
	 * Only logs the plot region; it does not paint.
	 */
	public synchronized void componentShown(ComponentEvent e) {
		System.out.println("plot range SHOWN = "+plot.getPlotRegion());
	}
	public synchronized void componentMoved(ComponentEvent e) {
	}
	public synchronized void componentHidden(ComponentEvent e) {
	}
	/**
	 * A resize goes through the cache test in _repaint, so a resize that leaves scale and range
	 * alone just redraws the plot.
	 */
	public synchronized void componentResized(ComponentEvent e) {
		repaint();
	}
	/**
	 * Resets the view to the full waveform length and a Y range of -1 to 1, ignoring any amplitude
	 * settings.
	 */
	public void fitPlot() {
		if (plot == null) return;

		plot.setXRange(0, getLength()-1);
		plot.setYRange(-1, 1);
	}
	public synchronized Segment[] getAll() {
		return wf.getAll();
	}
	/**
	 * Resamples the waveform into plot points only when needed. Scales below 1 are raised to 1 and
	 * scales above 10 are halved, so 24 becomes 12. The view span is floored at 1.
	 */
	void _repaint() {
		float xscale_ = plot.getXScale();
		float[] xrange_ = plot.getXRange();
		float xspan_ = xrange_[1]-xrange_[0];
		if (xspan_ < 1.0f) xspan_ = 1.0f;
		int len_ = wf.getCurrentLength();
		if (xscale_ < 1.0f) xscale_ = 1.0f;
		// large scales are halved
		else if (xscale_ > 10) xscale_ = xscale_/2;
		// Reuses the cached points when no repaint is forced, the scale is unchanged or within a
		// factor of 1.5, and the view stays more than one span inside the cache on each side (or
		// the cache already reaches 0 or the end). Example: view 1000–2000 caches -1000–4000; a
		// later view 1500–2500 keeps 2500 on the left and 1500 on the right, both over 1000, so
		// only plot.repaint runs.
		if (!toPaint && (lastXScale==xscale_
				|| xscale_ != 1.0f && lastXScale*1.5f>xscale_ && lastXScale<1.5f*xscale_)
				&&(xrange_[0] - lastXRange[0]>xspan_ || lastXRange[0] <= 0 )
				&&(lastXRange[1]- xrange_[1]>xspan_ || lastXRange[1] >= len_)) {
			plot.repaint();
			return;
		}
		// Samples two spans beyond each edge of the view so small pans can use the cache.
		lastXRange[0] = xrange_[0] - 2*xspan_;
		lastXRange[1] = xrange_[1] + 2*xspan_;
		plot.clear(false);
		plot.removeAllTopMarks(SEGMENT_GROUP);
		// Point budget is span*5/scale*2 plus 100 per segment, capped at the used length. Example:
		// span 1000, scale 2 and 3 segments give 5000+300 = 5300, cut to 4000 if only 4000 samples
		// are in use.
		int npoints_ = (int)(xspan_*5.0f/xscale_*2 + wf.getNumSegments()*100);
		if (npoints_ > len_) npoints_ = len_;
		float[] xx = new float[npoints_];
		float[] yy = new float[npoints_];
		// getPoints returns how many entries it filled, and only that many are added, so unused
		// array slots are ignored.
		int arrayLen_ = wf.getPoints(xx, yy, xscale_, lastXRange);
		for (int i=0; i<arrayLen_; i++) {
			plot.addPoint(xx[i], yy[i]);
		}
		// Cache state is stored only after a full resample, and clearing toPaint lets later calls
		// take the shortcut.
		lastXScale = xscale_;
		toPaint = false;

		// Marks go at cumulative segment ends: segments of lengths 100 and 250 give marks at 100
		// and 350.
		Segment[] ss = wf.getAll();
		int offset_ = 0;
		plot.setMarkGroup(SEGMENT_GROUP, SEGMENT_GROUP_COLOR);
		for (int i=0; i<ss.length; i++) {
			offset_ += ss[i].getLength();
			plot.addTopMark(SEGMENT_GROUP, offset_);
		}
		plot.repaint();
	}
	public void setOneSegment(boolean value_) {
		oneSegment = value_;
	}
	public boolean isOneSegment() {
		return oneSegment;
	}
	/** Ensures the wave form is represented by an optimal number of segments.
	 * Tries to unite as may segments as possible.
	 */
	public synchronized void reform() {
		// After the merge, each selected region must still begin and end exactly on segment
		// boundaries; otherwise the whole selection is dropped. Example: region 100–350 now inside
		// one segment spanning 0–350 gives start 0, not 100, so everything is deselected.
		wf.reform();
		if (oneSegment) {
			setLength (wf.get(0).getLength()); // updates the plot, too
		}
		// maintain the selection
		if (plot.hasSelectedRegion()) {
			float[][] regions_ = plot.getSelectedRegions();
			for (int i=0; i<regions_.length; i++) {
				int xmin_ = (int)regions_[i][0];
				int xmax_ = (int)regions_[i][1];
				Segment[] ss = wf.get(xmin_, xmax_);
				if (ss==null || ss.length==0) {      // beyond limits
					plot.deselectRegions();
					break;
				}
				int start_ = wf.getSegmentStart(ss[0]);
				int end_ = wf.getSegmentStart(ss[ss.length-1])+ss[ss.length-1].getLength();
				if (start_ != xmin_ || end_ != xmax_) {
					System.out.println("[REFORM] selection changed: start,end = "
							+ start_+","+end_+", min,max = "+xmin_+","+xmax_);
					plot.deselectRegions();
					break;
				}
			}

		}
		// Marks the waveform changed and forces a resample even when no segments were merged.
		setChanged(true);
		_repaint();
	}
	/**
	 * An unchanged length returns early without marking a change. Otherwise the waveform length,
	 * plot length and x range are updated together; resampling waits for the next _repaint, which
	 * toPaint forces.
	 */
	public synchronized void setLength(int l) {
		if( l == wf.getLength())
			return;
		setChanged(true);
		wf.setLength(l);
		plot.setXRange(0, l-1);
		plot.setLength(l);
	}
	public synchronized int getLength() {
		return wf.getLength();
	}
	public synchronized int getCurrentLength() {
		return wf.getCurrentLength();
	}
	public synchronized boolean isFull() {
		return wf.isFull();
	}
	public synchronized boolean isEmpty() {
		return wf.isEmpty();
	}
	public synchronized boolean isChanged() {
		return changed;
	}
	/**
	 * Because toPaint follows changed, setChanged(false) also drops any pending forced resample.
	 */
	public synchronized void setChanged(boolean c) {
		changed = c;
		toPaint = c;
	}
	/** Adds the segment to the end of the used waveform.
	 */
	public synchronized int add(Segment s) {
		int start_ = wf.add(s);
		if (start_ >= 0) {
			plot.deselectRegions();
			plot.selectRegion(start_, start_+s.getLength());
			setChanged(true);
			_repaint();
		}
		return start_;
	}
	/**
	 * Selects from the first appended sample to the end of the used length, covering every
	 * appended segment.
	 */
	public synchronized int add(Segment[] sa) {
		int start_ = wf.add(sa);
		if (start_ >= 0) {
			plot.deselectRegions();
			plot.selectRegion(start_, getCurrentLength());
			setChanged(true);
			_repaint();
		}
		return start_;
	}
	public synchronized int insert(int point_, Segment s) {
		int start_ = wf.insert(point_, s);
		if (start_ >= 0) {
			plot.deselectRegions();
			plot.selectRegion(start_, start_+s.getLength());
			setChanged(true);
			_repaint();
		}
		return start_;
	}
	/**
	 * The inserted span is the growth in used length. Example: 500 before, 800 after, start 200
	 * selects 200–500.
	 */
	public synchronized int insert(int point_, Segment[] sa) {
		int oldLength_ = getCurrentLength();
		int start_ = wf.insert(point_, sa);
		if (start_ >= 0) {
			plot.deselectRegions();
			plot.selectRegion(start_, start_+(getCurrentLength()-oldLength_));
			setChanged(true);
			_repaint();
		}
		return start_;
	}
	/** Removes and returns the segment under a given point, or returns null.
	 */
	public synchronized Segment remove(int point_) {
		Segment s = wf.remove(point_);
		if (s != null) {
			plot.deselectRegions();
			setChanged(true);
			_repaint();
		}
		return s;
	}
	/**
	 * A null or empty result means nothing was removed, so selection and change state stay as they
	 * were.
	 */
	public synchronized Segment[] remove(int start_, int end_) {
		Segment[] ss = wf.remove(start_, end_);
		if (ss != null && ss.length>0) {
			plot.deselectRegions();
			setChanged(true);
			_repaint();
		}
		return ss;
	}
	public synchronized Segment remove(Segment s) {
		s = wf.remove(s);
		if (s != null) {
			plot.deselectRegions();
			setChanged(true);
			_repaint();
		}
		return s;
	}
	/** Removes and returns the segment array.
	 */
	public synchronized Segment[] remove(Segment[] ss) {
		ss = wf.remove(ss);
		if (ss != null && ss.length>0) {
			plot.deselectRegions();
			setChanged(true);
			_repaint();
		}
		return ss;
	}
	/** Returns the starting position of the segment under the given point
	 * in the container of the WaveformEdit.
	 */
	public synchronized int getSegmentStart(int point_) {
		return wf.getSegmentStart(point_);
	}
	/** Returns the starting position of the segment in the container of the
	 * WaveformEdit.
	 */
	public synchronized int getSegmentStart(Segment s) {
		return wf.getSegmentStart(s);
	}
	/** Returns a two-element array of <i>segment, inSegmentPoint</i>.
	 */
	public synchronized int[] getSegmentLocation(int point_) {
		return wf.getSegmentLocation(point_);
	}
	/** Gets the segment which is under a given coordinate
	 */
	public synchronized Segment get(int point_) {
		return wf.get(point_);
	}
	public synchronized int getOffsetInSegment(int point_) {
		return wf.getOffsetInSegment(point_);
	}

	/** Gets the segments which are over a given range
	 */
	public synchronized Segment[] get(int start_, int end_) {
		return wf.get(start_, end_);
	}
	/** Tries to replace old segment with a new one.
	 *Returns a replaced segment or null on failure.
	 */
	public synchronized Segment replace(int point_, Segment new_) {
		Segment old_ = wf.replace(point_, new_);
		if (old_ == null) {
			return null;
		}
		int start_ = wf.getSegmentStart(point_);
		plot.deselectRegions();
		plot.selectRegion(start_, start_+new_.getLength());
		setChanged(true);
		_repaint();
		return old_;
	}

	/** Tries to replace old segments with a new one.
	 *Returns the replaced segments.
	 */
	public synchronized Segment[] replace(int start_, int end_, Segment new_) {
		// Unlike the single-point replace, the selection begins at the given start_, not at a
		// looked-up segment start.
		Segment[] olds_ = wf.replace(start_, end_, new_);
		if (olds_.length > 0) {
			plot.deselectRegions();
			plot.selectRegion(start_, start_+new_.getLength());
			setChanged(true);
			_repaint();
		}
		return olds_;
	}
	/**
	 * The pieces from the split are returned, and the selection is cleared instead of pointing at
	 * either piece.
	 */
	public synchronized Segment[] breakAt(int point_, int bp) {
		Segment[] result_ = wf.breakAt(point_, bp);
		if (result_ != null && result_.length>0) {
			plot.deselectRegions();
			setChanged(true);
			_repaint();
		}
		return result_;
	}
	// converts s to a SegmentPoint, replaces it in the waveform and returns the new one
	public SegmentPoint toSegmentPoint(Segment s) {
		if (s instanceof SegmentPoint) return (SegmentPoint )s;

		int start = getSegmentStart(s);
		s = SegmentUtil.toSegmentPoint(s);
		getWaveform().replace(start, s);
		setChanged(true);
		return (SegmentPoint )s;
	}

	/** Changes the amplitude of the segment */
	public void changeAmplitude(Segment s, float amp) {
		//if the segment has an amplitude property => just change it
		//otherwise => convert to SegmentPoint AND multiply each point
		boolean done=false;
		// Reflection looks for a float setAmplitude and a getAmplitude; when both exist the
		// current amplitude is multiplied, so 0.5 with amp 2 becomes 1.0. Any lookup or invocation
		// exception skips to the fallback.
		try {
			Method setter = s.getClass().getMethod("setAmplitude", Float.TYPE);
			if (setter != null) {
				Method getter = s.getClass().getMethod("getAmplitude", (Class [] )null);
				float previousAmp = ((Float )getter.invoke(s, (Object [] )null)).floatValue();
				setter.invoke(s, new Object[]{new Float(previousAmp*amp)});
				done=true;
			}
		}
		catch (NoSuchMethodException e) {}
		catch (IllegalAccessException e) {}
		catch (InvocationTargetException e) {}

		// Fallback converts the segment to point form and multiplies every element of the array
		// returned by getPointArray. No repaint is done here, only setChanged.
		if (!done) {
			s = toSegmentPoint(s);
			float[] points = ((SegmentPoint )s).getPointArray();
			for (int i=0; i<points.length; i++) {
				points[i] *= amp;
			}
		}
		setChanged(true);
	}
	/**
	 * On success the resized segment alone is selected, from its start to its start plus the new
	 * length.
	 */
	public synchronized int resize(Segment s, int newLength_) {
		int start_ = wf.resize(s, newLength_);
		if (start_ >= 0) {
			plot.deselectRegions();
			plot.selectRegion(start_, start_+newLength_);
			setChanged(true);
			_repaint();
		}
		return start_;
	}
	public synchronized int resize(int point_, int newLength_) {
		int start_ = wf.resize(point_, newLength_);
		if (start_ >= 0) {
			plot.deselectRegions();
			plot.selectRegion(start_, start_+newLength_);
			setChanged(true);
			_repaint();
		}
		return start_;
	}
	/**
	 * Resizes the whole waveform; unlike setLength it also clears the selection and repaints. An
	 * unchanged length returns without marking a change.
	 */
	public void resize(int newLength_) {
		if (newLength_ == wf.getLength())
			return;
		wf.resize( newLength_);
		plot.deselectRegions();
		setChanged(true);
		plot.setXRange(0, newLength_-1);
		_repaint();
	}
	public void deselectSegments() {
		plot.deselectRegions();
	}
	/** Gets selected segments or an empty array of length 0.
	 */
	public Segment[] getSelectedSegments() {
		if (plot == null) return new Segment[0];

		float[][] regions_ = plot.getSelectedRegions();
		if (regions_ == null) return new Segment[0];

		return getSegmentsOver(regions_);
	}
	/**
	 * Tests only the segment's first sample, so a segment partly selected at its tail counts as
	 * unselected.
	 */
	public boolean isSelected(Segment s) {
		if (plot == null) return false;

		return plot.isInSelection(wf.getSegmentStart(s));
	}
	public boolean hasSelectedSegments() {
		return getSelectedSegments().length > 0;
	}
	/** Gets highlighted segments or an empty array of length 0.
	 */
	public Segment[] getHighlightedSegments() {
		if (plot == null) return new Segment[0];

		float[][] regions_ = plot.getHighlightedRegions();
		if (regions_ == null) return new Segment[0];

		return getSegmentsOver(regions_);
	}
	/**
	 * Concatenates the segments found under each region in order; overlapping regions can list the
	 * same segment twice.
	 */
	Segment[] getSegmentsOver(float[][] regions_) {
		// the default implementation uses wf.get method
		LinkedList ll = new LinkedList();
		for (int i=0; i<regions_.length; i++) {
			float[] region_ = regions_[i];
			Segment[] ss = get((int)region_[0], (int)region_[1]);
			if (ss != null) {
				for (int j=0; j<ss.length; j++)
					ll.add(ss[j]);
			}
		}
		return (Segment[] )ll.toArray(new Segment[ll.size()]);
	}
	/**
	 * Selects the segment in the plot.
	 */
	public void selectSegment(Segment s) {
		int start = getSegmentStart(s);
		if (start < 0) return;

		int end = start+s.getLength();
		plot.selectRegion(start, end);
	}
	public void selectSegments(Segment[] ss) {
		for (Segment s : ss) selectSegment(s);
	}
	/**
	 * Clears first when asked, so the given segments become the whole selection.
	 */
	public void selectSegments(Segment[] ss, boolean deselectFirst) {
		if (deselectFirst) deselectSegments();
		selectSegments(ss);
	}
	
	public void highlightSegment(Segment s) {
		highlightSegment(s, true);
	}

	public void dehighlightSegment(Segment s) {
		highlightSegment(s, false);
	}

	  /**
	   * Highlights or unhighlights the segment's full range, doing nothing when the segment is not
	   * found.
	   */
	  public void highlightSegment(Segment s, boolean highlight) {
		  int start = getSegmentStart(s);
		  if (start < 0) return;

		  int end = start+s.getLength();
		if (highlight)
			  plot.highlightRegion(start, end);
		else
			  plot.dehighlightRegion(start, end);
	  }

	  public void highlightSegments(Segment[] ss, boolean highlight) {
		  for (Segment s : ss)
			  highlightSegment(s, highlight);
	  }
	  
	  public void highlightSegments(Segment[] ss) {
		  for (Segment s : ss)
			  highlightSegment(s, true);
	  }

	  public void dehighlightSegments(Segment[] ss) {
		  for (Segment s : ss)
			  highlightSegment(s, false);
	  }

	  /**
	   * Points outside 0..length-1 return false before the plot is asked.
	   */
	  public boolean isInSelection(int point_) {
		  if (point_ < 0 || point_ >= wf.getLength()) return false;
		  if (plot == null) return false;
		  return plot.isInSelection(point_);
	  }
	  /**
	   * When the Y marks are hidden the bound reads 1, whatever value is stored.
	   */
	  public float getYMarkMax() {
		  return yMarksVisible ? yMarkMax : 1.0f;
	  }
	  /**
	   * Updates only the stored value; lines already drawn stay where they were until the marks
	   * are hidden and shown again.
	   */
	  public void setYMarkMax(float v) {
		  yMarkMax = v;
	  }
	  public float getYMarkMin() {
		  return yMarksVisible ? yMarkMin : -1.0f;
	  }
	  public void setYMarkMin(float v) {
		  yMarkMin = v;
	  }
	  public boolean isYMarksVisible() {
		  return yMarksVisible;
	  }
	  /**
	   * The XOR test returns when the state is unchanged, so repeated calls never add duplicate
	   * lines. Lines are drawn at the stored min and max at the moment they are shown.
	   */
	  public void setYMarksVisible(boolean visible) {
		  if ( !(yMarksVisible ^ visible)) return;
		  yMarksVisible = visible;
		  if (visible) {
			  plot.setMarkGroup(YMARK_GROUP, YMARK_GROUP_COLOR, YMARK_GROUP_MARK_SIZE);
			  plot.addYLine(YMARK_GROUP, yMarkMin);
			  plot.addYLine(YMARK_GROUP, yMarkMax);
		  }
		  else { // make them invisible and consistent with binding of the values
			  plot.removeAllYLines(YMARK_GROUP);
		  }
	  }
	  public boolean isYMarkAdjustsVisible() {
		  return yMarkAdjustsVisible;
	  }
	  /**
	   * Same toggle rule as the Y lines, applied to the right-edge marks.
	   */
	  public void setYMarkAdjustsVisible(boolean visible) {
		  if ( !(yMarkAdjustsVisible ^ visible)) return;
		  yMarkAdjustsVisible = visible;
		  if (visible) {
			  plot.setMarkGroup(YMARK_GROUP, YMARK_GROUP_COLOR, YMARK_GROUP_MARK_SIZE);
			  plot.addRightMark(YMARK_GROUP, yMarkMin);
			  plot.addRightMark(YMARK_GROUP, yMarkMax);
		  }
		  else { // make them invisible and consistent with binding of the values
			  plot.removeAllRightMarks(YMARK_GROUP);
		  }
	  }
	  /** Assigns values traversing all the properties, segment points and
	 * plot properties of the given waveform editor.
	 * Plus sets the selected regions to those of the given we.
	 */
	public void duplicate(WaveformEdit we) {
		name = we.getName();
		wf.setID( we.getID());
		wf.removeAll();
		reform();
		setLength( we.getPlot().getLength());

		this.detailed = we.detailed;

		plot.setTimeShowing(we.getPlot().isTimeShowing());
		plot.setVoltShowing(we.getPlot().isVoltShowing());
		
		setFrequency(we.getPlot().getFrequency());	
		setAmplitude(we.getPlot().getAmplitude());
		setVoltOffset(we.getPlot().getVOffset());
		// plot.setLength is called again after setLength, which returns early when the length
		// already matches and would then leave the plot length unset.
		plot.setLength(we.getPlot().getLength());
		plot.yAxisFactor = we.getPlot().yAxisFactor;

		Segment[] ss = we.getAll();
		for (int i=0; i<ss.length; i++)
			add((Segment)ss[i].clone());
		plot.deselectRegions();
		float[][] regions_ = we.plot.getSelectedRegions();
		if (regions_ != null)
			for (int i=0; i<regions_.length; i++) {
				System.out.println("[DUPLICATE] select region "+(int)regions_[i][0]
						+" -- "+(int)regions_[i][1]);
				plot.selectRegion (regions_[i][0], regions_[i][1]);
			}
		changed = we.changed;
		repaint();
	}
	/**
	 * Builds a property node for this editor's bean properties without className, and gives it the
	 * waveform node's children.
	 */
	public PropertyNodeInterface getPropertyTreeRoot() {
		PropertyNodeInterface wfRoot_ = wf.getPropertyNode();
		PropertyNode root_ = new PropertyNode(this);
		root_.getProperties();
		root_.removeProperty("className");
		root_.setChildren(wfRoot_.getChildren());
		return root_;
	}
	/**
	 * The waveform's own info is indented by three spaces under the given prefix.
	 */
	public synchronized String info(String prefix_) {
		return prefix_+"WaveformEdit"+wf.info("   ");
	}
	public String info() {
		return info("");
	}
	/* Updates the date and time of an origin of a waveform.
	 */
	public void updateDateTime() {
		Date now_ = new Date();
		date = new SimpleDateFormat("d MMM yyyy").format(now_);
		time = new SimpleDateFormat("HH:mm:ss").format(now_);
	}
	public void setDate(String v) {
		date = v;
	}
	public String getDate() {
		return date;
	}
	public void setTime(String v) {
		time = v;
	}
	public String getTime() {
		return time;
	}
	/**
	 * The bean introspection rule maps each name to a getter and setter on this class, such as
	 * Length to getLength and setLength. Detailed mode adds Date and Time. Any introspection
	 * exception is printed and null is returned.
	 */
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			if (detailed) {
				System.out.println("WaveformEdit: detailed");
				return new PropertyDescriptor[]{
						new PropertyDescriptor("Name", WaveformEdit.class)
						, new PropertyDescriptor("Length", WaveformEdit.class)
						, new PropertyDescriptor("Date", WaveformEdit.class)
						, new PropertyDescriptor("Time", WaveformEdit.class)
				};
			} else {
				return new PropertyDescriptor[]{
						new PropertyDescriptor("Name", WaveformEdit.class)
						, new PropertyDescriptor("Length", WaveformEdit.class)
				};
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void setFreq(String freq){
		weFreq = freq;
	}

	public void setAmpl(String ampl){
		weAmpl = ampl;
	}

	public void setOffs(String offs){
		weOffs = offs;
	}

	public String getFreq(){
		return weFreq;
	}

	public String getAmpl(){
		return weAmpl;
	}

	public String getOffs(){
		return weOffs;
	}

	public double getFrequency() {
		return frequency;
	}

	/**
	 * Keeps the field, the plot and the string form in step.
	 */
	public void setFrequency(double f) {
		frequency = f;
		plot.setFrequency(f);
		this.setFreq(Double.toString(f));
	}

	/**
	 * Rounded to three decimals: 0.12345 becomes 123.45, rounds to 123, and returns 0.123.
	 */
	public double getAmplitude() {
		return Math.round(amplitude*1000)/1000.0;
	}

	/**
	 * For the Output Range, Not 'Offset Value' in the Graph Panel
	 */
	public void setAmplitude(double a) {
		amplitude = a;
		plot.setAmplitude(a);
		this.setAmpl(Double.toString(a));
	}

	public double getVoltOffset() {
		// Same three-decimal rounding: -0.0456 becomes -45.6, rounds to -46, and returns -0.046.
		return Math.round(vOffset*1000)/1000.0;
	}

	public void setVoltOffset(double v) {
		vOffset = v;
		plot.setVOffset(v);	
		this.setOffs(Double.toString(v));
	}
	
	public boolean isTimeShowing(){
		return timeShowing; 
	}
	
	public boolean isVoltShowing(){
		return voltShowing;
	}
	
	/**
	 * Writes both the field and the plot flag, so reading through either agrees after this call.
	 */
	public void setTimeShowing(boolean b){
		timeShowing = b;
		plot.setTimeShowing(b);
	}
	
	public void setVoltShowing(boolean b){
		voltShowing = b;
		plot.setVoltShowing(b);
	}
	
}
