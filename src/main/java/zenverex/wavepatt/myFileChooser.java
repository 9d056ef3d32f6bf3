/*
 * Wraps a JFileChooser in a panel and adds a choosable filter labelled for .bin pattern files.
 * showOpen or showSave runs a modal dialog and stores the approved file, or null, for the getters
 * to read.
 */
package zenverex.wavepatt;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JPanel;

public class myFileChooser extends JPanel {
	JFileChooser fc;
	File file=null;
	String fileDic="";
	
	public myFileChooser() {
		super(new BorderLayout());
		fc = new JFileChooser();
		fc.addChoosableFileFilter(new myFilter("bin", "Pattern file(*.bin)"));
	}
	
	public void showOpen()
	{
	        // Any result other than approval, such as cancel or an error, clears the previous
	        // choice.
	        int returnVal = fc.showOpenDialog(this);
	        if (returnVal == JFileChooser.APPROVE_OPTION) 
	        {

	            file = fc.getSelectedFile();	   
	            }
	        else
	        {
	            file=null;
	        }
	}

	public void showSave()
	{
	        // As in showOpen, anything but approval leaves file null.
	        int returnVal = fc.showSaveDialog(this);
	        if (returnVal == JFileChooser.APPROVE_OPTION) 
	        {

	            file = fc.getSelectedFile();	   
	            }
	        else
	        {
	            file=null;
	        }
	}
	
	public File getCurrentDirectory()
	{
		return fc.getCurrentDirectory();
	}
	
	/**
	 * Throws NullPointerException unless the last dialog was approved.
	 */
	public String getFileName()
	{		
		return file.getName();
	}
	
	public File getMyFile()
	{
		
		return file;
	}

}
