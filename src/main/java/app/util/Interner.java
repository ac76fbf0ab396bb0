/*
 * Maps equal values to one shared Key object so callers can synchronize on it, as FileStorage does
 * per file name. The map holds its keys weakly and its values are WeakReferences, so an entry can
 * be dropped once no caller holds the returned Key. A later intern then creates a fresh Key.
 */
package app.util;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public class Interner<KEY> {

    private final WeakHashMap<Key<KEY>, WeakReference<Key<KEY>>> cache = new WeakHashMap<Key<KEY>, WeakReference<Key<KEY>>>();

    /**
     * Synchronized so two threads interning equal values at the same time get the same object.
     */
    public synchronized Object intern(KEY key) {
        if (key == null) {
            throw new NullPointerException();
        }

        final Key<KEY> lookup = new Key<KEY>(key);
        WeakReference<Key<KEY>> ref = cache.get(lookup);
        Key<KEY> current = ref == null ? null : ref.get();
        if (current != null) {
            return current;
        }

        cache.put(lookup, new WeakReference<Key<KEY>>(lookup));

        return lookup;
    }

    private static class Key<KEY> {

        private final KEY value;
        private final int hash;

        public Key(KEY value) {
            this.value = value;
            this.hash = value.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            return (
                    o == this
                            || (o instanceof Key && ((Key<?>) o).value.equals(value))
            );
        }

        @Override
        public int hashCode() {
            return hash;
        }
    }
}
