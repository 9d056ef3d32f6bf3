/*
 * Builds a Swing form from a bean's readable and writable properties of primitive or String type,
 * with a label and a spinner or text field for each, and writes edits back through reflection.
 * setObject must run first: it fills hmName2Struct through _getParams, picks a number model for
 * each property with _getModel, and lays out the grid; getLengthValue, commitChanges and
 * addChangeListener all walk that map afterwards. Number models live in the static hmParam2Model,
 * keyed "lowercasename-typename" and shared by every panel. _getModel also leaves each property's
 * range in _max, _min and _value, which setObject then passes to a ParamVerifier.
 */
package zenverex.wavepatt.config;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import zenverex.util.BeanUtil;
import zenverex.util.SpringUtilities;
import zenverex.wf.segment.SegmentPoint;

/**
 * Use reflection to retrieve and modify parameters of an object.
 */
public class ParamPanel extends JPanel implements DocumentListener {
	Object target = this;
	/**
	 * Capitalized property name to its ParamStruct; null until setObject runs, so the methods that
	 * iterate it need setObject first.
	 */
	HashMap hmName2Struct;
	/**
	 * Listeners told of edits in String text fields, which have no spinner events of their own.
	 */
	HashSet hsChangeListener = new HashSet();
	/**
	 * Scratch range written by _getModel for the property being built and read straight after by
	 * setParamRange, so the two calls must stay paired and in that order.
	 */
	Double _max=0.0,_min=0.0,_value=0.0;
	static boolean debug = false;

	/**
	 * Use {@link #setObject(Object)} to set a target object for
	 * this parameter panel.
	 */
	public ParamPanel() throws SecurityException {
		super(new SpringLayout());
		
		//create the number model according to the Locale	
		if(Locale.getDefault().equals(Locale.FRANCE)) {
			hmParam2Model.put("frequency-double", new MyNumberModelDouble("#0,000", 1000d, .000001d, 10000000d, 100d));
			hmParam2Model.put("amplitude-double", new MyNumberModelDouble("#0,000", .1d, .01d, 10d, 0.1d)) ;
			hmParam2Model.put("voltoffset-double", new MyNumberModelDouble("#0,000", 0, -4.995, 4.995, 0.1)) ;
			hmParam2Model.put("amplitude-float", new MyNumberModelFloat("#0,00", 1f, -0.001f, 1.001f, 0.1f)) ;
			hmParam2Model.put("yoffset-float", new MyNumberModelFloat("#0,00", 0f, -1.001f, 1.001f, 0.1f)) ;

		}else{
			hmParam2Model.put("frequency-double", new MyNumberModelDouble("#0.0", 1000d, .000001d, 10000000d, 100d));
			hmParam2Model.put("amplitude-double", new MyNumberModelDouble("#0.000", .1d, .01d, 10d, 0.1d)) ;
			hmParam2Model.put("voltoffset-double", new MyNumberModelDouble("#0.000", 0, -4.995, 4.995, 0.1)) ;
			hmParam2Model.put("amplitude-float", new MyNumberModelFloat("#0.00", 1f, -0.001f, 1.001f, 0.1f)) ;
			hmParam2Model.put("yoffset-float", new MyNumberModelFloat("#0.00", 0f, -1.001f, 1.001f, 0.1f)) ;

		}
		// 1<<18 is 262144, the same cap used for the Length spinner and as the fallback in
		// getLengthValue.
		hmParam2Model.put("length-int", new MyNumberModelInt("#0", 2000, 1, (1<<18), 100)) ;
		hmParam2Model.put("dutycycle-int", new MyNumberModelInt("#0\'%\'", 50, 0, 100, 1)) ;
		hmParam2Model.put("symmetry-int", new MyNumberModelInt("#0\'%\'", 0, 0, 100, 1)) ;
		hmParam2Model.put("numcycles-int", new MyNumberModelInt("#0", 1, 1, 999, 1)) ;
		hmParam2Model.put("numzerocrossings-int", new MyNumberModelInt("#0", 10, 1, 100, 1)) ;
		hmParam2Model.put("phase-int", new MyNumberModelInt("#0", 0, 0, 360, 10)) ;
		hmParam2Model.put("points-int", new MyNumberModelInt("#0", 24000, 1, Integer.MAX_VALUE, 100)) ;
	}

