/*
 * Wraps a java.net.Socket supplied by the caller so that it can be used like any other IGenericCom
 * link. connect attaches a line reader and an auto-flushing writer to the socket, then starts a
 * background thread. That thread splits the incoming characters into lines and hands each line to
 * the monitor. disconnect closes the streams and clears the socket, which lets connect accept a
 * new one. The reader thread also calls disconnect itself when the stream ends or fails.
 */
package ldl.com;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import ldl.com.layer.IComMonitor;
import ldl.com.layer.IGenericCom;
import ldl.util.Utils;

public class Socket implements IGenericCom<java.net.Socket> {

    private java.net.Socket mSocket;
    protected PrintWriter mOut;
    private BufferedReader mIn;
    private SocketReader mReader;
    private final IComMonitor mMonitor;

    public Socket(IComMonitor monitor) {
        this.mMonitor = monitor;
    }

    @Override
    public boolean connect(java.net.Socket socket) {
        // Only one socket is accepted at a time, so a second call fails until disconnect has
        // cleared mSocket.
        if (mSocket == null) {
            try {
                mSocket = socket;
                mIn = new BufferedReader(new InputStreamReader(mSocket.getInputStream()));
                // Auto-flush is on, so each println in sendCommand is pushed out at once.
                mOut = new PrintWriter(mSocket.getOutputStream(), true);
                mReader = new SocketReader();
                mReader.start();
                return true;
            } catch (IOException e) {
                Utils.debug(getClass(), "connect", e);
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public void disconnect() {
        if (isConnected()) {
            try {
                mSocket.close();
                mIn.close();
                mOut.close();
                // Clearing mSocket in both branches makes isConnected false and allows connect to
                // run again.
                mSocket = null;
            } catch (IOException e) {
                Utils.debug(getClass(), "disconnect", e);
                mSocket = null;
            }

        }
    }

    @Override
    public void sendCommand(String cmd) {
        if (mOut != null) {
            // println ends the command with the platform line separator.
            mOut.println(cmd);
        }
    }

    @Override
    public boolean isConnected() {
        return ((mSocket != null) && (!mSocket.isClosed()));
    }

    @Override
    public String getName() {
        return mSocket.toString();
    }

    private class SocketReader extends Thread {

        @Override
        public void run() {
            int data;
            int length = 0;
            byte[] buffer = new byte[1024];
            try {
                // Each read returns one decoded character, which is stored as a single byte, so
                // characters above 255 lose their high bits.
                while ((data = mIn.read()) > -1) {
                    try {
                        // Wrap around when the line is longer than the buffer
                        if (length >= buffer.length) {
                            length = 0;
                        }
                        buffer[length++] = (byte) data;

                        // A control character (code below 32) that arrives with nothing before it
                        // is dropped, so "\r\n" yields one message, not two.
                        if (data < 32 && length == 1) { // Trame invalide
                            length = 0;
                            continue;
                        }
                        // Any other control character ends the line and the text before it is sent
                        // on: for "AB\r", length reaches 3 and "AB" is fired.
                        if (data < 32 && length > 0) {
                            mMonitor.fireMessage(new String(buffer, 0, length - 1));
                            length = 0;
                        }
                    } catch (Exception ex) {
                        Utils.debug(getClass(), "run", ex);
                    }
                }
                // end of stream: the peer closed the connection
                Socket.this.disconnect();
            } catch (IOException ex) {
                Utils.debug(getClass(), "run", ex);
                Socket.this.disconnect();
            }
        }
    }
}
