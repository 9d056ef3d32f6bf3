/*
 * Checks that text pretty-printed by ParamVerifier still verifies under comma-decimal locales, and
 * that ParamPanel commits a boolean property set through its spinner. The locale field keeps the
 * machine's default, and restoreLocale puts it back after each test, because the tests change the
 * default.
 */
package zenverex.wavepatt.config;

import static org.junit.Assert.*;

import java.util.Locale;

import javax.swing.JTextField;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import zenverex.wf.segment.CompositeSegment;
import zenverex.wf.segment.SegmentDC;

public class ConfigRulesTest {
	final Locale locale = Locale.getDefault();

	/** Swing reads its texts (a dialog's "Yes") in the locale it first starts in: the machine's. */
	@BeforeClass
	public static void swingFirst() {
		new JTextField();
	}

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	/**
	 * setParamRange takes the initial value, then the maximum, then the minimum; the text is
	 * reformatted before it is verified, so the check covers formatting and parsing.
	 */
	static boolean prettyThenValid(String text, double init, double max, double min) {
		JTextField field = new JTextField(text);
		ParamVerifier v = new ParamVerifier(field);
		v.setParamRange(init, max, min);
		v.makeItPretty(field);
		return v.verify(field);
	}

	@Test
	public void verifiedTextStaysInRange() {
		Locale.setDefault(Locale.GERMANY);
		// Under the German locale "2,5" must be read as 2.5, inside 0..10.
		assertTrue("a comma decimal keeps its value", prettyThenValid("2,5", 1, 10, 0));
		Locale.setDefault(Locale.FRANCE);
		assertTrue("the maximum itself is in range", prettyThenValid("0,1", 0.05, 0.1, 0));
		assertTrue("a clamp to a three-decimal bound stays in range", prettyThenValid("0,1", 0.2, 1, 0.125));
	}

	@Test
	public void aBooleanPropertyIsCommitted() {
		CompositeSegment c = new CompositeSegment(new SegmentDC(0.1f, 10), new SegmentDC(0.2f, 10), "add");
		ParamPanel p = new ParamPanel(c);
		// The panel's entries are looked up by parameter name; a spinner value of 0 is the false
		// setting.
		for (Object o : p.hmName2Struct.values()) {
			ParamPanel.ParamStruct ps = (ParamPanel.ParamStruct) o;
			if (ps.paramName.equals("ScaleToFitEnabled"))
				ps.spinner.setValue(0);
		}
		p.commitChanges();
		assertFalse(c.isScaleToFitEnabled());
	}
}
