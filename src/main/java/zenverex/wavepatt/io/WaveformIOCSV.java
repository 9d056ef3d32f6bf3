/*
 * Reads and writes a waveform as comma-separated text: a header row starting with "Data", then one
 * row carrying the first sample plus name, frequency, amplitude, offset and point count, then one
 * sample per row. write prints the property tree info and delegates to _writeComp. read wraps the
 * stream in a BufferedReader and delegates to _readComp. _readComp also accepts a layout whose
 * first sample row starts with "+0.000000E+00" and takes each sample from the last column. The
 * parsed samples become one SegmentPoint added to a new WaveformEdit.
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
import zenverex.wf.segment.SegmentPoint;

/**
 * WaveformIO implementation for CSV format.
 * 
 */
public class WaveformIOCSV extends WaveformIOBase {
	static final String VERSION = "1.0";
	
	
	{
		// Instance initializer, so every instance carries the id "csv" before the constructor body
		// runs.
		set3CharId("csv");
	}
	public WaveformIOCSV(){}
	
	@Override
	public String getName() {return "Comma Separated Value File";}
	
	@Override
	public void write(WaveformEdit we, OutputStream out) throws IOException{
		PropertyNodeInterface root_ = we.getPropertyTreeRoot();
		System.out.println(((PropertyNode) root_).info());
		// _writeComp flushes this writer so the text reaches out; out itself is left open for the
		// caller.
		PrintWriter w = new PrintWriter(new OutputStreamWriter(out));
		_writeComp(w,we);
	}

	
	/**
	 * Reads yy[0] unconditionally, so the waveform must have at least one point; for example,
	 * samples {0.5, 1.0} named W with freq "1", ampl "2", offs "0" produce the rows
	 * "0.5,W,1,2,0,2," and "1.0,".
	 */
	void _writeComp(PrintWriter w,WaveformEdit we){
		//load data
		float[] yy = we.getWaveform().getPoints();
		String freq = we.getFreq();   //字符串格式
		String ampl = we.getAmpl();
		String offs = we.getOffs();
		System.out.println("** freq = "+freq+",ampl = "+ampl+",offs = "+offs);

		//write data
		w.println("Data,Name,Freq(kHz),Ampl(VPP),Offset(VDC),Points,");
		w.println(""+yy[0]+","+we.getName()+","+freq+","+ampl+","+offs+","+yy.length+",");
		for(int i=1;i<yy.length;i++){
			w.println(""+yy[i]+",");
		}
		// Without this flush the buffered rows could stay in the PrintWriter, since it is never
		// closed here.
		w.flush();
	}
	

	void _write(PropertyNodeInterface n,PrintWriter w){
		HashMap<String,Object> hm = n.getProperties();

		// Pull off other meta-data before our exercise.
		Object object_ = hm.remove("__object__");
		Object className_ = hm.remove("className");
		
		for(String pname_ : n.getPropertyNames()){
			w.println(String.format("%-19s %s",pname_.substring(0,1).toUpperCase()+pname_.substring(1)+":",hm.get(pname_)));
		}
		
		// push back other meta-data
		hm.put("__object__",object_);
		if(className_!= null)
			hm.put("className",className_);
	}
	
	@Override
	public WaveformEdit read(InputStream in) throws IOException{
		BufferedReader r = new BufferedReader(new InputStreamReader(in));
		return _readComp(r);
	}
	
