import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet 入口。创建引擎和画布，启动主菜单。
 */
public class GameAppBase extends MIDlet {

    /* 显示对象和主画布 */
    public static GameCanvas canvas;
    public static Display display;
    private GameEngine engine;
    public static MIDlet midlet;

    /**
     * midlet is published before anything else so other classes can reach the MIDlet while the
     * engine is being built; the engine is sized 240x320 here.
     */
    public GameAppBase() {
        midlet = this;
        engine = GameEngine.create(this, 240, 320, -6, -7);
        display = Display.getDisplay(this);
        Displayable splashCanvas;
        // A non-null current displayable means the display is already showing something, so it is
        // reshown instead of building a second canvas and engine loop.
        if ((splashCanvas = Display.getDisplay(this).getCurrent()) == null) {
            canvas = new GameCanvas(this);
            engine.setScreen(new MainScreen());
            engine.start();
        } else {
            Display.getDisplay(this).setCurrent(splashCanvas);
        }
    }

    protected void pauseApp() {
        engine.pause();
    }

    protected void startApp() {
        engine.resume();
    }

    protected void destroyApp(boolean unconditional) {
        engine.stop();
        canvas = null;
        notifyDestroyed();
    }
}
