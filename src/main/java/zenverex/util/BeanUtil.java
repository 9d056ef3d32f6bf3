package zenverex.util;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;

import zenverex.wf.segment.SegmentSine;

public class BeanUtil
{
    /**
     * get properties of a bean declared between the bean class and the given
     * STOP_CLASS in the hiearchy (the STOP_CLASS and its ancestors excluded)
     * 
     * @param bean_
     * @param stopClass_
     * @return properties of bean
     */
    public static PropertyDescriptor[] getProperties(Object bean_,
                                                     String stopClass_)
    {
        try {
            // Returns null when the stop class cannot be found or introspection fails.
            Class c = Class.forName(stopClass_);
            return Introspector.getBeanInfo(bean_.getClass(), c)
                .getPropertyDescriptors();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * get properties of an object
     * 
     * @param bean_
     * @return properties of object
     */
    public static PropertyDescriptor[] getProperties(Object bean_)
    {
        try {
            Class c = bean_.getClass();
            // A bean's own getPropertyDescriptors method takes priority over introspection.
            Method m = c.getMethod("getPropertyDescriptors");
            return (PropertyDescriptor[])m.invoke(bean_);
        } catch (Exception e) {
            // no own descriptor method, fall back to introspection
            try {
                // Introspection here includes properties of Object, such as class, which are
                // read-only.
                return Introspector.getBeanInfo(bean_.getClass())
                    .getPropertyDescriptors();
            } catch (Exception e1) {
                e1.printStackTrace();
                return null;
            }
        }
    }

    /**
     * get properties of a bean between the bean and the given STOP_CLASS in the
     * hiearchy
     * 
     * @param bean_
     * @param stopClass_
     * @return read-write properties
     */
    public static PropertyDescriptor[] getReadWriteProperties(Object bean_,
                                                              String stopClass_)
    {
        return _getReadWriteProperties(getProperties(bean_, stopClass_));
    }

    /**
     * get read-write properties of a bean
     * 
     * @param bean_
     * @return props
     */
    public static PropertyDescriptor[] getReadWriteProperties(Object bean_)
    {
        return _getReadWriteProperties(getProperties(bean_));
    }

    static PropertyDescriptor[] _getReadWriteProperties(PropertyDescriptor[] properties_)
    {
        // getProperties failed: no property
        if (properties_ == null)
            return new PropertyDescriptor[0];
        ArrayList array_ = new ArrayList(properties_.length);

        for (int i = 0; i < properties_.length; i++) {
            PropertyDescriptor pd = properties_[i];

            if ((pd.getReadMethod() != null) && (pd.getWriteMethod() != null)) {
                array_.add(pd);
            }
        }

        return (PropertyDescriptor[])array_.toArray(new PropertyDescriptor[array_.size()]);
    }

    /**
     * get property value
     * 
     * @param bean_
     * @param pd
     * @return property value
     */
    public static Object getPropertyValue(Object bean_, PropertyDescriptor pd)
    {
        try {
            Method m = pd.getReadMethod();
            // Returns null on any failure, so a failing getter looks like a null value.
            return m.invoke(bean_, (Object[])null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * print all properties
     * 
     * @param bean_
     */
    public static String printProperties(Object bean_)
    {
        return printProperties(bean_, getProperties(bean_));
    }

    public static String printProperties(Object bean_, String stopClass_)
    {
        return printProperties(bean_, getProperties(bean_, stopClass_));
    }

    public static String printProperties(Object bean_, PropertyDescriptor[] pds)
    {
        if (pds == null) {
            return "No property\n";
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < pds.length; i++) {
            PropertyDescriptor pd = pds[i];
            sb.append(pd.getName() + ": " + BeanUtil.getPropertyValue(bean_, pd)
                      + "\n");
        }
        return sb.toString();
    }

    public static void main(String[] args)
    {
        SegmentSine sine_ = new SegmentSine(3200, 4, 30, 0.1f, 0.3f);
        System.out.println(BeanUtil.printProperties(sine_));
        System.out.println(BeanUtil.printProperties(sine_,
                                                    BeanUtil.getReadWriteProperties(sine_)));
    }
}
