/*
 * Keeps an ordered list of segments laid end to end from point 0, each paired with a cached start
 * offset, within a capacity held in length. Adding, inserting, replacing and point-based resizing
 * first check that the summed segment lengths stay within that capacity, and refuse with -1, null
 * or an empty array. Most changes end with _calculate, which rebuilds every start from list order.
 * Point lookups treat a segment as the half-open range [start, start+length). Points, deep copies,
 * text and a property-node tree are all produced from the same list.
 */
package zenverex.wf;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import zenverex.property.PropertyNode;
import zenverex.property.PropertyNodeInterface;

public class Waveform implements Cloneable
{
	int id;

	/**
	 * List order alone fixes each segment's position; the start stored beside it is a cache that
	 * must be rebuilt after reordering or resizing.
	 */
	LinkedList<SegmentStruct> llSegments = new LinkedList<SegmentStruct>();

	/**
	 * Capacity, not the sum of segment lengths; getCurrentLength gives that sum, which may be
	 * smaller.
	 */
	int length;

	// Constructors
	public Waveform(int id_)
	{
		id = id_;
	}

	public Waveform(int id_, int l)
	{
		id = id_;
		length = l;
	}
	public Waveform(int id_, Segment[] ss)
	{
		id = id_;
		length = 0;
		if(ss!=null)
		{
			// Capacity is set to the exact total, so the following add always fits.
			length = Segment.getTotalLength(ss);
			add(ss);
		}
	}

	public void setID(int id_)
	{
		id = id_;
	}

	public int getID()
	{
		return id;
	}

	/**
	 * Walks the list assigning running offsets. For lengths 3 and 5 the starts become 0 and 3 and
	 * it returns 8.
	 */
	int _calculate()
	{
		int offset_ = 0;
		for ( SegmentStruct ss : llSegments ) {
			ss.start = offset_;
			offset_ += ss.s.getLength();
		}
		return offset_;
	}

	public int getNumSegments()
	{
		return llSegments.size();
	}

	public synchronized void reform()
	{
		int len_ = _calculate();
		// Only ever grows the capacity, never shrinks it.
		if(len_>length) length = len_;
	}

	public synchronized void setLength(int l)
	{
		// Whole segments overlapping [l, length) are dropped, not trimmed. With segments [0,10)
		// and [10,20), l=15 removes the second one.
		if(l<length)
			remove(l, length);
		length = l;
	}
	public synchronized int getLength()
	{
		return length;
	}
	public synchronized int getCurrentLength()
	{
		if(llSegments.isEmpty()) return 0;
		SegmentStruct ss = llSegments.getLast();
		// Correct only while the cached starts are current.
		return ss.start + ss.length();
	}

	public synchronized boolean isFull()
	{
		return getCurrentLength()==length;
	}

	public synchronized boolean isEmpty()
	{
		return llSegments.size()==0;
	}

	/** NOT! CANNOT! Add zero-length segment!
	 * @param s
	 * @return -1 if overflow, else the start of the added segment
	 */
	public synchronized int add(Segment s)
	{
		if(s.getLength()<=0) throw new Error("cannot add zero- or negative-length segment!");
		// Appending at the current end gives the new segment its final start directly, so no
		// recomputation is needed.
		int start_ = getCurrentLength();
		if(start_+s.getLength()>length) return -1;
		SegmentStruct new_ = new SegmentStruct(s, start_);
		llSegments.add(new_);
		// no need to calculate!
		return start_;
	}

	public synchronized int add(Segment sa[])
	{
		if(sa==null||sa.length==0) return -1;
		int total_ = 0;
		LinkedList ll = new LinkedList();

		// All entries are checked before anything is changed, so a bad entry throws with the
		// waveform untouched. Null entries are skipped, and an all-null array yields -1.
		for(int j=0;j<sa.length;j++) {
			if(sa[j]==null) continue;
			if(sa[j].getLength()<=0) throw new Error("cannot add zero- or negative-length segment!");
			total_ += sa[j].getLength();
			ll.add(new SegmentStruct(sa[j], 0));
		}
		int start_ = getCurrentLength();
		if(total_==0||start_+total_>length) return -1;

		llSegments.addAll(ll);
		// The new structs were built with start 0, so their real starts come only from this pass.
		_calculate();
		return start_;
	}

