/*
 * Checks the lower-level rules under the emulator. It covers reading entries from the resource
 * pack, flipping and clipping sprite layouts, saving and loading through the record store, and how
 * map cells and boxes block movement. Each drawing check reads pixels back from an off-screen
 * image.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulator.class)
public class RulesTest
{
    private static int rgb(Image image, int x, int y)
    {
        // getRGB copies one pixel into a one-element array, so the other checks can read any
        // single pixel of an image.
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        // Masking off the alpha byte lets an opaque 0xFF0000FF match the 24-bit constant 0x0000FF.
        return pixel[0] & 0xFFFFFF;
    }

    @Test
    public void theResourcePackFindsEntriesByIndexAndRejectsForeignData() throws Exception
    {
        // A stream that hands over one byte a read.
        InputStream trickle = new FilterInputStream("/xjoy.bin".getClass().getResourceAsStream("/xjoy.bin"))
        {
            public int read(byte[] b, int off, int len) throws IOException
            {
                // Each read is capped at one byte, so readEntry has to build every field out of
                // many short reads and cannot expect one read to fill its buffer.
                return super.read(b, off, Math.min(len, 1));
            }
        };
        ResourceEntry entry = ResourcePack.readEntry(trickle, 1);
        assertEquals("img1.png", entry.name);
        // The entry's bytes decode as a PNG that is 60 pixels high.
        assertEquals(60, Image.createImage(entry.data, 0, entry.data.length).getHeight());
        // The pack has no entry at index 2, and readEntry returns null for it rather than
        // throwing.
        assertNull(ResourcePack.readEntry("/xjoy.bin".getClass().getResourceAsStream("/xjoy.bin"), 2));
        try
        {
            // These bytes are not a pack, so readEntry must throw IllegalArgumentException here
            // rather than return null.
            ResourcePack.readEntry(new ByteArrayInputStream(new byte[] { (byte) 0x88, 'B', 'I', 'X', 9, 0, 0 }), 0);
            fail();
        }
        catch (IllegalArgumentException expected)
        {
        }
    }

    @Test
    public void layoutsAreCutToTheClipAndTurnedByTheirTransform()
    {
        // A 4x2 image: red left half, blue right half; top row light, bottom row dark.
        int[] argb = { 0xFFFF0000, 0xFFFF0000, 0xFF0000FF, 0xFF0000FF, 0xFF800000, 0xFF800000, 0xFF000080, 0xFF000080 };
        Image[] images = { Image.createRGBImage(argb, 4, 2, false) };
        Image shot = Image.createImage(8, 8);
        Graphics g = shot.getGraphics();
        int[][] part = { { 0, 0, 0, 4, 2 } };

        // With transform 1, pixel (0,0) comes out blue and (3,0) comes out red, so the top row is
        // mirrored left to right. With transform 2 at y 4, (0,4) is dark red and (0,5) is light
        // red, so the rows are swapped.
        new SpriteLayout(part, new int[][] { { 0, 0, 0, 1 } }).draw(g, images, 0, 0, 0, 0, 8, 8, null, null);
        assertEquals(0x0000FF, rgb(shot, 0, 0));
        assertEquals(0xFF0000, rgb(shot, 3, 0));
        new SpriteLayout(part, new int[][] { { 0, 0, 0, 2 } }).draw(g, images, 0, 4, 0, 0, 8, 8, null, null);
        assertEquals(0x800000, rgb(shot, 0, 4));
        assertEquals(0xFF0000, rgb(shot, 0, 5));

        // Only the columns inside the clip are drawn: a part at x -2 shows its right half at 0.
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 8, 8);
        // Drawn at x -2, the 4-wide part spans screen columns -2 to 1, so its blue columns 2 and 3
        // land at 0 and 1.
        new SpriteLayout(part, new int[][] { { 0, 0, 0, 0 } }).draw(g, images, -2, 0, 0, 0, 3, 8, null, null);
        assertEquals(0x0000FF, rgb(shot, 0, 0));
        assertEquals(0xFFFFFF, rgb(shot, 2, 0));
        // The part starts at (4,4), just outside a clip of 0..3 in both axes, so nothing is drawn
        // there.
        new SpriteLayout(part, new int[][] { { 0, 0, 0, 0 } }).draw(g, images, 4, 4, 0, 0, 4, 4, null, null);
        assertEquals(0xFFFFFF, rgb(shot, 4, 4));
    }

    @Test
    public void aSaveIsStageAndHealthAndAnEmptyStoreReadsAsNoSave()
    {
        RecordStorage.deleteStore("gametop");
        // An emptied store loads as "0", checked again at the end, which splits into a single
        // field and so counts as no save.
        assertEquals(1, RecordStorage.split(RecordStorage.loadString("gametop"), "#").length);
        RecordStorage.saveString("gametop", RecordStorage.pairKey(1, 4));
        // The second save replaces the first, because the load below yields 2 and 3 rather than 1
        // and 4.
        RecordStorage.saveString("gametop", RecordStorage.pairKey(2, 3));
        String[] save = RecordStorage.split(RecordStorage.loadString("gametop"), "#");
        assertEquals("2", save[0]);
        assertEquals("3", save[1]);
        RecordStorage.deleteStore("gametop");
        assertEquals("0", RecordStorage.loadString("gametop"));
    }

    @Test
    public void solidCellsAndTheMapsSidesBlockTheWay()
    {
        GameScene.blockedEvents = new int[] { 1 };
        // Stage 0's map is 90 cells wide, and the walkability checks take pixel coordinates in
        // 24-pixel cells.
        new TileMap(null, null).load(0, null);
        assertEquals(90, TileMap.rowLength);
        assertTrue(GridUtil.isWalkable(100, 17 * 24));
        // At x 100, row 17 (y 408) is open and row 18 below it is solid.
        assertFalse(GridUtil.isWalkable(100, 18 * 24));
        assertFalse(GridUtil.isWalkable(-1, 17 * 24));
        // x -1 and x 2160 (90 × 24) fall just off the left and right sides, and both are blocked.
        assertFalse(GridUtil.isWalkable(90 * 24, 17 * 24));
        assertTrue(GridUtil.overlaps(0, 0, 10, 10, 10, 10, 5, 5));
        // Boxes that meet at 10 count as overlapping, while one starting at 11 does not.
        assertFalse(GridUtil.overlaps(0, 0, 10, 10, 11, 0, 5, 5));
    }
}