	public ParamPanel(Object target_) throws SecurityException {
		this();
		setObject(target_);
	}

	/**
	 * Only while this is true does setObject keep the frequency, amplitude and voltoffset spinners
	 * and verifiers in the public fields below.
	 */
	static boolean paramConfig = false;
	static boolean voltScale = false; //if scale is converted to volt measurement.
	public JSpinner freSpinner;
	public JSpinner ampSpinner;
	public JSpinner offSpinner;
	public ParamVerifier freVerifier;
	public ParamVerifier ampVerifier;
	public ParamVerifier offVerifier;
	
	public void freSetValue(double f) {freSpinner.setValue(f);}
	public void ampSetValue(double a) {ampSpinner.setValue(a);}
	public void offSetValue(double v) {offSpinner.setValue(v);}
	
	public JSpinner getFreSpinner(){return freSpinner;
	}
	public JSpinner getAmpSpinner(){return ampSpinner;
	}
	public JSpinner getOffSpinner(){return  offSpinner;
	}
	public ParamVerifier getFreVerifier(){return freVerifier;}
	public ParamVerifier getAmpVerifier(){return ampVerifier;}
	public ParamVerifier getOffVerifier(){return offVerifier;}
	
	/**
	 * Rebuilds the whole panel for a new target; any exception is printed and leaves the panel
	 * holding the rows added so far.
	 */
	public void setObject(Object target_) throws SecurityException {
		try {
			target = target_;
			//rebuild the property editing panel
			this.removeAll();
			hmName2Struct = _getParams(target_);
			if(debug)System.out.println("#parameters = "+hmName2Struct.size());
			
			// A bean with no supported property gets a single label and no grid.
			if(hmName2Struct.isEmpty()) {
				JLabel l = new JLabel("No Parameter to Edit");
				add(l);
			}else {
				String names_[] = new String[hmName2Struct.size()];

				//sort the keys to put Length in the top, Frequency, Amplitude, Voltoffset in the following
				int i=0;
				String name_;
				// Prefixing the four main names with a space and a digit sorts them ahead of all
				// other names, because a space sorts before letters; e.g. " 0 0 Length" precedes "
				// 1 1 Frequency", which precedes "Abc".
				for(Iterator it=hmName2Struct.keySet().iterator(); it.hasNext();) {
					name_ = (String)it.next();
					if(name_.toLowerCase().equals("length"))name_ = " 0 0 "+name_;
					else if (name_.toLowerCase().equals("frequency"))name_ = " 1 1 "+name_;
					else if (name_.toLowerCase().equals("amplitude"))name_ = " 2 2 "+name_;
					else if (name_.toLowerCase().equals("voltoffset"))name_ = " 3 3 "+name_;
					names_[i++] = name_;
				}
				Arrays.sort(names_);

				for(i=0; i<names_.length; ++i) {
					name_ = names_[i];
					// The 5-character prefix is stripped so the map lookup uses the real key.
					if(name_.startsWith(" 0 0 ") ||
							name_.startsWith(" 1 1 ") ||									
							name_.startsWith(" 2 2 ") ||
							name_.startsWith(" 3 3 ")) name_ = name_.substring(5);
					ParamStruct ps = (ParamStruct)hmName2Struct.get(name_);
					if(debug)System.out.println(i+": "+ps);
					JLabel l = new JLabel(name_, SwingConstants.TRAILING);
					add(l);

					// Must come before the spinner is built: it loads the getter's current value
					// into the model, and getSpinnerModel copies that value only when it is
					// called.
					MyNumberModel model_ = _getModel(ps, target_);
					JSpinner s;
					// For targets other than SegmentPoint, Length gets its own model with range
					// 8..262144; a current value outside that range makes SpinnerNumberModel
					// throw, and the outer catch then ends the build.
					if(name_.equals("Length"))
					{if(target_ instanceof SegmentPoint)
						s =new JSpinner(model_.getSpinnerModel());
						else {
							int currvalue = model_.getSpinnerModel().getNumber().intValue();
							// Overrides the minimum that _getModel set, so the verifier accepts
							// e.g. 8..262144 rather than the length-int model's 1..262144.
							_min = 8.0;
							SpinnerNumberModel length_model_ = new SpinnerNumberModel(currvalue, 8, 262144, 100);
							s =new JSpinner(length_model_);
						}
					}
					else
						s =new JSpinner(model_.getSpinnerModel());

					// String properties get a plain text field whose edits are forwarded by the
					// DocumentListener methods; a spinner is still made and stored in ps.spinner.
					if(model_==nonNumberModel) {
						JTextField tf = new JTextField(ps.svalue, 8);
						l.setLabelFor(tf);
						add(tf);
						ps.tf = tf;
						tf.getDocument().addDocumentListener(this);
					}else {
						//create locol  sensitive editor	
						if(Locale.getDefault().equals(Locale.FRANCE)) {
							// Under the French locale the editor uses the locale's default number
							// format, not the model's pattern.
							s.setEditor(new JSpinner.NumberEditor(s));
						}else{
							s.setEditor(new JSpinner.NumberEditor(s, model_.pattern));
						}
						JTextField tf = ((JSpinner.DefaultEditor)s.getEditor()).getTextField() ;
						// getSpinnerModel returns a fresh model on every call, so this check reads
						// a new instance rather than the spinner's own model.
						if(!(model_.getSpinnerModel().getMaximum() instanceof String)) {
							ParamVerifier _paramverifier = new ParamVerifier(tf) ;
							if(name_.toLowerCase().equals("frequency") && paramConfig){
								freVerifier = _paramverifier ;
								freSpinner = s;
							}
							else if(name_.toLowerCase().equals("amplitude") && paramConfig){
								ampVerifier = _paramverifier ;
								ampSpinner = s;
							}
							else if(name_.toLowerCase().equals("voltoffset") && paramConfig){
								offVerifier = _paramverifier ;
								offSpinner = s;
							}
							tf.setInputVerifier(_paramverifier) ;
							// Arguments are in the order init, max, min, the order setParamRange
							// declares.
							_paramverifier.setParamRange(_value, _max, _min) ;
						}

						tf.setColumns(6);
						l.setLabelFor(s);
						add(s);
					}
					ps.spinner = s;
				}

				// One row per property, two columns for label and editor, with 6-pixel spacing and
				// padding.
				SpringUtilities.makeCompactGrid(this, names_.length, 2, 6, 6, 6, 6);
			}

		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Get length value of the signal to be generated, this call should be
	 * invoked AFTER {@link #setObject(Object)}.
	 */
	public int getLengthValue() {
		// 262144 is returned when there is no Length property; the Integer cast below holds
		// because the Length spinner models are built from int values.
		int length = 1<<18; //set to be the maximum value in case we don not find the entry
		for(Iterator it=hmName2Struct.entrySet().iterator(); it.hasNext();) {
			ParamStruct ps = (ParamStruct)((Map.Entry)it.next()).getValue();
			if(ps.paramName.equals("Length")) {
				Object value = ps.spinner.getValue();
				length = ((Integer)value).intValue();
				break;
			}
		}

		return length;
	}

	/**
	 * Writes every edited value back to the target through its setter; a failing setter is only
	 * printed, and the rest are still written.
	 */
	public void commitChanges() {
		for(Iterator it=hmName2Struct.entrySet().iterator(); it.hasNext();) {
		try {
			ParamStruct ps = (ParamStruct)((Map.Entry)it.next()).getValue();
			if(ps.type.equals(String.class)) {
				ps.setter.invoke(target, ps.tf.getText());
			}else {
				//[NOTE] number is returned as float-point number
				Object value = ps.spinner.getValue();
				// Float models are built through SpinnerNumberModel's double constructor, so their
				// values come back as Double and are narrowed here.
				if(ps.type.equals(float.class)) {
					ps.setter.invoke(target, new Float(((Double)value).doubleValue()));
				}else if(ps.type.equals(double.class)) {
					ps.setter.invoke(target, new Double(((Double)value).doubleValue()));
				}else if(ps.type.equals(boolean.class)) {
					// Boolean properties use a 0..1 int spinner, and any non-zero value writes
					// true.
					ps.setter.invoke(target, Boolean.valueOf(((Number)value).intValue() != 0));
				}else if(ps.type.equals(short.class)) {
					ps.setter.invoke(target, Short.valueOf(((Number)value).shortValue()));
				}else if(ps.type.equals(byte.class)) {
					ps.setter.invoke(target, Byte.valueOf(((Number)value).byteValue()));
				}else {
					// Integer spinner values pass straight through to int and long setters.
					ps.setter.invoke(target, ps.spinner.getValue());
				}
			}
		}catch (Exception e) {e.printStackTrace();}
		}
	}

	/**
	 * Attaches to the spinners built so far; those built by a later setObject don't get the
	 * listener, though the set below still carries it for text field edits.
	 */
	public void addChangeListener(ChangeListener l) {
		for(Iterator it=hmName2Struct.entrySet().iterator(); it.hasNext();) {
			ParamStruct ps = (ParamStruct)((Map.Entry)it.next()).getValue();
			ps.spinner.addChangeListener(l);
		}

		if(!hsChangeListener.contains(l))hsChangeListener.add(l);
	}

	/*****************************************************
	 * For DocumentListener
	 *****************************************************/
	public synchronized void changedUpdate(DocumentEvent e) {
		_stringChanged(e.getDocument());
	}
	public synchronized void insertUpdate(DocumentEvent e) {
		_stringChanged(e.getDocument());
	}
	public synchronized void removeUpdate(DocumentEvent e) {
		_stringChanged(e.getDocument());
	}
	void _stringChanged(Document doc_) {
		// The text is read and discarded, and a bad location is ignored; listeners only learn that
		// some field changed, with this panel as the event source.
		try {doc_.getText(0, doc_.getLength());}catch (BadLocationException e) {}

		ChangeEvent e = new ChangeEvent(this);
		for(Iterator it=hsChangeListener.iterator(); it.hasNext();) {
			((ChangeListener)it.next()).stateChanged(e);
		}
	}
	/*****************************************************
	 * END of For DocumentListener
	 *****************************************************/

	///////////////////////////////////////////////////////////
	/**
	 * Get NumberModel for this property.
	 */
	MyNumberModel _getModel(ParamStruct ps, Object target_) {
		// Primitive types yield names such as "double", and String yields "java.lang.String", so a
		// Frequency double looks up "frequency-double".
		String key_ = ps.paramName.toLowerCase()+"-"+ps.type.getName();
		MyNumberModel model_ = (MyNumberModel)hmParam2Model.get(key_);
		// Unregistered keys fall back to shared default models by type; the float default also
		// catches any other type name.
		if(model_==null) {
			if(key_.endsWith("-int") ||
					key_.endsWith("-long") ||
					key_.endsWith("-short") ||
					key_.endsWith("-byte")
			){
				model_ = defaultModelInt;
			}else if(key_.endsWith("-double")) {
				model_ = defaultModelDouble;
			}else if(key_.endsWith("-boolean")) {
				model_ = defaultModelBoolean;
			}else if(key_.endsWith("-java.lang.String")) {
				model_ = nonNumberModel;
			}else {
				model_ = defaultModelFloat;
			}
		}

		// Writes the getter's value into the model, which may be a shared default, and records its
		// range. E.g. an Amplitude double of 0.25 gives value 0.25 and a range of 0.01..10.
		try {
			Method method_ = ps.getter;
			Object result_ = method_.invoke(target_, (Object[])null);
			if(result_ instanceof Float){
				((MyNumberModelFloat)model_).value = ((Number)result_).floatValue();
				Float tmp = ((MyNumberModelFloat)model_).max;
				_max =tmp.doubleValue();
				tmp = ((MyNumberModelFloat)model_).min;
				_min =tmp.doubleValue();
				tmp = ((MyNumberModelFloat)model_).value;
				_value =tmp.doubleValue();
			}
			else if(result_ instanceof Double){
				((MyNumberModelDouble)model_).value = ((Number)result_).doubleValue();
				_max =((MyNumberModelDouble)model_).max;
				_min =((MyNumberModelDouble)model_).min;
				_value =((MyNumberModelDouble)model_).value;
			}
			else if(result_ instanceof Boolean) {
				((MyNumberModelInt)model_).value = ((Boolean)result_).booleanValue()?1:0;
				// Booleans are checked against a fixed 0..1 range.
				_max =1d;
				_min =0d;
				_value =((Boolean)result_).booleanValue()?1d:0d;
			}else if(result_ instanceof String)ps.svalue = (String)result_;
			else {
				((MyNumberModelInt)model_).value = ((Number)result_).intValue();
				// Long, short and byte values arrive here too and are narrowed through intValue.
				Integer tmp = ((MyNumberModelInt)model_).max;
				_max =tmp.doubleValue();
				tmp = ((MyNumberModelInt)model_).min;
				_min =tmp.doubleValue();
				tmp = ((MyNumberModelInt)model_).value;
				_value =tmp.doubleValue();
			}
		}catch(Exception e) {e.printStackTrace();}

		return model_;
	}
	/**
	 * Class names a property type must have for _getParams to keep it.
	 */
	static HashSet hsSupportedTypes = new HashSet();
	public static HashMap hmParam2Model = new HashMap();
	static {
		String ss[] = {"int", "short", "long", "byte",
		"boolean", "double", "float","java.lang.String",
		};
		for(int i=0; i<ss.length; ++i) {hsSupportedTypes.add(ss[i]);}
	};
	/**
	 * Default models are static and mutable: _getModel overwrites their value for each property
	 * that falls back to them.
	 */
	static MyNumberModelInt defaultModelInt = new MyNumberModelInt("#0", 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 1);
	static MyNumberModelFloat defaultModelFloat = new MyNumberModelFloat("#0.00", 0f, -15f, 15f, 0.1f);
	static MyNumberModelDouble defaultModelDouble = new MyNumberModelDouble("#0.00", 0D, -15D, 15D, 0.1f);
	static MyNumberModelInt defaultModelBoolean = new MyNumberModelInt("0", 0, 0, 1, 1);
	/**
	 * Sentinel identified by reference in setObject to choose a text field over a spinner.
	 */
	static MyNumberModelInt nonNumberModel = new MyNumberModelInt("0", 0, 0, 1, 1);

	/**
	 * Use reflection to get access to this object's parameters.
	 */
	HashMap _getParams(Object target_) throws SecurityException {
		HashMap hmName2Struct_ = new HashMap();
		PropertyDescriptor pds[] = BeanUtil.getReadWriteProperties(target_);
		for(int i=0; i<pds.length; ++i) {
			PropertyDescriptor pd = pds[i];
			String name_ = pd.getName();
			// Capitalizing turns "length" into "Length", the form that setObject and
			// getLengthValue compare against.
			name_=name_.substring(0,1).toUpperCase()+name_.substring(1);
			ParamStruct ps = new ParamStruct(name_, pd, null);
			ps.getter = pd.getReadMethod();
			ps.type = ps.getter.getReturnType();
			ps.setter = pd.getWriteMethod();
			if(hsSupportedTypes.contains(ps.type.getName()))hmName2Struct_.put(name_, ps);
		}
		return hmName2Struct_;
	}

	/**
	 * Reflection handles, live editor and cached values for one property; type starts null and
	 * _getParams fills it in from the getter's return type.
	 */
	class ParamStruct {
		String paramName;
		PropertyDescriptor pd;
		ParamStruct(String pname_, PropertyDescriptor pd_, Class type_) {
			paramName = pname_;
			pd = pd_;
			type = type_;
		}
		Class type;//like java.lang.String
		Method getter;
		Method setter;

		long ivalue;
		double dvalue;
		String svalue;

		JSpinner spinner;
		JTextField tf;	//for string
		
		int ivalue(){return (int)ivalue;}
		long lvalue(){return ivalue;}
		/**
		 * Any non-zero stored value counts as true.
		 */
		boolean bvalue(){return ivalue==0?false:true;}
		double dvalue(){return dvalue;}
		float fvalue(){return (float)dvalue;}
		public String toString() {return paramName+", type="+type;}
	}

	///////////////////////////////////////////////////////////
	/** 
	 * Allow one to add new number model for a property of an object.
	 * @param paramAndType_ is parameterName-ClassName, like "left-int" and
	 * "voltage-float".
	 */
	public static void addNumberModelInt(String paramAndType_,
			String pattern_, int value_, int min_, int max_, int stepSize_) {
		// The whole key is lowercased, so its type part must already match a lowercase primitive
		// name such as "int" for _getModel to find it.
		hmParam2Model.put(paramAndType_.toLowerCase(), new MyNumberModelInt(pattern_, value_, min_, max_, stepSize_));
	}
	public static void addNumberModelFloat(String paramAndType_,
			String pattern_, float value_, float min_, float max_, float stepSize_) {
		hmParam2Model.put(paramAndType_.toLowerCase(), new MyNumberModelFloat(pattern_, value_, min_, max_, stepSize_));
	}
	public static void addNumberModelDouble(String paramAndType_,
			String pattern, double value_, double min_, double max_, double stepSize_) {
		hmParam2Model.put(paramAndType_.toLowerCase(), new MyNumberModelDouble(pattern, value_, min_, max_, stepSize_));
	}
	/**
	 * List every number model registered under its parameterName-type key.
	 */
	public static String printAllNumberModels() {return hmParam2Model.toString();}

	/**
	 * Holds a pattern and range and builds a new SpinnerNumberModel on each getSpinnerModel call;
	 * SpinnerNumberModel throws if the value lies outside min..max.
	 */
	abstract static class MyNumberModel {
		String pattern;
		protected abstract SpinnerNumberModel getSpinnerModel();
	}

	static class MyNumberModelInt extends MyNumberModel {
		int value;
		int min;
		int max;
		int step;
		MyNumberModelInt(String p, int v, int min_, int max_, int s) {
			pattern = p;
			value = v;
			min = min_;
			max = max_;
			step = s;
		}
		protected SpinnerNumberModel getSpinnerModel() {return new SpinnerNumberModel(value, min, max, step);}
		public String toString() {return "Int Model: Pattern=\""+pattern+"\", "+min+" <= "+value+" <= "+max+", +"+step;}
	}

	static class MyNumberModelDouble extends MyNumberModel {
		double value;
		double min;
		double max;
		double step;
		MyNumberModelDouble(String p, double v, double mn_, double mx_, double s) {
			pattern = p;
			value = v;
			min = mn_;
			max = mx_;
			step = s;
		}
		protected SpinnerNumberModel getSpinnerModel() {
			
			// Rounds to 3 decimals and keeps the result in the fields, e.g. 0.12345 becomes 0.123
			// and a minimum of 0.000001 becomes 0.0.
			value = Math.round(1000d*value)/1000d;
			min = Math.round(1000d*min)/1000d;
			max = Math.round(1000d*max)/1000d;
			step = Math.round(1000d*step)/1000d;
			
			
			return new SpinnerNumberModel(value, min, max, step);
		}
		
		public String toString() {return "Double Model: Pattern=\""+pattern+"\", "+min+" <= "+value+" <= "+max+", +"+step;}
	}

	static class MyNumberModelFloat extends MyNumberModel {
		float value;
		float min;
		float max;
		float step;
		MyNumberModelFloat(String p, float v, float mn_, float mx_, float s) {
			pattern = p;
			value = v;
			min = mn_;
			max = mx_;
			step = s;
		}
		/**
		 * Float arguments widen into the double constructor, so the spinner's values are Double.
		 */
		protected SpinnerNumberModel getSpinnerModel() {return new SpinnerNumberModel(value, min, max, step);}
		public String toString() {return "Float Model: Pattern=\""+pattern+"\", "+min+" <= "+value+" <= "+max+", +"+step;}
	}
}
