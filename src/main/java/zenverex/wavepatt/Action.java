/*
 * A base Swing action for editor commands that keeps every menu item and toolbar button built from
 * it in step. Each new button is recorded in a list, takes the action's selected state, and
 * reports its clicks to the shared UI manager. setSelected pushes a change to every recorded
 * button except the one that caused it, and setMixedState restyles all of them. The reactTo
 * methods enable or disable the action from editor state such as selection, clipboard or zoom, and
 * subclasses override these or the need methods. Names and tooltips gain a Ctrl hint when the
 * subclass also implements ConfigurableAction.
 */
package zenverex.wavepatt;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;
import javax.swing.border.Border;

import zenverex.wf.Segment;

public abstract class Action extends AbstractAction {
	/**
	 * Manager added as action listener to each button in addButton; setSelected also reads its
	 * debug flag to trace state changes.
	 */
	protected WaveformEditUIManager		ui;
	
	boolean		selected  = false;
	/**
	 * Stays null until the first menu item or toolbar button is made, so setSelected stores state
	 * and stops early before that.
	 */
	LinkedList<AbstractButton>		llButtons  = null;
	/**
	 * When true, a selectable action gives radio-button menu items instead of check boxes.
	 */
	boolean		inGroup  = false;

	/**
	 * Default background of the first toolbar button, which setMixedState(false) puts back.
	 */
	Color		background  = null;
	
	public Action() {
	}
	
	public Action(String name_) {
		this(name_, name_);
	}
	
	public Action(String name_, String shortDescription) {
		setActionName (name_);
		setToolTipText (shortDescription);
	}

	public Action(String name_, Icon icon) {
		this(name_, name_, icon);
	}
	
	public Action(String name_, String shortDescription, Icon icon) {
		super (name_, icon);
		setActionName (name_);
		setToolTipText (shortDescription);
	}
	
	/**
	 * Icons load from paths resolved against this subclass's package; a missing resource leaves
	 * that icon unset instead of failing.
	 */
	public Action(String name_, String shortDescription, String smallIconResourceName, String largeIconResourceName) {
		super(name_);
		setActionName (name_);
		setToolTipText (shortDescription);
		this.setSmallIcon(smallIconResourceName);
		this.setLargeIcon(largeIconResourceName);
	}

	protected void setSmallIcon (String resourceName) {
		URL	u = getClass().getResource(resourceName);
		if (u != null) {
			this.putValue(Action.SMALL_ICON, new ImageIcon(u));
		}
	}

	protected void setLargeIcon (String resourceName) {
		URL	u = getClass().getResource(resourceName);
		if (u != null) {
			this.putValue(Action.LARGE_ICON_KEY, new ImageIcon(u));
		}
	}

	public String getName () {
		return (String) super.getValue(Action.NAME);
	}
	
	public boolean isSelected () {
		return selected;
	}
	
	public boolean needWaveform () {
		return false;
	}
	
	public boolean needSelection () {
		return false;
	}
	
	public boolean needOneSelection () {
		return false;
	}
	
	public boolean needSpaceForAddSegment () {
		return false;
	}
	
	/**
	 * The source button already shows newState, so it is skipped. State is stored before the null
	 * list check, so buttons made later pick it up in addButton. Example: a menu item and a toggle
	 * button exist and the toggle is clicked, so only the menu item is updated.
	 */
	protected void setSelected(boolean newState, AbstractButton source_) {
		if (selected == newState) {
			return;
		}
		selected = newState;
		if (llButtons == null) {
			return;
		}
		if (ui.debug) {
			System.out.println ("<ACT>" + this + " to " + (newState ? "TRUE": "FALSE"));
		}
		for (AbstractButton b: llButtons) {
			if (ui.debug && b == source_) {
				System.out.println("  -" + b.getClass().getName());
			}
			if (b == source_) {
				continue;
			}
			
			b.setSelected(newState);
			if (ui.debug) {
				System.out.println ("  +" + b.getClass().getName());
			}
		}
		if (ui.debug) {
			System.out.println();
		}
	}
	
	/**
	 * Mixed marks every button with a white 2-pixel line and light gray. Otherwise an empty
	 * 2-pixel border keeps the size unchanged, and the background goes back to the saved toolbar
	 * default.
	 */
	public void setMixedState (boolean mixed_) {
		Border	border_ = mixed_? BorderFactory.createLineBorder(Color.white, 2): BorderFactory.createEmptyBorder(2, 2, 2, 2);
		Color	background_ = mixed_? Color.lightGray: background;
		for (AbstractButton b: llButtons) {
			b.setBorder(border_);
			b.setBackground(background_);
		}
	}

