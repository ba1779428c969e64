package barcode.scanner;

import java.util.List;

import barcode.scanner.format.BarcodeFormat;
import barcode.scanner.model.DecodeDetails;

/**
 * Receives what BarcodeReader decodes: single and multiple results, their corner strips, the
 * verification details, the pending count in multi-code mode and the decoder's idle state.
 */
public interface DecodeCallback {

    void onDecoded(String text, BarcodeFormat format);

    /**
     * The plural counterpart of onDecoded, used in multi-code mode.
     */
    void onMultiDecoded(String[] texts, BarcodeFormat[] formats);

    /**
     * The four corner points of the last result, as x,y pairs.
     */
    void onSingleStrips(int[] corners);

    /**
     * One corner array per result, in the same x,y pair layout as onSingleStrips.
     */
    void onMultiStrips(List<int[]> corners);

    void onDecodeDetails(DecodeDetails details);

    void onPendingCountChanged(int count);

    void setDecodeIdle(boolean idle);
}
