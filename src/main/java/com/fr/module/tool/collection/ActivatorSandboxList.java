/*
 * Wraps a list so that elements added while a module is current are removed again when that module
 * fires BeforeStop. Each add and set method first registers a listener through module.once for the
 * module from ModuleContext.currentModule, then delegates to the inner list. Writes take the write
 * lock and reads the read lock of one ReentrantReadWriteLock. Iterators, list iterators and
 * subList come straight from the inner list.
 */
package com.fr.module.tool.collection;

import com.fr.module.Module;
import com.fr.module.ModuleContext;
import com.fr.stable.lifecycle.LifecycleEvent;
import com.fr.stable.lifecycle.LifecycleListener;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * List上加个在当前Activator的{@code stop}之前自动移除其加入的元素的功能.
 *
 * @see com.fr.module.Activator
 */
public class ActivatorSandboxList<T> implements List<T> {
    /**
     * The caller's list is used directly, not copied, and is asserted non-null.
     */
    private final List<T> innerList;
    /**
     * One lock shared by every method, so each write excludes other writes and all reads.
     */
    private final ReadWriteLock LOCK = new ReentrantReadWriteLock();
    private final Lock READ = LOCK.readLock();
    private final Lock WRITE = LOCK.writeLock();

    public ActivatorSandboxList(List<T> list) {
        assert list != null;
        this.innerList = list;
    }

    /**
     * With no current module, the element gets no listener and stays until removed by hand. The
     * listener calls innerList.remove(t), which drops the first equal element. Adding "x" twice
     * from one module gives two listeners, which at stop remove both copies.
     */
    private void addRemoveListener(final T t) {
        Module module = ModuleContext.currentModule();
        if (module != null) {
            module.once(LifecycleEvent.BeforeStop, new LifecycleListener() {
                @Override
                public void on() {
                    WRITE.lock();
                    try {
                        innerList.remove(t);
                    } finally {
                        WRITE.unlock();
                    }
                }
            });
        }
    }

    @Override
    public boolean add(T t) {
        WRITE.lock();
        try {
            addRemoveListener(t);
            return innerList.add(t);
        } finally {
            WRITE.unlock();
        }
    }

    @Override
    public T set(int index, T element) {
        WRITE.lock();
        try {
            // Only the new element is tracked. Any listener already registered for the replaced
            // element still runs at stop.
            addRemoveListener(element);
            return innerList.set(index, element);
        } finally {
            WRITE.unlock();
        }
    }

    @Override
    public boolean addAll(Collection<? extends T> c) {
        WRITE.lock();
        try {
            // A listener is registered for every element of c before the bulk add runs.
            for (T t : c) {
                addRemoveListener(t);
            }
            return innerList.addAll(c);
        } finally {
            WRITE.unlock();
        }
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> c) {
        WRITE.lock();
        try {
            for (T t : c) {
                addRemoveListener(t);
            }
            return innerList.addAll(index, c);
        } finally {
            WRITE.unlock();
        }
    }

    @Override
    public void add(int index, T element) {
        WRITE.lock();
        try {
            addRemoveListener(element);
            innerList.add(index, element);
        } finally {
            WRITE.unlock();
        }
    }

    @Override
    public T remove(int index) {
        // Removing does not cancel the element's listener. At stop that listener calls remove
        // again, which changes nothing when no equal element is left.
        WRITE.lock();
        try {
            return innerList.remove(index);
        } finally {
            WRITE.unlock();
        }
    }

    @Override
    public boolean remove(Object o) {
        WRITE.lock();
        try {
            return innerList.remove(o);
        } finally {
            WRITE.unlock();
        }
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        boolean changed = false;
        WRITE.lock();
        try {
            // Each element of c removes only its first equal element, so [a, a] with c = [a] keeps
            // one a. A null c removes nothing.
            if (c != null) {
                Iterator i = c.iterator();
                while (i.hasNext()) {
                    changed |= innerList.remove(i.next());
                }
            }
        } finally {
            WRITE.unlock();
        }
        return changed;
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        // Bulk narrowing is not offered; elements must be removed one by one or through removeAll.
        throw new UnsupportedOperationException();
    }

    @Override
    public void clear() {
        WRITE.lock();
        try {
            // Listeners stay registered after clear and find nothing to remove at stop.
            innerList.clear();
        } finally {
            WRITE.unlock();
        }
    }

    @Override
    public int size() {
        READ.lock();
        try {
            return innerList.size();
        } finally {
            READ.unlock();
        }
    }

    @Override
    public boolean isEmpty() {
        READ.lock();
        try {
            return innerList.isEmpty();
        } finally {
            READ.unlock();
        }
    }

    @Override
    public boolean contains(Object o) {
        READ.lock();
        try {
            return innerList.contains(o);
        } finally {
            READ.unlock();
        }
    }

    @Override
    public Iterator<T> iterator() {
        READ.lock();
        try {
            //Read lock作用在这里貌似不大
            return innerList.iterator();
        } finally {
            READ.unlock();
        }
    }

    @Override
    public Object[] toArray() {
        READ.lock();
        try {
            return innerList.toArray();
        } finally {
            READ.unlock();
        }
    }

    /**
     * T here is a new type parameter that shadows the element type, as List.toArray(T[]) requires.
     */
    @Override
    public <T> T[] toArray(T[] a) {
        READ.lock();
        try {
            return innerList.toArray(a);
        } finally {
            READ.unlock();
        }
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        READ.lock();
        try {
            return innerList.containsAll(c);
        } finally {
            READ.unlock();
        }
    }

    @Override
    public T get(int index) {
        READ.lock();
        try {
            return innerList.get(index);
        } finally {
            READ.unlock();
        }
    }

    @Override
    public int indexOf(Object o) {
        READ.lock();
        try {
            return innerList.indexOf(o);
        } finally {
            READ.unlock();
        }
    }

    @Override
    public int lastIndexOf(Object o) {
        READ.lock();
        try {
            return innerList.lastIndexOf(o);
        } finally {
            READ.unlock();
        }
    }

    @Override
    public ListIterator<T> listIterator() {
        READ.lock();
        try {
            return innerList.listIterator();
        } finally {
            READ.unlock();
        }
    }

    @Override
    public ListIterator<T> listIterator(int index) {
        READ.lock();
        try {
            return innerList.listIterator(index);
        } finally {
            READ.unlock();
        }
    }

    @Override
    public List<T> subList(int fromIndex, int toIndex) {
        READ.lock();
        try {
            // The sublist is a view of innerList, so changes made through it use neither the lock
            // nor listener registration.
            return innerList.subList(fromIndex, toIndex);
        } finally {
            READ.unlock();
        }
    }
}
