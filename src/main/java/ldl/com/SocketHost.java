package ldl.com;

/**
 * Socket host is a class allowing to manage the beginning point for a socket
 * communication.<br>
 * This object is just a basic structure that link a tuple "HOST/PORT"
 */
public class SocketHost {

    /**
     * Host and port are stored exactly as given; neither is checked.
     */
    private final int mPort;
    private String mHost;

    /**
     * Initialise the host and port for a socket.
     * @param host Socket host containing either its name or IP.
     * @param port Port of the socket host on which to connect.
     */
    public SocketHost(String host, int port) {
        mPort = port;
        mHost = host;
    }

    /**
     * Get the port used to connect to socket host
     *
     * @return socket port
     */
    public int getPort() {
        return mPort;
    }

    /**
     * Return the HOST used to connect
     *
     * @return socket host
     */
    public String getHost() {
        return mHost;
    }
}
