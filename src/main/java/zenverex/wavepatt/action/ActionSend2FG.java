/*
 * Sends the edited waveform to an instrument chosen in a dialog, then copies the dialog's name,
 * frequency, amplitude and offset back onto the target waveform. actionPerformed builds the dialog
 * and panel on first use and reuses them after that. panel.initPanel must succeed before the
 * dialog is shown. On commit, sendWave looks up the device address, opens a device handle and
 * sends the points and parameters. It then reads the status byte and error queue through
 * checkErrorQueue, closes the handle and reports the result in a message box.
 */
package zenverex.wavepatt.action;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import zenverex.util.UIUtilities;
import zenverex.wavepatt.Action;
import zenverex.wavepatt.ReactionToNonemptyWaveform;
import zenverex.wavepatt.VisaException;
import zenverex.wavepatt.VisaUtil;
import zenverex.wavepatt.WaveformEdit;
import zenverex.wavepatt.config.SendWaveformPanel;
import zenverex.wavepatt.config.TwoButtonDialog;

public class ActionSend2FG extends Action implements ReactionToNonemptyWaveform
{
    public ActionSend2FG()
    {
        super("Send waveform...","Send waveform to your instrument...");
    }

    /**
     * dialog and panel are created together on the first action and reused afterwards, so panel is
     * non-null whenever dialog is.
     */
    private TwoButtonDialog dialog;
    private SendWaveformPanel panel;

    public void actionPerformed(ActionEvent e_)
    {
        if (dialog == null)
        {
            panel = new SendWaveformPanel();
            Frame owner = UIUtilities.getFrameAncestor(ui.getTargetPlot());
            dialog = new TwoButtonDialog(owner, panel);
            dialog.setTitle("Send Waveform to Instrument...");
            dialog.setResizable(false);
        }

        // If initPanel returns false, the action stops before the dialog appears, and nothing is
        // sent or changed.
        if ((! panel.initPanel(ui.getTarget())))
            return;

        dialog.pack();
        UIUtilities.putDialogAtWindowCenter(dialog);
        dialog.setVisible(true);

        // isCommit is read straight after setVisible, so this check expects that call to return
        // only once the user has closed the dialog.
        if (dialog.isCommit())
        {
            String deviceName = panel.getSelectedInstrument();
            String waveformName = panel.getWaveformName();
            System.out.println("[SEND2FG] send waveform to " + deviceName);
            System.out.println("[SEND2FG] set waveform name = " + waveformName);
            sendWave(deviceName, waveformName,  panel.getWaveform()); 
            	
            // The target is updated whatever sendWave's outcome, because sendWave reports failures
            // only by message box. Frequency text is parsed as a float and turned back into text,
            // so "1e3" is stored as "1000.0". Text that is not a number throws
            // NumberFormatException here.
            panel.getWaveform().setName(waveformName);
            ui.getTarget().setFreq("" + Float.parseFloat(panel.getFreq()));
            ui.getTarget().setAmpl(panel.getAmpl());
            ui.getTarget().setOffs(panel.getOffs());
            ui.getTarget().setName(waveformName);
            
            ui.waveformChanged(true);
        }
        else
        {
            System.out.println("[SEND2FG] cancelled");
        }
        
        return;
    }

