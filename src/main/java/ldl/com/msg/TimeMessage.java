/*
 * Holds a Calendar filled from data bytes at construction.
 */
package ldl.com.msg;

import java.util.Calendar;
import java.util.Date;

public class TimeMessage extends CanMessage {
	private final Calendar mCalendar = Calendar.getInstance();
	
	public TimeMessage(String aFrame) {
		super(aFrame);
		// Day and second are quarter units truncated, so byte 0x1B gives 6; year counts from 1985
		// and the month byte is 1-based.
		mCalendar.set(getByte(5)+1985, getByte(3) - 1, (int)(getByte(4)*0.25), getByte(2), getByte(1), (int)(getByte(0)*0.25));
	}
	
	public Calendar getCalendar(){
		return mCalendar;
	}
	
	public Date getTime(){
		return mCalendar.getTime();
	}
}
