/*
 * Abstract base for a waveform piece measured in points. Subclasses supply point output,
 * splitting, cloning and text output. Equality here compares length only, getTotalLength sums an
 * array of pieces, and getPropertyNode builds its node on the first call and reuses it after that.
 */
package zenverex.wf;

import zenverex.property.PropertyNode;
import zenverex.property.PropertyNodeInterface;

public abstract class Segment implements Cloneable
{
	int length;

	public Segment() {}

	public Segment(int l)
	{
		length = l;
	}
	public void setLength(int l)
	{
		length = l;
	}
	public int getLength()
	{
		return length;
	}

	public float[] getPoints() { return getPoints(null, 0); }
	abstract public float[] getPoints(float[] points, int offset);
	abstract public int getPoints(float[] xx, float[] yy, int start, int offset, float xscale, float[] xrange); 
	abstract public Segment[] breakAt(int point);
	abstract public Object clone();

	public boolean equals(Object o)
	{
		if(!(o instanceof Segment)) return false;
		return length == ((Segment)o).length;
	}

	abstract public String info(String prefix);
	public String info()
	{
		return info("");
	}

	public static int getTotalLength(Segment[] ss)
	{
		// A null array gives 0, while a null element inside it would throw.
		if(ss==null) return 0;
		int len=0;
		for(int i=0;i<ss.length;i++)
			len += ss[i].getLength();
		return len;
	}

	/* Property node information
     */
	PropertyNode node = null;
	public PropertyNodeInterface getPropertyNode()
	{
		if(node==null)
			node = new PropertyNode(this);
		return node;
	}
}
