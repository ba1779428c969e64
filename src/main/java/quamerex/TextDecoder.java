package quamerex;

import com.google.zxing.common.BitArray;

import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;

/**
 * <p>Decodes the general purpose data of a bit source. The decoder switches between
 * numeric, alphanumeric and alpha encodation depending on the latch patterns found
 * in the bits.</p>
 *
 * @see SegmentResult
 * @see BlockResult
 * @see CharResult
 * @see StepResult
 * @see TextConverter
 * @see BitCursor
 */
final class TextDecoder {
  //
  //value fields
  private final BitCursor cursor = new BitCursor();
  /**
   * The buffer is reused across segments and cleared by decodeSegment, so one instance must not
   * decode two inputs at once.
   */
  private final StringBuilder buffer = new StringBuilder();
  private final BitArray source;

  /**
   * Creates a new TextDecoder with the specified bitSource as a source.
   * @param bitSource a source for this TextDecoder.
   */
  TextDecoder(final BitArray bitSource) {
    this.source = bitSource;
  }

  /**
   * Decodes the single codeword at the position in the current bitSource
   * that is in <code>Alphanumeric</code> form and returns a CharResult structure
   * containing the position of the next codeword and the
   * decoded character.
   * @param decodePos the position in the current bitSource to decode from.
   * @return <b>ch</b> the filled CharResult structure.
   */
  private CharResult decodeAlphanumericChar(int decodePos) {
    // 5-bit values 5..14 are digits and 15 is the terminator; everything else is read as 6 bits.
    // canDecodeNumeric admits only bits that land in a valid case, so the exception is not reached
    // from the segment loop.
    char ch;
    //position of the next codeword for a 5 bit value
    int shiftPos = decodePos + 5;
    //get the RAW alphanumeric value
    int iValue = readBits(decodePos, 5);
    //choose the ch-value
    switch (iValue) {
      case 15:
        //terminator
        ch = '$';
        break;
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
        // Maps 5 to 48, '0', and 14 to 57, '9'.
        ch = (char) ((iValue += 48) - 5);
        break;
      default:
        //position of the next codeword for a 6 bit value
        shiftPos = decodePos + 6;
        //get the RAW alphanumeric value
        iValue = readBits(decodePos, 6);
        //choose the ch value
        switch (iValue) {
          case 58:
            ch = '*';
            break;
          case 59:
            ch = ',';
            break;
          case 60:
            ch = '-';
            break;
          case 61:
            ch = '.';
            break;
          case 62:
            ch = '/';
            break;
          default:
            //RAW values 32..57 map to the letters A..Z
            if (iValue >= 32 && iValue < 58) {
              // 32 + 33 gives 65, 'A', and 57 gives 'Z'.
              ch = (char) (iValue + 33);
            } else {
              throw new IllegalStateException("Decoding invalid alphanumeric value: " + iValue);
            }
        }
    }

    // The new position reflects the width actually read: 5 or 6 bits.
    return new CharResult(shiftPos, ch);
  }

