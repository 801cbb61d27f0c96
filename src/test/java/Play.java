import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

/**
 * Plays the running MIDlet as a player would, with the frames counted here: keys go to GameCanvas's
 * own key handling and each frame is what the canvas's paint loop does, a repaint served at once.
 */
final class Play
{
    /**
     * Game-key codes as the emulator's device reports them; 49, 51 and 55 are the keys 1, 3 and 7.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static final int KEY_1 = 49, KEY_3 = 51, KEY_7 = 55;

    static GameCanvas canvas;

    /**
     * Waits for the splash to hand the display to the game canvas, stops the canvas's own paint
     * loop so that frames are stepped by the test, and steps the first: the main menu.
     */
    static GameCanvas handOver() throws Exception
    {
        // Gives the splash 20 seconds to hand over.
        long end = System.currentTimeMillis() + 20000L;
        while (GameAppBase.canvas == null
                || Display.getDisplay(GameAppBase.midlet).getCurrent() != GameAppBase.canvas)
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("the splash never handed over");
            }
            Thread.sleep(20L);
        }
        canvas = GameAppBase.canvas;
        Field field = GameCanvas.class.getDeclaredField("thread");
        field.setAccessible(true);
        Thread loop = (Thread) field.get(canvas);
        // Nulling the field ends the canvas's loop; the join makes sure none of its frames
        // overlaps the test's.
        field.set(canvas, null);
        loop.join();
        frames(1);
        return canvas;
    }

    /**
     * A field of owner (a class for a static one) that the game keeps private.
     */
    static Object get(Object owner, String name) throws Exception
    {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // For a static field, Field.get ignores the owner passed in.
        return field.get(owner);
    }

    /**
     * From the main menu: the first entry, its loading and the stage's story.
     */
    static void newGame()
    {
        press(FIRE);
        // 78 frames cover the loading and the story.
        frames(78);
    }

    /**
     * Stage 0's master: walks right to him and does what his rope lesson asks.
     */
    static void ropeLesson() throws Exception
    {
        walkTo(200);
        frames(2);
        // The fires page through the master's lines; the ups with their frames do the rope lesson.
        press(FIRE);
        press(FIRE);
        press(FIRE);
        press(UP);
        frames(3);
        press(UP);
        frames(5);
        press(UP);
        frames(3);
        press(FIRE);
    }

    /**
     * The in-game menu's last entry, confirmed: back to the main menu through its loading.
     */
    static void quit()
    {
        press(LEFT_SOFT);
        // At most four downs to reach entry 3; the two left soft keys then open it and confirm.
        for (int i = 0; i < 4 && GameScene.menuIndex != 3; i++)
        {
            press(DOWN);
        }
        press(LEFT_SOFT);
        press(LEFT_SOFT);
        frames(4);
    }

    /** Turns the hero toward x, one frame. */
    static void face(int x) throws Exception
    {
        int facing = ((Integer) get(PlayerCharacter.class, "facing")).intValue();
        // facing 0 is right and 1 is left, as the presses below show.
        if (x < PlayerCharacter.posX4 && facing == 0)
        {
            press(LEFT);
        }
        else if (x > PlayerCharacter.posX4 && facing == 1)
        {
            press(RIGHT);
        }
        frames(1);
    }

    static int worldX() throws Exception
    {
        return ((Integer) get(PlayerCharacter.class, "worldX")).intValue();
    }

    /** Walks right until the hero reaches x in the world, a master stops him or the stage ends. */
    static void walkTo(int x) throws Exception
    {
        canvas.keyPressed(RIGHT);
        // Capped at 400 frames, so a blocked hero can't hang the test.
        for (int i = 0; i < 400 && worldX() < x && !GameScene.dialogActive && !GameCanvas.stageComplete; i++)
        {
            frames(1);
        }
        canvas.keyReleased(RIGHT);
        // One more frame, so the release has taken effect before the caller checks.
        frames(1);
    }

    static void frames(int count)
    {
        for (int i = 0; i < count; i++)
        {
            canvas.repaint();
            // serviceRepaints runs paint before returning, so the frame is over here.
            canvas.serviceRepaints();
            // paint lets go of its Graphics when it ends; a frame that threw keeps it.
            if (canvas.graphics != null)
            {
                throw new AssertionError("a frame failed; drop --quiet in Emulator to see why");
            }
        }
    }

    /** Holds the key down over count frames. */
    static void hold(int key, int count)
    {
        canvas.keyPressed(key);
        frames(count);
        canvas.keyReleased(key);
    }

    static void press(int key)
    {
        // One frame between press and release, so the game sees the key held.
        hold(key, 1);
    }
}
