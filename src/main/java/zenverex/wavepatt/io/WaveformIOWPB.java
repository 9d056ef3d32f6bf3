/*
 * Reads and writes a waveform in a binary layout: an 18-character ASCII header, three 15-character
 * text fields for frequency, amplitude and offset, and then the property tree as tagged records.
 * Each record is a length-prefixed name, a type byte and a big-endian value written by
 * DataOutputStream. END_OF_CLASS closes a node, and child nodes follow their parent depth-first.
 * read reverses this, mapping each name to a "set"-prefixed setter through _getMethods and
 * __setValue, and treats end of stream as the normal end.
 */
package zenverex.wavepatt.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.HashMap;

import zenverex.property.PropertyNodeInterface;
import zenverex.wavepatt.WaveformEdit;
import zenverex.wf.Segment;

/**
 * WaveformIO implementation for WPB format.
 * 
 */
public class WaveformIOWPB extends WaveformIOBase {
	/**
	 * Written on output; read also accepts the v1.0 header and the other prefix listed there, all
	 * of the same length.
	 */
	static final String HEADER =  "Format Binary v1.1";   //版本号
	/**
	 * Sized to HEADER, so it holds exactly the 18 characters of every accepted header.
	 */
	byte[] header;
	byte[] paramFields;

	{
		// Runs before the constructor body, so every instance carries the id "wpb".
		set3CharId("wpb");
		header = new byte[HEADER.length()];
		// three 15-character parameter fields (freq, ampl, offs)
		paramFields = new byte[45];
	}
	public WaveformIOWPB(){}
	
	@Override
	public String getName() {return "Binary";}

	@Override
	public void write(WaveformEdit we, OutputStream out) throws IOException {
		PropertyNodeInterface root_ = we.getPropertyTreeRoot();
		String freq = we.getFreq();   //字符串格式
		String ampl = we.getAmpl();
		String offs = we.getOffs();
		float fa;
		
		fa =Float.parseFloat(freq);
		// Zero-pads to width 15 with six decimals, so 1000 becomes "00001000.000000".
		freq=String.format("%015.6f",fa);
		if(freq.length()<15){
			String padded="00000000".concat(freq);
			freq=padded.substring(padded.length()-15);
		}
		else{
			// Values that format wider than 15 characters are cut, so 1.0E8 gives
			// "100000000.000000", which is stored as "100000000.00000".
			freq=freq.substring(0, 15);
		}
		fa =Float.parseFloat(ampl);
		ampl=String.format("%015.6f",fa);
		if(ampl.length()<15){
			String padded="00000000".concat(ampl);
			ampl=padded.substring(padded.length()-15);
		}
		else{
			ampl=ampl.substring(0, 15);
		}	
		fa =Float.parseFloat(offs);
		offs=String.format("%015.6f",fa);
		if(offs.length()<15){
			String padded="00000000".concat(offs);
			offs=padded.substring(padded.length()-15);
		}
		else{
			offs=offs.substring(0, 15);
		}
		// 45 characters in total, matching the paramFields buffer that read fills for v1.1.
		String fields=freq.concat(ampl).concat(offs);
		
		DataOutputStream dout = new DataOutputStream(new BufferedOutputStream(out));
		
		dout.write(HEADER.getBytes(CHARSET));
		dout.write(fields.getBytes(CHARSET));

		// Each node's _write flushes after its subtree, and the root's flush comes last, so every
		// buffered byte reaches out.
		_write(root_,dout);
	}

	/**
	 * Writes the className record first when present, then each property in getPropertyNames
	 * order, then END_OF_CLASS, then the children recursively; read relies on className coming
	 * first to create a segment before its setters run.
	 */
	void _write(PropertyNodeInterface n,DataOutputStream out) throws IOException{
		HashMap<String,Object> hm = n.getProperties();
		// Pull off other meta-data before our exercise.
		Object object_ = hm.remove("__object__");
		Object className_ = hm.remove("className");
		if(className_!= null)
			_write("className",className_,out);
		for(String pname_ : n.getPropertyNames()){
			_write(pname_,hm.get(pname_),out);
		}
		out.writeByte(END_OF_CLASS);
		// push back other meta-data
		hm.put("__object__",object_);
		hm.put("className",className_);
		
		PropertyNodeInterface[] kids_ = n.getChildren();
		if(kids_!=null && kids_.length>0){
			for(PropertyNodeInterface kid_ : kids_){
				_write(kid_,out);
			}
		}
		out.flush();
	}

