/*
 * Plays a saved game into stage 2 and fights the boss. Continue is chosen after a record is
 * stored, and the hero walks up to the boss. He fires only while the boss is ahead and within
 * reach, and this repeats until the boss goes inactive. The test then checks the end picture, that
 * the record is cleared and that play returns to the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulator.class)
public class BossTest
{
    private static final int END_PICTURE = 0x787878;

    @Test
    public void theBossPacesFallsToDartsAndEndsTheGameWithTheWinText() throws Exception
    {
        GameCanvas canvas = Play.handOver();
        // The record built from 2 and 5 is what Continue reads; the assert after loading shows
        // that it lands in stage 2.
        RecordStorage.saveString("gametop", RecordStorage.pairKey(2, 5));
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        Play.frames(25 + 51);
        assertEquals(2, GameCanvas.stage);
        Play.walkTo(200);
        Play.frames(2);
        Play.press(Play.FIRE);
        Play.press(Play.FIRE);
        assertFalse(GameScene.dialogActive);

        // Up to the wall of the boss's pen; darts fly over it.
        Play.walkTo(2000);
        assertTrue(Boss.active);
        int x = Boss.moveX;
        Play.frames(4);
        assertTrue(Boss.moveX != x);
        // Capped at 3000 frames, so a boss that never falls fails the assert below instead of
        // hanging the run.
        for (int i = 0; i < 3000 && Boss.active; i++)
        {
            int reach = Boss.moveX - PlayerCharacter.posX4;
            // Fires only when the boss is 1 to 83 pixels ahead of the hero, its state is below 2,
            // its cooldown has run out and the hero is in state 0.
            if (reach > 0 && reach < 84 && Boss.state < 2 && Boss.cooldown <= 0 && PlayerCharacter.state == 0)
            {
                Play.press(Play.FIRE);
            }
            Play.frames(1);
        }
        assertFalse(Boss.active);
        assertTrue(GameCanvas.stageComplete);
        Play.frames(1);
        assertEquals(END_PICTURE, Emulator.pixel(120, 300));
        Play.frames(40);
        // Winning resets the saved record to "0".
        assertEquals("0", RecordStorage.loadString("gametop"));
        Play.frames(4);
        assertSame(canvas.menu, canvas.handler);
        assertEquals(0, GameCanvas.stage);
    }
}
