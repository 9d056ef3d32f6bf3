/*
 * Ties a set of registered waveform editors to the tool actions that work on them, and routes
 * input from the editor that is currently the target. Each editor has a WaveformInfo that stores
 * the current action of each named group and the on/off state of each action for that editor.
 * setTarget saves the outgoing editor's states, restores the incoming editor's states, and
 * installs this object as key and mouse listener on the target plot. Plot events are then
 * forwarded to the active actions held in four listener sets, and actionPerformed changes those
 * sets when a button is clicked. Changes are broadcast to observer sets, and undo, redo and
 * caching go to a CacheManager with the target editor.
 */
package zenverex.wavepatt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.AbstractButton;

import zenverex.wavepatt.event.ClipboardListener;
import zenverex.wavepatt.event.PenPermittedListener;
import zenverex.wavepatt.event.SelectionListener;
import zenverex.wavepatt.event.TargetListener;
import zenverex.wavepatt.event.WaveformListener;
import zenverex.wavepatt.event.YMarkListener;
import zenverex.wavepatt.event.ZoomListener;
import zenverex.wavepatt.settings.ClientSettings;
import zenverex.wf.Segment;

/** This class is the engine to manage the relationship between other WaveformEdit related classes.
 */
public class WaveformEditUIManager implements ActionListener, KeyListener, MouseListener, MouseMotionListener, MouseWheelListener{
    /**
     * When true, registration, target switches and button clicks print traces that start with
     * "<UI>".
     */
    static boolean debug = false;
    
    /**
     * Info of the editor that receives input and whose stored states the actions currently show;
     * null when no editor is targeted, in which case the getters return null or an empty result.
     */
    WaveformInfo target;
    
    /**
     * Every registered action in registration order; setTarget and getCurrentAction(WaveformEdit)
     * walk it in this order.
     */
    ArrayList<zenverex.wavepatt.Action> actions = new ArrayList<zenverex.wavepatt.Action>();
    /**
     * Holds only grouped actions, so actionPerformed reads a missing entry as a standalone toggle
     * action.
     */
    HashMap<zenverex.wavepatt.Action, ActionGroup> action2GroupMap = new HashMap<zenverex.wavepatt.Action, ActionGroup>();
    /**
     * Groups by name, created by addAction the first time a group name is used.
     */
    HashMap<String, ActionGroup> name2GroupMap = new HashMap<String, ActionGroup>();
    // group should have one default modes
    
    HashMap<WaveformEdit, WaveformInfo> we2WaveMap = new HashMap<WaveformEdit, WaveformInfo>();
    
    /**
     * Actions that are currently active and receive events forwarded from the target plot;
     * setTarget rebuilds these four sets and actionPerformed adds or removes single actions. Being
     * hash sets, each action is held once and the forwarding order is not defined.
     */
    HashSet<MouseListener> hsML = new HashSet<MouseListener>();
    HashSet<MouseMotionListener> hsMML = new HashSet<MouseMotionListener>();
    HashSet<MouseWheelListener> hsMWL = new HashSet<MouseWheelListener>();
    HashSet<KeyListener> hsKL = new HashSet<KeyListener>();
    
    /**
     * Last copied segments; null until setCopiedSegments or setCopiedSegment is called.
     */
    private Segment[] copiedSegments = null;
    
    /**
     * Undo/redo snapshot store; every call passes the current target editor, which may be null.
     */
    CacheManager cacheManager = new CacheManager();
    
    private WindowManager windowManager = null;
    private ClientSettings clientSettings = null;
    
    private StatusBar statusBar = new StatusBar();
    public StatusBar getStatusBar(){return statusBar;}
    
    public synchronized WaveformEdit getTarget(){
        return target == null ? null : target.we;
    }
    
    /**
     * Returns null either when there is no target or when the target info holds no editor.
     */
    public synchronized WaveformPlot getTargetPlot(){
        return target == null ? null :
        target.we == null ? null :
        target.we.getPlot();
    }
    
    /** Get current action of specified group for current target.
     */
    synchronized zenverex.wavepatt.Action getCurrentAction(String group_){
        // Reads the mode recorded for the target rather than the actions' global selection; null
        // when there is no target or the group name is unknown.
        if (target == null)
            return null;
        return target.group2CurrentActionMap.get(group_);
    }
    
    
    /** Add an action without group
     */
    synchronized void addAction(zenverex.wavepatt.Action a){
        if (debug)
            debugprintln("ADD action "+a.getName());
        a.setUIManager(this);
        // Selectable actions also get a state entry in every registered waveform, seeded from the
        // action's current global selection. Non-selectable actions get no entry, and setTarget
        // treats a missing entry as always on.
        actions.add(a);
        // also register related information of all waveforms
        if (a.isSelectable())
            for (WaveformInfo wi: we2WaveMap.values())
                wi.action2StateMap.put(a, a.isSelected() ? Boolean.TRUE : Boolean.FALSE);
    }
    
