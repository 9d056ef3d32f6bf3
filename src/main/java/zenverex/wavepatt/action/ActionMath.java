/*
 * Runs a math operation on the selected segments. A MathPanel is built from the selection and the
 * copied segments and shown in an option dialog. On OK, the panel's result segments replace the
 * originals in the waveform, each at its original's start.
 */
package zenverex.wavepatt.action;

import java.awt.Component;

import javax.swing.JOptionPane;

import zenverex.wavepatt.ReactionToSelection;
import zenverex.wavepatt.WaveformEdit;
import zenverex.wavepatt.config.MathPanel;
import zenverex.wf.Segment;

/**
 * Specifies what is to happen during a math operation action
 */

public class ActionMath extends _ActionSelectionHandlerBase implements ReactionToSelection {

	Component parent;
	static final boolean  debug = false;

	// ================== CONTSTRUCTOR ==================

	public ActionMath (  Component parent_ ) {
		super("Math operation...");

		parent = parent_;
	}

	// ================== METHODS   ================

	@Override
	protected void handle(Segment[] segments_) {
		if ( segments_ == null || segments_.length == 0 ) return;

		synchronized ( ui ) {

			WaveformEdit we = ui.getTarget();
			if ( we == null ) return;

			final MathPanel p = new MathPanel ( segments_, ui.getCopiedSegments ( ) );
			Object[] options = {"OK","CANCEL"};

			// 0 is the index of OK in options. Cancel yields 1 and closing the dialog yields
			// JOptionPane.CLOSED_OPTION, so both leave the waveform untouched.
			if (   0  ==
				JOptionPane.showOptionDialog(  parent,p,"Math Operation",
						JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.PLAIN_MESSAGE,
						null,
						options,
						options[0]
				)
			 ) { // 点击OK

				Segment[] result_ = p.getResultSegments();
				// Results that match the originals in count and are pairwise equal count as no
				// change: nothing is replaced and no change is reported.
				boolean same_ = result_.length == segments_.length;
				if ( same_ ) { // 所有Fofmula的表达式和有部分Segment长度但都为空时,认为是Cancel操作
					for ( int i = 0 ; (i < result_.length) && same_;i++ ) {
						if ( ! result_[i].equals(segments_[i]) )
							same_ = false;
					}
				}

				if ( ! same_ ) {
					for ( int i = 0; i < segments_.length; i++ ) {
						// The start is looked up from the original segment before the result is
						// put at that position.
						int start_ = we.getSegmentStart ( segments_[ i ] );
						we.getWaveform().replace ( start_, result_[ i ] );
					}
					we.setChanged( true );
					we.repaint();
					ui.waveformChanged( true );
				}
			}
		}
	}
}
