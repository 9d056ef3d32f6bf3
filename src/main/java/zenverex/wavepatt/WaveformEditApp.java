/*
 * Main window of a Swing editor that shows each waveform in its own internal frame on a desktop
 * pane, with one shared UI manager tracking which waveform is the current target. Instance
 * initializers run in declaration order. They register the file-format handlers, build the
 * editor's actions, sort those actions into notification sets by the reaction interfaces they
 * implement, and attach icons and shortcuts. initLayout then builds the toolbars, menus and popup,
 * and subscribes the app to the UI manager's selection, clipboard, waveform, zoom and target
 * events, which it passes on to those sets. New, open and load paths all end in _newWaveformEdit,
 * and save paths end in _save. iframe2WaveMap and we2WaveMap index the same WaveformInfo records
 * and are cleared together in internalFrameClosed, while a background CheckFrame thread selects
 * each newly opened frame once it is on screen.
 */
package zenverex.wavepatt;

import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.ProgressMonitorInputStream;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import zenverex.util.UIUtilities;
import zenverex.wavepatt.action.ActionAbout;
import zenverex.wavepatt.action.ActionAbsolute;
import zenverex.wavepatt.action.ActionAddConfigSegment;
import zenverex.wavepatt.action.ActionAddSegment;
import zenverex.wavepatt.action.ActionAxesChange;
import zenverex.wavepatt.action.ActionClip;
import zenverex.wavepatt.action.ActionCommandPrompt;
import zenverex.wavepatt.action.ActionDeviceWaveform;
import zenverex.wavepatt.action.ActionExpand2Fit;
import zenverex.wavepatt.action.ActionFilePrint;
import zenverex.wavepatt.action.ActionHelp;
import zenverex.wavepatt.action.ActionImporter;
import zenverex.wavepatt.action.ActionInvert;
import zenverex.wavepatt.action.ActionLine;
import zenverex.wavepatt.action.ActionLineDot;
import zenverex.wavepatt.action.ActionMath;
import zenverex.wavepatt.action.ActionMirror;
import zenverex.wavepatt.action.ActionPan;
import zenverex.wavepatt.action.ActionPattOut;
import zenverex.wavepatt.action.ActionPen;
import zenverex.wavepatt.action.ActionPopup;
import zenverex.wavepatt.action.ActionRedo;
import zenverex.wavepatt.action.ActionResize;
import zenverex.wavepatt.action.ActionSegmentConfig;
import zenverex.wavepatt.action.ActionSegmentCopy;
import zenverex.wavepatt.action.ActionSegmentCut;
import zenverex.wavepatt.action.ActionSegmentDelete;
import zenverex.wavepatt.action.ActionSegmentPaste;
import zenverex.wavepatt.action.ActionSegmentSnipper;
import zenverex.wavepatt.action.ActionSelect;
import zenverex.wavepatt.action.ActionSelectAll;
import zenverex.wavepatt.action.ActionSend2FG;
import zenverex.wavepatt.action.ActionSetParam;
import zenverex.wavepatt.action.ActionSetSegmentLength;
import zenverex.wavepatt.action.ActionStatus;
import zenverex.wavepatt.action.ActionUndo;
import zenverex.wavepatt.action.ActionUnselect;
import zenverex.wavepatt.action.ActionYMark;
import zenverex.wavepatt.action.ActionZoomFit;
import zenverex.wavepatt.action.ActionZoomIn;
import zenverex.wavepatt.action.ActionZoomOut;
import zenverex.wavepatt.action.ActionZoomUser;
import zenverex.wavepatt.config.WaveformConfigDialog;
import zenverex.wavepatt.event.ClipboardListener;
import zenverex.wavepatt.event.SelectionListener;
import zenverex.wavepatt.event.TargetListener;
import zenverex.wavepatt.event.WaveformListener;
import zenverex.wavepatt.event.ZoomListener;
import zenverex.wavepatt.importer.ImporterDCS7500;
import zenverex.wavepatt.importer.ImporterMSO8104;
import zenverex.wavepatt.io.WaveformIOCSV;
import zenverex.wavepatt.io.WaveformIOWPB;
import zenverex.wavepatt.io.WaveformIOWPT;
import zenverex.wavepatt.plugin.PluginBartlett;
import zenverex.wavepatt.plugin.PluginBlackman;
import zenverex.wavepatt.plugin.PluginExtendedCosine;
import zenverex.wavepatt.plugin.PluginHamming;
import zenverex.wavepatt.plugin.PluginHann;
import zenverex.wavepatt.plugin.PluginLPF;
import zenverex.wavepatt.plugin.PluginSmooth;
import zenverex.wavepatt.plugin.PluginTriangular;
import zenverex.wavepatt.settings.ClientSettings;
import zenverex.wf.Segment;
import zenverex.wf.segment.SegmentUtil;

/**
 * Listens to its own internal frames (activation, closing, resize), to its toolbar buttons (hover
 * borders) and to the UI manager, and serves as the WindowManager handed to that manager.
 */
public class WaveformEditApp extends InternalFrameAdapter 
  implements MouseListener, ItemListener, SelectionListener, ClipboardListener, TargetListener, WaveformListener, ZoomListener, ComponentListener, WindowManager
{
	public static final String VERSION = "1.05a";
	public static final String COPYRIGHT = "2008";
	public static final String _COMPANY_NAME = "NORVEX";
	public static final String COMPANY_NAME = _COMPANY_NAME + " LTD.";
	public static final String SOFTWARE_NAME = "Wave Editor";

	/**
	 * File name looked up under images/ for the main window's icon; a missing resource just leaves
	 * the default icon.
	 */
	public static final String ICO_NAME = "ARRAY16.gif";
	
	/**
	 * Assigned in main to the instance main creates; null until then.
	 */
	public static WaveformEditApp mainapp;

/**
 * Shared UI manager holding the current target, the selected and copied segments and the cache
 * manager behind undo and redo; every action in actall is given it.
 */
WaveformEditUIManager ui = new WaveformEditUIManager();

/**
 * Two indexes onto the same WaveformInfo records, one by frame and one by editor; an entry must be
 * added to both before its frame is shown, and internalFrameClosed removes it from both.
 */
Map<JInternalFrame, WaveformInfo> iframe2WaveMap;
Map<WaveformEdit, WaveformInfo> we2WaveMap;
/**
 * Window ids currently in use; __getIFrameID adds to it and internalFrameClosed frees an id so a
 * later window can take it.
 */
HashSet<Integer> hsIFrameID;
/**
 * Handlers keyed by their three-character id; the LinkedHashMap keeps registration order, which
 * also sets the order of the file chooser's filters.
 */
Map<String, WaveformIOInterface> id2IOMap;

JFrame mainFrame; 
/**
 * Counts frames ever created and is never decremented here; the number currently open is
 * openFrameCount.
 */
int openCount;
/**
 * Step between cascaded windows, used both when a window is created and by the Arrange action.
 */
final int xOffset = 20, yOffset = 20;
/**
 * lastx and lasty hold the position of the last frame placed; openFrameCount is the number of
 * frames open right now and drives the enabling of menuThatNeedWaveform.
 */
int lastx, lasty, openFrameCount; 
JDesktopPane desktop;

/**
 * Listeners gathered from the non-selectable actions (plus the popup action, added in initLayout)
 * and attached to the plot of each window created afterwards.
 */
List<KeyListener> keyListeners;
List<MouseListener> mouseListeners;
List<MouseMotionListener> mouseMotionListeners;

ClientSettings clientSettings;
/**
 * Directory the file chooser opens in; it is loaded from the client settings and written back
 * after each successful open or Save As.
 */
File lastPath;
/**
 * Keeps the Window menu's radio items mutually exclusive so that only the current window's item is
 * checked.
 */
ButtonGroup btnGroupWindowButton;


/**
 * When true, save and close steps print extra trace lines.
 */
boolean debug;

/**
 * Shared handle to the configuration dialog, filled in the first time ActionWaveformConfig needs
 * the dialog.
 */
WaveformConfigDialog waveformConfigDialog;

/**
 * Started as soon as it is constructed, so the thread is already running before any frame opens.
 */
CheckFrame checkFrameThread;

{
	// ui's field initializer sits above this block, so it has already run and ui is non-null here.
	ui.setWindowManager(this);

	iframe2WaveMap = new HashMap();
	we2WaveMap = new HashMap();
	hsIFrameID = new HashSet();
	id2IOMap = new LinkedHashMap();
	// Registration order matters: it becomes the map's iteration order, and the first handler's
	// filter is the one the chooser selects by default.
	WaveformIOInterface[] ww = {new WaveformIOWPT(), new WaveformIOWPB(), new WaveformIOCSV()};
	for (WaveformIOInterface io : ww)
		id2IOMap.put(io.get3CharId(), io);
	
	mainFrame = new JFrame("Wave Editor -- " + COMPANY_NAME + " Waveform Editor");
	// The window manager's close does nothing by itself; closing goes through _exit, which can be
	// cancelled while unsaved waveforms are being confirmed.
	mainFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
	mainFrame.addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
			_exit();
			}
		});

		openCount = 0;
	// Starting one step below zero means the first frame placed lands at (0, 0) once the offset is
	// added.
	lastx = -xOffset;
	lasty = -yOffset;
	openFrameCount = 0;

	desktop = new JDesktopPane();
	keyListeners = new ArrayList();
	mouseListeners = new ArrayList();
	mouseMotionListeners = new ArrayList();
	clientSettings = new ClientSettings();
	lastPath = null;
	// Preferences must be loaded before lastPath and the default segment length are read from the
	// settings below.
	clientSettings.getSettingsFromPreferences();
	ui.setClientSettings(clientSettings);
	lastPath = new File(clientSettings.lastPath());
	// Sets the segment length used by SegmentUtil for every waveform, not just for this window.
	SegmentUtil.setDefaultSegmentLength(clientSettings.defaultSegmentLength());

	btnGroupWindowButton = new ButtonGroup();

	debug = false;

	checkFrameThread = new CheckFrame();
}

// Setup is done by the instance initializers, in declaration order.
public WaveformEditApp()
{
}



/**
 * Background worker that gives focus to each newly opened internal frame, but only after that
 * frame is actually on screen.
 */
