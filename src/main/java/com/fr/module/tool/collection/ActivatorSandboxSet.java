/*
 * Wraps a set so that elements added while a module is current are removed again when that module
 * fires BeforeStop. add and addAll first register a listener through module.once for the module
 * from ModuleContext.currentModule, then delegate. Writes take the write lock and reads the read
 * lock of one ReentrantReadWriteLock. The iterator comes straight from the inner set.
 */
package com.fr.module.tool.collection;

import com.fr.module.Module;
import com.fr.module.ModuleContext;
import com.fr.stable.lifecycle.LifecycleEvent;
import com.fr.stable.lifecycle.LifecycleListener;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Set上加个在当前Activator的{@code stop}之前自动移除其加入的元素的功能.
 *
 * @see com.fr.module.Activator
 */
public class ActivatorSandboxSet<T> implements Set<T> {
    private final Set<T> innerSet;
    private final ReadWriteLock LOCK = new ReentrantReadWriteLock();
    private final Lock READ = LOCK.readLock();
    private final Lock WRITE = LOCK.writeLock();

    public ActivatorSandboxSet(Set<T> set) {
        // The given set is used directly, not copied.
        this.innerSet = set;
    }

    private void addRemoveListener(final T t) {
        // With no current module, the element gets no listener and stays until removed explicitly.
        Module module = ModuleContext.currentModule();
        if (module != null) {
            //add 会有重复 但remove方法是幂等的.
            module.once(LifecycleEvent.BeforeStop, new LifecycleListener() {
                @Override
                public void on() {
                    WRITE.lock();
                    try {
                        innerSet.remove(t);
                    } finally {
                        WRITE.unlock();
                    }
                }
            });
        }
    }

    @Override
    public int size() {
        READ.lock();
        try {
            return innerSet.size();
        } finally {
            READ.unlock();
        }
    }

    @Override
    public boolean isEmpty() {
        READ.lock();
        try {
            return innerSet.isEmpty();
        } finally {
            READ.unlock();
        }
    }

    @Override
    public boolean contains(Object o) {
        READ.lock();
        try {
            return innerSet.contains(o);
        } finally {
            READ.unlock();
        }
    }

    @Override
    public Iterator<T> iterator() {
        READ.lock();
        try {
            return innerSet.iterator();
        } finally {
            READ.unlock();
        }
    }

    @Override
    public Object[] toArray() {
        READ.lock();
        try {
            return innerSet.toArray();
        } finally {
            READ.unlock();
        }
    }

    /**
     * T1 keeps this method's type parameter apart from the set's element type T.
     */
    @Override
    public <T1> T1[] toArray(T1[] a) {
        READ.lock();
        try {
            return innerSet.toArray(a);
        } finally {
            READ.unlock();
        }
    }

    @Override
    public boolean add(T t) {
        WRITE.lock();
        try {
            // The listener is registered even when add returns false because the element was
            // already there. So an element first added outside any module is still removed when a
            // module that adds it again stops.
            addRemoveListener(t);
            return innerSet.add(t);
        } finally {
            WRITE.unlock();
        }
    }

    @Override
    public boolean remove(Object o) {
        WRITE.lock();
        try {
            // Removing does not cancel the listener; at stop it removes nothing when the element
            // is already gone.
            return innerSet.remove(o);
        } finally {
            WRITE.unlock();
        }
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        READ.lock();
        try {
            return innerSet.containsAll(c);
        } finally {
            READ.unlock();
        }
    }

    @Override
    public boolean addAll(Collection<? extends T> c) {
        WRITE.lock();
        try {
            // A null collection adds nothing and returns false.
            if (c == null) {
                return false;
            }

            for (T t : c) {
                addRemoveListener(t);
            }
            return innerSet.addAll(c);
        } finally {
            WRITE.unlock();
        }
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        // Bulk narrowing is not offered; elements must be removed one by one or through removeAll.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        WRITE.lock();
        try {
            return innerSet.removeAll(c);
        } finally {
            WRITE.unlock();
        }
    }

    @Override
    public void clear() {
        WRITE.lock();
        try {
            // Listeners stay registered after clear and find nothing to remove at stop.
            innerSet.clear();
        } finally {
            WRITE.unlock();
        }
    }
}
