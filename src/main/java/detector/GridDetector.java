/*
 * Locates a rectangular grid of black and white cells in a binary image and samples it into a new
 * BitMatrix. WhiteRectangleDetector supplies four corners, scanEdge counts color transitions along
 * the sides, and the two sides with the fewest transitions must share a corner, which fixes the
 * roles of the other corners. Transition counts on the remaining two sides estimate the cells per
 * side, the fourth corner is moved outwards by about one cell, and GridSampler maps the grid onto
 * the four corners. A step that cannot find its points throws NotFoundException.
 */
package detector;

import com.google.zxing.common.detector.WhiteRectangleDetector;
import com.google.zxing.common.detector.MathUtils;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.common.GridSampler;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Detects a Grid in an image from its four corner points, even if the Grid is
 * rotated or skewed.
 */
public final class GridDetector {

    /**
     * The image is read by scanEdge and sampleGrid; creating the finder can already throw
     * NotFoundException, which the constructor passes on.
     */
    private final BitMatrix image;
    private final WhiteRectangleDetector finder;

    public GridDetector(BitMatrix image) throws NotFoundException {
        this.image = image;
        this.finder = new WhiteRectangleDetector(image);
    }

    /**
     * Detects a Grid in the image.
     *
     * @return the sampled Grid together with its four corner points
     * @throws NotFoundException if the corner points cannot be determined
     */
    public DetectorResult detect() throws NotFoundException {

        ResultPoint[] pattern = finder.detect();
        // The corners are used as two opposite pairs: the sides scanned are A–B, A–C, B–D and C–D,
        // so A faces D and B faces C.
        ResultPoint patternA = pattern[0];
        ResultPoint patternB = pattern[1];
        ResultPoint patternC = pattern[2];
        ResultPoint patternD = pattern[3];

        List<Edge> transitions = new ArrayList<Edge>(4);
        transitions.add(scanEdge(patternA, patternB));
        transitions.add(scanEdge(patternA, patternC));
        transitions.add(scanEdge(patternB, patternD));
        transitions.add(scanEdge(patternC, patternD));
        // Sorted ascending by transition count, so the first two entries are the sides whose color
        // changes least.
        Collections.sort(transitions, new EdgeComparator());

        // the two edges with the fewest transitions
        Edge longEdge = transitions.get(0);
        Edge shortEdge = transitions.get(1);
        Map<ResultPoint, Integer> pointCount;
        pointCount = new HashMap<ResultPoint, Integer>();
        // Counting endpoints shows whether the two sides touch: adjacent sides give three corners
        // with the shared one counted twice, while opposite sides give four corners counted once
        // each.
        incrementCount(pointCount, longEdge.getFrom());
        incrementCount(pointCount, longEdge.getTo());
        incrementCount(pointCount, shortEdge.getFrom());
        incrementCount(pointCount, shortEdge.getTo());


        ResultPoint pointBott = null;
        ResultPoint pointTop = null;
        ResultPoint pointOnlyTwo = null;

        // HashMap order decides which single-count corner becomes pointBott or pointTop;
        // orderBestPatterns below reorders them anyway.
        for (Map.Entry<ResultPoint, Integer> logged : pointCount.entrySet()) {
            ResultPoint point = logged.getKey();
            int number = logged.getValue();
            if (number == 2) {
                pointOnlyTwo = point;
            } else {
                if (pointBott == null) {
                    pointBott = point;
                } else {
                    pointTop = point;
                }
            }
        }

        // Reached when the two sides share no corner, as with two opposite sides, since then no
        // corner is counted twice.
        if (pointBott == null || pointTop == null || pointOnlyTwo == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        // the corner that lies on neither of the two edges
        ResultPoint pointInverted;
        // Exactly three corners are in the map here, so the first of A, B and C that is missing is
        // the fourth corner, and D is when all three are present.
        if (pointCount.containsKey(patternA)) {
            if (pointCount.containsKey(patternB)) {
                if (pointCount.containsKey(patternC)) {
                    pointInverted = patternD;
                } else {
                    pointInverted = patternC;
                }
            } else {
                pointInverted = patternB;
            }
        } else {
            pointInverted = patternA;
        }

        int lengthB, lengthC;
        ResultPoint array[] = {pointBott, pointOnlyTwo, pointTop};
        // orderBestPatterns reorders the three corners so that pointB is the one opposite the
        // longest of their distances, that is the corner between pointA and pointC.
        ResultPoint.orderBestPatterns(array);
        ResultPoint pointA = array[0];
        ResultPoint pointB = array[1];
        ResultPoint pointC = array[2];
        // The two sides not yet measured run from pointC and from pointA to the fourth corner;
        // their transition counts estimate the cells per side.
        lengthB = scanEdge(pointC, pointInverted).getScore();
        lengthC = scanEdge(pointA, pointInverted).getScore();
        // Each count is rounded up to even and then raised by 2, so 13 becomes 14 and then 16.
        if ((lengthB & 0x01) == 1)
            lengthB++;
        if ((lengthC & 0x01) == 1)
            lengthC++;
        lengthB += 2;
        lengthC += 2;

        BitMatrix grid;
        // The grid is treated as square when each side is under 7/4 of the other: 16 and 26 pass
        // (64 < 182, 104 < 112), while 16 and 30 fail because 120 is not below 112.
        if (lengthB * 4 < lengthC * 7 && lengthC * 4 < lengthB * 7) {
            // both sides have about the same length: sample a square grid
            int min = Math.min(lengthC, lengthB);
            // The shorter estimate serves as the cell count for both directions.
            ResultPoint pointAlign = findAlignmentPoint(pointB, pointA, pointC, pointInverted, min);
            if (pointAlign != null) {
                pointInverted = pointAlign;
            }
            // Counts are taken again against the moved corner; one more than the larger is rounded
            // up to even, so 15 gives 16 and 16 gives 18.
            min = 1 + Math.max(
                    scanEdge(pointC, pointInverted).getScore(),
                    scanEdge(pointA, pointInverted).getScore());
            if ((min & 0x01) == 1)
                min++;
            // Both dimensions are equal here, so the sampled grid is square.
            grid = sampleGrid(image, pointC, pointB, pointA, pointInverted, min, min);
        } else {
            ResultPoint pointAlign = findAlignmentPointScaled(pointB, pointA, pointC, pointInverted, lengthB, lengthC);
            if (pointAlign != null) {
                pointInverted = pointAlign;
            }
            // In the rectangular case the new counts are only rounded up to even, without the
            // extra 1 or 2 added elsewhere.
            lengthB = scanEdge(pointC, pointInverted).getScore();
            lengthC = scanEdge(pointA, pointInverted).getScore();
            if ((lengthB & 0x01) == 1)
                lengthB++;
            if ((lengthC & 0x01) == 1)
                lengthC++;
            grid = sampleGrid(image, pointC, pointB, pointA, pointInverted, lengthB, lengthC);
        }
        // The corners in the result follow the same order as the arguments passed to sampleGrid.
        return new DetectorResult(grid, new ResultPoint[]{
                pointC, pointB, pointA, pointInverted
    	});
    }

    /**
     * Moves pointD outwards by one estimated module, once along the direction from
     * pointC and once along the direction from pointB, and returns the candidate
     * inside the image that fits best, or null if neither lies inside the image.
     */
    private ResultPoint findAlignmentPoint(ResultPoint pointA, ResultPoint pointB, ResultPoint pointC, ResultPoint pointD, int overallEst) {

        float estAlignmentX, estAlignmentY;
        float difX, difY, estDif;
        int dif0, dif1;
        int length;

        // estDif is one cell in pixels, the A–B side divided by the cell estimate; the first
        // candidate continues from pointC through pointD by that much, so an A–B side of 100
        // pixels over 20 cells moves pointD 5 pixels.
        estDif = distance(pointA, pointB) / (float) overallEst;
        length = distance(pointC, pointD);
        difX = pointD.getX() - pointC.getX();
        difY = pointD.getY() - pointC.getY();
        estAlignmentX = pointD.getX() + difX / (float) length * estDif;
        estAlignmentY = pointD.getY() + difY / (float) length * estDif;
        ResultPoint pointAlign = new ResultPoint(estAlignmentX, estAlignmentY);
        // The second candidate uses the A–C side and continues from pointB through pointD.
        estDif = distance(pointA, pointC) / (float) overallEst;
        length = distance(pointB, pointD);
        difX = pointD.getX() - pointB.getX();
        difY = pointD.getY() - pointB.getY();
        estAlignmentX = pointD.getX() + difX / (float) length * estDif;
        estAlignmentY = pointD.getY() + difY / (float) length * estDif;
        ResultPoint POINT_ALIGN = new ResultPoint(estAlignmentX, estAlignmentY);

        // A candidate outside the image is dropped; a zero-length side gives a non-finite
        // coordinate, which isInImage also rejects.
        if (!isInImage(pointAlign)) {
            if (isInImage(POINT_ALIGN)) {
                pointAlign = POINT_ALIGN;
            } else {
                pointAlign = null;
            }
        } else if (!isInImage(POINT_ALIGN))
            ;//nothing
        else {
            /**
             * Keeps the candidate whose transition counts towards pointB and pointC differ least
             */
            dif0 = Math.abs(scanEdge(pointB, pointAlign).getScore() - scanEdge(pointC, pointAlign).getScore());
            dif1 = Math.abs(scanEdge(pointB, POINT_ALIGN).getScore() - scanEdge(pointC, POINT_ALIGN).getScore());
            // On a tie the first candidate is kept.
            if (dif0 > dif1)
                pointAlign = POINT_ALIGN;
        }
        return pointAlign;
    }

    /**
     * Works like findAlignmentPoint but with a separate cell estimate per direction: distance(A,
     * B) / estimateH sets the step from pointC through pointD, and distance(A, C) / estimateV the
     * step from pointB through pointD; of two candidates inside the image it keeps the one whose
     * counts deviate least in total from the estimates, the first on a tie, and it returns null if
     * neither is inside.
     */
    private ResultPoint findAlignmentPointScaled(ResultPoint pointA, ResultPoint pointB, ResultPoint pointC, ResultPoint pointD, int estimateH, int estimateV) {

        float estAlignmentX, estAlignmentY;
        float difX, difY, estDif;
        int dif0, dif1;
        int length;

        estDif = (float) distance(pointA, pointB) / estimateH;
        length = distance(pointC, pointD);
        difX = pointD.getX() - pointC.getX();
        difY = pointD.getY() - pointC.getY();
        estAlignmentX = pointD.getX() + difX / (float) length * estDif;
        estAlignmentY = pointD.getY() + difY / (float) length * estDif;
        ResultPoint pointAlign = new ResultPoint(estAlignmentX, estAlignmentY);

        estDif = (float) distance(pointA, pointC) / estimateV;
        length = distance(pointB, pointD);
        difX = pointD.getX() - pointB.getX();
        difY = pointD.getY() - pointB.getY();
        estAlignmentX = pointD.getX() + difX / (float) length * estDif;
        estAlignmentY = pointD.getY() + difY / (float) length * estDif;
        ResultPoint POINT_ALIGN = new ResultPoint(estAlignmentX, estAlignmentY);

        if (!isInImage(pointAlign)) {
            if (isInImage(POINT_ALIGN)) {
                pointAlign = POINT_ALIGN;
            } else {
                pointAlign = null;
            }
        } else if (!isInImage(POINT_ALIGN))
            ;//nothing
        else {
            /**
             * Keeps the candidate whose transition counts deviate least from the estimates
             */
            dif0 = Math.abs(estimateH - scanEdge(pointC, pointAlign).getScore());
            // estimateH is compared with the count from pointC and estimateV with the count from
            // pointB, matching the sides each estimate was built from.
            dif0 += Math.abs(estimateV - scanEdge(pointB, pointAlign).getScore());
            dif1 = Math.abs(estimateH - scanEdge(pointC, POINT_ALIGN).getScore());
            dif1 += Math.abs(estimateV - scanEdge(pointB, POINT_ALIGN).getScore());

            if (dif0 > dif1)
                pointAlign = POINT_ALIGN;
        }
        return pointAlign;
    }

    private static int distance(ResultPoint a, ResultPoint b) {
        // Rounds the float distance to the nearest whole pixel.
        return MathUtils.round(ResultPoint.distance(a, b));
    }

    private static void incrementCount(Map<ResultPoint, Integer> pointA, ResultPoint a) {
        Integer accum = pointA.get(a);
        // A corner not yet in the map starts at 1.
        pointA.put(a, accum == null ? 1 : 1 + accum);
    }

    private boolean isInImage(ResultPoint align) {
        // x may be 0 but y must be strictly positive, so a candidate on the top row counts as
        // outside.
        return align.getX() >= 0F && align.getX() < image.getWidth() &&
                align.getY() > 0F && align.getY() < image.getHeight();
    }

    private static BitMatrix sampleGrid(BitMatrix image,
                                               ResultPoint topLeft,
                                               ResultPoint topRight,
                                               ResultPoint bottomLeft,
                                               ResultPoint bottomRight,
                                               int dimensionX,
                                               int dimensionY) throws NotFoundException {
        // Maps the corners of the dimensionX x dimensionY grid onto the four given points.
        GridSampler cortexView = GridSampler.getInstance();
        // Cell centers sit at 0.5 offsets; grid corner (0.5, 0.5) maps to topLeft,
        // (dimensionX−0.5, 0.5) to bottomRight, (dimensionX−0.5, dimensionY−0.5) to bottomLeft and
        // (0.5, dimensionY−0.5) to topRight, in the order passed below.
        float dimMinusHalf = dimensionY - 0.5f;
        return cortexView.sampleGrid(image,
                dimensionX,
                dimensionY,
                0.5f,
                0.5f,
                dimensionX - 0.5f,
                0.5f,
                dimensionX - 0.5f,
                dimMinusHalf,
                0.5f, dimMinusHalf,
                topLeft.getX(), topLeft.getY(),
                bottomRight.getX(), bottomRight.getY(),
                bottomLeft.getX(), bottomLeft.getY(),
                topRight.getX(), topRight.getY());
    }

    private Edge scanEdge(ResultPoint a, ResultPoint b) {

        // Count the number of black -> white and white -> black transitions on the line from a to b.

        int x0 = (int) a.getX();
        int y0 = (int) a.getY();
        int x1 = (int) b.getX();
        int y1 = (int) b.getY();

        int res = 0;
        // For steep lines x and y are swapped so the loop always steps along the longer axis, one
        // pixel at a time, as in Bresenham's line algorithm; every image.get swaps them back.
        boolean steep = Math.abs(y1 - y0) > Math.abs(x1 - x0);
        if (steep) {
            int temp = x0;
            x0 = y0;
            y0 = temp;
            temp = x1;
            x1 = y1;
            y1 = temp;
        }

        int dx = Math.abs(x1 - x0);
        int dy = Math.abs(y1 - y0);
        // error starts at −dx/2 and gains dy per step; each time it turns positive the minor
        // coordinate advances and dx is subtracted.
        int error = -dx / 2;

        int xStep = x0 < x1 ? 1 : -1;
        int yStep = y0 < y1 ? 1 : -1;

        // The start pixel sets the reference color; each differing pixel adds one and becomes the
        // new reference, and the end pixel itself is never read because the loop stops when x0
        // reaches x1.
        boolean scanFlag = image.get(steep ? y0 : x0, steep ? x0 : y0);
        for (; x0 != x1; x0 += xStep) {
            boolean current = image.get(steep ? y0 : x0, steep ? x0 : y0);
            if (current != scanFlag) {
                res++;
                scanFlag = current;
            }
            error += dy;
            if (error > 0) {
                // Stops early when the minor coordinate is due to advance but has already reached
                // its end value.
                if (y0 == y1) {
                    break;
                }
                y0 += yStep;
                error -= dx;
            }
        }
        return new Edge(a, b, res);
    }

    private static final class EdgeComparator implements Serializable, Comparator<Edge> {
        @Override
        public int compare(Edge o1, Edge o2) {
            // Orders edges by ascending transition count; the counts are small and non-negative,
            // so the subtraction cannot overflow.
            return o1.getScore() - o2.getScore();
        }
    }

    /**
     * One scanned side: its two end corners and the number of color transitions found between
     * them.
     */
    private static final class Edge {

        private final ResultPoint from;
        private final ResultPoint to;
        private final int score;

        private Edge(ResultPoint from, ResultPoint to, int score) {
            this.from = from;
            this.to = to;
            this.score = score;
        }

        ResultPoint getFrom() {
            return from;
        }

        ResultPoint getTo() {
            return to;
        }

        int getScore() {
            return score;
        }

        @Override
        public String toString() {
            return from + "/" + to + '/' + score;
        }

    }

}
