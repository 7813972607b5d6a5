/*
 * Base SwingWorker for request/reply exchanges with the device. A subclass registers mComListener
 * with the message monitor and calls a send method, which sends a command and blocks the worker
 * thread until a message arrives or the timeout passes. The listener runs on the receiving thread:
 * it keeps the first acceptable message in mAnswer, appends every message to mHistory, and wakes
 * the waiting sender. mHasAnswer, mAnswer and the filter fields are shared by both threads, so
 * every send method clears mHasAnswer before the command goes out.
 */
package ldl.app;

import java.util.ArrayList;

import javax.swing.SwingWorker;

import ldl.com.layer.IComListener;
import ldl.com.layer.IGenericCom;
import ldl.util.Utils;
import ldl.view.ApplicationFrame;

public abstract class ModelWorker<E,V> extends SwingWorker<Boolean,V>
{
    private final ApplicationFrame mApp;
    protected final ArrayList<E> mHistory = new ArrayList<>();
    protected final IComListener<E> mComListener = new ComListener();
    protected boolean mHasAnswer = false;
    protected E mAnswer;
    private String mFilter = "";
    private boolean mHasFilter = false;

    public ModelWorker(ApplicationFrame app) {
        mApp = app;
    }

    public ApplicationFrame getApplication() {
        return(mApp);
    }

    public IGenericCom getCom() {
        return(mApp.getCom());
    }

    /**
     * Keeps the first message after a reset, or the first matching mFilter while a filter is set;
     * later messages only go into the history, but each one still wakes the waiter.
     */
    private final class ComListener implements IComListener<E>
    {
        @Override
        public void fireMessage(E msg) {
            if(!mHasAnswer) {
                if(mHasFilter) {
                    if(!msg.toString().matches(mFilter)) {
                        return;
                    }
                }
                mHasAnswer = true;
                mAnswer = msg;
            }
            // Here this is the same object as mComListener, so notify wakes a sender blocked in
            // wait on it.
            synchronized(this) {
                mHistory.add(msg);
                notify();
            }
        }
    }

    protected boolean sendCheck(String cmd, String regex)
    {
        return sendCheck(cmd, regex, 500);
    }

    /**
     * True only if a message came within the timeout and the first one matches regex in full; the
     * wait ends at the first message, and an interrupt returns false.
     */
    protected boolean sendCheck(String cmd, String regex, long timeOut)
    {
        log("SDCK > " + cmd);
        mHasFilter = false;
        mHasAnswer = false;
        mAnswer = null;
        getCom().sendCommand(cmd);

        synchronized(mComListener) {
            try {
                mComListener.wait(timeOut);
            } catch(InterruptedException ex) {
                Utils.debug(getClass(), "sendCheck", ex);
                return false;
            }
        }
        return mHasAnswer && mAnswer.toString().matches(regex);
    }
    
    protected boolean sendWait(String cmd)
    {
        return sendWait(cmd, 500);
    }

    /**
     * Succeeds on any message within the timeout, whatever its content.
     */
    protected boolean sendWait(String cmd, long timeOut)
    {
        log("SDWT > " + cmd);
        mHasFilter = false;
        mHasAnswer = false;
        mAnswer = null;
        getCom().sendCommand(cmd);

        synchronized(mComListener) {
            try {
                mComListener.wait(timeOut);
            } catch(InterruptedException ex) {
                Utils.debug(getClass(), "sendWait", ex);
                return false;
            }
        }
        return mHasAnswer;
    }
    
    /**
     * Does not wait, and mAnswer keeps its previous value.
     */
    protected void send(String cmd)
    {
        log("SEND > " + cmd);
        mHasFilter = false;
        mHasAnswer = false;
        getCom().sendCommand(cmd);
    }

    protected boolean sendCheckPending(String cmd, String pending, String end)
    {
        return sendCheckPending(cmd, pending, end, 500);
    }

    /**
     * Reads replies in arrival order from a cleared history, waiting only when none is unread. It
     * keeps reading while a line matches pending but not end, and succeeds if the line it stops on
     * matches end. Example: pending replies, then an end reply, succeed; a timeout with nothing
     * new, or a line matching neither, returns false.
     */
    protected boolean sendCheckPending(String cmd, String pending,
                                       String end, long timeOut)
    {
        log("SCKP > " + cmd);
        int next = 0;
        synchronized(mComListener) {
            mHistory.clear();
        }
        mHasFilter = false;
        mHasAnswer = false;
        getCom().sendCommand(cmd);

        do {
            mAnswer = null;
            synchronized(mComListener) {
                try {
                    if(next == mHistory.size()) {
                        mComListener.wait(timeOut);
                    }
                } catch(InterruptedException ex) {
                    Utils.debug(getClass(), "sendCheckPending", ex);
                    return false;
                }
                // every line received since the command, in order
                if(next < mHistory.size()) {
                    mAnswer = mHistory.get(next++);
                }
            }
            if(null == mAnswer) {
                return false;
            }
        } while(mAnswer.toString().matches(pending) &&
                !mAnswer.toString().matches(end));
        return mAnswer.toString().matches(end);
    }

    protected boolean sendCheckFilter(String cmd, String regex)
    {
        return sendCheckFilter(cmd, regex, 500);
    }

    protected boolean sendCheckFilter(String cmd, String regex, long timeOut)
    {
        log("SCKF > " + cmd);
        // The listener ignores lines that don't match regex, so mAnswer can only hold a matching
        // line; the filter is cleared again after the wait.
        mFilter = regex;
        mHasFilter = true;
        mHasAnswer = false;
        mAnswer = null;
        getCom().sendCommand(cmd);

        synchronized(mComListener) {
            try {
                mComListener.wait(timeOut);
            } catch(InterruptedException ex) {
                Utils.debug(getClass(), "sendCheckFilter", ex);
                return false;
            }
        }
        mHasFilter = false;
        return mHasAnswer;
    }
    
    public void log(String log) {
        System.out.println(log);
    }
    
    public static interface WorkerListener
    {
        public void fireContextChanged(WorkerContext context);
    }
    
    public void contextChanged(String cause) {
        contextChanged(cause, null, null);
    }
    
    public void contextChanged(String cause, Object info) {
        contextChanged(cause, null, info);
    }
    
    public void contextChanged(String cause, String property) {
        contextChanged(cause, property, null);
    }
    
    /**
     * Each change reaches the application on a new thread, so the worker never blocks on the
     * receiver, and separate changes may arrive in any order.
     */
    public void contextChanged(String cause, String property, Object info) {
        final WorkerContext wc =
                new WorkerContext(cause, property, info);
        
        new Thread() {
            @Override
            public void run() {
                mApp.fireContextChanged(wc);
            }
        }.start();
    }
}
