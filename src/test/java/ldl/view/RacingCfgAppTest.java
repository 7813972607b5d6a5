/*
 * Drives the program's jobs through the real window that main() builds, from the test thread, with
 * every Swing access made on the Swing thread through onEdt. Tests that need an ECU first start
 * the program stubs/ecu-standin, or socat, on a pseudo-terminal linked to mPort in the test's
 * temporary folder. The port is chosen, the connection made and the ECU answers awaited through
 * the same buttons a user would press. Modal dialogs are opened with invokeLater so the test
 * thread stays free to find them, fill them in and answer them. Every window, dialog and process a
 * test opens is closed again in tearDown.
 */
package ldl.view;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import ldl.com.SerialPortInfo;
import ldl.conf.Wus;
import ldl.model.WheelTableModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The program's jobs, through the window as main() builds it, against the ECU
 * stand-in of stubs/ on a pseudo-terminal of the test's own.
 */
class RacingCfgAppTest {

	@TempDir
	Path mDir;

	/**
	 * The external ECU process of the running test, or null when the test needs none.
	 */
	private Process mStandIn;
	private String mPort;
	/**
	 * Every window a test opened, so that tearDown can close them and startApp can tell a new
	 * window from an older one.
	 */
	private final List<RacingCfgApp> mApps = new ArrayList<>();

	@BeforeEach
	void setUp() {
		// Without this, a test that leaves the motorbike setting would make later tests start with
		// two wheels.
		Preferences.userNodeForPackage(RacingCfgApp.class).remove("Vehicle");
		// The pseudo-terminal link lives in the temporary folder, so each test gets a port path of
		// its own.
		mPort = mDir.resolve("ttyECU").toString();
	}

	@AfterEach
	void tearDown() throws Exception {
		// Puts back the default repaint manager replaced by the CAN dialog test.
		RepaintManager.setCurrentManager(null);
		for (Window w : Window.getWindows()) {
			// Dialogs left open by a failed test are disposed before the windows that own them.
			if (w instanceof JDialog) onEdt(() -> { w.dispose(); return null; });
		}
		for (RacingCfgApp app : mApps) {
			// willExitGui is called before disposing so that an open connection is closed.
			onEdt(() -> { app.willExitGui(); app.dispose(); return null; });
		}
		if (null != mStandIn) {
			// Child processes are stopped before the process itself, then the test waits until it
			// has ended.
			mStandIn.descendants().forEach(ProcessHandle::destroy);
			mStandIn.destroy();
			mStandIn.waitFor();
		}
	}

	@Test
	void startShowsTheWindowDisconnected() throws Exception {
		RacingCfgApp app = startApp();
		assertTrue(app.getTitle().startsWith("Tire Watch Racing 1.0"));
		assertEquals("[File, ECU, CAN, Help]", onEdt(() -> {
			List<String> menus = new ArrayList<>();
			for (int i = 0; i < app.getJMenuBar().getMenuCount(); i++) menus.add(app.getJMenuBar().getMenu(i).getText());
			return menus.toString();
		}));
		assertEquals("Disconnected", status(app));
		// Without an ECU the car layout of four wheels is shown.
		assertEquals(4, app.mTables.size());
	}

	@Test
	void aboutBoxShowsNameAndVersion() throws Exception {
		RacingCfgApp app = startApp();
		click(app, "About...");
		AboutBox box = waitFor(() -> {
			for (Window w : Window.getWindows()) if (w instanceof AboutBox && w.isShowing()) return (AboutBox) w;
			return null;
		});
		String labels = onEdt(() -> {
			String s = "";
			for (JLabel l : find(box, JLabel.class)) s += l.getText() + "|";
			return s;
		});
		assertEquals("Tire Watch Racing|Version 1.0|", labels);
	}

	@Test
	void connectShowsProductVersionAndPid() throws Exception {
		startStandIn("car");
		RacingCfgApp app = connect(startApp());
		// ECU name, version and PID, as put together by showEcu.
		assertEquals("421010 v1.2  PID: 00012345", status(app));
		assertTrue(onEdt(() -> null != button(app, "Disconnect")));
		assertEquals(4, app.mTables.size());
	}

