/*
 * Frame type that adds nothing to the inherited fixed-offset field readers.
 */
package ldl.com.msg;

public class ConfMessage extends CanMessage {
	public ConfMessage(String aMsg){
		super(aMsg);
	}
}
