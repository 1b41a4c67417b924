/*
 * Null-or-empty checks for collections, arrays and SparseArray, plus a SparseArray subclass whose
 * overridden methods each run under one ReentrantLock. Each locked call is atomic on its own, but
 * a sequence such as size followed by keyAt or valueAt is not. Callers needing the sequence whole
 * can hold the public lock themselves, since the lock is reentrant and the inner calls take it
 * again.
 */
package app.util;

import android.util.SparseArray;

import java.util.Collection;
import java.util.concurrent.locks.ReentrantLock;

public abstract class ListUtils {

    /**
     * 判断 SparseArray 是否为空
     */
    public static boolean isSparseArrayEmpty(final SparseArray array) {
        return array == null || array.size() == 0;
    }

    /**
     * 判断 Collection 是否为空
     */
    public static boolean isCollectionEmpty(final Collection collection) {
        return collection == null || collection.size() == 0;
    }

    /** The callers' names for isCollectionEmpty: a null or empty collection. */
    public static boolean isEmpty(final Collection collection) {
        return isCollectionEmpty(collection);
    }

    /**
     * Same check as isCollectionEmpty under another name: null and size zero both count as empty.
     */
    public static boolean isNullOrEmpty(final Collection collection) {
        return isCollectionEmpty(collection);
    }

    /**
     * A null array and a zero-length array both count as empty, and null elements are not
     * examined.
     */
    public static boolean isArrayEmpty(final Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * 带锁的 SparseArray ，提高多线程的安全性
     */
    public static class LockedSparseArray<T> extends SparseArray<T> {

        /**
         * One lock per instance, made in the constructor and public so callers can group several
         * calls under it.
         */
        public final ReentrantLock lock; //!< 线程锁

        public LockedSparseArray(int initialCapacity) {
            super(initialCapacity);
            lock = new ReentrantLock();
        }

        @Override
        public void append(int key, T value) {
            lock.lock();
            try {
                super.append(key, value);
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void clear() {
            lock.lock();
            try {
                super.clear();
            } finally {
                lock.unlock();
            }
        }

        @Override
        public SparseArray<T> clone() {
            lock.lock();
            try {
                return super.clone();
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void delete(int key) {
            lock.lock();
            try {
                super.delete(key);
            } finally {
                lock.unlock();
            }
        }

        @Override
        public T get(int key) {
            lock.lock();
            try {
                return super.get(key);
            } finally {
                lock.unlock();
            }
        }

        @Override
        public T get(int key, T valueIfKeyNotFound) {
            lock.lock();
            try {
                return super.get(key, valueIfKeyNotFound);
            } finally {
                lock.unlock();
            }
        }

        @Override
        public int indexOfKey(int key) {
            lock.lock();
            try {
                return super.indexOfKey(key);
            } finally {
                lock.unlock();
            }
        }

        @Override
        public int indexOfValue(T value) {
            lock.lock();
            try {
                return super.indexOfValue(value);
            } finally {
                lock.unlock();
            }
        }

        @Override
        public int keyAt(int index) {
            lock.lock();
            try {
                return super.keyAt(index);
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void put(int key, T value) {
            lock.lock();
            try {
                super.put(key, value);
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void remove(int key) {
            // Goes through the locked delete, so removal takes the same lock as every other
            // change.
            delete(key);
        }

        @Override
        public void removeAt(int index) {
            lock.lock();
            try {
                super.removeAt(index);
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void removeAtRange(int index, int size) {
            // The whole batch removal happens under one hold of the lock, so no other locked call
            // sees it half done.
            lock.lock();
            try {
                super.removeAtRange(index, size);
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void setValueAt(int index, T value) {
            lock.lock();
            try {
                super.setValueAt(index, value);
            } finally {
                lock.unlock();
            }
        }

        @Override
        public int size() {
            // Even reading the size takes the lock, so it waits for a put or delete in progress on
            // another thread.
            lock.lock();
            try {
                return super.size();
            } finally {
                lock.unlock();
            }
        }

        @Override
        public String toString() {
            // toString walks every entry, so the lock is held for the whole walk.
            lock.lock();
            try {
                return super.toString();
            } finally {
                lock.unlock();
            }
        }

        @Override
        public T valueAt(int index) {
            lock.lock();
            try {
                return super.valueAt(index);
            } finally {
                lock.unlock();
            }
        }
    }

}
