/*
 * Saves and loads a waveform edit as line-oriented text. write puts out a header with the version
 * and fixed-width frequency, amplitude and offset fields. It then walks the property tree
 * depth-first, writing one "Name: value" line per property. read checks the header, restores the
 * three numbers, then maps each later line to a setter found by name: first on the edit, and after
 * a className line on a new segment of that class. Any failure while reading comes back as an
 * IOException carrying the line count and the line.
 */
package zenverex.wavepatt.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.HashMap;

import zenverex.property.PropertyNode;
import zenverex.property.PropertyNodeInterface;
import zenverex.wavepatt.WaveformEdit;
import zenverex.wf.Segment;

public
class WaveformIOWPT extends WaveformIOBase {

    /**
     * Written into the header; read takes the fields only from a 1.1 header and uses default
     * frequency, amplitude and offset for version 1.0 or any other version.
     */
    static final String VERSION = "1.1";

    public
    WaveformIOWPT() {
	set3CharId("wpt");
    }

    public
    String getName() {
	return "Text";
    }

    public
    void write(WaveformEdit we, OutputStream out)
	throws IOException
    {
	PropertyNodeInterface root_ = we.getPropertyTreeRoot();
        System.out.println(((PropertyNode)root_).info());

	String freq = we.getFreq();
	String ampl = we.getAmpl();
	String offs = we.getOffs();
	float fa;

	fa = Float.parseFloat(freq);
	// Each of frequency, amplitude and offset is formatted to six decimals in at least 15
	// characters, zero-padded after the sign, and cut on the right to exactly 15, so the reader can
	// slice them at fixed columns. For example, 1000.0 becomes "00001000.000000" and -0.5 becomes
	// "-0000000.500000".
	freq = String.format("%015.6f", fa);
	if (freq.length() < 15){
		String padded = "00000000".concat(freq);
		freq = padded.substring(padded.length()-15);
	}
	else{
		freq = freq.substring(0, 15);
	}
	fa = Float.parseFloat(ampl);
	ampl = String.format("%015.6f", fa);
	if(ampl.length() < 15){
		String padded = "00000000".concat(ampl);
		ampl = padded.substring(padded.length()-15);
	}
	else{
		ampl = ampl.substring(0, 15);
	}
	fa = Float.parseFloat(offs);
	offs = String.format("%015.6f", fa);
	if(offs.length() < 15){
		String padded = "00000000".concat(offs);
		offs = padded.substring(padded.length()-15);
		System.out.println("remake offs " + offs);
	}
	else{
		offs = offs.substring(0, 15);
		System.out.println("remake offs " + offs);
	}

	String fields = freq.concat(ampl).concat(offs);

	PrintWriter
	    w = new PrintWriter(new OutputStreamWriter(out));
	// The header is "Text v1.1###" plus 45 field characters, so the version sits at columns 6 to 9
	// and the fields start at column 12, the positions read slices.
	w.println(getName() + " v" + VERSION + "###" + fields);

	// Root properties are written before any child because, once read meets a className line, it
	// applies every later line to a segment.
	_write(root_, w, "");
    }

    void _write(PropertyNodeInterface n, PrintWriter w, String prefix) {
	HashMap<String,Object>
	    hm = n.getProperties();

	// Both entries are taken out before the property lines and put back after them; className goes
	// first for its node because read starts a new segment on it.
	Object
	    object_ = hm.remove("__object__"),
	    className_ = hm.remove("className");

	if (className_ != null) {
	    w.println(prefix + "className: " + className_);
	}

	// The first letter is upper-cased, as read does when it builds the set-prefixed setter name.
	for (String pname_: n.getPropertyNames()) {
	    w.print(prefix
	            + pname_.substring(0,1).toUpperCase() 
	            + pname_.substring(1)
	            + ": ");
	    __println(w, hm.get(pname_));
	}

	hm.put("__object__", object_);
	if (className_ != null) {
	    hm.put("className", className_);
	}

	PropertyNodeInterface[]
	    kids_ = n.getChildren();

	if (kids_ != null && kids_.length > 0) {
	    prefix += "";
	    for (PropertyNodeInterface kid_: kids_) {
		_write(kid_, w, prefix);
	    }
	}

	w.flush();
    }

    /**
     * Writes null as an empty line, and a float or double array as "num=N" followed by each
     * element on its own line indented by two spaces; read hands its BufferedReader to _setValue
     * so such values can span lines.
     */
    void __println(PrintWriter w, Object o) {
	if (o == null) {
	    w.println("");
	}
	else if (o instanceof float[]) {
	    float[]
		aa = (float[]) o;
	    w.println("num=" + aa.length);
	    for (int i = 0; i < aa.length; i++) {
		w.println("  " + aa[i]);
	    }
	}
	else if (o instanceof double[]) {
	    double[]
		aa = (double[]) o;
	    w.println("num=" + aa.length);
	    for (int i = 0; i < aa.length; i++) {
		w.println("  " + aa[i]);
	    }
	}
	else {
	    w.println(o.toString());
	}
    }

