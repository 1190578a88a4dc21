package com.talrotia.library.utilities;

import java.util.LinkedList;

/**
 * A first-in first-out queue shared by two threads: dequeue waits until an item is there.
 */
public class MessageQueue {
    private final LinkedList<Object> items = new LinkedList<Object>();

    public synchronized void enqueue(Object item) {
        items.addLast(item);
        notifyAll();
    }

    public synchronized Object dequeue() throws InterruptedException {
        while (items.isEmpty()) {
            wait();
        }
        return items.removeFirst();
    }
}
