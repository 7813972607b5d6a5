/*
 * Shared application constants held as interface fields: RGB colors, regular expressions and
 * prefixes for matching received message strings, a path key, icons loaded from the classpath when
 * the interface is first initialized, and a CAN bit mask. Any type that implements or extends the
 * interface can use every name directly.
 */
package ldl.util;

import java.awt.Color;

import javax.swing.ImageIcon;

public interface Constants {

    // Colors
    Color WHITE = new Color( 0xFF, 0xFF, 0xFF );
    Color RED   = new Color( 0xEF, 0x29, 0x29 );
    Color ORANGE= new Color( 0xF5, 0x79, 0x00 );
    Color GREEN = new Color( 0x73, 0xD2, 0x16 );
    Color BLUE  = new Color( 0x34, 0x65, 0xA4 );

    // Regex
    String MSG_REGEX_TIME   = "c:18FEE6..-.{16}";
    /**
     * Each of these patterns matches "c:", a fixed six-character prefix, any two characters, a
     * dash and then exactly sixteen more characters.
     */
    String MSG_REGEX_TIRE   = "c:18FEF4..-.{16}";
    String MSG_REGEX_DEBI   = "c:18FF15..-.{16}";
    String MSG_REGEX_DIAG   = "c:18FF16..-.{16}";
    String MSG_REGEX_SNIFF  = "c:18FF17..-.{16}";
    String MSG_REGEX_BOOT   = "c:18FFFF..-.{16}";
    /**
     * These two are plain prefixes, not regular expressions.
     */
    String MSG_DCU  		= "c:20434647-";
    String MSG_CONF  		= "c:2043464F-";

    // Filename
    String DEFAULT_PATH = "PATH_LMS";

    // Icons
    ImageIcon LDL_32_PX     = Utils.createIcon( "LDL_32.png" );
    ImageIcon LDL_64_PX     = Utils.createIcon( "LDL_64.png" );
    ImageIcon LDL_128_PX    = Utils.createIcon( "LDL_128.png" );
    ImageIcon TW_32_PX      = Utils.createIcon( "TW_32.png" );
    ImageIcon TW_64_PX      = Utils.createIcon( "TW_64.png" );
    ImageIcon TW_128_PX     = Utils.createIcon( "TW_128.png" );

    /**
     * All icons here load through Utils.createIcon, which falls back to ICON_NA if building the
     * icon fails.
     */
    ImageIcon ICON_NA       = Utils.createIcon( "not_available.png" );
    ImageIcon ICON_OK       = Utils.createIcon( "correct.png" );
    ImageIcon ICON_ALERT    = Utils.createIcon( "alert.png" );
    ImageIcon ICON_WARNING  = Utils.createIcon( "warning.png" );

    /**
     * These are aliases to the same icon instances, named by color for status displays.
     */
    ImageIcon ICON_GREEN    = ICON_OK;
    ImageIcon ICON_RED      = ICON_ALERT;
    ImageIcon ICON_ORANGE   = ICON_WARNING;
    ImageIcon ICON_GRAY     = ICON_NA;

    ImageIcon ICON_REFRESH  = Utils.createIcon( "refresh.png" );
    ImageIcon ICON_CONNECTED= Utils.createIcon( "disconnect.png" );
    ImageIcon ICON_DISCONNECTED=Utils.createIcon( "connect.png" );

    // CAN Messages 
    int CAN_SNIFF_MSK = 0x80;
}
