/*
 * Decodes a frame whose data bytes hold a four-byte identifier, a status byte with sensor state
 * and battery bits, raw pressure, raw temperature and a motion/location byte.
 */
package ldl.com.msg;

public class SniffMessage extends CanMessage {
	public static final int WUS_MODE_DRIVE    = 0x00;
	public static final int WUS_MODE_PARK     = 0x04;
	public static final int WUS_MODE_TEST     = 0x08;
	public static final int WUS_MODE_SHIP     = 0x0C;
	public static final int WUS_CAUSE_REG     = 0x00;
	public static final int WUS_CAUSE_LF      = 0x01;
	public static final int WUS_CAUSE_DP      = 0x02;
	public static final int WUS_CAUSE_MFB     = 0x03;

	public SniffMessage(String aFrame) {
		super(aFrame);
	}

	public String getIdentifier(){
		return mMsg.substring(11, 19);
	}
	
	public int getRawPressure(){
		return getByte(5);
	}
	
	public int getRawTemperature(){
		return getByte(6);
	}
	
	public boolean isInMotion(){
		return (getByte(7) & 0x80) == 0x80;
	}

	public int getLocation(){
		// Low seven bits, so 0x85 gives location 5 while isInMotion is true.
		return getByte(7) & 0x7F;
	}

	public int getSensorState(){
		return (getByte(4) & 0xF0) >> 4;
	}
	
	public int getSensorMode(){
		// Returns bits 2 and 3 unshifted, matching the WUS_MODE values.
		return getSensorState() & 0x0C;
	}
	
	public int getSensorCause(){
		// Yields 0 to 3, the range of the WUS_CAUSE constants.
		return getSensorState() & 0x03;
	}
	
	public boolean isBatteryAlert(){
		return (getByte(4) & 0x08) == 0x08;
	}

	public int getBatteryLevel(){
		return getByte(4) & 0x07;
	}
}