    /** Add an action with group information
     *
     * WaveformEditUIManager is responsible for syncing between WaveformEdit
     * and get/setSelected of zenverex.wavepatt.Action.
     */
    synchronized void addAction(zenverex.wavepatt.Action a, String group_, boolean defaultAction_){
        // A null group falls back to the ungrouped overload, so defaultAction_ is ignored in that
        // case.
        if (group_ == null){
            addAction(a);
            return;
        }
        
        if (debug)
            debugprintln("ADD action "+a.getName()+(defaultAction_? ": default":""));
        
        a.setUIManager(this);
        a.inGroup = true;
        
        ActionGroup g = name2GroupMap.get(group_);
        if (g == null){
            // new one
            g = new ActionGroup(group_);
            name2GroupMap.put(group_, g);
        }
        actions.add(a);
        action2GroupMap.put(a, g);
        // The first member of a group becomes its default even when defaultAction_ is false, so a
        // group always has a default once it has a member. Example: adding "select" (false) and
        // then "pen" (true) to a new group makes select the default first, then pen replaces it
        // and select is deselected.
        defaultAction_ = defaultAction_ || g.actions.isEmpty();
        g.actions.add(a);
        // Kept so that each waveform's state map can mark the replaced default as off.
        Action oldDefaultAction_ = g.defaultAction;
        if (defaultAction_){
            if (g.defaultAction != null)
                g.defaultAction.setSelected(false, null);
            g.defaultAction = a;
            g.defaultAction.setSelected(true, null);
        }else{
            a.setSelected(false, null);
        }
        
        // also register related information of all waveforms
        for (WaveformInfo wi: we2WaveMap.values()){
            // A new default also becomes every existing waveform's current mode for the group,
            // overwriting any mode chosen there; a non-default member just starts off.
            if (defaultAction_){
                wi.group2CurrentActionMap.put(g.name, a);
                if (oldDefaultAction_ != null)
                    wi.action2StateMap.put(oldDefaultAction_, Boolean.FALSE);
                wi.action2StateMap.put(g.defaultAction, Boolean.TRUE);
            }else
                wi.action2StateMap.put(a, Boolean.FALSE);
        }
    }
    
    synchronized void addWaveform(WaveformInfo wi){
        WaveformEdit we_ = wi.we;
        // Registering the same editor twice is ignored, so its existing maps are kept.
        if (we2WaveMap.containsKey(we_))
            return;
        
        we2WaveMap.put(we_,wi);
        if (debug)
            debugprintln("ADD we"+we_.getID());
        
        // initialize related information for a waveform edit
        
        // ordinary actions
        for (zenverex.wavepatt.Action a: actions)
            if (a.isSelectable())
                wi.action2StateMap.put(a, Boolean.FALSE);
        
        // action group
        for (ActionGroup g: name2GroupMap.values()){
            // Each group starts on its default for a new waveform. The loop above has already set
            // every selectable action off, whatever its global state, and this marks only the
            // defaults on.
            wi.group2CurrentActionMap.put(g.name, g.defaultAction);
            wi.action2StateMap.put(g.defaultAction, Boolean.TRUE);
            if (debug)
                debugprintln("   g.name default: "+g.defaultAction.getName());
        }
    }
    
    synchronized void removeWaveformEdit(WaveformEdit we_){
        // Removing the target editor clears the target through setTarget(null), which unhooks the
        // plot listeners and tells target listeners that the new target is null.
        WaveformInfo wi = we2WaveMap.remove(we_);
        if (wi == null)
            return;
        
        if (wi == target)
            setTarget(null);
    }
    
