/**
 * Callback that hands back a single untyped value from get.
 */
public interface DrawListener
{

    public Object get();
}