class CheckFrame implements Runnable
{
	/**
	 * FIFO of frames waiting to be selected; it is touched only while holding this object's
	 * monitor.
	 */
	LinkedList frameQueue = new LinkedList();
	/**
	 * Set by exit; run checks it before and during each wait and returns when it sees it.
	 */
	boolean stopped = false;
		
	CheckFrame()
	{
		new Thread(this).start();
	}
		
	/**
	 * Called from internalFrameOpened; notify wakes run from its timed wait so the new frame is
	 * handled without waiting out the 100 ms.
	 */
	public synchronized void addFrame(Object f)
	{
		System.out.println("ADD " + ((JInternalFrame)f).getTitle());
		frameQueue.add(f);
		notify();
		System.out.println("ADD_DONE");
	}
		
	/**
	 * Only raises the flag; the worker notices it at its next check, within about one 100 ms wait.
	 */
	public void exit()
	{
		stopped = true;
	}
		
	/**
	 * The whole loop holds the monitor, but each wait releases it, which is what lets addFrame get
	 * in between polls.
	 */
	public synchronized void run()
	{
		while (true)
		{
			if (stopped || !frameQueue.isEmpty())
			{
				if (stopped)
					return;
				JInternalFrame f = (JInternalFrame)frameQueue.removeFirst();
				// Waits in 100 ms steps until this frame is showing or exit is called; frames
				// queued meanwhile wait their turn behind it.
				while (!stopped && !f.isShowing())
					try { wait(100); }
					catch (InterruptedException e) {}
				if (stopped)
					return;
				// Selected on the event thread: selecting takes the app's lock, which a frame's
				// creator may hold while it waits in addFrame for this monitor.
				SwingUtilities.invokeLater(() -> {
					try { f.setSelected(true); } catch (PropertyVetoException pve) {}
				});
				continue;
			}
			// When the queue is empty this timed wait doubles as the stop poll: a call to exit is
			// seen at most about 100 ms later.
			try { wait(100); } catch (Exception e) { continue;}
		}
	}
}



/**
 * Makes the activated frame's waveform the UI manager's target, checks its Window menu item and
 * sets the line/dot toggle to match the plot's connected state.
 */
public synchronized void internalFrameActivated(InternalFrameEvent e)
{
	WaveformInfo wi = iframe2WaveMap.get(e.getSource());
	assert(wi != null);
	JRadioButtonMenuItem mi = wi.radioButtonMenuItem;
	// The item is set only when it is not already checked, which avoids touching the button group
	// again when the menu itself caused the activation.
	if (!mi.isSelected()) {
		mi.setSelected(true);
	}
	System.out.println("ACTIVATE " + ((JInternalFrame)e.getSource()).getTitle());
	WaveformEdit we = wi.we;
	we.repaint();
	ui.setTarget(we);
	actLineDot.setSelected(we.getPlot().getConnected(), null);
}

public void internalFrameClosing(InternalFrameEvent e)
{
	JInternalFrame f = (JInternalFrame)e.getSource();
	if (debug)
		System.out.println("CLOSING " + f.getTitle());
	WaveformInfo wi = iframe2WaveMap.get(f);
	assert(wi != null);
	WaveformEdit we = wi.we;
	// The close operation is chosen here, before Swing applies it after closing listeners run.
	// Cancel keeps the frame open; No lets it be disposed, and so does Yes once the save has
	// succeeded.
	if (!_confirmChanges(we))
		f.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	else
		f.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
}

/**
 * Drops every trace of the closed window: both map entries, its id, its undo cache and its Window
 * menu item.
 */
public void internalFrameClosed(InternalFrameEvent e)
{
	JInternalFrame f = (JInternalFrame)e.getSource();
	WaveformInfo wi = iframe2WaveMap.remove(f);
	assert(wi != null);
	WaveformEdit we = wi.we;
	if (debug)
		System.out.println("CLOSED " + we.getID() + " " + f.getTitle());
	we2WaveMap.remove(we);
	// Freeing the id lets __getIFrameID hand the same number to the next new window.
	hsIFrameID.remove(new Integer(we.getID()));
	ui.cacheManager.remove(we);
	JRadioButtonMenuItem mi = wi.radioButtonMenuItem;
	mWindow.remove(mi);
	btnGroupWindowButton.remove(mi);
	// When the last window closes there is no target, so the menus that act on a waveform are
	// disabled until internalFrameOpened turns them back on.
	if (--openFrameCount == 0)
	{
		ui.setTarget(null);
		for (int i = 0; i < menuThatNeedWaveform.length; i++)
			menuThatNeedWaveform[i].setEnabled(false);
	}
	else
	{
		// Otherwise picks the frame with the smallest desktop position, which is the topmost
		// within its layer.
		JInternalFrame[] frames = desktop.getAllFrames();
		JInternalFrame topmostFrame_ = null;
		int topmostPosition_ = Integer.MAX_VALUE;
		for (int i = 0; i < frames.length; i++)
		{
			int pos_ = desktop.getPosition(frames[i]);
			if (pos_ < topmostPosition_)
			{
				topmostPosition_ = pos_;
				topmostFrame_ = frames[i];
			}
		}
		// Only checks that frame's Window menu item; selecting a radio item this way does not run
		// its action.
		iframe2WaveMap.get(topmostFrame_).radioButtonMenuItem.setSelected(true);
	}
}

/**
 * The first frame to open re-enables the waveform menus, since the count goes from 0 to 1; every
 * opened frame is also queued so CheckFrame selects it once it is showing.
 */
public void internalFrameOpened(InternalFrameEvent e)
{
	System.out.println("OPENED " + ((JInternalFrame)e.getSource()).getTitle());
	if (++openFrameCount == 1)
		for (int i = 0; i < menuThatNeedWaveform.length; i++)
			menuThatNeedWaveform[i].setEnabled(true);
	checkFrameThread.addFrame(e.getSource());
}




/**
 * Passes the target and its selected segments to the selection listeners, first to every
 * ReactionToSelection and then to every ReactionToOneSelection.
 */
public void selectionChanged(WaveformEditUIManager ui_)
{
	WaveformEdit we_ = ui_.getTarget();
	Segment[] selected = ui_.getSelectedSegments();
	for (Action a : reactToSelectionSet)
		a.reactToSelection(we_, selected);
	for (Action a : reactToOneSelectionSet)
		a.reactToOneSelection(we_, selected);
	
}


/**
 * Passes the segments now on the clipboard to each ReactionToClipboard action.
 */
public void clipboardChanged(WaveformEditUIManager ui_)
{
	Segment[] ss = ui_.getCopiedSegments();
	for (Action a : reactToClipboardSet)
		a.reactToClipboard(ss);
}


/**
 * Detaches the non-selectable actions from the old target and attaches them to the new one; either
 * side may be null, for example when the last window closes.
 */
public void targetChanged(WaveformEdit oldWe, WaveformEdit newWe)
{
	if (oldWe != null)
		for (Action a : hsActionAll)
			if (!a.isSelectable())
				a.deassociate(oldWe);
	if (newWe != null)
		for (Action a : hsActionAll)
			if (!a.isSelectable())
				a.associate(newWe);
}

/**
 * Runs after any change to the target waveform; only the ReactionToWaveform set is told when there
 * is no target at all.
 */
public void waveformChanged(WaveformEditUIManager ui_)
{
	boolean hasTarget_ = ui_.getTarget() != null;
	for (Action a : reactToWaveformSet)
		a.reactToWaveform(hasTarget_);
	
	if (hasTarget_)
	{
		WaveformEdit we = ui_.getTarget();
		boolean full_ = we.isFull();
		for (Action a : reactToFullWaveformSet)
			a.reactToFullWaveform(we, full_);
		boolean empty_ = we.isEmpty();
		for (Action a : reactToNonemptyWaveformSet)
			a.reactToNonemptyWaveform(we, empty_);
		boolean changed_ = we.isChanged();
		// This runs after the set notifications, and ActionFileSave is in reactToWaveformSet, so
		// the changed flag has the last word on whether Save is enabled.
		actFileSave.setEnabled(changed_);
		// A changed waveform gets a "* " prefix on its title, for example "* Waveform 2 -- a.wpt".
		_setFrameTitle(we, !changed_);
		
		actUndo.setEnabled(ui.moreUndo());
		actRedo.setEnabled(ui.moreRedo());
	}
}

/**
 * Tells each ReactionToZoomFit action whether the view is now zoomed to fit.
 */
public void zoomChanged(WaveformEditUIManager ui_, boolean zoomFit_)
{
	for (Action a : reactToZoomFitSet)
		a.reactToZoomFit(zoomFit_);
}





/**
 * Registered on every internal frame, so it runs whenever one is resized, maximizing and restoring
 * included. Maximize-all is enabled unless every frame is already maximized, and restore-all only
 * when at least one is.
 */
public synchronized void componentResized(ComponentEvent e)
{
	boolean allMaximum_ = true;
	for (final JInternalFrame if_ : iframe2WaveMap.keySet())
		if (!if_.isMaximum())
		{
			allMaximum_ = false;
			break;
		}
	actWindowMax.setEnabled(!allMaximum_);
	// With no frames, maximize-all is disabled by the loop above and restore-all keeps its last
	// state.
	if (!iframe2WaveMap.isEmpty())
	{
		boolean oneMaximum_ = false;
		for (final JInternalFrame if_ : iframe2WaveMap.keySet())
			if (if_.isMaximum())
			{
				oneMaximum_ = true;
				break;
			}
		actWindowRestore.setEnabled(oneMaximum_);
	} 
}

public void componentHidden(ComponentEvent e)
			{}

public void componentMoved(ComponentEvent e)
			{}

public void componentShown(ComponentEvent e)
			{}
			




/**
 * Copies the frame's title onto its Window menu item so the menu keeps up with changes such as the
 * "* " marker.
 */
void _iframeChanged(JInternalFrame if_)
{
	JRadioButtonMenuItem mi = iframe2WaveMap.get(if_).radioButtonMenuItem;
	if (mi != null)
		mi.getAction().putValue(AbstractAction.NAME, if_.getTitle());
}



