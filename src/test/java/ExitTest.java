/*
 * Chooses the exit entry from the main menu twice. The first time, the right soft key leaves the
 * confirmation and resets the selection to 0. The second time, the left soft key confirms and
 * paints the logo colour at the top left. The right soft key then ends the MIDlet without any
 * platform request.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulator.class)
public class ExitTest
{
    private static final int LOGO = 0x005AA0;

    @Test
    public void exitIsConfirmedThenThePromoPageEndsTheMidlet() throws Exception
    {
        GameCanvas canvas = Play.handOver();
        Play.press(Play.UP);
        Play.press(Play.UP);
        Play.press(Play.FIRE);
        assertEquals(Boolean.TRUE, Play.get(canvas.menu, "confirmExit"));
        Play.press(Play.DOWN);
        assertEquals(4, MenuScreen.selectedIndex);
        Play.press(Play.RIGHT_SOFT);
        assertEquals(0, MenuScreen.selectedIndex);

        Play.press(Play.UP);
        Play.press(Play.UP);
        Play.press(Play.FIRE);
        Play.press(Play.LEFT_SOFT);
        assertEquals(LOGO, Emulator.pixel(5, 5));
        assertTrue(Emulator.running());
        canvas.keyPressed(Play.RIGHT_SOFT);
        assertFalse(Emulator.running());
        assertTrue(Emulator.requests.isEmpty());
    }
}
