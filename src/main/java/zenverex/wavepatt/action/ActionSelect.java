/*
 * Handles select mode on the waveform plot. A left-button drag selects the segments between the
 * press and the current x, and draws a translucent rubber-band rectangle on an overlay panel kept
 * per plot. With Ctrl held, the regions that existed before the drag are kept, and the dragged
 * segments are toggled on top of them. A double click inside the plot region, or a single click
 * outside it that hits a segment's top mark, toggles that segment, and Shift extends from the
 * segment last toggled this way. The handlers share their state through fields: the start index,
 * the press pixel, the selecting flag and the anchor segment.
 */
package zenverex.wavepatt.action;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.HashMap;

import javax.swing.JPanel;

import zenverex.wavepatt.Action;
import zenverex.wavepatt.ReactionToWaveform;
import zenverex.wavepatt.WaveformEdit;
import zenverex.wavepatt.WaveformPlot;
import zenverex.wf.Segment;

public class ActionSelect extends Action
	implements MouseListener, MouseMotionListener, ReactionToWaveform
{

	public ActionSelect()
	{
		super("Select", "Switch to select mode");
	}

	public synchronized void mousePressed( MouseEvent e )
	{ 
		WaveformPlot plot = ui.getTargetPlot();
		if( plot == null ) return;
		if( e.getButton() != MouseEvent.BUTTON1 ) return;
		// Without Ctrl, a new press clears the existing regions.
		if( ! e.isControlDown() ) plot.deselectRegions();

		int x = e.getX();
		int y = e.getY();

		selecting = true;

		// startx and endx hold waveform indices, while x0 and y0 keep the raw press pixel for the
		// rectangle.
		startx = endx = 0;
		x0 = x;
		y0 = y;
		selectedRegions = null;
		startx = endx = (int)plot.convertX( x );
		if(debug) System.out.println("SELECT: pressed");

	}

	public synchronized void mouseReleased( MouseEvent e )
	{ 
		selecting = false;
		// Clearing the snapshot makes the next drag capture the plot's regions again.
		selectedRegions = null;

		WaveformPlot plot = ui.getTargetPlot();
		if( plot == null ) return;

		// The overlay stays attached to the plot; only its rectangle is cleared.
		_SelectionPanel pSelect_ = (_SelectionPanel)hmPlot2SPanel.get( plot );
		if (pSelect_ != null) pSelect_.unset();
		plot.repaint();
		ui.selectionChanged();
		if(debug) System.out.println("SELECT: released");

	}

	public synchronized void mouseDragged( MouseEvent e ) 
	{ 
		if( ! selecting ) return;
		// A drag ends any Shift-extend chain that a click started.
		startSegment = null;

		WaveformPlot plot = ui.getTargetPlot();
		if( plot == null ) return;

		// The snapshot is taken only on the first drag event after a press. Every later step
		// restores it when Ctrl is held.
		if( selectedRegions == null )
		{
			selectedRegions = plot.getSelectedRegions();
		}

		_SelectionPanel pSelect_ = (_SelectionPanel)hmPlot2SPanel.get( plot );
		// Created once per plot and kept in hmPlot2SPanel. Adding it gives the plot a
		// BorderLayout.
		if (pSelect_ == null)
		{
			pSelect_ = new _SelectionPanel();
			plot.setLayout( new BorderLayout() );
			plot.add( "Center", pSelect_ );
			plot.revalidate();
			hmPlot2SPanel.put( plot, pSelect_ );
		}

		int x = e.getX();
		int y = e.getY();

		endx = (int)plot.convertX( x );
		if(debug) System.out.println("SELECT: dragged: " + startx + " -- " + endx);
		// The range runs from the smaller to the larger index, so dragging to the left works as
		// well.
		Segment [] ss = ui.getTarget().get( Math.min(startx,endx), Math.max(startx,endx) );
		
		// Each drag event rebuilds the selection from scratch: clear it, restore the Ctrl
		// snapshot, then toggle the dragged segments.
		plot.deselectRegions();
		if( e.isControlDown() ) _select(plot, selectedRegions);
		Rectangle r = plot.getPlotRegion();
		// skip toggling when the drag stays entirely above or below the plot region
		if( (y >= r.y || y0 >= r.y) && (y < r.y + r.height || y0 < r.y + r.height) )
		{
			_toggleSelection( plot, ss );
		}

		pSelect_.set( x0, y0, x, y );
		plot.repaint();		
	}

	/**
	 * Applies each [min, max] pair again. A null array does nothing.
	 */
	void _select( WaveformPlot plot_, float[][] regions_ )
	{
		if (regions_ == null) return;
		for ( int i=0; i<regions_.length; i++ )
		{
			plot_.selectRegion( regions_[i][0], regions_[i][1] );
		}
	}

	void _select( WaveformPlot plot_, float min_, float max_ )
	{
		plot_.selectRegion( min_, max_ );
	}

	/**
	 * Walks the segments one after another from the first one's start and toggles each span.
	 * Lengths 10 and 20 starting at 100 toggle [100,110] and then [110,130].
	 */
	void _toggleSelection( WaveformPlot plot_, Segment [] ss )
	{
		if( ss == null || ss.length == 0 ) return;
		int start_ = ui.getTarget().getSegmentStart( ss[0] );
		for ( int i=0; i<ss.length; i++ )
		{
			Segment s = ss[i];
			int end_ = start_ + s.getLength();
			_toggleSelection( plot_, start_, end_ );
			start_ = end_;
		}
	}

	/**
	 * The choice depends only on whether min_ is already selected. If it is, the whole span is
	 * deselected; otherwise the whole span is selected.
	 */
	void _toggleSelection( WaveformPlot plot_, float min_, float max_ )
	{
		if( plot_.isInSelection( min_ ) )
		{
			plot_.deselectRegion( min_, max_ );
		}
		else
		{
			plot_.selectRegion( min_, max_ );
		}
	}

	/**
	 * With Shift held and an anchor that differs from s, one range covering both is selected and
	 * the anchor is cleared. For example, segments at 100 (length 10) and 300 (length 50) give
	 * [100,350]. Otherwise s is toggled and becomes the anchor. A null s clears the anchor.
	 */
	void _areaSelection( WaveformEdit we, WaveformPlot plot, Segment startOrEnd_, boolean shiftDown_) 
	{
		Segment s = startOrEnd_;
		if (s != null)
		{
			int start_ = we.getSegmentStart( s );
			if(debug) System.out.println("SELECT: click: " + start_ + " -- " + (start_+s.getLength()));

			if( shiftDown_ && startSegment != null && startSegment != s )
			{
				int start0_ = we.getSegmentStart( startSegment );
				int start1_ = we.getSegmentStart( s );
				_select( plot, Math.min(start0_,start1_), Math.max(start0_+startSegment.getLength(), start1_+s.getLength()) );
				startSegment = null;
			}
			else
			{
				_toggleSelection( plot, start_, start_ + s.getLength() );
				startSegment = s;
			}
		}
		else
		{
			startSegment = null;
		}
	}

	public synchronized void mouseClicked( MouseEvent e )
	{ 
		selecting = false;
		if( e.getButton() != MouseEvent.BUTTON1 ) return;

		WaveformPlot plot = ui.getTargetPlot();
		WaveformEdit we = ui.getTarget();
		if( plot == null ) return;
		Rectangle r = plot.getPlotRegion();
		int x = e.getX();
		int y = e.getY();

		// The bounds are half-open: the right and bottom edges count as outside.
		boolean outOfBound_ = x < r.x || x >= r.x + r.width || y < r.y || y >= r.y + r.height;
		if (e.getClickCount() == 1) 
		{
			// This handler ignores single clicks inside the plot region.
			if (outOfBound_) _onSingleClick( e );
			return;
		}
		if (outOfBound_) return;
		if(debug) System.out.println("SELECT: handle double-click");
		float xDouble_ = plot.convertX(x);
		// The float index is truncated by the int cast to find the segment.
		Segment s = we.get( (int)xDouble_ );

		_areaSelection( we, plot, s, e.isShiftDown() );

		plot.repaint();
		ui.selectionChanged();

	}

	void _onSingleClick( MouseEvent e )
	{
		if(debug) System.out.println("SELECT: handle single click");
		WaveformPlot plot = ui.getTargetPlot();
		WaveformEdit we = ui.getTarget();
		if( plot == null ) return;

		int x = e.getX();
		int y = e.getY();
		// A NaN result means the click hit no top mark of the segment group.
		float xDouble_ = plot.getTopMark(WaveformEdit.SEGMENT_GROUP, x, y, 5);
		if( !Double.isNaN( xDouble_ ) ) // hit a segment's top mark
		{
			// The mark's x is treated as a segment's end, so the segment is looked up one index
			// before it.
			Segment s = we.get( (int)xDouble_-1 );
			assert s != null;
			if(debug) System.out.println("SELECT: topmark: " + ((int)xDouble_-s.getLength()) + " -- " + (int)xDouble_);
			_areaSelection( we, plot, s, e.isShiftDown() );
		}
		
		System.out.println("REPAINT");
		plot.repaint();
		ui.selectionChanged();
	}

	public void mouseMoved( MouseEvent e )
	{ }

	public void mouseEntered( MouseEvent e )
	{ }

 	public void mouseExited( MouseEvent e )
	{ }
	
	public boolean isSelectable() { return true; }

	///////////////////////////////////////////////////
	// private properties
	///////////////////////////////////////////////////

	
	int startx, endx; 
	int x0, y0;
	boolean selecting = false;

	static boolean debug = false;  // debugging output
	float[][] selectedRegions;
	/**
	 * Holds one rubber-band overlay panel per plot, created on that plot's first drag.
	 */
	HashMap hmPlot2SPanel = new HashMap();

	/**
	 * Anchor for Shift-extend: the segment last toggled by a click. Drags and completed extends
	 * clear it.
	 */
	Segment startSegment = null;

	/**
	 * The rubber band uses a fill at 10% alpha and an outline at 30% alpha.
	 */
	static AlphaComposite COMPOSITE_FILL = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.10f);
	static AlphaComposite COMPOSITE_LINE = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.30f);
	static Color COLOR_FILL = Color.gray.darker();
	static Color COLOR_LINE = COLOR_FILL.darker();

	/**
	 * Transparent overlay that paints only the rubber-band rectangle. Once unset is called, it
	 * paints nothing.
	 */
	class _SelectionPanel extends JPanel
	{
		public _SelectionPanel()
		{
			setOpaque(false);
		}
		Rectangle r;

		void set( int x0, int y0, int x1, int y1 )
		{	
			// Normalised so width and height are never negative, whatever the drag direction. A
			// press at (50,40) dragged to (20,60) gives x 20, y 40, width 30, height 20.
			r = new Rectangle( Math.min(x0,x1), Math.min(y0,y1), Math.abs(x0-x1), Math.abs(y0-y1) );
			repaint();
		}

		void unset()
		{
			r = null;
			repaint();
		}

		public void paintComponent( Graphics g )
		{
			if (r == null) return;
			Graphics2D g2d = (Graphics2D)g;

			g2d.setComposite( COMPOSITE_FILL );
			g2d.setPaint( COLOR_FILL );
		    g2d.fill(r);

			g2d.setComposite( COMPOSITE_LINE );
		    g2d.setPaint( COLOR_LINE );
		    g2d.draw(r);
		}


	}


}
