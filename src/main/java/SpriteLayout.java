/*
 * Composes one sprite frame from rectangular image parts placed at offsets and draws it clipped to
 * a rectangle. The constructor folds every placement into a local bounding box, which draw uses to
 * skip the whole frame cheaply before testing each placement. For each visible placement, draw
 * measures how far its on-screen rectangle spills past the clip on every side. It then trims the
 * source rectangle to match, choosing which source edge to trim from the placement's transform
 * value, and hands the piece to GameEngine.drawPart.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 由多个图像片段组成的精灵帧，每个片段有自己的位置和变换。
 */
public final class SpriteLayout {

    /** 所有片段合并后的边界框（本地坐标） */
    private int offsetX, offsetY, width, height;
    /** 片段数据 { 图像索引, 源 x, 源 y, 宽, 高 } */
    private final int[][] parts;
    /**
     * 片段放置数据：每项 [partIndex, x, y, transform]
     * transform 含 4 或 16 位时宽高互换
     */
    private final int[][] placements;

    /**
     * 构造函数 — 计算所有片段的合并边界框。
     * @param parts 片段数据 [partCount][5]
     * @param placements 放置数据 [placementCount][4]
     */
    SpriteLayout(int[][] parts, int[][] placements) {
        this.parts = parts;
        this.placements = placements;
        if (placements.length > 0) {
            /* 计算边界框 */
            int xmin = 0x7fffffff, ymin = 0x7fffffff;
            int xmax = -0x80000000, ymax = -0x80000000;
            for (int i = 0; i < placements.length; i++) {
                int[] p = placements[i];
                int[] part = parts[p[0]];
                if (p[1] < xmin) xmin = p[1];
                if (p[2] < ymin) ymin = p[2];
                int width, height;
                // Transforms with bit 4 or 16 set lay the part out with width and height swapped;
                // e.g. a 20x8 part at (-10, 5) spans x -10..-2 and y 5..25 under transform 4, but
                // x -10..10 and y 5..13 under 0.
                if ((p[3] & 4) != 0 || (p[3] & 16) != 0) {
                    width = p[1] + part[4];
                    height = p[2] + part[3];
                } else {
                    width = p[1] + part[3];
                    height = p[2] + part[4];
                }
                if (width > xmax) xmax = width;
                if (height > ymax) ymax = height;
            }
            offsetX = xmin;
            offsetY = ymin;
            width = xmax - xmin;
            height = ymax - ymin;
        } else {
            // An empty layout keeps a zero box; draw returns before using it.
            offsetX = offsetY = width = height = 0;
        }
    }

