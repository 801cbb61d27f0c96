/**
 * Integer rectangle stored as left, top, right and bottom edges and compared by value: equals
 * needs all four to match, and hashCode combines them so equal rectangles hash alike.
 */
public final class Rect
{
    private int left;
    private int top;
    private int right;
    private int bottom;

    public Rect(int left, int top, int right, int bottom, Object data)
    {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public final boolean equals(Object other)
    {
        if (other instanceof Rect)
        {
            Rect rect = (Rect) other;

            if (left == rect.left && top == rect.top && right == rect.right && bottom == rect.bottom)
            {
                return true;
            }

            return false;
        }

        return false;
    }

    public final int hashCode()
    {
        // Rect(1, 2, 3, 4) gives ((1 * 31 + 2) * 31 + 3) * 31 + 4 = 31810.
        return ((left * 31 + top) * 31 + right) * 31 + bottom;
    }
}