// return false if user cancelled
boolean _confirmChanges(WaveformEdit we)
{
	// Returns true when the waveform may be discarded: it was unchanged, the answer was No, or the
	// answer was Yes and the save went through. Cancel returns false.
	if (we.isChanged())
	{
		int option_ = JOptionPane.showConfirmDialog(mainFrame, "Save changes for waveform " + _waveformName(we), "Confirm Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (option_ == JOptionPane.CANCEL_OPTION)
			return false;
		if (option_ == JOptionPane.YES_OPTION)
			_save(we);
		// A save that was cancelled or failed leaves the waveform changed, and so does closing
		// the question: both keep it as the cancel does.
		return option_ == JOptionPane.NO_OPTION || !we.isChanged();
	}
	return true;
}


/**
 * Asks about each desktop frame in turn and stops at the first cancel; waveforms saved before that
 * point stay saved.
 */
boolean _saveAll()
{
	JInternalFrame[] frames = desktop.getAllFrames();
	for (int i = 0; i < frames.length; i++)
	{
		WaveformEdit we = iframe2WaveMap.get(frames[i]).we;
		if (!_confirmChanges(we))
			return false;
	}
	return true;
}


/**
 * Exits only if every unsaved waveform was confirmed, then disposes the main frame, tells
 * CheckFrame to stop and ends the VM with status 0.
 */
void _exit()
{
	if (!_saveAll())
		return;
	mainFrame.dispose();
	checkFrameThread.exit();
	System.exit(0);
}

/**
 * Looks up a handler by the exact text after the last dot, or by the whole string when there is no
 * dot past the first character; "a.wpt" and "wpt" both look up "wpt". The lookup is
 * case-sensitive, which is why _open lowercases the name first.
 */
WaveformIOInterface _getWaveformIO(String fname_)
{
	// A null name, as when the chooser's filter has no extension, falls back to the "wpt" key.
	if (fname_ == null)
		fname_ = "wpt";
		
	// accepts either a file name (xxx.ext) or a bare extension
	int index_ = fname_.lastIndexOf(".");
	return id2IOMap.get(index_ > 0 ? fname_.substring(index_ + 1) : fname_);
}

/**
 * Writes the waveform to its remembered file, or hands off to _saveAs when there is none; _saveAs
 * comes back here once it has set the file.
 */
void _save(WaveformEdit we)
{
	// The timestamp is refreshed before anything else, so it changes even when the write below
	// fails or nothing is written.
	we.updateDateTime();
	if (debug)
		System.out.println("SAVE " + we.getID());
		
	File file_ = we2WaveMap.get(we).file;
	if (file_ == null) // new, no save yet
	{
		_saveAs(we);
		return;
	}
	try
	{
		// The format follows the file's own extension; the filter selected in the shared chooser
		// is used only when the name has no known one.
		FileFilter filter = fileChooser.getFileFilter();
		String ext_ = null;
		if (filter instanceof FileNameExtensionFilter)
			ext_ = ((FileNameExtensionFilter)filter).getExtensions()[0];

		// For example, a file named "x.csv" saved while the chooser's filter is on another format
		// is still written by the CSV-keyed handler, because the name's extension is tried first.
		WaveformIOInterface io = _getWaveformIO(file_.getName());
		if (io == null)
			io = _getWaveformIO(ext_);
		// When no handler matches, nothing is written, and the changed flag and the title stay
		// unsaved.
		if (io != null)
		{
			FileOutputStream fout_ = new FileOutputStream(file_);
			// detailed is true only for the duration of the write. If write throws, the catch
			// below sets it back and tells the user; the stream is not closed.
			we.detailed = true;
			io.write(we, fout_);
			we.detailed = false;
			fout_.close();
			// Only after a complete write is the waveform marked unchanged and the undo position
			// recorded as the saved one.
			we.setChanged(false);
			ui.waveformChanged(false);
			ui.setSavedPosition();
		}
	}
	catch (Exception e)
	{
		e.printStackTrace();
		we.detailed = false;
		JOptionPane.showMessageDialog(mainFrame, "Error saving '" + file_.getName() + "'.\n" + e, "Error Saving Waveform File", JOptionPane.ERROR_MESSAGE);
	}

	// The title reflects the result either way: no star after success, a star if the waveform is
	// still changed.
	_setFrameTitle(we, !we.isChanged());
			
	if (debug)
		System.out.println("SAVE " + we.getID());
}


/**
 * Returns the id alone when the waveform has no name, otherwise the id and the name; id 3 named
 * "burst" gives "3 burst".
 */
String _waveformName(WaveformEdit we)
{
	String name_ = we.getName();
	return name_ == null || name_.length() == 0 ? String.valueOf(we.getID()) : (we.getID() + " " + name_);
}


/**
 * Builds the frame title as an optional "* " marker, "Waveform ", the display name and, when there
 * is a file, " -- " and the file name.
 */
void _setFrameTitle(WaveformEdit we, boolean saved)
{
	JInternalFrame iframe_ = we2WaveMap.get(we).iframe;
	String savedHint = saved ? "" : "* ";
	File file_ = we2WaveMap.get(we).file;
	if (file_ == null)
		iframe_.setTitle(savedHint + "Waveform " + _waveformName(we));
	else
		iframe_.setTitle(savedHint + "Waveform " + _waveformName(we) + " -- " + file_.getName());
	_iframeChanged(iframe_);
}



/**
 * A single chooser shared by Open and Save As, so the filter last chosen in one dialog carries
 * over to the other and to _save's fallback.
 */
JFileChooser fileChooser = new JFileChooser();
{
	FileNameExtensionFilter filter0 = null;
	// Adds one filter per handler, labelled with the handler's name and its id as the extension.
	for (WaveformIOInterface io : id2IOMap.values())
	{
		FileNameExtensionFilter filter = new FileNameExtensionFilter(io.getName() + " (." + io.get3CharId() + ")", io.get3CharId());
		if (filter0 == null)
			filter0 = filter;
		fileChooser.addChoosableFileFilter(filter);
	}
	fileChooser.setFileFilter(filter0);
}


/**
 * Points the shared chooser at lastPath again on every call, since the user may have browsed
 * elsewhere last time.
 */
JFileChooser _getFileChooser(String actionText_)
{
	fileChooser.setCurrentDirectory(lastPath);
	return fileChooser;
}



/**
 * Compares with File.equals, which compares path strings, so two different spellings of the same
 * file are not detected as the same.
 */
boolean isFileOpen(File file)
{
	for (WaveformInfo wi : iframe2WaveMap.values())
		if (wi.file != null && wi.file.equals(file))
			return true;
	return false;
}



/**
 * Same search as isFileOpen, but returns the matching record, or null when none matches.
 */
WaveformInfo findWaveInfo(File f)
{
	for (WaveformInfo wi : iframe2WaveMap.values())
		if (wi.file != null && wi.file.equals(f))
			return wi;
	return null;
}


/**
 * Asks for a target file, adds the filter's extension when it is missing, refuses a path already
 * held by an open window (this window's own included) and confirms overwriting before saving.
 */
void _saveAs(WaveformEdit we)
{
	WaveformInfo wi = we2WaveMap.get(we);
	JInternalFrame iframe_ = wi.iframe;
	JFileChooser chooser = _getFileChooser("Save");
	chooser.setDialogTitle("Save Waveform As..");
	String fileName = we.getName();
	if (fileName == null || fileName.length() == 0)
		fileName = "waveform_" + we.getID();
	System.out.println("Save as: " + lastPath + "/" + fileName);
	File file = new File(fileName);
	chooser.setSelectedFile(file);
	
	if (JFileChooser.APPROVE_OPTION == chooser.showSaveDialog(iframe_))
	{
		// handle name extension here (if not chosen)
		FileFilter filter = chooser.getFileFilter();
		String ext_ = null;
		// A filter built from the handlers supplies its first extension; the "All Files" filter is
		// not a FileNameExtensionFilter and supplies none.
		if (filter instanceof FileNameExtensionFilter)
			ext_ = ((FileNameExtensionFilter)filter).getExtensions()[0];
		File f = chooser.getSelectedFile();
		// With no filter extension, the extension typed in the name is used instead, for example
		// "wpt" from "title.wpt".
		if (ext_ == null)
		{
				// title.wpt
				int index_ = f.getName().lastIndexOf(".");
				if (index_ > 0)
					ext_ = f.getName().substring(index_ + 1);
		}
		// The check ignores case: "data" with a "wpt" filter becomes "data.wpt", while "data.WPT"
		// is kept as it is.
		if (ext_ != null && !f.getName().toLowerCase().endsWith(ext_.toLowerCase()))
		{
			f = new File(f.getAbsolutePath() + "." + ext_.toLowerCase());
			System.out.println("[SAVE AS] append extension: " + f);
		}
		
		// Refusing here means two windows never share a file through Save As.
		if (isFileOpen(f))
		{
			JOptionPane.showMessageDialog(mainFrame, "File '" + f.getName() + "' is already opened.", "Cannot Overwrite", JOptionPane.ERROR_MESSAGE);
			return;
		}
		if (f.exists())
			if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(mainFrame, "File '" + f.getName() + "' exists.\n" + "Overwrite it?", "Are You Sure?", JOptionPane.YES_NO_OPTION))
				return;
		// The file is recorded before _save runs, so _save takes the write path instead of calling
		// back into this method.
		wi.file = f;
		_setFrameTitle(we, true);
		System.out.println("SAVE_AS to file: " + f.getName());
		_save(we);
		// lastPath is updated even if the write inside _save failed.
		lastPath = f.getParentFile();
		clientSettings.lastPath(lastPath.getPath());
	}
}



/**
 * Runs _open on a new thread so the event thread stays free while the file is read, which lets the
 * progress monitor's dialog paint and respond.
 */
void _openThread()
{
	new Thread(new Runnable() {
		public void run()
		{
			_open();
		}
	}).start();
}


/**
 * Opens a chosen file in a new window, or brings its existing window forward when the file is
 * already open.
 */
