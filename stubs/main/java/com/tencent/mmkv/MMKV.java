/*
 * Stand-in for Tencent MMKV (com.tencent.mmkv.MMKV): the served AAR's native core cannot load on
 * the JVM. A small key-value store of ints and strings under <files dir>/mmkv; every write saves
 * the whole store to its file (through a temporary file and a rename), so values persist across
 * restarts.
 */
package com.tencent.mmkv;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MMKV {
    private static final String DEFAULT_ID = "mmkv.default";
    private static final byte TYPE_INT = 1;
    private static final byte TYPE_STRING = 2;
    private static String sRootDir;
    private static MMKV sDefault;

    private final File mFile;
    private final Map<String, Object> mValues = new HashMap<>();

    private MMKV(File file) {
        mFile = file;
        load();
    }

    /**
     * Returns the root directory of the stores.
     */
    public static String initialize(Context context) {
        File root = new File(context.getFilesDir(), "mmkv");
        root.mkdirs();
        synchronized (MMKV.class) {
            sRootDir = root.getAbsolutePath();
            sDefault = null;
        }
        return sRootDir;
    }

    public static synchronized MMKV defaultMMKV() {
        if (sRootDir == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        if (sDefault == null) {
            sDefault = new MMKV(new File(sRootDir, DEFAULT_ID));
        }
        return sDefault;
    }

    public synchronized boolean encode(String key, int value) {
        mValues.put(key, value);
        return save();
    }

    public synchronized boolean encode(String key, String value) {
        if (value == null) {
            mValues.remove(key);
        } else {
            mValues.put(key, value);
        }
        return save();
    }

    public int decodeInt(String key) {
        return decodeInt(key, 0);
    }

    public synchronized int decodeInt(String key, int defaultValue) {
        Object value = mValues.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public synchronized String decodeString(String key) {
        Object value = mValues.get(key);
        return value instanceof String ? (String) value : null;
    }

    private void load() {
        if (!mFile.exists()) {
            return;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(mFile))) {
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                String key = in.readUTF();
                byte type = in.readByte();
                if (type == TYPE_INT) {
                    mValues.put(key, in.readInt());
                } else {
                    byte[] bytes = new byte[in.readInt()];
                    in.readFully(bytes);
                    mValues.put(key, new String(bytes, "UTF-8"));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("MMKV: cannot read " + mFile, e);
        }
    }

    /**
     * In this class every write rewrites the whole store to a temporary file and renames it over
     * the old one, unlike MMKV, whose writes append to a memory-mapped file.
     */
    private boolean save() {
        File tmp = new File(mFile.getPath() + ".tmp");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(tmp))) {
            out.writeInt(mValues.size());
            for (Map.Entry<String, Object> e : mValues.entrySet()) {
                out.writeUTF(e.getKey());
                if (e.getValue() instanceof Integer) {
                    out.writeByte(TYPE_INT);
                    out.writeInt((Integer) e.getValue());
                } else {
                    byte[] bytes = ((String) e.getValue()).getBytes("UTF-8");
                    out.writeByte(TYPE_STRING);
                    out.writeInt(bytes.length);
                    out.write(bytes);
                }
            }
        } catch (IOException e) {
            return false;
        }
        return tmp.renameTo(mFile);
    }
}
