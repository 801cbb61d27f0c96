/**
 * Pool of three MenuItem objects, all built on one shared canvas and Sprite; building a list also
 * resets the static lastIndex to -1 for every list.
 */
public final class BulletList
{
    public MenuItem[] items;
    public int        count;

    GameCanvas        canvas;

    public static int lastIndex;

    public BulletList(GameCanvas canvas, Sprite sprite)
    {
        lastIndex = -1;
        this.canvas = canvas;
        initItems(sprite);
    }

    private void initItems(Sprite sprite)
    {
        count = 3;
        items = new MenuItem[count];
        for (int i = 0; i < count; ++i)
        {
            items[i] = new MenuItem(canvas, sprite);
        }
    }
}
