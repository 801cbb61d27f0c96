/*
 * Keeps strings in record stores through one shared static RecordStore reference, which each open
 * replaces and closeStore closes. saveString and loadString each open the named store, creating it
 * if missing, do a single write or read, then close it again; every exception is swallowed. split
 * and pairKey build and take apart delimited strings and do not touch storage.
 */
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * RecordStore 封装 — J2ME Record Management System 的静态工具类。
 * 提供字符串保存/读取、记录库删除以及字符串拆分。
 */
public final class RecordStorage {

    /** 当前打开的记录库引用 */
    private static RecordStore recordStore = null;

    /**
     * 删除指定记录库。
     * @param id 记录库名称
     */
    public static void deleteStore(String id) {
        try {
            // Closes whichever store was opened last; when none has been opened yet, the null
            // reference throws and the exception is ignored.
            recordStore.closeRecordStore();
        } catch (Exception e) {
        }
        try {
            RecordStore.deleteRecordStore(id);
        } catch (Exception e) {
        }
    }

    /**
     * 保存字符串到 RecordStore。
     * 若有记录则覆盖最后一条，否则新增。
     */
    public static void saveString(String name, String content) {
        try {
            recordStore = RecordStore.openRecordStore(name, true);
            byte[] bytes = content.getBytes();
            if (recordStore.getNumRecords() <= 0) {
                recordStore.addRecord(bytes, 0, bytes.length);
                closeStore();
                return;
            }
            // Overwrites the record whose ID equals the record count, which is the last one only
            // while IDs run 1..n; loadString reads ID 1, so the two match when there is a single
            // record.
            int lastRecord = recordStore.getNumRecords();
            recordStore.setRecord(lastRecord, bytes, 0, bytes.length);
        } catch (Exception e) {
            System.out.println("sjdfkajs");
        }
        closeStore();
    }

    /** 关闭当前记录库 */
    private static void closeStore() {
        try {
            recordStore.closeRecordStore();
            return;
        } catch (Exception e) {
            return;
        }
    }

    /** 按分隔符拆分去掉首尾空白的字符串；s 为 null 时返回 null */
    public static String[] split(String s, String delim) {
        if (s == null) return null;
        Vector v = new Vector();
        s = s.trim();
        int start = 0;
        int end = s.indexOf(delim, 0);
        while (end != -1) {
            v.addElement(s.substring(start, end));
            // Skipping one character assumes a one-character delimiter; e.g. "a,,b" with "," gives
            // ["a", "", "b"], and an empty string gives one empty element.
            start = end + 1;
            end = s.indexOf(delim, start);
        }
        v.addElement(s.substring(start, s.length()));
        String[] ra = new String[v.size()];
        v.copyInto(ra);
        return ra;
    }

    /**
     * 从 RecordStore 读取第一条记录的字符串。
     * 若无记录，返回 "0"；出错时返回 null。
     */
    public static String loadString(String name) {
        String tmp = null;
        try {
            recordStore = RecordStore.openRecordStore(name, true);
            if (recordStore.getNumRecords() <= 0)
                tmp = "0";
            else {
                byte[] record = recordStore.getRecord(1);
                tmp = new String(record, 0, record.length);
            }
        } catch (Exception e) {}
        closeStore();
        return tmp;
    }

    /** 构建 "i#j" 格式的字符串 */
    public static String pairKey(int i, int j) {
        return new StringBuffer(Integer.toString(i))
                   .append("#")
                   .append(Integer.toString(j)).toString();
    }
}
