/*
 * Acts as a transition screen that loads a target screen's resources through the canvas while
 * drawing a progress bar. bind must run first, since start and finish use the canvas it stores.
 * start makes this object the canvas handler. Each paint then loads one path from
 * nextTask.resourcePaths, indexed by the inherited flags counter, until finish binds the target
 * and hands the canvas handler to it.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 资源加载过渡屏：逐帧加载目标屏幕的资源并显示进度条。
 */
public final class LoadingTask extends Screen {

    /** 屏幕尺寸 */
    private int viewWidth, viewHeight;

    private Screen previousTask;
    private Screen nextTask;
    /** 资源总数 */
    private int totalCount;
    /** 是否显示进度条 */
    private boolean showProgress = true;

    public final void bind(GameCanvas canvas) {
        this.canvas = canvas;
        viewWidth = GameCanvas.screenWidth;
        viewHeight = GameCanvas.screenHeight;
    }

    /**
     * 启动过渡。先刷新前一个场景，再读取 nextTask 的资源路径列表并开始逐帧加载。
     * @param from 前一个场景（可为 null）
     * @param to 目标场景
     * @param displayBar 是否显示进度条
     */
    public final boolean start(Screen from, Screen to, boolean displayBar) {
        if (to == null) return false;
        previousTask = from;
        nextTask = to;
        showProgress = displayBar;
        if (previousTask != null) previousTask.refresh();
        totalCount = nextTask.resourcePaths.size();
        // With no paths to load, the target takes over at once and this screen never paints.
        if (totalCount <= 0) finish();
        else {
            canvas.handler = this;
            flags = 0;
        }
        return true;
    }

    /** 加载下一个待处理资源 */
    private boolean loadNext() {
        if (flags < totalCount) {
            canvas.loadImage((String)nextTask.resourcePaths.elementAt(flags));
            flags++;
            return true;
        } else return false;
    }

    /** 每帧绘制进度条并加载一个资源；不显示进度条时一次加载全部 */
    public final void paint() {
        // Without a bar, every remaining path is loaded in a single call.
        if (!showProgress) {
            /* 不显示进度条，直接加载完 */
            for (int i = 0; i < totalCount; i++) loadNext();
            finish();
            return;
        }
        /* 绘制黑底 + 白色进度条 */
        Graphics g = canvas.graphics;
        g.setColor(0);
        g.fillRect(0, 0, viewWidth, viewHeight);
        g.setColor(16777215);
        g.setFont(Font.getDefaultFont());
        g.drawString("\u8BFB\u53D6...", viewWidth / 5, viewHeight / 2 - 4, 36);
        g.drawRect(viewWidth / 5, viewHeight / 2 + 10, viewWidth * 3 / 5, 15);
        // The fill is drawn before this frame's load, so on a 240-wide screen it reaches the full
        // 141 px only on the frame that calls finish; e.g. flags 5 of 10 fills 70 px.
        g.fillRect(viewWidth / 5 + 2, viewHeight / 2 + 10 + 2, 
                   (viewWidth * 3 / 5 - 3) * flags / totalCount, 12);
        if (!loadNext()) finish();  // 加载完成
    }

    /** 加载完成，切换到目标场景 */
    private void finish() {
        if (nextTask != null) {
            nextTask.bind(canvas);
            canvas.handler = nextTask;
        }
    }

    public final void refresh() {
    }

    public final void handleKey(int key) {
    }

    public final void keyReleased(int key) {
    }

}
