package com.ixlalix.operations.reactnative.nativeui.cortex;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Beeper code dealing with the ToneGenerator.
 */
public class ToneBeeper {
    
    private final ToneGenerator toneGenerator;
    
    public ToneBeeper() {
        // Plays on the notification stream at volume 100, the maximum for ToneGenerator.
        toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
    }
    
    public void playTone(int toneType) {
        // Stopping first lets a new tone cut off one that is still playing, instead of overlapping
        // it.
        toneGenerator.stopTone();
        // this method takes an integer argument identifying
        // the sound within the collection defined in ToneGenerator
        toneGenerator.startTone(toneType);
    }
    
    public void release() {
        // Frees the native tone resources; playTone must not be called after this.
        toneGenerator.release();
    }
}
