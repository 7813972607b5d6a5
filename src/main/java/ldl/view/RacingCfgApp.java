/*
 * Main window that edits, for each vehicle name, which sensor IDs sit on each wheel, and moves
 * that assignment between an XML file and the ECU. Menus, toolbar buttons and the vehicle combo
 * all send their command strings to CommandListener, which calls the edit, file and ECU methods.
 * ECU jobs run in ConfManager workers whose progress comes back through fireContextChanged and is
 * applied on the Swing thread by contextChanged. The wheel tables are thrown away and rebuilt from
 * mConfiguration by buildTables whenever the vehicle name, the configuration or the vehicle-type
 * preference may have changed. Each method that changes the sensors ends with updateTitle(true),
 * and each successful open or save ends with updateTitle(false).
 */
package ldl.view;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.WindowConstants;

import ldl.app.ComMonitor;
import ldl.app.ConfManager;
import ldl.app.WorkerContext;
import ldl.com.Serial;
import ldl.com.SerialPortInfo;
import ldl.conf.Configuration;
import ldl.conf.ProjectClass;
import ldl.conf.Wus;
import ldl.model.WheelTableModel;
import ldl.model.WusRow;
import ldl.util.RacingConstants;
import ldl.util.Utils;
import ldl.util.XmlBuilder;

import org.jdom2.Element;

/**
 * Main window of the Tire Watch Racing configuration tool: connects the ECU
 * through the serial CAN adapter and edits which sensor sits at which wheel.
 */
public class RacingCfgApp extends ApplicationFrame implements RacingConstants {

	/** User preferences: vehicle type of the ECU, last folder */
	public Preferences					mPref;

	/**
	 * Shared by the serial connection and by every wheel table model, which buildTables registers
	 * as a sniff listener.
	 */
	private final ComMonitor			mMonitor = new ComMonitor();
	/**
	 * Replaced as a whole by openFile; the wheel tables only show the part of it that belongs to
	 * mVehicleName.
	 */
	private Configuration				mConfiguration = new Configuration();
	/**
	 * Chooses which wheel list of the configuration buildTables shows; refreshVehicles and the
	 * VEHICLE command are the only places that change it.
	 */
	private String						mVehicleName = "Vehicle";

	private final ConnectionLabel		mStatus = new ConnectionLabel();
	final JComboBox<SerialPortInfo>		mPortCBox = new JComboBox<>();
	private final JButton				mConnectButton = new JButton("Connect", ICON_DISCONNECTED);
	private final JComboBox<String>		mVehicleCBox = new JComboBox<>();
	private final JPanel				mWheelPanel = new JPanel(new GridLayout(0, 2, 5, 5));
	/**
	 * Index in this list is the wheel index, 0 to 3 on a car and 0 to 1 on a motorbike.
	 */
	final ArrayList<JTable>				mTables = new ArrayList<>();
	/**
	 * Wheel that Add sensor and Remove work on; set by a table gaining focus and clamped by
	 * buildTables when the wheel count shrinks.
	 */
	int									mSelectedWheel = 0;
	/**
	 * Source table of the drag in progress, or null when no drag from a wheel table is running.
	 */
	private JTable						mDragTable;

	/**
	 * Parts of the connected status text, filled one by one as the ECU answers and cleared before
	 * each new connection.
	 */
	private String						mEcuName = "";
	private String						mEcuVersion = "";
	private String						mEcuPid = "";

