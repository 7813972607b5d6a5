/*
 * Builds a modal, fixed-size dialog showing the application's name and version, both read from the
 * "Application" child of the frame's properties, above a Close button that hides it.
 */
package ldl.view;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdom2.Element;

/**
 * The standard 'about' dialog: application name and version as the
 * properties give them.
 */
public class AboutBox extends JDialog {

	public AboutBox(final ApplicationFrame _app) {
		super(_app, true);
		// If the properties have no "Application" child, app is null and the label lines below
		// throw NullPointerException.
		final Element app = _app.getProperties().getChild("Application");

		setTitle("About");
		setResizable(false);

		// Zero rows with one column stacks the labels vertically, 5 pixels apart.
		final JPanel info = new JPanel(new GridLayout(0, 1, 0, 5));
		info.setBorder(BorderFactory.createEmptyBorder(15, 25, 10, 25));
		info.add(new JLabel(app.getAttributeValue("name")));
		info.add(new JLabel("Version " + app.getAttributeValue("version")));

		final JButton closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				setVisible(false);
			}
		});
		final JPanel buttons = new JPanel();
		buttons.add(closeButton);

		getContentPane().add(info, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Since resizing is off, pack fixes the dialog at its components' preferred size.
		pack();
	}
}
