/*
 * Pairs a version with a tree digest algorithm. It can be built from a digest, which sets version
 * 0, or parsed from a two-element sequence, and it encodes back to that same two-element sequence.
 */
package crypto.keys.asn1;

import org.bouncycastle.asn1.g_2;
import org.bouncycastle.asn1.l_2;
import org.bouncycastle.asn1.m_2;
import org.bouncycastle.asn1.s0_2;

import asn1.EncodableObject;
import asn1.EncodableVector;
import digest.DigestAlgorithm;

public class TreeDigestInfo extends EncodableObject {

    private final g_2 version;

    private final DigestAlgorithm treeDigest;

    /**
     * Reads position 0 as the version and position 1 as the digest, the same order toASN1Primitive
     * writes.
     */
    private TreeDigestInfo(
            m_2 seq) {
        version = g_2.getInstance(seq.getObjectAt(0));
        treeDigest = DigestAlgorithm.getInstance(seq.getObjectAt(1));
    }

    /**
     * Returns an existing instance unchanged and null for null. Any other object is converted and
     * parsed.
     */
    public static final TreeDigestInfo getInstance(
            Object obj) {
        if (obj instanceof TreeDigestInfo) {
            return (TreeDigestInfo) obj;
        } else if (obj != null) {
            return new TreeDigestInfo(m_2.getInstance(obj));
        }

        return null;
    }

    public DigestAlgorithm getTreeDigest() {
        return treeDigest;
    }

    /**
     * <pre>
     * Sequence{
     *     version INTEGER
     *     treeDigest }
     * </pre>
     */
    @Override
    public l_2 toASN1Primitive() {
        EncodableVector v = new EncodableVector();

        // The order must match the parsing indices used by the private constructor.
        v.add(version);
        v.add(treeDigest);

        return new s0_2(v);
    }

    public TreeDigestInfo(DigestAlgorithm treeDigest) {
        this.version = new g_2(0);
        this.treeDigest = treeDigest;
    }
}
