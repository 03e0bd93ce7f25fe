// Stand-in for the Firebase Realtime Database (not served here): the JSON value read at a location, as
// org.json gives it. Not the real library.
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /**
     * The children of an object in the database's key order (keys that are integers first, by number, then
     * the others as text), or the items of an array. Null children are left out.
     */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            List<String> keys = new ArrayList<>();
            Iterator<String> keyIterator = object.keys();
            while (keyIterator.hasNext()) {
                keys.add(keyIterator.next());
            }
            Collections.sort(keys, DataSnapshot::compareKeys);
            for (String key : keys) {
                if (!object.isNull(key)) {
                    children.add(new DataSnapshot(object.opt(key)));
                }
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                if (!array.isNull(i)) {
                    children.add(new DataSnapshot(array.opt(i)));
                }
            }
        }
        return children;
    }

    /**
     * Makes a valueType with its no-argument constructor and hands each key of the JSON object to the
     * public setter of that name (key "stationTitle" -> setStationTitle) taking a String, int, long,
     * boolean or double. Keys without such a setter are skipped.
     */
    public <T> T getValue(Class<T> valueType) {
        if (!(value instanceof JSONObject)) {
            return null;
        }
        JSONObject object = (JSONObject) value;
        try {
            T result = valueType.getConstructor().newInstance();
            for (Method method : valueType.getMethods()) {
                String name = method.getName();
                if (!name.startsWith("set") || name.length() < 4 || method.getParameterTypes().length != 1) {
                    continue;
                }
                String key = Character.toLowerCase(name.charAt(3)) + name.substring(4);
                if (object.isNull(key)) {
                    continue;
                }
                Class<?> type = method.getParameterTypes()[0];
                if (type == String.class) {
                    method.invoke(result, object.getString(key));
                } else if (type == int.class || type == Integer.class) {
                    method.invoke(result, object.getInt(key));
                } else if (type == long.class || type == Long.class) {
                    method.invoke(result, object.getLong(key));
                } else if (type == boolean.class || type == Boolean.class) {
                    method.invoke(result, object.getBoolean(key));
                } else if (type == double.class || type == Double.class) {
                    method.invoke(result, object.getDouble(key));
                }
            }
            return result;
        } catch (ReflectiveOperationException | JSONException e) {
            throw new RuntimeException("Cannot convert " + value + " to " + valueType.getName(), e);
        }
    }

    private static int compareKeys(String first, String second) {
        Integer firstNumber = asInteger(first);
        Integer secondNumber = asInteger(second);
        if (firstNumber != null && secondNumber != null) {
            return firstNumber.compareTo(secondNumber);
        }
        if (firstNumber != null) {
            return -1;
        }
        if (secondNumber != null) {
            return 1;
        }
        return first.compareTo(second);
    }

    private static Integer asInteger(String key) {
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
