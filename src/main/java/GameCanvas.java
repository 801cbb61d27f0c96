/*
 * Full-screen game canvas at a fixed 240 by 320 that runs the frame thread, forwards input and
 * painting to the current Screen handler, and holds a pool of 35 reusable Sprite slots. run
 * repaints about every 100 ms; paint lends its Graphics to the handler for that one call, so the
 * draw helpers here work only while a paint is in progress. Static flags such as stage, menuOpen
 * and stageComplete are shared state that other classes read and set directly.
 */
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class GameCanvas extends javax.microedition.lcdui.game.GameCanvas implements Runnable, CommandListener
{
    /**
     * stage selects the per-stage unit and boss setup in Enemies and Boss.
     */
    public static int     stage        = 0;
    public static int     difficulty   = 5;
    public static int     health;
    public static boolean resetProgress;

    public static boolean paused       = false;

    public static boolean menuOpen;
    public static boolean stageComplete;
    public static boolean playerDead;
    public static boolean pauseShown;

    private GameAppBase   app;

    public Graphics       graphics     = null;
    /**
     * imageCount is how many pool slots loadImage has filled; imageCursor is the 1-based slot
     * nextSprite returned last.
     */
    private short         imageCount   = 0;
    private short         imageCursor  = 0;
    private Sprite[]      images;
    public Screen handler      = null;
    private Thread        thread       = null;

    private long          startTime;
    private long          elapsed;
    private long          lastFrameTime  = -1L;
    private long          fpsWindowMs      = 0L;                  
    private int          frameCount = 0;

    // Screen dimensions
    static int            screenWidth;
    static int            screenHeight;

    // Game screens
    GameScene             gameScene    = null;
    MenuScreen            menu         = null;
    LoadingTask           loader       = null;

    // Random number generator
    private Random        random       = new Random(System.currentTimeMillis());

    private Font          font;

    private boolean       initialized  = false;

    private String[]      menuItems    = { "继续游戏", "游戏帮助", "游戏关于", "回主菜单" };

    /**
     * Returns a value in min..max inclusive: nextRandom(0, 100) takes a non-negative int modulo
     * 101 and adds 0, giving 0 to 100.
     */
    public final int nextRandom(int min, int max)
    {
        int nextInt;
        if ((nextInt = random.nextInt()) < 0)
        {
            nextInt = -nextInt;
        }
        return nextInt % (max + 1 - min) + min;
    }

    protected GameCanvas(GameAppBase app)
    {
        super(false);

        setFullScreenMode(true);
        // Drops the MainScreen images and asks for garbage collection before this canvas allocates
        // its own pool.
        MainScreen.images = null;
        System.gc();
        this.app = app;

        // App 240X320
        screenWidth = 240;
        screenHeight = 320;

        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        // Every slot gets a Sprite object up front, so loadImage, nextSprite and releaseImages
        // never meet a null slot.
        images = new Sprite[35];
        for (int i = 34; i >= 0; i--)
        {
            images[i] = new Sprite();
        }
        gameScene = new GameScene();
        menu = new MenuScreen();

        // The loader is bound to this canvas before start, and is started with the menu screen as
        // its target.
        loader = new LoadingTask();
        loader.bind(this);
        loader.start(null, menu, false);

    }

    /**
     * Releases each image but keeps the Sprite objects, so loadImage refills the pool from slot 0
     * again.
     */
    protected final void releaseImages()
    {
        for (int i = images.length - 1; i >= 0; i--)
        {
            images[i].release();
        }
        imageCount = 0;
        imageCursor = 0;
    }

    /**
     * Fills slots strictly in order; at most 35 loads fit between releaseImages calls. A failed
     * load still takes its slot, leaving a null image that drawSprite skips.
     */
    protected final Sprite loadImage(String path)
    {
        images[imageCount].load(path);
        imageCount++;
        return images[imageCount - 1];
    }

    /**
     * Cycles through the loaded slots: with 3 loaded, successive calls return slots 0, 1, 2, 0 and
     * so on.
     */
    protected final Sprite nextSprite()
    {
        if (++imageCursor > imageCount)
        {
            imageCursor = 1;
        }
        return images[imageCursor - 1];
    }

    /**
     * Returns a pool slot whether or not it has been loaded; an index outside 0 to 34 gives null.
     */
    protected final Sprite loadSprite(int index)
    {
        if (index >= 0 && index < 35)
        {
            return images[index];
        }

        return null;
    }

    protected final void showNotify()
    {

    }

    protected final void hideNotify()
    {
        // Only during play with no intro, dialog, stage-end, death or pause screen showing does
        // hiding the canvas open the in-game menu and clear held keys.
        if (handler.equals(gameScene) && !GameScene.introActive && !menuOpen && !GameScene.dialogActive && !stageComplete && !playerDead
                && !pauseShown)
        {
            menuOpen = true;
            KeyState.reset();
        }
    }

    /**
     * graphics is valid only inside paint; it is nulled after, so drawSprite called outside paint
     * draws nothing.
     */
    public final void paint(Graphics g)
    {
        this.graphics = g;
        this.handler.graphics = graphics;

        this.graphics.setFont(font);

        // The handler draws through its own graphics field, so it must be set before this call and
        // cleared after.
        this.handler.paint();

        this.graphics = null;
        this.handler.graphics = null;
    }

    public final void startThread()
    {
        elapsed = System.currentTimeMillis() - startTime;
        // run keeps looping only while its thread is the one stored here, so starting a new thread
        // makes an older loop exit at its next check.
        thread = new Thread(this);
        thread.start();
    }

    /**
     * With flip true the image is clipped to the destination box and shifted so (srcX, srcY) lands
     * on (destX, destY); e.g. walk frame 2 of a 31 px strip uses srcX 62. With flip false the same
     * region is drawn mirrored (transform 2 is TRANS_MIRROR). Anchor 20 is TOP|LEFT, and the clip
     * is always reset to the full screen afterward.
     */
    public final void drawSprite(int destX, int destY, int width, int height, int srcX, int srcY, Sprite sprite, boolean flip)
    {
        if (sprite.image == null || graphics == null)
            ;
        else
        {
            if (flip)
            {
                graphics.setClip(destX, destY, width, height);
                graphics.drawImage(sprite.image, destX - srcX, destY - srcY, 20);
                graphics.setClip(0, 0, screenWidth, screenHeight);
            }
            else
            {
                graphics.drawRegion(sprite.image, srcX, srcY, width, height, 2, destX, destY, 20);
            }
        }
    }

    public final void commandAction(Command cmd, Displayable displayable)
    {
        // OK commands reach the handler as key 7, every other command as key 6.
        if (cmd.getCommandType() == Command.OK)
        {
            handler.handleKey(7);
            return;
        }

        handler.handleKey(6);
    }

    protected final void keyPressed(int keyCode)
    {
        int abs;
        // Maps the keypad digits 2, 8, 4, 6 and 5 (codes 50, 56, 52, 54, 53) to 1 to 5; any other
        // code passes on as its absolute value, so negative device codes arrive positive.
        if ((abs = Math.abs(keyCode)) == 50) abs = 1;
        if (abs == 56) abs = 2;
        if (abs == 52) abs = 3;
        if (abs == 54) abs = 4;
        if (abs == 53) abs = 5;
        this.handler.handleKey(abs);

    }

    protected final void keyReleased(int keyCode)
    {
        // Releases pass the plain absolute code without the digit mapping that keyPressed applies.
        int abs = Math.abs(keyCode);
        this.handler.keyReleased(abs);
    }

    public final void run()
    {
        Thread currentThread = Thread.currentThread();
        // Target frame length: a 30 ms frame then waits 70 ms, while a frame of 100 ms or more
        // only yields.
        long frameTime = 100L;

        try
        {
            while (currentThread == thread)
            {
                long frameStart = System.currentTimeMillis();

                if (handler != null)
                {
                    repaint(0, 0, screenWidth, screenHeight);
                    // serviceRepaints blocks until paint has run, so the frame's render time is
                    // included in renderTime.
                    serviceRepaints();
                    frameCount++;

                    // lastFrameTime starts at -1, so the first frame adds roughly the whole
                    // current clock and the one-second window restarts at once.
                    fpsWindowMs += System.currentTimeMillis() - lastFrameTime;

                    if (fpsWindowMs >= 1000)
                    {
                        frameCount = 0;
                        fpsWindowMs = 0L;
                    }

                    lastFrameTime = System.currentTimeMillis();
                }

                long renderTime = System.currentTimeMillis() - frameStart;

                if (renderTime < frameTime)
                {
                    synchronized (this)
                    {
                        // wait needs this object's monitor; a notify on this canvas would end the
                        // wait early.
                        wait(frameTime - renderTime);
                    }
                }
                else
                {
                    Thread.yield();
                }
            }
        }
        catch (InterruptedException e)
        {
        }
    }

    public final void drawExitDialog()
    {
        String exitText = "确定返回主菜单";
        graphics.setFont(font);
        graphics.setColor(255, 255, 255);
        graphics.drawString(exitText, screenWidth / 2 - font.stringWidth(exitText) / 2, screenHeight / 2, 20);
        // Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, pinning the two labels to the lower
        // screen corners.
        graphics.drawString("确定", 1, screenHeight, 36);

        graphics.drawString("取消", screenWidth, screenHeight, 40);
    }

    public final void drawMenu()
    {
        graphics.setFont(font);
        for (int i = 0; i < 4; i++)
        {
            // The entry at gameScene.menuIndex is drawn red; all four share one x, centred on the
            // first label's width, at y 90, 115, 140 and 165.
            if (gameScene.menuIndex == i)
            {
                graphics.setColor(255, 0, 0);
            }
            else
            {
                graphics.setColor(255, 255, 255);
            }
            graphics.drawString(menuItems[i], screenWidth / 2 - font.stringWidth("继续游戏") / 2, 90 + i * 25, 20);
        }

        graphics.setColor(255, 255, 255);
        graphics.drawString("确定", 0, screenHeight - 20, 20);
        graphics.drawString("返回", screenWidth - font.stringWidth("返回"), screenHeight - 20, 20);
    }

    public final void drawPauseScreen()
    {
        String title = "暂停游戏";
        String subtitle = "按右软键返回游戏";
        graphics.setColor(255, 255, 255);
        graphics.drawString(title, screenWidth / 2 - font.stringWidth(title) / 2, screenHeight / 2, 20);
        graphics.drawString(subtitle, screenWidth / 2 - font.stringWidth(subtitle) / 2, screenHeight / 2 + 18, 20);
    }

    public final void drawText(String[] entries, int topIndex)
    {
        int w = screenWidth;
        int hgt = screenHeight;
        // On a 320 px screen visibleRows is 16, and the loop allows up to 17 rows, 20 px apart
        // from y 15; rows below y 270 fall outside the clip.
        int visibleRows = hgt / 20;

        graphics.setColor(0);
        graphics.fillRect(0, 0, w, hgt);
        graphics.setColor(255, 255, 255);

        graphics.setClip(0, 10, screenWidth, screenHeight - 60);

        // A topIndex below 0 or past entries.length falls back to 0 rather than being clamped to
        // the end.
        if (topIndex < 0)
        {
            topIndex = 0;
        }
        if (topIndex > entries.length)
        {
            topIndex = 0;
        }

        for (int idx = topIndex; idx < entries.length && idx - topIndex <= visibleRows; idx++)
        {
            String text = entries[idx];
            graphics.drawString(text, screenWidth / 2 - font.stringWidth(text) / 2, (idx - topIndex) * 20 + 15, 20);
        }

        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.drawString("返回", screenWidth - 2, screenHeight - 2, 40);
    }

    /**
     * The black inner fill is inset 5 px, leaving a 5 px coloured border; width or height under 10
     * leaves no black area.
     */
    final void drawButton(int x, int y, int btnWidth, int btnHeight)
    {
        graphics.setColor(0, 255, 200);
        graphics.fillRect(x, y, btnWidth, btnHeight);

        graphics.setColor(0, 0, 0);
        graphics.fillRect(x + 5, y + 5, btnWidth - 10, btnHeight - 10);
    }

    final void drawLine(int sx, int sy, int ex, int ey, int reservedX, int reservedY)
    {
        // Draws four lines from (sx, sy) or (sx + 1, sy) to (ex, ey) or (ex + 1, ey): matching
        // offsets use the light colour, mixed ones the dark, giving a thickened two-tone line.
        for (int xoffset = 0; xoffset < 2; xoffset++)
        {
            for (int yOffset = 0; yOffset < 2; yOffset++)
            {
                if (yOffset % 2 == xoffset % 2)
                {
                    graphics.setColor(245, 208, 120);
                    graphics.drawLine(sx + xoffset, sy, ex + yOffset, ey);
                }
                else
                {
                    graphics.setColor(148, 56, 0);
                    graphics.drawLine(sx + xoffset, sy, ex + yOffset, ey);
                }

            }
        }
    }
}