	@Test
	void missingEcuGivesNotFoundAndClosesThePort() throws Exception {
		// a terminal that only echoes: no ECU answers
		mStandIn = new ProcessBuilder("socat", "PTY,link=" + mPort + ",rawer", "EXEC:cat").start();
		// The connection is tried only once socat has created the link file.
		waitFor(() -> new File(mPort).exists());
		RacingCfgApp app = startApp();
		pressConnect(app);
		waitFor(() -> "No ECU found".equals(status(app)));
		// After the failed search the port must no longer be held.
		assertFalse(app.getCom().isConnected());
	}

	@Test
	void motorbikeEcuShowsAndLoadsTwoWheels() throws Exception {
		startStandIn("moto");
		RacingCfgApp app = connect(startApp());
		// The motorbike layout appears only once the connection events have rebuilt the tables.
		waitFor(() -> 2 == app.mTables.size());
		add(app, 1, "0000BB01");
		assertEquals("[[], [0000BB01]]", sendThenLoadFresh(app, "was sent"));
	}

	@Test
	void sentConfigurationLoadsIntoAFreshWindow() throws Exception {
		startStandIn("car");
		RacingCfgApp app = connect(startApp());
		add(app, 0, "0000AA01", "0000AA02");
		add(app, 1, "0000BB01");
		add(app, 3, "0000DD01", "0000DD02", "0000DD03");
		assertEquals("[[0000AA01, 0000AA02], [0000BB01], [], [0000DD01, 0000DD02, 0000DD03]]",
				sendThenLoadFresh(app, "was sent"));
	}

	@Test
	void sendsSlotsFrom16OnAtTheirOwnWheelAndSkipsSlotsPast32() throws Exception {
		startStandIn("car");
		RacingCfgApp app = connect(startApp());
		String[] wheel0 = new String[33];
		// IDs 0000A000 to 0000A020, the 33rd being "0000A020" for i = 32.
		for (int i = 0; i < wheel0.length; i++) wheel0[i] = String.format("0000A0%02X", i);
		add(app, 0, wheel0);
		add(app, 2, "0000CC01");
		// Only the first 32 come back, and the send ends with the warning that not every sensor
		// was learned.
		assertEquals("[" + List.of(wheel0).subList(0, 32) + ", [], [0000CC01], []]",
				sendThenLoadFresh(app, "Not every sensor"));
	}

	@Test
	void sniffFrameFromAShownSensorTicksReceived() throws Exception {
		startStandIn("car");
		RacingCfgApp app = connect(startApp());
		add(app, 2, "0000CC01");
		click(app, "Send to ECU");
		answer("was sent", JOptionPane.OK_OPTION);
		// waitFor returns once the reception cell of the first row holds Boolean.TRUE.
		waitFor(() -> app.mTables.get(2).getValueAt(0, WheelTableModel.COLUMN_RECEPTION));
	}

	@Test
	void addMoveAndRemoveSensors() throws Exception {
		RacingCfgApp app = startApp();
		app.mSelectedWheel = 1;
		click(app, "Add sensor...");
		JOptionPane input = waitForPane("8 hexadecimal digits");
		// The ID is typed in lower case; the table later shows it upper case.
		onEdt(() -> { input.setInputValue("0000bb01"); input.setValue(JOptionPane.OK_OPTION); return null; });
		add(app, 1, "0000BB02");
		JTable table = app.mTables.get(1);
		onEdt(() -> {
			table.setRowSelectionInterval(1, 1);
			// Row 1 dropped at index 0 goes before the other row.
			app.moveSensors(table, table, 0);
			return null;
		});
		assertEquals("[[], [0000BB02, 0000BB01], [], []]", ids(app));
		assertEquals("0x02", onEdt(() -> table.getValueAt(0, WheelTableModel.COLUMN_LOCATION)));
		assertTrue(app.getTitle().endsWith(" *"));

		onEdt(() -> { table.setRowSelectionInterval(1, 1); return null; });
		click(app, "Remove");
		waitFor(() -> 1 == table.getRowCount());
		// A removed sensor stays in the configuration, back at location "FF" and with no vehicle
		// name.
		assertEquals("FF", wus(app, "0000BB01").getLocation());
		assertTrue(wus(app, "0000BB01").getChildren("VEHICLE").isEmpty());
	}

