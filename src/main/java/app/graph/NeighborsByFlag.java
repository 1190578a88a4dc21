/*
 * Supplies neighbors for CallableMemberDescriptor nodes by delegating to
 * DescriptorNeighbors.memberNeighborsOf, with the includeInherited flag fixed at construction.
 */
package app.graph;

import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor;

public class NeighborsByFlag implements yk.b_2.c_2 {
    public final boolean includeInherited;

    public NeighborsByFlag(boolean includeInherited) {
        this.includeInherited = includeInherited;
    }

    @Override
    public Iterable getNeighbors(Object node) {
        // Any node of another type fails here with a ClassCastException.
        CallableMemberDescriptor descriptor = (CallableMemberDescriptor)node;
        return DescriptorNeighbors.memberNeighborsOf(this.includeInherited, descriptor);
    }
}
