/**
 * 资源包条目，保存名称及其字节数据。
 */
public final class ResourceEntry {

    public final String name;
    public final byte[] data;

    /**
     * Keeps the given array reference as is, without copying it.
     */
    ResourceEntry(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }
}
