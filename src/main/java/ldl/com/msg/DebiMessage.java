/*
 * Reads a frame's data bytes as location text, RSSI, frame number, a four-byte identifier and a
 * packed function code.
 */
package ldl.com.msg;

public class DebiMessage extends CanMessage {
	public static final int FRAME_TYPE_RACING  = 0;
	public static final int FRAME_TYPE_RACING2 = 1;
	public static final int FRAME_TYPE_SPORT   = 2;
	public static final int FRAME_TYPE_SPORT2  = 3;
	public static final int FRAME_TYPE_LITE    = 4;
	public static final int FRAME_TYPE_LITE2   = 5;
	public static final int FRAME_TYPE_LITE3   = 6;
	public static final int FRAME_TYPE_PARAM   = 7;
	public static final int FRAME_TYPE_VID     = 0x10;
	public static final int FRAME_TYPE_TES     = 0x11;
	public static final int FRAME_TYPE_WUS     = 0x12;
	public static final int FRAME_TYPE_DOS     = 0x13;

	public DebiMessage(String aMsg) {
		super(aMsg);
	}
	
	public String getLocation(){
		return getValue(0);
	}
	
	public int getAmbientRSSI(){
		return getByte(1);
	}

	public int getReceivedFrameNumber(){
		return getByte(2);
	}

	public String getIdentifier(){
		// Data bytes 3 to 6 as eight hex digits.
		return mMsg.substring(17, 25);
	}
	
	public int getFrameType(){
		return getByte(2);
	}
	
	public int getFunctionCode(){
		// Upper nibble of data byte 7: 0xB5 gives 11.
		return (getByte(7) & 0xF0) >> 4;
	}
	
	public int getSensorMode(){
		// Bits 2 and 3 stay in place, so 11 gives 8; results are 0, 4, 8 or 12.
		return getFunctionCode() & 0x0C;
	}

	public int getEmissionCause(){
		// Low two bits; 11 gives 3.
		return getFunctionCode() & 0x03;
	}
}
