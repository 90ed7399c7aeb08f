package com.welbevo.smart.utils;

import android.content.ContentValues;
import android.database.Cursor;

import com.welbevo.smart.bean.BaseDataObject;
import com.welbevo.smart.bean.common.CustomAnno;
import com.welbevo.smart.http.BasicNameValuePair;
import com.welbevo.smart.http.NameValuePair2;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reflection over a bean's public instance fields; a field's name is its parameter, map key and
 * column name. Fields marked @CustomAnno(canOverwrite = false) are never written into an object
 * or a row.
 */
public class BeanUtils {

    public static String describe(Object bean) {
        if (bean == null) {
            return "null";
        }
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        for (Field field : fields(bean.getClass())) {
            values.put(field.getName(), get(field, bean));
        }
        return bean.getClass().getSimpleName() + values;
    }

    public static String toJsonString(Object bean) {
        return ConvertUtils.toJson(bean);
    }

    /** Non-null values of the plain fields (numbers, text, booleans) as text. */
    public static Map<String, String> toMap(Object bean) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (Field field : fields(bean.getClass())) {
            Object value = get(field, bean);
            if (value != null && isPlain(field.getType())) {
                map.put(field.getName(), String.valueOf(value));
            }
        }
        return map;
    }

    public static List<NameValuePair2> toNameValuePairs(Object bean) {
        return toPrefixedNameValuePairs(bean, "");
    }

    public static List<NameValuePair2> toParams(Object bean) {
        return toNameValuePairs(bean);
    }

    /** Names are prefix + field name, e.g. "info.nickName". */
    public static List<NameValuePair2> toPrefixedNameValuePairs(Object bean, String prefix) {
        List<NameValuePair2> pairs = new ArrayList<NameValuePair2>();
        for (Map.Entry<String, String> entry : toMap(bean).entrySet()) {
            pairs.add(new BasicNameValuePair(prefix + entry.getKey(), entry.getValue()));
        }
        return pairs;
    }

    public static List<NameValuePair2> toPrefixedParams(Object bean, String prefix) {
        return toPrefixedNameValuePairs(bean, prefix);
    }

    /** Copies the fields that dest and src share by name and type into dest. */
    public static void copyProperties(Object dest, Object src) {
        for (Field field : fields(dest.getClass())) {
            Field srcField = field(src.getClass(), field.getName());
            if (srcField != null && canOverwrite(field)) {
                set(field, dest, get(srcField, src));
            }
        }
    }

    public static ContentValues toContentValues(BaseDataObject obj) {
        ContentValues values = new ContentValues();
        for (Field field : fields(obj.getClass())) {
            if (isPlain(field.getType()) && canOverwrite(field)) {
                put(values, field.getName(), get(field, obj));
            }
        }
        return values;
    }

    public static void copyToValues(BaseDataObject obj, ContentValues values, String[] fieldNames) {
        for (String name : fieldNames) {
            Field field = field(obj.getClass(), name);
            if (field != null && isPlain(field.getType())) {
                put(values, name, get(field, obj));
            }
        }
    }

    /** Sets each field named like a column of the cursor's current row. */
    public static void fillFromCursor(BaseDataObject obj, Cursor cursor) {
        for (String column : cursor.getColumnNames()) {
            Field field = field(obj.getClass(), column);
            if (field == null || !canOverwrite(field)) {
                continue;
            }
            int index = cursor.getColumnIndex(column);
            Class<?> type = field.getType();
            Object value;
            if (cursor.isNull(index)) {
                value = null;
            } else if (type == int.class || type == Integer.class) {
                value = cursor.getInt(index);
            } else if (type == long.class || type == Long.class) {
                value = cursor.getLong(index);
            } else if (type == float.class || type == Float.class) {
                value = cursor.getFloat(index);
            } else if (type == double.class || type == Double.class) {
                value = cursor.getDouble(index);
            } else if (type == boolean.class || type == Boolean.class) {
                value = cursor.getInt(index) != 0;
            } else if (type == String.class) {
                value = cursor.getString(index);
            } else {
                continue;
            }
            set(field, obj, value);
        }
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : clazz.getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                fields.add(field);
            }
        }
        return fields;
    }

    private static Field field(Class<?> clazz, String name) {
        try {
            Field field = clazz.getField(name);
            return Modifier.isStatic(field.getModifiers()) ? null : field;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    private static boolean canOverwrite(Field field) {
        CustomAnno anno = field.getAnnotation(CustomAnno.class);
        return anno == null || anno.canOverwrite();
    }

    private static boolean isPlain(Class<?> type) {
        return type.isPrimitive() || Number.class.isAssignableFrom(type) || type == String.class
                || type == Boolean.class || type == Character.class;
    }

    private static Object get(Field field, Object bean) {
        try {
            return field.get(bean);
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    /** A value of another type, or null for a primitive field, leaves the field as it is. */
    private static void set(Field field, Object bean, Object value) {
        try {
            field.set(bean, value);
        } catch (Exception e) {
        }
    }

    private static void put(ContentValues values, String key, Object value) {
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof Integer) {
            values.put(key, (Integer) value);
        } else if (value instanceof Long) {
            values.put(key, (Long) value);
        } else if (value instanceof Float) {
            values.put(key, (Float) value);
        } else if (value instanceof Double) {
            values.put(key, (Double) value);
        } else if (value instanceof Boolean) {
            values.put(key, (Boolean) value);
        } else {
            values.put(key, String.valueOf(value));
        }
    }
}
