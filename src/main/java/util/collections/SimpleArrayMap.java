/*
 * Stores key/value pairs in parallel arrays, hashes sorted ascending and each pair at array[2i]
 * and array[2i + 1], with size counting the live pairs. Lookups binary-search the hash range, then
 * compare keys among equal hashes; insertions and removals shift the tail of both arrays with
 * System.arraycopy so that order holds. The three fields are public, so outside code that writes
 * them must keep the hashes sorted, the arrays in step and size within capacity.
 */
package util.collections;

import java.util.Arrays;

/**
 * A map kept in two arrays: the keys' hash codes in ascending order, and the keys and values in
 * pairs (key at 2i, value at 2i + 1). Lookups search the hashes, so it suits small maps.
 */
public class SimpleArrayMap<K, V> {
    /**
     * Only the first size slots count; slots past size may hold stale hashes after a removal or
     * clear.
     */
    public int[] hashes;
    public Object[] array;
    public int size;

    public SimpleArrayMap() {
        this(0);
    }

    public SimpleArrayMap(int capacity) {
        hashes = new int[capacity];
        // Twice the capacity, because each pair takes two slots.
        array = new Object[capacity << 1];
    }

    public SimpleArrayMap(SimpleArrayMap<K, V> map) {
        this(0);
        // A null source gives an empty map.
        if (map != null) {
            putAll(map);
        }
    }

    public void ensureCapacity(int minimumCapacity) {
        // Never shrinks; a smaller request leaves the arrays as they are.
        if (hashes.length < minimumCapacity) {
            hashes = Arrays.copyOf(hashes, minimumCapacity);
            array = Arrays.copyOf(array, minimumCapacity << 1);
        }
    }

    public int indexOfKey(Object key) {
        // A null key is stored under hash 0, the same as any key whose hashCode is 0.
        int hash = key == null ? 0 : key.hashCode();
        // Searches only the first size hashes; the spare slots after them are not part of the
        // sorted range.
        int index = Arrays.binarySearch(hashes, 0, size, hash);
        if (index < 0) {
            return -1;
        }
        // Several keys may share a hash: step back to the first of them, then compare each.
        while (index > 0 && hashes[index - 1] == hash) {
            index--;
        }
        for (; index < size && hashes[index] == hash; index++) {
            Object k = array[index << 1];
            // Identity covers the null key; equals is tried only for a non-null key.
            if (k == key || (key != null && key.equals(k))) {
                return index;
            }
        }
        return -1;
    }

    public int indexOfValue(Object value) {
        // Values are not sorted, so this is a linear scan.
        for (int i = 0; i < size; i++) {
            Object v = array[(i << 1) + 1];
            if (v == value || (value != null && value.equals(v))) {
                return i;
            }
        }
        return -1;
    }

    public boolean containsKey(Object key) {
        return indexOfKey(key) >= 0;
    }

    public boolean containsValue(Object value) {
        return indexOfValue(value) >= 0;
    }

    @SuppressWarnings("unchecked")
    public V get(Object key) {
        int index = indexOfKey(key);
        // null both for a missing key and for a key mapped to null; containsKey tells them apart.
        return index >= 0 ? (V) array[(index << 1) + 1] : null;
    }

    @SuppressWarnings("unchecked")
    public K keyAt(int index) {
        return (K) array[index << 1];
    }

    @SuppressWarnings("unchecked")
    public V valueAt(int index) {
        return (V) array[(index << 1) + 1];
    }

    @SuppressWarnings("unchecked")
    public V setValueAt(int index, V value) {
        int slot = (index << 1) + 1;
        V old = (V) array[slot];
        array[slot] = value;
        return old;
    }

    public V put(K key, V value) {
        int index = indexOfKey(key);
        if (index >= 0) {
            // An existing key keeps its slot and the old value is returned, while a new key
            // returns null.
            return setValueAt(index, value);
        }
        int hash = key == null ? 0 : key.hashCode();
        // When another key has the same hash the search finds it and the new key goes in front of
        // it, so the hashes stay sorted either way; on a miss ~insert turns the negative result
        // into the insertion point, e.g. -3 becomes 2.
        int insert = Arrays.binarySearch(hashes, 0, size, hash);
        if (insert < 0) {
            insert = ~insert;
        }
        if (size == hashes.length) {
            // Grows by half with at least 4 slots: 0 to 4, then 6, 9, 13.
            ensureCapacity(Math.max(4, size + (size >> 1)));
        }
        // Shifts the tail up one slot in both arrays; with size 5 and insert 2, hashes 2..4 move
        // to 3..5 and array slots 4..9 move to 6..11.
        System.arraycopy(hashes, insert, hashes, insert + 1, size - insert);
        System.arraycopy(array, insert << 1, array, (insert + 1) << 1, (size - insert) << 1);
        hashes[insert] = hash;
        array[insert << 1] = key;
        array[(insert << 1) + 1] = value;
        size++;
        return null;
    }

    public void putAll(SimpleArrayMap<? extends K, ? extends V> map) {
        // Reserves room for the case of no shared keys, so the puts below do not grow the arrays
        // step by step.
        ensureCapacity(size + map.size);
        for (int i = 0; i < map.size; i++) {
            put(map.keyAt(i), map.valueAt(i));
        }
    }

    public V remove(Object key) {
        int index = indexOfKey(key);
        return index >= 0 ? removeAt(index) : null;
    }

    public V removeAt(int index) {
        V old = valueAt(index);
        System.arraycopy(hashes, index + 1, hashes, index, size - index - 1);
        System.arraycopy(array, (index + 1) << 1, array, index << 1, (size - index - 1) << 1);
        size--;
        // The freed last pair is nulled so the arrays keep no reference to removed keys and
        // values; its hash slot is left as it is.
        array[size << 1] = null;
        array[(size << 1) + 1] = null;
        return old;
    }

    public void clear() {
        // Leaves capacity and the hash slots untouched; size 0 makes them unused.
        Arrays.fill(array, 0, size << 1, null);
        size = 0;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public int size() {
        return size;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Equal by content to another SimpleArrayMap or any java.util.Map, checking each own key
        // in the other after the sizes match.
        if (!(other instanceof SimpleArrayMap) && !(other instanceof java.util.Map)) {
            return false;
        }
        int otherSize = other instanceof SimpleArrayMap ? ((SimpleArrayMap<?, ?>) other).size : ((java.util.Map<?, ?>) other).size();
        if (otherSize != size) {
            return false;
        }
        for (int i = 0; i < size; i++) {
            Object key = keyAt(i);
            Object mine = valueAt(i);
            Object theirs;
            boolean has;
            if (other instanceof SimpleArrayMap) {
                has = ((SimpleArrayMap<?, ?>) other).containsKey(key);
                theirs = ((SimpleArrayMap<?, ?>) other).get(key);
            } else {
                has = ((java.util.Map<?, ?>) other).containsKey(key);
                theirs = ((java.util.Map<?, ?>) other).get(key);
            }
            // has tells a missing key from one mapped to null, since get returns null for both.
            if (!has || (mine == null ? theirs != null : !mine.equals(theirs))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 0;
        for (int i = 0; i < size; i++) {
            Object value = valueAt(i);
            // Sums key hash XOR value hash over the pairs, the same form java.util.Map hash codes
            // use, so the result does not depend on order.
            result += hashes[i] ^ (value == null ? 0 : value.hashCode());
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("{");
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                text.append(", ");
            }
            text.append(keyAt(i)).append('=').append(valueAt(i));
        }
        return text.append('}').toString();
    }
}
