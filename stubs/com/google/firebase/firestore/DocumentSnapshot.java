/* Stand-in for the Firestore SDK's DocumentSnapshot: a copy of one document's fields at read time. */
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class DocumentSnapshot {
    private final FirebaseFirestore store;
    private final String path;
    private final Map<String, Object> data;

    DocumentSnapshot(FirebaseFirestore store, String path, Map<String, Object> data) {
        this.store = store;
        this.path = path;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public Map<String, Object> getData() {
        return data == null ? null : new HashMap<>(data);
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public DocumentReference getReference() {
        return new DocumentReference(store, path);
    }

    public Boolean getBoolean(String field) {
        return (Boolean) field(field);
    }

    public String getString(String field) {
        return (String) field(field);
    }

    public GeoPoint getGeoPoint(String field) {
        return (GeoPoint) field(field);
    }

    public Timestamp getTimestamp(String field) {
        return (Timestamp) field(field);
    }

    /** A new instance from the class's no-argument constructor, its fields of the same names filled in. */
    public <T> T toObject(Class<T> valueType) {
        if (data == null) return null;
        try {
            Constructor<T> constructor = valueType.getDeclaredConstructor();
            constructor.setAccessible(true);
            T value = constructor.newInstance();
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                Field target;
                try {
                    // Fields are matched only on the class itself, by name, with no conversion: a
                    // stored Long into an int field makes Field.set throw, where the SDK converts
                    // numbers and also uses setters and superclass fields.
                    target = valueType.getDeclaredField(entry.getKey());
                } catch (NoSuchFieldException unknownField) {
                    continue;
                }
                target.setAccessible(true);
                target.set(value, entry.getValue());
            }
            return value;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object of class " + valueType.getName(), e);
        }
    }

    private Object field(String field) {
        return data == null ? null : data.get(field);
    }
}
