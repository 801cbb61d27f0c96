/*
 * Talks to one master in each of stages 0 to 2. In stage 0 the hero climbs two flights after the
 * rope lesson; in stages 1 and 2 he walks on until a dialog stops him. After each talk, the map's
 * event id at the master's cell must read 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulator.class)
public class DialogTest
{
    /** Throws the rope straight up, climbs it and gets onto what it caught. */
    private static void climb()
    {
        Play.press(Play.UP);
        Play.frames(3);
        // State 5 after the throw, 8 after the second press and 0 after the third trace the throw,
        // the climb and the landing on what the rope caught.
        assertEquals(5, PlayerCharacter.state);
        Play.press(Play.UP);
        Play.frames(6);
        assertEquals(8, PlayerCharacter.state);
        Play.press(Play.UP);
        Play.frames(5);
        assertEquals(0, PlayerCharacter.state);
    }

    /** Fire steps through a master's lines; the last one closes the dialog. */
    private static void talk(int lines)
    {
        assertTrue(GameScene.dialogActive);
        Play.frames(3);
        for (int i = 1; i < lines; i++)
        {
            Play.press(Play.FIRE);
            assertTrue(GameScene.dialogActive);
        }
        Play.press(Play.FIRE);
        assertFalse(GameScene.dialogActive);
    }

    @Test
    public void theMasterTeachesTheRopeThenSpeaksOnceInEachStage() throws Exception
    {
        Play.handOver();
        Play.newGame();
        Play.ropeLesson();
        assertFalse(GameScene.dialogActive);
        assertEquals(0, TileMap.eventIds[17][8]);

        // Up two flights of steps to the second master, on row 10.
        Play.walkTo(1340);
        climb();
        Play.walkTo(1440);
        climb();
        Play.walkTo(1700);
        // The hero's world x plus 46, integer-divided by 24, gives his column: column 67 means x
        // is between 1562 and 1585.
        assertEquals(67, (Play.worldX() + 46) / 24);
        talk(2);
        assertEquals(0, TileMap.eventIds[9][67]);

        Play.walkTo(3000);
        assertTrue(GameCanvas.stageComplete);
        // After the stage completes, 41 frames pass before the 25 + 51 of loading and story; then
        // the stage number reads 1.
        Play.frames(41 + 25 + 51);
        assertEquals(1, GameCanvas.stage);
        Play.walkTo(3000);
        assertEquals(74, (Play.worldX() + 46) / 24);
        talk(5);
        assertEquals(0, TileMap.eventIds[16][74]);

        Play.walkTo(3000);
        Play.frames(41 + 25 + 51);
        assertEquals(2, GameCanvas.stage);
        Play.walkTo(3000);
        talk(2);
        assertEquals(0, TileMap.eventIds[10][4]);
    }
}