    synchronized void setTarget(WaveformEdit targetWE_){
        // Saves the outgoing target: unhooks this object from its plot, empties the listener sets,
        // stores each selectable action's live selection into the old waveform's map for later
        // restoring, and deassociates the selected ones from the old editor.
        if (target != null){
            target.we.plot.removeKeyListener(this);
            target.we.plot.removeMouseListener(this);
            target.we.plot.removeMouseMotionListener(this);
            target.we.plot.removeMouseWheelListener(this);
            
            // statelist of old target
            hsML.clear();
            hsMML.clear();
            hsMWL.clear();
            hsKL.clear();
            
            // disconnect
            for (zenverex.wavepatt.Action a: actions)
                if (a.isSelectable()){
                    target.action2StateMap.put(a, a.isSelected() ? Boolean.TRUE : Boolean.FALSE);
                    if (a.isSelected())
                        a.deassociate(target.we);
                }
        }
        
        // Captured before target is reassigned so that targetChanged can report both editors.
        WaveformEdit oldWe = (target == null ? null : target.we);
        
        // An unregistered or null editor gives a null target, so it is handled the same as having
        // no target.
        target = we2WaveMap.get(targetWE_);
        
        // Everytimes when the selected waveform is changed
        // selection & clipboard status should be updated
        // also waveformChanged() is called to update GUI
        selectionChanged();
        // Refreshes listeners without caching an undo step; a switch is not an edit.
        waveformChanged(false);
        // and other states, too
        zoomChanged(target == null ? true: target.we.plot.isZoomFit());
        yMarkChanged();
        
        if (target == null){
            targetChanged(oldWe, null);
            return;
        }
        
        if (debug){
            debugprint("RESTORE states: "+target.we.getID());
            for (ActionGroup g: name2GroupMap.values()){
                zenverex.wavepatt.Action a = target.group2CurrentActionMap.get(g.name);
                System.out.print(", "+g.name+" mode = "+a.getName());
            }
            System.out.println();
        }
        
        // Focus is requested so that key events reach the plot and so get forwarded by this
        // object.
        boolean reply_ = target.we.plot.requestFocusInWindow();
        if (debug)
            debugprintln(target.we.getID() + ": requestFocus: " + reply_);
        target.we.plot.addKeyListener(this);
        target.we.plot.addMouseListener(this);
        target.we.plot.addMouseMotionListener(this);
        target.we.plot.addMouseWheelListener(this);
        
        // map from actions' states to lists of listenrs according the state
        // of action being selected
        for (zenverex.wavepatt.Action a: actions){
            if (debug)
                debugprintln("check "+a);
            
            // The stored state is written back to each action's global selection. An action with
            // no entry (a non-selectable one) counts as on. Each on action is associated with the
            // editor if it is selectable, and joins the listener sets matching its interfaces.
            // Example: a pen action stored as TRUE becomes selected and, if it is a MouseListener,
            // receives mouse events from the new plot.
            Boolean state_ = target.action2StateMap.get(a);
            
            if (state_ != null)
                a.setSelected(state_, null);
            
            if (state_ == null || state_){
                // restore
                if (a.isSelectable())
                    a.associate(target.we);
                
                if (debug)
                    debugprintln(a+" restored true");
                
                if (a instanceof MouseListener)
                    hsML.add((MouseListener) a);
                if (a instanceof MouseMotionListener)
                    hsMML.add((MouseMotionListener) a);
                if (a instanceof MouseWheelListener)
                    hsMWL.add((MouseWheelListener) a);
                if (a instanceof KeyListener)
                    hsKL.add((KeyListener) a);
            }
        }
        // Fired last so that target listeners see the fully restored state.
        targetChanged(oldWe, target.we);
    }
    
    /**
     * Linear search by plot identity; null if no registered editor owns the plot.
     */
    public WaveformEdit getWaveformEdit(WaveformPlot plot){
        for (WaveformEdit we: we2WaveMap.keySet())
            if (we.getPlot() == plot)
                return we;
        return null;
    }
    
    /**
     * For the target, the live isSelected value is used because its map is only refreshed when the
     * target changes; for other editors the stored state is used. Either way it returns the first
     * action in registration order that is on and has a state entry, so non-selectable actions are
     * never returned.
     */
    public Action getCurrentAction(WaveformEdit we){
        WaveformInfo info = we2WaveMap.get(we);
        if (info == target){
            for (Action a: actions){
                Boolean state_ = info.action2StateMap.get(a);
                if (state_ != null && a.isSelected())
                    return a;
            }
        }else{
            for (Action a: actions){
                Boolean state_ = info.action2StateMap.get(a);
                if (state_ != null && state_)
                    return a;
            }
        }
        return null;
    }
    
    /** Do UNDO on target WaveformEdit object
     */
    public WaveformEdit undo() throws IOException{
        // Undo and redo return whatever the cache manager gives back for the target, which may be
        // a different editor instance.
        return cacheManager.undo(getTarget());
    }
    
