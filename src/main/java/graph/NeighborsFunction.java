/*
 * Adapts DescriptorGraph.neighbors to the traversal's Neighbors callback; every node passed in
 * must be a NodeDescriptor, or the cast fails.
 */
package graph;

import descriptors.NodeDescriptor;
import traversal.GraphTraversal;

class NeighborsFunction implements GraphTraversal.Neighbors {
    public static final NeighborsFunction INSTANCE = new NeighborsFunction();

    public NeighborsFunction() {
    }

    @Override
    public Iterable getNeighbors(Object current) {
        return DescriptorGraph.neighbors((NodeDescriptor) current);
    }
}
