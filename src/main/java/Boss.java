/**
 * Boss sprite with four poses indexed by state: 0 walks, 1 turns, 2 is hit, 3 is the defeat pose.
 * Most fields are static, so all instances share one position and state.
 */
public final class Boss extends GridUtil
{

    public static int      health;

    private GameCanvas     canvas;
    private Sprite    walkImage, turnImage, hurtImage, deadImage;

    private int            stepSize    = 8;

    public static int      moveX;
    public static int      moveY;

    /**
     * Per-pose frame size, indexed by state. Poses 0 and 1 are horizontal strips, and the source x
     * is the width times the frame counter.
     */
    public static int[]    frameWidths = { 31, 33, 33, 42 };
    public static int[]    frameHeights = { 42, 44, 44, 21 };

    /**
     * Ticks per pose before it ends. Pose 0 cycles 4 frames; pose 1 holds 2 ticks and then turns
     * the boss round.
     */
    private static int[]   framesPerPose = { 4, 2, 1, 1 };
    private static int[]   frameCounters = new int[4];

    public static boolean  active      = false;
    private static int     direction;
    public static int      state;

    private int            retries     = 4;

    // 冷却帧数
    public static int      cooldown    = 0;

    public Boss(GameCanvas canvas, Sprite walkImage, Sprite turnImage, Sprite hurtImage, Sprite deadImage, int version) 
    {
        this.canvas = canvas;
        this.walkImage = walkImage;
        this.turnImage = turnImage;
        this.hurtImage = hurtImage;
        this.deadImage = deadImage;
        // Reset on every construction. hitBySpecial subtracts 3, so the seventh call takes it from
        // 20 to -1 and the next finished hit pose goes to the defeat pose.
        health = 20;
        // Only mode 2 clears active; modes 0 and 1 keep whatever start() set.
        if (GameCanvas.stage != 0 && GameCanvas.stage != 1) {
            if (GameCanvas.stage == 2) active = false;
        }
    }

    public static void start(int x, int y) 
    {
        moveX = x;
        // y is the foot line, while moveY holds the sprite top; e.g. y 200 gives moveY 158 with
        // the 42-high idle pose.
        moveY = y - frameHeights[0];
        state = 0;
        active = true;
    }

    final void update() 
    {
        if (!active) return;
        // Follows the scroll so the boss stays at a fixed map position while the view moves.
        moveX += PlayerCharacter.scrollDx;
        moveY += PlayerCharacter.scrollDy;

        // 冷却计数
        if (cooldown > 0) {
            cooldown--;
        }

        // 当 state==0（行走）时尝试移动
        switch (state) {
            case 0:
                if (direction == 1) {
                    // World y of the feet: camera tile times 24 minus the pixel offset, plus the
                    // screen y and the pose height.
                    int footY = GameScene.cameraY * 24 - GameScene.offsetY + moveY + frameHeights[0];
                    // Steps only when the probe just below the feet is solid and the one just
                    // above is free; otherwise it switches to the turn pose.
                    if (!isWalkable(GameScene.cameraX * 24 - GameScene.offsetX + moveX - stepSize, footY + 3)
                     && isWalkable(GameScene.cameraX * 24 - GameScene.offsetX + moveX - stepSize, footY - 3)) {
                        moveX -= stepSize;
                    } else {
                        state = 1;
                    }
                } else if (direction == 0) {
                    int footY = GameScene.cameraY * 24 - GameScene.offsetY + moveY + frameHeights[0];
                    // The right-hand probe is taken past the sprite's right edge, and its upper
                    // check is 5 pixels above the feet rather than 3.
                    if (!isWalkable(GameScene.cameraX * 24 - GameScene.offsetX + moveX + stepSize + frameWidths[0], footY + 3)
                     && isWalkable(GameScene.cameraX * 24 - GameScene.offsetX + moveX + stepSize + frameWidths[0], footY - 5)) {
                        moveX += stepSize;
                    } else {
                        state = 1;
                    }
                }
                break;
            default:
                break;
        }

        if (!active) return;

        // 计算绘制偏移
        int offsetX = 0;
        // Offsets keep other poses anchored to the walk pose. Facing direction 1, right edges line
        // up; for the 21-high defeat pose, offsetY is -21, so it is drawn 21 lower and the feet
        // stay on the same line.
        if (direction == 1) {
            offsetX = frameWidths[state] - frameWidths[0];
        }
        int offsetY = frameHeights[state] - frameHeights[0];

        // 绘制并推进帧
        boolean flip = true;
        // drawSprite mirrors only when flip is false, so direction 1 is drawn mirrored.
        if (direction == 1) flip = false;
        switch (state) {
            case 0:
                canvas.drawSprite(
                    moveX, moveY,
                    frameWidths[state],
                    frameHeights[state],
                    frameWidths[state] * frameCounters[state],
                    0,
                    walkImage, flip
                );
                frameCounters[state]++;
                if (frameCounters[state] >= framesPerPose[state]) {
                    frameCounters[state] = 0;
                    return;
                }
                break;
            case 1:
                canvas.drawSprite(
                    moveX - offsetX, moveY - offsetY,
                    frameWidths[state],
                    frameHeights[state],
                    frameWidths[state] * frameCounters[state],
                    0,
                    turnImage, flip
                );
                frameCounters[state]++;
                if (frameCounters[state] >= framesPerPose[state]) {
                    frameCounters[state] = 0;
                    // After the 2-tick turn pose, direction reverses and walking resumes.
                    direction = (direction == 1) ? 0 : 1;
                    state     = 0;
                    return;
                }
                break;
            case 2:
                // 受击状态
                canvas.drawSprite(
                    moveX - offsetX, moveY - offsetY,
                    frameWidths[state],
                    frameHeights[state],
                    0,
                    0,
                    hurtImage, flip
                );
                frameCounters[state]++;
                if (frameCounters[state] >= framesPerPose[state]) {
                    // The counter is not reset until retries drops below 0, so the hit pose
                    // lasts 5 updates (retries 3, 2, 1, 0, -1) before it is reset to 4.
                    if (--retries < 0) {
                        frameCounters[state] = 0;
                        if (health < 0) {
                            // 凸出结束后进入 Boss 被打倒动画
                            state = 3;
                        } else {
                            // 正常凸出后切回行走状态，并设定冷却
                            state = 0;
                            cooldown = 20;  // 20 帧冷却时间
                        }
                        retries = 4;
                    }
                }
                break;
            case 3:
                // Boss 被打败动画
                canvas.drawSprite(
                    moveX - offsetX, moveY - offsetY,
                    frameWidths[state],
                    frameHeights[state],
                    0,
                    0,
                    deadImage, flip
                );
                frameCounters[state]++;
                if (frameCounters[state] >= framesPerPose[state]) {
                    // Same 5-update hold; afterwards the boss deactivates and stageComplete is set.
                    if (--retries < 0) {
                        frameCounters[state] = 0;
                        state = 0;
                        active = false;
                        GameCanvas.stageComplete = true;
                        retries = 4;
                    }
                }
                break;
        }
    }

    /**
     * Does nothing while inactive. Each call costs 3 health and forces the hit pose from any
     * state.
     */
    static void hitBySpecial() 
    {
        if (!active) return;
        health -= 3;
        state = 2;
    }
}
