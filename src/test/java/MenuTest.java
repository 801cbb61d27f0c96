/*
 * Checks the main menu's six entries and the text pages of entries 2 and 3. The selection wraps
 * both ways, and each entry paints its own label colour at (120, 290). The text pages paint black
 * at (5, 300) until the right soft key brings back the menu background.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulator.class)
public class MenuTest
{
    /** The colour of each entry's label in /res/start.png and the menu's background. */
    private static final int[] LABELS = { 0xC82828, 0xC88C28, 0xB4C828, 0x28B450, 0x2878C8, 0x8C3CC8 };
    private static final int BACKGROUND = 0x143C28;

    /**
     * JUnit makes a new test object for each method, but Play.canvas is static. Only the first
     * test waits for the splash; the later one finds the menu already up.
     */
    @Before
    public void mainMenu() throws Exception
    {
        if (Play.canvas == null)
        {
            Play.handOver();
        }
    }

    @Test
    public void sixEntriesWrapBothWays()
    {
        GameCanvas canvas = Play.canvas;
        assertSame(canvas.menu, canvas.handler);
        for (int i = 0; i < 3; i++)
        {
            assertNotNull(canvas.loadSprite(i).image);
        }
        // On the main menu only sprites 0 to 2 have images.
        assertNull(canvas.loadSprite(3).image);
        int[] keys = { Play.DOWN, Play.DOWN, Play.RIGHT, Play.DOWN, Play.DOWN, Play.DOWN, Play.UP, Play.LEFT, Play.UP };
        // These are the expected indexes after each key. Down and right step forward, up and left
        // step back, and the selection wraps from 5 to 0 and from 0 to 5.
        int[] entries = { 1, 2, 3, 4, 5, 0, 5, 4, 3 };
        for (int i = 0; i < keys.length; i++)
        {
            Play.press(keys[i]);
            assertEquals(entries[i], MenuScreen.selectedIndex);
            assertEquals(LABELS[entries[i]], Emulator.pixel(120, 290));
        }
        // Three more downs from 3 wrap through 5 back to 0, the selection the other test starts
        // from.
        Play.press(Play.DOWN);
        Play.press(Play.DOWN);
        Play.press(Play.DOWN);
        assertEquals(0, MenuScreen.selectedIndex);
    }

    @Test
    public void introPagesAndAboutPageGoBackWithTheRightSoftKey()
    {
        Play.press(Play.DOWN);
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        assertEquals(0, Emulator.pixel(5, 300));
        Play.press(Play.DOWN);
        Play.press(Play.DOWN);
        assertEquals(2, MenuScreen.textIndex);
        Play.press(Play.UP);
        assertEquals(1, MenuScreen.textIndex);
        Play.press(Play.UP);
        Play.press(Play.UP);
        assertEquals(0, MenuScreen.textIndex);
        for (int i = 0; i < MenuScreen.introLines.length; i++)
        {
            Play.press(Play.DOWN);
        }
        // One down for each intro line, starting from 0, wraps the text index back to 0. Up, by
        // contrast, stops at 0.
        assertEquals(0, MenuScreen.textIndex);
        Play.press(Play.RIGHT_SOFT);
        assertEquals(0, MenuScreen.selectedIndex);
        assertEquals(BACKGROUND, Emulator.pixel(5, 300));

        Play.press(Play.DOWN);
        Play.press(Play.DOWN);
        Play.press(Play.DOWN);
        Play.press(Play.LEFT_SOFT);
        assertEquals(0, Emulator.pixel(5, 300));
        Play.press(Play.DOWN);
        assertEquals(0, MenuScreen.textIndex);
        // Down on entry 3's page changes neither the text index nor the menu selection.
        assertEquals(3, MenuScreen.selectedIndex);
        Play.press(Play.RIGHT_SOFT);
        assertEquals(BACKGROUND, Emulator.pixel(5, 300));
    }
}