  /**
   * Decodes the single codeword at the position in the current bitSource
   * that is in <code>Alpha</code> form and returns a CharResult structure
   * containing the position of the next codeword and the
   * decoded character.
   * @param decodePos the position in the current bitSource to decode from.
   * @return  (alphabetically) filled CharResult structure.
   */
  private CharResult decodeAlphaChar(int decodePos) throws FormatException {
    //position of the next codeword for a 5 bit value
    int shiftPos = decodePos + 5;

    // Widths grow from 5 to 7 to 8 bits. Each wider read is tried only when the narrower value
    // falls outside its range.
    char ch;
    //get the RAW alpha value out of 5 bits
    int iValue = readBits(decodePos, 5);
    //choose the ch value
    switch (iValue) {
      case 15:
        ch = '$';
        break;
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
        ch = (char) ((iValue += 48) - 5);
        break;
      default:
        //position of the next codeword for a 7 bit value
        shiftPos = decodePos + 7;
        //get the RAW alpha value out of 7 bits
        iValue = readBits(decodePos, 7);
        //choose the ch value: 64..89 are A..Z, 90..115 are a..z
        if (iValue >= 64 && iValue < 90) {
          // Pre-increment maps 64 to 65, 'A', and 89 to 'Z'.
          ch = (char) ++iValue;
        } else if (iValue >= 90 && iValue < 116) {
          // 90 + 7 gives 97, 'a', and 115 gives 'z'.
          ch = (char) (iValue + 7);
        } else {
          //special characters are 8 bits wide
          shiftPos = decodePos + 8;
          //get the RAW alpha value out of 8 bits
          iValue = readBits(decodePos, 8);
          //choose the special ch
          switch (iValue) {
            case 232:
              ch = '!';
              break;
            case 233:
              ch = '"';
              break;
            case 234:
              ch = '%';
              break;
            case 235:
              ch = '&';
              break;
            case 236:
              ch = '\'';
              break;
            case 237:
              ch = '(';
              break;
            case 238:
              ch = ')';
              break;
            case 239:
              ch = '*';
              break;
            case 240:
              ch = '+';
              break;
            case 241:
              ch = ',';
              break;
            case 242:
              ch = '-';
              break;
            case 243:
              ch = '.';
              break;
            case 244:
              ch = '/';
              break;
            case 245:
              ch = ':';
              break;
            case 246:
              ch = ';';
              break;
            case 247:
              ch = '<';
              break;
            case 248:
              ch = '=';
              break;
            case 249:
              ch = '>';
              break;
            case 250:
              ch = '?';
              break;
            case 251:
              ch = '_';
              break;
            case 252:
              ch = ' ';
              break;
            default:
              // canDecodeAlpha limits 8-bit values to 232..252, so this is not reached from the
              // segment loop.
              throw FormatException.getFormatInstance();
          }
        }
    }

    return new CharResult(shiftPos, ch);
  }

  /**
   * Reads the next numeric block of two digits at startPos. A digit value
   * of 10 marks a terminator.
   * @param startPos the position in the source of the block.
   * @return <b>blockResult</b> the read <code>BlockResult</code>.
   */
  private BlockResult readBlock(int startPos) throws FormatException {
    // A full block is 7 bits: the value minus 8 is split into two base-11 digits. For example, 8
    // gives 0,0 and 127 gives 119, which is 10,9; a digit of 10 is the terminator.
    int pos = startPos + 7;
    if (pos > source.getSize()) {
      // With fewer than 7 bits left, only 4 are read. 0 means two terminators, and n means digit
      // n-1 then a terminator. The position moves to the end of the source.
      int val = readBits(startPos, 4);
      if (val == 0) {
        return new BlockResult(source.getSize(), 10, 10);
      } else {
        return new BlockResult(source.getSize(), val - 1, 10);
      }
    }
    // canDecodeByte guarantees one of the first four bits is set, so the value is at least 8 and
    // never negative.
    int val = readBits(startPos, 7) - 8;
    return new BlockResult(pos, val / 11, val % 11);
  }

  /**
   * Reads blockWidth bits of the source at startPos as an unsigned integer,
   * most significant bit first.
   * @param startPos the position in the current bitSource to read from.
   * @param blockWidth the number of bits to read.
   * @return <b>integer</b> value of the read bits.
   */
  int readBits(int startPos, int blockWidth) {
    return readBitsFrom(source, startPos, blockWidth);
  }

  /**
   * Reads blockWidth bits of the given source at startPos as an unsigned integer,
   * most significant bit first.
   * @param source the bits to read from.
   * @param startPos the position in the bits to read from.
   * @param blockWidth the number of bits to read.
   * @return <b>integer</b> value of the read bits.
   */
  static int readBitsFrom(final BitArray source, final int startPos, final int blockWidth) {
    int encodedValue = 0;
    for (int i = 0; i < blockWidth; i++) {
      if (source.get(startPos + i)) {
        // Shift binds looser than subtraction, so this is 1 << (blockWidth - i - 1). For example,
        // bits 1,0,1 with width 3 give 5.
        encodedValue |= 1 << blockWidth - i - 1;
      }
    }
    return encodedValue;
  }

