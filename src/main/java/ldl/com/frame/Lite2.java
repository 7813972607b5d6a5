/*
 * Builds a text frame for a sensor as a string of hex digits. The constructor packs the pressure
 * range and market into a fixed info byte. Chained setters clamp and store the sensor fields.
 * createFrame joins the data fields, an XOR checksum over the same fields, and the info byte with
 * a counter in its top bits. The identifier must be set before createFrame is called, and it must
 * hold at least eight hex digits because the checksum parses its first four bytes.
 */
package ldl.com.frame;

import ldl.util.Converter;
import ldl.util.Utils;

public class Lite2 {

    public static final int RANGE_350_KPA = 0;
    public static final int RANGE_1400_KPA = 1;
    public static final int MARKET_US = 0;
    public static final int MARKET_EU = 1;
    public static final int MARKET_RESERVED = 2;
    public static final int MARKET_JP = 3;
    public static final int WUS_MODE_DRIVE = 0;
    public static final int WUS_MODE_PARK = 4;
    public static final int WUS_MODE_TEST = 8;
    public static final int WUS_MODE_SHIP = 12;
    public static final int WUS_CAUSE_REG = 0;
    public static final int WUS_CAUSE_LF = 1;
    public static final int WUS_CAUSE_DP = 2;
    public static final int WUS_CAUSE_MFB = 3;
    public static final int WUS_CAUSE_NO_CHANGE = 15;
    public static final int WUS_MODE_NO_CHANGE = 15;
    public static final int WUS_MODE_MASK = 12;
    public static final int WUS_CAUSE_MASK = 3;

    private final int mInfos;
    private final double mRange;
    private String mIdentifier;
    private int mBattery;
    private int mFunctionCode;
    private int mPressure;
    private int mTemperature;
    private int mLocation;
    private boolean mAcceleration;

    public Lite2(int range, int market) {
        // Values above 1 fall back to the 1400 kPa range.
        range = (range > RANGE_1400_KPA) ? RANGE_1400_KPA : range;
        // Values above 3, and the reserved value 2, fall back to the EU market.
        market = (market > MARKET_JP) ? MARKET_EU : ((market == MARKET_RESERVED) ? MARKET_EU : market);

        mRange = (range == RANGE_350_KPA) ? 350 : 1400;
        // Range goes to bit 4 and market to bits 2-3, and bit 5 is always set: range 1 with market
        // JP gives 0x20|0x10|0x0C = 0x3C.
        mInfos = (0x20 | (range << 4) | (market << 2));
    }

    public String createFrame(int cnt) {
        return getData()
                + computeChecksum()
                + getInfos(cnt);
    }

    public Lite2 setIdentifier(String id) {
        mIdentifier = id;
        return this;
    }

    public Lite2 setFunctionCode(int fc) {
        // Capping at 15 keeps the function code to the single hex digit that getData writes.
        fc = (fc > 15) ? 15 : fc;

        mFunctionCode = fc;
        return this;
    }

    /**
     * The function code holds the mode in bits 2-3 and the cause in bits 0-1. A value of 15 leaves
     * that part unchanged. For example, code 0x5 (Park, LF) with mode TEST becomes 0x5 & 3 = 1,
     * then 1 | 8 = 9.
     */
    public Lite2 setFunctionCodeModeCause(int mode, int cause) {
        if (mode < WUS_MODE_NO_CHANGE) {
            mFunctionCode &= Lite2.WUS_CAUSE_MASK;
            mFunctionCode |= (mode & WUS_MODE_MASK);
        }

        if (cause < WUS_CAUSE_NO_CHANGE) {
            mFunctionCode &= Lite2.WUS_MODE_MASK;
            mFunctionCode |= (cause & WUS_CAUSE_MASK);
        }
        return this;
    }

    public Lite2 setBattery(int bat) {

        // Capping at 8 keeps the battery to one hex digit.
        bat = (bat > 8) ? 8 : bat;

        mBattery = bat;
        return this;
    }

