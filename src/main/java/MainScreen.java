/*
 * Runs the start-up menu: isFinished loads two menus and their background images, render draws
 * whichever menu the state selects, and both menus call back through the LifecycleListener
 * methods. State 0 shows the star menu and state 2 the slot menu. Finishing or advancing the first
 * menu moves to state 2, and advancing again in state 2 gives the display to GameAppBase.canvas.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 启动菜单屏幕 — 管理菜单系统的生命周期和状态。
 */
public final class MainScreen extends Screen2 implements LifecycleListener {

    /** 星级菜单 */
    private MenuPanel starMenu;
    /** 老虎机菜单 */
    private MenuPanel slotMenu;
    private GameEngine engine = GameEngine.getInstance();

    /** 当前状态: 0=星级, 2=老虎机 */
    private int state = 0;

    /** 菜单背景图像 */
    public static Image[] images;

    /**
     * 从 jar 包加载菜单定义和背景图像。
     */
    public final boolean isFinished() {
        try {
            // The menu definition is read from /xjoy.ant and the two menus are looked up by name;
            // any failure below, including image decoding, is caught and reported as false after a
            // garbage collection.
            ResourceParser parser =
                ResourceParser.parse("/xjoy.ant".getClass().getResourceAsStream("/xjoy.ant"), null);
            starMenu = parser.menu("\u661F\u7EA7");
            slotMenu = parser.menu("\u8001\u864E\u673A");

            starMenu.setListener(this);
            slotMenu.setListener(this);

            // The pack is parsed once only to count entries; each image then reopens /xjoy.bin,
            // and readEntry scans from the start to entry i.
            ResourcePack pack = new ResourcePack("/xjoy.bin");
            images = new Image[pack.count()];
            for (int i = 0; i < images.length; i++) {
                byte[] data = ResourcePack.readEntry("/xjoy.bin".getClass().getResourceAsStream("/xjoy.bin"), i).data;
                images[i] = Image.createImage(data, 0, data.length);
            }
            return true;
        } catch (Throwable e) {
            System.gc();
            return false;
        }
    }

    /** 每帧更新星级菜单 */
    public final void tick() {
        // Only the star menu is advanced here, whatever the state.
        starMenu.advance();
    }

    /** 绘制背景 + 当前激活的菜单 */
    public final void render(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, engine.width, engine.height);
        switch (state) {
        case 0:
            starMenu.draw(graphics, images, 0, 0, 0, 0, engine.width, engine.height, null);
            break;

        case 2:
            slotMenu.draw(graphics, images, 0, 0, 0, 0, engine.width, engine.height, null);
            break;
        }
    }

    public final void drawProgress(Graphics graphics, int i, int i1) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, engine.width, engine.height);
    }

    public final void onEnter() {
        // Stops whichever menu is active, then forces an immediate repaint.
        switch (state) {
        case 0:
            starMenu.stop();
            break;

        case 2:
            slotMenu.stop();
            break;
        }
        engine.repaint();
        engine.serviceRepaints();
    }

    public final void onResume() {
        engine.resume();
    }

    public final void onPause() {
        engine.pause();
    }

    public final void onAdvance() {
        // A second exit while in state 2 hands the display to the canvas, starts its paint loop,
        // and clears the engine screen. The first exit only switches to state 2.
        if (state == 2) {
            GameAppBase.display.setCurrent(GameAppBase.canvas);
            GameAppBase.canvas.startThread();

            engine.setScreen(null);
            return;
        }

        state = 2;
        slotMenu.advance();
    }

    public final void onFinish() {
        switch (state) {
        case 0:
            state = 2;
            break;
        }
    }
}
