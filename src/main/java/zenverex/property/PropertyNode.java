/*
 * Wraps a bean-style target as a tree node: its property map is read from the target's
 * getter/setter pairs, and its children are kept in insertion order. Descriptors and names are
 * looked up once per class and cached in static maps shared by every node. getProperties builds
 * the map on its first call and reruns every getter on each call. info walks the node and its
 * children recursively.
 */
package zenverex.property;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import zenverex.util.BeanUtil;

/**
 * basic tree structure with basic property, used for get/set properties
 */
public class PropertyNode
    implements PropertyNodeInterface
{
    Object target = null;
    /**
     * Null until getProperties builds it or setProperties supplies it; addProperty and
     * removeProperty need it to be non-null.
     */
    HashMap<String, Object> mProperty = null;
    List<String> aPropertyNames = null;
    /**
     * Holds the same pairs as mChild2Id in reverse. Each child has one id, taken from count, so
     * sorting the ids gives insertion order.
     */
    HashMap<Integer, PropertyNodeInterface> mId2Child = 
        new HashMap<Integer, PropertyNodeInterface>();
    HashMap<PropertyNodeInterface, Integer> mChild2Id = 
        new HashMap<PropertyNodeInterface, Integer>();
    /**
     * Next id to hand out; removeChild never lowers it, and only _removeAllChildren resets it to
     * zero.
     */
    int count = 0;

    public PropertyNode(Object target_)
    {
        target = target_;
    }

    /**
     * get properties as a hash map
     * 
     * @return properties
     */
    public HashMap<String, Object> getProperties()
    {
        PropertyDescriptor[] pds = _getPropertyDescriptors(target);
        if (mProperty == null) {
            mProperty = new HashMap<String, Object>();
            for (int i = 0; i < pds.length; i++) {
                PropertyDescriptor pd = pds[i];
                mProperty.put(pd.getName(), null);
            }
            // Only a map built here gets these two entries; a map from setProperties keeps what it
            // has, and later calls do not refresh them.
            mProperty.put(PropertyNodeInterface.PNAME_OBJECT, target);
            mProperty.put(PropertyNodeInterface.PNAME_CLASS_NAME, target.getClass().getName());
        }
        for (int i = 0; i < pds.length; i++) {
            PropertyDescriptor pd = pds[i];
            // Each call reruns every getter into the same map, which is returned live. Entries
            // from addProperty survive unless their name matches a descriptor, and a getter that
            // throws an exception stores null.
            mProperty.put(pd.getName(), BeanUtil.getPropertyValue(target, pd));
        }

        return mProperty;
    }

    public void setProperties(HashMap<String, Object> map_)
    {
        mProperty = map_;
    }

    /**
     * get all property names
     * 
     * @return property names
     */
    public List<String> getPropertyNames()
    {
        if (aPropertyNames == null) {
            Class c = target.getClass();
            // This list is the shared per-class cache entry, so changing it affects other nodes of
            // the same class.
            aPropertyNames = mClass2PropertyNames.get(c);
            if (aPropertyNames == null) {
                __loadPropertyDescriptors(target);
                aPropertyNames = mClass2PropertyNames.get(c);
            }
        }
        return aPropertyNames;
    }

    public void setPropertyNames(List<String> list_)
    {
        aPropertyNames = list_;
    }

    /**
     * add a property
     * 
     * @param name_
     * @param property_
     */
    public void addProperty(String name_, Object property_)
    {
        mProperty.put(name_, property_);
    }

    public void removeProperty(String name_)
    {
        mProperty.remove(name_);
    }

    /**
     * add a child
     * 
     * @param child_
     */
    public void addChild(PropertyNodeInterface child_)
    {
        if (child_ == null) {
            return;
        }

        // Adding A, B, then A again gives ids 0, 1 and 2 and drops id 0, so getChildren then
        // returns B, A.
        Integer id = new Integer(count++);
        // A child added twice keeps only its newest id; its older id is dropped.
        Integer old = mChild2Id.put(child_, id);
        if (old != null)
            mId2Child.remove(old);
        mId2Child.put(id, child_);
    }

    public void removeChild(PropertyNodeInterface child_)
    {
        if (mChild2Id.containsKey(child_)) {
            Object id = mChild2Id.remove(child_);
            mId2Child.remove(id);
        }
    }

    /**
     * get all children
     * 
     * @return all children
     */
    public PropertyNodeInterface[] getChildren()
    {
        Integer[] ids = new Integer[mId2Child.size()];
        ids = mId2Child.keySet().toArray(ids);
        Arrays.sort(ids);
        PropertyNodeInterface[] children_ = new PropertyNodeInterface[ids.length];
        for (int i = 0; i < ids.length; i++) {
            children_[i] = mId2Child.get(ids[i]);
        }
        return children_;
    }

    void _removeAllChildren()
    {
        mId2Child.clear();
        mChild2Id.clear();
        count = 0;
    }

    /**
     * set children
     */
    public void setChildren(PropertyNodeInterface[] children_)
    {
        // Replaces all children; addChild skips null entries, while a null array throws.
        _removeAllChildren();
        for (PropertyNodeInterface p : children_) {
            addChild(p);
        }
    }

    /**
     * get all info of this node and its children in a hierachic structure
     * 
     * @return all info
     */
    public String info()
    {
        return info("");
    }

    public String info(String prefix)
    {
        return _info(prefix, this);
    }

    static String _info(String prefix, PropertyNodeInterface p)
    {
        HashMap mProperty_ = p.getProperties();

        String prefix2 = prefix + "   ";
        StringBuffer sb =
            new StringBuffer(prefix + "#Properties = " + mProperty_.size() + "\n");

        Iterator it = mProperty_.keySet().iterator();
        while (it.hasNext()) {
            String key_ = (String)it.next();

            sb.append(prefix2 + key_ + " \t" + mProperty_.get(key_) + "\n");
        }

        PropertyNodeInterface[] children_ = p.getChildren();
        sb.append(prefix + "#Children = " + children_.length + "\n");
        for (int i = 0; i < children_.length; i++) {
            PropertyNodeInterface ni = children_[i];
            // Each level indents by three more spaces and calls that node's getProperties. There
            // is no visited set, so children must not form a cycle.
            sb.append(_info(prefix2, ni));
        }
        sb.append(prefix + "------------------------------------\n");

        return sb.toString();
    }

    /**
     * Filled once per class by whichever of getPropertyNames or getProperties runs first, and
     * never cleared. The first instance seen decides the descriptors for its whole class, which
     * matters when a bean supplies its own getPropertyDescriptors.
     */
    static HashMap<Class, PropertyDescriptor[]> mClass2PropertyDescriptors =
        new HashMap<Class, PropertyDescriptor[]>();
    static HashMap<Class, List<String>> mClass2PropertyNames =
        new HashMap<Class, List<String>>();

    static void __loadPropertyDescriptors(Object target_)
    {
        Class c = target_.getClass();
        // BeanUtil returns an empty array, never null, so a class without read-write properties is
        // cached too.
        PropertyDescriptor[] pds = BeanUtil.getReadWriteProperties(target_);
        mClass2PropertyDescriptors.put(c, pds);
        ArrayList<String> list_ = new ArrayList<String>(pds.length);

        for (PropertyDescriptor pd : pds) {
            list_.add(pd.getName());
        }

        mClass2PropertyNames.put(c, list_);
    }

    static PropertyDescriptor[] _getPropertyDescriptors(Object target_)
    {
        Class c = target_.getClass();
        PropertyDescriptor[] pds = mClass2PropertyDescriptors.get(c);
        if (pds == null) {
            __loadPropertyDescriptors(target_);
            pds = mClass2PropertyDescriptors.get(c);
        }
        return pds;
    }
}
