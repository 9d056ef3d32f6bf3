package zenverex.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Misc static methods related to the GUI.
 * 
 */
public class UIUtilities {
    /**
     * Returns the first frame ancestor of the receiver.
     * 
     * @param c the component to start from
     * @return Returns the first frame ancestor of the receiver.
     */
    public static Frame getFrameAncestor(Component c) {
        // Walks up parents until a Frame is found; returns null if none exists or c is null.
        while (c != null && !(c instanceof Frame))
            c = c.getParent();
        return (Frame) c;
    }
    
    public static Window getRootWindow() {
        // When no component holds keyboard focus, gives the active window if showing, else the first
        // showing frame, else null.
        KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        if (kfm.getFocusOwner() != null)
            return SwingUtilities.getWindowAncestor(kfm.getFocusOwner());
        if (kfm.getActiveWindow() != null && kfm.getActiveWindow().isShowing())
            return kfm.getActiveWindow();
        for (Frame f : Frame.getFrames())
            if (f.isShowing())
                return f;
        return null;
    }
    
    public static void putDialogAtWindowCenter(JDialog d) {
        final int TASKBAR_SIZE = 30;
        
        // get the display size
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice gs = ge.getDefaultScreenDevice();
        DisplayMode dm = gs.getDisplayMode();
        int screenWidth = dm.getWidth();
        int screenHeight = dm.getHeight();
        
    	// reserve some space for the taskbar
    	screenHeight -= TASKBAR_SIZE;
    	
    	// The dialog must have an owner that is showing on screen, otherwise getLocationOnScreen
    	// throws or w is null.
    	Window w = d.getOwner();
    	
		Point p = w.getLocationOnScreen();
		Dimension windowSize = w.getSize();
		Dimension dialogSize = d.getSize();
		
		// Centers the dialog on its owner, e.g. owner at x=100 and 800 wide with a 200-wide dialog
		// gives 100+400-100=400.
		int x = p.x + windowSize.width/2 - dialogSize.width/2;
		int y = p.y + windowSize.height/2 - dialogSize.height/2;
		
        // check that the dialog will not be out of bounds
		if (x + dialogSize.width > screenWidth)
			x = screenWidth - dialogSize.width;
		
		// Clamping right and bottom edges before left and top means a dialog larger than the
		// screen ends up pinned at 0, so its top-left corner stays visible.
		if (y + dialogSize.height > screenHeight)
			y = screenHeight - dialogSize.height;
		
		if (x < 0)
			x = 0;
		
		if (y < 0)
			y = 0;
	    
	    d.setLocation(x, y);
    }

    public static void putWindowAtScreenCenter(Window w) {      
        // get the display size
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice gs = ge.getDefaultScreenDevice();
        DisplayMode dm = gs.getDisplayMode();
        int screenWidth = dm.getWidth();
        int screenHeight = dm.getHeight();
      
        Dimension windowSize = w.getSize();
        
        // Ignores the taskbar and other screens, centering only on the default device.
        int x = screenWidth / 2 - windowSize.width / 2;
        int y = screenHeight / 2 - windowSize.height / 2;
        
        w.setLocation(x, y);
    }
}