  /**
   * The padding consists of three "0" value bits in the "source" at the given position.
   * @param startPos the position in the "source".
   * @return true if padding is detected, otherwise false.
   */
  private boolean isPadding(int startPos) {
    // All three bits must exist; a shorter tail is never padding.
    if (startPos + 3 > source.getSize()) {
      return false;
    }
    for (int i = startPos; i < startPos + 3; i++) {
      if (source.get(i)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Checks whether the bits in the "source" at startPos fulfil
   * the latch pattern "00100". Bits beyond the end of the source are not checked.
   * @param startPos the position of the bits to check.
   * @return <code>true</code> when the bits equal the latch pattern,
   * otherwise <code>false</code>.
   */
  private boolean isLatchPattern(int startPos) {
    if (startPos + 1 > source.getSize()) {
      return false;
    }

    // Only bits inside the source are compared, so a truncated tail such as 00 or 001 also
    // matches.
    for (int i = 0; i < 5; i++) {
      if (i + startPos >= source.getSize()) {
        break;
      }
      if (i == 2) {
        if (!source.get(startPos + 2)) {
          return false;
        }
      } else if (source.get(i + startPos)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Checks whether the bits in the "source" at startPos are the
   * four "0" bits that latch from numeric to alphanumeric.
   * Bits beyond the end of the source are not checked.
   * @param startPos the position of the bits to check.
   * @return <code>true</code> when the bits equal the pattern,
   * otherwise <code>false</code>.
   */
  private boolean isEndMarker(final int startPos) {
    if (startPos + 1 > source.getSize()) {
      return false;
    }

    // As with the latch, a tail of one to three 0 bits counts as the marker.
    for (int i = 0; i < 4; i++) {
      if (i + startPos >= source.getSize()) {
        break;
      }
      if (source.get(i + startPos)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Determines whether or not the bits starting at startPos
   * can be decoded as an alphanumeric character.<br>
   * The first five bits have to contain a value of 5 to 15,
   * or the first six bits a value of 16 to 62.
   * @param startPos the position in the "source".
   * @return <b>true</b> if it is possible to decode the next codeword,
   * otherwise <b>false</b>.
   */
  private boolean canDecodeNumeric(final int startPos) {
    // Checks the ranges decodeAlphanumericChar accepts. 6-bit values 16..31 begin with 5-bit
    // values 8..15 and are taken by the first test.
    if (startPos + 5 > source.getSize()) {
      return false;
    }
    int shortValue = readBits(startPos, 5);
    if (shortValue >= 5 && shortValue < 16) {
      return true;
    }
    if (startPos + 6 > source.getSize()) {
      return false;
    }
    int longValue = readBits(startPos, 6);
    return longValue >= 16 && longValue < 63;
  }

  /**
   * Determines whether or not the bits starting at startPos
   * can be decoded as an Alpha character.<br>
   * The first five bits have to contain a value of 5 to 15,
   * or the first seven bits a value of 64 to 115,
   * or the first eight bits a value of 232 to 252.
   * @param startPos the position in the "source".
   * @return <b>true</b> if it is possible to decode the next codeword as
   * Alpha value, otherwise <b>false</b>.
   */
  private boolean canDecodeAlpha(final int startPos) {
    if (startPos + 5 > source.getSize()) {
      return false;
    }
    int shortValue = readBits(startPos, 5);
    if (shortValue >= 5 && shortValue < 16) {
      return true;
    }
    if (startPos + 7 > source.getSize()) {
      return false;
    }
    int longValue = readBits(startPos, 7);
    if (longValue >= 64 && longValue < 116) {
      return true;
    }
    if (startPos + 8 > source.getSize()) {
      return false;
    }
    int byteValue = readBits(startPos, 8);
    return byteValue >= 232 && byteValue < 253;
  }

  /**
   * Determines whether a numeric block can be read at startPos.<br>
   * Near the end of the source at least four bits are required, otherwise
   * one of the first four bits has to be set.
   * @param startPos the position in the "source".
   * @return <b>true</b> if it is possible to decode the next numeric block,
   * otherwise <b>false</b>.
   */
  private boolean canDecodeByte(final int startPos) {
    // Four zero bits are the end marker, not a block. Requiring a set bit also keeps readBlock's
    // value minus 8 non-negative. Near the end, any 4 to 6 remaining bits are accepted.
    if (startPos + 7 > source.getSize()) {
      return startPos + 4 <= source.getSize();
    }
    for (int i = startPos; i < startPos + 3; i++) {
      if (source.get(i)) {
        return true;
      }
    }
    return source.get(startPos + 3);
  }

  /**
   * Decodes alphanumeric characters beginning at the cursor position
   * into the buffer. On padding the cursor switches to numeric mode,
   * on the latch pattern it switches to alpha mode.
   * @return <b>StepResult</b> with the finished segment if a terminator was read.
   * @see SegmentResult
   */
  private StepResult decodeAlphanumericSegment() {
    while (canDecodeNumeric(cursor.getPosition())) {
      CharResult charResult = decodeAlphanumericChar(cursor.getPosition());
      cursor.setPosition(charResult.getNewPosition());
      if (charResult.isTerminator()) {
        //terminator reached, the segment is finished
        SegmentResult segmentResult = new SegmentResult(cursor.getPosition(), buffer.toString());
        return new StepResult(segmentResult, true);
      } else {
        buffer.append(charResult.getValue());
      }
    }
    // change the mode in the cursor and skip the padding or latch bits
    if (isPadding(cursor.getPosition())) {
      cursor.incrementPosition(3);
      cursor.setNumeric();
    } else if (isLatchPattern(cursor.getPosition())) {
      // A latch cut off by the end moves the cursor to the end, never past it.
      if (cursor.getPosition() + 5 < source.getSize()) {
        cursor.incrementPosition(5);
      } else {
        cursor.setPosition(source.getSize());
      }
      cursor.setAlpha();
    }
    return new StepResult(false);
  }

  /**
   * Decodes in the mode stored in the cursor until a segment is
   * finished or the cursor stops moving.
   * @return <b>segmentResult</b> of the last decoding step.
   * @throws FormatException if input can not be decoded.
   * @see SegmentResult
   */
  private SegmentResult decodeSegments() throws FormatException {
    boolean readBlockEnd;
    int oldPosition;
    StepResult stepResult;
    // Loops while each step moves the cursor and no terminator was read. decodeSegment checks the
    // result for null.
    do {
      oldPosition = cursor.getPosition();
      if (cursor.isAlphanumeric()) {
        stepResult = decodeAlphanumericSegment();
      } else if (cursor.isAlpha()) {
        stepResult = decodeAlphaSegment();
      } else {
        stepResult = decodeNumericSegment();
      }
      readBlockEnd = stepResult.isFinished();
    } while (oldPosition != cursor.getPosition() && !readBlockEnd);
    return stepResult.getSegment();
  }

  /**
   * Decodes alpha characters beginning at the cursor position
   * into the buffer. On padding the cursor switches to numeric mode,
   * on the latch pattern it switches to alphanumeric mode.
   * @return <b>StepResult</b> with the finished segment if a terminator was read.
   * @see SegmentResult
   */
  private StepResult decodeAlphaSegment() throws FormatException {
    while (canDecodeAlpha(cursor.getPosition())) {
      CharResult charResult = decodeAlphaChar(cursor.getPosition());
      cursor.setPosition(charResult.getNewPosition());
      if (charResult.isTerminator()) {
        //terminator reached, the segment is finished
        SegmentResult segmentResult = new SegmentResult(cursor.getPosition(), buffer.toString());
        return new StepResult(segmentResult, true);
      } else {
        buffer.append(charResult.getValue());
      }
    }

    // change the mode in the cursor
    if (isPadding(cursor.getPosition())) {
      cursor.incrementPosition(3);
      cursor.setNumeric();
    } else if (isLatchPattern(cursor.getPosition())) {
      if (cursor.getPosition() + 5 < source.getSize()) {
        cursor.incrementPosition(5);
      } else {
        cursor.setPosition(source.getSize());
      }
      cursor.setAlphanumeric();
    }
    return new StepResult(false);
  }

  /**
   * Decodes numeric blocks beginning at the cursor position
   * into the buffer. After four "0" bits the cursor switches to
   * alphanumeric mode.
   * @return <b>StepResult</b> with the finished segment if a terminator was read.
   * @see SegmentResult
   */
  private StepResult decodeNumericSegment() throws FormatException {
    while (canDecodeByte(cursor.getPosition())) {
      BlockResult blockResult = readBlock(cursor.getPosition());
      cursor.setPosition(blockResult.getNewPosition());
      // Digits (10,4) end the segment and carry 4 into the next one. (10,10) ends without a carry,
      // and (3,10) appends 3 and ends.
      if (blockResult.isFirstTerminator()) {
        //terminator reached, the second digit is kept as remaining value
        if (blockResult.isSecondTerminator()) {
          SegmentResult segmentResult = new SegmentResult(cursor.getPosition(), buffer.toString());
          return new StepResult(segmentResult, true);
        } else {
          SegmentResult segmentResult = new SegmentResult(cursor.getPosition(), buffer.toString(), blockResult.getSecondDigit());
          return new StepResult(segmentResult, true);
        }
      } else {
        buffer.append(blockResult.getFirstDigit());
        if (blockResult.isSecondTerminator()) {
          SegmentResult segmentResult = new SegmentResult(cursor.getPosition(), buffer.toString());
          return new StepResult(segmentResult, true);

        } else {
          buffer.append(blockResult.getSecondDigit());
        }
      }
    }

    // change the mode in the cursor
    if (isEndMarker(cursor.getPosition())) {
      cursor.setAlphanumeric();
      cursor.incrementPosition(4);
    }
    return new StepResult(false);
  }

  /**
   * decodes all segments starting at decodePos and converts them to text
   * @param bits receives the converted text.
   * @param decodePos the position in the current bitSource to decode from.
   * @return the content of bits after decoding.
   * @throws FormatException if input can not be decoded.
   * @throws NotFoundException if the decoded text can not be converted.
   */
  String decode(StringBuilder bits, int decodePos) throws FormatException, NotFoundException {
    SegmentResult segmentResult;
    String nextRestTriplet = null;
    // The carried digit starts the next segment's text. Decoding stops once a segment does not
    // advance, but its text, such as a lone carried digit, is still appended first.
    do {
      segmentResult = decodeSegment(decodePos, nextRestTriplet);

      String text = TextConverter.convert(segmentResult.getText());
      if (text != null) {
        bits.append(text);
      }

      nextRestTriplet = null;
      if (segmentResult.hasRemainingValue()) {
        nextRestTriplet = String.valueOf(segmentResult.getRemainingValue());
      }

      // set the next decodePos to a new position on the source
      if (decodePos == segmentResult.getNewPosition()) {
        return bits.toString();
      }
      decodePos = segmentResult.getNewPosition();

    } while (true);
  }

  /**
   * decodes a single segment
   * @param decodePos the position in the current bitSource to decode from.
   * @param restTripletAsString the remaining digit of the previous segment or null.
   * @return <b>segResult</b> the filled SegmentResult representing the decoded segment.
   * @throws FormatException if input can not be decoded.
   */
  SegmentResult decodeSegment(int decodePos, String restTripletAsString) throws FormatException {
    // Clearing keeps text of the previous segment out of this one.
    buffer.setLength(0);
    SegmentResult segmentResult;
    //the remaining digit of the previous segment starts the text
    if (restTripletAsString != null) {
      buffer.append(restTripletAsString);
    }
    //setting the cursor to the start position.
    cursor.setPosition(decodePos);



    // START of: decoding textSegment
    segmentResult = decodeSegments();
    // END of: decoding textSegment

    if (segmentResult != null && segmentResult.hasRemainingValue()) {
      return new SegmentResult(cursor.getPosition(), buffer.toString(), segmentResult.getRemainingValue());
    }

    return new SegmentResult(cursor.getPosition(), buffer.toString());
  }
}
