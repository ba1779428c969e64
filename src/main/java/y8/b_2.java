/*
 * Decodes an Aztec barcode from a binary image with ZXing's Detector and Decoder. It first reads
 * the symbol as seen and only retries with the mirrored reading if that gives no result; when both
 * fail, the first attempt's error is thrown. Corner points go to an optional ResultPointCallback
 * from the hints. The Result carries the text, raw bytes, bit count, points, AZTEC format, a
 * timestamp, and any byte segments or error-correction level as metadata.
 */
package y8;

import java.util.List;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.aztec.AztecDetectorResult;
import com.google.zxing.aztec.decoder.Decoder;
import com.google.zxing.aztec.detector.Detector;
import com.google.zxing.common.DecoderResult;

public final class b_2 implements Reader {
    public Result decode(BinaryBitmap image) throws NotFoundException, FormatException {
        return decode(image, null);
    }

    public Result decode(BinaryBitmap bitMap, Map<DecodeHintType, ?> hints) throws NotFoundException, FormatException  {
        NotFoundException notFoundException;
        FormatException formatException;
        DecoderResult decoderResult;
        // getBlackMatrix can throw NotFoundException here, outside both try blocks, so that
        // failure propagates directly.
        Detector detector = new Detector(bitMap.getBlackMatrix());

        AztecDetectorResult detectorResult;
        ResultPoint[] points;


        decoderResult = null;
        points = null;

        formatException = null;
        notFoundException = null;

        try {
            detectorResult = detector.detect(false);
            points = detectorResult.getPoints();
            decoderResult = new Decoder().decode(detectorResult);
        } catch (NotFoundException e) {
            notFoundException = e;
        } catch (FormatException e2) {
            formatException = e2;
        }
        if (decoderResult == null) {
            try {
                detectorResult = detector.detect(true);
                points = detectorResult.getPoints();
                decoderResult = new Decoder().decode(detectorResult);
            } catch (NotFoundException | FormatException e3) {
                // If the unmirrored pass was not found and the mirrored pass hit a format error,
                // the caller gets the NotFoundException. Only when the first pass raised neither
                // exception is the second pass's own error thrown.
                if (notFoundException != null) {
                    throw notFoundException;
                }
                if (formatException != null) {
                    throw formatException;
                }
                throw e3;
            }
        }

        if (hints != null) {
            ResultPointCallback callback = (ResultPointCallback)hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
            if (callback != null) {
                // points is non-null here, because every path that leaves decoderResult non-null
                // assigned points just before decoding.
                int count = points.length;
                int index = 0;
                while (index < count) {
                    callback.foundPossibleResultPoint(points[index]);
                    ++index;
                }
            }
        }

        Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), decoderResult.getNumBits(), points, BarcodeFormat.AZTEC, System.currentTimeMillis());
        List<byte[]> byteSegments = decoderResult.getByteSegments();
        if (byteSegments != null) {
            result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
        }
        String ecLevel = decoderResult.getECLevel();
        if (ecLevel != null) {
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        return result;

    }

    /**
     * The reader keeps no state between decode calls, so there is nothing to clear.
     */
    public void reset() {
    }
}
