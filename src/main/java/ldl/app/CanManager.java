/*
 * Background worker that reads or writes a CAN setting on the device over the DCU message stream,
 * picking the operation from the holder's action field. doInBackground makes the inherited
 * listener the monitor's DCU listener, runs one sendCheck exchange and then clears the listener. A
 * read decodes the matching reply on the event thread into the holder's speed box, ID-type box and
 * two text fields. A write builds its payload from those same controls and reports the outcome in
 * a dialog.
 */
package ldl.app;

import java.awt.Color;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import ldl.view.CanDialog;
import ldl.view.RacingCfgApp;

public class CanManager extends ModelWorker<String,Object>
{
    /**
     * Values compared against mHolder.mAction to choose the branch in doInBackground.
     */
    public static final int STATE_READ_CONF = 0;
    public static final int STATE_WRITE_CONF = 1;

    private final CanDialog.Holder mHolder;

    @Override
    public RacingCfgApp getApplication() {
        return (RacingCfgApp) super.getApplication();
    }

    public CanManager(RacingCfgApp app, CanDialog.Holder holder) {
        super(app);
        this.mHolder = holder;
    }

    @Override
    protected Boolean doInBackground() throws Exception {
        final RacingCfgApp app = getApplication();
        // The listener must be set before the first send so that the reply reaches this worker,
        // and it is cleared after the switch whichever branch ran.
        app.getMonitor().setDcuListener(mComListener);
        boolean isOk;
        switch(mHolder.mAction) {
            case STATE_READ_CONF:
                isOk = sendCheck("C:20434647-", "c:20434647-.*");
                if (isOk) {
                    // invokeAndWait runs the Swing updates on the event thread and keeps the
                    // worker blocked until the controls hold the read values.
                    SwingUtilities.invokeAndWait(new Runnable() {
                        @Override
                        public void run() {
                            manageView();
                        }
                    });
                }
                break;
            case STATE_WRITE_CONF:
                String conf = "";
                int firstByte;
                // The speed index becomes the high nibble of the first byte: indexes 1 to 4 give
                // 0x20 to 0x50, and any other index, 0 included, gives 0x10.
                switch(mHolder.mSpeedCBox.getSelectedIndex()) {
                    case 1: firstByte = 0x20; break;
                    case 2: firstByte = 0x30; break;
                    case 3: firstByte = 0x40; break;
                    case 4: firstByte = 0x50; break;
                    default: firstByte = 0x10; break;
                }
                // Example: speed index 2 with Standard and fields 123 and 456 gives "30" + "0123"
                // + "0456" = "3001230456"; Extended adds 0x80, so index 2 gives "B0" followed only
                // by the rear field.
                if(mHolder.mCANIDTypeCBox.getSelectedItem().equals("Standard")) {
                    firstByte += 0x00;
                    conf += Integer.toHexString(firstByte).toUpperCase() + "0" + 
                            mHolder.mFrontTField.getText() + "0" + mHolder.mRearTField.getText();
                } else {
                    firstByte += 0x80;
                    conf += Integer.toHexString(firstByte).toUpperCase() + 
                            mHolder.mRearTField.getText();
                }
                // The expected reply is the same text with a lowercase prefix, used as a regex, so
                // the whole reply must match it.
                isOk = sendCheck("C:20434647-" + conf, "c:20434647-" + conf);
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        if(isOk) {
                            mHolder.mDialog.dispose();
                            JOptionPane.showMessageDialog(getApplication(), 
                                    "CAN configured successfully", "Tire Watch", JOptionPane.INFORMATION_MESSAGE);
                        } else {
                            JOptionPane.showMessageDialog(mHolder.mDialog, 
                                    "An error occured", "Tire Watch", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                });
                break;
        }
        app.getMonitor().setDcuListener(null);
        return true;
    }

    /**
     * Decodes mAnswer: the hex digit at index 11 holds the speed index plus one in its low three
     * bits and the Extended flag in bit 3; e.g. 'B' (1011) selects index 3-1 = 2 and Extended, and
     * the eight characters from index 13 become the rear ID, while Standard takes indexes 14-16
     * and 18-20.
     */
    private void manageView()
    {
        int idx = Integer.parseInt(mAnswer.substring(11, 12), 16);
        mHolder.mSpeedCBox.setSelectedIndex((idx  & 0x7) - 1);
        mHolder.mSpeedCBox.validate();
        if((idx  & 0x8) > 0) {
            mHolder.mCANIDTypeCBox.setSelectedItem("Extended");
            mHolder.mRearTField.setText(mAnswer.substring(13, 21));
            mHolder.mFrontTField.setText("000");
        } else {
            mHolder.mCANIDTypeCBox.setSelectedItem("Standard");
            mHolder.mFrontTField.setText(mAnswer.substring(14, 17));
            mHolder.mRearTField.setText(mAnswer.substring(18, 21));
        }
        mHolder.mFrontTField.setBackground(Color.WHITE);
    }
}