void _open()
{

	JFileChooser chooser = _getFileChooser("Open");
	chooser.setDialogTitle("Open a Waveform File..");
	if (JFileChooser.APPROVE_OPTION == chooser.showOpenDialog(mainFrame))
	{
		File f = chooser.getSelectedFile();
		FileInputStream fin = null;
		try
		{
			// A file already open is not read again; its frame is moved to the front and nothing
			// else happens.
			if (bringUpWaveformWindow(f))
				return;

			// Lowercasing lets "WAVE.WPT" find the same handler as "wave.wpt".
			String fname_ = f.getName().toLowerCase ();
			WaveformIOInterface io = _getWaveformIO(fname_);
			if (io == null)
			{
				JOptionPane.showMessageDialog(mainFrame, "Waveform file '" + fname_ + "' is not supported.", "File Not Supported", JOptionPane.ERROR_MESSAGE);
				return;
			}
			System.out.println("READ: " + io);
			fin = new FileInputStream(f);
				
			// Reading through a ProgressMonitorInputStream shows a progress dialog for slow loads;
			// cancelling it makes reads throw InterruptedIOException.
			WaveformEdit we = io.read(new ProgressMonitorInputStream(mainFrame, "Loading " + fname_, fin));
    		// Region selections that came in with the file are cleared before the window is built.
    		we.getPlot().deselectRegions();
					
    		WaveformInfo wi = new WaveformInfo();
    		wi.file = f;
    		wi.we = we;
    		we2WaveMap.put(we, wi);

    		_newWaveformEdit(wi);
    		lastPath = f.getParentFile();
    		clientSettings.lastPath(lastPath.getPath());
    		// A freshly loaded waveform starts unchanged, and its first cache entry is marked as
    		// the saved position for undo.
    		we.setChanged(false);
    		ui.cacheManager.cache(we);
    		ui.cacheManager.setSavedPosition(we);
    		ui.waveformChanged(false);
		}
		catch (Throwable e)
		{
			Throwable cause_ = e;
			// Walks to the deepest cause so a cancel wrapped by the reader is still recognised.
			while (cause_.getCause() != null)
				cause_ = cause_.getCause();
			// A cancelled load closes silently, with no error dialog.
			if (cause_ instanceof InterruptedIOException)
			{
				System.out.println("[LOAD] user interruption");
				return;
			}
			cause_.printStackTrace();
			String causeMsg_ = cause_.toString();
			// When the root cause's text already contains the top-level message, the second line
			// is replaced by fixed text so the message does not appear twice. An exception with
			// no message is named by its class.
			String error_ = e.getMessage() == null ? e.toString() : e.getMessage();
			if (causeMsg_.contains(error_))
				causeMsg_ = "No such property.";
			// Long messages are cut to 80 characters plus "...", so a 100-character message shows
			// its first 80 characters.
			if (error_.length() > 80)
    			error_ = error_.substring(0, 80) + "...";
			JOptionPane.showMessageDialog(mainFrame, "<html>Error loading '" + f.getName() + "'.<br>" + error_ + ".<br>" +  causeMsg_ + "</html>", "Error Loading Waveform File", JOptionPane.ERROR_MESSAGE);
		}
				
		// Closing the stream is separate from the main try, so it also runs after a load error
		// that reached the dialog.
		try
		{
			if (fin != null)
				fin.close();
		}
		catch (Exception e) {}
	}
}


/**
 * Returns the smallest non-negative id not in use and reserves it; with ids 0, 1 and 3 taken, it
 * returns 2.
 */
int __getIFrameID()
{
	int i = 0;
	while (true)
	{
		Integer id = new Integer(i);
		if (!hsIFrameID.contains(id))
		{
			hsIFrameID.add(id);
			System.out.println("[MAIN] allocate id " + i);
			return i;
		}
		i++;
	}
}





/**
 * Creates an empty waveform of the given length, setting the length on both the editor and its
 * plot, and opens it in a new window.
 */
WaveformEdit _newWaveformEdit(int len_)
{
	WaveformEdit we = new WaveformEdit(0, len_);
	WaveformInfo wi = new WaveformInfo();
	we.setLength(len_);
	we.getPlot().setLength(len_);
	wi.we = we;
	// The editor is registered in we2WaveMap before the window is built, as every caller of the
	// overload below does.
	we2WaveMap.put(we, wi);
	_newWaveformEdit(wi);
	return we;
}



/**
 * Builds and shows the internal frame for an already registered WaveformInfo, adds it to the frame
 * map and adds its Window menu item.
 */
synchronized void _newWaveformEdit(WaveformInfo wi)
{
	WaveformEdit we = wi.we;
	// The id is assigned here, so the title built below already carries it.
	we.getWaveform().setID(__getIFrameID());

	// Only listeners already collected at this point are attached, so an action registered later
	// does not reach existing plots.
	for (KeyListener kl : keyListeners)
		we.plot.addKeyListener(kl);
	for (MouseListener ml : mouseListeners)
		we.plot.addMouseListener(ml);
	for (MouseMotionListener mml : mouseMotionListeners)
		we.plot.addMouseMotionListener(mml);

	ui.addWaveform(wi);

	File file_ = wi.file;
	String post_ = file_ == null ? "" : " -- " + file_.getName();
	// The frame can be resized, closed and maximized, but not iconified.
	JInternalFrame if_ = new JInternalFrame("Waveform " + _waveformName(we)+ post_, true, true, true, false);
	if_.addInternalFrameListener(this);
	if_.addComponentListener(this);
	if_.add("Center", we.plot);
	if_.pack();
	wi.iframe = if_;
	// The frame is put into iframe2WaveMap before it is shown, because the opened, activated and
	// resized handlers look it up there.
	iframe2WaveMap.put(if_, wi);

	// Each new frame moves one step down and right, and an axis wraps to 0 when the frame would
	// stick out. With a desktop 420 wide and a frame 300 wide, x goes 0, 20, ... 120, then 140 +
	// 300 > 420 sends it back to 0.
	lastx += xOffset;
	lasty += yOffset;

	Dimension desktopSize = desktop.getSize();
	Dimension frameSize = if_.getSize();
	if (lastx + frameSize.width > desktopSize.width)
		lastx = 0;
	if (lasty + frameSize.height > desktopSize.height)
		lasty = 0;
	if_.setLocation(lastx, lasty);

	openCount++;
	// The first show fires internalFrameOpened, which queues the frame for CheckFrame and may
	// re-enable the waveform menus.
	if_.setVisible(true);
	desktop.add(if_);

	// Its Window menu item switches to this frame when chosen; it is checked at once because the
	// new frame becomes the current one.
	ActionWindowSwitch a = new ActionWindowSwitch(if_);
	a.inGroup = true;
	JRadioButtonMenuItem mi = (JRadioButtonMenuItem)a.getMenuItem();
	mWindow.add(mi);
	btnGroupWindowButton.add(mi);
	mi.setSelected(true);
	wi.radioButtonMenuItem = mi;
}		



/**
 * Assembles the menu bar in the order File, Edit, View, Math, Connect/Tools, Window, Help, each
 * filled from its action array, and gives each menu an Alt mnemonic.
 */
void _initMenuBar(JFrame frame_)
{
	// Create the menu bar.
	JMenuBar menuBar_ = new JMenuBar();

	menuBar_.add(mFile);
	_initMenuFile(mFile);
	menuBar_.add(mEdit);
	_initMenuEdit(mEdit);
	menuBar_.add(mView);
	_initMenu(mView, actview);
	menuBar_.add(mMath);
	_initMenuMath(mMath);
	JMenu[] menus = {mConnect, mWindow, mHelp};
	Action[][] actionsArray = {actconnect, actwindow, acthelp};
	for (int i = 0; i < menus.length; i++)
	{
		menuBar_.add(menus[i]);
		_initMenu(menus[i], actionsArray[i]);
	}
	// The Import submenu goes after the connect actions, at the bottom of Connect/Tools.
	_initImportMenu(mConnect);

	mFile.setMnemonic(KeyEvent.VK_F);
	mEdit.setMnemonic(KeyEvent.VK_E);
	mView.setMnemonic(KeyEvent.VK_V);
	mMath.setMnemonic(KeyEvent.VK_M);
	mConnect.setMnemonic(KeyEvent.VK_C);
	mWindow.setMnemonic(KeyEvent.VK_W);
	mHelp.setMnemonic(KeyEvent.VK_H);
	
	frame_.setJMenuBar(menuBar_);
}






/**
 * Created as fields so the menu bar, the close handler and menuThatNeedWaveform all refer to the
 * same menu objects.
 */
JMenu mFile = new JMenu("File"),
  mEdit = new JMenu("Edit"),
  mView = new JMenu("View"),
  mMath = new JMenu("Math"),
  mConnect = new JMenu("Connect/Tools"),
  mWindow = new JMenu("Window"),
  mHelp = new JMenu("Help");
/**
 * Menus that are enabled only while at least one waveform window is open; File and Help stay
 * available at all times.
 */
JMenu[] menuThatNeedWaveform = {mEdit, mView, mMath, mConnect, mWindow};


/**
 * Field initializers run in textual order after the earlier initializer block, so mainFrame, ui
 * and the listener lists already exist when these actions are built.
 */
Action actFileOpen = new ActionFileOpen(),
				actFileSave = new ActionFileSave(),
				actFileSaveAs = new ActionFileSaveAs(),
				actFileClose = new ActionFileClose(),
				actFilePrint = new ActionFilePrint(),
				actFileNew = new ActionFileNew(),
				actExit = new ActionExit(),
				actUndo = new ActionUndo(),
				actRedo = new ActionRedo(),
				actZoomIn = new ActionZoomIn(),
				actAxesChange = new ActionAxesChange(),
				actZoomOut = new ActionZoomOut(),
				actHelp = new ActionHelp(),
				actAbout = new ActionAbout(),
				
				actSend2FG = new ActionSend2FG(),
				actCommand = new ActionCommandPrompt(),
			actDeviceWaveform = new ActionDeviceWaveform(),
			actPattOut = new ActionPattOut(),
			actWindowCascade = new ActionWindowCascade(),
			actWindowNext = new ActionWindowNext(),
			actWindowPrevious = new ActionWindowPrevious(),
			actWindowMax = new ActionWindowMax(),
			actWindowRestore = new ActionWindowRestore(),
			actSelect = new ActionSelect(),
		actStatus = new ActionStatus(),
			actZoomUser = new ActionZoomUser();
/**
 * Kept as its concrete type so the arrow-key pan actions can call its pan method.
 */
ActionPan actPan = new ActionPan();
/**
 * ActionAddConfigSegment and, further down, ActionMath receive mainFrame; moving these
 * declarations above the first initializer block would hand them null.
 */
