/*
 * Immutable pair of ints with value equality and a matching hash, so it can serve as a map key or
 * set element.
 */
package app.scan.pattern;

public class IntPair
{
    private final int first;
    private final int second;

    public IntPair(int first, int second)
    {
        this.first = first;
        this.second = second;
    }

    public final int getSecond()
    {
        return second;
    }

    public final int getFirst()
    {
        return first;
    }

    @Override
    public final boolean equals(Object other)
    {
        if (!(other instanceof IntPair))
        {
            return false;
        }
        IntPair otherWrtCurrentObject = (IntPair) other;
        return first == otherWrtCurrentObject.first && second == otherWrtCurrentObject.second;
    }

    @Override
    public final int hashCode()
    {
        // Equal pairs hash alike, but (3, 7) and (7, 3) collide and every (x, x) hashes to 0.
        return first ^ second;
    }

    @Override
    public final String toString()
    {
        // Renders first followed by second in parentheses, so 3 and 7 become "3(7)".
        return first + "(" + second + ")";
    }
}
