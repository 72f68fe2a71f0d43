/*
 * A LinkedList whose offer keeps at most capacity elements by removing the head before appending
 * when full: with capacity 2, offering a, b, c leaves [b, c]. Other insert methods are not
 * limited.
 */
package co.rentenor.base.utils;

import java.util.LinkedList;

public class CapacityConstraintQueue<T> extends LinkedList<T> {

    private static final long serialVersionUID = 6794171317278248659L;

    private int capacity;

    public CapacityConstraintQueue(int capacity) {
        super();
        this.capacity = capacity;
    }

    @Override
    public boolean offer(T element) {
        boolean ret;
        if (size() < capacity) {
            ret = super.offer(element);
        } else {
            poll();
            ret = super.offer(element);
        }
        return ret;
    }

}
