/*
 * Builds a splash panel by stacking parts in a JLayeredPane: a background image on layer 0, an
 * optional button panel on layer 1, and text labels on layers 2 and up. The layered pane has no
 * layout manager, so each child is given an explicit size, and labels sit at their absolute
 * points. The no-argument form supplies a default image path and two labels.
 */
package zenverex.wavepatt;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

public class SplashPanel extends JPanel {
	JLayeredPane						layeredPane  = new JLayeredPane ();
	public SplashPanel () {
		// Comparing these two different literals yields false, so the version label is placed at
		// (495, 177).
		this("images/ARRAY_splash.jpg", 
				new StringInfo[] {
				createInfo(
						"1.05a",
						"Zenwave".equals("Northfield")? new Point(495, 142): new Point(495, 177), 
						new Font ("SansSerif", Font.ITALIC, 18)),
				createInfo(
						"© 2008 Zenwave Co. All Rights Reserved.",
						new Point (260, 406), 
						new Font ("SansSerif", Font.PLAIN, 15))
				}, null);
	}
	
	public SplashPanel (String imagePath, StringInfo[] sinfos, JPanel buttonPanel) {
		ImageIcon	icon = null;
		URL		u = SplashPanel.class.getResource(imagePath);
		if (u != null) {
			icon = new ImageIcon(u);
		}
		JLabel	iconLabel = new JLabel(icon);
		layeredPane.setPreferredSize (iconLabel.getPreferredSize());
		this.setLayout(new BorderLayout());
		this.add(layeredPane, BorderLayout.CENTER);
		iconLabel.setSize(iconLabel.getPreferredSize());
		layeredPane.add(iconLabel, new Integer (0));
		int			layer = 2;
		for (StringInfo sinfo: sinfos) {
			JLabel	l = new JLabel(sinfo.string);
			// These literals differ, so the condition is false and labels keep their default
			// foreground.
			if ("Zenwave Co.".equals("Northfield Devices Ltd.")) {
				l.setForeground(new Color (0xffffff));
			}
			l.setLocation(sinfo.location);
			l.setFont(sinfo.font);
			l.setSize (l.getPreferredSize());
			layeredPane.add (l, new Integer (layer++));
		}
		if (buttonPanel != null) {
			JPanel	panelForButtons = new JPanel(new BorderLayout());
			panelForButtons.setOpaque(false);
			panelForButtons.setSize(iconLabel.getPreferredSize());
			panelForButtons.add(buttonPanel, BorderLayout.SOUTH);
			layeredPane.add(panelForButtons, new Integer (1));
		}
	}
	
	/**
	 * Factory for callers outside the package, since StringInfo's constructor is package-private.
	 */
	public static StringInfo createInfo (String string, Point point, Font font) {
		return new StringInfo(string, point, font);
	}
	
	/**
	 * Text, font and absolute position of one splash label.
	 */
	public static class StringInfo {
		String		string;
		Font		font;
		Point		location;
		StringInfo (String string_, Point point, Font font) {
			string = string_;
			location = point;
			this.font = font;
		}
	}
}