Action actPen = new ActionPen(),
				actLine = new ActionLine(),
				actLineDot = new ActionLineDot(),
				actAddConfigSegment = new ActionAddConfigSegment(mainFrame),
				actAddDC = new ActionAddSegment("DC"),
				actAddSine = new ActionAddSegment("Sine"),
				actAddSquare = new ActionAddSegment("Square"),
				actAddTriangle = new ActionAddSegment("Triangle"),
				actAddRamp = new ActionAddSegment("Ramp"),
				actAddSawtooth = new ActionAddSegment("Sawtooth"),
				actAddSinc = new ActionAddSegment("Sinc"),
				actAddExponentialFall = new ActionAddSegment("ExponentialFall"),
				actAddExponentialRise = new ActionAddSegment("ExponentialRise"),
				actAddNoise = new ActionAddSegment("Noise"),
				actAddPulse = new ActionAddSegment("Pulse"),
				actSegmentConfig = new ActionSegmentConfig(),
				actSegmentCopy = new ActionSegmentCopy(),
				actSegmentCut = new ActionSegmentCut(),
				actSegmentPaste = new ActionSegmentPaste(),
				actSegmentDelete = new ActionSegmentDelete(),
				actSegmentSnipper = new ActionSegmentSnipper();
/**
 * Declared with its concrete type, unlike most actions, which are only seen as Action.
 */
ActionYMark actYMark = new ActionYMark();
Action actSelectAll = new ActionSelectAll(),
				actUnselect = new ActionUnselect(),
				actZoomFit = new ActionZoomFit(),
				actWaveformConfig = new ActionWaveformConfig(),
				actSetSegmentLength = new ActionSetSegmentLength(),
				actPanRight = new ActionPanRight(),
				actPanLeft = new ActionPanLeft(),
				actPanUp = new ActionPanUp(),
				actPanDown = new ActionPanDown(),
			actRefresh = new ActionRefresh(),
				actMath = new ActionMath(mainFrame),
				actSmooth = new PluginSmooth(),
			actLPF = new PluginLPF(),
			actExtendedCosine = new PluginExtendedCosine(), 
			actHann = new PluginHann(), 
			actHamming = new PluginHamming(), 
			actTriangular = new PluginTriangular(), 
			actBartlett = new PluginBartlett(), 
			actBlackman = new PluginBlackman(),
			actAbsolute = new ActionAbsolute(),
			actInvert = new ActionInvert(),
			actMirror = new ActionMirror(),
			actClip = new ActionClip(),
			actResize = new ActionResize(),
			actSetParam = new ActionSetParam(),
			actExpand2Fit = new ActionExpand2Fit();
/**
 * Kept as ActionPopup so initLayout can give it the popup menu.
 */
ActionPopup actPopup = new ActionPopup();


/**
 * Notification sets filled by the block below according to which reaction interfaces each action
 * implements; the listener methods above go through them.
 */
HashSet<Action> reactToWaveformSet, reactToFullWaveformSet, reactToNonemptyWaveformSet, reactToSelectionSet, reactToOneSelectionSet, reactToClipboardSet, reactToZoomFitSet;
/**
 * Every registered action; targetChanged attaches and detaches the non-selectable ones in it.
 */
Set<Action> hsActionAll;

{
	// Restore-all starts disabled and is turned on by componentResized once some frame is
	// maximized.
	actWindowRestore.setEnabled(false);
  
	reactToWaveformSet = new HashSet<Action>();
	reactToFullWaveformSet = new HashSet<Action>();
	reactToNonemptyWaveformSet = new HashSet<Action>();
	reactToSelectionSet = new HashSet<Action>();
	reactToOneSelectionSet = new HashSet<Action>();
	reactToClipboardSet = new HashSet<Action>();
	reactToZoomFitSet = new HashSet<Action>();	
  
	// An action left out of this array gets no UI manager, no plot listeners and no notifications;
	// the Window menu's actions and the About action are among those left out.
	Action[] actall = {
						actFileOpen, actFileSave, actFileSaveAs, actFileClose, actFilePrint,
						actFileNew, actExit, actUndo, actRedo,
						actZoomIn, actZoomOut, actHelp, actSend2FG, actCommand, actDeviceWaveform, actPattOut,
						actAxesChange, actSelect, actZoomUser, actPan, actPen, actLine, actAddConfigSegment, actAddDC,
						actAddSine, actAddSinc, actAddSquare, actAddRamp, actAddTriangle, actAddSawtooth, actAddExponentialFall, 
						actAddExponentialRise, actAddNoise, actAddPulse, actSegmentConfig, 
						actSegmentCopy, actSegmentCut, actSegmentSnipper, actYMark, actSegmentPaste, 
						actSelectAll, actUnselect, actZoomFit, actPopup, actMath, actClip, actAbsolute, actInvert, actMirror,
						actResize, actSetParam, actExpand2Fit, actWaveformConfig, actSegmentDelete, actPanRight, actPanLeft,
						actPanUp, actPanDown, actRefresh, actLineDot, actSmooth, actLPF, actExtendedCosine, actHann, actHamming,
						actBartlett, actBlackman, actTriangular, actSetSegmentLength, actStatus
					  };

	hsActionAll = new HashSet<Action>();
	for (int i = 0; i < actall.length; i++)
	{
		Action action = actall[i];
		hsActionAll.add(action);
		action.setUIManager(ui);
		// Only non-selectable actions become plot listeners; the selectable ones are handled
		// through ui.addAction in initLayout instead.
		if (!action.isSelectable())
		{
			if (action instanceof KeyListener)
				keyListeners.add((KeyListener)action);
			if (action instanceof MouseListener)
				mouseListeners.add((MouseListener)action);
			if (action instanceof MouseMotionListener)
				mouseMotionListeners.add((MouseMotionListener)action);
		}
		
		
		// One action can fall into several sets, since each interface is checked on its own.
		if (action instanceof ReactionToWaveform)
			reactToWaveformSet.add(action);
		if (action instanceof ReactionToFullWaveform)
			reactToFullWaveformSet.add(action);
		if (action instanceof ReactionToNonemptyWaveform)
			reactToNonemptyWaveformSet.add(action);
		if (action instanceof ReactionToSelection)
			reactToSelectionSet.add(action);
		if (action instanceof ReactionToOneSelection)
			reactToOneSelectionSet.add(action);
		if (action instanceof ReactionToClipboard)
			reactToClipboardSet.add(action);
		if (action instanceof ReactionToZoomFit)
			reactToZoomFitSet.add(action);
			
		
	}
	
	// Set sizes are printed once at startup as a quick check that the actions were sorted as
	// expected.
	System.out.println("ReactToWaveform: " + reactToWaveformSet.size());
	System.out.println("ReactToNonempty: " + reactToNonemptyWaveformSet.size());
	System.out.println("ReactToFullWave: " + reactToFullWaveformSet.size());
	System.out.println("ReactToSelectio: " + reactToSelectionSet.size());
	System.out.println("ReactToOneSelec: " + reactToOneSelectionSet.size());
	System.out.println("ReactToClipboar: " + reactToClipboardSet.size());
	System.out.println("ReactToZoomFit : " + reactToZoomFitSet.size());
	

// Shortcuts are stored on the actions, so every menu item built from an action shows and honours
// the same keystroke.
actFileNew.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK));
actFileOpen.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
actFileSave.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
actFileClose.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_MASK));
actFilePrint.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK));
actExit.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.ALT_MASK));

actSegmentCopy.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
actSegmentCut.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));
actSegmentPaste.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));
actSegmentConfig.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK));

actSelectAll.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK));
actUnselect.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_MASK));
actMath.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_MASK));

actUndo.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK));
actRedo.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK));

// Ctrl+W goes to the next window and Ctrl+Shift+W to the previous one.
actWindowNext.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_MASK));
actWindowPrevious.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));


/*
 * CTRL_MASK
Indicates control modifier, a shift-like modifier available on all systems.
 * SHIFT_MASK
Indicates shift modifier, a shift-like modifier available on all systems.
*/

actZoomIn.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, InputEvent.CTRL_MASK));
actZoomOut.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.CTRL_MASK));
actZoomFit.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_0, InputEvent.CTRL_MASK));

actPanRight.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.CTRL_MASK));
actPanLeft.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.CTRL_MASK));
actPanUp.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.CTRL_MASK));
actPanDown.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.CTRL_MASK));



actRefresh.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK));

actLineDot.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_MASK));
actSegmentSnipper.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_K, InputEvent.CTRL_MASK));

}





/////////// for init ui
Action[]
			actOperationsToolBar = {
							actSelect,
							null,
							actAddConfigSegment,
							actAddDC, actAddSine, actAddSquare, actAddTriangle,
							actAddSawtooth, actAddRamp, actAddSinc,
							actAddExponentialFall,
							actAddExponentialRise,
							actAddNoise,
							actAddPulse,
							actMath,
								null,
								actPan, actZoomUser, actZoomIn, actZoomOut, actZoomFit,
								null,
						actSegmentConfig,
								actSend2FG,
								actPattOut
		},
		
		actMainToolBar = {
							actFileNew,
							actFileOpen,
							actFileSave,
							actFilePrint,
					null,
							actSegmentCopy,
							actSegmentCut,
							actSegmentPaste,
							actUndo, actRedo,
							actHelp,
					null,
						actPen, actLine, actSegmentSnipper, actYMark,
				null,
						actSmooth, actLPF,
	actClip,
	actAbsolute,
	actInvert,
	actMirror,
				null,
				null,
						actAxesChange           
		
		};
/**
 * In these arrays and in the toolbar arrays above, a null entry becomes a separator in the menu or
 * toolbar built from it. Selectable actions in actgroup are registered with the UI manager under
 * one shared group name.
 */
Action[] 
		actgroup = {
			actSelect, actPen, actLine, actPan, actZoomUser, actSegmentSnipper
		},
			actadd = {
				actAddConfigSegment, actAddDC, actAddSine, actAddSquare, actAddTriangle, actAddSawtooth,
								actAddRamp, actAddSinc,
								actAddExponentialFall,
								actAddExponentialRise,
								actAddNoise,
								actAddPulse
			},
			actmode = {
				actSelect, actPen, actLine, actSegmentSnipper 
			},
			actview = {
				actPan, actPanRight, actPanLeft, actPanUp, actPanDown,
				null,
				actZoomUser, actZoomIn, actZoomOut, actZoomFit,
				null,
				actLineDot,
				actRefresh,
				actAxesChange          
			},
			actedit = {
				actYMark,
				null,
				
				actUndo, actRedo,
				null,
				actSegmentCopy, actSegmentCut, actSegmentPaste,
				actSelectAll, actUnselect,
				null,
				actSetSegmentLength,
				
				actResize,
				actExpand2Fit,
				actSegmentConfig,
				actWaveformConfig,
				actSetParam
			},
			actmath = {
				null,
				actSmooth,
				actLPF,
				actClip,
				actAbsolute,
				actInvert,
				actMirror
			},
			actmathwindows = {
				actBartlett,
				actBlackman,
				actExtendedCosine,
				actHamming,
				actHann,
				actTriangular
			},
			actconnect = {
				actSend2FG, actDeviceWaveform, actPattOut, actCommand
			},
			acthelp = {
				actHelp, actAbout
			},
			actwindow = {
				actWindowNext, actWindowPrevious,
				actWindowCascade, actWindowMax, actWindowRestore, null
		};

