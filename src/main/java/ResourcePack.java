/*
 * Parses a binary pack of named byte blobs: a five-byte signature checked by checkHeader, a signed
 * short entry count, then for each entry a modified-UTF name, an int length and that many bytes.
 * The public constructor opens a jar resource, and readAll keeps every entry in memory. readEntry
 * walks a separate stream and materialises only the entry asked for. Both readers close their
 * stream in a finally block, including on failure.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * ResourcePack 解析器 — 从二进制流中读取命名资源。
 * 格式：文件头(5字节) + 条目数(short) + 每条 [名称(UTF) + 数据长度(int) + 数据]。
 */
public final class ResourcePack {

    private ResourceEntry[] entries;

    /**
     * 构造函数 — 从 jar 包内资源路径构建。
     * @param subFolder 资源路径
     */
    public ResourcePack(String subFolder) throws IOException {
        // The resource is looked up through String's class, so a path starting with a slash is
        // resolved from the jar root.
        this(subFolder.getClass().getResourceAsStream(subFolder));
    }

    /**
     * 从输入流中读取并解析所有资源条目。
     * 解析格式: 5字节头 + 2字节条目数 + 循环[名称(UTF) + 4字节数据长度 + 数据]
     */
    private ResourcePack(InputStream in) throws IOException {
        entries = readAll(in);
    }

    /** 返回已加载的资源条目数量 */
    public final short count() { return (short)entries.length; }

    /** 读取第 target 个条目，不存在时返回 null；读取后关闭流 */
    public static ResourceEntry readEntry(InputStream in, int target) throws IOException {
        DataInputStream dis = in instanceof DataInputStream ? (DataInputStream) in : new DataInputStream(in);

        ResourceEntry entry;
        try {
            checkHeader(dis);
            short count = dis.readShort();

            for (int i = 0; i < count; ++i) {
                if (i == target) {
                    String name = dis.readUTF();
                    byte[] data = new byte[dis.readInt()];
                    dis.readFully(data);
                    entry = new ResourceEntry(name, data);
                    return entry;
                }

                // readUTF's format starts with an unsigned two-byte length, so skipping that many
                // bytes passes over the name; the following int length then gives the data to
                // skip.
                dis.skip((long) dis.readUnsignedShort());
                dis.skip((long) dis.readInt());
            }

            // A target that is negative or not below the count matches no entry, so null is
            // returned.
            entry = null;
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                }
            }
        }

        return entry;
    }

    private static ResourceEntry[] readAll(InputStream in) throws IOException {
        DataInputStream dis = in instanceof DataInputStream ? (DataInputStream) in : new DataInputStream(in);

        ResourceEntry[] result;
        try {
            checkHeader(dis);
            ResourceEntry[] entries = new ResourceEntry[dis.readShort()];

            for (int i = 0; i < entries.length; ++i) {
                String name = dis.readUTF();
                byte[] data = new byte[dis.readInt()];
                dis.readFully(data);
                entries[i] = new ResourceEntry(name, data);
            }

            result = entries;
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                }
            }
        }

        return result;
    }

    /**
     * 相等性判定 — 比较名称列表和字节内容。
     */
    public final boolean equals(Object object) {
        if (object instanceof ResourcePack) {
            ResourcePack pack = (ResourcePack)object;
            if (this.entries.length != pack.entries.length) {
                return false;
            } else {
                int i;
                // Entries are compared by position, so the same entries in another order are
                // unequal; names are checked for all entries before any data is compared.
                for (i = 0; i < this.entries.length; ++i) {
                    if (!this.entries[i].name.equals(pack.entries[i].name)) {
                        return false;
                    }
                }

                for (i = 0; i < this.entries.length; ++i) {
                    if (this.entries[i].data.length != pack.entries[i].data.length) {
                        return false;
                    }

                    for (int j = 0; j < this.entries[i].data.length; ++j) {
                        if (this.entries[i].data[j] != pack.entries[i].data[j]) {
                            return false;
                        }
                    }
                }

                return true;
            }
        } else {
            return false;
        }
    }

    private static void checkHeader(DataInputStream input) throws IOException {
        // readByte is signed, so the first and last bytes are masked to compare values above 127;
        // the && chain stops at the first mismatch and leaves the later signature bytes unread
        // before the exception.
        if ((input.readByte() & 255) == 136 && input.readByte() == 66 && input.readByte() == 73 && input.readByte() == 78
                && (input.readByte() & 255) == 9) return;
        throw new IllegalArgumentException("资源包数据不正确。");
    }

}
