/**
 * Wraps a sprite as a menu entry, copying its width and height at construction and starting
 * unselected with zero padding.
 */
public final class MenuItem extends GridUtil {
    public int left;
    public int top;
    public int pad;
    public int width;
    public int height;
    Sprite image;
    GameCanvas canvas;
    boolean selected;

    public MenuItem(GameCanvas canvas, Sprite image) {
        pad = 0;
        selected = false;
        this.canvas = canvas;
        this.image = image;
        width = image.width;
        height = image.height;
        selected = false;
    }
}
