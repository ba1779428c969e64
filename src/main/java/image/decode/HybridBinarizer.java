package image.decode;

import com.google.zxing.Binarizer;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.GlobalHistogramBinarizer;

/**
 * Local thresholding binarizer. The image is split into 8x8 pixel blocks, a black point is computed
 * for each block, and every block is thresholded with the average black point of the surrounding
 * 5x5 blocks. Images smaller than the minimum dimension fall back to the global histogram approach.
 */
public final class HybridBinarizer extends GlobalHistogramBinarizer {

    // This class uses 5x5 blocks to compute local luminance, where each block is 8x8 pixels.
    // So this is the smallest dimension in each axis we can accept.
    private static final int BLOCK_SIZE_POWER = 3;
    /**
     * BLOCK_SIZE is 8, so shifting by BLOCK_SIZE_POWER multiplies or divides by 8.
     */
    private static final int BLOCK_SIZE = 1 << BLOCK_SIZE_POWER; // ...0100...00
    /**
     * The mask is 7. A non-zero result of width & 7 means the width is not a multiple of 8.
     */
    private static final int BLOCK_SIZE_MASK = BLOCK_SIZE - 1;   // ...0011...11
    /**
     * 40 is 5 blocks of 8 pixels, so each axis has at least five blocks. That keeps the clamped
     * 5x5 window in binarizeBlocks inside blackPoints.
     */
    private static final int MINIMUM_DIMENSION = 40;
    /**
     * A block whose max - min is at most 24 is treated as flat, with no local contrast.
     */
    private static final int MIN_DYNAMIC_RANGE = 24;

    /**
     * Set on the first call and returned from then on. The source is not read again by this
     * instance.
     */
    private BitMatrix cachedMatrix;

    public HybridBinarizer(LuminanceSource source) {
        super(source);
    }

    /**
     * Calculates the final BitMatrix once for all requests.
     */
    @Override
    public BitMatrix getBlackMatrix() throws NotFoundException {
        if (cachedMatrix != null) {
            return cachedMatrix;
        }
        LuminanceSource source = getLuminanceSource();
        int width = source.getWidth();
        int height = source.getHeight();
        if (width >= MINIMUM_DIMENSION && height >= MINIMUM_DIMENSION) {
            byte[] luminances = source.getMatrix();
            // Block counts round up. For example, width 100 gives 12 full blocks plus 4 leftover
            // pixels, so subWidth is 13.
            int subWidth = width >> BLOCK_SIZE_POWER;
            if ((width & BLOCK_SIZE_MASK) != 0) {
                subWidth++;
            }
            int subHeight = height >> BLOCK_SIZE_POWER;
            if ((height & BLOCK_SIZE_MASK) != 0) {
                subHeight++;
            }
            // All black points must exist before any block is thresholded, because each threshold
            // reads neighbours on every side.
            int[][] blackPoints = computeBlackPoints(luminances, subWidth, subHeight, width, height);

            BitMatrix newMatrix = new BitMatrix(width, height);
            binarizeBlocks(luminances, subWidth, subHeight, width, height, blackPoints, newMatrix);

            cachedMatrix = newMatrix;
            return cachedMatrix;
        } else {
            // If the image is too small, fall back to the global histogram approach.
            cachedMatrix = super.getBlackMatrix();
            return cachedMatrix;
        }
    }

    @Override
    public Binarizer createBinarizer(LuminanceSource source) {
        return new HybridBinarizer(source);
    }

    // For each 8x8 block, averages the black points of the surrounding 5x5 blocks (clamped at the
    // image border) and thresholds the block's pixels with that average.
    private static void binarizeBlocks(byte[] luminances,
                                       int subWidth,
                                       int subHeight,
                                       int width,
                                       int height,
                                       int[][] blackPoints,
                                       BitMatrix matrix) {
        int yoffset = 0;
        // The last block is pulled back so its 8x8 window stays inside the image. For example,
        // height 100 gives yoffset 92 instead of 96, which overlaps the previous block.
        int maxYOffset = height - BLOCK_SIZE;
        int maxXOffset = width - BLOCK_SIZE;
        for (int y = 0; y < subHeight; y++) { //遍历每个块
            yoffset = y << BLOCK_SIZE_POWER;
            if (yoffset > maxYOffset) {
                yoffset = maxYOffset;
            }
            // Border blocks reuse the window of the nearest block that has two full neighbours on
            // each side.
            int top = y; //限制在 2 ~ subHeight-3 之间，保证上下各有两块
            if (top < 2) {
                top = 2;
            } else if (top > subHeight - 3) {
                top = subHeight - 3;
            }
            for (int x = 0; x < subWidth; x++) {
                int xoffset = x << BLOCK_SIZE_POWER;
                if (xoffset > maxXOffset) {
                    xoffset = maxXOffset;
                }
                int left = x;
                if (left < 2) {
                    left = 2;
                } else if (left > subWidth - 3) {
                    left = subWidth - 3;
                }

                int sum = 0;
                int[] row = blackPoints[top - 2];
                sum += row[left - 2];
                sum += row[left - 1];
                sum += row[left];
                sum += row[left + 1];
                sum += row[left + 2];

                row = blackPoints[top - 1];
                sum += row[left - 2];
                sum += row[left - 1];
                sum += row[left];
                sum += row[left + 1];
                sum += row[left + 2];

                row = blackPoints[top];
                sum += row[left - 2];
                sum += row[left - 1];
                sum += row[left];
                sum += row[left + 1];
                sum += row[left + 2];

                row = blackPoints[top + 1];
                sum += row[left - 2];
                sum += row[left - 1];
                sum += row[left];
                sum += row[left + 1];
                sum += row[left + 2];

                row = blackPoints[top + 2];
                sum += row[left - 2];
                sum += row[left - 1];
                sum += row[left];
                sum += row[left + 1];
                sum += row[left + 2];
                // 25 is the number of blocks in the window. Integer division truncates.
                int average = sum/25;   //5x5 块的平均值
                // Overlapping last blocks threshold some pixels twice. Since pixels are only ever
                // set, a pixel ends up black if either pass marks it.
                threshold8x8Block(luminances, xoffset, yoffset, average, width, matrix);
            }
        }
    }

