/**
 * Keys held down: GameScene sets and clears them from key events, PlayerCharacter reads them each
 * frame.
 */
final class KeyState
{
    public static boolean left, right, up, down, fire;

    /**
     * Key 1 throws the rope up-left, key 3 up-right, key 7 is the screen-wide special.
     */
    public static boolean num1, num3, num7;

    static void reset()
    {
        // Clears every flag at once, the three number keys included.
        left = right = up = down = fire = num1 = num3 = num7 = false;
    }
}
