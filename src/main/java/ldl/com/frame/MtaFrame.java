/*
 * Decodes the fields of a frame by masking and shifting the bytes that Frame.getByte reads.
 */
package ldl.com.frame;

public class MtaFrame extends Frame {

    public static final int MTA_MSG_TIRE_PER = 0;
    public static final int MTA_MSG_TIRE_EVT = 1;
    public static final int MTA_MSG_CAN_REQ = 2;
    public static final int MTA_MSG_CAN_RESP = 3;
    public static final int MTA_MSG_WID_READ = 4;
    public static final int MTA_MSG_WID_WRITE = 5;
    public static final int MTA_MSG_RFID = 6;
    public static final int MTA_MSG_CAN_TIRE = 7;

    public MtaFrame(String msg) {
        super(msg);
    }

    public int getMessageId() {
        // The top three bits give a value from 0 to 7, one of the MTA_MSG constants: for byte
        // 0xA1, (0xA0 >> 5) = 5 and the sender is 1.
        return (getByte(0) & 0xE0) >> 5;
    }

    public int getSender() {
        return getByte(0) & 0x03;
    }

    public int getRcuIndex() {
        // Bits 4-6 give 0-7, so the index runs from 1 to 8.
        return 1 + ((getByte(5) & 0x70) >> 4);
    }

    public int getWusIndex() {
        return getByte(5) & 0x0F;
    }

    /**
     * Computes a CRC-8 with polynomial 0x07 and start value 0xFF over bytes 0-11, then compares it
     * with byte 13. Bits shifted above the low eight never feed back into them, so one mask at the
     * end is enough.
     */
    public boolean isCrcCorrect() {
        int init = 0xff;
        int poly = 0x07;

        for (int i = 0; i < 12; i++) {
            init ^= getByte(i);
            for (int bit = 7; bit >= 0; bit--) {
                if ((init & 0x80) == 0x80) {
                    init = (init << 1) ^ poly;
                } else {
                    init = (init << 1);
                }

            }
        }
        init &= 0xff;

        return init == getByte(13);
    }

    public boolean isWidRequested() {
        return (getByte(12) & 0x01) == 1;
    }

    public boolean isRfidRequested() {
        return (getByte(12) & 0x02) == 2;
    }
}
