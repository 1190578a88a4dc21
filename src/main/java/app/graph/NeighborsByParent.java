/*
 * Supplies neighbors for h_2 nodes by delegating to DescriptorNeighbors.neighborsOf; it keeps no
 * state, so the single INSTANCE can be shared.
 */
package app.graph;

import kotlin.reflect.jvm.internal.impl.descriptors.h_2;

public class NeighborsByParent implements yk.b_2.c_2 {
    public static final NeighborsByParent INSTANCE = new NeighborsByParent();

    @Override
    public Iterable getNeighbors(Object node) {
        // Any node of another type fails with a ClassCastException.
        h_2 descriptor = (h_2)node;
        return DescriptorNeighbors.neighborsOf(descriptor);
    }
}
