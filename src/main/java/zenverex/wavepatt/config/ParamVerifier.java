package zenverex.wavepatt.config;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

//[NOTE] this inputVerifier class can solve the problem that input value has no range limit.
class ParamVerifier extends InputVerifier implements ActionListener {
    double MIN_AMOUNT = 1;
    double MAX_AMOUNT = 50000;
    double INIT_AMOUNT = 1;
    
    //JTextField is parent of JFormattedTextField so use this rather than JFormattedTextField
    JTextField targetField; //the is one JSpiner's JTextField
    
    //Format amount as decimal, with 3 decimal places.maximum
    private DecimalFormat decimalFormat = (DecimalFormat)NumberFormat.getNumberInstance();
    
    public ParamVerifier(JTextField field) {
        setHandledText(field) ;
    }
    
    public void setParamRange (double init, double max, double min){
       // Bounds are rounded to three decimals, for example 4.9951 becomes 4.995.
       MIN_AMOUNT = Math.round(1000*min)/1000d;
       MAX_AMOUNT = Math.round(1000*max)/1000d;
       INIT_AMOUNT = Math.round(1000*init)/1000d;
      }
    
    public void setHandledText(JTextField field){
       targetField = field ;
     }
    public JTextField getHandledText(){
		return targetField;
     }

    /**
     * Focus stays in the field until the text parses and lies in range; the field is rewritten
     * either way.
     */
    public boolean shouldYieldFocus(JComponent input) {
        boolean inputOK = verify(input);
        makeItPretty(input);
        if (inputOK) {
            return true;
        } else {
            Toolkit.getDefaultToolkit().beep();
            JOptionPane.showMessageDialog (null,"Please input again : "+ MIN_AMOUNT +" ~ "+MAX_AMOUNT,
               "Illegal Input", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    public boolean verify(JComponent input) {
        return checkField(input, false);
    }

    protected void makeItPretty(JComponent input) {
        checkField(input, true);
    }

    protected boolean checkField(JComponent input, boolean change) {
        boolean wasValid = true;
        // If parsing fails, the initial value is used, so a clamp still has a number to write.
        double amount = INIT_AMOUNT;
        Number ee = 0d;
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(3); // as many as the bounds keep
        nf.setGroupingUsed(false);

        if(Locale.getDefault().equals(Locale.FRANCE)) {
	        try {
	        	String aa = targetField.getText();
	        	String bb="";
	        	int i = 0;
	        	int j = 0;
	        	while(true){
	        		// Character 160 is the no-break space used as a grouping separator in French
	        		// formatting; it is removed before parsing.
	        		i = aa.indexOf(160,j);
	        		if(i == -1){
	        			bb = bb.concat(aa.substring(j));
	        			ee = nf.parse(bb);
	        			amount = ee.doubleValue();
	        			break;
	        		}else{
	        			bb = bb.concat(aa.substring(j,i));
	        			j = i+1;
	        		}
	        	}	        	
	        } catch (ParseException ex) {wasValid = false;}
	    }else{
	    	try {
	            amount = decimalFormat.parse(targetField.getText()).doubleValue();
	        } catch (ParseException pe) {wasValid = false;}
	    }

        // Out-of-range input is invalid, and when change is set it is clamped to the nearer bound.
        if (amount < MIN_AMOUNT || amount > MAX_AMOUNT) {
            wasValid = false;
            if (change) {amount = amount<MIN_AMOUNT?MIN_AMOUNT:MAX_AMOUNT;}
        }
        // verify passes change=false so it never edits the text; only makeItPretty rewrites the
        // field.
        // Written back in the locale's own decimals, which both parsers above read.
        if (change) {
		    targetField.setText(""+nf.format(amount));
		    targetField.selectAll();
        }

        return wasValid;
    }

    public void actionPerformed(ActionEvent e) {
        JTextField source = (JTextField) e.getSource();
        shouldYieldFocus(source); //ignore return value
        source.selectAll();
    }
}
