/*
 * Keeps a set of observers without keeping them alive. WeakHashMap keys drop their entries once an
 * observer is collected, and enumerate returns a snapshot of the live ones for subclasses to
 * notify. add, remove and removeAll lock the map, and adding the same observer twice keeps one
 * entry.
 */
package com.obmelio.jp.newremotelwa;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Map;
import java.util.WeakHashMap;

public class GenericsWeakObserver<CLASS> {
    private final Map<CLASS, WeakReference<CLASS>> _observers = new WeakHashMap<>();

    public void add(CLASS observer) {
        synchronized (_observers) {
            _observers.put(observer, new WeakReference<>(observer));
        }
    }

    public void remove(CLASS observer) {
        synchronized (_observers) {
            _observers.remove(observer);
        }
    }

    public void removeAll() {
        synchronized (_observers) {
            _observers.clear();
        }
    }

    public int registNum() {
        return _observers.size();
    }

    protected Iterable<CLASS> enumerate() {
        HashSet<CLASS> observers = new HashSet<>();
        for (WeakReference<CLASS> weakReference : _observers.values()) {
            // A referent can be cleared between the map scan and get(), so nulls are skipped.
            CLASS ref = weakReference.get();
            if (ref != null) {
                observers.add(ref);
            }
        }
        return observers;
    }
}
