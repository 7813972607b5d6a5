package ldl.com.layer;

/**
 * This is the interface to be implemented by any class (layer) that implements a communication protocol.
 *
 * @param <E> the type supported by the particular {@code IGenericCom} implementation
 * @see IComListener
 */
public interface IGenericCom<E> {
	
	/**
	 * @param device as expected by the underlying protocol<br>
	 * input parameter of type E
	 * @return true if connection could be established with the specified device, false otherwise
	 */
	public boolean connect(E device);
	
	public void disconnect();
	
	public boolean isConnected();
	
	public void sendCommand(String cmd);
	
	/**
	 * @return the name of the underlying protocol<br>
	 */
	public String getName();
}
