/*
 * Contract for a tree node that exposes a name-to-value property map, a list of names and child
 * nodes; PropertyNode puts its target and class name under the two constant keys.
 */
package zenverex.property;

import java.util.HashMap;
import java.util.List;

/**
 * interface to get/set properties
 */
public interface PropertyNodeInterface
{
    public final String PNAME_OBJECT = "__object__";
    public final String PNAME_CLASS_NAME = "className";

    public HashMap<String, Object> getProperties();

    public void setProperties(HashMap<String, Object> properties);

    public List<String> getPropertyNames();

    public void setPropertyNames(List<String> names);

    public PropertyNodeInterface[] getChildren();
}
