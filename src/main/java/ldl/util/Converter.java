/*
 * Static conversions between raw integer sensor values and pressure or temperature units. Each
 * unit-to-raw method rounds to the nearest integer by adding 0.5 before truncation.
 */
package ldl.util;

public class Converter {

    /**
     * Raw 255 with scale 100 gives 1.0 bar, and barToRaw(1.0, 100) returns 255.
     */
    public static double rawToBar( int val, double scale ) {
        return val*scale / 100 / 255;
    }

    public static int barToRaw( double val, double scale ) {
        return (int)( val*255*100/scale +0.5 );
    }

    public static double rawToKpa( int val, double scale ) {
        return val*scale / 255;
    }

    public static int kpaToRaw( double val, double scale ) {
        return (int)( val*255/scale +0.5 );
    }

    /**
     * This is rawToKpa times 0.145, the factor that converts kPa to psi.
     */
    public static double rawToPsi( int val, double scale ) {
        return val*scale*.145 / 255;
    }

    public static int psiToRaw( double val, double scale ) {
        return (int)( val*255/scale/.145 +0.5 );
    }

    /**
     * Raw values carry a 50 degree offset, so 75 means 25 °C.
     */
    public static int rawToCelsius( int val ) {
        return val - 50;
    }

    public static int celsiusToRaw( int val ) {
        return val + 50;
    }

    /**
     * Raw 75 gives 1.8*25+32+0.5 = 77.5, which truncates to 77 °F.
     */
    public static int rawToFarheinheit( int val ) {
        return (int)(1.8*(val-50)+32 +0.5);
    }

    public static int farheinheitToRaw( int val ) {
        return (int)((val-32)/1.8+50 +0.5);
    }
}
