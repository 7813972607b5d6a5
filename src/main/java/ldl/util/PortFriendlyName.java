/*
 * Finds a readable device name for a serial port by searching the device enumeration trees under
 * HKEY_LOCAL_MACHINE in the Windows registry. getFriendlyName tries each tree in turn through
 * getFriendlyNameInReg, which walks device and instance subkeys and reads each FriendlyName via
 * getFriendlyNameValue until one mentions the port in parentheses. The text before the port suffix
 * is returned, and an empty string stands for not found, an error, or a non-Windows system.
 */
package ldl.util;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PortFriendlyName {

    private static final String keyPathUsb = "SYSTEM\\CurrentControlSet\\Enum\\USB\\";
    private static final String keyPathPci = "SYSTEM\\CurrentControlSet\\Enum\\PCI\\";
    private static final String keyPathMf = "SYSTEM\\CurrentControlSet\\Enum\\MF\\";
    private static final String keyPathBt = "SYSTEM\\CurrentControlSet\\Enum\\BTHENUM\\";

    /**
     * Get the value of FriendlyName for the device
     */
    private static String getFriendlyNameValue(String registryKey) {

        if (registryKey == null || registryKey.isEmpty()) {
            throw new IllegalArgumentException("'registryKey' null or empty");
        }

        try {
            final int hkey = 0x80000002; // HKEY_LOCAL_MACHINE
            return WinRegistry.readString(hkey, registryKey, "FriendlyName");
        } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException ex) {
            System.err.println(ex.getMessage());
        } catch (Exception ex) {
            System.err.println(ex.getMessage());
        }
        // A read failure is printed to standard error and reported as null, which the caller
        // skips.
        return null;
    }

    /**
     * Search ComPort in friendly names in registry under key pointed by keyPath
     */
    private static String getFriendlyNameInReg(String comPortIndex, String keyPath) {

        try {
            // Walks two levels below the tree, device IDs then instances, and reads FriendlyName
            // from each instance key.
            List<String> subPids = WinRegistry.readStringSubKeys(0x80000002, keyPath);
            if (subPids != null) {
                for (String subPid : subPids) {
                    List<String> subDevices = WinRegistry.readStringSubKeys(0x80000002, keyPath + subPid + "\\");
                    for (String subDevice : subDevices) {
                        try {
                            String friendlyName = getFriendlyNameValue(keyPath + subPid + "\\" + subDevice);
                            // The parentheses make "COM3" match "(COM3)" but not "(COM30)"; e.g.
                            // "USB Serial Port (COM3)" yields "USB Serial Port".
                            if (friendlyName!= null && friendlyName.contains("(" + comPortIndex + ")")) {
                                // A matching name without " (COM" makes indexOf return -1 and
                                // substring throw, which the outer catch turns into "", ending the
                                // search of this tree.
                                return friendlyName.substring(0, friendlyName.indexOf(" (COM"));
                            }
                        } catch (IllegalArgumentException ex) {
                            Logger.getLogger(PortFriendlyName.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            }

        } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException ex) {
            Logger.getLogger(PortFriendlyName.class.getName()).log(Level.SEVERE, null, ex);
            return "";
        } catch (Exception ex) {
            Logger.getLogger(PortFriendlyName.class.getName()).log(Level.SEVERE, null, ex);
            return "";
        }
        return "";
    }

    /**
     * Get the friendly name of the adapter for the specified COM port using the registry. The
     * registry is parsed for the trees identified by
     * HKEY_LOCAL_MACHINE\SYSTEM\CurrentControlSet\Enum\USB, PCI, MF and BTHENUM
     */
    public static String getFriendlyName(String comPortIndex) {
        String friendlyName = "";
        // On other systems the empty string is returned without touching the registry.
        if (System.getProperty("os.name").toLowerCase().contains("win")) {

            friendlyName = getFriendlyNameInReg(comPortIndex, keyPathUsb);

            // Trees are tried USB, PCI, MF, then Bluetooth, stopping at the first non-empty name.
            if (friendlyName.compareTo("") == 0) {
                friendlyName = getFriendlyNameInReg(comPortIndex, keyPathPci);
            }

            if (friendlyName.compareTo("") == 0) {
                friendlyName = getFriendlyNameInReg(comPortIndex, keyPathMf);
            }

            if (friendlyName.compareTo("") == 0) {
                friendlyName = getFriendlyNameInReg(comPortIndex, keyPathBt);
            }
        }
        return friendlyName;
    }
}
