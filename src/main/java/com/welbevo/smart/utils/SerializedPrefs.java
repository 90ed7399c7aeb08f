/*
 * Stores objects in a named SharedPreferences file as Base64 text of their Java serialization, and
 * reads them back. It can also read plain typed values. putObject serializes, encodes and commits;
 * deserializeObject decodes and deserializes, returning null when the key is missing or reading
 * fails. getObject reads ints, strings, booleans, longs and floats with fixed defaults. The
 * context and name given to the constructor choose the file for every method.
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

public class SerializedPrefs {

    Context context;
    String prefsName;

    public SerializedPrefs(Context context, String name) {
        this.context = context;
        this.prefsName = name;
    }

    /**
     * obj must be Serializable. A NotSerializableException is an IOException, so it is caught and
     * the stored value is left unchanged. commit() writes synchronously and blocks the caller
     * until the file is saved.
     */
    public void putObject( String key, Object obj) {
        final SharedPreferences prefs = context.getSharedPreferences(
                prefsName, Context.MODE_PRIVATE);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;

        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            // The Base64.DEFAULT decode in deserializeObject accepts the line breaks of this encoding.
            String objectVal = new String(
                    Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, objectVal);
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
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

    /**
     * Opens the same file with MODE_MULTI_PROCESS rather than MODE_PRIVATE. The cast to T is
     * unchecked, so a type mismatch surfaces as a ClassCastException at the caller's assignment.
     */
    public<T> T deserializeObject(String key, Class<T> type) {
        final SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);

        if (prefs.contains(key)) {

            // A stored value that is not valid Base64 makes decode throw IllegalArgumentException,
            // which none of the catches below handle.
            byte[] bytes = Base64.decode(prefs.getString(key, null), Base64.DEFAULT);

            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            ObjectInputStream ois = null;

            try{
                ois = new ObjectInputStream(bais);
                return (T) ois.readObject();
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    bais.close();
                    if (ois != null) {
                        ois.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }
        return null;
    }


    /**
     * Throws when the constructor was given a null context. A missing key yields getPrefValue's
     * default for the class.
     */
    public <T> T getObject(String key, Class<T> clazz) {
        if(null == context) {
            throw new RuntimeException("请先调用带有context，name参数的构造！");
        }

        final SharedPreferences prefs = context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        return getPrefValue(key, clazz, prefs);
    }

    // Generic function to get SharedPreferences value based on the class type of the value.
    private <T> T getPrefValue(String key, Class<T> clazz, SharedPreferences prefs) {
        // Defaults are 0 for Integer, Long and Float, "" for String and false for Boolean. A key
        // stored as a different type makes the SharedPreferences getter throw ClassCastException.
        // Objects written by putObject come back as their Base64 text when read with String.class.
        if (clazz == Integer.class) {
            return (T) Integer.valueOf(prefs.getInt(key, 0));
        } else if (clazz == String.class) {
            return (T) prefs.getString(key, "");
        } else if (clazz == Boolean.class) {
            return (T) Boolean.valueOf(prefs.getBoolean(key, false));
        } else if (clazz == Long.class) {
            return (T) Long.valueOf(prefs.getLong(key, 0));
        } else if (clazz == Float.class) {
            return (T) Float.valueOf(prefs.getFloat(key, 0));
        }
        // If the class type of T is none of the above, return null.
        return null;
    }
}