    /** Do REDO on target WaveformEdit object
     */
    public WaveformEdit redo() throws IOException{
        return cacheManager.redo(getTarget());
    }
    
    /** Is any UNDO information available?
     */
    public boolean moreUndo(){
        return cacheManager.moreUndo(getTarget());
    }
    
    /** Is any REDO information available?
     */
    public boolean moreRedo(){
        return cacheManager.moreRedo(getTarget());
    }
    
    /** Using the cache function provided by WaveformEdit
     *
     * Note: the method works only if the target is set to be one WaveformEdit.
     */
    public void cache(){
        // Unlike undo and redo, an IOException here is printed and not thrown.
        try{
            cacheManager.cache(getTarget());
        }catch(IOException ioe){
            ioe.printStackTrace();
        }
    }
    
    /** Force UIManager to treat current state as saved state (for Titles. Etc.)
     */
    void setSavedPosition(){
        cacheManager.setSavedPosition(getTarget());
    }
    
    /**
     * Observer sets: each add method ignores duplicates and calls the new listener once right
     * away, so it starts out with the current state.
     */
    private Set<SelectionListener> hsSelectionListener = new HashSet<SelectionListener>();
    private Set<ClipboardListener> hsClipboardListener = new HashSet<ClipboardListener>();
    private Set<WaveformListener> hsWaveformListener = new HashSet<WaveformListener>();
    private Set<PenPermittedListener> hsPenPermittedListener = new HashSet<PenPermittedListener>();
    private Set<TargetListener> hsTargetListener = new HashSet<TargetListener>();
    private Set<ZoomListener> hsZoomListener = new HashSet<ZoomListener>();
    private Set<YMarkListener> hsYMarkListener = new HashSet<YMarkListener>();
    
    public void addSelectionListener(SelectionListener l){
        if (hsSelectionListener.contains(l))
            return;
        hsSelectionListener.add(l);
        l.selectionChanged(this);
    }
    public void removeSelectionListener(SelectionListener l){hsSelectionListener.remove(l);}
    public void selectionChanged(){
        for (SelectionListener l: hsSelectionListener)
            l.selectionChanged(this);
    }
    
    /**
     * Gives an empty array rather than null when there is no target.
     */
    public Segment[] getSelectedSegments(){
        WaveformEdit we = getTarget();
        if (we == null)
            return new Segment[0];
        return we.getSelectedSegments();
    }
    
    public void addClipboardListener(ClipboardListener l){
        if (hsClipboardListener.contains(l))
            return;
        hsClipboardListener.add(l);
        l.clipboardChanged(this);
    }
    public void removeClipboardListener(ClipboardListener l){hsClipboardListener.remove(l);}
    void _clipboardChanged(){
        for (ClipboardListener l: hsClipboardListener)
            l.clipboardChanged(this);
    }
    /**
     * Both setters notify clipboard listeners; the single-segment form wraps the segment in a
     * one-element array.
     */
    public void setCopiedSegments(Segment[] ss){copiedSegments = ss;_clipboardChanged();}
    public void setCopiedSegment(Segment s){copiedSegments = new Segment[]{s};_clipboardChanged();}
    /**
     * Returns the stored array itself, or null before anything has been copied.
     */
    public Segment[] getCopiedSegments(){return copiedSegments;}
    
    
    public void addWaveformListener(WaveformListener l){
        if (hsWaveformListener.contains(l))
            return;
        hsWaveformListener.add(l);
        l.waveformChanged(this);
    }
    public void removeWaveformListener(WaveformListener l){hsWaveformListener.remove(l);}
    /**
     * @param saveChange true if waveform has been changed and should be treated as a change to be used in Undo/Redo.
     */
    public void waveformChanged(boolean saveChange){
        // The change is cached before listeners are notified, so the undo history already holds it
        // when they react; a cache failure is printed and listeners are still notified.
        try{
            if (saveChange)
                cacheManager.cache(getTarget());
        }catch(IOException ioe){
            ioe.printStackTrace();
        }
        
        for (WaveformListener l: hsWaveformListener)
            l.waveformChanged(this);
    }
    
    public void addTargetListener(TargetListener l){
        if (hsTargetListener.contains(l))
            return;
        hsTargetListener.add(l);
        // A newly added target listener is told that the old target was null.
        l.targetChanged(null, target == null ? null : target.we); 
    }
    public void removeTargetListener(TargetListener l){
        hsTargetListener.remove(l);
    }
    public void targetChanged(WaveformEdit oldWe, WaveformEdit newWe){
        for (TargetListener l: hsTargetListener)
            l.targetChanged(oldWe, newWe);
    }
    