    public
    WaveformEdit read(InputStream in)
	throws IOException
    {
	BufferedReader
	    r = new BufferedReader(new InputStreamReader(in));

	return _read(r);
    }

    WaveformEdit _read(BufferedReader r)
	throws IOException
    {
	WaveformEdit
	    we = new WaveformEdit(0);
	int
	    lineCount = 0;
	String
	    line_ = null;

	try {

	    line_ = r.readLine();
	    lineCount++;
		
	    // A null first line also fails inside the try, and like every exception there is rethrown
	    // as an IOException with the line count and text.
	    if (!line_.startsWith(getName())) {
		throw new Exception("unrecognized header");
	    }

		String[] para={"","","",};
		if(line_.substring(6,9).equals("1.0")){
			para[0] = "1000.0";
			para[1] = "1.0";
			para[2] = "0.0";
		}
		else if(line_.substring(6,9).equals("1.1")){
			if(line_.length()<57){
				para[0] = "1000.0";
				para[1] = "1.0";
				para[2] = "0.0";
			}
			else{	
				// Columns 12 to 27 hold frequency, 27 to 42 amplitude and the rest offset; 57 is
				// 12 plus three 15-character fields.
				para[0] = line_.substring(12,27);
				para[1] = line_.substring(27,42);
				para[2] = line_.substring(42);
			}
		}
		else{
			para[0] = "1000.0";
			para[1] = "1.0";
			para[2] = "0.0";
		}
			

	    we.setFreq(para[0]);
	    we.setAmpl(para[1]);
	    we.setOffs(para[2]);
	    double tmp;
	    // Each value is rounded to three decimals, e.g. "00001000.000000" gives 1000.0 and
	    // 0.1234567 gives 0.123.
	    tmp = (double)Math.round(1000d*Float.parseFloat(para[0]))/1000; // a long: no int limit
	    we.setFrequency(tmp);
	    tmp = (double)Math.round(1000*Float.parseFloat(para[1]))/1000;
	    we.setAmplitude(tmp);
	    tmp = (double)Math.round(1000*Float.parseFloat(para[2]))/1000;
	    we.setVoltOffset(tmp);

	    Class
		c = we.getClass();
	    // It starts as the edit's setters and is swapped for the segment class's setters at each
	    // className line.
	    HashMap<String,Method>
		hm = _getMethods(c);

	top:
	    while (true) {

		line_ = r.readLine();
		lineCount++;
		if (line_ == null) {
		    we.setChanged(false);
		    break;
		}

		String[] ss = line_.split(":", 2);
		// Spaces are dropped from the key, so "Volt Offset" still maps to setVoltOffset.
		ss[0] = ss[0].trim().replace(" ", "");

		// From the first className on, the inner loop reads the rest of the input; each further
		// className adds the finished segment to the edit and starts an instance of the next
		// class, and end of input adds the last one.
		if (ss[0].toLowerCase().equals("classname")) {
		    c = _segmentClass(ss[1].trim());
		    hm = _getMethods(c);
		    Segment
			s = (Segment) c.newInstance();
		    while (true) {
			line_ = r.readLine();
			lineCount++;
			if (line_ == null) {
System.out.println("[IO] ------ done segment");
			    we.add(s);
			    we.setChanged(false);
			    break top;
			}
			String[] ss1 = line_.split(":");
			ss1[0] = ss1[0].trim();
			if (ss1[0].toLowerCase().equals("classname")) {
			    we.add(s);
			    c = _segmentClass(ss1[1].trim());
			    hm = _getMethods(c);
			    s = (Segment) c.newInstance();
			    continue;
			}
			String 
			    methodName_ = "set" + ss1[0].substring(0,1).toUpperCase()
			                  + ss1[0].substring(1);
			Method
			    m = hm.get(methodName_);
			if (m == null) {
			    throw new IOException("Line " + lineCount + ": " + line_);
			}
			// _setValue gets the reader and returns the line count, so a value can take further
			// lines while the count used in error messages keeps up.
			lineCount = _setValue(s, m, ss1[1].trim(), r, lineCount);
		    }
		}

		String 
		    methodName_ = "set" + ss[0].substring(0,1).toUpperCase()
		                  + ss[0].substring(1);
		Method
		    m = hm.get(methodName_);
		if (m == null) {
		    throw new IOException("Line " + lineCount + ": " + line_);
		}
		_setValue(we, m, ss[1].trim(), r, lineCount);
	    }
	}
	catch (Exception e) {
	    e.printStackTrace();
	    throw new IOException("Line " + lineCount + ": " + line_, e);
	}

        return we;
    }

    private Class<?> _segmentClass(String name)
	throws ClassNotFoundException, IOException
    {
	// The class is loaded without running its static initializers and is rejected unless it is a
	// Segment, before read instantiates it.
	Class<?>
	    c = Class.forName(name, false, WaveformIOWPT.class.getClassLoader());
	if (!Segment.class.isAssignableFrom(c)) {
	    throw new IOException("not a segment class: " + name);
	}
	return c;
    }

}