{
	// imageLarge, imageSmall and items are parallel: the icons at index i go to items[i], so the
	// three arrays must keep the same length and order.
	String[]
		imageLarge = {
			"images/line24.gif",
			"images/pen24.gif",
			"images/edit-copy16.gif",
						"images/edit-cut16.gif",
						"images/edit-paste16.gif",
						"images/cross24.gif",
						"images/select24.gif",
						"images/ymark24.gif",
						
						"images/segsine24.gif",
						"images/segsinc24.gif",
						"images/segsquare24.gif",
						"images/segdc24.gif",
						"images/segexpup24.gif",
						"images/segexpdown24.gif",
						"images/segsawt24.gif",
						"images/segtri24.gif",
						"images/segramp24.gif",
						"images/segnoise24.gif",
						"images/segadd24.gif",
						"images/zoom24.png",
						"images/segconfig24.gif",
						"images/pan24.gif",
						"images/zoom2fit24.png",	
						
						"images/file-new16.gif",
						"images/file-open16.gif",
						"images/file-save16.gif",
						"images/file-print16.gif",
						"images/edit-undo16.gif",
						"images/edit-redo16.gif",
						"images/zoom-in24.png",
						"images/zoom-out24.png",
						"images/help16.gif",
						"images/send2fg24.gif",
						"images/setParam24.gif",
						"images/math24.png",
						"images/wave-config.gif",
						"images/linedot24.gif",
						
						"images/absolute24.gif",
						"images/invert24.gif",
						"images/mirror24.gif",
						"images/clip24.gif",
						"images/pattout24.gif"

		},

		imageSmall = {
			"images/line16.gif",
			"images/pen16.gif",
			"images/edit-copy16.gif",
	"images/edit-cut16.gif",
	"images/edit-paste16.gif",
	"images/cross16.gif",
	"images/select16.gif",
	"images/ymark16.gif",
		
	"images/segsine16.gif",
	"images/segsinc16.gif",
	"images/segsquare16.gif",
	"images/segdc16.gif",
	"images/segexpup16.gif",
	"images/segexpdown16.gif",
	"images/segsawt16.gif",
	"images/segtri16.gif",
	"images/segramp16.gif",
	"images/segnoise16.gif",
	"images/segadd16.gif",
	"images/zoom16.png",
	"images/segconfig16.gif",
	"images/pan16.gif",
	"images/zoom2fit16.png",			
			
			"images/file-new16.gif",
			"images/file-open16.gif",
			"images/file-save16.gif",
			"images/file-print16.gif",
			"images/edit-undo16.gif",
			"images/edit-redo16.gif",
			"images/zoom-in16.png",	
			"images/zoom-out16.png",
			"images/help16.gif",
			"images/send2fg16.gif",	
						"images/setParam16.gif",
			"images/math16.png",
			"images/wave-config16.gif",
			"images/linedot16.gif",

"images/absolute16.gif",
				"images/invert16.gif",
"images/mirror16.gif",
"images/clip16.gif",
						"images/pattout16.gif"
		};

		// Each entry receives the icons at the same index in the two path arrays above.
		Action[] 
					items = {
						actLine,
						actPen,
						actSegmentCopy,
						actSegmentCut,
						actSegmentPaste,
						actSegmentSnipper,
						actSelect,
						actYMark,
						
						actAddSine,
						actAddSinc,
						actAddSquare,
						actAddDC,
						actAddExponentialRise,
						actAddExponentialFall,
						actAddSawtooth,
						actAddTriangle,
						actAddRamp,
						actAddNoise,
						actAddConfigSegment,
						actZoomUser,
						actSegmentConfig,
						actPan,
						actZoomFit,
						actFileNew,
						actFileOpen,
						actFileSave,
						actFilePrint,
						actUndo,
						actRedo,
						actZoomIn, 
						actZoomOut,
						actHelp,
						actSend2FG,
						actAxesChange,
						actMath,
						actWaveformConfig,
						actLineDot,

actAbsolute,
actInvert,						actMirror,
actClip,
						actPattOut

					};
	
	// An icon whose resource cannot be found is skipped, and that action keeps whatever icon it
	// had.
	for (int i = 0; i < imageLarge.length; i++)
	{
		URL url;
		url = WaveformEditApp.class.getResource(imageSmall[i]);
		if (url != null)
			items[i].putValue(AbstractAction.SMALL_ICON, new ImageIcon(url));
		url = WaveformEditApp.class.getResource(imageLarge[i]);
		if (url != null)
			items[i].putValue(AbstractAction.LARGE_ICON_KEY, new ImageIcon(url));

		
	} // for
} // Action image block


static boolean testing = false;
/**
 * When true, main installs the JGoodies Plastic XP look and feel before building any component.
 */
static boolean ENABLE_LOOKFEEL = true;
	static final int NSTEPS = 10;

/**
 * Shows a splash window, builds and shows the main window, keeps the splash up for at least 3.5 s
 * in total, then opens a first empty waveform.
 */
public static void main(String[] args)
{
	if (ENABLE_LOOKFEEL)
	{
		// If the look and feel cannot be installed, the default one stays in place.
		try { UIManager.setLookAndFeel(new PlasticXPLookAndFeel()); } catch (Exception e) {}
	}
	JWindow win = new JWindow();
	win.setAlwaysOnTop(true);
	win.add(new SplashPanel());
	win.pack();
	UIUtilities.putWindowAtScreenCenter(win);
	win.setVisible(true);
	
	long time = System.currentTimeMillis();
	
	WaveformEditApp app = new WaveformEditApp();
	mainapp = app;
	app.initLayout();
	
	app.mainFrame.pack();
	
	UIUtilities.putWindowAtScreenCenter(app.mainFrame);
	
	app.mainFrame.setVisible(true);	
	
	time = System.currentTimeMillis() - time;
	System.out.println("INIT took " + time + " ms");
	// The splash stays up for at least 3500 ms: if setup took 1200 ms, the thread sleeps for the
	// remaining 2300 ms.
	try
	{ 
		long totalTime = 3500; 
		if (time < totalTime)
			Thread.sleep(totalTime - time);
	}
	catch (Exception e) {}
	
	win.dispose();
	app.mainFrame.toFront();
	// The first waveform uses the default length from the settings; caching it and marking the
	// saved position gives undo a starting point that counts as unchanged.
	WaveformEdit we = app._newWaveformEdit(app.clientSettings.defaultLength());
	try {
		app.ui.cacheManager.cache(we);
		app.ui.cacheManager.setSavedPosition(we);
	} catch (IOException e) {
		e.printStackTrace();
	}
}


/**
 * Places the desktop, status bar and both toolbars in the main frame, builds the popup and the
 * menu bar, then subscribes the app to the UI manager's events.
 */
void initLayout()
{
	JFrame f = mainFrame;
	
	f.add(desktop, "Center");
			f.add(ui.getStatusBar(), "South");
	
	
	URL url_ = WaveformEditApp.class.getResource("images/" + ICO_NAME);
	if (url_ != null)
		f.setIconImage(new ImageIcon(url_).getImage());
	
	// Sets only the desktop's size before pack; the window can be resized freely afterwards.
	desktop.setPreferredSize(new Dimension(420, 400));
	

	HashSet hsActionGroup_ = new HashSet(Arrays.asList(actgroup));
	JToolBar operationsToolBar = new JToolBar("Operations");
	for (Action a : actOperationsToolBar)
	{
		if (a == null)
		{
			operationsToolBar.addSeparator();
			continue;
		}
		
		// Only selectable actions are registered with the UI manager; the others only contribute a
		// button.
		if (a.isSelectable())
		{
			if (hsActionGroup_.contains(a))
			{
				ui.addAction(a, "Main Group", false);
			}
			else
				ui.addAction(a);
		}
		
		AbstractButton b = a.getToolBarButton();
		// A button with an icon shows no text, and a button without one keeps its text label.
		if (b.getIcon() != null)
			b.setText(null);
		b.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
		// The app watches each toolbar button so it can switch the border between flat, raised and
		// lowered as the mouse moves over it.
		b.addMouseListener(this);
		b.addItemListener(this);
		operationsToolBar.add(b);
		
		
	}
	JToolBar mainToolBar = new JToolBar("Main ToolBar");
	for (int i = 0; i < actMainToolBar.length; i++)
	{
		Action a = actMainToolBar[i];
		if (a == null)
		{
			mainToolBar.addSeparator();
			continue;
		}
		
		
		if (a.isSelectable())
		{
			if (hsActionGroup_.contains(a))
			{
				ui.addAction(a, "Main Group", false);
			}
			else
				ui.addAction(a);
		}
		
		
		AbstractButton b = a.getToolBarButton();
		if (b.getIcon() != null)
			b.setText(null);
		b.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
		b.addMouseListener(this);
		b.addItemListener(this);
		mainToolBar.add(b);
	}
	
	// A plain button's background is borrowed so both toolbars match the look and feel's button
	// colour.
	JButton tmp = new JButton("just to get background");
	mainToolBar.setBackground(tmp.getBackground());
	
	operationsToolBar.setBackground(tmp.getBackground());
	JPanel pToolBar_ = new JPanel(new BorderLayout());
	pToolBar_.add(mainToolBar, BorderLayout.NORTH);
	pToolBar_.add(operationsToolBar, BorderLayout.SOUTH);
	f.add(BorderLayout.NORTH, pToolBar_);
	
	// The popup action joins mouseListeners only now, after the action block, so it reaches plots
	// created from here on, the startup waveform included.
	actPopup.setPopupMenu(_createPopupMenu());
	mouseListeners.add(actPopup);
	_initMenuBar(mainFrame);
	// The subscriptions come last, after the menus and toolbars they update have been built.
	ui.addSelectionListener(this);
	ui.addClipboardListener(this);
	ui.addWaveformListener(this);
	ui.addZoomListener(this);
	ui.addTargetListener(this);
}




