/*
 * Stand-in for the planning platform (com.rsp.core), which hosts this component:
 * a plain replacement with only what the component calls.
 */
package com.rsp.core.helper.combinatoric;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Every vector from the maxima down to zero, index 0 changing fastest.
 */
public class LSBDecreasingCombinationIterator implements Iterator<ArrayList<Integer>> {

    private final List<Integer> maxima;
    private ArrayList<Integer> next;

    public LSBDecreasingCombinationIterator(List<Integer> maxima) {
        this.maxima = maxima;
        this.next = new ArrayList<Integer>(maxima);
    }

    @Override
    public boolean hasNext() {
        return next != null;
    }

    @Override
    public ArrayList<Integer> next() {
        if (next == null) {
            throw new NoSuchElementException();
        }
        ArrayList<Integer> current = new ArrayList<Integer>(next);
        int i = 0;
        while (i < next.size() && next.get(i) == 0) {
            next.set(i, maxima.get(i));
            i++;
        }
        if (i == next.size()) {
            next = null;
        } else {
            next.set(i, next.get(i) - 1);
        }
        return current;
    }
}