	/**
	 * ASCII gives one byte per character, so the length byte written before a name equals the
	 * number of name bytes.
	 */
	final static Charset CHARSET = Charset.forName("US-ASCII");
	/**
	 * Read back as the signed byte -31 and compared against each length byte, so a length of 225
	 * would read back as this marker; lengths must stay within 0 to 127 to read back correctly.
	 */
	final static byte END_OF_CLASS = (byte) 0xe1;
	/**
	 * Chooses the typed overload from the runtime class; any value of a type not listed reaches
	 * the last branch and must be a String.
	 */
	void _write(String propertyName_,Object value_,DataOutputStream out) throws IOException{
		if(value_ instanceof Integer){
			_write(propertyName_,((Integer)value_).intValue(),out);
		}else if(value_ instanceof Float){
			_write(propertyName_,((Float)value_).floatValue(),out);
		}else if(value_ instanceof Boolean){
			_write(propertyName_,((Boolean)value_).booleanValue(),out);
		}else if(value_ instanceof float[]){
			_write(propertyName_,(float[])value_,out);
		}else if(value_ instanceof Long){
			_write(propertyName_,((Long)value_).longValue(),out);
		}else if(value_ instanceof Double){
			_write(propertyName_,((Double)value_).doubleValue(),out);
		}else if(value_ instanceof double[]){
			_write(propertyName_,(double[])value_,out);
		}else{ // String
			_write(propertyName_,(String)value_,out);
		}
	}
	/**
	 * Layout: name length, name bytes, 's', value length byte, value bytes.
	 */
	void _write(String propertyName_,String value_,DataOutputStream out) throws IOException{
		out.writeByte(propertyName_.length());
		out.write(propertyName_.getBytes(CHARSET));
		out.writeByte('s');
		out.writeByte(value_.length());
		out.write(value_.getBytes(CHARSET));
	}
	void _write(String propertyName_,int value_,DataOutputStream out) throws IOException{
		out.writeByte(propertyName_.length());
		out.write(propertyName_.getBytes(CHARSET));
		out.writeByte('i');
		out.writeInt(value_);
	}
	void _write(String propertyName_,float value_,DataOutputStream out) throws IOException{
		out.writeByte(propertyName_.length());
		out.write(propertyName_.getBytes(CHARSET));
		out.writeByte('f');
		out.writeFloat(value_);
	}
	void _write(String propertyName_,double value_,DataOutputStream out) throws IOException{
		out.writeByte(propertyName_.length());
		out.write(propertyName_.getBytes(CHARSET));
		out.writeByte('d');
		out.writeDouble(value_);
	}
	void _write(String propertyName_,boolean value_,DataOutputStream out) throws IOException{
		out.writeByte(propertyName_.length());
		out.write(propertyName_.getBytes(CHARSET));
		out.writeByte('b');
		out.writeBoolean(value_);
	}
	void _write(String propertyName_,long value_,DataOutputStream out) throws IOException{
		out.writeByte(propertyName_.length());
		out.write(propertyName_.getBytes(CHARSET));
		out.writeByte('l');
		out.writeLong(value_);
	}
	/**
	 * For a name "pts" with {1f, 2f} this writes 3, "pts", '[', 'f', the int 2 and two 4-byte
	 * floats, 18 bytes in all.
	 */
	void _write(String propertyName_,float[] value_,DataOutputStream out) throws IOException{
		out.writeByte(propertyName_.length());
		out.write(propertyName_.getBytes(CHARSET));
		// array marker, element type, element count
		out.writeByte('[');
		out.writeByte('f');
		out.writeInt(value_.length);
		for(float v : value_){
			out.writeFloat(v);
		}
	}
	void _write(String propertyName_,double[] value_,DataOutputStream out) throws IOException{
		out.writeByte(propertyName_.length());
		out.write(propertyName_.getBytes(CHARSET));
		// array marker, element type, element count
		out.writeByte('[');
		out.writeByte('d');
		out.writeInt(value_.length);
		for(double v : value_){
			out.writeDouble(v);
		}
	}

