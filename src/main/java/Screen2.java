/*
 * Base class for screens: the lifecycle hooks and tick are empty defaults to override, subclasses
 * must supply isFinished and render, and drawProgress paints a shared loading bar laid out from
 * the GameEngine singleton's size and centre.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Screen2
{
    public Screen2()
    {
    }

    public void onEnter()
    {
    }

    public void onExit()
    {
    }

    public void onPause()
    {
    }

    public void onResume()
    {
    }

    /**
     * Called once a frame by the engine after loading has finished.
     */
    public void tick()
    {
    }

    public abstract boolean isFinished();

    public abstract void render(Graphics g);

    /**
     * The bar is three quarters of the screen width, centred: 240 px gives barW 180. A grey shadow
     * sits 2 px right and down, a light track on top, then an orange fill (barW - 2) * current /
     * total wide, so 45 of 90 fills 89 px. total must not be 0.
     */
    public void drawProgress(Graphics g, int current, int total)
    {
        GameEngine screen = GameEngine.getInstance();
        int total2 = total;
        int current2 = current;
        Graphics g2 = g;
        Graphics g3 = g2;

        int barW = screen.width - (screen.width >> 2);
        // Clears the whole screen in whatever colour g already holds, before any setColor here.
        g3.fillRect(0, 0, screen.width, screen.height);
        g2.setColor(8421504);
        int i = current2 * 100 / total2;
        StringBuffer localStringBuffer = new StringBuffer(String.valueOf(i));
        String str = "%";
        String text = localStringBuffer.append(str).toString();
        int textX = screen.centerX + (barW >> 1);
        int textY = screen.centerY + 3;
        // Anchor 24 is TOP|RIGHT, so the percentage ends at the bar's right edge just below it.
        int anchor = 24;
        g3.drawString(text, textX, textY, anchor);
        g3.fillRect(screen.centerX - (barW >> 1) + 2, screen.centerY - 3, barW, 5);

        g2.setColor(15658734);
        g3.fillRect(screen.centerX - (barW >> 1), screen.centerY - 5, barW, 5);

        g2.setColor(16744448);
        int overlayX = screen.centerX - ((barW >> 1) - 1);
        int overlayY = screen.centerY - 4;
        int overlayWidth = (barW - 2) * current2 / total2;
        int overlayHeight = 3;
        g3.fillRect(overlayX, overlayY, overlayWidth, overlayHeight);
    }
}
