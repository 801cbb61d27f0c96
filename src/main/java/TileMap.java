/*
 * Loads a tile map from /res/data/<mapId>.bin into three static byte layers and draws its visible
 * window each frame, firing the event codes it meets. The layers and the map size are static, so
 * they are shared and read elsewhere: GridUtil.isWalkable checks eventIds in the same 24-pixel
 * cells. load must run before draw. draw clears one-shot events in eventIds, so walkability can
 * change while the map is shown.
 */
import java.io.DataInputStream;
import java.io.InputStream;

/**
 * 单层图块地图渲染器。
 * 支持滚动视口和事件触发。
 */
public final class TileMap {

    private Sprite tileSet;
    private static byte[][] tileIds;
    private static byte[][] overlayIds;
    public static byte[][] eventIds;
    /** 地图总尺寸（单位：瓦片） */
    public static int rowLength, rowCount;
    /** 单个瓦片的像素大小 */
    private static int tileWidth = 24, tileHeight = 24;
    private GameCanvas canvas;
    /** 每行瓦片数，用于从瓦片 ID 计算图集坐标 */
    private int tilesPerRow;
    /** 屏幕可见列/行数 */
    public static int viewColumns = 9, viewRows = 10;
    private Enemies spriteFactory;
    /** 生成冷却计数 */
    private int eventCooldown = 0;

    public TileMap(GameCanvas canvas, Enemies spriteFactory) {
        this.canvas = canvas;
        this.spriteFactory = spriteFactory;
        rowCount = rowLength = 0;
        // Stages 0 to 2 all use an atlas seven tiles wide.
        switch (GameCanvas.stage) {
        case 0:
            tilesPerRow = 7;
            break;
        case 1:
            tilesPerRow = 7;
            break;
        case 2:
            tilesPerRow = 7;
        }
    }

    /**
     * 从 .bin 地图文件和瓦片图加载地图数据。
     * @param mapId 地图编号（对应 .bin 文件名）
     * @param tileSet 地块图集精灵
     * @return 总是 true
     */
    public final boolean load(int mapId, Sprite tileSet) {
        tileIds = null;
        this.tileSet = tileSet;

        InputStream in =
            getClass().getResourceAsStream("/res/data/" + String.valueOf(mapId) + ".bin");
        DataInputStream dis = new DataInputStream(in);

        try {
            // 地图数据格式: rowLength(byte), rowCount(byte)
            // 然后依次: tileIds[rowCount][rowLength] → overlayIds[rowCount][rowLength] → eventIds[rowCount][rowLength]
            rowLength = dis.readByte();
            // rowCount is read as an unsigned byte, so a stored 200 reads as -56 and becomes 200;
            // rowLength stays signed.
            int hi = rowCount = dis.readByte();
            if (hi < 0) hi += 256;
            rowCount = hi;

            // The layers are allocated before any tile is read, so a read error, which is
            // swallowed below, leaves the unread cells at zero, and load still returns true.
            tileIds = new byte[rowCount][rowLength];
            overlayIds = new byte[rowCount][rowLength];
            eventIds = new byte[rowCount][rowLength];

            // 读取底层瓦片
            for (int r = 0; r < rowCount; r++)
                for (int c = 0; c < rowLength; c++)
                    tileIds[r][c] = dis.readByte();
            // 读取叠加层
            for (int r = 0; r < rowCount; r++)
                for (int c = 0; c < rowLength; c++)
                    overlayIds[r][c] = dis.readByte();
            // 读取事件编号
            for (int r = 0; r < rowCount; r++)
                for (int c = 0; c < rowLength; c++)
                    eventIds[r][c] = dis.readByte();
        } catch (Exception e) {
        } finally {
            try { dis.close(); } catch (Exception e) {}
        }
        return true;
    }