	@Override
	public WaveformEdit read(InputStream in) throws IOException {
		WaveformEdit we = new WaveformEdit(0);
		DataInputStream din = new DataInputStream(new BufferedInputStream(in));
		int byteCount = 0;
		int vid = 0;
		try{
			//check the header
			din.read(header);
			String headstr = new String(header);
			// vid becomes 10 or 11 for the accepted headers and stays 0 for anything else.
			if(headstr.equals("Format Binary v1.0") || headstr.equals("KIWave Binary v1.0"))
				vid=10;
			else if(headstr.equals("Format Binary v1.1") || headstr.equals("KIWave Binary v1.1"))
				vid=11;
			String[] para = {"","","" };

			if(vid==0){
				// substring(7) drops the leading seven characters of the header text shown in the
				// message.
				throw new Exception("unrecognized header: Format "+headstr.substring(7));
			}
			
			if(vid==11){   //wpb v1.1
				//get parameter
				din.read(paramFields);
				String params = new String(paramFields);
				para[0] = params.substring(0, 15);
				para[1] = params.substring(15, 30);
				para[2] = params.substring(30, 45);
			}
			else{  //wpb v1.0
				// v1.0 files carry no parameter fields, so fixed defaults take their place.
				para[0]= "1000.0";
				para[1]= "1.0";
				para[2]= "0.0";
			}
			//set parameter to we
			we.setFreq(para[0]);
			we.setAmpl(para[1]);
			we.setOffs(para[2]);
			
			// Three-decimal rounding; "00001000.000000" parses to 1000.0 because leading zeros are
			// accepted.
			float tmp=Math.round(1000d*Float.parseFloat(para[0]))/1000f;
			we.setFrequency(tmp);
			tmp=Math.round(1000*Float.parseFloat(para[1]))/1000f;
			we.setAmplitude(tmp);
			tmp=Math.round(1000*Float.parseFloat(para[2]))/1000f;
			we.setVoltOffset(tmp);
			
			// byteCount feeds only the error message below.
			byteCount += header.length;

			Class c = we.getClass();
			HashMap<String,Method> hm = _getMethods(c);
			
			// Sets the waveform's own properties until the first END_OF_CLASS; the end of the
			// stream surfaces as an EOFException that leaves the loop.
			while(true){
				//setup property name
				String s = _readString(din);
				byteCount += s==null?1:s.length();
				// NULL ends the waveform's own properties; segment classes follow
				
				Segment segment_ = null;
				// Once the waveform's node ends, control stays in this inner loop for the rest of
				// the stream, so the code after it runs only for waveform properties.
				if(s==null){
					while(true){
						//setup property name
						String s1 = _readString(din);
						byteCount += s1==null?1:s1.length();
						// If a segment-class ends
						if(s1==null){
							// Each END_OF_CLASS closes the current segment, which is added before
							// the next className switches to a new one.
							we.add(segment_);
							continue;
						}
						
						if(s1.equals("className")){
							// Skips the 's' type byte of the className record before reading its
							// value string.
							din.readByte();
							byteCount += 1;
							// Switch to the next class;
							String className_ = _readString(din);
							byteCount += className_.length();
							// The class is loaded without initialization and must be a Segment;
							// newInstance then needs an accessible no-argument constructor.
							c = Class.forName(className_,false,WaveformIOWPB.class.getClassLoader());
							if(!Segment.class.isAssignableFrom(c))
								throw new Exception("Unrecognized segment class: "+className_);
							hm = _getMethods(c);
							segment_ = (Segment) c.newInstance();
							continue;
						}
						// Setup property value
						String methodName_ = "set"+s1.substring(0,1).toUpperCase()+s1.substring(1);
						Method m = hm.get(methodName_);
						if(m==null)
							throw new Exception("Unrecognized property name: "+s1);
						byteCount += __setValue(segment_,m,din);
					}
				}
				String methodName_ = "set"+s.substring(0,1).toUpperCase()+s.substring(1);
				Method m = hm.get(methodName_);
				if(m==null)
					throw new Exception("Unrecognized property name: "+s);
				byteCount += __setValue(we,m,din);

			}
		}catch(EOFException e){
			// Any EOFException, including one raised inside a record, ends reading and returns
			// what has been built so far.
			we.setChanged(false);
		}catch(Exception e){
			e.printStackTrace();
			throw new IOException("At byte "+byteCount,e);
		}
		return we;
	}

	private String _readString(DataInputStream din) throws Exception {
		// A length byte equal to END_OF_CLASS yields null, which callers treat as the end of the
		// current node.
		byte len_ = din.readByte();
		if(len_==END_OF_CLASS) return null;
		byte[] bb = new byte[len_];
		din.read(bb);
		return new String(bb);
	}

	/**
	 * Returns the bytes counted for the value: the type byte plus its payload, for example 1+8 for
	 * a double; for arrays it counts both type bytes plus the elements.
	 */
	private int __setValue(Object o, Method m, DataInputStream din) throws Exception {
		byte type_ = din.readByte();
		if(type_=='i'){
			m.invoke(o,new Integer(din.readInt()));
			return 1+4;
		}else if(type_=='f'){
			m.invoke(o,new Float(din.readFloat()));
			return 1+4;
		}else if(type_=='d'){
			m.invoke(o,new Double(din.readDouble()));
			return 1+8;
		}else if(type_=='b'){
			m.invoke(o,new Boolean(din.readBoolean()));
			return 1+1;
		}else if(type_=='l'){
			m.invoke(o,new Long(din.readLong()));
			return 1+8;
		}else if(type_=='s'){
			String s = _readString(din);
			m.invoke(o,s);
			return 1+s.length();
		}else if(type_=='['){
			byte subtype_ = din.readByte();
			if(subtype_=='f'){
				int n = din.readInt();
				float[] dd = new float[n];
				for(int i=0;i<n;i++){
					dd[i]=din.readFloat();
				}
				m.invoke(o,new Object[]{dd});
				return 1+1+n*4;
			}else if(subtype_=='d'){
				int n = din.readInt();
				double[] dd = new double[n];
				for(int i=0;i<n;i++){
					dd[i]=din.readDouble();
				}
				m.invoke(o,new Object[]{dd});
				return 1+1+n*8;
			}else{
				throw new Exception("Unrecognized paramter array type: "+subtype_);
			}
		}
		throw new Exception("Unrecognized paramter type: "+type_);
	}
}
