/*
 * Holds a tree's height, node values, authentication path and seed, each converted from short
 * arrays at construction. It encodes them as one sequence of five elements: version, height, the
 * nodes, the auth path and the seed, with the last three each wrapped in their own nested
 * sequence.
 */
package crypto.keys.asn1;

import org.bouncycastle.asn1.g_2;
import org.bouncycastle.asn1.i_2;
import org.bouncycastle.asn1.l_2;
import org.bouncycastle.asn1.o0_2;
import org.bouncycastle.asn1.s0_2;

import asn1.EncodableObject;
import asn1.EncodableVector;
import arrayutil.ArrayUtils;

/**
 * This class represents tree parameters
 * and consists of height of tree, tree nodes, authentication path
 * and a seed value.
 */
public class HashTreeParams extends EncodableObject {

    /**
     * Starts at 0; defaultVersion is used only if version is null.
     */
    private g_2 version = new g_2(0);
    private i_2 defaultVersion;
    private g_2 height;
    private byte[][] nodes;
    private byte[][] authPath;
    private byte[] seed;

    // Constructor
    public HashTreeParams(int _H, short[][] packedNodes, short[][] packedAuthPath, short[] packedSeed) {
        this.height = new g_2(_H);
        // Each row of packedNodes becomes one byte array, which keeps the row order for encoding.
        this.nodes = ArrayUtils.convertArray(packedNodes);
        this.authPath = ArrayUtils.convertArray(packedAuthPath);
        this.seed = ArrayUtils.convertArray(packedSeed);
    }

    @Override
    public l_2 toASN1Primitive() {
        EncodableVector result = new EncodableVector();

        result.add(version == null ? defaultVersion : version);
        result.add(height);

        // make ASN1Encoding for tree nodes
        EncodableVector treeNodeEncodedAsn = new EncodableVector();
        // One element per node, in array order, so a decoder can rebuild the nodes by position.
        for (int i = 0; i < nodes.length; i++) {
            treeNodeEncodedAsn.add(new o0_2(nodes[i]));
        }
        result.add(new s0_2(treeNodeEncodedAsn));

        // make ASN1Encoding for authentication path
        EncodableVector authPathEncodedAsn = new EncodableVector();
        for (int i = 0; i < authPath.length; i++) {
            authPathEncodedAsn.add(new o0_2(authPath[i]));
        }
        result.add(new s0_2(authPathEncodedAsn));

        // make ASN1Encoding for seed
        EncodableVector seedEncodedAsn = new EncodableVector();
        // The seed is wrapped alone in a one-element sequence, matching the shape of the other
        // fields.
        seedEncodedAsn.add(new o0_2(seed));
        result.add(new s0_2(seedEncodedAsn));

        return new s0_2(result);
    }

}
