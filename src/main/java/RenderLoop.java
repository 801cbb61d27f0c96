/**
 * Runs a GameEngine frame loop on its own thread: each pass ticks the frame timer, runs update
 * then post-update, repaints when the engine is dirty or in continuous mode, and otherwise sleeps
 * the timer's sleep time. stopLoop clears the volatile flag, so the loop ends after its current
 * pass and then may shut the MIDlet down.
 */
final class RenderLoop implements Runnable
{

    private volatile boolean running;
    private GameEngine owner;

    private RenderLoop(GameEngine engine, byte ignored)
    {
        this.owner = engine;
        this.running = true;
    }

    public final void run()
    {
        // The thread count is changed under the engine's lock so loops starting or ending together
        // do not lose a count.
        synchronized (owner) { GameEngine.setThreadCount(owner, GameEngine.getThreadCount(owner) + 1); }
        while (running)
        {
            GameEngine.getFrameTimer(owner).beginFrame();
            GameEngine.getFrameTimer(owner).endFrame();

            GameEngine.runUpdate(owner);
            GameEngine.runPostUpdate(owner);

            if (owner.isDirty() || GameEngine.isContinuous(owner))
            {
                owner.repaint();
            }
            if (!GameEngine.isContinuous(owner))
            {
                try
                {
                    Thread.sleep(GameEngine.getFrameTimer(owner).getSleepTime());
                }
                catch (InterruptedException interruptedEx)
                {
                    // An interrupted sleep is reported with the sleep time and the loop carries
                    // on.
                    owner.reportError(interruptedEx,
                            "FrameCanvas.MainThread.sleep(" + GameEngine.getFrameTimer(owner).getSleepTime() + ")", 0);
                }
            }
        }
        synchronized (owner) { GameEngine.setThreadCount(owner, GameEngine.getThreadCount(owner) - 1); }
        // Only a loop that ends while an exit is pending and no loop thread remains clears the
        // flag and tells the MIDlet it is destroyed.
        if (GameEngine.isExitPending(owner) && 0 == GameEngine.getThreadCount(owner))
        {

            GameEngine.setExitPending(owner, false);
            owner.midlet.notifyDestroyed();
        }
    }

    static void stopLoop(RenderLoop loop)
    {
        loop.running = false;
    }

    RenderLoop(GameEngine engine)
    {
        this(engine, (byte) 0);
    }
}
