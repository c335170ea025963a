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
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

/**
 * A progress indicator that consists of a JProgressbar. It is displayed by using the {@link #executeCallback(Object, String)}
 * method which executes a callback method. The callback method is expected to set the progress incrementally during the
 * execution. It is your effort to set progress to 100 when your background task has finished to remove the progress indicator
 * from the ui. The {@link #setProgress(int)} method can be used for this.
 * @see Window
 * @see JProgressBar
 */
public class ProgressIndicatorV2
{
    /* @property mWindow holds the window */
    protected Window mWindow;

    /* @property mIndicator holds the progress indicator */
    protected JProgressBar mIndicator;

    /* @property mWorker holds the worker thread */
    protected ProgressWorker mWorker;

    /* @property mStatus holds the progress status */
    protected Status mStatus;

    /* @property mProgress holds the progress value */
    protected int mProgress;

    /** 
     * Type for the status of the indicator.
     * STARTED is set to the indicator when the progress is started.
     * FINISHED is set to the indicator when the progress is finished. 
     */
    public enum Status
    {
        /** Status STARTED. */
        STARTED,
        /** Status FINISHED. */
        FINISHED
    };



    /**
     * Worker thread class that has the capability to execute a predefined callback function during its actual running.
     * @note The callback function is expected to set the progress to 100 when its execution is finished!
     */
    private class ProgressWorker extends SwingWorker<Void, Void>
    {
        /** Object which owens the callback method. */
        private Object mCallbackOwner = null;
        /** Callback method which is to be executed. */
        private String mCallbackMethod = null;
        /** Parameters that are passed to the callback. */
        private Object[] mCallbackParams = null;


        /**
         * Registers a callback method with all its parameters.
         * @param pCallbackOwner Object which owens the method. Where to look for the method later!
         * @param pCallbackMethod method to be executed.
         * @param pCallbackParams parameters that are to be found in the method.
         */
        public void registerCallback(Object pCallbackOwner, String pCallbackMethod, Object... pCallbackParams)
        {
            mCallbackOwner = pCallbackOwner;
            mCallbackMethod = pCallbackMethod;
            mCallbackParams = pCallbackParams;
        }


