package ldl.com.layer;

/**
 * Interface to be implemented by any {@link IGenericCom} listener
 *
 * @param <E> the type of messages received and sent by the listened {@code IGenericCom}
 */
public interface IComListener<E> {

	/**
	 * Method to be overridden to get messages received by the listened {@code IGenericCom}
	 * 
	 * @param aMessage the raw data (text) received from the {@link IGenericCom} <br>
	 * input parameter of type E
	 */
	void fireMessage(E aMessage);
}
