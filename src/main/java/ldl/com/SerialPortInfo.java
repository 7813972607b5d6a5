/*
 * Pairs a serial port identifier with a display label, appending the port's friendly name in
 * parentheses when one exists.
 */
package ldl.com;

import ldl.util.PortFriendlyName;

public class SerialPortInfo {

    private final String mName;
    private final String mPort;

    public SerialPortInfo(String port) {
        mPort = port;
        String name = PortFriendlyName.getFriendlyName(port);
        // An empty friendly name leaves the label as the bare port, avoiding output like "COM3
        // ()".
        if (!name.equals("")) {
            mName = port + " (" + name + ")";
        } else {
            mName = port;
        }
    }

    public String getPort() {
        return mPort;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return mName;
    }
}
