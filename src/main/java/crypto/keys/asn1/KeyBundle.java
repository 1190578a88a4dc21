package crypto.keys.asn1;

import org.bouncycastle.asn1.g_2;
import org.bouncycastle.asn1.i_2;
import org.bouncycastle.asn1.l_2;
import org.bouncycastle.asn1.o0_2;
import org.bouncycastle.asn1.s0_2;

import asn1.EncodableObject;
import asn1.EncodableVector;
import params.ParameterSet;
import arrayutil.ArrayUtils;

/**
 * This class represents a key bundle
 * and consists of an array of public keys, a seed value,
 * tree nodes, tree root, indices and own parameters.
 */
public class KeyBundle extends EncodableObject {

    /**
     * Written as the first field of the outer sequence.
     */
    private g_2 version = new g_2(1);
    private i_2 defaultVersion;
    private byte[][] publicKeys;
    private byte[] seed;
    private byte[][] treeNodes;
    private byte[] root;
    private byte[] leafIndexes;
    private ParameterSet[] parameters;

    // Constructor
    public KeyBundle(short[][] publicKeys, short[] seed, short[][] treeNodes,
                     short[] root, int[] indices, ParameterSet[] ownParameters) {

        // convert...
        this.publicKeys = ArrayUtils.convertArray(publicKeys);
        this.seed = ArrayUtils.convertArray(seed);
        this.treeNodes = ArrayUtils.convertArray(treeNodes);
        this.root = ArrayUtils.convertArray(root);
        // All indices become one byte array, which is encoded below as a single element rather
        // than one element per index.
        this.leafIndexes = ArrayUtils.convertIntArray(indices);
        // The caller's array is kept by reference, so later changes to it show up in the encoding.
        this.parameters = ownParameters;
    }

    // public key bundle 을 ASN1 형태로 인코딩한다.
    @Override
    public l_2 toASN1Primitive() {
        // Field order is version, publicKeys, seed, treeNodes, root, leafIndexes, parameters; a
        // reader relies on these positions.
        EncodableVector result = new EncodableVector();
        result.add(version == null ? defaultVersion : version);

        // make and decorate publicKeys
        EncodableVector publicKeysEncodedAsn = new EncodableVector();
        // One element per public key row; an empty array gives an empty sequence, not a missing
        // field.
        for (int i = 0; i < publicKeys.length; i++) {
            publicKeysEncodedAsn.add(new o0_2(publicKeys[i]));
        }
        result.add(new s0_2(publicKeysEncodedAsn));

        // make and decorate ASN1 for seeds
        EncodableVector seedEncodedAsn = new EncodableVector();
        // Seed, root and leafIndexes are each wrapped in their own one-element sequence, unlike
        // the per-row sequences for publicKeys and treeNodes.
        seedEncodedAsn.add(new o0_2(seed));
        result.add(new s0_2(seedEncodedAsn));

        // make and ASN encoding for treeNodes
        EncodableVector treeNodesEncodedAsn = new EncodableVector();
        for (int i = 0; i < treeNodes.length; i++) {
            treeNodesEncodedAsn.add(new o0_2(treeNodes[i]));
        }
        result.add(new s0_2(treeNodesEncodedAsn));

        // make and ASN encoding for root
        EncodableVector rootEncodedAsn = new EncodableVector();
        rootEncodedAsn.add(new o0_2(root));
        result.add(new s0_2(rootEncodedAsn));

        // make and ASN encoding for leafIndexes
        EncodableVector leafIndexesEncodedAsn = new EncodableVector();
        leafIndexesEncodedAsn.add(new o0_2(leafIndexes));
        result.add(new s0_2(leafIndexesEncodedAsn));

        EncodableVector parametersEncodedAsn = new EncodableVector();
        // a non-empty parameter array cannot be encoded and fails here
        if (parameters.length > 0) {
            new EncodableVector();
            ParameterSet firstParameter = parameters[0];
            throw null;
        }
        // With no parameters an empty sequence is still appended, so the outer sequence keeps all
        // seven fields.
        result.add(new s0_2(parametersEncodedAsn));

        return new s0_2(result);
    }
}