    public Lite2 setPressure(double pressure) {
        mPressure = Converter.kpaToRaw(pressure, mRange);
        return this;
    }

    public Lite2 setTemperature(int t) {
        mTemperature = Converter.celsiusToRaw(t);
        return this;
    }

    public Lite2 setAcceleration(boolean acc) {
        mAcceleration = acc;
        return this;
    }

    public Lite2 setLocation(int loc) {
        // Capping at 0x7F leaves bit 7 free for the acceleration flag in the location byte.
        loc = (loc > 0x7F) ? 0x7F : loc;
        mLocation = loc;
        return this;
    }

    public String getAnalysedState() {
        String analysedState = "";
        switch (mFunctionCode & WUS_MODE_MASK) {
            case WUS_MODE_DRIVE:
                analysedState += "Drive";
                break;
            case WUS_MODE_PARK:
                analysedState += "Park";
                break;
            case WUS_MODE_TEST:
                analysedState += "Test";
                break;
            case WUS_MODE_SHIP:
                analysedState += "Ship";
                break;
            default:
                analysedState += "Unknown State";
                break;
        }

        analysedState += " - ";

        switch (mFunctionCode & WUS_CAUSE_MASK) {
            case WUS_CAUSE_REG:
                analysedState += "Regular";
                break;
            case WUS_CAUSE_LF:
                analysedState += "LF";
                break;
            case WUS_CAUSE_DP:
                analysedState += "Pressure Variation";
                break;
            case WUS_CAUSE_MFB:
                analysedState += "Mode entry";
                break;
            default:
                analysedState += "Unknown Cause";
                break;
        }

        return analysedState;
    }

    public double getRange() {
        return mRange;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public int getBattery() {
        return mBattery;
    }

    public int getFunctionCode() {
        return mFunctionCode;
    }

    public int getWusMode() {
        return mFunctionCode & WUS_MODE_MASK;
    }

    public int getWusCause() {
        return mFunctionCode & WUS_CAUSE_MASK;
    }

    public int getPressure() {
        return mPressure;
    }

    public int getTemperature() {
        return mTemperature;
    }

    public int getLocation() {
        return mLocation;
    }

    public boolean isAcceleration() {
        return mAcceleration;
    }

    private String getInfos(int c) {
        // The frame counter fills bits 6-7 above the info bits: counter 1 with info 0x3C gives
        // 0x7C.
        final int v = (c << 6) | mInfos;
        return Utils.intToHexString(v, 2);
    }

    private String getData() {
        // Integer.toHexString does not pad, so the function code and battery each take exactly one
        // digit only because their setters keep them within 0-15. Together these two digits form
        // one byte.
        return mIdentifier
                + Integer.toHexString(mFunctionCode)
                + Integer.toHexString(mBattery)
                + Utils.intToHexString(mPressure, 2)
                + Utils.intToHexString(mTemperature, 2)
                + Utils.intToHexString(mLocation | ((mAcceleration) ? 0x80 : 0x00), 2);
    }

    private String computeChecksum() {
        int cks = 0;
        // XORs the four identifier bytes, taken from characters 0-7.
        for (int i = 0; i < 7; i += 2) {
            cks ^= Integer.parseInt(mIdentifier.substring(i, i + 2), 16);
        }
        // Rebuilds the function-code/battery byte exactly as getData lays out its two digits.
        cks ^= (mFunctionCode << 4) | mBattery;
        cks ^= mPressure;
        cks ^= mTemperature;
        cks ^= (mLocation | ((mAcceleration) ? 0x80 : 0x00));

        // Because the checksum is the XOR of every data byte, XORing all the data bytes together
        // with the checksum gives zero, which is what LiteFrame.isChecksumCorrect tests.
        return Utils.intToHexString(cks, 2);
    }
}
