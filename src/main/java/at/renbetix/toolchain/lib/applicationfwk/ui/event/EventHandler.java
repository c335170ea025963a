/*
 * Routes AWT, Swing and JavaBeans listener callbacks to named methods on target objects by
 * reflection. One shared EventHandler implements the listener interfaces and keeps a table from a
 * key (source object plus listener method name) to a target (object, callback name, fixed
 * arguments). registerEvent fills that table. Each listener method builds a key from its event's
 * source and its own name, then invokeEventMethod looks the key up and calls the callback, first
 * with the event, otherwise with the stored arguments. The static invokeMethod helpers call a
 * named method directly and report success as a boolean, and problems are logged through Console
 * instead of thrown, except vetoes from treeWillExpand, treeWillCollapse and vetoableChange.
 */
package at.renbetix.toolchain.lib.applicationfwk.ui.event;

import at.renbetix.toolchain.lib.util.Console;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.event.WindowListener;
import java.awt.event.WindowStateListener;
import java.beans.ExceptionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MenuDragMouseEvent;
import javax.swing.event.MenuDragMouseListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuKeyEvent;
import javax.swing.event.MenuKeyListener;
import javax.swing.event.MenuListener;
import javax.swing.event.MouseInputListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

/**
 * The interfaces share one dispatcher, so an instance can be added as any of these listeners.
 * Methods of different interfaces with the same name produce the same key: valueChanged for list
 * and tree selection, and ancestorMoved for ancestor and hierarchy events. One registration for a
 * source therefore answers both. Events reach the table only after this instance has been added as
 * a listener on the source, which registerEvent does not do itself.
 */