	public RacingCfgApp() {
		super(Utils.getTWIcons());
		// The "Vehicle" key of this node selects the motorbike or car layout, and DEFAULT_PATH
		// holds the last folder used in a file chooser.
		mPref = Preferences.userNodeForPackage(RacingCfgApp.class);
		// mCom is declared outside this class; the monitor given here is the same one the wheel
		// tables listen to.
		mCom = new Serial(mMonitor);
		// Pressing the close box leaves the window open and undisposed; the window is not closed
		// by Swing itself.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		final JMenuBar menuBar = new JMenuBar();
		JMenu menu = new JMenu("File");
		menu.add(newItem(new JMenuItem("Open..."), "OPEN"));
		menu.add(newItem(new JMenuItem("Save..."), "SAVE"));
		menu.addSeparator();
		menu.add(newItem(new JMenuItem("Exit"), "EXIT"));
		menuBar.add(menu);
		menu = new JMenu("ECU");
		menu.add(newItem(new JMenuItem("Load from ECU"), "LOAD"));
		menu.add(newItem(new JMenuItem("Send to ECU"), "SEND"));
		menuBar.add(menu);
		menu = new JMenu("CAN");
		menu.add(newItem(new JMenuItem("CAN configuration..."), "CAN"));
		menu.add(newItem(new JMenuItem("Paddock configuration..."), "PADDOCK"));
		menuBar.add(menu);
		menu = new JMenu("Help");
		menu.add(newItem(new JMenuItem("About..."), "ABOUT"));
		menuBar.add(menu);
		setJMenuBar(menuBar);

		final JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.add(mPortCBox);
		toolBar.add(newItem(new JButton("Refresh", ICON_REFRESH), "REFRESH"));
		// The same button connects and disconnects; its text and icon are switched by connect and
		// by the ECU/CONNECTED event.
		toolBar.add(newItem(mConnectButton, "CONNECT"));
		toolBar.addSeparator();
		toolBar.add(new JLabel("Vehicle "));
		// Editable, so typing a new name creates a new vehicle; the VEHICLE command takes the
		// typed text.
		mVehicleCBox.setEditable(true);
		mVehicleCBox.addItem(mVehicleName);
		toolBar.add(newItem(mVehicleCBox, "VEHICLE"));
		toolBar.addSeparator();
		toolBar.add(newItem(new JButton("Add sensor..."), "ADD"));
		toolBar.add(newItem(new JButton("Remove"), "REMOVE"));

		mWheelPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		getContentPane().add(toolBar, BorderLayout.NORTH);
		getContentPane().add(mWheelPanel, BorderLayout.CENTER);
		getContentPane().add(mStatus, BorderLayout.SOUTH);
		mStatus.disconnected("Disconnected", ICON_GRAY);

		// The port list and the empty wheel tables are ready before the window is shown, so the
		// first Connect has a port to use.
		refreshPorts();
		buildTables();
		setSize(900, 600);
		setLocationRelativeTo(null);
	}

	public ComMonitor getMonitor() {
		return mMonitor;
	}

	public Configuration getConfiguration() {
		return mConfiguration;
	}

	public String getVehicleName() {
		return mVehicleName;
	}

	@Override
	public boolean canExitGui() {
		// With no pending changes exit is allowed at once; otherwise only a Yes answer allows it,
		// and No or closing the question refuses.
		return !hasPendingModifications() || JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(this,
				"The configuration has unsaved changes. Exit anyway?", mAppName, JOptionPane.YES_NO_OPTION);
	}

