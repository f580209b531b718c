package app.parcel;

import app.collection.CacheMap;

import java.lang.reflect.Method;

/**
 * Base of the writers of field records; nested writers share the caches of their parent.
 */
public abstract class BaseParcelWriter {
    public final CacheMap<String, Method> methodCache;
    public final CacheMap<String, Method> setterCache;
    public final CacheMap<String, Class> classCache;

    public BaseParcelWriter(CacheMap<String, Method> methodCache, CacheMap<String, Method> setterCache,
                            CacheMap<String, Class> classCache) {
        this.methodCache = methodCache;
        this.setterCache = setterCache;
        this.classCache = classCache;
    }

    public abstract void writeFieldHeader(int fieldId);

    public abstract void closeField();

    public abstract BaseParcelWriter createChild();

    public abstract boolean hasField(int fieldId);
}