	public synchronized int insert(int point_, Segment s)
	{
		if(s.getLength()<=0) throw new Error("cannot add zero- or negative-length segment!");
		if(getCurrentLength()+s.getLength()>length) return -1;

		int i=0;
		// The new segment goes before the one containing point_ and takes its start. With [0,4)
		// and [4,10), inserting a length-2 segment at 6 puts it at 4 and shifts the old one to 6.
		// A point outside every segment appends instead.
		for ( SegmentStruct ss : llSegments ) {
			int e = ss.start + ss.length();
			if(ss.start<=point_ && point_<e) {
				int start_ = ss.start;
				llSegments.add(i, new SegmentStruct(s, start_));
				_calculate();
				return start_;
			}
			i++;
		}
		return add(s);
	}	

	public synchronized int insert(int point_, Segment sa[])
	{
		if(sa==null||sa.length==0) return -1;
		int total_ = 0;
		LinkedList ll = new LinkedList();

		for(int j=0;j<sa.length;j++) {
			if(sa[j]==null) continue;
			if(sa[j].getLength()<=0) throw new Error("cannot add zero- or negative-length segment!");
			total_ += sa[j].getLength();
			ll.add(new SegmentStruct(sa[j], 0));
		}
		if(total_==0||getCurrentLength()+total_>length) return -1;

		int i=0;
		for ( SegmentStruct ss : llSegments ) {
			int e = ss.start + ss.length();
			if(ss.start<=point_ && point_<e) {
				int start_ = ss.start;
				// The whole batch goes in before the containing segment, keeping its own order.
				llSegments.addAll(i, ll);
				_calculate();
				return start_;
			}
			i++;
		}
		return add(sa);
	}	

	public synchronized Segment remove(int point_)
	{
		Iterator it = llSegments.iterator();
		while(it.hasNext())
		{
			SegmentStruct ss = (SegmentStruct)(it.next());
			int end_ = ss.start + ss.length();

			if(point_<end_&&point_>=ss.start) {
				it.remove();
				// Later segments shift left to close the gap.
				_calculate();
				return ss.s;
			}			
		}
		return null;
	}

	public synchronized Segment[] remove(int start_, int end_)
	{
		LinkedList result_ = new LinkedList();
		Iterator it = llSegments.iterator();
		while(it.hasNext())
		{
			SegmentStruct ss = (SegmentStruct)(it.next());
			int e = ss.start + ss.length();
			// Any segment touching the range is removed whole, not clipped.
			if(ss.start<end_ && e>start_) {
				result_.add(ss.s);
				it.remove();
			}
		}
		_calculate();

		Segment[] sarray_ = new Segment[result_.size()];
		return (Segment[])(result_.toArray(sarray_));
	}

	/**
	 * Remove the segment, use equals() to compare.
	 * @param s
	 * @return the segment removed, null if not found
	 */
	public synchronized Segment remove(Segment s)
	{
		if(s==null) return null;
		Iterator it = llSegments.iterator();
		while(it.hasNext()) {
			SegmentStruct ss = (SegmentStruct)(it.next());
			if(ss.s.equals(s)) {
				it.remove();
				_calculate();
				return ss.s;
			}
		}
		return null;
	}

	public synchronized Segment[] remove(Segment sa[])
	{
		if(sa==null||sa.length==0) return new Segment[0];

		// Membership uses the set's hashCode and equals. tmp is sized for the case where every
		// segment matches, then trimmed to the count found.
		HashSet hs = new HashSet();
		for (int j=0;j<sa.length;j++) hs.add(sa[j]);

		Segment[] tmp = new Segment[llSegments.size()];
		int i = 0;
		Iterator it = llSegments.iterator();
		while(it.hasNext()) {
			SegmentStruct ss = (SegmentStruct)(it.next());
			if(hs.contains(ss.s)) {
				it.remove();
				tmp[i++] = ss.s;
			}
		}
		if(i>0) _calculate();
		if(i==tmp.length) return tmp;
		Segment result_[] = new Segment[i];
		System.arraycopy(tmp, 0, result_, 0, i);
		return result_;
	}

