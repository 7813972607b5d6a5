/*
 * Reads fields from a received frame in hex text, using fixed character offsets that match the
 * layout Lite2 builds.
 */
package ldl.com.frame;

import ldl.util.Utils;

public class LiteFrame {

    private final String mFrame;

    public LiteFrame(String frame) {
        mFrame = frame;
    }

    @Override
    public String toString() {
        return mFrame;
    }

    public boolean isChecksumCorrect() {
        int value;
        try {
            value = Integer.parseInt(mFrame.substring(0, 2), 16);

            // XORs bytes 0 through 8, which are the data bytes plus the checksum. The result is
            // zero only when the checksum matches. Short or non-hex text makes this return false.
            for (int i = 2; i <= 16; i += 2) {
                value ^= Integer.parseInt(mFrame.substring(i, i + 2), 16);
            }
        } catch (Exception ex) {
            Utils.debug(getClass(), "isChecksumCorrect", ex);
            return false;
        }
        return (0 == value);
    }

    public String getId() {
        return mFrame.substring(0, 8);
    }

    public int getRawTemperature() {
        // Characters 12-13 hold the temperature byte. Characters 8-9 hold the function code and
        // battery digits.
        return Integer.parseInt(mFrame.substring(12, 14), 16);
    }

    public double getRawPressure() {
        return Integer.parseInt(mFrame.substring(10, 12), 16);
    }
}