    public void addZoomListener(ZoomListener l){
        if (hsZoomListener.contains(l))
            return;
        hsZoomListener.add(l);
        // No initial zoom call is made when there is no target plot.
        WaveformPlot plot_ = getTargetPlot();
        if (plot_ != null)
            l.zoomChanged(this, plot_.isZoomFit());
    }
    public void removeZoomListener(ZoomListener l){hsZoomListener.remove(l);}
    public void zoomChanged(boolean zoomFit_){
        WaveformPlot plot_ = getTargetPlot();
        // The plot's zoom-fit flag is updated before listeners hear the new value.
        if (plot_ != null)
            plot_.setZoomFit(zoomFit_);
        
        for (ZoomListener l: hsZoomListener)
            l.zoomChanged(this, zoomFit_);
    }
    
    public void addYMarkListener(YMarkListener l){
        if (hsYMarkListener.contains(l))
            return;
        hsYMarkListener.add(l);
        l.yMarkChanged(this);
    }
    public void removeYMarkListener(YMarkListener l){hsYMarkListener.remove(l);}
    public void yMarkChanged(){
        for (YMarkListener l: hsYMarkListener)
            l.yMarkChanged(this);
    }
    
    /**
     * A named set of mutually exclusive actions with one default. The raw list holds the members
     * in the order they were added.
     */
    class ActionGroup{
        String name;
        zenverex.wavepatt.Action defaultAction;
        ArrayList actions = new ArrayList();
        
        ActionGroup(String name_){name = name_;}
        
        @Override
        public String toString(){
            return "Group "+name+": defaultAction="
            +(defaultAction == null ? "null":defaultAction.getName())
            +", actions="+actions;
        }
    }
    
    /** Implement ActionListener when button is pressed
     */
    public void actionPerformed(ActionEvent e){
        // 1.make sure keyboard focus is attached to WaveformPlot
        if (target != null){
            // Focus goes back to the plot after a button click, so the next key strokes are
            // forwarded to the active actions.
            boolean reply_ = target.we.plot.requestFocusInWindow();
            if (debug)
                debugprintln(target.we.getID()+": requestFocus: "+reply_);
        }
        
        // 2. make sure zenverex.wavepatt.Action on/off state is consistent with the state of AbstractButton.
        Object o = e.getSource();
        // Events that do not come from a button stop here, once focus has been requested.
        if (!(o instanceof AbstractButton))
            return;
        AbstractButton b = (AbstractButton) o;
        // The button's Swing action must be a wavepatt Action, and group lookup is by that
        // instance.
        Action a = (Action) b.getAction();
        ActionGroup g = action2GroupMap.get(a);
        Action nextAction_ = null;
        if (debug)
            debugprintln("CLICKED "+b.getText());

        // An ungrouped action just follows the button's selected state and joins or leaves all
        // four listener sets; its stored per-waveform state is captured at the next target switch.
        if (g == null) {
            a.setSelected(b.isSelected(), b);
            
            // arrange Mouse/Kry Listener
            if (a.isSelected()) {
                if (a instanceof MouseListener)
                    hsML.add((MouseListener) a);
                if (a instanceof MouseMotionListener)
                    hsMML.add((MouseMotionListener) a);
                if (a instanceof MouseWheelListener)
                    hsMWL.add((MouseWheelListener) a);
                if (a instanceof KeyListener)
                    hsKL.add((KeyListener) a);
            } else {
                HashSet[] ahs = new HashSet[] { hsML, hsMML, hsMWL, hsKL};
                for (int i = 0; i < ahs.length; i++)
                    ahs[i].remove(a);
            }
        } else {
            zenverex.wavepatt.Action currentAction_ = null;
            if (target != null)
                currentAction_ = target.group2CurrentActionMap.get(g.name);
            
            // cases for group
            boolean previous_ = a.isSelected();
            // Clicking the already selected action falls back to the group default, and clicking
            // any other action switches to it. Example: with default "select" and current "zoom",
            // clicking zoom gives select, and clicking pen gives pen.
            nextAction_ = (previous_ ? g.defaultAction : a);
            // When nothing changes, for example the default is clicked while active, the button is
            // kept selected because a group always has a current mode.
            if (currentAction_ == nextAction_){
                b.setSelected(true);
                return;
            }
            // The clicked button is passed as source for both changes of selection.
            currentAction_.setSelected(false, b);
            nextAction_.setSelected(true, b);
            
            // remember
            if (target != null)
                target.group2CurrentActionMap.put(g.name, nextAction_);
            
            // arrange Mouse/Key Listener
            HashSet[] ahs = new HashSet[] {hsML, hsMML, hsMWL, hsKL};
            // The old mode stops receiving input, and the new mode is added only to the sets for
            // the listener interfaces it implements.
            for (int i=0; i<ahs.length; i++)
                ahs[i].remove(currentAction_);
            if (nextAction_ instanceof MouseListener)
                hsML.add((MouseListener) nextAction_);
            if (nextAction_ instanceof MouseMotionListener)
                hsMML.add((MouseMotionListener) nextAction_);
            if (nextAction_ instanceof MouseWheelListener)
                hsMWL.add((MouseWheelListener) nextAction_);
            if (nextAction_ instanceof KeyListener)
                hsKL.add((KeyListener) nextAction_);
            
            // let nextAction handle the event itself when it differs from the clicked action
            if (nextAction_ != a){
                // When falling back to the default, the default runs its own handler with a copy
                // of the event.
                e = new ActionEvent(o, e.getID(), e.getActionCommand(), e.getWhen(), e.getModifiers());
                nextAction_.actionPerformed(e);

                if (debug)
                    debugprintln("  ==> select "+nextAction_.getName()+", state = "+nextAction_.isSelected());
            }
            System.out.println("Leave "+currentAction_+" and enter "+nextAction_);
            
            // move the association from the current action to the next one
            currentAction_.deassociate(target.we);
            nextAction_.associate(target.we);
        }
    }
    /**
     * Each input method forwards the event to every action in the matching active set; these sets
     * are filled only while a target is hooked, so an empty set forwards nothing.
     */
    public void mouseClicked(MouseEvent e){Iterator it = hsML.iterator();while(it.hasNext())((MouseListener)it.next()).mouseClicked(e);}
    public void mouseEntered(MouseEvent e){Iterator it = hsML.iterator();while(it.hasNext())((MouseListener)it.next()).mouseEntered(e);}
    public void mouseExited(MouseEvent e){Iterator it = hsML.iterator();while(it.hasNext())((MouseListener)it.next()).mouseExited(e);}
    public void mousePressed(MouseEvent e){Iterator it = hsML.iterator();while(it.hasNext())((MouseListener)it.next()).mousePressed(e);}
    public void mouseReleased(MouseEvent e){Iterator it = hsML.iterator();while(it.hasNext())((MouseListener)it.next()).mouseReleased(e);}
    