	@Test
	void eachVehicleNameHasItsOwnWheels() throws Exception {
		RacingCfgApp app = startApp();
		add(app, 0, "0000AA01");
		// Index 1 is the vehicle combo, since the port combo comes first in the toolbar.
		JComboBox<?> vehicles = find(app, JComboBox.class).get(1);
		onEdt(() -> { vehicles.setSelectedItem("Car 2"); return null; });
		assertEquals("[[], [], [], []]", ids(app));
		add(app, 1, "0000BB01");
		onEdt(() -> { vehicles.setSelectedItem("Vehicle"); return null; });
		assertEquals("[[0000AA01], [], [], []]", ids(app));
		onEdt(() -> { vehicles.setSelectedItem("Car 2"); return null; });
		assertEquals("[[], [0000BB01], [], []]", ids(app));
	}

	@Test
	void badIdsAndAnotherWheelsSensorAreRefused() throws Exception {
		RacingCfgApp app = startApp();
		for (String bad : new String[] { "", "0000AA0G", "AA01" }) {
			// addSensor shows a modal error dialog, so it is started with invokeLater and the test
			// answers the dialog instead of waiting on it.
			SwingUtilities.invokeLater(() -> app.addSensor(bad));
			answer("8 hexadecimal digits", JOptionPane.OK_OPTION);
		}
		add(app, 0, "0000AA01");
		SwingUtilities.invokeLater(() -> app.addSensor("0000AA01"));
		answer("already on the vehicle", JOptionPane.OK_OPTION);

		onEdt(() -> {
			app.mTables.get(0).setRowSelectionInterval(0, 0);
			// A sensor moved to another wheel is refused, so it stays on wheel 0 with its location
			// unchanged.
			app.moveSensors(app.mTables.get(0), app.mTables.get(1), 0);
			return null;
		});
		assertEquals("[[0000AA01], [], [], []]", ids(app));
		assertEquals("00", wus(app, "0000AA01").getLocation());
	}

	@Test
	void savedFileOpensAgainUnchanged() throws Exception {
		RacingCfgApp app = startApp();
		add(app, 0, "0000AA01", "0000AA02");
		add(app, 3, "0000DD01");
		click(app, "Save...");
		// Saving into a folder that does not exist must fail, leaving the modified mark in the
		// title.
		choose(mDir.resolve("missing").resolve("conf.xml").toFile());
		answer("could not be saved", JOptionPane.OK_OPTION);
		assertTrue(app.getTitle().endsWith(" *"));
		File saved = mDir.resolve("conf.xml").toFile();
		click(app, "Save...");
		choose(saved);
		waitFor(() -> app.getTitle().endsWith("conf.xml"));

		RacingCfgApp fresh = startApp();
		click(fresh, "Open...");
		choose(saved);
		waitFor(() -> fresh.getTitle().endsWith("conf.xml"));
		assertEquals("Vehicle", fresh.getVehicleName());
		assertEquals(ids(app), ids(fresh));
		File again = mDir.resolve("again.xml").toFile();
		click(fresh, "Save...");
		choose(again);
		waitFor(() -> fresh.getTitle().endsWith("again.xml"));
		// Opening and saving again must give the very same bytes.
		assertArrayEquals(Files.readAllBytes(saved.toPath()), Files.readAllBytes(again.toPath()));
	}

	@Test
	void canDialogShowsAndAppliesTheAdapterSettings() throws Exception {
		startStandIn("car");
		RacingCfgApp app = connect(startApp());
		// the dialog and its message change on the Swing thread only
		List<String> offEdt = new CopyOnWriteArrayList<>();
		// Records the class of every component repainted from a thread other than the Swing
		// thread.
		RepaintManager.setCurrentManager(new RepaintManager() {
			@Override
			public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
				if (!SwingUtilities.isEventDispatchThread()) offEdt.add(c.getClass().getSimpleName());
				super.addDirtyRegion(c, x, y, w, h);
			}
		});
		click(app, "CAN configuration...");
		List<JTextField> fields = canFields();
		waitFor(() -> "600".equals(fields.get(0).getText()));
		assertEquals("605", onEdt(() -> fields.get(1).getText()));
		onEdt(() -> {
			fields.get(1).setText("606");
			button(fields.get(1).getTopLevelAncestor(), "Apply").doClick();
			return null;
		});
		answer("CAN configured successfully", JOptionPane.OK_OPTION);

