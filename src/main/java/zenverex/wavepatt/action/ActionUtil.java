/*
 * Draws a straight line between two points across the selected segments of a waveform. Those
 * segments are converted to point segments so that single values can be set.
 */
package zenverex.wavepatt.action;

import zenverex.wavepatt.WaveformEdit;
import zenverex.wf.Segment;
import zenverex.wf.segment.SegmentPoint;
import zenverex.wf.segment.SegmentUtil;

public class ActionUtil
{
    static boolean debug = false;

    /**
     * Returns true if any selected segment in the x range was written. The points are first
     * ordered left to right, and each x from start to end gets y = scale*(x-xleft)+yleft. For
     * example, (10,0) to (20,1) gives scale 0.1, so x=15 gets 0.5. Equal x values use scale 1 to
     * avoid dividing by zero, and the single point gets yleft.
     */
    public static boolean setLine(WaveformEdit wedit_, int x1_, float y1_, int x2_, float y2_)
    {
        int xleft = 0,xright = 0;
        float yleft = 0,yright = 0;
        if (x1_ > x2_)
        {
            xleft = x2_;
            xright = x1_;
            yleft = y2_;
            yright = y1_;
        }
        else // x1 <= x2
        {
            xleft = x1_;
            xright = x2_;
            yleft = y1_;
            yright = y2_;
        }

        float scale = (xleft == xright) ? 1 : ((yright-yleft) / (xright-xleft)); // (y2-y1) / (x2-x1)

        int sstart,start = 0,end = 0;
        Segment s;

        Segment ss[] = wedit_.get(xleft, xright+1);

        if (ss.length == 0)
            return false;

        sstart = wedit_.getSegmentStart(ss[0]);

        // Set line for selected segments only.
        boolean changed = false;
        for (int j=0; j<ss.length; j++)
        {
            s = ss[j];
            // start and end are clipped to the line's range. sstart is the segment's first
            // absolute index, so i-sstart is the index inside the segment.
            start = sstart;
            if (start < xleft)
                start = xleft;
            end = sstart + s.getLength() -1;
            if (end > xright)
                end = xright;

            if (wedit_.isSelected(s))
            {
                if (! (s instanceof SegmentPoint))
                {
                    // A non-point segment is converted and put back into the waveform before its
                    // values are written, and the waveform is marked changed.
                    s = SegmentUtil.toSegmentPoint(s);
                    wedit_.getWaveform().replace(start,s);
                    wedit_.setChanged(true);
                }

                for (int i=start; i<=end;i++)
                {
                    float tmpy = scale * (i-xleft) + yleft;
                    ((SegmentPoint)s).setPoint(i-sstart,tmpy);
                }
                changed = true;
            }
            // Advances by the length of s after any conversion.
            sstart+=s.getLength();
        }
        return changed;
    }
}