public final class EventHandler implements ActionListener,
                                            AncestorListener,
                                            CaretListener,
                                            CellEditorListener,
                                            ChangeListener,
                                            ComponentListener,
                                            ContainerListener,
                                            DocumentListener,
                                            ExceptionListener,
                                            FocusListener,
                                            HierarchyBoundsListener,
                                            HierarchyListener,
                                            HyperlinkListener,
                                            InputMethodListener,
                                            InternalFrameListener,
                                            ItemListener,
                                            KeyListener,
                                            ListDataListener,
                                            ListSelectionListener,
                                            MenuDragMouseListener,
                                            MenuKeyListener,
                                            MenuListener,
                                            MouseInputListener, MouseListener, MouseMotionListener, MouseWheelListener,
                                            PopupMenuListener,
                                            PropertyChangeListener,
                                            TableColumnModelListener,
                                            TableModelListener,
                                            TreeExpansionListener,
                                            TreeModelListener,
                                            TreeSelectionListener,
                                            TreeWillExpandListener,
                                            UndoableEditListener,
                                            VetoableChangeListener,
                                            WindowFocusListener,
                                            WindowListener,
                                            WindowStateListener
{
   // Table key pairing the object that fires an event with the name of the listener method that
   // received it; the event's class is not part of the key. Both fields must be non-null, because
   // equals and hashCode call methods on them.
   class EventSource
   {
      private Object mSource = null;
      private String mEventListenerMethod = null;

      public EventSource( Object pSource, String pEventListenerMethod )
      {
         this.mSource = pSource;
         this.mEventListenerMethod = pEventListenerMethod;
      }

      public Object getSource()
      {
         return this.mSource;
      }

      public String getListenerMethod()
      {
         return this.mEventListenerMethod;
      }

      /**
       * The getClass check lets only EventSource instances match. Sources are compared with the
       * other key's source.equals, so a component that keeps Object's identity equality matches
       * only the very instance that was registered.
       */
      public boolean equals( Object pObject )
      {
         if( this == pObject )
         {
            return true;
         }
         if( ( pObject == null ) || ( pObject.getClass() != this.getClass() ) )
         {
            return false;
         }

         EventSource vEventSource = (EventSource )pObject;
         return vEventSource.getSource().equals(this.mSource) &&
                vEventSource.getListenerMethod().equals(this.mEventListenerMethod);
      }

      /**
       * Consistent with equals, because equal keys have equal source and name hashes; an int
       * overflow of the sum only wraps, which does not affect hashing. A null source or name
       * throws here, so such a key can be neither stored nor looked up.
       */
      public int hashCode()
      {
         return this.mSource.hashCode() +
                this.mEventListenerMethod.hashCode();
      }
   }

   // Describes what to call for a key: the receiver, the callback name and the arguments fixed at
   // registration. The same argument array is passed on every event. It is null for the
   // four-argument registerEvent, and an empty array when the varargs overload gets no extra
   // arguments.
   class EventTarget
   {
      private Object mTarget = null;
      private String mCallbackMethod = null;
      private Object[] mParameters = null;

      public EventTarget( Object pTarget, String pCallbackMethod, Object[] pParameters )
      {
         this.mTarget = pTarget;
         this.mCallbackMethod = pCallbackMethod;
         this.mParameters = pParameters;
      }

      public Object getTarget()
      {
         return this.mTarget;
      }

      public String getCallback()
      {
         return this.mCallbackMethod;
      }

      public Object[] getParameters()
      {
         return this.mParameters;
      }
   }

   // Created by the first registerEvent call and never replaced, so all registrations in the
   // program share one table.
   private static EventHandler mInstance = null;;
   // Holds at most one target per key.
   private Hashtable<EventSource, EventTarget> mEventMap = null;

   // Stores the target with null parameters, so when no callback taking the event exists, the
   // fallback looks for a callback without parameters. Registering the same source and listener
   // method again replaces the earlier target. The returned instance must still be added to the
   // source as a listener.
   public static EventHandler registerEvent( Object pSource,
                                             String pEventListenerMethod,
                                             Object pTarget,
                                             String pEventCallbackMethod )
   {
      if( EventHandler.mInstance == null )
      {
         EventHandler.mInstance = new EventHandler();
      }
      EventHandler.mInstance.addEvent(
         EventHandler.mInstance.createEventSource(
            pSource, pEventListenerMethod ),
         mInstance.createEventTarget(pTarget, pEventCallbackMethod, null ) );
      return EventHandler.mInstance;
   }

   // The same as the four-argument form, but the extra arguments are kept for the fallback call.
   // Example: registerEvent(button, "actionPerformed", panel, "onSave", "draft") first tries
   // panel.onSave(ActionEvent) when the button fires; if that does not exist, it calls
   // panel.onSave(String) with "draft".
   public static EventHandler registerEvent( Object pSource,
                                             String pEventListenerMethod,
                                             Object pTarget,
                                             String pEventCallbackMethod,
                                             Object ... pParameters )
   {
      if( EventHandler.mInstance == null )
      {
         EventHandler.mInstance = new EventHandler();
      }
      EventHandler.mInstance.addEvent(
         EventHandler.mInstance.createEventSource(
            pSource, pEventListenerMethod ),
         EventHandler.mInstance.createEventTarget(
            pTarget, pEventCallbackMethod, pParameters ) );
      return EventHandler.mInstance;
   }

   // Parameter types come from the runtime classes of the arguments, and the lookup needs an exact
   // match. invokeMethod(obj, "setCount", 5) boxes 5 to Integer and so finds only
   // setCount(Integer), not setCount(int); declare the types through invokeMethodWithClass in such
   // cases. With no arguments the array is empty and a method without parameters is sought.
   public static boolean invokeMethod( Object pOwner, String pMethod, Object ... pParameters )
   {
      Class[] vClasses = null;

      if( pParameters != null )
      {
         vClasses = new Class[pParameters.length];
         for( int idx = 0; idx < pParameters.length; idx++ )
         {
            // A null element has no class, so it throws NullPointerException here, before any
            // lookup.
            vClasses[idx] = pParameters[idx].getClass();
         }
      }
      return EventHandler.invokeMethodWithClass( pOwner, pMethod, vClasses, pParameters );
   }

   // getDeclaredMethod searches only the owner's own class, not inherited methods, and matches the
   // given types exactly. Returns true only if the call completed. On a missing method, an access
   // failure or an exception thrown by the method it logs and returns false. Other failures such
   // as a null owner or unsuitable arguments propagate, and the method's return value is
   // discarded.
   public static boolean invokeMethodWithClass( Object pOwner, String pMethod, Class[] pParamterClasses, Object[] pParameters )
   {
      try
      {
         Method vMethod = pOwner.getClass().getDeclaredMethod( pMethod, pParamterClasses );
         // Lets private and package-private callbacks be called; access is changed only when it is
         // not already granted.
         if( !vMethod.isAccessible() )
         {
            vMethod.setAccessible( true );
         }
         vMethod.invoke( pOwner , pParameters );
         return true;
      }
      catch( NoSuchMethodException ex )
      {
         // A null type array stands for a lookup with no parameters, so the message then shows
         // empty parentheses. Example: types {String, Integer} give "void m(class
         // java.lang.String,class java.lang.Integer)", because Class.toString prefixes "class ".
         if( pParamterClasses != null )
         {
            String vClassNames = "";
            for( int idx = 0; idx < pParamterClasses.length; idx++ )
            {
               vClassNames += ( ( idx > 0 ) ? "," : "" ) +
                              pParamterClasses[idx].toString();
            }
            Console.warning("Callback method \"void " + pMethod +"(" + vClassNames + ")\" not found." );
         }
         else
         {
            Console.warning("Callback method \"void " + pMethod +"()\" not found." );
         }
      }
      catch( IllegalAccessException ex )
      {
         Console.error( ex );
      }
      catch( InvocationTargetException ex )
      {
         // Wraps an exception thrown inside the called method; it is logged and the result is
         // false.
         Console.error( ex );
      }
      return false;
   }

   // Private, so the only instance is the one registerEvent creates.
   private EventHandler()
   {
      this.mEventMap = new Hashtable<EventSource, EventTarget>();
   }

   // Hashtable.put replaces the value for an equal key, so the latest registration for a source
   // and listener method wins.
   private void addEvent( EventSource pSource, EventTarget pTarget )
   {
      this.mEventMap.put( pSource, pTarget );
   }

   private EventSource createEventSource( Object pSource, String pEventListenerMethod )
   {
      return new EventSource(pSource, pEventListenerMethod);
   }

   private EventTarget createEventTarget( Object pTarget, String pEventCallbackMethod, Object[] pParameters )
   {
      return new EventTarget( pTarget, pEventCallbackMethod, pParameters );
   }

   // Resolves the callback the same way invokeMethod does, but without logging, and returns null
   // when the target's own class declares no exact match. Pass one event to look for
   // callback(eventClass); pass the stored array to look for the registered signature. A null
   // array means no parameters. Because the event's runtime class is used, a MouseWheelEvent finds
   // callback(MouseWheelEvent) but not callback(MouseEvent).
   private Method findMethod( EventTarget pEventTarget, Object ... pParameters )
   {
      Method vMethod = null;

      try
      {
         Class[] vClasses = null;

         if( pParameters != null )
         {
            vClasses = new Class[pParameters.length];
            for( int idx = 0; idx < pParameters.length; idx++ )
            {
               vClasses[idx] = pParameters[idx].getClass();
            }
         }
         vMethod = pEventTarget.getTarget().getClass().getDeclaredMethod( pEventTarget.getCallback(),
                                                                          vClasses );
         if( !vMethod.isAccessible() )
         {
            vMethod.setAccessible( true );
         }
         return vMethod;
      }
      catch( NoSuchMethodException ex )
      {
         return null;
      }
   }

   // Called for every listener callback. The key is built fresh from the event, so registration
   // and lookup must agree on the source's equals() and on the exact listener method name. Returns
   // what the callback threw, so that a listener method may throw a veto on; otherwise null.
   private Throwable invokeEventMethod( EventSource pEventSource, Object pListenerEvent )
   {
      // Events from sources or listener methods that have no registration end here with no effect.
      EventTarget vEventTarget = this.mEventMap.get( pEventSource );
      Method vMethod;

      if( vEventTarget == null )
      {
         return null;
      }
      try
      {
         // prefer a callback taking the event itself, otherwise use the registered parameters
         vMethod = this.findMethod( vEventTarget, pListenerEvent );
         if( vMethod != null )
         {
            vMethod.invoke( vEventTarget.getTarget(), pListenerEvent );
         }
         else
         {
            // Null stored parameters, from the four-argument registerEvent, look up and invoke a
            // callback without parameters; Method.invoke accepts a null array for such a method.
            vMethod = this.findMethod( vEventTarget, vEventTarget.getParameters() );
            if( vMethod != null )
            {
               vMethod.invoke( vEventTarget.getTarget(), vEventTarget.getParameters() );
            }
            else
            {
               // Sends the lookup failure down the shared warning path. That warning names only
               // the event's class, although the stored-parameter signature was tried as well.
               throw new NoSuchMethodException();
            }
         }
      }
      catch( NoSuchMethodException ex )
      {
         Console.warning( "Callback method \"void " + vEventTarget.getCallback() +
                          "( " + pListenerEvent.getClass() + " )\" not found." );
      }
      catch( IllegalAccessException ex )
      {
         // Reported and swallowed; the result stays null, so nothing reaches the event dispatcher.
         Console.error( ex );
      }
      catch( InvocationTargetException ex )
      {
         // Exceptions thrown inside the callback are logged and not passed back to the event
         // dispatcher; a veto is no error and goes back to the listener method.
         if( !( ex.getCause() instanceof ExpandVetoException || ex.getCause() instanceof PropertyVetoException ) )
         {
            Console.error( ex );
         }
         // Returned for every kind of exception, not only vetoes. Listener methods that ignore the
         // result leave the error logged and nowhere else.
         return ex.getCause();
      }
      return null;
   }

   // Every forwarding method below works this way: the key's source is the event's source and its
   // name is the method's own name. Example: registerEvent(button, "actionPerformed", ...) is
   // matched only here, and a misspelled name never matches.
   public void actionPerformed( ActionEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "actionPerformed" ), pEvent);
   }

   public void ancestorAdded( AncestorEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "ancestorAdded" ), pEvent);
   }

   public void ancestorRemoved( AncestorEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "ancestorRemoved" ), pEvent);
   }

   public void ancestorMoved( AncestorEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "ancestorMoved" ), pEvent);
   }

   public void caretUpdate( CaretEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "caretUpdate" ), pEvent);
   }

   // editingStopped, editingCanceled, stateChanged and columnMarginChanged all receive a
   // ChangeEvent, but their names differ, so each needs its own registration.
   public void editingStopped( ChangeEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "editingStopped" ), pEvent);
   }

   public void editingCanceled( ChangeEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "editingCanceled" ), pEvent);
   }

   public void stateChanged( ChangeEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "stateChanged" ), pEvent);
   }

   public void componentResized( ComponentEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "componentResized" ), pEvent);
   }

   public void componentMoved( ComponentEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "componentMoved" ), pEvent);
   }

   public void componentShown( ComponentEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "componentShown" ), pEvent);
   }

   public void componentHidden( ComponentEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "componentHidden" ), pEvent);
   }

   public void componentAdded( ContainerEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "componentAdded" ), pEvent);
   }

   public void componentRemoved( ContainerEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "componentRemoved" ), pEvent);
   }

   // A DocumentEvent has no source; its Document is the key's source, so registrations for
   // insertUpdate, removeUpdate and changedUpdate name the Document.
   public void insertUpdate( DocumentEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getDocument(), "insertUpdate" ), pEvent);
   }

   public void removeUpdate( DocumentEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getDocument(), "removeUpdate" ), pEvent);
   }

   public void changedUpdate( DocumentEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getDocument(), "changedUpdate" ), pEvent);
   }

   public void exceptionThrown( Exception pEvent )
   {

   }

   public void focusGained( FocusEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "focusGained" ), pEvent);
   }

   public void focusLost( FocusEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "focusLost" ), pEvent);
   }

   // Shares the key "ancestorMoved" with the AncestorEvent method. Because the callback is chosen
   // by the event's class, a target may declare one overload for each event; with only one of
   // them, the other event goes to the stored-parameter fallback.
   public void ancestorMoved( HierarchyEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "ancestorMoved" ), pEvent);
   }

   public void ancestorResized( HierarchyEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "ancestorResized" ), pEvent);
   }

   public void hierarchyChanged( HierarchyEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "hierarchyChanged" ), pEvent);
   }

   public void hyperlinkUpdate( HyperlinkEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "hyperlinkUpdate" ), pEvent);
   }

   public void inputMethodTextChanged( InputMethodEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "inputMethodTextChanged" ), pEvent);
   }

   public void caretPositionChanged( InputMethodEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "caretPositionChanged" ), pEvent);
   }

   public void internalFrameOpened( InternalFrameEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "internalFrameOpened" ), pEvent);
   }

   public void internalFrameClosing( InternalFrameEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "internalFrameClosing" ), pEvent);
   }

   public void internalFrameClosed( InternalFrameEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "internalFrameClosed" ), pEvent);
   }

   public void internalFrameIconified( InternalFrameEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "internalFrameIconified" ), pEvent);
   }

   public void internalFrameDeiconified( InternalFrameEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "internalFrameDeiconified" ), pEvent);
   }

   public void internalFrameActivated( InternalFrameEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "internalFrameActivated" ), pEvent);
   }

   public void internalFrameDeactivated( InternalFrameEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "internalFrameDeactivated" ), pEvent);
   }

   public void itemStateChanged( ItemEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "itemStateChanged" ), pEvent);
   }

   public void keyTyped( KeyEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "keyTyped" ), pEvent);
   }

   public void keyPressed( KeyEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "keyPressed" ), pEvent);
   }

   public void keyReleased( KeyEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "keyReleased" ), pEvent);
   }

   public void intervalAdded( ListDataEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "intervalAdded" ), pEvent);
   }

   public void intervalRemoved( ListDataEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "intervalRemoved" ), pEvent);
   }

   public void contentsChanged( ListDataEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "contentsChanged" ), pEvent);
   }

   public void valueChanged( ListSelectionEvent pEvent )
   {
      // Shares the key "valueChanged" with the tree selection method, so one registration per
      // source covers both, and callback overloads are told apart by event class.
      invokeEventMethod(new EventSource( pEvent.getSource(), "valueChanged" ), pEvent);
   }

   public void menuDragMouseEntered( MenuDragMouseEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "menuDragMouseEntered" ), pEvent);
   }

   public void menuDragMouseExited( MenuDragMouseEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "menuDragMouseExited" ), pEvent);
   }

   public void menuDragMouseDragged( MenuDragMouseEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "menuDragMouseDragged" ), pEvent);
   }

   public void menuDragMouseReleased( MenuDragMouseEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "menuDragMouseReleased" ), pEvent);
   }

   public void menuKeyTyped( MenuKeyEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "menuKeyTyped" ), pEvent);
   }

   public void menuKeyPressed( MenuKeyEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "menuKeyPressed" ), pEvent);
   }

   public void menuKeyReleased( MenuKeyEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "menuKeyReleased" ), pEvent);
   }

   public void menuSelected( MenuEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "menuSelected" ), pEvent);
   }

   public void menuDeselected( MenuEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "menuDeselected" ), pEvent);
   }

   public void menuCanceled( MenuEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "menuCanceled" ), pEvent);
   }

   public void mouseClicked( MouseEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "mouseClicked" ), pEvent);
   }

   public void mousePressed( MouseEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "mousePressed" ), pEvent);
   }

   public void mouseReleased( MouseEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "mouseReleased" ), pEvent);
   }

   public void mouseEntered( MouseEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "mouseEntered" ), pEvent);
   }

   public void mouseExited( MouseEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "mouseExited" ), pEvent);
   }

   public void mouseDragged( MouseEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "mouseDragged" ), pEvent);
   }

   public void mouseMoved( MouseEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "mouseMoved" ), pEvent);
   }

   public void mouseWheelMoved( MouseWheelEvent pEvent )
   {
      // The event's class is MouseWheelEvent here, so a callback declared for MouseEvent is not
      // found and the stored-parameter fallback is used.
      invokeEventMethod(new EventSource( pEvent.getSource(), "mouseWheelMoved" ), pEvent);
   }

   public void popupMenuWillBecomeVisible( PopupMenuEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "popupMenuWillBecomeVisible" ), pEvent);
   }

   public void popupMenuWillBecomeInvisible( PopupMenuEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "popupMenuWillBecomeInvisible" ), pEvent);
   }

   public void popupMenuCanceled( PopupMenuEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "popupMenuCanceled" ), pEvent);
   }

   public void propertyChange( PropertyChangeEvent pEvent )
   {
      // Also receives a PropertyChangeEvent, but it is kept apart from vetoableChange by its name;
      // only vetoableChange passes a veto back.
      invokeEventMethod(new EventSource( pEvent.getSource(), "propertyChange" ), pEvent);
   }

   public void columnAdded( TableColumnModelEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "columnAdded" ), pEvent);
   }

   public void columnRemoved( TableColumnModelEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "columnRemoved" ), pEvent);
   }

   public void columnMoved( TableColumnModelEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "columnMoved" ), pEvent);
   }

   public void columnMarginChanged( ChangeEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "columnMarginChanged" ), pEvent);
   }

   public void columnSelectionChanged( ListSelectionEvent pEvent )
   {
      // Uses the ListSelectionEvent class like valueChanged, but its key name differs, so it needs
      // its own registration.
      invokeEventMethod(new EventSource( pEvent.getSource(), "columnSelectionChanged" ), pEvent);
   }

   public void tableChanged( TableModelEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "tableChanged" ), pEvent);
   }

   public void treeExpanded( TreeExpansionEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "treeExpanded" ), pEvent);
   }

   public void treeCollapsed( TreeExpansionEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "treeCollapsed" ), pEvent);
   }

   public void treeNodesChanged( TreeModelEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "treeNodesChanged" ), pEvent);
   }

   public void treeNodesInserted( TreeModelEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "treeNodesInserted" ), pEvent);
   }

   public void treeNodesRemoved( TreeModelEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "treeNodesRemoved" ), pEvent);
   }

   public void treeStructureChanged( TreeModelEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "treeStructureChanged" ), pEvent);
   }

   public void valueChanged( TreeSelectionEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "valueChanged" ), pEvent);
   }

   // A veto thrown by the callback is thrown on, so the tree stays as it is.
   public void treeWillExpand( TreeExpansionEvent pEvent ) throws ExpandVetoException
   {
      // Any other exception from the callback has already been logged and is dropped, so expansion
      // goes on.
      Throwable vThrown = invokeEventMethod(new EventSource( pEvent.getSource(), "treeWillExpand" ), pEvent);
      if( vThrown instanceof ExpandVetoException ) throw (ExpandVetoException )vThrown;
   }

   public void treeWillCollapse( TreeExpansionEvent pEvent ) throws ExpandVetoException
   {
      // Same as treeWillExpand: an ExpandVetoException from the callback is thrown on and stops
      // the collapse, and other exceptions end at the log.
      Throwable vThrown = invokeEventMethod(new EventSource( pEvent.getSource(), "treeWillCollapse" ), pEvent);
      if( vThrown instanceof ExpandVetoException ) throw (ExpandVetoException )vThrown;
   }

   public void undoableEditHappened( UndoableEditEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "undoableEditHappened" ), pEvent);
   }

   // A veto thrown by the callback is thrown on, so the bean keeps its value.
   public void vetoableChange( PropertyChangeEvent pEvent ) throws PropertyVetoException
   {
      // Any other exception from the callback has already been logged and is dropped, so the
      // change goes ahead.
      Throwable vThrown = invokeEventMethod(new EventSource( pEvent.getSource(), "vetoableChange" ), pEvent);
      if( vThrown instanceof PropertyVetoException ) throw (PropertyVetoException )vThrown;
   }

   public void windowGainedFocus( WindowEvent pEvent )
   {
      // windowGainedFocus and windowLostFocus come from WindowFocusListener, while the window
      // methods below come from WindowListener. All use the window event's source as the key's
      // source.
      invokeEventMethod(new EventSource( pEvent.getSource(), "windowGainedFocus" ), pEvent);
   }

   public void windowLostFocus( WindowEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "windowLostFocus" ), pEvent);
   }

   public void windowOpened( WindowEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "windowOpened" ), pEvent);
   }

   public void windowClosing( WindowEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "windowClosing" ), pEvent);
   }

   public void windowClosed( WindowEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "windowClosed" ), pEvent);
   }

   public void windowIconified( WindowEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "windowIconified" ), pEvent);
   }

   public void windowDeiconified( WindowEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "windowDeiconified" ), pEvent);
   }

   public void windowActivated( WindowEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "windowActivated" ), pEvent);
   }

   public void windowDeactivated( WindowEvent pEvent )
   {
      invokeEventMethod(new EventSource( pEvent.getSource(), "windowDeactivated" ), pEvent);
   }

   public void windowStateChanged( WindowEvent pEvent )
   {
      // From WindowStateListener. Like every method above, it ignores the value invokeEventMethod
      // returns.
      invokeEventMethod(new EventSource( pEvent.getSource(), "windowStateChanged" ), pEvent);
   }
}