	/**
	 * Leaves the capacity unchanged.
	 */
	public void removeAll() 
	{
		llSegments.clear();
	}

	public synchronized int getSegmentStart(Segment s)
	{
		for ( SegmentStruct ss : llSegments ) {
			// Matches by identity, unlike remove(Segment), which uses equals.
			if(ss.s!=s) continue;
			return ss.start;
		}
		return -1;
	}
	
	public synchronized int getSegmentStart(int point_)
	{
		for ( SegmentStruct ss : llSegments ) {
			int end_ = ss.start + ss.length();
			if(!(point_<end_&&point_>=ss.start)) continue;
			return ss.start;
		}
		return -1;
	}

	public synchronized int getOffsetInSegment(int point_)
	{
		for ( SegmentStruct ss : llSegments ) {
			int end_ = ss.start + ss.length();
			if(!(point_<end_&&point_>=ss.start)) continue;
			return point_ - ss.start;
		}
		return -1;
	}

	public synchronized int[] getSegmentLocation(int point_)
	{
		for ( SegmentStruct ss : llSegments ) {
			int end_ = ss.start + ss.length();
			if(!(point_<end_&&point_>=ss.start)) continue;
			// End is exclusive, matching the lookup test above.
			return new int[] {ss.start, ss.start+ss.length()};
		}
		return null;
	}

	public synchronized Segment get(int point_)
	{
		for ( SegmentStruct ss : llSegments ) {
			int end_ = ss.start + ss.length();
			if(point_<end_&&point_>=ss.start) 
				return ss.s;
		}
		return null;
	}

	/**
	 * Returns the struct itself so callers can swap its segment in place.
	 */
	SegmentStruct _get(int point_)
	{
		for ( SegmentStruct ss : llSegments ) {
			int end_ = ss.start + ss.length();
			if(point_<end_&&point_>=ss.start) 
				return ss;
		}
		return null;
	}

	/**
	 * get the segments in [start_, end_)
	 *
	 * @param start_
	 * @param end_
	 * @return the overlapping segments, a 0-length array if none
	 */
	public synchronized Segment[] get(int start_, int end_)
	{
		LinkedList result_ = new LinkedList();
		for ( SegmentStruct ss : llSegments ) {
			int e = ss.start + ss.length();
			if(ss.start<end_ && e>start_) {
				result_.add(ss.s);
			}
		}
		Segment[] sarray_ = new Segment[result_.size()];
		return (Segment[])(result_.toArray(sarray_));
	}

	public synchronized Segment[] getAll()
	{
		// The range [0, length) covers every segment because the summed length never exceeds the
		// capacity.
		return get(0, length);
	}

	SegmentStruct[] _get(int start_, int end_)
	{
		LinkedList result_ = new LinkedList();
		for ( SegmentStruct ss : llSegments ) {
			int e = ss.start + ss.length();
			if(ss.start<end_&&e>start_)
				result_.add(ss);
		}

		SegmentStruct[] sarray_ = new SegmentStruct[result_.size()];
		return (SegmentStruct[])(result_.toArray(sarray_));
	}

	public synchronized Segment replace(int point_, Segment new_)
	{
		// A zero-length replacement acts as a removal of the segment at that point.
		if(new_.getLength()==0) return remove(point_);
		SegmentStruct ss = _get(point_);
		if(ss==null) return null;

		Segment old_ = ss.s;
		if(getCurrentLength()-old_.getLength()+new_.getLength()>length) return null;	
		ss.s  = new_;
		// Later starts depend on this segment's length. When the same object comes back, its
		// length may have been changed directly, so the offsets are rebuilt in that case too.
		if(old_==new_||old_.getLength()!=new_.getLength()) { 
			_calculate();
		}
		return old_;
	}

