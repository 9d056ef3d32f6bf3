/*
 * Lists seven WaveformEdit properties for bean introspection. Each PropertyDescriptor finds its
 * accessor methods from the name and throws IntrospectionException if they are missing. In that
 * case, null is returned, which tells the Introspector to fall back to automatic analysis.
 */
package zenverex.wavepatt;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class WaveformEditBeanInfo extends SimpleBeanInfo {
	@Override
	public  PropertyDescriptor[] getPropertyDescriptors() {
		PropertyDescriptor[]	pds = null;
		try {
			pds = new PropertyDescriptor[] {
					new PropertyDescriptor("Points", WaveformEdit.class),
					new PropertyDescriptor("XInc", WaveformEdit.class),
					new PropertyDescriptor("XOrg", WaveformEdit.class),
					new PropertyDescriptor("XUnits", WaveformEdit.class),
					new PropertyDescriptor("YInc", WaveformEdit.class),
					new PropertyDescriptor("YOrg", WaveformEdit.class),
					new PropertyDescriptor("YUnits", WaveformEdit.class)
			};
		} catch (IntrospectionException e) {
			e.printStackTrace();
		}
		return pds;
	}
}
