package at.renbetix.toolchain.lib.applicationfwk.ui.widgets;

import at.renbetix.toolchain.lib.applicationfwk.ui.Window;
import at.renbetix.toolchain.lib.applicationfwk.ui.layout.NaturalLayout;
import at.renbetix.toolchain.lib.util.Console;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.BorderFactory;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

/** Software       ToolChain
  * class          ProgressIndicator
  * description    displays a user-indicating window with a message string and a progress bar
                   to show the user that an operation is running in background. can execute a callback method
*/
public class ProgressIndicator {

    protected Window mWindow = null;
    protected JProgressBar mIndicator = null;
    protected ProgressWorker mWorker = null;
    /**
     * Static, so each new instance replaces the previous one as the target of closeProgressWindow.
     */
    private static ProgressIndicator mCurrInstance = null;

    private class ProgressWorker extends SwingWorker<Void, Void> {

        private Object mCallbackOwner = null;
        private String mCallbackMethod = null;
        private Object[] mCallbackParams = null;

        private boolean mIsFinished = false;

        public ProgressWorker() {
            super();
        }

        public void registerCallback(Object pCallbackOwner, String pCallbackMethod, Object... pCallbackParams) {
            mCallbackOwner = pCallbackOwner;
            mCallbackMethod = pCallbackMethod;
            mCallbackParams = pCallbackParams;
        }

        @Override
        protected Void doInBackground() {
            try {
                // Parameter types are taken from the runtime classes of the arguments, so they
                // must match the declaration exactly. An Integer argument finds only an Integer
                // parameter, not int or Number. A null element cannot be typed. A null array looks
                // up a method with no parameters.
                Class[] vClasses = null;
                if (mCallbackParams != null) {
                    vClasses = new Class[mCallbackParams.length];
                    for (int idx = 0; idx < mCallbackParams.length; idx++) {
                        vClasses[idx] = mCallbackParams[idx].getClass();
                    }
                }
                // Only methods declared on the owner's own class are found, not inherited ones.
                // setAccessible also allows private methods.
                Method vMethod = mCallbackOwner.getClass().getDeclaredMethod(mCallbackMethod, vClasses);
                if (!vMethod.isAccessible()) {
                    vMethod.setAccessible(true);
                }
                vMethod.invoke(mCallbackOwner, mCallbackParams);
                // This is set only after a successful invocation. Failures are logged, and done
                // still closes the window.
                mIsFinished = true;
            }
            catch (NoSuchMethodException ex) {
                Console.error(ex);
            }
            catch (IllegalAccessException ex) {
                Console.error(ex);
            }
            catch (InvocationTargetException ex) {
                Console.error(ex);
            }
            return null;
        }

        @Override
        protected void done() {
            // A custom "done" property, separate from SwingWorker's own "state" property. The
            // listener in the constructor matches this exact name.
            this.firePropertyChange("done", null, null);
        }

        public boolean isFinished() {
            return mIsFinished;
        }
    }

    /** creates a progress indicator window showing a progress bar with empty text */
    public ProgressIndicator(Window pParent) {
        this(pParent, "");
    }

    /** creates a progress indicator window showing a progress bar with user-defined text
      * @param pParent parent window to calculate position relative to
      * @param pProgressMsg progress message to display on progress bar
    */
    public ProgressIndicator(Window pParent, String pProgressMsg) {
        mCurrInstance = this;

        mIndicator = new JProgressBar();
        mIndicator.setIndeterminate(true);
        mIndicator.setStringPainted(true);
        mIndicator.setValue(0);
        mIndicator.setString(pProgressMsg);

        NaturalLayout vLayout = new NaturalLayout(1,1);
        vLayout.setMargin(5);
        vLayout.setSpacing(0);

        mWindow = new Window(pParent);
        mWindow.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        mWindow.setUndecorated(true);
        mWindow.setSize(250, 30);
        mWindow.setLocationRelativeTo(pParent);
        mWindow.setLayout(vLayout);
        mWindow.add(mIndicator, "0,0,C,C");

        // A SwingWorker runs only once, so each indicator supports a single executeCallback.
        mWorker = new ProgressWorker();
        mWorker.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent pEvent) {
                if (pEvent.getPropertyName().equals("done")) {
                    mWindow.close();
                }
            }
        });
    }

    /** executes a callback function as a SwingWorker in Background
        therefore you don't have to create an object from it // alternative usage of mWorker.registerCallback and mWorker.execute()
      * @param pCallbackOwner object having the callback method
      * @param pCallbackMethod name of the method to be executed in background
    */
    public void executeCallback(Object pCallbackOwner, String pCallbackMethod) {
        // The null becomes the varargs array itself, so the callback is looked up with no
        // parameters.
        executeCallback(pCallbackOwner, pCallbackMethod, null);
    }

    /** executes a callback method after an optional delay before showing the indicator
      * @param pWaitSecBeforeShow time to wait in seconds before ProgressIndicator gets shown
      * @param pCallbackOwner object having the callback method
      * @param pCallbackMethod name of the method to be executed in background
    */
    public void executeCallback(double pWaitSecBeforeShow, Object pCallbackOwner, String pCallbackMethod) {
        executeCallback(pWaitSecBeforeShow, pCallbackOwner, pCallbackMethod, null);
    }

    /** executes a callback method and allows to add parameters to method call
      * @param pCallbackOwner object having the callback method
      * @param pCallbackMethod name of the method to be executed in background
      * @param pCallbackParams contains all parameters for the callback method
    */
    public void executeCallback(Object pCallbackOwner, String pCallbackMethod, Object... pCallbackParams) {
        executeCallback(0, pCallbackOwner, pCallbackMethod, pCallbackParams);
    }

    /** executes a callback method and allows to add parameters to method call
      * @param pWaitSecBeforeShow time to wait in seconds before ProgressIndicator gets shown
      * @param pCallbackOwner object having the callback method
      * @param pCallbackMethod name of the method to be executed in background
      * @param pCallbackParams contains all parameters for the callback method
    */
    public void executeCallback(double pWaitSecBeforeShow, Object pCallbackOwner, String pCallbackMethod, Object... pCallbackParams) {
        // The callback must be registered before execute starts the background thread.
        mWorker.registerCallback(pCallbackOwner, pCallbackMethod, pCallbackParams);
        mWorker.execute();
        if (pWaitSecBeforeShow > 0) {
            try {
                // This blocks the calling thread; 0.5 seconds becomes 500 ms. If the callback
                // finishes within the delay, the window is never opened.
                Thread.sleep(Math.round(pWaitSecBeforeShow * 1000));
            } catch (InterruptedException ex) {
                Console.error(ex);
            }
        }
        if (mWindow != null && !mWorker.isFinished()) {
            mWindow.open();
        }
    }

    /** closes the ProgressIndicator window with current instance call (usable for non-ProgressIndicator implementing classes) */
    public static void closeProgressWindow() {
        if (mCurrInstance == null) { return; }
        // Only the most recently constructed indicator's window is closed.
        mCurrInstance.mWindow.close();
    }

    /* Deprecated Methods */

    @Deprecated
    public void show(String pText) {
        mIndicator.setString(pText);
        mWindow.open();
    }

    @Deprecated
    public void dispose() {
        mWindow.close();
    }
}