/**
 * Moves the frame already showing this file to the front and returns true, or returns false when
 * no window has it open.
 */
public boolean bringUpWaveformWindow(File f)
{
	WaveformInfo wi = findWaveInfo(f);
	if (wi != null)
	{
		wi.iframe.moveToFront();
		return true;
	}
	return false;
}


/**
 * Opens an already built waveform in a new window and makes it the target; one without a file
 * starts as changed, one read from a file starts as unchanged.
 */
public void newWindow(WaveformEdit we, File file) throws IOException
{
	WaveformInfo wi = new WaveformInfo();
	wi.file = file;
	wi.we = we;
	we2WaveMap.put(we, wi);
	_newWaveformEdit(wi);
	boolean changed = file == null;
	we.setChanged(changed);
	ui.cacheManager.cache(we);
	ui.cacheManager.setSavedPosition(we);
	ui.setTarget(we);
	ui.waveformChanged(changed);
}





/**
 * Builds the right-click menu from the same action arrays as the menu bar: Mode, View, Add and
 * Math submenus, then the edit actions at the top level.
 */
JPopupMenu _createPopupMenu()
{
	JPopupMenu m = new JPopupMenu();
	JMenu mMode_ = new JMenu("Mode...");
	for (int i = 0; i < actmode.length; i++)
	{
		mMode_.add(actmode[i].getMenuItem());
	}
	m.add(mMode_);
	
	JMenu mView_ = new JMenu("View...");
	for (int i = 0; i < actview.length; i++)
		if (actview[i] == null)
			mView_.addSeparator();
		else
			mView_.add(actview[i].getMenuItem());
	m.add(mView_);
	
	JMenu mAdd_ = new JMenu("Add...");
	for (int i = 0; i < actadd.length; i++)
		mAdd_.add(actadd[i].getMenuItem());
	m.add(mAdd_);
	
	
	JMenu mMath_ = new JMenu("Math...");
	mMath_.add(actMath.getMenuItem());
	JMenu mWindow_ = new JMenu("Windowing...");
	for (Action a : actmathwindows)
		mWindow_.add(a.getMenuItem());
	mMath_.add(mWindow_);
	for (int i = 0; i < actmath.length; i++)
		if (actmath[i] == null)
			mMath_.addSeparator();
		else
			mMath_.add(actmath[i].getMenuItem());
	
	m.add(mMath_);
	
	for (int i = 0; i < actedit.length; i++)
	{
		Action a = actedit[i];
		if (a == null)
			m.addSeparator();
		else
		{		
			JMenuItem mi = a.getMenuItem();
			m.add(mi);
		}
	}
	
	
	m.addPopupMenuListener(new PopupMenuListener() {

		public void popupMenuCanceled(PopupMenuEvent e)
		{
		}

		public void popupMenuWillBecomeVisible(PopupMenuEvent e)
		{
		}

		// When the popup closes, the target frame's clip is reset to its full size.
		public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
		{
			JInternalFrame if_ = we2WaveMap.get(ui.getTarget()).iframe;
			if_.getGraphics().setClip(0, 0, if_.getSize().width, if_.getSize().height);
		}
		
	});
	
	return m;
}



/**
 * Math menu: the math dialog first, then a Windowing submenu with the window functions, then the
 * other math actions.
 */
void _initMenuMath(JMenu menu)
{
	menu.add(actMath.getMenuItem());
	JMenu mWindow = new JMenu("Windowing...");
	for (Action a : actmathwindows)
	{
		a.setUIManager(ui);
		mWindow.add(a.getMenuItem());
	}
	menu.add(mWindow);
	for (Action a : actmath)
		if (a == null)
			menu.addSeparator();
		else
			menu.add(a.getMenuItem());
}

/**
 * Adds an Import submenu with one importer action per supported instrument, each given the UI
 * manager.
 */
void _initImportMenu(JMenu menu)
{
	if (!COMPANY_NAME.equals("Brimworth Labs GmbH"))
	{
	Action[] importers = { new ActionImporter(new ImporterDCS7500()), new ActionImporter(new ImporterMSO8104()) };
	JMenu mImport = new JMenu("Import...");
	for (int i = 0; i < importers.length; i++)
	{
		importers[i].setUIManager(ui);
		mImport.add(importers[i].getMenuItem());
	}
	menu.add(mImport);
	}
}


/**
 * File menu in the order New, Open, then Save, Save As, Close and Print, then Exit, with
 * separators between the groups.
 */
void _initMenuFile(JMenu menu)
{
	Action[] items = {
		actFileNew,
		actFileOpen,
				null, 
		actFileSave,
		actFileSaveAs,
		actFileClose,
		actFilePrint,
		null,
		actExit
	};
	for (int i = 0; i < items.length; i++)
		if (items[i] == null)
			menu.addSeparator();
		else
		{
			menu.add(items[i].getMenuItem());
		}
}

/**
 * Edit menu: the mode actions, an Add submenu, then the edit actions with their separators.
 */
void _initMenuEdit(JMenu menu)
{
	for (int i = 0; i < actmode.length; i++)
		menu.add(actmode[i].getMenuItem());
	JMenu mAdd_ = new JMenu("Add...");
	for (int i = 0; i < actadd.length; i++)
		mAdd_.add(actadd[i].getMenuItem());
	menu.add(mAdd_);
	for (int i = 0; i < actedit.length; i++)
	{
		Action a = actedit[i];
		if (a == null)
			menu.addSeparator();
		else
		{		
			JMenuItem mi = a.getMenuItem();
			menu.add(mi);
		}
	}
}

/**
 * A null array adds nothing; null entries become separators.
 */
void _initMenu(JMenu menu, Action[] items)
{
	if (items == null)
		return;
	for (int i = 0; i < items.length; i++)
	{
		Action a = items[i];
		if (a == null)
			menu.addSeparator();
		else
			menu.add(a.getMenuItem());
	}
}



/**
 * Gives an enabled toolbar button a lowered border while the mouse is pressed on it.
 */
public void mousePressed(MouseEvent e)
{
	
		Object source = e.getSource();
		if (!(source instanceof AbstractButton))
		{
			return;
		}
		AbstractButton b = (AbstractButton)source;
		if (!b.isEnabled())
			return;
		
		if (source instanceof JToggleButton || source instanceof JButton)
			b.setBorder(BorderFactory.createLoweredBevelBorder());
}



/**
 * On release the border goes to the button now under the pointer, which may not be the one
 * pressed, for example after dragging onto a neighbour.
 */
public void mouseReleased(MouseEvent e)
{
	
		Object source = e.getSource();
		if (!(source instanceof AbstractButton))
		{
			return;
		}
		AbstractButton b = (AbstractButton)source;
		if (!b.isEnabled())
		{
			mouseExited(e);
			return;
		}
		
		
		Point point = new Point(e.getX(), e.getY());
		// The point is converted to the parent's coordinates so getDeepestComponentAt can find
		// which sibling is under the pointer.
		point = SwingUtilities.convertPoint(b, point, b.getParent());
		source = SwingUtilities.getDeepestComponentAt(b.getParent(),
                                            point.x,
                                            point.y);
		if (!(source instanceof AbstractButton))
			return;
		if (source != b)
			b = (AbstractButton)source;
		if (source instanceof JButton)
			b.setBorder(BorderFactory.createRaisedBevelBorder());
		
}
	
/**
 * A click just restores the hover look that mouseEntered would give.
 */
public void mouseClicked(MouseEvent e)
{
	mouseEntered(e);
}
	
/**
 * Shows the hover border: a raised border on a plain button, or a lowered one if it is armed, and
 * on a toggle button lowered when selected and raised when not.
 */
public void mouseEntered(MouseEvent e)
{
	Object source = e.getSource();
		if (!(source instanceof AbstractButton))
			return;
		AbstractButton b = (AbstractButton)source;
		if (!b.isEnabled())
			return;
		// If the button-1 state and the armed state disagree, for example when entering with the
		// button held after pressing elsewhere, the border is left alone.
		if (((e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) > 0) ^ b.getModel().isArmed())
				// mouse button state and armed state disagree
				return;
		if (source instanceof JButton)
		{
			if (b.getModel().isArmed())
				mousePressed(e);
			else
			b.setBorder(BorderFactory.createRaisedBevelBorder());
		}
		else if (source instanceof JToggleButton)
		{
			if (b.isSelected())
				b.setBorder(BorderFactory.createLoweredBevelBorder());
			else
			b.setBorder(BorderFactory.createRaisedBevelBorder());
		}
}

/**
 * Puts back the resting border: flat for plain buttons, and for toggle buttons a 2-pixel gray line
 * when selected or flat when not.
 */
public void mouseExited(MouseEvent e)
{
	Object source = e.getSource();
		if (!(source instanceof AbstractButton))
		{
			return;
		}
		AbstractButton b = (AbstractButton)source;
		if (b instanceof JButton)
			b.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
		else if (b instanceof JToggleButton)
		{
			if (b.isSelected())
				b.setBorder(BorderFactory.createLineBorder(Color.gray, 2));
			else
			b.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
		}
}	

/**
 * Keeps a toggle button's resting border in step with its selection, including when it changes
 * from a menu or another button in its group.
 */
public void itemStateChanged(ItemEvent e)
{
	Object source = e.getSource();
		if (source instanceof JToggleButton)
		{

			JToggleButton b = (JToggleButton)source;
			
			if (b.isSelected())
				b.setBorder(BorderFactory.createLineBorder(Color.gray, 2));
			else
			b.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));

		}
}
	



