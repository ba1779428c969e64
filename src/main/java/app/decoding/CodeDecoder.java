package app.decoding;

import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

import java.util.Map;

/**
 * Corrects and trims the raw codewords of one symbol, then hands the data codewords to the message
 * parser.
 */
public final class CodeDecoder {

  private final ReedSolomonDecoder decoder = new ReedSolomonDecoder(GenericGF.MAXICODE_FIELD_64);

  /**
   * Decodes the codewords read from the given {@link BitMatrix}.
   *
   * @param detectorResult bit matrix holding the code modules
   * @param hints decoding hints (not used)
   * @return text and bytes encoded within the code
   * @throws FormatException if the mode of the code is not supported
   * @throws ChecksumException if error correction fails
   */
  public DecoderResult decode(BitMatrix detectorResult, Map<DecodeHintType,?> hints) throws ChecksumException, FormatException{

    byte[] rawbits = new CodewordReader(detectorResult).readCodewords();

    // The first 20 codewords (10 data, 10 ECC) form their own block and are corrected first,
    // because the mode byte read next sits inside it.
    correctErrors(rawbits, 0, 10, 10, 0);
    // The low four bits of the first codeword select the block sizes; any value other than 2 to 5
    // is rejected below.
    final int layers = rawbits[0] & 0x0F;
    final int numCodewords;
    final int numDataCodewords;
    switch (layers) {
      case 2:
      case 3:
      case 4:
        numCodewords = 40;
        numDataCodewords = 84;
        // The second block is interleaved, so it is corrected as two halves: here the even
        // positions, then the odd ones.
        correctErrors(rawbits, (10 + 10), numDataCodewords, numCodewords, 1);
        correctErrors(rawbits, (10 + 10), numDataCodewords, numCodewords, 2);
        break;
      case 5:
        numCodewords = 56;
        numDataCodewords = 68;
        correctErrors(rawbits, (10 + 10), numDataCodewords, numCodewords, 1);
        correctErrors(rawbits, (10 + 10), numDataCodewords, numCodewords, 2);
        break;
      default:
        throw FormatException.getFormatInstance();
    }

    // For example, 10 + 84 = 94 codewords for modes 2 to 4, or 10 + 68 = 78 for mode 5.
    int totalCodewords = 10 + numDataCodewords;
    byte[] trimmedData = new byte[totalCodewords];
    // removes the ECC codewords of the first block
    System.arraycopy(rawbits, 0, trimmedData, 0, 10);
    // Skips positions 10 to 19, which hold the first block's ECC words, so the data of both blocks
    // ends up contiguous.
    System.arraycopy(rawbits, 10 + 10, trimmedData, 10, trimmedData.length - 10);

    return MessageParser.decode(trimmedData, layers);

  }

  /**
   *
   * @param bytes   encoded bytes to correct
   * @param start   0-based position in the byte array to start the correction from
   * @param dataSize number of data codewords
   * @param length  number of ECC codewords
   * @param parityDivisor which codewords are used: <code>0</code> means all of them,
   *                      <code>1</code> means the even-numbered positions and
   *                      <code>2</code> means the odd-numbered positions.
   *
   */
  private void correctErrors(byte[] bytes, int start, int dataSize, int length, int parityDivisor) throws ChecksumException {
    // Each half covers every second position, so the buffer holds half the words. For example, (84
    // + 40) / 2 = 62 words with 20 ECC words.
    int x = dataSize + length;
    int y = (parityDivisor == 0) ?  1 :  2 ;
    int[] data = new int[x / y];
    for (int i = 0; i < x; i++) {
      if (parityDivisor == 0 || i % 2 == (parityDivisor - 1)) {
        data[i / y] = bytes[i + start] & 0xFF;
      }
    }
    try {
      // Corrects data in place; the ECC count passed is halved in the same way as the word count.
      decoder.decode(data, length / y);
    } catch (ReedSolomonException ignored) {
      throw ChecksumException.getChecksumInstance();
    }
    // copy the corrected data words back to the bytes, ignoring the ECC words
    for (int i = 0; i < dataSize; i++) {
      if (parityDivisor == 0 || i % 2 == (parityDivisor - 1)) {
        bytes[i + start] = (byte) data[i / y];
      }
    }

  }

}
