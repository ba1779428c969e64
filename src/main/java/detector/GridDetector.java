package detector;

import geometry.FinderLocator;
import geometry.GeometryUtils;
import image.decode.BitMatrixDecoder;
import image.decode.CortexScanner;
import image.decode.CortexScannerView;
import imaging.FormatException2;
import imaging.ImagePoint;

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

    private final BitMatrixDecoder image;
    private final FinderLocator finder;

    public GridDetector(BitMatrixDecoder image) throws FormatException2 {
        this.image = image;
        this.finder = new FinderLocator(image);
    }

    /**
     * Detects a Grid in the image.
     *
     * @return the sampled Grid together with its four corner points
     * @throws FormatException2 if the corner points cannot be determined
     */
    public CortexScanner detect() throws FormatException2 {

        // Assumes getCorners() returns at least four points. The edges below pair them as A-B,
        // A-C, B-D and C-D, so A and D, and B and C, are treated as opposite corners.
        ImagePoint[] pattern = finder.getCorners();
        ImagePoint patternA = pattern[0];
        ImagePoint patternB = pattern[1];
        ImagePoint patternC = pattern[2];
        ImagePoint patternD = pattern[3];

        List<Edge> transitions = new ArrayList<Edge>(4);
        transitions.add(scanEdge(patternA, patternB));
        transitions.add(scanEdge(patternA, patternC));
        transitions.add(scanEdge(patternB, patternD));
        transitions.add(scanEdge(patternC, patternD));
        // Sorted ascending by transition count. Collections.sort is stable, so ties keep the order
        // in which the edges were added.
        Collections.sort(transitions, new EdgeComparator());

        // the two edges with the fewest transitions
        Edge longEdge = transitions.get(0);
        Edge shortEdge = transitions.get(1);
        // A corner on both chosen edges is counted twice; the other two corners are counted once
        // each.
        Map<ImagePoint, Integer> pointCount;
        pointCount = new HashMap<ImagePoint, Integer>();
        incrementCount(pointCount, longEdge.getFrom());
        incrementCount(pointCount, longEdge.getTo());
        incrementCount(pointCount, shortEdge.getFrom());
        incrementCount(pointCount, shortEdge.getTo());


        ImagePoint pointBott = null;
        ImagePoint pointTop = null;
        ImagePoint pointOnlyTwo = null;

        // HashMap iteration order is not fixed, so which single-count corner ends up in pointBott
        // or pointTop is arbitrary. Both go through the sort below before they are used.
        for (Map.Entry<ImagePoint, Integer> logged : pointCount.entrySet()) {
            ImagePoint point = logged.getKey();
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

        // Fails when the two chosen edges share no corner, i.e. they are opposite sides. Then
        // every corner has count 1 and pointOnlyTwo stays null.
        if (pointBott == null || pointTop == null || pointOnlyTwo == null) {
            throw FormatException2.create();
        }

        // the corner that lies on neither of the two edges
        ImagePoint pointInverted;
        // pointCount holds exactly three corners here. The first of A, B, C missing from it is the
        // fourth corner; if all three are present, it is D.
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
        ImagePoint array[] = {pointBott, pointOnlyTwo, pointTop};
        ImagePoint.sortByDistance(array);
        ImagePoint pointA = array[0];
        ImagePoint pointB = array[1];
        ImagePoint pointC = array[2];
        // Transition counts from the two outer corners to the fourth corner estimate the grid size
        // along each side.
        lengthB = scanEdge(pointC, pointInverted).getScore();
        lengthC = scanEdge(pointA, pointInverted).getScore();
        // Each count is rounded up to an even number and padded by 2. For example, 13 becomes 14
        // and then 16, and 10 becomes 12.
        if ((lengthB & 0x01) == 1)
            lengthB++;
        if ((lengthC & 0x01) == 1)
            lengthC++;
        lengthB += 2;
        lengthC += 2;

        BitMatrixDecoder grid;
        // Integer form of 4/7 < lengthB/lengthC < 7/4, with no float division. For example, 16 and
        // 28 fail because 112 is not below 112, so that grid is sampled as a rectangle.
        if (lengthB * 4 < lengthC * 7 && lengthC * 4 < lengthB * 7) {
            // both sides have about the same length: sample a square grid
            int min = Math.min(lengthC, lengthB);
            // min is at least 2 after the padding, so the module size estimate inside never
            // divides by zero.
            ImagePoint pointAlign = findAlignmentPoint(pointB, pointA, pointC, pointInverted, min);
            if (pointAlign != null) {
                pointInverted = pointAlign;
            }
            // Recounted against the possibly moved corner. The result is the smallest even number
            // above the larger count: 14 gives 16, and 15 gives 16.
            min = 1 + Math.max(
                    scanEdge(pointC, pointInverted).getScore(),
                    scanEdge(pointA, pointInverted).getScore());
            if ((min & 0x01) == 1)
                min++;
            grid = sampleGrid(image, pointC, pointB, pointA, pointInverted, min, min);
        } else {
            ImagePoint pointAlign = findAlignmentPointScaled(pointB, pointA, pointC, pointInverted, lengthB, lengthC);
            if (pointAlign != null) {
                pointInverted = pointAlign;
            }
            // Unlike the first estimate, these counts are rounded up to even but not padded by 2.
            lengthB = scanEdge(pointC, pointInverted).getScore();
            lengthC = scanEdge(pointA, pointInverted).getScore();
            if ((lengthB & 0x01) == 1)
                lengthB++;
            if ((lengthC & 0x01) == 1)
                lengthC++;
            grid = sampleGrid(image, pointC, pointB, pointA, pointInverted, lengthB, lengthC);
        }
        return new CortexScanner(grid, new ImagePoint[]{
                pointC, pointB, pointA, pointInverted
    	});
    }

    /**
     * Moves pointD outwards by one estimated module, once along the direction from
     * pointC and once along the direction from pointB, and returns the candidate
     * inside the image that fits best, or null if neither lies inside the image.
     */
    private ImagePoint findAlignmentPoint(ImagePoint pointA, ImagePoint pointB, ImagePoint pointC, ImagePoint pointD, int overallEst) {

        float estAlignmentX, estAlignmentY;
        float difX, difY, estDif;
        int dif0, dif1;
        int length;

        // Module size estimate: side length in pixels divided by the module count. If pointC and
        // pointD coincide, length is 0 and the float division gives NaN or an infinite coordinate,
        // which isInImage rejects.
        estDif = distance(pointA, pointB) / (float) overallEst;
        length = distance(pointC, pointD);
        difX = pointD.x() - pointC.x();
        difY = pointD.y() - pointC.y();
        estAlignmentX = pointD.x() + difX / (float) length * estDif;
        estAlignmentY = pointD.y() + difY / (float) length * estDif;
        ImagePoint pointAlign = new ImagePoint(estAlignmentX, estAlignmentY);
        estDif = distance(pointA, pointC) / (float) overallEst;
        length = distance(pointB, pointD);
        difX = pointD.x() - pointB.x();
        difY = pointD.y() - pointB.y();
        estAlignmentX = pointD.x() + difX / (float) length * estDif;
        estAlignmentY = pointD.y() + difY / (float) length * estDif;
        ImagePoint POINT_ALIGN = new ImagePoint(estAlignmentX, estAlignmentY);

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
            // On a tie, the first candidate, extended along the C-to-D direction, is kept.
            if (dif0 > dif1)
                pointAlign = POINT_ALIGN;
        }
        return pointAlign;
    }

    /**
     * Same approach as findAlignmentPoint, but each direction has its own module count: estimateH
     * for the A-B side and estimateV for the A-C side.
     */
    private ImagePoint findAlignmentPointScaled(ImagePoint pointA, ImagePoint pointB, ImagePoint pointC, ImagePoint pointD, int estimateH, int estimateV) {

        float estAlignmentX, estAlignmentY;
        float difX, difY, estDif;
        int dif0, dif1;
        int length;

        estDif = (float) distance(pointA, pointB) / estimateH;
        length = distance(pointC, pointD);
        difX = pointD.x() - pointC.x();
        difY = pointD.y() - pointC.y();
        estAlignmentX = pointD.x() + difX / (float) length * estDif;
        estAlignmentY = pointD.y() + difY / (float) length * estDif;
        ImagePoint pointAlign = new ImagePoint(estAlignmentX, estAlignmentY);

        estDif = (float) distance(pointA, pointC) / estimateV;
        length = distance(pointB, pointD);
        difX = pointD.x() - pointB.x();
        difY = pointD.y() - pointB.y();
        estAlignmentX = pointD.x() + difX / (float) length * estDif;
        estAlignmentY = pointD.y() + difY / (float) length * estDif;
        ImagePoint POINT_ALIGN = new ImagePoint(estAlignmentX, estAlignmentY);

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
            dif0 += Math.abs(estimateV - scanEdge(pointB, pointAlign).getScore());
            dif1 = Math.abs(estimateH - scanEdge(pointC, POINT_ALIGN).getScore());
            dif1 += Math.abs(estimateV - scanEdge(pointB, POINT_ALIGN).getScore());

            // On a tie, the first candidate is kept.
            if (dif0 > dif1)
                pointAlign = POINT_ALIGN;
        }
        return pointAlign;
    }

    private static int distance(ImagePoint a, ImagePoint b) {
        return GeometryUtils.roundedLength(ImagePoint.difference(a, b));
    }

    /**
     * A key that is not yet present starts at 1.
     */
    private static void incrementCount(Map<ImagePoint, Integer> pointA, ImagePoint a) {
        Integer accum = pointA.get(a);
        pointA.put(a, accum == null ? 1 : 1 + accum);
    }

    /**
     * Also returns false for NaN or infinite coordinates, since those comparisons all fail.
     */
    private boolean isInImage(ImagePoint align) {
        return align.x() >= 0F && align.x() < image.getWidth() &&
                align.y() > 0F && align.y() < image.getHeight();
    }

    private static BitMatrixDecoder sampleGrid(BitMatrixDecoder image,
                                               ImagePoint topLeft,
                                               ImagePoint topRight,
                                               ImagePoint bottomLeft,
                                               ImagePoint bottomRight,
                                               int dimensionX,
                                               int dimensionY) {
        // Maps the corners of the dimensionX x dimensionY grid onto the four given points.
        CortexScannerView cortexView = CortexScannerView.getInstance();
        // Grid coordinates address module centres, hence the 0.5 offsets. For example, a 16-module
        // side spans 0.5 to 15.5.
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
                topLeft.x(), topLeft.y(),
                bottomRight.x(), bottomRight.y(),
                bottomLeft.x(), bottomLeft.y(),
                topRight.x(), topRight.y());
    }

    private Edge scanEdge(ImagePoint a, ImagePoint b) {

        // Count the number of black -> white and white -> black transitions on the line from a to b.

        int x0 = (int) a.x();
        int y0 = (int) a.y();
        int x1 = (int) b.x();
        int y1 = (int) b.y();

        int res = 0;
        // Steep lines are walked with x and y swapped, so the loop always advances one pixel along
        // the longer axis. Pixel reads swap the coordinates back.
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
        // Bresenham error term. It starts at half a step so the minor-axis steps fall midway.
        int error = -dx / 2;

        int xStep = x0 < x1 ? 1 : -1;
        int yStep = y0 < y1 ? 1 : -1;

        // The start pixel seeds the comparison, so only a change from the previous pixel counts.
        // The end pixel is never read, and equal endpoints give a score of 0.
        boolean scanFlag = image.get(steep ? y0 : x0, steep ? x0 : y0);
        for (; x0 != x1; x0 += xStep) {
            boolean current = image.get(steep ? y0 : x0, steep ? x0 : y0);
            if (current != scanFlag) {
                res++;
                scanFlag = current;
            }
            error += dy;
            if (error > 0) {
                // Stops rather than stepping past the end row.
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
            // The subtraction cannot overflow, because scores are non-negative pixel counts.
            return o1.getScore() - o2.getScore();
        }
    }

    /**
     * Immutable record of one scanned line and its transition count.
     */
    private static final class Edge {

        private final ImagePoint from;
        private final ImagePoint to;
        private final int score;

        private Edge(ImagePoint from, ImagePoint to, int score) {
            this.from = from;
            this.to = to;
            this.score = score;
        }

        ImagePoint getFrom() {
            return from;
        }

        ImagePoint getTo() {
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
