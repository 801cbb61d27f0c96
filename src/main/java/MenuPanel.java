/*
 * Steps through a sequence of Frame objects on a PausableTimer, one frame per expiry, and draws
 * the current frame. advance is meant to be polled: it moves on only when the timer has stopped
 * with no time left, loads the next frame's duration, and wraps or ends according to loopsLeft,
 * telling the listener when a cycle completes. equals compares panels by their cells and frames,
 * not by name or playback position.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuPanel
{

    public final String       name;
    public final Frame[]   frames;

    private SpriteLayout[]         cells;
    private LifecycleListener listener;

    private short             frameIndex;
    private int               loopsLeft;
    private PausableTimer         player;

    MenuPanel(Frame[] frames, String name, Object data, int value, short kind, SpriteLayout[] cells, LifecycleListener initialListener)
    {
        this.frames = frames;
        this.name = name;

        // -1 means loop forever; a positive count is decremented at each wrap, and 0 stops
        // playback.
        this.loopsLeft = -1;
        this.frameIndex = 0;

        this.cells = cells;
        // The listener stays null until setListener, so cycles complete silently before then.
        this.listener = null;

        // With no frames, player stays null; advance and draw test frames.length first and stop
        // tests player, so an empty panel is inert.
        if (frames.length > 0)
        {
            player = new PausableTimer(frames[0].duration);
        }
    }

    public final void setListener(LifecycleListener listener)
    {
        this.listener = listener;
    }

    public final void advance()
    {
        // Each call moves at most one frame, and only after the current frame's time has fully run
        // out.
        if (frames.length > 0 && !player.isRunning() && player.remaining() == 0L)
        {
            if (frames.length > 0 && loopsLeft != 0)
            {
                // Read before reset so the next frame keeps the old timer's running or paused
                // state.
                boolean running = player.isRunning();

                if (frameIndex < frames.length - 1)
                {

                    frameIndex++;
                    player.setDuration(frames[frameIndex].duration);
                    player.reset();
                    // reset() leaves the new frame's timer paused; it counts down again if the old
                    // one was counting (isRunning() is true while paused).
                    if (!running)
                    {
                        player.pauseTimer();
                    }
                }
                else
                {
                    // At the last frame: -1 wraps to frame 0; with loopsLeft 2 the first end drops
                    // it to 1 and wraps, the second drops it to 0 and stays on the last frame.
                    if (-1 == loopsLeft)
                        frameIndex = 0;
                    else
                    {
                        loopsLeft--;
                        if (loopsLeft > 0)
                        {
                            frameIndex = 0;
                        }
                    }

                    player.setDuration(frames[frameIndex].duration);
                    player.reset();

                    // Reaching 0 sends onAdvance then onFinish once; later calls do nothing
                    // because loopsLeft != 0 fails.
                    if (0 == loopsLeft)
                    {
                        if (null != listener)
                        {
                            listener.onAdvance();
                            listener.onFinish();
                        }
                    }
                    else
                    {
                        if (!running)
                        {
                            player.pauseTimer();
                        }
                        if (null != listener)
                        {
                            listener.onAdvance();
                        }
                    }
                }
            }
        }
    }

    public final void draw(Graphics g, Image[] images, int transform, int baseX, int baseY, int anchor, int clipW, int clipH, DrawListener lk)
    {
        if (frames.length > 0)
        {
            // Position and transform come from the current frame itself, with clipW and clipH
            // forwarded as the clip size.
            frames[frameIndex].getDrawable().draw(g, images, frames[frameIndex].x, frames[frameIndex].y, 0, 0, clipW, clipH,
                    frames[frameIndex].transform, null);
        }
    }

    public final void stop()
    {
        if (player != null)
        {
            player.pauseTimer();
        }
    }

    public final boolean equals(Object other)
    {
        if (!(other instanceof MenuPanel))
        {
            return false;
        }

        MenuPanel rhs = (MenuPanel) other;

        // Equal only when both arrays match in length and element by element in order; name,
        // frameIndex and timer state are not compared.
        if (cells.length != rhs.cells.length || frames.length != rhs.frames.length)
        {
            return false;
        }

        for (int i = 0; i < cells.length; ++i)
        {
            if (!cells[i].equals(rhs.cells[i]))
            {
                return false;
            }
        }

        for (int j = 0; j < frames.length; ++j)
        {
            if (!frames[j].equals(rhs.frames[j]))
            {
                return false;
            }
        }

        return true;
    }
}