    // Computes one black point per 8x8 block from the block's average, minimum and maximum luminance.
    private static int[][] computeBlackPoints(byte[] luminances,
                                              int subWidth,
                                              int subHeight,
                                              int width,
                                              int height) {
        int maxYOffset = height - BLOCK_SIZE;
        int maxXOffset = width - BLOCK_SIZE;
        int[][] blackPoints = new int[subHeight][subWidth];  //每个块一个黑点值
        for (int y = 0; y < subHeight; y++) {  //遍历当前的高度上的块
            int yoffset = y << BLOCK_SIZE_POWER;
            if (yoffset > maxYOffset) {
                yoffset = maxYOffset;
            }
            for (int x = 0; x < subWidth; x++) {   //遍历当前这一行上所有的块
                int xoffset = x << BLOCK_SIZE_POWER;
                if (xoffset > maxXOffset) {
                    xoffset = maxXOffset;
                }
                int sum = 0;
                int min = 0xFF; //255
                int max = 0;
                // offset is the block's top-left pixel in the row-major luminances array, and it
                // advances one image row per step.
                for (int yy = 0, offset = yoffset * width + xoffset; yy < BLOCK_SIZE; yy++, offset += width) {   //遍历块中所有的像素
                    for (int xx = 0; xx < BLOCK_SIZE; xx++) {
                        //统计当前块中的像素点和，最大像素和最小像素
                        int pixel = luminances[offset + xx] & 0xFF;
                        sum += pixel;
                        // still looking for good contrast
                        if (pixel < min) {
                            min = pixel;
                        }
                        if (pixel > max) {
                            max = pixel;
                        }
                    }
                    // short-circuit min/max tests once dynamic range is met
                    if (max - min > MIN_DYNAMIC_RANGE) {
                        // finish the rest of the rows quickly
                        for (yy++, offset += width; yy < BLOCK_SIZE; yy++, offset += width) {
                            for (int xx = 0; xx < BLOCK_SIZE; xx++) {
                                sum += luminances[offset + xx] & 0xFF;
                            }
                        }
                    }
                }
                // The default estimate is the average of the values in the block.  求当前块的灰度平均值  右移6位 类似除以64
                int average = sum >> 6;
                // If the short-circuit ran, the range already exceeds 24, so partial min and max
                // never reach this branch.
                if (max - min <= MIN_DYNAMIC_RANGE) {
                    // If variation within the block is low, assume this is a block with only light or only
                    // dark pixels. In that case we do not want to use the average, as it would divide this
                    // low contrast area into black and white pixels, essentially creating data out of noise.
                    //
                    // The default assumption is that the block is light/background. Since no estimate for
                    // the level of dark pixels exists locally, use half the min for the block.
                    average = min / 2;

                    // Blocks in the first row or column keep min / 2.
                    if (y > 0 && x > 0) {
                        // Correct the "white background" assumption for blocks that have neighbors by comparing
                        // the pixels in this block to the previously calculated black points. This is based on
                        // the fact that dark barcode symbology is always surrounded by some amount of light
                        // background for which reasonable black point estimates were made. The bp estimated at
                        // the boundaries is used for the interior.

                        // The (min < bp) is arbitrary but works better than other heuristics that were tried.
                        int averageNeighborBlackPoint = (blackPoints[y - 1][x] + (2 * blackPoints[y][x - 1]) + blackPoints[y - 1][x - 1]) / 4;
                        if (min < averageNeighborBlackPoint) {
                            average = averageNeighborBlackPoint;
                        }
                    }
                }
                blackPoints[y][x] = average;  //计算当前块的灰度值  然后放到黑点二维数组里
            }
        }
        return blackPoints;
    }

    /**
     * Only sets bits and never clears them. A pixel is black when its luminance is at most the
     * threshold. stride is the image width.
     */
    private static void threshold8x8Block(byte[] luminances,
                                          int xoffset,
                                          int yoffset,
                                          int threshold,
                                          int stride,
                                          BitMatrix matrix) {
        for (int y = 0, offset = yoffset * stride + xoffset; y < BLOCK_SIZE; y++, offset += stride) {   //offset += stride 换行偏移
            for (int x = 0; x < BLOCK_SIZE; x++) {   //col列
                // Comparison needs to be <= so that black == 0 pixels are black even if the threshold is 0.
                if ((luminances[offset + x] & 0xFF) <= threshold) {
                    matrix.set(xoffset + x, yoffset + y);   //令当前这个点为黑色的
                }
            }
        }
    }

}
