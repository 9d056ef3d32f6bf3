/*
 * Shared base for the waveform readers and writers: it holds the three-character format id and
 * provides static helpers that subclasses use to parse text and to call setter methods by
 * reflection. _getMethods builds a name-to-Method map from a class's public methods. A caller
 * looks up a setter in that map and passes it with a textual value to _setValue, which converts
 * the value to the setter's parameter type. For float[] and double[] setters, _setValue also pulls
 * the element lines from the same reader and returns the advanced line count. The default write
 * only prints the property tree's info.
 */
package zenverex.wavepatt.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Method;
import java.util.HashMap;

import zenverex.property.PropertyNode;
import zenverex.property.PropertyNodeInterface;
import zenverex.wavepatt.WaveformEdit;
import zenverex.wavepatt.WaveformIOInterface;

/**
 * WaveformIO implementation base class.
 * 
 */
public abstract class WaveformIOBase implements WaveformIOInterface {
	
	@Override
	public String get3CharId() {return id;}
	/**
	 * Subclasses call this from an instance initializer, so the id is set before any constructor
	 * body runs.
	 */
	@Override
	public void set3CharId(String id_) { id = id_;}
	@Override
	public void write(WaveformEdit we,OutputStream out) throws IOException {
		PropertyNodeInterface root_ = we.getPropertyTreeRoot();
		System.out.println(((PropertyNode) root_).info());
	}

	@Override
	public WaveformEdit read(InputStream in) throws IOException {
		new WaveformEdit(0);
		return null;
	}

	////////////////////////////////////////////////////////////
	protected static String _loadString(Reader r,String stop_) throws Exception{
		// Reads one character at a time until end of stream or any character listed in stop_; the
		// stop character is consumed but not appended, so with stop_ "," and input "12,5" it
		// returns "12" and leaves the reader at '5'.
		StringBuffer sb = new StringBuffer();
		while(true){
			int c = r.read();
			if (c<0 || stop_.indexOf(c)>=0) break;
			sb.append((char)c);
		}
		return sb.toString();
	}
	
	/**
	 * This method will return the lineCount after reading array objects.
	 * @param o
	 * @param m
	 * @param value_
	 * @param r Reader
	 * @param lineCount Running line number to the current Reader position (one-based).
	 * @return
	 * @throws Exception
	 */
	protected static int _setValue(Object o,Method m,String value_,BufferedReader r,int lineCount) throws Exception{
		// Dispatches on the name of the setter's first parameter type, so m must take at least one
		// parameter; primitives are parsed from value_ through their wrapper's string constructor,
		// and a malformed number throws NumberFormatException.
		try{
			Class c = m.getParameterTypes()[0];
			System.out.println("READ:     "+m.getName()+": "+c.getName()+": "+value_);
			String ptype_ = c.getName();
			if(ptype_.equals("int")){
				m.invoke(o,new Integer(value_));
			}else if(ptype_.equals("float")){
				m.invoke(o,new Float(value_));
			}else if(ptype_.equals("double")){
				m.invoke(o,new Double(value_));
			}else if(ptype_.equals("long")){
				m.invoke(o,new Long(value_));
			}else if(ptype_.equals("boolean")){
				m.invoke(o,new Boolean(value_));
			}else if(ptype_.endsWith("String")){
				m.invoke(o,value_);
			}else if(ptype_.equals("[F")){//float[]
				String line_ = null;
				try{
					// value like this: float[]=1000
					String[] ss = value_.split("=");
					// A value without '=' leaves ss with one element, and the resulting index
					// error is reported by the general catch below.
					int n = Integer.parseInt(ss[1]);
					System.out.println("[IO] to read "+n+" floats");
					float[] aa = new float[n];
					for(int i=0;i<n;i++){
						// one value per line
						line_ = r.readLine();
						// At end of stream readLine returns null and Float.parseFloat(null) throws
						// NullPointerException, which the next catch reports as too few values.
						aa[i] = Float.parseFloat(line_);
						lineCount++;
					}
					m.invoke(o,new Object[]{aa});
				}catch(NullPointerException e){
					e.printStackTrace();
					String lineMsg = "At line "+lineCount;
					throw new IOException(new NullPointerException(lineMsg+": expect more float"));
				}catch(Exception e){
					e.printStackTrace();
					throw new IOException("Line "+lineCount+": "+line_,e);
				}
			}else if(ptype_.equals("[D")){ // double[]
				String line_ = null;
				try{
					// value like this: double[]=1000
					String[] ss = value_.split("=");
					int n = Integer.parseInt(ss[1]);
					System.out.println("[IO] to read "+n+" doubles");
					double[] aa = new double[n];
					for(int i=0;i<n;i++){
						// one value per line
						line_ = r.readLine();
						aa[i] = Double.parseDouble(line_);
						lineCount++;
					}
					m.invoke(o,new Object[]{aa});
				}catch(NullPointerException e){
					e.printStackTrace();
					String lineMsg = "At line "+lineCount;
					throw new IOException(new NullPointerException(lineMsg+": expect more double"));
				}catch(Exception e){
					e.printStackTrace();
					throw new IOException("Line "+lineCount+": "+line_,e);
				}
			}else{
				throw new Exception("Unsupported paramter type: "+ptype_);
			}
		}catch(Exception e){
			throw e;
		}
		// Scalar types leave lineCount unchanged; array types advance it by the number of element
		// lines consumed.
		return lineCount;
	}
	
	/**
	 * Keys are bare method names, including inherited public ones, so overloads share one entry
	 * and only one of them is kept.
	 */
	protected static HashMap<String,Method> _getMethods(Class c){
		HashMap<String,Method> hm = new HashMap<>();
		for(Method m : c.getMethods()){
			String name_ = m.getName();
			hm.put(name_,m);
		}
		return hm;
	}
	
	
	/**
	 * Package-private; read through get3CharId and set through set3CharId.
	 */
	String id;
}
