/*
 * Holds one ToneGenerator, created at construction on the notification stream at volume 100. play
 * starts the beep tone and release frees the generator, so play belongs before release.
 */
package barcode.scanner.model;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * The short beep BarcodeReader plays on a successful read.
 */
public class BeepPlayer {

    private final ToneGenerator toneGenerator;

    public BeepPlayer(Context context) {
        toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
    }

    public void play() {
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
    }

    public void release() {
        toneGenerator.release();
    }
}
