/*
 * Stand-in for the Tire Watch racing ECU and its serial CAN adapter, not the device.
 * Started by stubs/ecu-standin on a socat pseudo-terminal: reads the program's commands
 * (one a line, ending in CR) on stdin and writes the answers, and the sniff frames of
 * the sensors it holds, on stdout. Sensors and CAN settings live in memory.
 */
import java.util.Map;
import java.util.TreeMap;

public class EcuStandIn {
    static final String ADDRESS = "31";
    static final String PRODUCT = "421010";
    static final String VERSION = "12";
    static final String PID = "00012345";

    /** Location byte to sensor ID */
    static final Map<Integer, String> mSensors = new TreeMap<>();
    static String mSettings = "4006000605";
    static boolean mMoto;

    public static void main(String[] args) throws Exception {
        mMoto = args.length > 0 && args[0].equals("moto");
        Thread sniff = new Thread(EcuStandIn::sniff);
        sniff.setDaemon(true);
        sniff.start();
        System.err.println("ECU stand-in ready (" + (mMoto ? "moto" : "car") + ")");
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = System.in.read()) >= 0) {
            if (c != '\r' && c != '\n') {
                line.append((char) c);
            } else if (line.length() > 0) {
                answer(line.toString());
                line.setLength(0);
            }
        }
    }

    static synchronized void send(String line) {
        System.out.print(line + "\r");
        System.out.flush();
    }

    static void answer(String cmd) {
        if (cmd.equals("C:2043464F-")) {
            send("c:2043464F-" + (mMoto ? "80" : "00"));
        } else if (cmd.startsWith("C:20434647-")) {
            String settings = cmd.substring(11);
            if (settings.matches("[0-9A-F]{10}")) {
                mSettings = settings;
            }
            if (settings.isEmpty() || settings.equals(mSettings)) {
                send("c:20434647-" + mSettings);
            }
        } else if (cmd.matches("C:18FF1630-[0-9A-F]{16}")) {
            String data = cmd.substring(11);
            String reply = request(data, Integer.parseInt(data.substring(2, 4), 16));
            if (null != reply) {
                send("c:18FF16" + ADDRESS + "-" + reply);
            }
        }
    }

    static String request(String data, int loc) {
        switch (data.substring(0, 2)) {
            case "0B": return "0B" + PRODUCT + "0000" + VERSION + "00";
            case "08": return data.startsWith("08" + ADDRESS) ? "08" + ADDRESS + PID + "0000" : null;
            case "10": return "1000" + data.substring(4);
            case "01": return data.equals("0153335032000000") ? "0100000000000000" : null;
            case "81": return data.startsWith("81" + ADDRESS) ? "8100000000000000" : null;
            case "00": return "0000000000000000";
            case "03":
                synchronized (mSensors) {
                    if (0xFF == loc) {
                        mSensors.clear();
                    } else if (isLocation(loc)) {
                        mSensors.put(loc, data.substring(4, 12));
                    } else {
                        return null;
                    }
                }
                return data;
            case "04":
                synchronized (mSensors) {
                    return isLocation(loc) ? data.substring(0, 4) + mSensors.getOrDefault(loc, "00000000") + "0000" : null;
                }
        }
        return null;
    }

    /** Slot in the high nibble and bit 3, wheel in the low bits: 4 wheels for a car, 2 for a motorbike */
    static boolean isLocation(int loc) {
        return (loc & 0x07) < (mMoto ? 2 : 4);
    }

    /** Every two seconds, a frame from each sensor: ID, state and battery, pressure, temperature, wheel */
    static void sniff() {
        while (true) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                return;
            }
            Map<Integer, String> sensors;
            synchronized (mSensors) {
                sensors = new TreeMap<>(mSensors);
            }
            for (Map.Entry<Integer, String> s : sensors.entrySet()) {
                if (!s.getValue().equals("00000000")) {
                    send("c:18FF17" + ADDRESS + "-" + s.getValue() + "05" + "9A" + "50" + String.format("%02X", s.getKey() & 0x07));
                }
            }
        }
    }
}
