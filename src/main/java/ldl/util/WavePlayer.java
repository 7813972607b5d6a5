/*
 * Loads an audio resource from the classpath once into a Clip and replays it on demand. If loading
 * fails, the clip stays null and play does nothing.
 */
package ldl.util;

import java.io.BufferedInputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

public class WavePlayer {

    private Clip mClip;

    public WavePlayer( String name ) {
        BufferedInputStream is = new BufferedInputStream( getClass().getResourceAsStream( name ));
        try {
                AudioInputStream ais = AudioSystem.getAudioInputStream( is );
                mClip = AudioSystem.getClip();
                mClip.open( ais );
        } catch (Exception ex) {
                mClip   = null;
                Utils.debug( getClass(), "Constructor", ex );
        }
    }

    public void play() {
        if( null != mClip ) {
            // Stopping and rewinding first makes each call play from the beginning, even while the
            // clip is still sounding.
            if( mClip.isRunning() )             mClip.stop();
            mClip.setFramePosition( 0 );
            mClip.start();
        }
    }
}
