/*
 * Decodes a tire frame's data bytes: location text at byte 0, raw pressure and temperature at
 * bytes 1 and 2, sensor state and battery in byte 3, unit status bits in byte 4, a 16-bit
 * timestamp in bytes 5 and 6, and alert flags in byte 7. The constants name values that the masked
 * fields are compared against.
 */
package ldl.com.msg;

public class TireMessage extends CanMessage {
	public static final int PAH               = 0x00;	// pressure alert high
	public static final int PWH               = 0x01;	// pressure warning high
	public static final int POK               = 0x02;
	public static final int PWL               = 0x03;	// pressure warning low
	public static final int PAL               = 0x04;	// pressure alert low
	public static final int PER               = 0x06;	// pressure error
	public static final int TWH               = 0x00;	// temperature warning high
	public static final int TOK               = 0x01;
	public static final int TWL               = 0x02;	// temperature warning low
	public static final int UNIT_RF_ERROR     = 0x01;
	public static final int UNIT_REMOTE_CONF  = 0x01;
	public static final int UNIT_CAN_ERROR    = 0x01;
	public static final int SENSOR_LOC_PROVIDED = 0x01;
	public static final int PAIRING_DSP       = 0x08;
	public static final int PAIRING_POS3      = 0x04;
	public static final int PAIRING_POS2      = 0x02;
	public static final int PAIRING_POS1      = 0x01;
	public static final int WUS_MODE_DRIVE    = 0x00;
	public static final int WUS_MODE_PARK     = 0x04;
	public static final int WUS_MODE_TEST     = 0x08;
	public static final int WUS_MODE_SHIP     = 0x0C;
	public static final int WUS_CAUSE_REG     = 0x00;
	public static final int WUS_CAUSE_LF      = 0x01;
	public static final int WUS_CAUSE_DP      = 0x02;
	public static final int WUS_CAUSE_MFB     = 0x03;
	
	public TireMessage(String aFrame) {
		super(aFrame);
	}
	
	public String getLocation(){
		return getValue(0);
	}
	
	public static String getLocation(String aFrame){
		// Reads the same two characters as getLocation() directly from a frame string, without
		// building a message.
		return aFrame.substring(11, 13);
	}
	
	public int getRawPressure(){
		return getByte(1);
	}
	
	public int getRawTemperature(){
		return getByte(2);
	}
	
	public int getSensorState(){
		// Upper nibble of byte 3; 0x9A gives 9.
		return (getByte(3) & 0xF0) >> 4;
	}
	
	public int getSensorMode(){
		// Bits 2 and 3 unshifted, so 9 gives 8, equal to WUS_MODE_TEST.
		return getSensorState() & 0x0C;
	}
	
	public int getSensorCause(){
		return getSensorState() & 0x03;
	}
	
	public boolean isBatteryAlert(){
		// Tests bit 3 of the four-bit level field, so levels 8 to 15 report an alert.
		return (getBatteryLevel() & 0x08) == 0x08;
	}
	
	public int getBatteryLevel(){
		return getByte(3) & 0x0F;
	}

	public int getUnitPairingStatus(){
		// Upper nibble of byte 4 as PAIRING_* bits: 0xD0 gives 13, that is DSP, POS3 and POS1.
		return (getByte(4) & 0xF0) >> 4;
	}
	
	public int getUnitRfStatus(){
		// Bit 3 shifted down to 0 or 1; this and the next three getters each yield 0 or 1,
		// compared with the UNIT_* and SENSOR_LOC_PROVIDED constants, all equal to 1.
		return (getByte(4) & 0x08) >> 3;
	}
	
	public int getUnitRemoteConfigurationStatus(){
		return (getByte(4) & 0x04) >> 2;
	}
	
	public int getUnitCANStatus(){
		return (getByte(4) & 0x02) >> 1;
	}
	
	public int getSensorLocationStatus(){
		return (getByte(4) & 0x01);
	}
	
	public int getTimeStamp(){
		// Byte 6 goes first, so bytes 5 and 6 read as 34 and 12 give 0x1234, that is 4660; the
		// result lies in 0 to 65535.
		return Integer.parseInt(getValue(6) + getValue(5), 16);
	}
	
	public boolean isLeakageAlert(){
		return (getByte(7) & 0x80) == 0x80;
	}

	public boolean isComLost(){
		return (getByte(7) & 0x40) == 0x40;
	}
	
	public boolean isSensorFault(){
		return (getByte(7) & 0x20) == 0x20;
	}
	
	public int getTemperatureDetection(){
		// Bits 3 and 4 moved down to 0 to 3; 0x10 gives 2, which is TWL.
		return (getByte(7) & 0x18) >> 3;
	}

	public int getPressureDetection(){
		// Low three bits, 0 to 7, compared with PAH through PER; 0x02 is POK.
		return (getByte(7) & 0x07);
	}
}
