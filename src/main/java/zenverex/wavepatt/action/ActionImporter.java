/*
 * Imports a waveform file through a given Importer and opens it in a new editor window. The chosen
 * file is first imported with resampling behind a progress monitor. If that shrank the data by a
 * ratio above 3, the user sees the result and can refuse it, which reads the file again without
 * resampling. Import errors appear in a message box, while a cancel in the progress monitor ends
 * the import without a message.
 */
package zenverex.wavepatt.action;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ProgressMonitorInputStream;
import javax.swing.filechooser.FileNameExtensionFilter;

import zenverex.util.UIUtilities;
import zenverex.wavepatt.Action;
import zenverex.wavepatt.Importer;
import zenverex.wavepatt.ReactionToFullWaveform;
import zenverex.wavepatt.ReactionToWaveform;
import zenverex.wavepatt.WaveformEdit;

public class ActionImporter
        extends Action
        implements ReactionToWaveform, ReactionToFullWaveform {

    private Importer importer = null;
    private JFileChooser fileChooser;

    public ActionImporter(Importer importer) {
        super(importer.getName(), "Import " + importer.getName());
        this.importer = importer;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The chooser is built once and reused, so it keeps the last directory and the importer's
        // filter between imports.
        if (fileChooser == null) {
            fileChooser = getFileChooser();
        }
        fileChooser.setDialogTitle("Import " + importer.getName() + "..");
        Component mainWindow = UIUtilities.getRootWindow();
        // 0 is JFileChooser.APPROVE_OPTION; any other outcome imports nothing.
        if (0 == fileChooser.showOpenDialog(mainWindow)) {
            File f = fileChooser.getSelectedFile();
            Importer.ImportResult result = doImport(f, true);
            if (result == null) {
                return;
            }
            WaveformEdit we = result.getWaveformEdit();

            int originalLength = result.getOriginalLength();
            int newLength = result.getNewLength();
            // Ratio of old to new sample counts, rounded: 10000 to 2500 gives 4 and prompts, while
            // 10000 to 3000 gives 3.33, rounds to 3 and does not prompt; a new length of 0 gives
            // infinity, which rounds to Integer.MAX_VALUE and prompts.
            int ratio = Math.round((float) originalLength / newLength);

            if (ratio > 3) {
                int reply = JOptionPane.showConfirmDialog(
                        mainWindow,
                        getPanel(result, ratio),
                        "Confirm Down Sampling",
                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                // Only an explicit No imports again; closing the dialog keeps the resampled
                // result.
                if (reply == JOptionPane.NO_OPTION) {
                    result = doImport(f, false);
                    if (result == null) {
                        return;
                    }
                    we = result.getWaveformEdit();
                }
            }

            try {
                ui.getWindowManager().newWindow(we, null);
            } catch (IOException excp) {
                excp.printStackTrace();
                JOptionPane.showMessageDialog(mainWindow, "<html>Error opening '" + f.getName() + "'.<br>" + excp + "</html>",
                        "Error Loading Waveform File", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    private Importer.ImportResult doImport(File f, boolean resample) {
        Component mainWindow = UIUtilities.getRootWindow();
        FileInputStream fin = null;
        Importer.ImportResult result = null;
        try {
            fin = new FileInputStream(f);
            // The progress monitor stream throws InterruptedIOException when the user cancels its
            // dialog, and the catch treats that as a quiet stop.
            result = importer.doImport(
                    new ProgressMonitorInputStream(mainWindow, "Importing " + f.getName(), fin),
                    resample);
            // result is set before this setup, so if the setup throws, the error is shown and the
            // imported result is still returned.
            WaveformEdit we = result.getWaveformEdit();
            // do initialization operations below
            we.getPlot().deselectRegions();
            we.setName(f.getName());
        } catch (Throwable excp) {
            Throwable cause_;
            // Walks to the innermost cause, so an interruption is detected however deeply the
            // importer wrapped it.
            for (cause_ = excp; cause_.getCause() != null; cause_ = cause_.getCause());
            if (cause_ instanceof InterruptedIOException) {
                System.out.println("[LOAD] user interruption");
                return null;
            }
            cause_.printStackTrace();
            String causeMsg_ = cause_.toString();
            String error_ = excp.getMessage() != null ? excp.getMessage() : excp.toString();
            // no need to show such cause Msg
            if (causeMsg_.contains(error_)) {
                causeMsg_ = "No such property.";
            }

            // A message of 100 characters is shown as its first 80 followed by '...'.
            if (error_.length() > 80) {
                error_ = error_.substring(0, 80) + "...";
            }

            JOptionPane.showMessageDialog(
                    mainWindow,
                    "<html>Error loading '" + f.getName() + "'.<br>"
                    + error_ + ".<br>"
                    + causeMsg_ + "</html>",
                    "Error Loading Waveform File",
                    JOptionPane.ERROR_MESSAGE);
        }
        // Errors while closing are ignored.
        try {
            if (fin != null) {
                fin.close();
            }
        } catch (Exception excp) {
        }
        return result;
    }

    private JFileChooser getFileChooser() {
        JFileChooser chooser = new JFileChooser();
        // The filter's label is the importer name followed by the three-character extension in
        // parentheses, and it becomes the selected filter.
        FileNameExtensionFilter filter = new FileNameExtensionFilter(
                importer.getName() + " (." + importer.get3CharId() + ")",
                importer.get3CharId());
        chooser.addChoosableFileFilter(filter);
        chooser.setFileFilter(filter);
        return chooser;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    JPanel getPanel(Importer.ImportResult result, int ratio) {
        WaveformEdit we = result.getWaveformEdit();
        JLabel label = new JLabel(
                "<html>The waveform is down sampled at ratio <b>"
                + ratio + " : 1</b>.<br>"
                + "It may be badly distorted.<br>"
                + "Do you still want to down sample the waveform?</html>");
        JPanel panel = new JPanel(new BorderLayout());
        // The imported plot is shown under the message, so the user can judge the distortion
        // before answering.
        panel.add(we.getPlot(), BorderLayout.CENTER);
        panel.add(label, BorderLayout.NORTH);
        return panel;
    }
}