	/**
	 * 
	 * @param start_
	 * @param end_
	 * @param new_
	 * @return the replaced segments if succeeded,
	 * 			0-length segment array otherwise
	 */
	public synchronized Segment[] replace(int start_, int end_, Segment new_)
	{
		if(start_<0) start_ = 0;
		int currentLength_ = getCurrentLength();
		if(end_>currentLength_) end_ = currentLength_;
		// Range is clamped to [0, current length). It is refused if empty or if the result would
		// exceed capacity.
		if(start_>=end_||currentLength_-(end_-start_)+new_.getLength()>length) return new Segment[0];
		SegmentStruct ss = _get(start_);
		// Splits the boundary segments so the range starts and ends on segment edges. With [0,10)
		// and range [4,7), the split at 4 gives [0,4),[4,10) and the split at 7 gives
		// [4,7),[7,10).
		if(ss.start<start_) breakAt(ss.start, start_);
		// Null when end_ equals the current length, where no split is needed.
		ss = _get(end_);
		if(ss!=null&&ss.start<end_) breakAt(ss.start, end_);

		SegmentStruct[] ssarray_ = _get(start_, end_);
		int l = ssarray_.length;
		assert l>0;
		Segment[] sarray_ = new Segment[l];
		for(int i=0;i<l;i++)
			sarray_[i] = ssarray_[i].s;

		if(new_.getLength()==0)
			remove(start_, end_);
		else {
			// The first segment in the range is reused to hold new_, and the rest are removed.
			if(l>1) remove(ssarray_[1].start, end_);
			ssarray_[0].s = new_;
		}
		_calculate();

		return sarray_;
	}

	/**
	 * Only break at proper point
	 * @param point_
	 * @return null if not possible
	 */
	public synchronized Segment[] breakAt(int point_, int bp)
	{
		int index_ = 0;
		for ( SegmentStruct ss : llSegments ) {
			int end_ = ss.start + ss.length();
			if(point_<end_&&point_>=ss.start)
			{
				// bp is absolute and turned into an offset within the segment found by point_.
				Segment[] sarray_ = ss.s.breakAt(bp-ss.start);
				assert sarray_[0]!=null && sarray_[1]!=null;

				ss.s = sarray_[0];
				// The second piece starts where the shortened first piece ends. Later starts are
				// left as they were, which holds while the pieces add up to the original length.
				SegmentStruct newss_ = new SegmentStruct(sarray_[1], ss.start+ss.length());
				llSegments.add(index_+1, newss_);
				return sarray_;
			}
			index_++;
		}
		return null;
	}

	/*
	 * @return start if succeeded, -1, failed
	 */
	public synchronized int resize(Segment s, int newLength_)
	{
		if(newLength_<=0)
			if(newLength_==0) throw new Error("resize to zero length!");
			else throw new Error("resize to negative length! "+newLength_);
		for(SegmentStruct ss: llSegments) {
			if(ss.s != s) continue;
			s.setLength(newLength_);
			_calculate();
			return ss.start;
		}
		return -1;
	}

	/*
	 * @return start(s.start) if succeeded, -1, failed
	 * if failed, waveform not changed
	 */
	public synchronized int resize(int point_, int newLength_)
	{
		if(newLength_<=0)
			if(newLength_==0) throw new Error("resize to zero length!");
			else throw new Error("resize to negative length! "+newLength_);
		SegmentStruct ss = _get(point_);
		if(ss==null) return -1;
		int currentLength_ = getCurrentLength();

		// Capacity is checked before any change, so a refusal leaves the waveform as it was.
		if(currentLength_+newLength_-ss.length()>length) return -1;
		ss.s.setLength(newLength_);
		_calculate();

		return ss.start;
	}

	/**
	 * Make sure strech ratio identical for all segments
	 * @param newLength
	 */
	public void resize(int newLength)
	{
		float accLength=0.0f;

		int i = 0;
		Iterator<SegmentStruct> it = llSegments.iterator();
		while(it.hasNext())
		{
			Segment s = it.next().s;
			// Scaling uses running totals so rounding errors do not build up. Lengths 3, 3, 4
			// going from 10 to 5 give cumulative 1.5, 3.0 and 5.0, rounded to 2, 3 and 5, so the
			// new lengths are 2, 1 and 2, summing to 5.
			float newAccLen = accLength + ((float)s.getLength())*newLength/length;
			int len = Math.round(newAccLen) - Math.round(accLength);
			// a segment that rounds to no point is dropped, as no segment may be empty
			if(len==0) it.remove(); else s.setLength(len);
			accLength = newAccLen;
		}
		_calculate();

		length = newLength;
	}