		click(app, "CAN configuration...");
		List<JTextField> again = canFields();
		waitFor(() -> "600".equals(again.get(0).getText()));
		assertEquals("606", onEdt(() -> again.get(1).getText()));
		// No component may have been repainted off the Swing thread.
		assertEquals("[]", offEdt.toString());
	}

	@Test
	void paddockDialogSetsAnExtendedSniffId() throws Exception {
		startStandIn("car");
		RacingCfgApp app = connect(startApp());
		click(app, "Paddock configuration...");
		JTextField sniff = canFields().get(0);
		waitFor(() -> "605".equals(sniff.getText()));
		onEdt(() -> {
			// only the CAN ID type combo holds "Extended"
			for (JComboBox<?> box : find(sniff.getTopLevelAncestor(), JComboBox.class)) box.setSelectedItem("Extended");
			sniff.setText("18FF1742");
			button(sniff.getTopLevelAncestor(), "Apply").doClick();
			return null;
		});
		answer("CAN configured successfully", JOptionPane.OK_OPTION);

		click(app, "Paddock configuration...");
		JTextField again = canFields().get(0);
		// read back as a 29-bit ID: a standard one would show 3 digits
		waitFor(() -> "18FF1742".equals(again.getText()));
	}

	@Test
	void exitAsksBeforeUnsavedChangesAreLost() throws Exception {
		startStandIn("car");
		RacingCfgApp app = connect(startApp());
		add(app, 0, "0000AA01");
		AtomicReference<Boolean> canExit = new AtomicReference<>();
		// canExitGui shows a modal question, so it runs later on the Swing thread while this
		// thread answers it.
		SwingUtilities.invokeLater(() -> canExit.set(app.canExitGui()));
		answer("unsaved changes", JOptionPane.NO_OPTION);
		waitFor(() -> null != canExit.get());
		assertFalse(canExit.get());
		// Even when exit was refused, willExitGui is called here and must close the connection.
		app.willExitGui();
		assertFalse(app.getCom().isConnected());
	}

	//
	// helpers
	//

	private void startStandIn(String vehicle) throws Exception {
		mStandIn = new ProcessBuilder("stubs/ecu-standin", mPort, vehicle).start();
		// The first line the process writes to its error stream tells that it is ready; readLine
		// blocks until then.
		String ready = new BufferedReader(new InputStreamReader(mStandIn.getErrorStream())).readLine();
		assertTrue(ready.startsWith("ECU stand-in ready"), ready);
	}

	private RacingCfgApp startApp() throws Exception {
		RacingCfgApp.main(new String[0]);
		// A frame already in mApps is skipped, so a second window in the same test is found as the
		// new one.
		RacingCfgApp app = waitFor(() -> {
			for (Frame f : Frame.getFrames()) {
				if (f instanceof RacingCfgApp && f.isShowing() && !mApps.contains(f)) return (RacingCfgApp) f;
			}
			return null;
		});
		mApps.add(app);
		return app;
	}

	private RacingCfgApp connect(RacingCfgApp app) throws Exception {
		pressConnect(app);
		// The connected status holds "PID: " only once the ECU has answered.
		waitFor(() -> status(app).contains("PID: "));
		return app;
	}

	private void pressConnect(RacingCfgApp app) throws Exception {
		onEdt(() -> {
			// The test's port path is added as an entry and selected, then Connect is pressed.
			app.mPortCBox.addItem(new SerialPortInfo(mPort));
			app.mPortCBox.setSelectedIndex(app.mPortCBox.getItemCount() - 1);
			button(app, "Connect").doClick();
			return null;
		});
	}

	/** Sends the configuration, then loads it from the ECU into a fresh window and gives its sensors */
	private String sendThenLoadFresh(RacingCfgApp app, String message) throws Exception {
		click(app, "Send to ECU");
		answer(message, JOptionPane.OK_OPTION);
		// The first window lets go of the port so that the fresh window can connect to the same
		// one.
		app.willExitGui();
		RacingCfgApp fresh = connect(startApp());
		click(fresh, "Load from ECU");
		// A successful load marks the title as modified, which tells that the load is done.
		waitFor(() -> fresh.getTitle().endsWith(" *"));
		return ids(fresh);
	}

	private static void add(RacingCfgApp app, int wheel, String... ids) throws Exception {
		onEdt(() -> {
			// The wheel is set directly instead of by focusing its table.
			app.mSelectedWheel = wheel;
			for (String id : ids) app.addSensor(id);
			return null;
		});
	}

	private static String ids(RacingCfgApp app) throws Exception {
		return onEdt(() -> {
			List<List<Object>> wheels = new ArrayList<>();
			for (JTable t : app.mTables) {
				List<Object> rows = new ArrayList<>();
				// Gives one list of IDs per wheel, such as "[[0000AA01], [], [], []]".
				for (int r = 0; r < t.getRowCount(); r++) rows.add(t.getValueAt(r, WheelTableModel.COLUMN_ID));
				wheels.add(rows);
			}
			return wheels.toString();
		});
	}

	private static Wus wus(RacingCfgApp app, String id) {
		for (Wus w : app.getConfiguration().getWus()) if (w.getIdentifier().equals(id)) return w;
		return null;
	}

	private static String status(RacingCfgApp app) throws Exception {
		return onEdt(() -> find(app, ConnectionLabel.class).get(0).getText());
	}

	/** Clicks the menu item or button of that text, without waiting for the dialogs it opens */
	private static void click(RacingCfgApp app, String text) {
		// invokeLater returns at once, so a modal dialog opened by the click does not block the
		// test thread.
		SwingUtilities.invokeLater(() -> {
			for (int i = 0; i < app.getJMenuBar().getMenuCount(); i++) {
				JMenu menu = app.getJMenuBar().getMenu(i);
				for (int j = 0; j < menu.getItemCount(); j++) {
					JMenuItem item = menu.getItem(j);
					if (null != item && text.equals(item.getText())) item.doClick();
				}
			}
			AbstractButton b = button(app, text);
			if (null != b) b.doClick();
		});
	}

	private static AbstractButton button(Container c, String text) {
		// Menu items are AbstractButtons too, so they are excluded here; click reaches them
		// through the menu bar.
		for (AbstractButton b : find(c, AbstractButton.class)) if (text.equals(b.getText()) && !(b instanceof JMenuItem)) return b;
		return null;
	}

	private static List<JTextField> canFields() throws Exception {
		CanDialog dialog = waitFor(() -> {
			for (Window w : Window.getWindows()) if (w instanceof CanDialog && w.isShowing()) return (CanDialog) w;
			return null;
		});
		// front then rear CAN ID, or the sniff CAN ID alone
		return onEdt(() -> {
			List<JTextField> fields = find(dialog, JTextField.class);
			// Fields that are not showing are dropped, and the others sorted from top to bottom by
			// their position.
			fields.removeIf(f -> !f.isShowing());
			fields.sort((a, b) -> a.getY() - b.getY());
			return fields;
		});
	}

	private static void choose(File file) throws Exception {
		JFileChooser chooser = waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && !find(w, JFileChooser.class).isEmpty()) return find(w, JFileChooser.class).get(0);
			}
			return null;
		});
		// Approving the selection closes the chooser as if the user had picked the file.
		onEdt(() -> { chooser.setSelectedFile(file); chooser.approveSelection(); return null; });
	}

	private static JOptionPane waitForPane(String text) throws Exception {
		return waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (!(w instanceof JDialog) || !w.isShowing()) continue;
				for (JOptionPane p : find(w, JOptionPane.class)) if (String.valueOf(p.getMessage()).contains(text)) return p;
			}
			return null;
		});
	}

	/** Answers the message or question showing that text */
	private static void answer(String text, int option) throws Exception {
		JOptionPane pane = waitForPane(text);
		// Setting the value closes the option pane's dialog with that answer; the wait makes sure
		// it has closed.
		onEdt(() -> { pane.setValue(option); return null; });
		waitFor(() -> !pane.isShowing());
	}

	private static <T extends Component> List<T> find(Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		// Searches depth first, so nested components are listed after their parent, in component
		// order.
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) found.add(type.cast(child));
			if (child instanceof Container) found.addAll(find((Container) child, type));
		}
		return found;
	}

	private static <T> T onEdt(Callable<T> call) throws Exception {
		// Already on the Swing thread, the call runs directly, because invokeAndWait cannot be
		// called from that thread.
		if (SwingUtilities.isEventDispatchThread()) return call.call();
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (null != error.get()) throw error.get();
		return result.get();
	}

	/** Polls on the Swing thread for up to 15 s until the call gives something else than null or false */
	private static <T> T waitFor(Callable<T> call) throws Exception {
		for (int i = 0; i < 300; i++) {
			T value = onEdt(call);
			// Boolean.FALSE counts as not ready; any other non-null value, such as a component, a
			// string or Boolean.TRUE, is returned as is.
			if (null != value && !Boolean.FALSE.equals(value)) return value;
			Thread.sleep(50);
		}
		// fail throws, so the null after it is never returned.
		fail("timed out");
		return null;
	}
}
