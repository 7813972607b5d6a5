/*
 * Static helpers for hexadecimal and decimal text parsing and formatting, console debug output,
 * and loading icons from the classpath folder /ldl/view/resources/.
 */
package ldl.util;

import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

public class Utils {

    /**
     * Returns an object whose toString yields item, while equality stays by identity.
     */
    public static Object makeObj ( final String item )  {
        return new Object( ) { public String toString( ) { return item; } };
    }

    /**
     * Left-pads with zeros and upper-cases, so (10, 2) gives "0A". Output longer than length is
     * kept whole.
     */
    public static String intToHexString ( int val, int length ) {
        String out = Integer.toHexString( val );
        while( out.length() < length )   out = "0"+out;
        return out.toUpperCase();
    }

    /**
     * Unlike intToHexString, this cuts the result to its first length characters, so 0x1234 with
     * length 2 gives "12".
     */
    public static String longToHexString ( long l, int length ) {
        String out = Long.toHexString( l );
        while( out.length() < length )   out = "0"+out;
        return out.toUpperCase().substring( 0, length );
    }

    public static String doubleToHexString ( double d, int length ) {
        String out = Double.toHexString( d );
        while( out.length() < length )   out = "0"+out;
        return out.toUpperCase();
    }

    public static void debug( Class<?> src, String function, Exception ex ) {
        System.out.println( "DBG  > " + src.getName() + " @ " + function + " : " + ex.getMessage() );
    }

    /**
     * Reads length two-character hex pairs from the start of the string, so ("0AFF", 2) gives [10,
     * 255].
     */
    public static int[] string2hex( String asc, int length ) {
            int data[]  = new int[length];
            for( int i=0; i<length; i++ ) {
                data[i] = Integer.parseInt( asc.substring( i*2, (i*2)+2 ), 16 );
            }
            return data;
    }

    /**
     * Parses the two characters at offset as hex.
     */
    public static int asc2hex( String asc, int offset ) {
            return asc2hex( asc.substring( offset, offset+2 ) );
    }

    public static int asc2hex( String asc ) {
            return Integer.parseInt(asc,16);
    }

    /**
     * Takes the same two-character slice but parses it as decimal, so "1234" at offset 2 gives 34.
     */
    public static int asc2int( String asc, int offset ) {
            return asc2int( asc.substring( offset, offset+2 ) );
    }

    public static int asc2int( String asc ) {
            return Integer.parseInt(asc);
    }

    /**
     * If building the icon throws, logs the exception and returns Constants.ICON_NA.
     */
    public static ImageIcon createIcon( String name ) {
            try { return new ImageIcon(Utils.class.getResource("/ldl/view/resources/"+name)); }
            catch ( Exception e ) { debug( Utils.class, "createIcon", e );}
            return Constants.ICON_NA;
    }

    /**
     * Returns the three sizes smallest first, as a list that Window.setIconImages accepts.
     */
    public static List<Image> getLDLIcons() {
        List<Image> l = new ArrayList<>(3);
        l.add( Constants.LDL_32_PX.getImage() );
        l.add( Constants.LDL_64_PX.getImage() );
        l.add( Constants.LDL_128_PX.getImage() );
        return l;
    }

    public static List<Image> getTWIcons() {
        List<Image> l = new ArrayList<>(3);
        l.add( Constants.TW_32_PX.getImage() );
        l.add( Constants.TW_64_PX.getImage() );
        l.add( Constants.TW_128_PX.getImage() );
        return l;
    }
}
