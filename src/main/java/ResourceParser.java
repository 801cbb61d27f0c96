import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the animation file (/xjoy.ant). Numbers are big-endian, as DataInputStream reads them:
 * a short animation count, then for each animation its name (UTF), a short layout count and the
 * layouts, a short frame count and the frames. A layout is a short part count with five shorts a
 * part {image, source x, source y, width, height}, then a short placement count with four shorts
 * a placement {part, x, y, transform}. A frame is a short layout index, an int duration in
 * milliseconds, and short x, y and transform.
 */
public final class ResourceParser
{
    private final MenuPanel[] panels;

    private ResourceParser(MenuPanel[] panels)
    {
        this.panels = panels;
    }

    /**
     * Reads every animation and closes the stream; data is handed to each MenuPanel.
     */
    public static ResourceParser parse(InputStream in, Object data) throws IOException
    {
        DataInputStream dis = new DataInputStream(in);
        try
        {
            // Counts are signed shorts, so a negative count throws NegativeArraySizeException.
            MenuPanel[] panels = new MenuPanel[dis.readShort()];
            for (int i = 0; i < panels.length; i++)
            {
                String name = dis.readUTF();
                SpriteLayout[] cells = new SpriteLayout[dis.readShort()];
                for (int j = 0; j < cells.length; j++)
                {
                    // Parts precede placements in the file; Java evaluates these calls left to
                    // right, so they must keep this order.
                    cells[j] = new SpriteLayout(readTable(dis, 5), readTable(dis, 4));
                }
                Frame[] frames = new Frame[dis.readShort()];
                for (int j = 0; j < frames.length; j++)
                {
                    // Arguments read in file order: layout, duration, x, y, transform. A layout
                    // index outside this animation's layouts throws
                    // ArrayIndexOutOfBoundsException.
                    frames[j] = new Frame(cells[dis.readShort()], dis.readInt(), dis.readShort(), dis.readShort(), dis.readShort());
                }
                panels[i] = new MenuPanel(frames, name, data, 0, (short) 0, cells, null);
            }
            return new ResourceParser(panels);
        }
        finally
        {
            // Closing the DataInputStream closes in as well, on failure too.
            dis.close();
        }
    }

    private static int[][] readTable(DataInputStream dis, int columns) throws IOException
    {
        int[][] table = new int[dis.readShort()][columns];
        for (int i = 0; i < table.length; i++)
        {
            for (int j = 0; j < columns; j++)
            {
                // readShort sign-extends, so a stored value above 32767 comes back negative.
                table[i][j] = dis.readShort();
            }
        }
        return table;
    }

    /**
     * The animation of that exact name, or null.
     */
    public final MenuPanel menu(String name)
    {
        for (int i = 0; i < panels.length; i++)
        {
            // If two animations share a name, the first one read wins.
            if (panels[i].name.equals(name))
            {
                return panels[i];
            }
        }
        return null;
    }
}
