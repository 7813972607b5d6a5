package ldl.com;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import jssc.SerialPort;
import jssc.SerialPortEvent;
import jssc.SerialPortEventListener;
import jssc.SerialPortException;
import jssc.SerialPortList;

import ldl.com.layer.IComMonitor;
import ldl.com.layer.IGenericCom;
import ldl.util.Utils;

/**
 * Implementation of {@link IGenericCom} to handle serial exchanges.
 */
public class Serial implements IGenericCom<String> {

    private SerialPort mSerialPort;
    private SerialReader mSerialReader;
    private final int mDataBits;
    private final int mStopBits;
    private final int mParity;
    private int mBaudrate;

    /**
     * Construct a serial communication using serial parameters
     *
     * @param baudrate Communication speed
     * @param databits Data bits
     * @param stopbits Stop bits
     * @param parity Parity
     * @param monitor Listeners to warn about data receptions
     */
    public Serial(int baudrate, int databits, int stopbits, int parity, IComMonitor monitor) {
        mBaudrate = baudrate;
        mDataBits = databits;
        mStopBits = stopbits;
        mParity = parity;

        if (null != monitor) {
            mSerialReader = new SerialReader(monitor);
        }
    }

    /**
     * Construct a serial communication using baudrate specified
     *
     * @param baudrate Communication baudrate
     * @param monitor Listeners to warn about data receptions
     */
    public Serial(int baudrate, IComMonitor monitor) {
        this(baudrate, 8, 1, 0, monitor);
    }

    /**
     * Construct a serial communication using 115200 baudrate
     *
     * @param monitor Listeners to warn about data receptions
     */
    public Serial(IComMonitor monitor) {
        this(115200, 8, 1, 0, monitor);
    }

    /**
     * Retrieve the current baudrate
     *
     * @return the baudrate
     */
    public int getBaudrate() {
        return mBaudrate;
    }

    /**
     * Set the new baudrate
     *
     * @param baudrate new value of baudrate
     */
    public void setBaudrate(int baudrate) {
        this.mBaudrate = baudrate;
        if (null != mSerialPort) {
            try {
                mSerialPort.setParams(mBaudrate, mDataBits, mStopBits, mParity);
            } catch (SerialPortException e) {
                System.out.println("Can't configure baudrate" + e.getExceptionType());
            }
        }
    }

    /**
     * Connect to a specific serial port
     *
     * @param port port to connect. The port that can be retrieved with a
     * call to {@link #getAvailablePortNames()}
     * @return <code>true</code> if connection is established
     */
    @Override
    public boolean connect(String port) {
        System.out.println("Connecting to " + port);
        mSerialPort = new SerialPort(port);
        try {
            if (!mSerialPort.openPort()) {
                return false;
            }
            mSerialPort.setParams(mBaudrate, mDataBits, mStopBits, mParity);

            if (null != mSerialReader) {
                mSerialPort.addEventListener(mSerialReader, SerialPort.MASK_RXCHAR);
                try {
                    mSerialReader.flushBuffer();
                } catch (UnsupportedEncodingException ex) {
                    Logger.getLogger(Serial.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

            return true;
        } catch (SerialPortException e) {
            System.out.println("Can't connect to " + port + ": " + e.getExceptionType());
        }

        return false;
    }

    /**
     * Disconnect the serial communication
     */
    @Override
    public void disconnect() {
        if (mSerialPort != null) {
            System.out.println("Disconnecting from " + mSerialPort.getPortName());

            try {
                mSerialPort.closePort();
            } catch (SerialPortException e) {
                System.out.println("Can't disconnect from " + mSerialPort.getPortName() + " : " + e.getExceptionType());
            }
        }
        mSerialPort = null;
    }

    /**
     * Send a string to settle a command on the other side
     *
     * @param cmd Command to execute
     */
    @Override
    public void sendCommand(String cmd) {
        if (null != mSerialPort) {
            cmd += '\r';
            try {
                mSerialPort.writeBytes(cmd.getBytes("ISO-8859-1"));
            } catch (UnsupportedEncodingException | SerialPortException ex) {
                Utils.debug(getClass(), "sendCommand", ex);
            }
        }
    }

    /**
     * This method allow to detect if com is still active or not.
     *
     * @return <code>true</code> if the com is opened and <code>false</code>
     * otherwise.
     */
    @Override
    public boolean isConnected() {
        if (mSerialPort != null) {
            return mSerialPort.isOpened();
        }
        return false;
    }

    /**
     * Return the connected port name
     *
     * @return the port name
     */
    @Override
    public String getName() {
        if (mSerialPort != null) {
            return mSerialPort.getPortName();
        }
        return "Unknown name";
    }

    /**
     * Read the buffer containing all data until now
     *
     * @return String contained into the buffer
     */
    public String readBuffer() {
        try {
            return mSerialReader.flushBuffer();
        } catch (UnsupportedEncodingException ex) {
            Utils.debug(getClass(), "readBuffer", ex);
            return new String();
        }
    }

    /**
     * Give a list of all name that can be used with {@link #connect(java.lang.String) } method.
     *
     * @return <code>ArrayList</code> containing the serial ports available
     */
    public static ArrayList<SerialPortInfo> getAvailablePortNames() {

        ArrayList<SerialPortInfo> aPorts = new ArrayList<>();

        for (String port : SerialPortList.getPortNames()) {
            SerialPort serial = new SerialPort(port);
            try {
                serial.openPort();
                serial.closePort();

                aPorts.add(new SerialPortInfo(port));
            } catch (SerialPortException e) {
            }
        }

        return aPorts;
    }

    private final class SerialReader implements SerialPortEventListener {

        private final byte[] mBuffer = new byte[512];
        private final IComMonitor mMonitor;
        private int mLength = 0;

        public SerialReader(IComMonitor monitor) {
            mMonitor = monitor;
        }

        public String flushBuffer() throws UnsupportedEncodingException {
            String msg = new String(mBuffer, 0, mLength, "ISO-8859-1");
            mLength = 0;
            return msg;
        }

        /**
         * Get the incoming data from serial port
         *
         * @param spe serial port event
         */
        @Override
        public void serialEvent(SerialPortEvent spe) {
            if (spe.isRXCHAR()) {

                int evtValue = spe.getEventValue();

                if (evtValue > 0) {
                    try {
                        byte[] buffer = mSerialPort.readBytes(evtValue);
                        String msg;
                        for (byte b : buffer) {
                            mBuffer[mLength++] = b;

                            if (mLength >= 512) {
                                mLength = 0;
                            }
                            if ('\r' == b || '\n' == b) {
                                if (mLength > 1) {
                                    msg = new String(mBuffer, 0, mLength - 1, "ISO-8859-1");
                                    mMonitor.fireMessage(msg);
                                }
                                mLength = 0;
                            }

                        }
                    } catch (SerialPortException | UnsupportedEncodingException ex) {
                        Utils.debug(Serial.this.getClass(), "SerialReader:serialEvent", ex);
                    }
                }
            }
        }
    }
}
