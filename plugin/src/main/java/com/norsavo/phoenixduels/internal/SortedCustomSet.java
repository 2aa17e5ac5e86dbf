package com.norsavo.phoenixduels.internal;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

/**
 * A set kept in the order of a comparator over a sort key the elements hold themselves. Because
 * that key can change from outside, removal uses equals, and reorder re-sorts after such a change.
 * normalize rewrites the keys as 0, 1, 2, ... in the current order. Iteration and streams work on
 * a snapshot; the instance is also the lock callers hold around compound actions.
 */
public class SortedCustomSet<T> extends AbstractSet<T> {

    private final Comparator<T> order;
    private final BiConsumer<T, Integer> orderSetter;
    private final List<T> elements = new ArrayList<>();

    public SortedCustomSet(Comparator<T> order, BiConsumer<T, Integer> orderSetter) {
        this.order = order;
        this.orderSetter = orderSetter;
    }

    @Override
    public synchronized boolean add(T element) {
        if (elements.contains(element)) return false;
        int index = Collections.binarySearch(elements, element, order);
        elements.add(index < 0 ? -index - 1 : index, element);
        return true;
    }

    @Override
    public synchronized boolean remove(Object element) {
        return elements.remove(element);
    }

    @Override
    public synchronized boolean contains(Object element) {
        return elements.contains(element);
    }

    @Override
    public synchronized void clear() {
        elements.clear();
    }

    @Override
    public synchronized int size() {
        return elements.size();
    }

    @Override
    public synchronized Iterator<T> iterator() {
        return Collections.unmodifiableList(new ArrayList<>(elements)).iterator();
    }

    @Override
    public synchronized Stream<T> stream() {
        return new ArrayList<>(elements).stream();
    }

    /**
     * Re-sorts after the sort keys were changed from outside.
     */
    public synchronized void reorder() {
        elements.sort(order);
    }

    /**
     * Sorts, then gives the elements consecutive sort keys from 0.
     */
    public synchronized void normalize() {
        reorder();
        for (int i = 0; i < elements.size(); i++) orderSetter.accept(elements.get(i), i);
    }
}
