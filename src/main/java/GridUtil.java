/**
 * 碰撞与地图通行判定工具。
 */
public class GridUtil {

    /**
     * 判断两个轴对齐矩形是否重叠（边界相接也算重叠）。
     */
    public static boolean overlaps(int xMin, int yMin, int xMax, int yMax, int x, 
    int y, int x1, int y1) {
        // (xMin, yMin) is one box's corner with size xMax by yMax, and (x, y) is the other's with
        // size x1 by y1; e.g. xMin=0, xMax=10, x=10 gives 10 ≤ 10, so touching counts.
        if (x - xMin >= -x1 && x - xMin <= xMax && y - yMin >= -y1 && y - yMin <= yMax)
            return true;
        return false;
    }

    /**
     * 判断像素坐标所在格子是否可通行：x 在地图范围内，且事件层编号不在阻挡列表中。
     */
    static boolean isWalkable(int x , int y) {
        // Only x is range-checked, so y must already be a valid row of TileMap.eventIds.
        if (x >= 0 && x / 24 < TileMap.rowLength) {
            for (int i = 0; i < GameScene.blockedEvents.length; i++)
                if (GameScene.blockedEvents[i] == TileMap.eventIds[y / 24][x / 24])
                    return false;
            return true;
        }
        return false;
    }
    
    public int maxY;
    public int maxX;
}
