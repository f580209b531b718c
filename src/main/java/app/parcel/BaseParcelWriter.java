/*
 * Abstract writer of field records that carries three reflection lookup tables keyed by string:
 * methods, setters and classes. The tables come in through the constructor so a child writer can
 * be built with the same maps.
 */
package app.parcel;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

/**
 * Base of the writers of field records; nested writers share the caches of their parent.
 */
public abstract class BaseParcelWriter {
    public final ArrayMap<String, Method> methodCache;
    public final ArrayMap<String, Method> setterCache;
    public final ArrayMap<String, Class> classCache;

    /**
     * The maps are kept by reference and not copied, so every writer built with the same instances
     * sees each entry any of them adds.
     */
    public BaseParcelWriter(ArrayMap<String, Method> methodCache, ArrayMap<String, Method> setterCache,
                            ArrayMap<String, Class> classCache) {
        this.methodCache = methodCache;
        this.setterCache = setterCache;
        this.classCache = classCache;
    }

    public abstract void writeFieldHeader(int fieldId);

    public abstract void closeField();

    /**
     * A subclass returns the writer for a nested record, normally handing it this writer's three
     * maps.
     */
    public abstract BaseParcelWriter createChild();

    public abstract boolean hasField(int fieldId);
}
