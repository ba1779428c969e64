package app.decoding;

import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;

/**
 * Reads the 144 codewords of a MaxiCode symbol from its 30 x 33 module matrix. Each codeword
 * takes six modules; its bits go most significant first.
 */
final class CodewordReader {

  private static final int WIDTH = 30;
  private static final int HEIGHT = 33;

  /**
   * Modules of the primary message (codewords 0 to 19) around the finder, six per codeword, as
   * row * 30 + column.
   */
  private static final int[][] PRIMARY = {
      {469, 529, 286, 316, 347, 346},
      {673, 672, 703, 702, 647, 676},
      {283, 282, 313, 312, 370, 610},
      {618, 379, 378, 409, 408, 439},
      {705, 704, 559, 589, 588, 619},
      {458, 518, 640, 701, 675, 674},
      {285, 284, 315, 314, 310, 340},
      {531, 289, 288, 319, 349, 348},
      {456, 486, 517, 516, 471, 470},
      {369, 368, 399, 398, 429, 428},
      {549, 548, 579, 578, 609, 608},
      {649, 648, 679, 678, 709, 708},
      {639, 638, 669, 668, 699, 698},
      {279, 278, 309, 308, 339, 338},
      {381, 380, 411, 410, 441, 440},
      {561, 560, 591, 590, 621, 620},
      {547, 546, 577, 576, 607, 606},
      {367, 366, 397, 396, 427, 426},
      {291, 290, 321, 320, 351, 350},
      {651, 650, 681, 680, 711, 710},
  };

  private final BitMatrix image;

  /**
   * @throws FormatException if the matrix is not 30 modules wide and 33 high
   */
  CodewordReader(BitMatrix image) throws FormatException {
    // bit() indexes by these sizes, so a matrix of another size would read the wrong modules or go
    // out of bounds.
    if (image.getWidth() != WIDTH || image.getHeight() != HEIGHT) {
      throw FormatException.getFormatInstance();
    }
    this.image = image;
  }

  byte[] readCodewords() {
    // 20 primary + 116 secondary + 8 right-column codewords = 144. The 116 are 11 bands of 14
    // blocks (154), less 38 central blocks.
    byte[] codewords = new byte[144];
    for (int i = 0; i < PRIMARY.length; i++) {
      for (int module : PRIMARY[i]) {
        // Shifting before each OR puts the first module in the top of six bits. Module 469, for
        // example, is row 15, column 19.
        codewords[i] = (byte) (codewords[i] << 1 | bit(module / WIDTH, module % WIDTH));
      }
    }
    // The secondary message fills bands of three rows with blocks two modules wide, left to right
    // in even bands and right to left in odd ones, leaving out the blocks around the finder. In a
    // block the bits run row by row, right module first.
    int codeword = PRIMARY.length;
    for (int band = 0; band < HEIGHT / 3; band++) {
      for (int i = 0; i < 14; i++) {
        // In odd bands i = 0 is block 13, so those bands are read right to left.
        int block = band % 2 == 0 ? i : 13 - i;
        if (isCentral(band, block)) {
          continue;
        }
        for (int k = 0; k < 6; k++) {
          // For k = 0 to 5 the rows are +0, +0, +1, +1, +2, +2 and the columns alternate 2*block+1
          // and 2*block. Band 0, block 0 reads (0,1), (0,0), (1,1), (1,0), (2,1), (2,0).
          codewords[codeword] = (byte) (codewords[codeword] << 1 | bit(3 * band + k / 2, 2 * block + 1 - k % 2));
        }
        codeword++;
      }
    }
    // The last eight codewords run down the two right-hand columns from row 1: column 28 in odd
    // rows, columns 29 and then 28 in even ones (odd rows have no column 29).
    int bits = 0;
    for (int row = 1; row < HEIGHT; row++) {
      // Even rows give columns 29 and 28, odd rows only 28. Rows 1 to 32 yield 32 + 16 = 48 bits.
      for (int column = row % 2 == 0 ? 29 : 28; column >= 28; column--) {
        codewords[codeword] = (byte) (codewords[codeword] << 1 | bit(row, column));
        // Every sixth bit closes a codeword, so the 48 bits make the last eight.
        if (++bits % 6 == 0) {
          codeword++;
        }
      }
    }
    return codewords;
  }

  /**
   * Blocks taken by the finder and the primary message: bands 3 and 7 lose blocks 4 to 10, bands 4
   * to 6 blocks 3 to 10.
   */
  private static boolean isCentral(int band, int block) {
    if (band == 3 || band == 7) {
      return block >= 4 && block <= 10;
    }
    return band >= 4 && band <= 6 && block >= 3 && block <= 10;
  }

  private int bit(int row, int column) {
    // BitMatrix.get takes x before y, so the column comes first.
    return image.get(column, row) ? 1 : 0;
  }
}
