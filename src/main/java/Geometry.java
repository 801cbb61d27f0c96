/**
 * Span tests for clipping.
 */
final class Geometry
{
    /**
     * Whether the span of length pixels from start shares a pixel with the clip span.
     */
    static boolean overlapsRange(int start, int length, int clipStart, int clipLength)
    {
        // Half-open spans: 0 with length 10 against 10 with length 5 only touch, so false.
        return start < clipStart + clipLength && clipStart < start + length;
    }
}