    private void sendWave(String deviceName_, String waveformName_, WaveformEdit we_)
    {
    	long rmHandle = VisaUtil.getInstance().findDefaultRM();
    	long viHandle = 0;
        boolean isPatternOut = false;

        	 // Every point of the waveform at full length is sent, and the success message reports
        	 // their count.
        	 float[] waveData = we_.getWaveform().getPointsInFullLength();
	        String freq = panel.getFreq();
			String ampl = panel.getAmpl();
			String offset = panel.getOffs();
			System.out.println("[SEND2FG] send wave to " + deviceName_);
			
	    	String addr = null;
	    	try {
	    		// A VisaException shows its error text and ends the send before a device handle is
	    		// opened.
	    		addr = VisaUtil.getDeviceAddr(deviceName_);
	    	} catch (VisaException excp) {
	    		JOptionPane.showMessageDialog(UIUtilities.getRootWindow(), excp.getVisaError() + ".", "Error Scanning Device", JOptionPane.ERROR_MESSAGE);
	    		return;
	       	}
	    	viHandle = VisaUtil.getInstance().findViHandle(rmHandle, addr);

			// isPatternOut is always false here, so the data is labelled as an arbitrary waveform.
			// paramOnly is passed on from the panel unchanged.
			String error = VisaUtil.getInstance().sendWave(isPatternOut, addr, waveData, waveformName_, panel.paramOnly(), freq, ampl, offset, viHandle);
            // A non-null string from sendWave is an error. The device handle is closed before
            // returning.
            if (error != null)
            {
                JOptionPane.showMessageDialog(UIUtilities.getRootWindow(),
                    error + '.',
                    "Error Sending Waveform Data",
                    JOptionPane.ERROR_MESSAGE);
                VisaUtil.getInstance().closeHandle(rmHandle, viHandle);
                return;
            }
            // The array has room for 30 queued error strings. errCnt is an array so that
            // checkErrorQueue can add to errCnt[0] for the caller; only element 0 is used.
            String[] scpiErrQueue = new String[30];
            String errMsg = "";
            int[] errCnt = {0, 0};
            error = checkErrorQueue(addr, scpiErrQueue, errCnt, viHandle);            
            // The handle is closed after the queue has been read and before any result dialog is
            // shown.
            VisaUtil.getInstance().closeHandle(rmHandle, viHandle);

            System.out.println("**** readSTB status = " + error + ",errCnt = " + errCnt[0] + ", scpiErrQ[0] = " + scpiErrQueue[0]);
            if (error == null)
            {
                if (errCnt[0] > 0)
                {
                    // Entries are joined one per line up to the first empty string, the same
                    // stopping rule checkErrorQueue uses to count them.
                    for (String str : scpiErrQueue)
                    {
                        if (str.length() > 0)
                            errMsg += str + '\n';
                        else
                            break;
                    }
                    JOptionPane.showMessageDialog(UIUtilities.getRootWindow(),
                        errMsg,
                        "SCPI Error Queue",
                        JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // This is reached only with no read error and no queued errors. For example, 1000
                // points named "saw" give "Arbitrary Waveform: 'saw', 1000 data points sent."
                JOptionPane.showMessageDialog(UIUtilities.getRootWindow(),
                    "Completed sending data.\n" + getInfo(waveData, isPatternOut, waveformName_),
                    "Sending Waveform Data",
                    JOptionPane.INFORMATION_MESSAGE);
            }
            else
                JOptionPane.showMessageDialog(UIUtilities.getRootWindow(),
                    error + '.',
                    "Error Sending Waveform Data",
                    JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Reads the status byte and error queue into errQ_ and returns readSTB's error text, or null
     * on success. It adds the number of leading non-empty entries to errCnt_[0] without resetting
     * it, so the caller passes 0. Counting stops at the first empty string, so {"a", "", "b"}
     * counts 1.
     */
    private String checkErrorQueue(String devAddr_, String[] errQ_, int[] errCnt_, long viHandle)
    {
    	String err = VisaUtil.getInstance().readSTB(devAddr_, errQ_, viHandle);
        if (err != null)
            return err;

        for (String str : errQ_)
        {
        	if (str.length() > 0)
        	{
        		errCnt_[0]++;
        		System.out.println("errCnt = " + errCnt_[0]);
        	}
        	else
        		break;
        }
		System.out.println("**Before return,errCnt = " + errCnt_[0]);
        return null;
    }
    
    private String getInfo(float[] waveData_, boolean isPatternOut_, String name_)
    {
        return (isPatternOut_ ? "Pattern Out:" : "Arbitrary Waveform:") + " '" + name_ + "', " + waveData_.length + " data points sent.";
    }

    public boolean isSelectable() { return false; }
}
