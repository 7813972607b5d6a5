package ldl.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.Timer;

import ldl.util.Constants;

/**
 * The {@link ConnectionLabel} class.
 * <br>
 * <p>
 * Implements a 'status' {@link JLabel} which displays all needed information on
 * connection status
 * </p>
 * 
 *
 */
public class ConnectionLabel extends JLabel implements Constants {


    // ------------------------------------ Private data ---------------------------------

    

	/** Number of connection icons in the icon batch */
    private static final int NB_ICONS = 8;

    /** The connection icons */
    private final Icon[] mIcons;

    /** The current working icon index */
	private int mIconIndex;
    
	/** The icon timer */
	private final Timer mIconTimer;
	
	/* ------------------------- Public methods ------------------------ */
	
	/**
	 * Default constructor.
	 */
	public ConnectionLabel() {
		super("Connecting...");
		
		mIcons = new Icon[NB_ICONS];
		mIconIndex = 0;
		mIconTimer = new Timer(80, new IconAction());
		
		for (int i = 0; i < NB_ICONS; i++) {
            mIcons[i] = new ImageIcon(getClass().getResource("/ldl/view/resources/led" + i + ".png"));
        }
        mIconTimer.start();
	}
	
	/** Put it into disconnected mode. */
	public void disconnected() {
		disconnected("Connecting...");
	}
	
	/** Put it into disconnected mode. */
	public void disconnected(String _message) {
		disconnected(_message, null);
	}
	
	/** Put it into disconnected mode. */
	public void disconnected(Icon _icon) {
		disconnected("Connecting...", _icon);
	}
	
	/** Put it into disconnected mode. */
	public void disconnected(String _message, Icon _icon) {
		setText(_message);
        if(null != _icon) {
            setIcon(_icon);
            mIconTimer.stop();
        } else {
        	mIconIndex=0;
            mIconTimer.start();
        }
	}
	
	/** Puts it into 'connected mode.' */
	public void connected() {
		connected("Connected");
	}
	
	/** Puts it into 'connected mode.' */
	public void connected(String _message) {
		connected(_message, ICON_OK);
	}
	
	/** Puts it into 'connected mode.' */
	public void connected(Icon _icon) {
		connected("Connected", _icon);
	}
	
	/** Puts it into 'connected mode.' */
	public void connected(String _message, Icon _icon) {
		mIconTimer.stop();
		setIcon(_icon);
		setText(_message);
	}
	
	/* ------------------------- Private methods ------------------------ */
    
    private class IconAction implements ActionListener {
        @Override
        public void actionPerformed(final ActionEvent e) {
            mIconIndex = (mIconIndex + 1) % NB_ICONS;
            setIcon(mIcons[mIconIndex]);
        }
    }


}