////////////////////////
// Action Classes ////
//////////////////////


	class ActionFileNew extends Action
	{
		public ActionFileNew()
		{
			super("New waveform");
		}
		public boolean isSelectable() { return false;}
		/**
		 * Opens a window of the default length and shows the configuration dialog; on commit the
		 * waveform becomes the unchanged baseline and its length becomes the new default, and on
		 * cancel the new window is disposed.
		 */
		public void actionPerformed(ActionEvent e)
		{
			WaveformEdit we = _newWaveformEdit(clientSettings.defaultLength());
			we.detailed = false;
			// Goes through actWaveformConfig so the new window shares the one dialog and its
			// settings.
			if (((ActionWaveformConfig)actWaveformConfig)._config(we))
			{
				we.setChanged(false);
				clientSettings.defaultLength(we.getLength());
				ui.waveformChanged(true);
				ui.setSavedPosition();
			}
			else
				we2WaveMap.get(we).iframe.dispose();
		}
	}

	class ActionFileOpen extends Action
	{
		public ActionFileOpen()
		{
			super("Open a waveform file...");
		}
		
		public boolean isSelectable() { return false; }
		
		/**
		 * Opening runs on its own thread; see _openThread.
		 */
		public void actionPerformed(ActionEvent e)
		{
			_openThread();
		}
	}

	/**
	 * As a ReactionToWaveform it is refreshed on every waveform change, after which
	 * waveformChanged sets its enabled state from the changed flag.
	 */
	class ActionFileSave extends Action implements ReactionToWaveform
	{
		public ActionFileSave()
		{
			super("Save");
		}
		public boolean isSelectable() { return false;}
		public void actionPerformed(ActionEvent e)
		{
			_save(ui.getTarget());
		}
	}

	class ActionFileSaveAs extends Action implements ReactionToWaveform
	{
		public ActionFileSaveAs()
		{
			super("Save as...");
		}
		public boolean isSelectable() { return false;}
		public void actionPerformed(ActionEvent e)
		{
			_saveAs(ui.getTarget());
		}
	}

		
	class ActionFileClose extends Action implements ReactionToWaveform
	{
		public ActionFileClose()
		{
			super("Close");
		}
		public boolean isSelectable() { return false;}
		/**
		 * Runs the frame's normal close, so internalFrameClosing still asks about unsaved changes
		 * and can keep the frame open.
		 */
		public void actionPerformed(ActionEvent e)
		{
			JInternalFrame if_ = we2WaveMap.get(ui.getTarget()).iframe;
			if_.doDefaultCloseAction();
		}
	}


	class ActionExit extends Action
	{
		public ActionExit()
		{
			super("Exit");
		}
		public boolean isSelectable() { return false; }
		public void actionPerformed(ActionEvent e)
		{
			_exit();
		}
	}
	/**
	 * Shows the waveform configuration dialog for the current target, creating the dialog once and
	 * reusing it afterwards.
	 */
	class ActionWaveformConfig extends Action implements ReactionToWaveform
	{
		WaveformConfigDialog dialog;
		public ActionWaveformConfig()
		{
			super("Configure waveform...");
		}
		public boolean isSelectable() { return false;}
		public void actionPerformed(ActionEvent e)
		{
			// Holds the UI manager's lock for the whole edit, including the time the dialog is
			// open.
			synchronized (ui)
			{
				WaveformEdit we = ui.getTarget();
				if (we == null)
					return;
				
				// A committed change to a non-empty waveform is reported as a change; a committed
				// empty one is marked unchanged, and a cancel leaves the flag as it was.
				boolean committed_ = _config(we);
				if (committed_ && !we.isEmpty())
				{
					ui.waveformChanged(true);
				}
				else if (committed_)
				{
					we.setChanged(false);
				}
			}
		}
		/**
		 * Returns whether the user committed the dialog; the dialog gets the client settings the
		 * first time it is created.
		 */
		boolean _config(WaveformEdit we)
		{
			if (dialog == null)
			{
				dialog = new WaveformConfigDialog(mainFrame);
				dialog.setTitle("Configuring Waveform...");
				waveformConfigDialog = dialog;
				dialog.setClientSettings(clientSettings);
			}
			UIUtilities.putDialogAtWindowCenter(dialog);
			dialog.setWaveform(we);
			dialog.setVisible(true);
			return dialog.isCommit();
		}
	}


	/**
	 * Packs each frame back to its preferred size and places the frames with the same
	 * step-and-wrap rule as new windows, starting again from (0, 0).
	 */
	class ActionWindowCascade extends Action
	{
		public ActionWindowCascade()
		{
			super("Arrange all windows");
		}
		public boolean isSelectable() { return false; }
		public void actionPerformed(ActionEvent e)
		{
			lastx = -xOffset;
			lasty = -yOffset;
			Dimension desktopSize = desktop.getSize();
			for (final JInternalFrame if_ : iframe2WaveMap.keySet())
			{
				if_.pack();
				lastx += xOffset;
				lasty += yOffset;
				Dimension frameSize = if_.getSize();
				if (lastx + frameSize.width > desktopSize.width)
					lastx = 0;
				if (lasty + frameSize.height > desktopSize.height)
					lasty = 0;
				if_.setLocation(lastx, lasty);
				// Each frame is selected as it is placed, so the last frame visited ends up as the
				// active one.
				try { if_.setSelected(true); } catch (PropertyVetoException pve) {}
			}
		}
	}
	
	/**
	 * Maximizes every frame; a vetoed change is ignored.
	 */
	class ActionWindowMax extends Action
	{
		public ActionWindowMax()
		{
			super("Maximize all windows");
		}
		public boolean isSelectable() { return false; }
		public void actionPerformed(ActionEvent e)
		{
			for (final JInternalFrame if_ : iframe2WaveMap.keySet())
			{
				try { if_.setMaximum(true); } catch (PropertyVetoException pve) {}
			}
		}
	}
	
	/**
	 * Un-maximizes every frame; a vetoed change is ignored.
	 */
	class ActionWindowRestore extends Action
	{
		public ActionWindowRestore()
		{
			super("Restore all windows");
		}
		public boolean isSelectable() { return false; }
		
		public void actionPerformed(ActionEvent e)
		{
			for (final JInternalFrame if_ : iframe2WaveMap.keySet())
			{
				try { if_.setMaximum(false); } catch (PropertyVetoException pve) {}
			}
		}
	}
	
	/**
	 * Moves to the item after the checked one in the frame map's iteration order, going back to
	 * the first after the last; with nothing checked it does nothing.
	 */
	class ActionWindowNext extends Action
	{
		public ActionWindowNext()
		{
			super("Switch to next window");
		}
		public boolean isSelectable() { return false; }
		
		public void actionPerformed(ActionEvent e)
		{
			JRadioButtonMenuItem first_ = null, current_ = null, next_ = null;
			for (WaveformInfo wi : iframe2WaveMap.values())
			{
				JRadioButtonMenuItem mi = wi.radioButtonMenuItem;
				
				if (first_ == null)
					first_ = mi;
				
				if (mi.isSelected())
				{
					current_ = mi;
					continue;
				}
					
				if (current_ != null)
				{
					next_ = mi;
					break;
				}
			}
			if (current_ != null && next_ == null)
				next_ = first_;
			if (next_ != null)
				((ActionWindowSwitch)next_.getAction()).actionPerformed(null);
		}
	}
	
	/**
	 * Moves to the item before the checked one in the frame map's iteration order; when the
	 * checked item comes first, the loop runs on and ends on the last one, so it wraps around.
	 */
	class ActionWindowPrevious extends Action
	{
		public ActionWindowPrevious()
		{
			super("Switch to previous window");
		}
		public boolean isSelectable() { return false; }
		
		public void actionPerformed(ActionEvent e)
		{
			JRadioButtonMenuItem prev_ = null;
			for (WaveformInfo wi : iframe2WaveMap.values())
			{
				JRadioButtonMenuItem mi = wi.radioButtonMenuItem;
				if (!mi.isSelected())
				{
					prev_ = mi;
					continue;
				}
					
				if (prev_ != null)
					break;
			}
			if (prev_ != null)
				((ActionWindowSwitch)prev_.getAction()).actionPerformed(null);
		}
	}
	
	/**
	 * Backs one Window menu radio item and selects its frame when chosen; its label is kept in
	 * step by _iframeChanged.
	 */
	class ActionWindowSwitch extends Action
	{
		JInternalFrame iframe;
		public ActionWindowSwitch(JInternalFrame if_)
		{
			super(if_.getTitle());
			iframe = if_;
		}
		public boolean isSelectable() { return true; }
		
		public void actionPerformed(ActionEvent e)
		{
			try { iframe.setSelected(true); } catch (PropertyVetoException pve) {}
		}
	}


	/**
	 * Each arrow-key pan moves one tenth of the target frame's size; a frame 400 wide pans 40
	 * pixels to the right.
	 */
	class ActionPanRight extends Action
	{
		public ActionPanRight()
		{
			super("Pan right");
		}
		public boolean isSelectable() { return false; }
		public void actionPerformed(ActionEvent e)
		{
			Dimension d = we2WaveMap.get(ui.getTarget()).iframe.getSize();
			actPan.pan(d.width/10, 0);
		}
	}
	
	class ActionPanLeft extends Action
	{
		public ActionPanLeft()
		{
			super("Pan left");
		}
		public boolean isSelectable() { return false; }
		public void actionPerformed(ActionEvent e)
		{
			Dimension d = we2WaveMap.get(ui.getTarget()).iframe.getSize();
			// Left is the same step as right with a negative x.
			actPan.pan(-d.width/10, 0);
		}
	}

	class ActionPanUp extends Action
	{
		public ActionPanUp()
		{
			super("Pan up");
		}
		public boolean isSelectable() { return false; }
		public void actionPerformed(ActionEvent e)
		{
			Dimension d = we2WaveMap.get(ui.getTarget()).iframe.getSize();
			// Up is a negative y step, a tenth of the frame height.
			actPan.pan(0, -d.height/10);
		}
	}

	class ActionPanDown extends Action
	{
		public ActionPanDown()
		{
			super("Pan down");
		}
		public boolean isSelectable() { return false; }
		public void actionPerformed(ActionEvent e)
		{
			Dimension d = we2WaveMap.get(ui.getTarget()).iframe.getSize();
			// Down is a positive y step, a tenth of the frame height.
			actPan.pan(0, d.height/10);
		}
	}
	





	
	/**
	 * Resets the clip of every window's graphics to the full frame, then repaints the target's
	 * frame.
	 */
	class ActionRefresh extends Action
	{
		public ActionRefresh()
		{
			super("Refresh");
		}
		public boolean isSelectable() { return false; }
		public void actionPerformed(ActionEvent e)
		{
			System.out.println("[REFRESH]");
			for (JInternalFrame if_ : iframe2WaveMap.keySet())
				if_.getGraphics().setClip(0, 0, if_.getSize().width, if_.getSize().height);
			// With no target the lookup fails, and the caught exception makes the repaint a no-op.
			try { we2WaveMap.get(ui.getTarget()).iframe.repaint(); } catch (NullPointerException excp) {} 
		}
	}



}
