/*
 * Checked exception that also keeps its message as the VISA error text.
 */
package zenverex.wavepatt;

public class VisaException extends Exception {

	private String visaError = null;
	
	public VisaException (String errorMessage) {
		super(errorMessage);
		visaError = errorMessage;
	}

	public String getVisaError() {
		return visaError;
	}

}