	@Override
	public void fireContextChanged(final WorkerContext _wc) {
		// May be called off the Swing thread, so the update is queued onto it; _wc is used later,
		// when the queued task runs.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				contextChanged(_wc);
			}
		});
	}

	private void contextChanged(WorkerContext _wc) {
		final String info = (null == _wc.getInfo()) ? "" : _wc.getInfo().toString();
		// Cause and property are joined with "/" into one key, such as "SEND/SUCCESS"; pairs with
		// no case here are ignored.
		switch (_wc.getCause() + "/" + _wc.getProperty()) {
			case "ECU/IDENTIFIED":
				mEcuName = info;
				showEcu();
				break;
			case "ECU/SW_VER":
				mEcuVersion = info;
				showEcu();
				break;
			case "ECU/CONNECTED":
				mEcuPid = info;
				showEcu();
				mConnectButton.setText("Disconnect");
				mConnectButton.setIcon(ICON_CONNECTED);
				// buildTables reads the Vehicle preference again, so after connecting the wheel
				// count follows whatever that preference now holds.
				buildTables();
				break;
			case "ECU/NOT_FOUND":
				mStatus.disconnected("No ECU found", ICON_RED);
				break;
			case "LOAD/SUCCESS":
				buildTables();
				updateTitle(true);
				break;
			case "LOAD/ERROR":
				showMessage("The configuration could not be loaded from the ECU", JOptionPane.ERROR_MESSAGE);
				break;
			case "SEND/MSG":
				mStatus.setText(info);
				break;
			case "SEND/SUCCESS":
				showEcu();
				showMessage("The configuration was sent to the ECU", JOptionPane.INFORMATION_MESSAGE);
				break;
			case "SEND/WARNING":
				showEcu();
				showMessage("Not every sensor could be learned by the ECU", JOptionPane.WARNING_MESSAGE);
				break;
			case "SEND/ERROR":
				showEcu();
				showMessage("The configuration could not be sent to the ECU", JOptionPane.ERROR_MESSAGE);
				break;
		}
	}

	private void showEcu() {
		// Nothing is shown while disconnected, so a late event does not overwrite the disconnected
		// text; a result looks like "421010 v1.2  PID: 00012345".
		if (mCom.isConnected()) mStatus.connected(mEcuName + " v" + mEcuVersion + "  " + mEcuPid);
	}

	private void showMessage(String _message, int _type) {
		JOptionPane.showMessageDialog(this, _message, mAppName, _type);
	}

	private <T extends JComponent> T newItem(T _item, String _command) {
		// Any item that is not an AbstractButton must be a JComboBox, or the cast fails; the
		// listener keeps no state, so one per item is enough.
		final ActionListener listener = new CommandListener();
		if (_item instanceof AbstractButton) {
			((AbstractButton) _item).setActionCommand(_command);
			((AbstractButton) _item).addActionListener(listener);
		} else {
			((JComboBox<?>) _item).setActionCommand(_command);
			((JComboBox<?>) _item).addActionListener(listener);
		}
		return _item;
	}

	private ConfManager newConfManager(int _action) {
		// Only the motorbike preference picks the constructor with the extra arguments 2 and 32;
		// anything else, including no preference, gets the plain one.
		if (TYPE_MOTO == mPref.getInt("Vehicle", TYPE_AUTO)) {
			return new ConfManager(this, _action, 2, 32);
		}
		return new ConfManager(this, _action);
	}

	private void refreshPorts() {
		// A new model replaces the old one, so the selection goes back to the first port found.
		mPortCBox.setModel(new DefaultComboBoxModel<>(Serial.getAvailablePortNames().toArray(new SerialPortInfo[0])));
	}

	private void connect() {
		// A second press while connected disconnects and resets the status, button text and icon.
		if (mCom.isConnected()) {
			mCom.disconnect();
			mStatus.disconnected("Disconnected", ICON_GRAY);
			mConnectButton.setText("Connect");
			mConnectButton.setIcon(ICON_DISCONNECTED);
			return;
		}
		final SerialPortInfo port = (SerialPortInfo) mPortCBox.getSelectedItem();
		if (null == port) return;
		if (mCom.connect(port.getPort())) {
			// Old ECU details are cleared so that showEcu never mixes them with the answers of the
			// new ECU.
			mEcuName = mEcuVersion = mEcuPid = "";
			mStatus.disconnected();
			// The connection result arrives later as ECU events; until then the status stays
			// disconnected with no text.
			newConfManager(ConfManager.ACTION_CONNECT).execute();
		} else {
			mStatus.disconnected(port + " can't be opened", ICON_RED);
		}
	}

	/** Shows the wheels of the vehicle type, filled from the configuration */
	private void buildTables() {
		// Old models are unregistered first, or they would stay in the monitor and keep receiving
		// sniff frames after their tables are gone.
		for (JTable table : mTables) {
			getMonitor().removeSniffListener((WheelTableModel) table.getModel());
		}
		mTables.clear();
		mWheelPanel.removeAll();
		// wheel index = FRONT/REAR + LEFT/RIGHT
		final String[] wheels = (TYPE_MOTO == mPref.getInt("Vehicle", TYPE_AUTO))
				? new String[] { "Front", "Rear" }
				: new String[] { "Front left", "Front right", "Rear left", "Rear right" };
		// Each wheel gets its own model, table and titled scroll pane, added in wheel order so
		// that the grid shows two wheels per row.
		for (int wheel = 0; wheel < wheels.length; wheel++) {
			final WheelTableModel model = new WheelTableModel(wheel, getVehicleName());
			getMonitor().addSniffListener(model);
			final JTable table = new JTable(model);
			final int index = wheel;
			// Focus is the only way a table becomes the target of Add sensor and Remove.
			table.addFocusListener(new FocusAdapter() {
				@Override
				public void focusGained(FocusEvent e) {
					mSelectedWheel = index;
				}
			});
			table.setDragEnabled(true);
			table.setDropMode(DropMode.INSERT_ROWS);
			table.setFillsViewportHeight(true);
			table.setTransferHandler(new WheelTransferHandler());
			final JScrollPane scroll = new JScrollPane(table);
			scroll.setBorder(BorderFactory.createTitledBorder(wheels[wheel]));
			mWheelPanel.add(scroll);
			mTables.add(table);
		}
		// Going from 4 wheels to 2 with wheel 3 selected gives wheel 1, so
		// mTables.get(mSelectedWheel) stays in range.
		mSelectedWheel = Math.min(mSelectedWheel, wheels.length - 1);

		final ProjectClass list = getConfiguration().getWheelList(getVehicleName());
		for (int i = 0; i < list.getWusList().size(); i++) {
			// Positions are hex and 1-based; "06" gives 5, which is wheel 5 % 4 = 1 at slot 5 / 4
			// + 1 = 2.
			final int position = Integer.parseInt(list.getPositionList().get(i), 16) - 1;
			// On a motorbike only wheels 0 and 1 exist, so sensors placed on wheels 2 and 3 are
			// not shown.
			if (position % 4 < mTables.size()) {
				((WheelTableModel) mTables.get(position % 4).getModel()).addRow(
						new WusRow(list.getWusList().get(i)), position / 4 + 1);
			}
		}
		// Needed because components were removed and added on a panel that may already be showing.
		mWheelPanel.revalidate();
		mWheelPanel.repaint();
	}

	/** Lists the vehicles of the configuration, keeping the shown one if it is there */
	private void refreshVehicles() {
		final DefaultComboBoxModel<String> names = new DefaultComboBoxModel<>();
		// Each name is added once, in the order first met, however many sensors carry it.
		for (Wus w : getConfiguration().getWus()) {
			for (Element v : w.getChildren("VEHICLE")) {
				if (names.getIndexOf(v.getText()) < 0) names.addElement(v.getText());
			}
		}
		// The current name stays if some sensor uses it; otherwise the first name found replaces
		// it, and with no names at all the current one is kept as the only entry.
		if (names.getIndexOf(mVehicleName) < 0) {
			if (0 == names.getSize()) names.addElement(mVehicleName);
			else mVehicleName = names.getElementAt(0);
		}
		names.setSelectedItem(mVehicleName);
		mVehicleCBox.setModel(names);
	}

	void addSensor(String _id) {
		// Null is what the input dialog gives when it is cancelled.
		if (null == _id) return;
		final String id = _id.trim().toUpperCase();
		// Lower case is already folded to upper case, so "0000bb01" passes as "0000BB01"; "",
		// "AA01" and "0000AA0G" are refused.
		if (!id.matches("[0-9A-F]{8}")) {
			showMessage("A sensor ID is made of 8 hexadecimal digits", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Only the tables of the vehicle shown are searched, so one ID may be used by several
		// vehicle names.
		for (JTable table : mTables) {
			if (((WheelTableModel) table.getModel()).contains(id)) {
				showMessage("Sensor " + id + " is already on the vehicle", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		Wus wus = null;
		// An existing sensor of that ID is reused, for example one placed on another vehicle; with
		// several, the last one found wins.
		for (Wus w : getConfiguration().getWus()) {
			if (w.getIdentifier().equals(id)) wus = w;
		}
		if (null == wus) {
			// A new sensor starts at location "FF" with a placeholder name and is added to the
			// configuration before it enters the table.
			wus = new Wus(id, "FF");
			wus.addContent(new Element("NAME").setText("xx-xx-xx"));
			getConfiguration().add(wus);
		}
		((WheelTableModel) mTables.get(mSelectedWheel).getModel()).insertRow(new WusRow(wus));
		updateTitle(true);
	}

	private void removeSensors() {
		// Only the selected rows of the selected wheel are removed; with none selected the title
		// stays unchanged.
		final List<WusRow> rows = selectedRows(mTables.get(mSelectedWheel));
		if (rows.isEmpty()) return;
		((WheelTableModel) mTables.get(mSelectedWheel).getModel()).removeAll(rows);
		updateTitle(true);
	}

	private List<WusRow> selectedRows(JTable _table) {
		final List<WusRow> rows = new ArrayList<>();
		// The tables have no row sorter, so view row indices are used directly as model indices.
		for (int row : _table.getSelectedRows()) {
			rows.add(((WheelTableModel) _table.getModel()).getRow(row));
		}
		return rows;
	}

	/** Moves the selected rows of a table to the index of another, or of the same one */
	void moveSensors(JTable _from, JTable _to, int _index) {
		final WheelTableModel source = (WheelTableModel) _from.getModel();
		final WheelTableModel target = (WheelTableModel) _to.getModel();
		final List<WusRow> rows = selectedRows(_from);
		// Rows above the drop point are taken out first, which shifts it up: with row 1 selected,
		// a drop at index 3 becomes index 2.
		for (int row : _from.getSelectedRows()) {
			if (row < _index) _index--;
		}
		// Within one table the rows are reordered; across tables they move only if the target
		// model accepts them, and a refused move changes nothing, not even the title.
		if (_from == _to) {
			target.moveRow(rows, _index);
		} else if (target.canImport(rows)) {
			source.removeAll(rows);
			for (WusRow row : rows) {
				target.insertRow(row);
			}
		} else {
			return;
		}
		updateTitle(true);
	}

	private File chooseFile(boolean _save) {
		// Without a remembered folder the chooser opens in its default directory.
		final JFileChooser chooser = new JFileChooser(mPref.get(DEFAULT_PATH, null));
		final int choice = _save ? chooser.showSaveDialog(this) : chooser.showOpenDialog(this);
		if (JFileChooser.APPROVE_OPTION != choice) return null;
		// Only an approved choice updates the remembered folder, storing the file's parent
		// directory.
		mPref.put(DEFAULT_PATH, chooser.getSelectedFile().getParent());
		return chooser.getSelectedFile();
	}

	void openFile(File _file) {
		mConfiguration = new Configuration(_file);
		mConfFile = _file;
		// The vehicle name is fixed before the tables are built, because buildTables reads the
		// wheel list of mVehicleName.
		refreshVehicles();
		buildTables();
		updateTitle(false);
	}

	void saveFile(File _file) {
		// On failure the file name and the modified mark stay as they were.
		if (!XmlBuilder.saveXML(getConfiguration().getConfiguration(), _file)) {
			showMessage("The configuration could not be saved to " + _file, JOptionPane.ERROR_MESSAGE);
			return;
		}
		mConfFile = _file;
		updateTitle(false);
	}

	private class CommandListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			File file;
			// Commands with no case are ignored.
			switch (e.getActionCommand()) {
				case "OPEN":
					if (null != (file = chooseFile(false))) openFile(file);
					break;
				case "SAVE":
					if (null != (file = chooseFile(true))) saveFile(file);
					break;
				case "EXIT":
					exitApplication();
					break;
				case "LOAD":
					newConfManager(ConfManager.ACTION_LOAD_CONF).execute();
					break;
				case "SEND":
					newConfManager(ConfManager.ACTION_SEND_CONF).execute();
					break;
				case "CAN":
				case "PADDOCK":
					// Both commands open the same dialog; the flag is true only for the paddock
					// configuration.
					final CanDialog dialog = new CanDialog(RacingCfgApp.this, "PADDOCK".equals(e.getActionCommand()));
					dialog.setLocationRelativeTo(RacingCfgApp.this);
					dialog.setVisible(true);
					break;
				case "ABOUT":
					showAboutBox();
					break;
				case "REFRESH":
					refreshPorts();
					break;
				case "CONNECT":
					connect();
					break;
				case "VEHICLE":
					final Object name = mVehicleCBox.getSelectedItem();
					// Blank text and the name already shown are ignored, so the tables are rebuilt
					// only when the name changes; the stored name is trimmed.
					if (null != name && !name.toString().trim().isEmpty() && !name.equals(mVehicleName)) {
						mVehicleName = name.toString().trim();
						buildTables();
					}
					break;
				case "ADD":
					// A cancelled dialog passes null, which addSensor ignores.
					addSensor(JOptionPane.showInputDialog(RacingCfgApp.this, "Sensor ID (8 hexadecimal digits)",
							"Add sensor", JOptionPane.QUESTION_MESSAGE));
					break;
				case "REMOVE":
					removeSensors();
					break;
			}
		}
	}

	/** Drag and drop of sensors within a wheel table, or between two of them */
	private class WheelTransferHandler extends TransferHandler {
		@Override
		public int getSourceActions(JComponent c) {
			return MOVE;
		}

		@Override
		protected Transferable createTransferable(JComponent c) {
			// The table is kept here because the rows to move are read from its selection at drop
			// time.
			mDragTable = (JTable) c;
			// The payload carries no data; it is needed only so that the drag can start.
			return new StringSelection("");
		}

		@Override
		protected void exportDone(JComponent source, Transferable data, int action) {
			// Clearing it after every drag, finished or cancelled, makes canImport refuse drops
			// that come from anywhere else.
			mDragTable = null;
		}

		@Override
		public boolean canImport(TransferSupport support) {
			final JTable table = (JTable) support.getComponent();
			// Drops within the source table are always accepted; into another table only when its
			// model accepts the selected rows.
			return support.isDrop() && null != mDragTable && (table == mDragTable
					|| ((WheelTableModel) table.getModel()).canImport(selectedRows(mDragTable)));
		}

		@Override
		public boolean importData(TransferSupport support) {
			if (!canImport(support)) return false;
			// The insert row of the drop location is the index passed to moveSensors.
			moveSensors(mDragTable, (JTable) support.getComponent(),
					((JTable.DropLocation) support.getDropLocation()).getRow());
			return true;
		}
	}

	public static void main(String[] args) {
		// The window is built and shown on the Swing thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				new RacingCfgApp().setVisible(true);
			}
		});
	}
}
