/*
 * Shows a popup menu at the pointer for any click that is not with the first mouse button. The
 * menu must be set with setPopupMenu before such a click, as mouseClicked uses it without a null
 * check.
 */
package zenverex.wavepatt.action;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPopupMenu;

import zenverex.wavepatt.Action;

/**
 * Shows the popup menu on a click with a button other than the first
 */
public class ActionPopup extends Action implements MouseListener {

	// ================ INSTANCE VARABLES ==============

	// colours for active/inactive buttons etc.
	static Color   FOREGROUND_TRISTATE = Color.lightGray,   FOREGROUND_NORMAL   = Color.gray;

	static final boolean   debug = false;

	// ================ CONSTRUCTOR ====================

	JPopupMenu menu;
	public ActionPopup ( ) {
		super("Popup Menu Action");
	}

	// ================ METHODS   ===================
	@Override
	public synchronized void mouseClicked ( MouseEvent e ) {
		if ( e.getButton ( ) == MouseEvent.BUTTON1 ) return;

		int x = e.getX(); int y = e.getY();
		// The coordinates are relative to the clicked component, which is also passed as the
		// invoker, so the menu opens at the pointer.
		menu.show( e.getComponent() , x, y );
	}

	public void setPopupMenu(JPopupMenu m) {
		this.menu = m;
	}
	@Override public void mouseEntered ( MouseEvent e ) {        }
	@Override public void mouseExited ( MouseEvent e ) {        }
	@Override public void mousePressed ( MouseEvent e ) {        }
	@Override public void mouseReleased ( MouseEvent e ) {        }

	@Override
	public boolean isSelectable() {
		// Not a selectable mode; the action only reacts to clicks.
		return false;
	}
}
