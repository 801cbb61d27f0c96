/*
 * Destroys the MIDlet while the splash engine still runs. It checks that the engine's loop and
 * screen are cleared, that no game canvas was set and that the emulator no longer runs the game.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulator.class)
public class DestroyTest
{
    @Test
    public void destroyingTheMidletDuringTheSplashStopsTheEngine() throws Exception
    {
        GameEngine engine = GameEngine.getInstance();
        assertNotNull(Play.get(engine, "loop"));
        assertTrue(engine.isDirty());
        ((GameAppBase) GameAppBase.midlet).destroyApp(true);
        assertNull(Play.get(engine, "loop"));
        assertFalse(engine.isDirty());
        assertNull(GameAppBase.canvas);
        assertFalse(Emulator.running());
    }
}
