/*
 * Adapts an index-based map to the java.util collection views: a subclass supplies size, indexed
 * reads, lookups and edits through the col* methods, and the entry set, key set and values
 * collection built here read and write through them. The views hold no data of their own, so
 * changes to the backing map show in them at once and removals through them change the map.
 * Iteration walks indexes 0 to size - 1 and relies on colRemoveAt moving later items down by one.
 */
package util.collections;

import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Entry, key and value views of an array-backed map, reading and writing through the col*
 * methods that the map supplies.
 */
public abstract class MapCollections<K, V> {

    public abstract int colGetSize();

    /** offset 0 reads the key at index, 1 its value. */
    public abstract Object colGetEntry(int index, int offset);

    public abstract int colIndexOfKey(Object key);

    public abstract int colIndexOfValue(Object value);

    public abstract Map<K, V> colGetMap();

    public abstract void colPut(K key, V value);

    /**
     * Returns the value replaced at index, which the entry view hands back from setValue.
     */
    public abstract V colSetValue(int index, V value);

    public abstract void colRemoveAt(int index);

    public abstract void colClear();

    /**
     * True for an empty collection; otherwise stops at the first element the map lacks as a key.
     */
    public static <K, V> boolean containsAllOf(Map<K, V> map, Collection<?> collection) {
        for (Object key : collection) {
            if (!map.containsKey(key)) {
                return false;
            }
        }
        return true;
    }

    /** Walks the map by index; remove() takes out the item last returned. */
    abstract class IndexIterator<T> implements Iterator<T> {
        /**
         * Starts before the first item so the first next() reads index 0.
         */
        int index = -1;
        boolean canRemove;

        abstract T at(int i);

        @Override
        public boolean hasNext() {
            return index + 1 < colGetSize();
        }

        @Override
        public T next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            // Each next() allows exactly one following remove().
            canRemove = true;
            return at(++index);
        }

        @Override
        public void remove() {
            if (!canRemove) {
                throw new IllegalStateException();
            }
            // Steps back after removing because later items move down one index; with three items,
            // next() at 0 then remove() leaves index -1, so the next next() returns the item that
            // moved into slot 0.
            colRemoveAt(index--);
            canRemove = false;
        }
    }

    @SuppressWarnings("unchecked")
    public Set<Map.Entry<K, V>> getEntrySet() {
        return new AbstractSet<Map.Entry<K, V>>() {
            @Override
            public Iterator<Map.Entry<K, V>> iterator() {
                return new IndexIterator<Map.Entry<K, V>>() {
                    @Override
                    Map.Entry<K, V> at(int i) {
                        // Each entry copies its key and value when read, so it does not follow
                        // later map changes made elsewhere.
                        return new AbstractMap.SimpleEntry<K, V>((K) colGetEntry(i, 0), (V) colGetEntry(i, 1)) {
                            @Override
                            public V setValue(V value) {
                                super.setValue(value);
                                // Finds the index again by key instead of using i, since removals
                                // during iteration may have shifted the pair; super.setValue keeps
                                // the entry's own copy in step.
                                return colSetValue(colIndexOfKey(getKey()), value);
                            }
                        };
                    }
                };
            }

            @Override
            public int size() {
                return colGetSize();
            }

            @Override
            public void clear() {
                colClear();
            }
        };
    }

    @SuppressWarnings("unchecked")
    public Set<K> getKeySet() {
        return new AbstractSet<K>() {
            @Override
            public Iterator<K> iterator() {
                return new IndexIterator<K>() {
                    @Override
                    K at(int i) {
                        return (K) colGetEntry(i, 0);
                    }
                };
            }

            @Override
            public int size() {
                return colGetSize();
            }

            @Override
            public boolean contains(Object key) {
                // A lookup through colIndexOfKey in place of the iterator walk AbstractSet would
                // do.
                return colIndexOfKey(key) >= 0;
            }

            @Override
            public boolean remove(Object key) {
                int index = colIndexOfKey(key);
                if (index < 0) {
                    return false;
                }
                colRemoveAt(index);
                return true;
            }

            @Override
            public void clear() {
                colClear();
            }
        };
    }

    @SuppressWarnings("unchecked")
    public Collection<V> getValues() {
        // The values view has no lookup-based remove; AbstractCollection removes a value by
        // walking the iterator and calling IndexIterator.remove on the first match.
        return new AbstractCollection<V>() {
            @Override
            public Iterator<V> iterator() {
                return new IndexIterator<V>() {
                    @Override
                    V at(int i) {
                        return (V) colGetEntry(i, 1);
                    }
                };
            }

            @Override
            public int size() {
                return colGetSize();
            }

            @Override
            public boolean contains(Object value) {
                return colIndexOfValue(value) >= 0;
            }

            @Override
            public void clear() {
                colClear();
            }
        };
    }
}
