/*
 * Fills plain objects from JSON by reflection: the public method walks an array, and each element
 * object becomes a new instance whose @JsonProperty fields are set from matching keys. readValue
 * picks the JSON getter by the field's declared type.
 */
package org.cyvevan;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps JSON objects onto the fields annotated with {@link JsonProperty}.
 */
public class JsonMapper {

    /**
     * Decodes every object of the array into a new instance of the class.
     * A key missing from an object leaves its field at the default value.
     */
    public <T> List<T> jsonDecode(final JSONArray array, final Class<T> clazz) throws JSONException {
        List<T> result = new ArrayList<T>();
        for (int i = 0; i < array.length(); i++) {
            // An element that is not a JSON object makes getJSONObject throw JSONException.
            result.add(jsonDecode(array.getJSONObject(i), clazz));
        }
        return result;
    }

    private <T> T jsonDecode(final JSONObject object, final Class<T> clazz) throws JSONException {
        try {
            // The class needs a no-argument constructor reachable without setAccessible; otherwise
            // the reflective failure is rethrown as IllegalArgumentException.
            T instance = clazz.getDeclaredConstructor().newInstance();
            for (Field field : clazz.getDeclaredFields()) {
                JsonProperty property = field.getAnnotation(JsonProperty.class);
                if (property == null) {
                    continue;
                }
                // FIELD_NAME means the key is the field's own name; any other value names the key
                // directly.
                String key = JsonProperty.FIELD_NAME.equals(property.value()) ? field.getName() : property.value();
                // A JSON null is treated like a missing key, so the field keeps its initial value.
                if (object.has(key) && !object.isNull(key)) {
                    field.setAccessible(true);
                    field.set(instance, readValue(object, key, field.getType()));
                }
            }
            return instance;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot map JSON onto " + clazz, e);
        }
    }

    private Object readValue(final JSONObject object, final String key, final Class<?> type) throws JSONException {
        if (type == String.class) {
            return object.getString(key);
        } else if (type == int.class || type == Integer.class) {
            return object.getInt(key);
        } else if (type == long.class || type == Long.class) {
            return object.getLong(key);
        } else if (type == double.class || type == Double.class) {
            return object.getDouble(key);
        } else if (type == boolean.class || type == Boolean.class) {
            return object.getBoolean(key);
        }
        // Other field types get the raw JSON value; if it does not fit the field, field.set throws
        // IllegalArgumentException.
        return object.get(key);
    }
}
