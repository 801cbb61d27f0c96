/*
 * Follows stage 0's first enemies. The hero walks right until the walker turns active, then stands
 * still until it strikes him once. He fires darts while it can be hit until it falls, then walks
 * onto its pickup to regain health. Finally he walks on until a shooter is active and its first
 * fireball flies. Every wait loop has a frame cap, so a stalled step ends in a failed assert.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulator.class)
public class EnemyTest
{
    /**
     * Returns the first selected entry among the scene's bullets, which is the dropped pickup
     * here, or null once no entry is selected.
     */
    private static MenuItem pickup()
    {
        for (int i = 0; i < GameScene.bullets.count; i++)
        {
            if (GameScene.bullets.items[i].selected)
            {
                return GameScene.bullets.items[i];
            }
        }
        return null;
    }

    @Test
    public void enemiesComeFromTheMapStrikeShootFallToDartsAndDropAPickupThatHeals() throws Exception
    {
        GameCanvas canvas = Play.handOver();
        Play.newGame();
        Play.ropeLesson();
        Enemies enemies = (Enemies) Play.get(canvas.gameScene, "enemies");
        Koopa walker = enemies.playerUnits[0];
        canvas.keyPressed(Play.RIGHT);
        for (int i = 0; i < 100 && !walker.active; i++)
        {
            Play.frames(1);
        }
        canvas.keyReleased(Play.RIGHT);
        assertTrue(walker.active);
        assertEquals(0, TileMap.eventIds[17][20]);

        // Standing still, the walker paces to the screen's edge and back and strikes.
        Play.frames(1);
        for (int i = 0; i < 200 && GameCanvas.health == 5; i++)
        {
            Play.frames(1);
        }
        assertEquals(4, GameCanvas.health);

        // Two darts bring it down; it leaves a pickup.
        for (int i = 0; i < 300 && walker.active; i++)
        {
            // Fires only while the walker is in state 0 or 1, its hurt timer has run out and the
            // hero is in state 0; the hero turns to face it first.
            if ((walker.state == 0 || walker.state == 1) && walker.hurtTimer <= 0 && PlayerCharacter.state == 0)
            {
                Play.face(walker.screenX);
                Play.press(Play.FIRE);
            }
            Play.frames(1);
        }
        assertFalse(walker.active);
        assertTrue(walker.health <= 0);
        MenuItem pickup = pickup();
        // Picks the direction from whichever side of the pickup's left edge the hero stands on.
        int toward = pickup.left < PlayerCharacter.posX4 ? Play.LEFT : Play.RIGHT;
        canvas.keyPressed(toward);
        for (int i = 0; i < 40 && GameCanvas.health == 4; i++)
        {
            Play.frames(1);
        }
        canvas.keyReleased(toward);
        assertEquals(5, GameCanvas.health);
        // Touching the pickup both restores health to 5 and deselects it.
        assertNull(pickup());

        // Further on, event 12 sends a shooter.
        Koopa shooter = enemies.enemyUnits[0];
        Play.frames(1);
        canvas.keyPressed(Play.RIGHT);
        for (int i = 0; i < 100 && !shooter.active; i++)
        {
            Play.frames(1);
        }
        canvas.keyReleased(Play.RIGHT);
        Fireball[] shots = (Fireball[]) Play.get(shooter, "fireballs");
        for (int i = 0; i < 100 && !shots[0].active; i++)
        {
            Play.frames(1);
        }
        assertTrue(shots[0].active);
    }
}
