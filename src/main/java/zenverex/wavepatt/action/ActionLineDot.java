/*
 * Toggles whether the target plot connects its points, following the selected state of the button
 * that fired the action, and then repaints.
 */
package zenverex.wavepatt.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;

import zenverex.wavepatt.Action;
import zenverex.wavepatt.ReactionToNonemptyWaveform;
import zenverex.wavepatt.WaveformPlot;

/**
 * Specifies what should happen during Action "lineDot"
 */
 public class ActionLineDot extends Action implements ReactionToNonemptyWaveform
 {

	 public ActionLineDot ( ) {
		 super ( "Connect points",  "Connect points (toggled)");
	 }
	 static boolean  debug = false;

	 @Override
	 public void actionPerformed(ActionEvent e) {
		 WaveformPlot p = ui.getTargetPlot (  );
		 if ( p == null ) return;
		 // The event source must be an AbstractButton, such as a toggle button or a check box menu
		 // item; any other source fails the cast.
		 AbstractButton b = (AbstractButton)e.getSource();
		 if ( debug ) System.out.println(  (b.isSelected()?"connect ":"disconnect " ) + " points"  );
		 p.setConnected(  b.isSelected() );
		 ui.getTarget().repaint();
	 }

	 @Override
	 public boolean isSelectable() {
		 return true;
	 }
}