	/**
	 * 
	 * @return a list of points constituting a waveform 
	 */
	public synchronized float[] getPoints()
	{
		// Sized to the used length; each segment writes its points at its own start.
		float[] aa = new float[getCurrentLength()];
		for(SegmentStruct ss : llSegments)
			ss.s.getPoints(aa, ss.start);
		return aa;
	}

	public synchronized float[] getPointsInFullLength()
	{
		// Sized to the capacity; points past the last segment stay 0.
		float[] aa = new float[getLength()];
		for(SegmentStruct ss : llSegments)
			ss.s.getPoints(aa, ss.start);
		return aa;
	}

	public synchronized int getPoints(float[] xx, float[] yy, float xscale_, float[] xrange_)
	{
		int offset_ = 0;
		for(SegmentStruct ss : llSegments)
		{
			// Skips segments ending before xrange_[0] and stops at the first one starting past
			// xrange_[1]. The running offset passes from one segment call to the next, and the
			// final one is returned.
			if(ss.start+ss.length()<=xrange_[0]) continue;
			if(ss.start>xrange_[1]) break;
			offset_ = ss.s.getPoints(xx, yy, ss.start, offset_, xscale_, xrange_);
		}
		return offset_;
	}

	public synchronized Object clone()
	{
		// Each segment is cloned, giving a deep copy with the same id; the property node is not
		// carried over.
		Waveform that_ = new Waveform(id, length);
		for(SegmentStruct ss: llSegments)
		{
			SegmentStruct ssthat_ = new SegmentStruct((Segment)(ss.s.clone()), ss.start);
			that_.llSegments.add(ssthat_);
		}
		return that_;
	}

	public synchronized void duplicate(Waveform that_)
	{
		removeAll();
		// Takes the other waveform's capacity and cloned segments but keeps this waveform's id.
		length = that_.length;
		for(SegmentStruct ss: that_.llSegments)
		{
			SegmentStruct ssthis_ = new SegmentStruct((Segment)(ss.s.clone()), ss.start);
			llSegments.add(ssthis_);
		}
	}

	public boolean equals(Object o)
	{
		if(!(o instanceof Waveform)) return false;
		Waveform that_ = (Waveform)o;
		// Equal only with the same id, the same capacity and pairwise-equal segments in order.
		if(!((this.length == that_.length)&&(this.id == that_.id))) return false;

		Segment[] ss1 = getAll();
		Segment[] ss2 = that_.getAll();
		if(ss1.length!=ss2.length) return false;

		for (int i=0;i<ss1.length;i++)
			if(!ss1[i].equals(ss2[i]))
				return false;
		return true;
	}

	public synchronized String info(String prefix_)
	{
		StringBuffer sb= new StringBuffer(prefix_+"Waveform "+id+": length = "+length+"\n" +
										  prefix_+"  #segments = "+llSegments.size()+"\n");
		int i=0;
		String p = prefix_+"   ";
		for(SegmentStruct ss : llSegments)
		{
			// The end is printed inclusive, one less than the exclusive end used elsewhere.
			sb.append(p+"Segment "+(i++)+": "+ss.start+" ---"+(ss.start+ss.length()-1)+"\n"+
					ss.s.info(p+"   "));
		}
		return sb.toString();
	}
	public String info()
	{
		return info("");
	}
	
	/**
	 * Pairs a segment with its cached start. length() reads the segment live, so changing a
	 * segment's length elsewhere leaves later starts stale until _calculate runs.
	 */
	class SegmentStruct
	{
		Segment s;
		int start;
		SegmentStruct(Segment s_, int start_)
		{
			s=s_; start=start_;
		}

		int length()
		{
			return s.getLength();
		}
	}

	/* Property node information
     */
	PropertyNode node = null;

	public PropertyNodeInterface getPropertyNode()
	{
		// A new node is built on every call so its children reflect the current segments.
		node = new PropertyNode(this);
		node.setChildren(_getChildren());
		return node;
	} 

	PropertyNodeInterface[] _getChildren()
	{
		// Each child is the segment's own cached node, in list order.
		Segment[] ss = getAll();
		PropertyNodeInterface[] pp = new PropertyNodeInterface[ss.length];
		for(int i=0;i<ss.length;i++)
			pp[i] = ss[i].getPropertyNode();
		return pp;
	}

}
