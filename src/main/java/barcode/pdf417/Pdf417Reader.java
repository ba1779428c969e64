/*
 * Finds PDF417 symbols in a binary image and decodes them with ZXing's detector and scanning
 * decoder. decode runs decodeMultiple in single-symbol mode and returns the first result, or
 * throws NotFoundException if there is none. For each detected set of corner points,
 * decodeMultiple estimates the smallest and largest codeword width from horizontal distances
 * between those points. It passes the estimates and the inner corner points to the decoder, then
 * wraps the text with its error correction level and any PDF417 extra metadata. The reader keeps
 * no state, so reset has nothing to clear.
 */
package barcode.pdf417;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.pdf417.PDF417ResultMetadata;
import com.google.zxing.pdf417.decoder.PDF417ScanningDecoder;
import com.google.zxing.pdf417.detector.Detector;
import com.google.zxing.pdf417.detector.PDF417DetectorResult;

/**
 * This implementation can detect and decode PDF417 codes in an image.
 *
 */
public final class Pdf417Reader implements Reader {

@Override
  public void reset() {
	  
  }

  
@Override
  public Result decode(BinaryBitmap image) throws NotFoundException, FormatException, ChecksumException {
    return decode(image, null);
  }

@Override
  public Result decode(BinaryBitmap image, Map<DecodeHintType,?> hints)
      throws ChecksumException, FormatException, NotFoundException {
    // Passing false asks the detector for a single symbol rather than every symbol in the image.
    Result[] result = decodeMultiple(image, hints, false);
    if (result == null || result.length == 0 || result[0] == null) {
      throw NotFoundException.getNotFoundInstance();
    }
    return result[0];
  }

  
private static Result[] decodeMultiple(BinaryBitmap image, Map<DecodeHintType,?> hints, boolean multiple)throws ChecksumException, FormatException, NotFoundException {

    List<Result> results = new ArrayList<>();
    PDF417DetectorResult detectorResult = Detector.detect(image, hints, multiple);
    // Each array holds eight points: 0 to 3 are the outer corners, and 4 to 7 bound the codeword
    // area inside the start and stop patterns.
    for (ResultPoint[] points : detectorResult.getPoints()) {
      DecoderResult decoderResult = PDF417ScanningDecoder.decode(detectorResult.getBits(),
    		  points[4], points[5], points[6], points[7], minCodewordWidth(points),  maxCodewordWidth(points));
      
      Result result = new Result(
          decoderResult.getText(), decoderResult.getRawBytes(), points, BarcodeFormat.PDF_417);

      result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, decoderResult.getECLevel());
      
      // getOther() must be a PDF417ResultMetadata or null, otherwise this cast throws
      // ClassCastException.
      PDF417ResultMetadata pdf417Metadata = (PDF417ResultMetadata) decoderResult.getOther();
      
      // Extra metadata is attached only when the decoder produced it.
      if (pdf417Metadata != null) {
        result.putMetadata(ResultMetadataType.PDF417_EXTRA_METADATA, pdf417Metadata);
      }
      
      results.add(result);
    }
    return results.toArray(new Result[results.size()]);
  }

  
/**
 * The start pattern spans one codeword width (17 modules), so p0 to p4 and p1 to p5 are used as
 * they are. The stop pattern spans 18 modules, so its widths are scaled by 17/18; for example, a
 * stop width of 36 px gives 36 * 17 / 18 = 34.
 */
private static int maxCodewordWidth(ResultPoint[] p) {
    return Math.max(Math.max(pointDistance(p[0], p[4]) ,
    						 pointDistance(p[6], p[2]) * 17 / 18),
    				Math.max(pointDistance(p[1], p[5]) ,
    						 pointDistance(p[7], p[3]) * 17 / 18));
  }

  private static int pointDistance(ResultPoint a, ResultPoint b) {
    // A missing point counts as 0, so that pair cannot become the maximum.
    if((a==null)||(b==null)) {
      return 0;
    }
    // Only the horizontal distance counts, truncated to int; for example, x = 10.7 and x = 44.2
    // give 33.
    return (int) Math.abs(a.getX() - b.getX());
  }

  
/**
 * Uses the same four point pairs and scaling as maxCodewordWidth, but takes the minimum.
 */
private static int minCodewordWidth(ResultPoint[] p) {
    return Math.min(Math.min(pointDistanceOrMax(p[0], p[4]),
    		pointDistanceOrMax(p[6], p[2]) * 17 / 18),
    		Math.min(pointDistanceOrMax(p[1], p[5]),
    		pointDistanceOrMax(p[7], p[3]) * 17 / 18));
  }

  private static int pointDistanceOrMax(ResultPoint a, ResultPoint b) {
    // Integer.MAX_VALUE replaces 0 here, so a missing point in an unscaled pair cannot become the
    // minimum.
    if((a==null)||(b==null)) {
      return Integer.MAX_VALUE;
    }
    return (int) Math.abs(a.getX() - b.getX());
  }


}
