/*
 * Starts play through Continue with no save, then drives the in-game menu that the left soft key
 * opens. GameScene's phase reads 2, 3 or 4 on the entries' pages and 0 back in the list. The test
 * also checks that the right soft key pauses play, so holding right leaves the world x unchanged.
 * Finally, hideNotify opens the menu, and quitting goes through the loader back to the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulator.class)
public class InGameMenuTest
{
    /**
     * Reads GameScene's private static phase by reflection.
     */
    private static int phase() throws Exception
    {
        return ((Integer) Play.get(GameScene.class, "phase")).intValue();
    }

    @Test
    public void theMenuContinuesShowsHelpAndAboutAndQuitsAfterAConfirmAndTheGamePauses() throws Exception
    {
        GameCanvas canvas = Play.handOver();
        // "Continue" with nothing saved starts a new game.
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        Play.frames(25 + 51);
        assertSame(canvas.gameScene, canvas.handler);
        assertEquals(0, GameCanvas.stage);
        assertEquals(5, GameCanvas.health);

        Play.press(Play.LEFT_SOFT);
        assertTrue(GameCanvas.menuOpen);
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        assertEquals(2, phase());
        Play.press(Play.DOWN);
        // Down steps the text index to 1; two ups then stop at 0 rather than wrapping.
        assertEquals(1, MenuScreen.textIndex);
        Play.press(Play.UP);
        Play.press(Play.UP);
        assertEquals(0, MenuScreen.textIndex);
        Play.press(Play.RIGHT_SOFT);
        assertEquals(0, phase());
        Play.press(Play.DOWN);
        Play.press(Play.LEFT_SOFT);
        assertEquals(3, phase());
        Play.press(Play.RIGHT_SOFT);
        Play.press(Play.UP);
        Play.press(Play.UP);
        Play.press(Play.LEFT_SOFT);
        assertFalse(GameCanvas.menuOpen);

        int x = Play.worldX();
        Play.press(Play.RIGHT_SOFT);
        assertTrue(GameCanvas.paused);
        Play.hold(Play.RIGHT, 5);
        assertEquals(x, Play.worldX());
        Play.press(Play.RIGHT_SOFT);
        Play.hold(Play.RIGHT, 5);
        assertTrue(Play.worldX() > x);

        // Hidden during play, as by a call, the game opens its menu.
        canvas.hideNotify();
        assertTrue(GameCanvas.menuOpen);
        Play.press(Play.UP);
        // One up reaches index 3, the same entry Play.quit steers to before confirming.
        assertEquals(3, GameScene.menuIndex);
        Play.press(Play.LEFT_SOFT);
        assertEquals(4, phase());
        Play.press(Play.RIGHT_SOFT);
        assertEquals(0, phase());
        assertTrue(GameCanvas.menuOpen);
        Play.press(Play.LEFT_SOFT);
        Play.press(Play.LEFT_SOFT);
        // The loader takes over first. Four frames later the main menu is back, with sprite 0
        // loaded 240 wide and sprite 3 left without an image.
        assertSame(canvas.loader, canvas.handler);
        Play.frames(4);
        assertSame(canvas.menu, canvas.handler);
        assertEquals(240, canvas.loadSprite(0).width);
        assertNull(canvas.loadSprite(3).image);
    }
}
