/*
 * Holds an EC private key as a DER sequence of version 1, a key octet string zero-padded to a
 * length derived from a bit size, and optional [0] parameters and [1] public key. getInstance
 * converts or reuses its input, the constructors build or wrap a sequence, and the getters read
 * from it.
 */
package crypto.asn1.ec;

import java.math.BigInteger;
import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.util.BigIntegers;
import zl.n0_2;

public class FixedLengthEcPrivateKey extends ASN1Object {
   public ASN1Sequence sequence;

   public static FixedLengthEcPrivateKey getInstance(Object source) {
      FixedLengthEcPrivateKey result;
      // An existing instance is returned unchanged and null maps to null. Anything else goes
      // through ASN1Sequence.getInstance, which throws IllegalArgumentException for input it
      // cannot read as a sequence.
      if (source instanceof FixedLengthEcPrivateKey) {
         result = (FixedLengthEcPrivateKey)source;
      } else {
         result = source != null ? new FixedLengthEcPrivateKey(ASN1Sequence.getInstance(source)) : null;
      }

      return result;
   }

   public FixedLengthEcPrivateKey(int bitLength, BigInteger key, ASN1Encodable parameters) {
      this(bitLength, key, (n0_2)null, parameters);
   }

   /**
    * keyBytes gets (bitLength + 7) / 8 bytes, rounding up: 256 gives 32 and 521 gives 66. With
    * bitLength 256, key 1 is stored as 31 zero bytes followed by 0x01.
    */
   public FixedLengthEcPrivateKey(int bitLength, BigInteger key, n0_2 publicKey, ASN1Encodable parameters) {
      // key bytes are padded to the byte length of the given bit length
      byte[] keyBytes = BigIntegers.asUnsignedByteArray((bitLength + 7) / 8, key);
      ASN1EncodableVector vector = new ASN1EncodableVector();
      vector.add(new ASN1Integer(1L));
      vector.add(new DEROctetString(keyBytes));
      if (parameters != null) {
         vector.add(new DERTaggedObject(true, 0, parameters));
      }

      if (publicKey != null) {
         vector.add(new DERTaggedObject(true, 1, publicKey));
      }

      this.sequence = new DERSequence(vector);
   }

   public FixedLengthEcPrivateKey(ASN1Sequence sequence) {
      this.sequence = sequence;
   }

   // Returns the content of the tagged element with the given tag number, or null if absent.
   public final ASN1Primitive getTaggedObject(int tagNo) {
      // Stops at the first matching tagged element; the version and key elements are passed over
      // because they are not tagged.
      Enumeration objects = this.sequence.getObjects();

      while(objects.hasMoreElements()) {
         ASN1Encodable element = (ASN1Encodable)objects.nextElement();
         if (element instanceof ASN1TaggedObject) {
            ASN1TaggedObject tagged = (ASN1TaggedObject)element;
            if (tagged.getTagNo() == tagNo) {
               return tagged.getObject().toASN1Primitive();
            }
         }
      }

      return null;
   }

   public BigInteger getKey() {
      ASN1OctetString octets = (ASN1OctetString)this.sequence.getObjectAt(1);
      // Leading zero padding does not change the value, so the 32-byte form of 1 reads back as 1;
      // signum 1 keeps values whose first byte has the high bit set positive.
      return new BigInteger(1, octets.getOctets());
   }

   public n0_2 getPublicKey() {
      // Returns null when no [1] element exists; a [1] element of another type fails the cast.
      return (n0_2)this.getTaggedObject(1);
   }

   @Override
   public ASN1Primitive toASN1Primitive() {
      return this.sequence;
   }
}
