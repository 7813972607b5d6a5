/*
 * Routes each incoming text line from the communication layer to listeners by its form. Lines
 * matching the diagnostic pattern, or starting with the configuration prefix, go to the single
 * configuration listener. Sniff lines go to every registered sniff listener, and lines with the
 * DCU prefix go to the single DCU listener. The tests run in that order, so a line stops at its
 * first match, and a line matching none is dropped.
 */
package ldl.app;

import java.util.ArrayList;

import ldl.com.layer.IComListener;
import ldl.com.layer.IComMonitor;
import ldl.com.msg.SniffMessage;
import ldl.util.Constants;

public class ComMonitor implements IComMonitor, Constants
{
    private IComListener<String> mConfListener;
    private IComListener<String> mDcuListener;
    private final ArrayList<IComListener<SniffMessage>> mSniffListeners
            = new ArrayList<>();

    @Override
    public void fireMessage(String msg) {
        if(msg.matches(MSG_REGEX_DIAG)) {
            System.out.println("DIAG < " + msg);
            if(null != mConfListener) {
                mConfListener.fireMessage(msg);
            }
        } else if(msg.matches(MSG_REGEX_SNIFF)) {
            System.out.println("SNIF < " + msg);
            for(IComListener<SniffMessage> l: mSniffListeners) {
                // A new SniffMessage is parsed for each listener, so listeners never share an
                // instance.
                SniffMessage sniff = new SniffMessage(msg);
                l.fireMessage(sniff);
            }
        } else if(msg.startsWith(MSG_DCU)) {
            System.out.println("DCU  < " + msg);
            if(null != mDcuListener) {
                mDcuListener.fireMessage(msg);
            }
        } else if(msg.startsWith(MSG_CONF)) {
            System.out.println("DIAG < " + msg);
            if(null != mConfListener) {
                mConfListener.fireMessage(msg);
            }
        }
    }

    /**
     * Each channel holds one listener; setting replaces the previous one, and null stops delivery,
     * as the workers do when they finish.
     */
    public void setConfListener(IComListener<String> listener) {
        mConfListener = listener;
    }

    public void setDcuListener(IComListener<String> listener) {
        mDcuListener = listener;
    }

    /**
     * Duplicates, by equals, are refused; the result tells whether the listener was added.
     */
    public boolean addSniffListener(IComListener<SniffMessage> listener) {
        if(!mSniffListeners.contains(listener)) {
            mSniffListeners.add(listener);
            return true;
        }
        return false;
    }

    public boolean removeSniffListener(IComListener<SniffMessage> listener) {
        return mSniffListeners.remove(listener);
    }
}
