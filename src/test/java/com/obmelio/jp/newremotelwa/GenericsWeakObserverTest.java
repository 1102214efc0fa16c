/*
 * Checks GenericsWeakObserver's bookkeeping. Adding the same object twice counts once. Remove and
 * removeAll take observers out. An observer that nothing else references no longer appears in
 * enumerate once the garbage collector has cleared it.
 */
package com.obmelio.jp.newremotelwa;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class GenericsWeakObserverTest {
    @Test
    public void addsRemovesAndEnumeratesLiveObservers() throws InterruptedException {
        GenericsWeakObserver<Object> observers = new GenericsWeakObserver<>();
        Object kept = new Object();
        Object removed = new Object();
        observers.add(kept);
        observers.add(removed);
        observers.add(kept);
        assertEquals(2, observers.registNum());
        observers.remove(removed);
        Object dropped = new Object();
        WeakReference<Object> collected = new WeakReference<>(dropped);
        observers.add(dropped);
        dropped = null;
        // System.gc() is only a request, so the loop retries up to 100 times, roughly a second,
        // until the probe reference reads null.
        for (int ii = 0; ii < 100 && collected.get() != null; ii++) {
            System.gc();
            Thread.sleep(10);
        }
        Set<Object> enumerated = new HashSet<>();
        observers.enumerate().forEach(enumerated::add);
        assertEquals(Collections.singleton(kept), enumerated);
        observers.removeAll();
        assertEquals(0, observers.registNum());
    }
}
