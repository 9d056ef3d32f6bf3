/*
 * Sends the target plot to a printer job through the standard print dialog, using the action
 * itself as the Printable, and reports printing errors in a message box.
 */
package zenverex.wavepatt.action;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import zenverex.util.UIUtilities;
import zenverex.wavepatt.Action;
import zenverex.wavepatt.ReactionToNonemptyWaveform;

/**
 * Prints the target window's waveform plot on one page, scaled to fit; the enabled state comes
 * from ReactionToNonemptyWaveform.
 */
public class ActionFilePrint
        extends Action
        implements ReactionToNonemptyWaveform, Printable {

    public ActionFilePrint() {
        super("Print...", "Print Waveform...");
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(this);
        // A cancelled print dialog prints nothing.
        if (job.printDialog()) {
            try {
                job.print();
            } catch (PrinterException excp) {
                // The wrapped cause's message is shown if there is a cause, else the exception's
                // own message.
                Throwable cause = excp.getCause() != null ? excp.getCause() : excp;
                JOptionPane.showMessageDialog(UIUtilities.getRootWindow(), cause.getMessage(),
                        "Error Printing", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    public int print(Graphics g, PageFormat pf, int page) {
        JComponent plot = ui.getTargetPlot();
        // Only page 0 exists, and the print system stops asking for pages once it gets
        // NO_SUCH_PAGE; a missing plot therefore prints nothing.
        if (page > 0 || plot == null) {
            return NO_SUCH_PAGE;
        }
        Graphics2D g2d = (Graphics2D) g;
        // Moving to the imageable origin keeps the output inside the page margins.
        g2d.translate(pf.getImageableX(), pf.getImageableY());
        // One scale for both axes keeps the plot's proportions: a 936 by 400 plot on a 468 by 648
        // imageable area gives min(0.5, 1.62) = 0.5 and prints at 468 by 200.
        double scale = Math.min(pf.getImageableWidth() / plot.getWidth(),
                pf.getImageableHeight() / plot.getHeight());
        g2d.scale(scale, scale);
        plot.printAll(g2d);
        return PAGE_EXISTS;
    }
}