        /** (non-Javadoc)
         * @see javax.swing.SwingWorker#doInBackground()
         */
        @Override
        protected Void doInBackground()
        {
            // The callback runs on its own plain thread while this worker thread only polls
            // mProgress, so the callback can block for as long as it likes without stopping the
            // polling.
            Thread vThread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // A null array makes getDeclaredMethod look for a method without
                        // parameters.
                        Class<?>[] vClasses = null;
                        if ( mCallbackParams != null)
                        {
                            vClasses = new Class[mCallbackParams.length];
                            for( int idx = 0; idx < mCallbackParams.length; idx ++)
                            {
                                // Parameter types are the runtime classes of the arguments, so the
                                // callback must declare exactly those types (Integer, not int),
                                // and no argument may be null.
                                vClasses[idx] = mCallbackParams[idx].getClass();
                            }
                        }
                        // getDeclaredMethod only finds methods declared on the owner's own class,
                        // not inherited ones.
                        Method vMethod = mCallbackOwner.getClass().getDeclaredMethod(mCallbackMethod, vClasses);
                        if ( vMethod.isAccessible() == false)
                        {
                            // This lets private callback methods be invoked.
                            vMethod.setAccessible(true);
                        }
                        vMethod.invoke(mCallbackOwner, mCallbackParams);
                    }
                    catch (NoSuchMethodException ex)
                    {
                        // Failures are logged and finish the indicator, since a callback that
                        // did not run or stopped will never set the progress to 100.
                        Console.error(ex);
                        mStatus = Status.FINISHED;
                    }
                    catch (IllegalAccessException ex)
                    {
                        Console.error(ex);
                        mStatus = Status.FINISHED;
                    }
                    catch (InvocationTargetException ex)
                    {
                        Console.error(ex);
                        mStatus = Status.FINISHED;
                    }
                }
                
            });

            // Resets the worker's bound "progress" property before polling starts.
            setProgress(0);
            mStatus = Status.STARTED;
            vThread.start();
            // Ends only when mStatus is FINISHED, set either here, by the outer setProgress(100)
            // (exactly 100 is needed) or by a failed callback.
            while (mStatus != Status.FINISHED)
            {
                // SwingWorker.setProgress accepts only 0 to 100 and fires "progress" on the event
                // thread only when the value changes; the listener then updates the bar.
                setProgress(mProgress);
                if (mProgress == 100)
                {
                    mStatus = Status.FINISHED;
                }
                
                // Polling every 500 ms means the bar updates at most twice a second and the window
                // closes up to half a second after progress reaches 100.
                try
                {
                    // Sleep a little.
                    Thread.sleep(500);
                }
                catch (InterruptedException ex)
                {
                    // An interruption is only logged; the loop keeps polling.
                    Console.error(ex);
                }
            }

            return(null);
        }


        /*
         * (non-Javadoc)
         * @see javax.swing.SwingWorker#done()
         */
        @Override
        protected void done()
        {
            // Runs on the event thread. Old and new values are both null, which
            // PropertyChangeSupport still fires, so the listener closes the window.
            firePropertyChange("done", null, null);
        }
    }


    /**
     * Constructor for this class. It creates the JProgressbar and adds it to a Window instance. 
     * @param pParent parent component of the window in which the JProgressbar is displayed. Set to null to place the window centered on the screen.
     */
    public ProgressIndicatorV2(Window pParent)
    {
        this(pParent, null);
    }


    /**
     * Constructor for this class. It creates the JProgressbar and adds it to a Window instance. 
     * In this case a information text is added below the JProgressbar to tell the user what is
     * happening at the moment.
     * @param pParent parent component of the window in which the JProgressbar is displayed. Set to null to place the window centered on the screen.
     * @param pProgressMsg information text to be displayed below the JProgressbar.
     */
    public ProgressIndicatorV2(Window pParent, String pProgressMsg)
    {
        mWindow = null;
        mIndicator = null;
        mWorker = null;
        mStatus = null;
        mProgress = 0;

        // The 0 to 100 range matches the SwingWorker progress range, so progress values map
        // straight onto the bar.
        mIndicator = new JProgressBar();
        mIndicator.setIndeterminate(false);
        mIndicator.setStringPainted(true);
        mIndicator.setValue(0);
        mIndicator.setMinimum(0);
        mIndicator.setMaximum(100);
        // One column; a second row is added only when a message is given, and the window grows
        // from 30 to 50 px to hold it.
        NaturalLayout vLayout = new NaturalLayout(1, pProgressMsg == null ? 1 : 2);
        vLayout.setMargin(5);
        vLayout.setSpacing(5);
        int vWinHeight = pProgressMsg == null ? 30 : 50;
        mWindow = new Window(pParent);
        mWindow.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        mWindow.setUndecorated(true);
        mWindow.setSize(250, vWinHeight);
        mWindow.setLocationRelativeTo(pParent);
        mWindow.setLayout(vLayout);
        mWindow.add(mIndicator, "0,0,C,C");
        if (pProgressMsg != null)
        {
            mWindow.add(new JLabel(pProgressMsg), "0,1,C,C");
        }
        // One worker per indicator; a SwingWorker runs doInBackground at most once, so each
        // instance can execute only one callback.
        mWorker = new ProgressWorker();
        mWorker.addPropertyChangeListener(new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent pEvent)
            {
                if ( pEvent.getPropertyName().equals("progress"))
                {
                    // The SwingWorker "progress" property always carries an Integer.
                    int vProgress = (Integer)pEvent.getNewValue();
                    mIndicator.setValue(vProgress);
                }
                else if ( pEvent.getPropertyName().equals("done"))
                {
                    mWindow.close();
                }
            }
        });
    }


    /**
     * Starts the execution of the callback method and a particular progress indicator for the execution.
     * @param pCallbackOwner Object which owens the method. Where to look for the method later!
     * @param pCallbackMethod method to be executed.
     */
    public void executeCallback(Object pCallbackOwner, String pCallbackMethod)
    {
    	// The cast passes a null array rather than an array holding one null, so a method without
    	// parameters is looked up.
    	executeCallback(pCallbackOwner, pCallbackMethod, (Object[])null);
    }

    
    /**
     * Starts the execution of the callback method and a particular progress indicator for the execution.
     * @param pCallbackOwner Object which owens the method. Where to look for the method later!
     * @param pCallbackMethod method to be executed.
     * @param pCallbackParams parameters that are to be found in the method.
     */
    public void executeCallback(Object pCallbackOwner, String pCallbackMethod, Object... pCallbackParams)
    {
        mWorker.registerCallback(pCallbackOwner, pCallbackMethod, pCallbackParams);
        // execute returns at once; the callback runs in the background while the window is shown.
        mWorker.execute();
        if ( mWindow != null)
        {
            mWindow.open();
        }
    }


    /**
     * Retrieves the current status of the indicator.
     * @return the current indicator status.
     */
    public Status getStatus()
    {
        return(mStatus);
    }


    /**
     * Set the progress for the indicator.
     * @param pProgress new value to be set to the executing indicator.
     * @note When the indicator reports 100 % progress it stops working and automatically closes the progress dialog.
     */
    public void setProgress(int pProgress)
    {
        mProgress = pProgress;
        if ( mProgress == 100)
        {
            // The poll loop may stop before it pushes 100 to the bar; the window still closes
            // through "done".
            mStatus = Status.FINISHED;
        }
    }


    /**
     * Enquire the actual progress of the indicator. 
     * @return the current state of the progress.
     */
    public int getProgress()
    {
        return(mProgress);
    }
}
