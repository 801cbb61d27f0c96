import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The splash's canvas. A RenderLoop thread drives its Screen2: isFinished() is called each frame
 * until loading succeeds (drawProgress is painted meanwhile), then onEnter() once, then tick() each
 * frame with render() painted.
 */
final class GameEngine extends Canvas
{
    /** Milliseconds a frame aims at. */
    private static final int FRAME_TIME = 50;

    /**
     * MIDP transform (javax.microedition.lcdui.game.Sprite.TRANS_*) for each transform value of
     * SpriteLayout's placements: 1 and 10 mirror left to right, 2 and 9 top to bottom, 3 and 8 turn
     * 180 degrees, 4 turns 90 clockwise, 16 turns 90 anticlockwise, 5 and 18 mirror on the main
     * diagonal, 6 and 17 on the other one.
     */
    private static final int[] TRANSFORMS = { 0, 2, 1, 3, 5, 4, 7, 0, 3, 1, 2, 0, 0, 0, 0, 0, 6, 7, 4 };

    /**
     * Set by create; getInstance returns null until then.
     */
    private static GameEngine instance;

    public final MIDlet midlet;
    public final int width;
    public final int height;
    public final int centerX;
    public final int centerY;

    private Screen2 screen;
    private boolean loaded;
    private boolean entered;
    private RenderLoop loop;
    private int threadCount;
    private boolean exitPending;
    private final FrameTimer frameTimer = new FrameTimer();

    private GameEngine(MIDlet midlet, int width, int height)
    {
        // Width and height come from the caller, not from the canvas.
        setFullScreenMode(true);
        this.midlet = midlet;
        this.width = width;
        this.height = height;
        // Integer halves: 240 by 320 gives a centre of (120, 160), and odd sizes round down.
        centerX = width / 2;
        centerY = height / 2;
    }

    /**
     * Builds the one engine. The soft keys need no handling on the splash.
     */
    static GameEngine create(MIDlet midlet, int width, int height, int leftSoftKey, int rightSoftKey)
    {
        instance = new GameEngine(midlet, width, height);
        return instance;
    }

    static GameEngine getInstance()
    {
        return instance;
    }

    /**
     * The new screen is loaded from the start; null leaves the engine idle and ends its loop.
     */
    public final void setScreen(Screen2 next)
    {
        // The old screen gets onExit before the flags reset, so the next screen is polled with
        // isFinished again from the start.
        if (screen != null)
        {
            screen.onExit();
        }
        loaded = false;
        entered = false;
        screen = next;
        if (next == null)
        {
            // The loop ends too; resume starts a new thread.
            pause();
        }
    }

    /**
     * The loop starts before the canvas is shown, so showNotify finds it running.
     */
    public final void start()
    {
        resume();
        Display.getDisplay(midlet).setCurrent(this);
    }

    public final void pause()
    {
        if (loop != null)
        {
            RenderLoop.stopLoop(loop);
            // Dropping the reference lets resume start a fresh loop, since resume does nothing
            // while one is set.
            loop = null;
        }
    }

    public final void resume()
    {
        if (loop == null)
        {
            loop = new RenderLoop(this);
            new Thread(loop).start();
        }
    }

    public final void stop()
    {
        setScreen(null);
    }

    protected final void hideNotify()
    {
        // Read once, so a setScreen on another thread between the check and the call can't null
        // it.
        Screen2 current = screen;
        if (current != null)
        {
            current.onPause();
        }
    }

    protected final void showNotify()
    {
        Screen2 current = screen;
        if (current != null)
        {
            current.onResume();
        }
    }

    protected final void paint(Graphics g)
    {
        Screen2 current = screen;
        if (current == null)
        {
            return;
        }
        if (loaded)
        {
            current.render(g);
        }
        else
        {
            // Until loading finishes, the progress is always drawn as 0 of 1.
            current.drawProgress(g, 0, 1);
        }
    }

    final boolean isDirty()
    {
        // True while any screen is set, loaded or not.
        return screen != null;
    }

    final void reportError(Throwable error, String where, int code)
    {
        // Only prints; the screen and loop carry on.
        System.err.println(where + " [" + code + "]: " + error);
    }

    static void runUpdate(GameEngine engine)
    {
        Screen2 current = engine.screen;
        if (current == null)
        {
            return;
        }
        if (!engine.loaded)
        {
            // loaded only turns true here and only setScreen clears it, so tick never runs in the
            // frame that finished loading.
            engine.loaded = current.isFinished();
        }
        else
        {
            current.tick();
        }
    }

    static void runPostUpdate(GameEngine engine)
    {
        Screen2 current = engine.screen;
        if (current != null && engine.loaded && !engine.entered)
        {
            // Set first so onEnter runs once per screen, after the update that set loaded and
            // before the first tick.
            engine.entered = true;
            current.onEnter();
        }
    }

    /**
     * The loop always sleeps between frames.
     */
    static boolean isContinuous(GameEngine engine)
    {
        return false;
    }

    static int getThreadCount(GameEngine engine)
    {
        return engine.threadCount;
    }

    static void setThreadCount(GameEngine engine, int count)
    {
        engine.threadCount = count;
    }

    static boolean isExitPending(GameEngine engine)
    {
        return engine.exitPending;
    }

    static void setExitPending(GameEngine engine, boolean pending)
    {
        engine.exitPending = pending;
    }

    static FrameTimer getFrameTimer(GameEngine engine)
    {
        return engine.frameTimer;
    }

    /**
     * Draws the w by h region at (sx, sy) of image at (x, y); an empty region draws nothing.
     */
    static void drawPart(Graphics g, Image image, int sx, int sy, int w, int h, int transform, int x, int y, int anchor)
    {
        if (w > 0 && h > 0)
        {
            // Values outside the table fall back to 0, no transform; for example 4 maps to 5 and
            // 16 to 6.
            int midp = transform >= 0 && transform < TRANSFORMS.length ? TRANSFORMS[transform] : 0;
            g.drawRegion(image, sx, sy, w, h, midp, x, y, anchor);
        }
    }

    /**
     * Measures one frame's work; the sleep is what is left of the frame time.
     */
    static final class FrameTimer
    {
        private long began;
        private long spent;

        final void beginFrame()
        {
            began = System.currentTimeMillis();
        }

        final void endFrame()
        {
            spent = System.currentTimeMillis() - began;
        }

        final long getSleepTime()
        {
            // At least 1 ms: 30 ms spent sleeps 20, and an overrun of 70 ms still sleeps 1.
            return Math.max(1L, FRAME_TIME - spent);
        }
    }
}
