/*
 * Starts a new game, finishes the rope lesson and leaves the hero standing at world x 660 until
 * his health reaches 0. It then checks that the end picture is painted one frame later. The loader
 * takes over after 40 more frames and the main menu 4 frames after that.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulator.class)
public class LossTest
{
    private static final int END_PICTURE = 0x787878;

    @Test
    public void losingAllHealthShowsTheLossTextAndReturnsToTheMainMenu() throws Exception
    {
        GameCanvas canvas = Play.handOver();
        Play.newGame();
        Play.ropeLesson();
        Play.walkTo(660);
        // Standing in the shooter's reach, the hero is struck down.
        for (int i = 0; i < 2000 && !GameCanvas.playerDead; i++)
        {
            Play.frames(1);
        }
        assertTrue(GameCanvas.playerDead);
        assertEquals(0, GameCanvas.health);
        Play.frames(1);
        assertEquals(END_PICTURE, Emulator.pixel(120, 300));
        Play.frames(40);
        assertSame(canvas.loader, canvas.handler);
        Play.frames(4);
        assertSame(canvas.menu, canvas.handler);
    }
}
