import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulator.class)
public class PlayTest
{
    /**
     * Colour of a full heart in the health display, sampled at fixed pixels below.
     */
    private static final int HEART = 0xE6143C;

    @Test
    public void newGameLoadsTellsTheStoryThenTheHeroWalksCrouchesThrowsClimbsAndSpendsALife() throws Exception
    {
        GameCanvas canvas = Play.handOver();
        Play.press(Play.FIRE);
        // FIRE on the menu hands the display to the loader first, not straight to the scene.
        assertSame(canvas.loader, canvas.handler);
        Play.frames(12);
        // Twelve frames in, the bar is white at x 60 but still black at x 170, so it fills from
        // the left.
        assertEquals(0xFFFFFF, Emulator.pixel(60, 175));
        assertEquals(0, Emulator.pixel(170, 175));
        Play.frames(13);
        assertSame(canvas.gameScene, canvas.handler);
        assertTrue(GameScene.introActive);
        Play.frames(51);
        assertFalse(GameScene.introActive);
        assertEquals(0, GameCanvas.stage);
        assertEquals(5, GameCanvas.health);
        Play.frames(8);
        assertEquals(HEART, Emulator.pixel(47, 20));

        // Under the open sky the ropes find nothing to catch and come back; 1 throws up-left and
        // only when facing left.
        Play.press(Play.KEY_1);
        // Facing right, key 1 leaves the hero standing.
        assertEquals(0, PlayerCharacter.state);
        Play.press(Play.LEFT);
        Play.frames(1);
        Play.press(Play.KEY_1);
        assertEquals(6, PlayerCharacter.state);
        Play.frames(4);
        assertEquals(0, PlayerCharacter.state);
        Play.press(Play.RIGHT);
        Play.frames(1);
        Play.press(Play.KEY_3);
        assertEquals(6, PlayerCharacter.state);
        Play.frames(3);
        assertEquals(0, PlayerCharacter.state);
        Play.press(Play.UP);
        assertEquals(5, PlayerCharacter.state);
        Play.frames(3);
        assertEquals(0, PlayerCharacter.state);

        // Walking right, the camera takes over at the guide line.
        Play.hold(Play.RIGHT, 10);
        assertEquals(1, PlayerCharacter.state);
        // After ten steps right the hero's screen position stops at 60 while worldX reaches 140
        // and the camera moves to 3, so the map scrolls instead of the hero.
        assertEquals(60, PlayerCharacter.posX4);
        assertEquals(140, Play.get(PlayerCharacter.class, "worldX"));
        assertEquals(3, GameScene.cameraX);
        Play.frames(1);
        assertEquals(0, PlayerCharacter.state);
        Play.press(Play.DOWN);
        assertEquals(2, PlayerCharacter.state);
        Play.press(Play.UP);
        assertEquals(0, PlayerCharacter.state);
        Play.press(Play.FIRE);
        assertEquals(3, PlayerCharacter.state);
        Play.frames(2);
        // Read by reflection, so a rename of either field breaks this line.
        Fireball[] darts = (Fireball[]) Play.get(Play.get(canvas.gameScene, "player"), "darts");
        assertTrue(darts[0].active);

        // Now under the roof the rope catches, and up climbs it and onto the roof.
        Play.press(Play.UP);
        Play.frames(2);
        assertEquals(5, PlayerCharacter.state);
        Play.press(Play.UP);
        assertEquals(16, PlayerCharacter.state);
        Play.frames(4);
        assertEquals(8, PlayerCharacter.state);
        Play.press(Play.UP);
        Play.frames(4);
        assertEquals(0, PlayerCharacter.state);
        // Climbing onto the roof leaves the hero at world y 360.
        assertEquals(360, Play.get(PlayerCharacter.class, "worldY"));

        // The special costs a heart.
        Play.press(Play.KEY_7);
        assertEquals(17, PlayerCharacter.state);
        // The heart is taken as soon as 7 is pressed, before the move's 20 frames finish.
        assertEquals(4, GameCanvas.health);
        Play.frames(20);
        assertEquals(0, PlayerCharacter.state);
        // The heart at (47, 20) empties while the one at (30, 5) stays.
        assertFalse(HEART == Emulator.pixel(47, 20));
        assertEquals(HEART, Emulator.pixel(30, 5));

        // Turned left with the camera ten tiles in, it brings the hero to his guide line and
        // the map's offset stays inside one tile.
        GameScene.cameraX = 10;
        GameScene.offsetX = -20;
        Play.press(Play.LEFT);
        Play.frames(12);
        // 158 is the guide line when facing left; the asserted offset range is 24 wide.
        assertEquals(158, PlayerCharacter.posX4);
        assertTrue(GameScene.offsetX <= 0 && GameScene.offsetX > -24);
    }
}
