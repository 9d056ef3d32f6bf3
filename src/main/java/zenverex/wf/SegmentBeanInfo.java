/*
 * Exposes only the length property of Segment to bean introspection. If building the descriptor
 * fails, the trace is printed and null is returned.
 */
package zenverex.wf;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class SegmentBeanInfo extends SimpleBeanInfo {
	public PropertyDescriptor[] getPropertyDescriptors() {
		PropertyDescriptor[] pds = null;
		try {
			pds = new PropertyDescriptor[] {
					new PropertyDescriptor("length", Segment.class),
			};
		} catch (IntrospectionException e) {
			e.printStackTrace();
		}
		return pds;
	}
}
