package ldl.com.layer;

/**
 * Interface that allows an {@link IGenericCom} to inform any monitoring entity about traffic activity
 */
public interface IComMonitor {
	
	/**
	 * Signals the passage of a message in/out of the listened {@code IGenericCom}
	 * 
	 * @param aStringMessage the message description
	 */
	public void fireMessage(String aStringMessage);
}
