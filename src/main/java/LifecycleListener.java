/**
 * Callbacks fired by MenuPanel.advance when a frame sequence wraps or ends.
 */
public interface LifecycleListener
{

    void onAdvance();

    void onFinish();
}
