/*
 * Static helpers over Android SharedPreferences: each call opens the named preferences file and
 * reads or writes one key, or the whole file. putValue and getValue pick the typed accessor from
 * the runtime type of the value or the default, and for any other type fall back to Java
 * serialization stored as a Base64 string. Every write goes through EditorCompat.commitEditor,
 * which saves synchronously. getWakeupInterval builds on getValue to turn stored preference values
 * into a delay in milliseconds.
 */
package com.welbevo.smart.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.lang.reflect.Method;
import java.util.Map;

public class PrefsHelper {

    //获取唤醒间隔
    public static long getWakeupInterval(Context context) {
        // 上次休息间隔
        int lastRestInterval = (Integer) PrefsHelper.getValue(context,
                "route_service_data", "WAKEUP_INTERVAL", -1);
        // WAKEUP_INTERVAL is an index into wakeupIntervals. When it is unset (-1) and
        // protect_count is above 5, index 1 is used; any other negative value falls to index 2.
        // Unset with protect_count 3 gives index 2, 175000 ms; protect_count 6 gives 115000 ms; a
        // stored 0 gives 55000 ms. A stored value above 6 throws ArrayIndexOutOfBoundsException.
        if (lastRestInterval == -1) {
            int signCount = (Integer) PrefsHelper.getValue(context,
                    "route_service_data", "protect_count", 0);
            if (signCount > 5) {
                lastRestInterval = 1;
            }
        }
        if(lastRestInterval<0)
            lastRestInterval = 2;
        return wakeupIntervals[lastRestInterval];
    }

    /**
     * Millisecond delays by index: 55 s, then whole minutes minus 5 s from 1 min 55 s to 4 min 55
     * s; the last two entries, -1 and 0, are returned as they are.
     */
    public static long[] wakeupIntervals = new long[]{55*1000,2*60*1000-5*1000,3*60*1000-5*1000,4*60*1000-5*1000,5*60*1000-5*1000,-1,0};

    /**
     * 禁止外部构造
     */
    public PrefsHelper() {
        // All members are static, so any instance creation fails here.
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 保存数据的方法，我们需要拿到保存数据的具体类型，然后根据类型调用不同的保存方法
     *
     * @param context
     * @param fileName
     * @param key
     * @param object
     */
    public static void putValue(Context context, String fileName, String key,
                                Object object) {

        SharedPreferences sp = context.getSharedPreferences(fileName,
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();

        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Any other type, including null, is serialized with ObjectOutputStream and stored as
            // a Base64 string, so the object must be Serializable. A serialization failure is
            // printed and the key is left unchanged, but the commit still runs.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = null;
            try {
                oos = new ObjectOutputStream(baos);
                oos.writeObject(object); // 将对象存放到baos中

                // 将对象的二进制数据存储在sp中
                String productBase64 = new String(Base64.encode(
                        baos.toByteArray(), Base64.DEFAULT));
                editor.putString(key, productBase64);

            } catch (IOException ie) {
                ie.printStackTrace();
            } finally {
                try {
                    baos.close();
                    if (oos != null) {
                        oos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        }

        EditorCompat.commitEditor(editor);
    }

    /**
     * 取出数据的方法，我们根据默认值的到保存的数据的具体<br/>
     * 类型，然后调用相对于的方法获取值
     *
     * @param context
     * @param fileName
     * @param key
     * @param defaultObject
     * @return
     */
    public static Object getValue(Context context, String fileName, String key,
                                  Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(fileName,
                Context.MODE_MULTI_PROCESS);

        // The branch follows the default's type, not what was stored: the default must match the
        // stored type, or SharedPreferences throws ClassCastException. getWakeupInterval passes
        // Integer defaults, so those keys must be written as Integer.
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else {
            // A missing key returns the default; when reading the object fails, the error is
            // printed and the default is returned too.
            String prodtBase64 = sp.getString(key, null);

            if (prodtBase64 == null) {
                return defaultObject;
            }

            byte[] base64 = Base64.decode(prodtBase64, Base64.DEFAULT);

            // 使用 ByteArrayInputStream 封装 base64 字节数组
            ByteArrayInputStream baos = new ByteArrayInputStream(base64);

            ObjectInputStream ois = null;
            Object object = defaultObject;

            try {
                ois = new ObjectInputStream(baos);
                object = ois.readObject();

            } catch (StreamCorruptedException sce) {
                sce.printStackTrace();
            } catch (IOException ie) {
                ie.printStackTrace();
            } catch (ClassNotFoundException cfe) {
                cfe.printStackTrace();
            } finally {
                try {
                    baos.close();
                    if (ois != null) {
                        ois.close();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return object;
        }
    }

    /**
     * 移除key对应的数据
     *
     * @param context
     * @param fileName
     * @param key
     */
    public static void removeValue(Context context, String fileName, String key) {
        SharedPreferences sp = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        EditorCompat.commitEditor(editor);
    }

    /**
     * 清空指定配置文件中的所有数据
     *
     * @param context
     */
    public static void clearPrefs(Context context, String fileName) {
        // A null context makes this a no-op.
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(fileName,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.clear();
            EditorCompat.commitEditor(editor);
        }
    }

    /**
     * 提交编辑器数据的辅助类
     */
    private static class EditorCompat {
        /**
         * Looked up once when EditorCompat loads; null when Editor has no apply method.
         */
        private static final Method applyMethod = findApplyMethod();

        /**
         * 找到apply方法
         *
         * @return
         */
        private static Method findApplyMethod() {
            try {
                Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException unused) {
                // fall through
            }
            return null;
        }

        /**
         * 提交数据
         *
         * @param editor
         */
        public static void commitEditor(SharedPreferences.Editor editor) {
            // commit writes to disk before returning; its boolean result is ignored.
            editor.commit();
        }
    }

    /**
     * 查询某个key是否已经存在
     *
     * @param context
     * @param key
     * @return
     */
    public static boolean containsKey(Context context, String fileName, String key) {
        SharedPreferences sp = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    /**
     * 返回所有的键值对
     *
     * @param context
     * @return
     */
    public static Map<String, ?> getAllValues(Context context, String fileName) {
        SharedPreferences sp = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        return sp.getAll();
    }

}
