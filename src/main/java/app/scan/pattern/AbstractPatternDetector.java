/*
 * Extends the library's one-dimensional barcode reader with shared helpers for matching runs of
 * module widths against patterns. Each instance holds reusable arrays that subclasses reach
 * through final getters: four counts, eight transitions, four scores, four best scores, and two
 * four-slot arrays sized from the transitions. The getters return the fields themselves, so their
 * contents persist between calls on the same instance. The static helpers nudge counts toward a
 * pattern, test a four-run ratio and pick the first close pattern match.
 */
package app.scan.pattern;

import com.google.zxing.NotFoundException;
import com.google.zxing.oned.OneDReader;

public abstract class AbstractPatternDetector extends OneDReader
{
    private final int[] counts = new int[4];
    private final int[] transitions = new int[8];
    private final float[] scores = new float[4];
    private final float[] bestScores = new float[4];

    /**
     * Sized to half the transitions array, so both of these arrays have four slots.
     */
    private final int[] lastCounts = new int[transitions.length / 2];
    private final int[] lastSlots = new int[transitions.length / 2];

    protected AbstractPatternDetector()
    {
    }

    /**
     * Decrements the count with the lowest score; ties go to the earliest index because only a
     * strictly lower score replaces the candidate. Scores {0.3, 0.1, 0.1, 0.5} decrement
     * counts[1]. The scores array must be at least as long as counts.
     */
    protected static void decrementSmallest(int[] counts, float[] scores)
    {
        int smallest = 0;
        float smallestScore = scores[0];
        for (int i = 1; i < counts.length; i++)
        {
            float score = scores[i];
            if (score < smallestScore)
            {
                smallestScore = score;
                smallest = i;
            }
        }
        counts[smallest]--;
    }

    /**
     * Mirrors decrementSmallest: increments the count with the strictly highest score, earliest
     * index on ties; scores {0.2, 0.6, 0.6, 0.1} raise counts[1].
     */
    protected static void incrementLargest(int[] counts, float[] scores)
    {
        int largest = 0;
        float largestScore = scores[0];
        for (int i = 1; i < counts.length; i++)
        {
            float score = scores[i];
            if (score > largestScore)
            {
                largestScore = score;
                largest = i;
            }
        }
        counts[largest]++;
    }

    // The first two counts must make up the expected share of the total, and no count may be ten times the smallest.
    protected static boolean isFinderRatio(int[] counts)
    {
        // Counts {4, 4, 1, 1} give a share of 8/10 = 0.8, inside the bounds, and a largest count
        // of 4, under 10 × 1, so they pass. All-zero counts divide 0 by 0 into NaN, which slips
        // past the range check but then fails the final test, because 0 < 0 is false.
        int totalModuleSize = counts[0] + counts[1];
        float moduleSize = (float)totalModuleSize / (totalModuleSize + counts[2] + counts[3]);
        if (moduleSize < 0.7916667f || moduleSize > 0.89285713f)
        {
            return false;
        }

        int maxCount = Integer.MIN_VALUE;
        int minCount = Integer.MAX_VALUE;

        for (int count : counts)
        {
            if (count > maxCount)
            {
                maxCount = count;
            }
            if (count < minCount)
            {
                minCount = count;
            }
        }

        return maxCount < 10 * minCount;
    }

    /**
     * Returns the index of the first pattern whose variance from counts is below 0.2, using
     * OneDReader's patternMatchVariance with a per-element limit of 0.45. Later patterns are tried
     * only if earlier ones miss, and when none match, the shared NotFoundException instance is
     * thrown.
     */
    protected static int findBestMatch(int[] counts, int[][] patterns) throws NotFoundException
    {
        float bestVariance = 0.45f;

        for (int i = 0; i < patterns.length; i++)
        {
            int[] pattern = patterns[i];
            float variance = patternMatchVariance(counts, pattern, bestVariance);
            if (variance < 0.2f)
            {
                return i;
            }
        }

        throw NotFoundException.getNotFoundInstance();
    }

    protected final int[] getTransitions()
    {
        return transitions;
    }

    protected final int[] getCounts()
    {
        return counts;
    }

    protected final int[] getLastSlots()
    {
        return lastSlots;
    }

    protected final float[] getBestScores()
    {
        return bestScores;
    }

    protected final int[] getLastCounts()
    {
        return lastCounts;
    }

    protected final float[] getScores()
    {
        return scores;
    }
}
