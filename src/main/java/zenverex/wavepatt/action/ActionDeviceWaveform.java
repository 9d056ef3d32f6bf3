/*
 * Opens a device waveform manager in a dialog that is built once, on first use, and owned by the
 * target plot's frame.
 */
package zenverex.wavepatt.action;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import zenverex.util.UIUtilities;
import zenverex.wavepatt.Action;
import zenverex.wavepatt.config.DeviceWaveformManager2;
import zenverex.wavepatt.config.OneButtonDialog;

public class ActionDeviceWaveform
    extends Action {

  private OneButtonDialog dialog;

  private DeviceWaveformManager2 p = null;

  public ActionDeviceWaveform() {
    super("Manage waveforms on device ...", "Manage waveforms stored on device");
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (dialog == null) {
      p = new DeviceWaveformManager2();
      Frame owner = UIUtilities.getFrameAncestor(ui.getTargetPlot());
      dialog = new OneButtonDialog(owner, p);
      dialog.setTitle("Manage Waveforms On Devices...");
      // Centred only on creation.
      UIUtilities.putDialogAtWindowCenter(dialog);
    }
    // The list is refreshed before every show; p is set here because it is created together with
    // the dialog.
    p.refreshList(false);
    dialog.setVisible(true);
  }

  @Override
  public boolean isSelectable() {
    return false;
  }
}
