/*
 * Adds the java.util.Map interface to SimpleArrayMap by exposing its storage through collection
 * views. The entry, key and value sets all come from one MapCollections object, created on first
 * use. Its callbacks read the inherited size and array fields and forward edits to this map's own
 * put, setValueAt, removeAt and clear, so the views and the map stay in step.
 */
package util.collections;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Map view over the arrays of SimpleArrayMap.
 */
public class ArrayMap<K, V> extends SimpleArrayMap<K, V> implements Map<K, V> {

    /**
     * Created lazily by getCollections and then shared by all three views.
     */
    public MapCollections<K, V> collections;

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        // Grows storage once for the worst case, where every incoming key is new, instead of
        // letting each put grow it separately.
        ensureCapacity(size + map.size());
        for (Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return getCollections().getEntrySet();
    }

    @Override
    public Set<K> keySet() {
        return getCollections().getKeySet();
    }

    public boolean containsAllOf(Collection<?> collection) {
        // Delegates to MapCollections.containsAllOf, passing this map.
        return MapCollections.containsAllOf(this, collection);
    }

    @Override
    public Collection<V> values() {
        return getCollections().getValues();
    }

    public final MapCollections<K, V> getCollections() {
        if (collections == null) {
            collections = new MapCollections<K, V>() {
                @Override
                public int colGetSize() {
                    return ArrayMap.this.size;
                }

                @Override
                public Object colGetEntry(int index, int offset) {
                    // Each entry takes two adjacent array slots, so entry i lives at slots 2i and
                    // 2i+1 and offset picks between them; index 3 with offset 1 reads slot 7.
                    return ArrayMap.this.array[(index << 1) + offset];
                }

                @Override
                public int colIndexOfKey(Object key) {
                    return ArrayMap.this.indexOfKey(key);
                }

                @Override
                public int colIndexOfValue(Object value) {
                    return ArrayMap.this.indexOfValue(value);
                }

                @Override
                public Map<K, V> colGetMap() {
                    return ArrayMap.this;
                }

                @Override
                public void colPut(K key, V value) {
                    ArrayMap.this.put(key, value);
                }

                @Override
                public V colSetValue(int index, V value) {
                    return ArrayMap.this.setValueAt(index, value);
                }

                @Override
                public void colRemoveAt(int index) {
                    ArrayMap.this.removeAt(index);
                }

                @Override
                public void colClear() {
                    ArrayMap.this.clear();
                }
            };
        }
        // Repeat calls return the same object, so views obtained earlier keep reflecting later
        // changes to the map.
        return collections;
    }

    public ArrayMap() {
    }

    public ArrayMap(SimpleArrayMap simpleArrayMap) {
       // Starts from an existing SimpleArrayMap by way of the parent constructor.
       super(simpleArrayMap);
    }

    public ArrayMap(int size) {
        super(size);
    }

}
