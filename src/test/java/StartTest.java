/*
 * Watches the splash screen by sampling its middle pixel row every 20 ms until the display passes
 * to the game canvas. The samples must show the star at two or more positions and the slot at
 * least once. Partway through, the test pauses the app, checks that the engine's thread stops and
 * the star holds still, and resumes it. At the end the canvas's own thread must be running and the
 * engine's thread must be gone.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulator.class)
public class StartTest
{
    private static final int STAR = 0xFADC00, SLOT = 0xC81E1E;

    /** Left edge of the star on the splash's middle row, or -1; whether the slot shows. */
    private static int[] splash()
    {
        int star = -1;
        boolean slot = false;
        // Scanning right to left makes the last match the star's leftmost pixel.
        for (int x = 239; x >= 0; x--)
        {
            int pixel = Emulator.pixel(x, 160);
            if (pixel == STAR)
            {
                star = x;
            }
            slot |= pixel == SLOT;
        }
        return new int[] { star, slot ? 1 : 0 };
    }

    @Test
    public void splashPlaysItsTwoAnimationsThenHandsTheDisplayToTheGameCanvas() throws Exception
    {
        GameEngine engine = GameEngine.getInstance();
        Display display = Display.getDisplay(GameAppBase.midlet);
        Set<Integer> starAt = new HashSet<Integer>();
        boolean slotShown = false;
        boolean pausedOnce = false;
        // The ten-second limit ends the loop even if the splash never hands the display over.
        long end = System.currentTimeMillis() + 10000L;
        while (display.getCurrent() == engine && System.currentTimeMillis() < end)
        {
            int[] seen = splash();
            if (seen[0] >= 0)
            {
                starAt.add(seen[0]);
                if (!pausedOnce)
                {
                    pausedOnce = true;
                    // pauseApp stops the engine's loop and so the splash; startApp starts it again.
                    GameAppBase app = (GameAppBase) GameAppBase.midlet;
                    app.pauseApp();
                    // This waits up to 100 × 20 ms, two seconds, for the engine's thread to exit.
                    for (int i = 0; i < 100 && GameEngine.getThreadCount(engine) > 0; i++)
                    {
                        Thread.sleep(20L);
                    }
                    assertEquals(0, GameEngine.getThreadCount(engine));
                    Thread.sleep(400L);
                    // After 400 ms paused, the star must still be at the column where it was seen.
                    assertEquals(seen[0], splash()[0]);
                    app.startApp();
                    Thread.sleep(100L);
                    // Restarting must bring back exactly one loop thread, not one more for each
                    // start.
                    assertEquals(1, GameEngine.getThreadCount(engine));
                }
            }
            slotShown |= seen[1] == 1;
            Thread.sleep(20L);
        }
        // Two or more distinct star positions show that the first animation ran.
        assertTrue("the star moves: " + starAt, starAt.size() >= 2);
        assertTrue(slotShown);
        assertSame(GameAppBase.canvas, display.getCurrent());
        // Once current, the canvas must have started its own thread.
        assertTrue(((Thread) Play.get(GameAppBase.canvas, "thread")).isAlive());
        // Hidden, the splash stops its loop.
        for (int i = 0; i < 100 && GameEngine.getThreadCount(engine) > 0; i++)
        {
            Thread.sleep(20L);
        }
        assertEquals(0, GameEngine.getThreadCount(engine));
    }
}
