import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Abstract base class for screens

abstract class Screen {
    /**
     * Canvas and graphics are assigned by the subclass in bind, so they are unset before bind
     * runs.
     */
    GameCanvas canvas;
    Graphics graphics;
    int flags;
    Vector resourcePaths;
    
    /**
     * Copied once when the class loads; later changes to the canvas dimensions do not reach these
     * fields.
     */
    static int screenWidth = GameCanvas.screenWidth;
    static int screenHeight = GameCanvas.screenHeight;

    // Constructor
    public Screen() {
    }

    // Abstract methods to be implemented by subclasses
    public abstract void bind(GameCanvas canvas);
    public abstract void refresh();
    public abstract void handleKey(int keyCode);
    public abstract void keyReleased(int keyCode);
    public abstract void paint();
}
