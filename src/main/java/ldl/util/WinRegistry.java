package ldl.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

/**
 * Reads strings and sub keys of the Windows registry through the JDK's own
 * registry access (java.util.prefs.WindowsPreferences), reached by reflection.
 * Only available on Windows.
 */
public class WinRegistry {

    private static final int KEY_READ = 0x20019;

    /**
     * Read the string value valueName of the key
     *
     * @param hkey HKEY_LOCAL_MACHINE (0x80000002) or HKEY_CURRENT_USER (0x80000001)
     * @return the value, or <code>null</code> if the key can't be opened
     */
    public static String readString(int hkey, String key, String valueName)
            throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        long handle = openKey(hkey, key);
        if (0 == handle) return null;
        byte[] value = (byte[]) call("WindowsRegQueryValueEx", new Class<?>[] { long.class, byte[].class },
                handle, toCstr(valueName));
        call("WindowsRegCloseKey", new Class<?>[] { long.class }, handle);
        return (null == value) ? null : new String(value).trim();
    }

    /**
     * Read the names of the sub keys of the key
     *
     * @param hkey HKEY_LOCAL_MACHINE (0x80000002) or HKEY_CURRENT_USER (0x80000001)
     * @return the names, or <code>null</code> if the key can't be opened
     */
    public static List<String> readStringSubKeys(int hkey, String key)
            throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        long handle = openKey(hkey, key);
        if (0 == handle) return null;
        List<String> subKeys = new ArrayList<>();
        // [0]: number of sub keys, [3]: longest sub key name
        long[] info = (long[]) call("WindowsRegQueryInfoKey1", new Class<?>[] { long.class }, handle);
        for (int i = 0; i < info[0]; i++) {
            byte[] name = (byte[]) call("WindowsRegEnumKeyEx1", new Class<?>[] { long.class, int.class, int.class },
                    handle, i, (int) info[3] + 1);
            subKeys.add(new String(name).trim());
        }
        call("WindowsRegCloseKey", new Class<?>[] { long.class }, handle);
        return subKeys;
    }

    private static long openKey(int hkey, String key)
            throws IllegalAccessException, InvocationTargetException {
        // [0]: handle, [1]: error code
        long[] result = (long[]) call("WindowsRegOpenKey", new Class<?>[] { long.class, byte[].class, int.class },
                hkey & 0xFFFFFFFFL, toCstr(key), KEY_READ);
        return (0 == result[1]) ? result[0] : 0;
    }

    private static Object call(String name, Class<?>[] types, Object... args)
            throws IllegalAccessException, InvocationTargetException {
        try {
            Method m = Preferences.userRoot().getClass().getDeclaredMethod(name, types);
            m.setAccessible(true);
            return m.invoke(null, args);
        } catch (NoSuchMethodException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    private static byte[] toCstr(String str) {
        byte[] result = new byte[str.length() + 1];
        for (int i = 0; i < str.length(); i++) {
            result[i] = (byte) str.charAt(i);
        }
        return result;
    }
}
