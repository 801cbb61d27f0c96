/*
 * Holds one Image and its size. load reads the image by resource path and returns 0, or -1 on
 * IOException with every field left as it was; release drops the image and zeroes both sizes.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

final class Sprite
{
    public Image image = null;
    int          width = 0;
    int          height = 0;

    public final int load(String path)
    {
        try
        {
            image = Image.createImage(path);
            width = image.getWidth();
            height = image.getHeight();
            return 0;
        }
        catch (IOException e)
        {
            return -1;
        }
    }

    public final void release()
    {
        image = null;
        width = height = 0;
    }
}