    /**
     * 在剪裁区域内绘制所有片段，超出剪裁区域的部分从源图中裁掉。
     * @param graphics 目标 Graphics
     * @param images 片段所用的图像数组
     * @param x 绘制位置 X
     * @param y 绘制位置 Y
     * @param clipX 剪裁区域 X
     * @param clipY 剪裁区域 Y
     * @param clipWidth 剪裁区域宽度
     * @param clipHeight 剪裁区域高度
     * @param motionFrame 未使用
     * @param archivePack 不为 null 时不绘制片段
     */
    public final void draw(
        Graphics graphics,
        Image[] images,
        int x, int y,
        int clipX, int clipY, int clipWidth, int clipHeight,
        Object motionFrame,
        DrawListener archivePack
    ) {
        // The frame is rejected early when its bounding box, moved by (x, y), fails
        // Geometry.overlapsRange against the clip on either axis.
        if (placements.length <= 0 || !Geometry.overlapsRange(x + this.offsetX, this.width, clipX, clipWidth)
            || !Geometry.overlapsRange(y + this.offsetY, this.height, clipY, clipHeight))
            return;
        final int right = clipX + clipWidth, bottom = clipY + clipHeight;
        for (int i = 0; i < this.placements.length; i++) {
            int[] placement = this.placements[i];
            int sourceWidth = this.parts[placement[0]][3], sourceHeight = this.parts[placement[0]][4];
            int flipBits = placement[3];
            int destX = x + placement[1], destY = y + placement[2];
            int logicalWidth, logicalHeight;
            if ((flipBits & 4) != 0 || (flipBits & 16) != 0) {
                logicalWidth = sourceHeight;
                logicalHeight = sourceWidth;
            } else {
                logicalWidth = sourceWidth;
                logicalHeight = sourceHeight;
            }
            // Each placement is culled on its own, using the swapped size where bit 4 or 16 is
            // set.
            if (!Geometry.overlapsRange(destX, logicalWidth, clipX, clipWidth)
                || !Geometry.overlapsRange(destY, logicalHeight, clipY, clipHeight))
                continue;
            // Despite their names, topOverflow and leftOverflow hold the part's source y and x
            // inside its image, not clipping amounts.
            int topOverflow = this.parts[placement[0]][2], leftOverflow = this.parts[placement[0]][1];
            int underflowRight = destX + logicalWidth, underflowBottom = destY + logicalHeight;
            // These four values are how far the placed rectangle reaches past each clip edge, zero
            // when it stays inside; e.g. destX -5 with clipX 0 and logical width 20 gives a left
            // overflow of 5, so copyX becomes 0.
            int sourceLeftOverflow = destX < clipX ? clipX - destX : 0;
            int sourceTopOverflow = destY < clipY ? clipY - destY : 0;
            int sourceRightOverflow = underflowRight > right ? underflowRight - right : 0;
            int sourceBottomOverflow = underflowBottom > bottom ? underflowBottom - bottom : 0;
            int copyX = destX + sourceLeftOverflow, copyY = destY + sourceTopOverflow;
            int sx = leftOverflow, sy = topOverflow, sWidth = sourceWidth, sHeight = sourceHeight;
            // For transform 0, and for any value without a case, the source is trimmed on the same
            // sides as the screen rectangle; e.g. the left overflow of 5 above moves sx 5 to the
            // right and shrinks sWidth from 20 to 15.
            switch (flipBits) {
            case 0:
            default:
                sx = leftOverflow + sourceLeftOverflow;
                sy = topOverflow + sourceTopOverflow;
                sWidth = sourceWidth - sourceLeftOverflow - sourceRightOverflow;
                sHeight = sourceHeight - sourceTopOverflow - sourceBottomOverflow;
                break;
            // Cases 3 and 8 take the source offsets from the right and bottom overflows, so what
            // is clipped on the screen's right is trimmed from the source's left, and likewise
            // bottom to top.
            case 3:
            case 8:
                sx = leftOverflow + sourceRightOverflow;
                sy = topOverflow + sourceBottomOverflow;
                sWidth = sourceWidth - sourceLeftOverflow - sourceRightOverflow;
                sHeight = sourceHeight - sourceTopOverflow - sourceBottomOverflow;
                break;
            // Cases 1 and 10 swap only the horizontal side; cases 2 and 9 below swap only the
            // vertical side.
            case 1:
            case 10:
                sx = leftOverflow + sourceRightOverflow;
                sy = topOverflow + sourceTopOverflow;
                sWidth = sourceWidth - sourceLeftOverflow - sourceRightOverflow;
                sHeight = sourceHeight - sourceTopOverflow - sourceBottomOverflow;
                break;
            case 2:
            case 9:
                sx = leftOverflow + sourceLeftOverflow;
                sy = topOverflow + sourceBottomOverflow;
                sWidth = sourceWidth - sourceLeftOverflow - sourceRightOverflow;
                sHeight = sourceHeight - sourceTopOverflow - sourceBottomOverflow;
                break;
            // From here on the transform swaps the axes, so vertical overflows trim the source
            // width and horizontal overflows trim its height; the four cases differ only in which
            // overflow sets each source offset.
            case 6:
            case 17:
                sx = leftOverflow + sourceBottomOverflow;
                sy = topOverflow + sourceRightOverflow;
                sWidth = sourceWidth - sourceTopOverflow - sourceBottomOverflow;
                sHeight = sourceHeight - sourceLeftOverflow - sourceRightOverflow;
                break;
            case 5:
            case 18:
                sx = leftOverflow + sourceTopOverflow;
                sy = topOverflow + sourceLeftOverflow;
                sWidth = sourceWidth - sourceTopOverflow - sourceBottomOverflow;
                sHeight = sourceHeight - sourceLeftOverflow - sourceRightOverflow;
                break;
            case 4:
                sx = leftOverflow + sourceTopOverflow;
                sy = topOverflow + sourceRightOverflow;
                sWidth = sourceWidth - sourceTopOverflow - sourceBottomOverflow;
                sHeight = sourceHeight - sourceLeftOverflow - sourceRightOverflow;
                break;
            case 16:
                sx = leftOverflow + sourceBottomOverflow;
                sy = topOverflow + sourceLeftOverflow;
                sWidth = sourceWidth - sourceTopOverflow - sourceBottomOverflow;
                sHeight = sourceHeight - sourceLeftOverflow - sourceRightOverflow;
                break;
            }
            if (archivePack == null) {
            // 20 is the value of Graphics.TOP | Graphics.LEFT in MIDP.
            GameEngine.drawPart(graphics, images[this.parts[placement[0]][0]], 
                sx, sy, sWidth, sHeight, flipBits, copyX, copyY, 20);
            }
        }
    }

    public final boolean equals(Object object) {
        if (!(object instanceof SpriteLayout))
            return false;
        SpriteLayout entry = (SpriteLayout)object;
        // Equality needs identical bounds and identical part and placement tables, compared
        // element by element in order.
        if (this.offsetX != entry.offsetX || this.offsetY != entry.offsetY || this.width != entry.width
            || this.height != entry.height || this.parts.length != entry.parts.length
            || this.placements.length != entry.placements.length)
            return false;
        for (int i = 0; i < this.parts.length; i++) {
            if (this.parts[i].length != entry.parts[i].length)
                return false;
            for (int j = 0; j < this.parts[i].length; j++)
                if (this.parts[i][j] != entry.parts[i][j])
                    return false;
        }
        for (int i = 0; i < this.placements.length; i++) {
            if (this.placements[i].length != entry.placements[i].length)
                return false;
            for (int j = 0; j < this.placements[i].length; j++)
                if (this.placements[i][j] != entry.placements[i][j])
                    return false;
        }
        return true;
    }

}
