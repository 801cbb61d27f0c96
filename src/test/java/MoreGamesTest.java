/*
 * Up from entry 0 wraps to the last entry. Firing it sends exactly one platform request with the
 * expected link and ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulator.class)
public class MoreGamesTest
{
    @Test
    public void moreGamesOpensItsLinkAndEndsTheMidlet() throws Exception
    {
        GameCanvas canvas = Play.handOver();
        Play.press(Play.UP);
        canvas.keyPressed(Play.FIRE);
        assertEquals(Arrays.asList("http://wap.games.example/go/more"), Emulator.requests);
        assertFalse(Emulator.running());
    }
}
