/*
 * Integer codes for wheel positions and vehicle types, added on top of the inherited Constants.
 */
package ldl.util;

public interface RacingConstants extends Constants {
    
    //positions
    int FRONT = 0;  // AUTO
    int REAR  = 2;  // AUTO
    int LEFT  = 0;
    int RIGHT = 1;
    
    //vehicle
    int TYPE_AUTO= 0;
    int TYPE_MOTO= 1;
    
}
