/*
 * Holds one frame as hex text and cuts fields at fixed character offsets, each data byte being two
 * hex digits.
 */
package ldl.com.msg;

public class CanMessage {
	protected final String mMsg;
	
	public CanMessage(String aMsg) {
		mMsg = aMsg;
	}
	
	public String getMessage(){
		return mMsg;
	}

	public String toString(){
		return getMessage();
	}

	public String getCanIdentifier(){
		return mMsg.substring(2, 10);
	}
	
	public String getData(){
		return mMsg.substring(11, 27);
	}

	public int getByte(int idx){
		return Integer.parseInt(getValue(idx),16);
	}

	public String getValue(int idx){
		// Byte idx starts at offset 11+2*idx, so idx 3 reads characters 17 and 18.
		return mMsg.substring(11+idx*2, 13+idx*2);
	}	
}
