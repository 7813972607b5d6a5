/*
 * Holds a frame as hex text and reads bytes by index, skipping its first four characters.
 */
package ldl.com.frame;

public class Frame {

    protected final String mMsg;

    public Frame(String msg) {
        this.mMsg = msg;
    }


    public String getMessage() {
        return mMsg;
    }

    @Override
    public String toString() {
        return getMessage();
    }

    public int getByte(int idx) {
        return Integer.parseInt(getValue(idx), 16);
    }

    public String getValue(int idx) {

        // Byte idx sits at characters 4+2·idx and 5+2·idx, so idx 2 reads substring(8, 10).
        return mMsg.substring(4 + idx * 2, 6 + idx * 2);
    }

}