	public abstract boolean isSelectable ();
	
	/**
	 * A new item is built on each call and recorded, and its tooltip text is set to empty instead
	 * of the action's description.
	 */
	public JMenuItem getMenuItem () {
		JMenuItem b ;
		if (isSelectable()) {
			if (inGroup) {
				b = new JRadioButtonMenuItem(this);
			} else {
				b = new JCheckBoxMenuItem(this);
			}
		} else {
			b = new JMenuItem(this);
		}
		addButton(b);
		b.setToolTipText("");
		return b;
	}
	
	/**
	 * The first toolbar button's background is saved so that setMixedState can restore it later.
	 */
	public AbstractButton getToolBarButton () {
		AbstractButton b ;
		if (isSelectable()) {
			b = new JToggleButton(this);
		} else {
			b = new JButton(this);
		}
		addButton(b);
		if (background == null) {
			background = b.getBackground();
		}
		return b;
	}
	
	/**
	 * A new button takes the current selected state at once, so a late-built button matches the
	 * ones made earlier.
	 */
	private void addButton (AbstractButton b) {
		if (llButtons == null) {
			llButtons = new LinkedList<AbstractButton>();
		}
		llButtons.add(b);
		b.setSelected(isSelected());
		b.addActionListener(ui);
	}
	
	/**
	 * Calling again with the same manager does nothing, so listeners are never added twice.
	 */
	public void setUIManager (WaveformEditUIManager ui_) {
		if (ui == ui_) {
			return;
		}
		WaveformEditUIManager old_ = ui;
		ui = ui_;
		if (llButtons != null) {
			for (AbstractButton b: llButtons) {
				// The old manager stops hearing the buttons as the new one starts.
				b.removeActionListener(old_);
				b.addActionListener(ui);
			}
		}
	}

	public WaveformEditUIManager getUIManager () {
		return ui;
	}

	@Override
	public String toString () {
		return getName();
	}

	protected void deassociate (WaveformEdit we) {
	}


	protected void associate (WaveformEdit we) {
	}

	/**
	 * True only for a non-null event with Ctrl held, for example Ctrl plus Shift gives true and
	 * Shift alone gives false.
	 */
	protected boolean shouldConfigurationBeOn (ActionEvent e) {
		return e != null && ((e.getModifiers() & ActionEvent.CTRL_MASK) == ActionEvent.CTRL_MASK);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
	}

	/**
	 * The default reactions map editor state straight to enabled. A full waveform disables, two
	 * selected segments disable reactToOneSelection, and an empty clipboard array disables
	 * reactToClipboard.
	 */
	public void reactToFullWaveform (WaveformEdit we, boolean isFull) {
		setEnabled(!isFull);
	}
	
	public void reactToNonemptyWaveform (WaveformEdit we, boolean isEmpty) {
		setEnabled(!isEmpty);
	}
	
	public void reactToOneSelection (WaveformEdit we, Segment[] selectedSegments) {
		setEnabled (selectedSegments != null && selectedSegments.length == 1);
	}
	
	public void reactToSelection (WaveformEdit we, Segment[] selectedSegments) {
		setEnabled (selectedSegments != null && selectedSegments.length > 0);
	}
	
	public void reactToWaveform (boolean hasWaveform) {
		setEnabled (hasWaveform);
	}
	
	public void reactToPenPermission (boolean anyPenPermitted) {
		setEnabled (anyPenPermitted);
	}
	
	public void reactToClipboard (Segment[] clipboard) {
		setEnabled (clipboard != null && clipboard.length > 0);
	}
	
	public void reactToZoomFit (boolean zoomFit) {
		setEnabled(!zoomFit);
	}
	
	/**
	 * The suffix is chosen from the runtime class, so a ConfigurableAction subclass is labelled
	 * even when it calls these constructors.
	 */
	private void setActionName (String name_) {
		this.putValue(Action.NAME, (this instanceof ConfigurableAction)? name_ + " (+Ctrl)": name_);
	}

	private void setToolTipText (String toolTipText) {
		this.putValue(SHORT_DESCRIPTION, (this instanceof ConfigurableAction)? toolTipText + " (click with Ctrl to configure)": toolTipText);
	}
}
