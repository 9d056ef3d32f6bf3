/*
 * Builds the about screen on a splash image, with text lines drawn at fixed pixel positions and an
 * optional transparent button row.
 */
package zenverex.wavepatt.action;

import java.awt.Font;
import java.awt.Point;

import javax.swing.JButton;
import javax.swing.JPanel;

import zenverex.wavepatt.SplashPanel;

public class AboutPanel extends SplashPanel {

    static boolean debug = false;

    public AboutPanel() {
        // The cast picks the JButton overload; a null button leaves the button row empty.
        this((JButton) null);
    }

    /**
     * The two literal string comparisons give false and then true, so the version text is drawn at
     * (390, 153) in italic 18-point sans serif.
     */
    public AboutPanel(JButton btnOk_) {

        super(
                "images/ARRAY_about.jpg",
                new StringInfo[]{
                    // Version
                    createInfo("1.05a",
                    "ACME".equals("Contoso") ? new Point(365, 95)
                    : "ACME".equals("ACME") ? new Point(390, 153) : new Point(398, 137),
                    new Font(Font.SANS_SERIF, Font.ITALIC, 18)),
                    // Copyright
                    createInfo("\u00a9 2008 ACME CORP. All Rights Reserved.",
                    new Point(66, 179), FONT),
                    createInfo("ACME and the ACME logos are trademarks of",
                    new Point(86, 209), FONT.deriveFont(15f)),
                    createInfo("ACME CORP. All rights reserved.",
                    new Point(86, 230), FONT.deriveFont(15f)),}, getButtonPanel(btnOk_));
    }
    private static final Font FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 16);

    /**
     * Static because it is called inside the super(...) argument list, where no instance method
     * may run yet; the panel is not opaque, so the image shows through.
     */
    private static JPanel getButtonPanel(JButton btnOk) {
        JPanel p = new JPanel();
        p.setOpaque(false);
        if (btnOk != null) {
            p.add(btnOk);
        }
        return p;
    }
}