    /**
     * Motion and drag events go only to active MouseMotionListener actions.
     */
    public void mouseDragged(MouseEvent e){Iterator it = hsMML.iterator();while(it.hasNext())((MouseMotionListener)it.next()).mouseDragged(e);}
    public void mouseMoved(MouseEvent e){Iterator it = hsMML.iterator();while(it.hasNext())((MouseMotionListener)it.next()).mouseMoved(e);}
    
    /**
     * Wheel events go only to active MouseWheelListener actions.
     */
    public void mouseWheelMoved(MouseWheelEvent e){Iterator it = hsMWL.iterator();while(it.hasNext())((MouseWheelListener)it.next()).mouseWheelMoved(e);}
    
    /**
     * Key events reach this object only from the target plot that setTarget hooked, and so only
     * while that plot has focus.
     */
    public void keyPressed(KeyEvent e){Iterator it = hsKL.iterator();while(it.hasNext())((KeyListener)it.next()).keyPressed(e);}
    public void keyReleased(KeyEvent e){Iterator it = hsKL.iterator();while(it.hasNext())((KeyListener)it.next()).keyReleased(e);}
    public void keyTyped(KeyEvent e){Iterator it = hsKL.iterator();while(it.hasNext())((KeyListener)it.next()).keyTyped(e);}
    
    /**
     * Holders set within the package; the getters return null until the setters are called.
     */
    void setWindowManager(WindowManager windowManager_){windowManager = windowManager_;}
    public WindowManager getWindowManager(){return windowManager;}
    
    void setClientSettings(ClientSettings clientSettings_){clientSettings = clientSettings_;}
    public ClientSettings getClientSettings(){return clientSettings;}
    /**
     * Debug output goes to standard output with the "<UI>" prefix.
     */
    void debugprint(String s){System.out.print("<UI>"+s);}
    void debugprintln(String s){System.out.println("<UI>"+s);}
}
