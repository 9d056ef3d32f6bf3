/*
 * Reports an empty property list, so bean introspection shows actions with no properties.
 */
package zenverex.wavepatt;

import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class ActionBeanInfo extends SimpleBeanInfo {
    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        return new PropertyDescriptor[]{};
    }
}
