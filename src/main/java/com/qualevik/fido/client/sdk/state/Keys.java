/*
 * Collects the registered keys a KeyQuery found, in the order they were added; getKeys returns the
 * held list itself, so changes made through it change this object.
 */
package com.qualevik.fido.client.sdk.state;

import java.util.ArrayList;
import java.util.List;

/**
 * The registered keys a {@link KeyQuery} found.
 */
public class Keys {

    private final List<Key> keys = new ArrayList<Key>();

    public void add(Key key) {
        keys.add(key);
    }

    public List<Key> getKeys() {
        return keys;
    }

    public int size() {
        return keys.size();
    }

    public boolean isEmpty() {
        return keys.isEmpty();
    }
}
