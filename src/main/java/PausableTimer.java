/**
 * 可停顿的倒计时器。
 * 使用 System.currentTimeMillis() 计算流逝时间。
 */
public final class PausableTimer {

    /** 计时器配置时长 */
    private long duration;
    /** 计时起点，停顿的时长会累加到此处 */
    private long accumulated;
    /** 当前停顿段的起始时间戳 */
    private long lastStart;
    /** 为 true 时计时处于停顿状态，剩余时间不减少 */
    private boolean running;

    /**
     * @param timeout 配置时长（毫秒）
     */
    public PausableTimer(long timeout) {
        duration = timeout;
        reset();
    }

    /** 重置为完整时长，并进入停顿状态 */
    public final void reset() {
        lastStart = System.currentTimeMillis();
        // running true means paused, so a new timer does not count down until pauseTimer is
        // called.
        running = true;
        accumulated = lastStart;
    }

    /** 更新配置时长 */
    public final void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * 获取剩余时间，停顿期间的时间不计入流逝。
     * @return 剩余毫秒数，最小为 0
     */
    public final long remaining() {
        long now = System.currentTimeMillis();
        // While paused this reduces to accumulated + duration - lastStart, which stays fixed; e.g.
        // right after reset it is exactly duration.
        long rem = (running ? now - lastStart : 0L) + (accumulated + duration - now);
        if (rem > 0L)
            return rem;
        else
            return 0L;
    }

    /** 结束停顿并开始倒计时，停顿时长计入计时起点 */
    public final void pauseTimer() {
        if (running) {
            running = false;
            // Shifts the start by the paused span: with duration 5000, a reset at t=1000 and a
            // call at t=3000, accumulated becomes 3000, so remaining at t=4000 is 4000. Later
            // calls do nothing until reset.
            accumulated += System.currentTimeMillis() - lastStart;
        }
    }

    /** 是否处于停顿状态 */
    public final boolean isRunning() {
        return running;
    }
}