    /**
     * 绘制可见区域内的瓦片和事件触发。
     *
     * @param startColumn 最左可见列索引
     * @param startRow 最上可见行索引
     * @param worldX 屏幕 X 像素
     * @param worldY 屏幕 Y 像素
     */
    public final void draw(int startColumn, int startRow, int worldX, int worldY) {
        // 渲染可见瓦片（超出可见范围 5 格做缓冲）
        int row = 0;
        // Iterates at most viewRows + 5 rows and viewColumns + 5 columns from the start cell,
        // stopping at the map edge; row and column count screen cells from the window origin.
        for (int i = startRow;
            i < Math.min(tileIds.length, startRow + viewRows + 5); i++) {
            int column = 0;
            for (int j = startColumn;
                j < Math.min(tileIds[i].length, startColumn + viewColumns + 5); j++) {
                // 从瓦片 ID 计算图集中的帧坐标（tile ID 从 1 开始，0=empty）
                int frameX = (tileIds[i][j] - 1) % tilesPerRow;
                // IDs are 1-based into an atlas tilesPerRow wide; e.g. ID 9 with 7 per row gives
                // frame (1, 1), which is source (24, 24), and ID 0 is not drawn.
                int frameY = (tileIds[i][j] - 1) / tilesPerRow;
                if (tileIds[i][j] != 0)
                    canvas.drawSprite(worldX + tileWidth * column, worldY + tileHeight * row, tileWidth, tileHeight,
                                    frameX * tileWidth, tileHeight * frameY, tileSet, true);
                if (overlayIds[i][j] != 0) {
                    int overlayFrameX = (overlayIds[i][j] - 1) % tilesPerRow;
                    int overlayFrameY = (overlayIds[i][j] - 1) / tilesPerRow;
                    canvas.drawSprite(worldX + tileWidth * column, worldY + tileHeight * row, tileWidth, tileHeight,
                                    overlayFrameX * tileWidth, tileHeight * overlayFrameY, tileSet, true);
                }
                // === 事件 ID 处理 ===
                if (eventIds[i][j] == 9) {
                    // Event 9 starts the boss at the cell's bottom edge, screen y plus 24, then
                    // clears the cell so it fires only once.
                    Boss.start(worldX + tileWidth * column, worldY + tileHeight * row + 24);
                    eventIds[i][j] = 0; // 消耗事件
                } else if (eventIds[i][j] == 14) {
                    // Events 14 and 15 share one cooldown, which drops by one for every such cell
                    // drawn rather than once per frame. A spawn sets it to 60 or 40 and clears the
                    // cell; a cell met during cooldown waits.
                    if (eventCooldown <= 0) {
                        spriteFactory.spawn(worldX + tileWidth * column, worldY + tileHeight * row + 24, j, i, 0, 14);
                        eventCooldown = 60;
                        eventIds[i][j] = 0;
                    }
                    eventCooldown--;
                } else if (eventIds[i][j] == 15) {
                    if (eventCooldown <= 0) {
                        spriteFactory.spawn(worldX + tileWidth * column, worldY + tileHeight * row + 24, j, i, 1, 15);
                        eventCooldown = 40;
                        eventIds[i][j] = 0;
                    }
                    eventCooldown--;
                } else if (eventIds[i][j] == 11) {
                    // Events 11 and 12 spawn at once with no cooldown and are cleared.
                    spriteFactory.spawn(worldX + tileWidth * column, worldY + tileHeight * row + 24, j, i, 0, 11);
                    eventIds[i][j] = 0;
                } else if (eventIds[i][j] == 12) {
                    spriteFactory.spawn(worldX + tileWidth * column, worldY + tileHeight * row + 24, j, i, 1, 12);
                    eventIds[i][j] = 0;
                } else if (eventIds[i][j] == 7) {
                    // Event 7 is never cleared: each draw paints a 36-pixel-tall sprite whose
                    // bottom meets the tile's bottom, with its frame column chosen by
                    // canvas.nextRandom(0, 1), and sets the dialogDone flags; event 8 does the
                    // same with the flags reversed.
                    canvas.drawSprite(worldX + tileWidth * column, 
                        worldY + tileHeight * row + 24 - 36, tileWidth, 36, tileWidth * 
                        canvas.nextRandom(0, 1), 0, GameScene.spriteMaster, true);
                    GameScene.dialogDone[0] = true;
                    GameScene.dialogDone[1] = false;
                } else if (eventIds[i][j] == 8) {
                    GameScene.dialogDone[0] = false;
                    GameScene.dialogDone[1] = true;
                    canvas.drawSprite(worldX + tileWidth * column, 
                    worldY + tileHeight * row + 24 - 36, tileWidth, 36, tileWidth * 
                    canvas.nextRandom(0, 1), 0, GameScene.spriteMaster, true);
                }
                column++;
            }
            row++;
        }
    }
}
