/*
 * Pairs a message string with a Date, taken at construction unless one is passed in; toString
 * yields the text alone.
 */
package ldl.com.msg;

import java.util.Date;

/**
 * Timestamped messages
 */
public class HoroMessage {
	private final String mMsg;
	private final Date mDate;
	
	public HoroMessage(String aMsg, Date aDate){
		mMsg = aMsg;
		mDate = aDate;
	}
	
	public HoroMessage(String aMsg){
		this(aMsg, new Date());
	}
	
	public Date getDate(){
		return mDate;
	}
	
	public String getMessage(){
		return mMsg;
	}
	
	public String toString(){
		return getMessage();
	}
}
