/*
 * Plays stage 0 through the Play helpers until the hero reaches the right edge. It checks the
 * cleared banner's colour, then the save written after 40 frames, and that stage 1 loads with its
 * story. Back at the main menu a new game starts fresh from stage 0, while the second entry
 * resumes the saved stage and health.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulator.class)
public class StageClearTest
{
    private static final int CLEARED = 0xF0C800;

    @Test
    public void theRightEdgeClearsTheStageWhichIsSavedAndContinueResumesIt() throws Exception
    {
        GameCanvas canvas = Play.handOver();
        Play.newGame();
        Play.ropeLesson();
        Play.press(Play.KEY_7);
        Play.frames(20);
        assertEquals(4, GameCanvas.health);
        Play.walkTo(3000);
        assertTrue(GameCanvas.stageComplete);
        assertEquals(CLEARED, Emulator.pixel(120, 160));
        Play.frames(40);
        // The save holds the next stage and the health left, four after the special cost a heart.
        assertEquals("1#4", RecordStorage.loadString("gametop"));
        Play.frames(26);
        assertSame(canvas.gameScene, canvas.handler);
        assertFalse(GameCanvas.stageComplete);
        assertEquals(1, GameCanvas.stage);
        assertEquals(19, TileMap.rowCount);
        // The next stage opens with its story.
        assertTrue(GameScene.introActive);
        Play.frames(51);

        // Quit to the main menu, play a new game a little, then continue the saved one.
        Play.quit();
        assertSame(canvas.menu, canvas.handler);
        Play.newGame();
        assertEquals(0, GameCanvas.stage);
        assertEquals(5, GameCanvas.health);
        Play.quit();
        // DOWN moves to the entry below the first and FIRE picks it; once the game is resumed, the
        // menu's selection is back at 0.
        Play.press(Play.DOWN);
        Play.press(Play.FIRE);
        Play.frames(26);
        assertEquals(1, GameCanvas.stage);
        assertEquals(4, GameCanvas.health);
        assertEquals(0, MenuScreen.selectedIndex);
    }
}
