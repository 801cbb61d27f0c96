/**
 * One step of a MenuPanel: the SpriteLayout it shows, where and how long.
 */
public final class Frame
{
    /** Milliseconds the frame stays up. */
    public final int duration;
    public final int x;
    public final int y;
    public final int transform;

    private final SpriteLayout drawable;

    Frame(SpriteLayout drawable, int duration, int x, int y, int transform)
    {
        this.drawable = drawable;
        this.duration = duration;
        this.x = x;
        this.y = y;
        this.transform = transform;
    }

    public final SpriteLayout getDrawable()
    {
        return drawable;
    }

    /**
     * Two frames are equal only when duration, offset, transform and the layout's own equals all
     * match; anything not a Frame, null included, is never equal.
     */
    public final boolean equals(Object other)
    {
        if (!(other instanceof Frame))
        {
            return false;
        }
        Frame rhs = (Frame) other;
        return duration == rhs.duration && x == rhs.x && y == rhs.y && transform == rhs.transform
                && drawable.equals(rhs.drawable);
    }
}
