package app.collection;

import java.util.HashMap;

/**
 * The map that caches reflective look-ups by name.
 */
public class CacheMap<K, V> extends HashMap<K, V> {
}