	/**
	 * Samples go into a fixed buffer that is trimmed at the end; any failure, including running
	 * past the buffer, is rethrown as an IOException naming the last line read.
	 */
	WaveformEdit _readComp(BufferedReader r) throws IOException {
		WaveformEdit we = new WaveformEdit(0);
		int lineCount = 0;
		boolean agillent_format=false;
		String line_ = null;
		try{
			//get data
			float[]  yy = new float[256*1024];
			int i = 0;
			//find header
			while(true){
				// Lines before the header are skipped; reaching end of stream without one fails as
				// an unrecognized header.
				line_ = r.readLine();
				lineCount++;
				if(line_==null)
					throw new Exception("unrecognized header");
				if(line_.startsWith("Data"))
					break;
				else if(line_.startsWith("+0.000000E+00")){
					System.out.println("********** "+line_);
					agillent_format=true;
					yy[i++] = Float.parseFloat(line_.substring(line_.lastIndexOf(",")+1));
					break;
				}
			}
			//ordinary format
			if(!agillent_format){
				//get parameter
				line_ = r.readLine();
				lineCount++;
				// An empty row skips the parameters and leaves the first sample to the loop below;
				// a missing row makes line_ null and fails here.
				if(line_.length()>0){
					// Fields are split by hand: each comma advances idx, so "0.5,W,1,2,0,2,"
					// yields {"0.5","W","1","2","0","2"}, and the trailing comma sets idx to 6
					// without writing; any text in a seventh field overflows para.
					String[] para={"","","","","",""};
				    int idx=0;
					for(int zz=0;zz<line_.length();zz++){
						if(line_.charAt(zz)!=',')
							para[idx]+=line_.charAt(zz);
						else				
							idx++;
					}
					// first data
					yy[i++] = Float.parseFloat(para[0]);
					
					//set all param
					we.setName(para[1]);
					we.setFreq(para[2]);
					we.setAmpl(para[3]);
					we.setOffs(para[4]);
					// Rounds to three decimals: "1.23456" gives round(1234.56) = 1235, which
					// becomes 1.235.
					float tmp=Math.round(1000d*Float.parseFloat(para[2]))/1000f;
					we.setFrequency(tmp);
					tmp=Math.round(1000*Float.parseFloat(para[3]))/1000f;
					we.setAmplitude(tmp);
					tmp=Math.round(1000*Float.parseFloat(para[4]))/1000f;
					we.setVoltOffset(tmp);
				}
			}
			
			//get other data
			while(true){
				// Until end of stream, each row contributes one sample: the first column in the
				// ordinary layout, which must contain a comma, or the last column in the other
				// layout.
				line_ = r.readLine();
				lineCount++;
				if(line_==null)
					break;
				//cmpt column
				if(!agillent_format)
					yy[i++] = Float.parseFloat(line_.substring(0,line_.indexOf(",")));
				else
					yy[i++] = Float.parseFloat(line_.substring(line_.lastIndexOf(",")+1));
			}
			// Copies only the i samples actually read out of the oversized buffer.
			float[] yy0 = new float[i];
			System.arraycopy(yy,0,yy0,0,i);
			SegmentPoint s = new SegmentPoint(yy0);
			we.setLength(i);
			we.add(s);
			// Marks the freshly loaded waveform as unmodified.
			we.setChanged(false);
			return we;
		}catch(Throwable e){
			e.printStackTrace();
			throw new IOException("Line "+lineCount+": "+line_,e);
		}
	}
	
	WaveformEdit _read(BufferedReader r) throws IOException{
		WaveformEdit we = new WaveformEdit(0);
		int lineCount = 0;
		String line_ = null;
		try{
			line_ = r.readLine();
			lineCount++;
			if(!line_.startsWith("Revision"))
				throw new Exception("unrecognized header");
			Class c = we.getClass();
			HashMap<String,Method> hm = _getMethods(c);
			while(true){
				line_ = r.readLine();
				lineCount++;
				String[] ss = line_.split(":",2);
				ss[0] = ss[0].trim().replace(" ","");
				if(ss[0].toLowerCase().equals("data")){
					float[] yy = new float[we.getLength()];
					int i = 0;
					while(true){
						line_ = r.readLine();
						lineCount++;
						if(line_==null)
							break;
						int index = line_.indexOf(",");
						yy[i++] = Float.parseFloat(line_.substring(index+1));
					}
					float[] yy0 = new float[i];
					System.arraycopy(yy,0,yy0,0,i);
					SegmentPoint s = new SegmentPoint(yy0);
					we.add(s);
					we.setChanged(false);
					break;
				}
				String methodName_ = "set"+ss[0].substring(0,1).toUpperCase()+ss[0].substring(1);
				Method m = hm.get(methodName_);
				if(m==null)
					throw new IOException("Line "+lineCount+": "+line_);
				lineCount = _setValue(we,m,ss[1].trim(),r,lineCount);
			}
		}catch(Throwable e){
			e.printStackTrace();
			throw new IOException("Line "+lineCount+": "+line_,e);
		}
		return we;
	}
}
