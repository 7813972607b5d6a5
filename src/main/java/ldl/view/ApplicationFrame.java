package ldl.view;

import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.swing.JFrame;

import ldl.app.ModelWorker;
import ldl.app.WorkerContext;
import ldl.com.layer.IGenericCom;
import ldl.util.Utils;
import ldl.util.XmlBuilder;

import org.jdom2.Element;

/**
 * Generic Frame implementation for every LDL application.<br>
 * The {@link ApplicationFrame} abstracts some of the root operations :
 * <ul>
 * <li>Dealing with properties</li>
 * <li>Identifying version numbers</li>
 * <li>Loading and managing connections</li>
 * <li>Implementing icon batch</li>
 * <li>Implementing a standard 'about' dialog</li>
 * </ul>
 * <br>
 * 
 */
public class ApplicationFrame extends JFrame implements ModelWorker.WorkerListener {
	/** Current connection */
	protected IGenericCom	mCom;

	/** Current working file */
	protected File			mConfFile;

	/** Application properties */
	protected final Element	mProperties;

	/** Application name */
	protected String		mAppName;

	/** About box modal window. */
	protected AboutBox		mAboutBox;
	
	/** Defines if there is any modification to save. */
	protected boolean   	mPendingModifications;

	/**
	 * Default constructor, used to use default LDL application icons.
	 */
	public ApplicationFrame() {
		this(Utils.getLDLIcons());
	}

	/**
	 * Main constructor.
	 * 
	 * @param _icons
	 *            Parameter used to set the LDL icon batch.
	 * @see List
	 */
	public ApplicationFrame(List<Image> _icons) {
		super();
		
		mPendingModifications = false;
		
		// Get properties from the related XML
		mProperties = XmlBuilder.openXML(getClass().getResourceAsStream("/ldl/view/resources/properties.xml"));

		// If properties can't be accessed, we leave with something meaningful
		if (null == mProperties) {
			mAppName = "Missing properties.xml idiot!";
		} else {
			// Get the date build from the MANIFEST.MF
			String className = ApplicationFrame.class.getSimpleName() + ".class";
			String classPath = ApplicationFrame.class.getResource(className).toString();
			String manifestPath = classPath.substring(0, classPath.lastIndexOf("!")+1)+"/META-INF/MANIFEST.MF";
			String buildDate = null;
			try {
				Manifest manifest = new Manifest(new URL(manifestPath).openStream());
				Attributes attr = manifest.getMainAttributes();
				buildDate = attr.getValue("Built-Date");
			} catch (IOException _x) {}
			
			// Get name from props
			Element app = mProperties.getChild("Application");
			mAppName = app.getAttributeValue("name");

			// Get version from props
			String version = app.getAttributeValue("version");
			if (null != version) mAppName += " " + version;

			// If date build
			if (null != buildDate) mAppName += " - " + buildDate;
		}

		// Set the window title
		setTitle(mAppName);

		// Set the icons
		setIconImages(_icons);

		// Window listener
		addWindowListener(new ExitListener());
	}
	
	public File getFile() {
		return mConfFile;
	}
	
	public boolean hasPendingModifications() {
		return mPendingModifications;
	}
	
	public void updateTitle(boolean modif) {
		mPendingModifications = modif;
		if(null == mConfFile)
			setTitle(mAppName+(mPendingModifications?" *":""));
		else
			setTitle(mAppName+" - "+this.mConfFile.getName()+(mPendingModifications?" *":""));
	}
	
	/**
	 * Get the properties of the current application
	 */
	public Element getProperties() {
		return mProperties;
	}

	/**
	 * Get IGenericCom based communication link
	 * 
	 * @return {@see IGenericCom}
	 */
	public IGenericCom getCom() {
		return mCom;
	}

	/**
	 * Overridable by descendant window can be closed.
	 * 
	 * @return true if and only if the window can be closed so the application
	 *         can exit
	 */
	public boolean canExitGui() {
		return true;
	}

	/**
	 * Overridable by descendant to implement specific termination.
	 */
	public void willExitGui() {
		if (mCom != null) mCom.disconnect();
	}

	/**
	 * Tries and exits the application when the frame is closed.
	 */
	public void exitApplication() {
		if (canExitGui()) {
			willExitGui();
			dispose();
			System.exit(0);
		}
	}

	public class ExitListener extends WindowAdapter {
		@Override
		public void windowClosing(WindowEvent e) {
			exitApplication();
		}

		@Override
		public void windowOpened(WindowEvent _e) {
			enterApplication();
		}
	}

	/**
	 * Overridable by descendant implementing what has to be done when the
	 * application actually starts
	 */
	public void enterApplication() {
		// Nothing to do for the moment
	}

	/**
	 * Provides the standard Show the 'about' window operation.
	 */
	public void showAboutBox() {
		if (null == mAboutBox) mAboutBox = new AboutBox(this);
		mAboutBox.setLocationRelativeTo(this);
		mAboutBox.setVisible(true);
	}

	@Override
	public void fireContextChanged(WorkerContext _wp) {
		// To be implemented by worker dependant class

	}

}
