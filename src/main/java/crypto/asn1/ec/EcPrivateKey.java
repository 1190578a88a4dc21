/*
 * Holds an EC private key as a DER sequence: version integer 1, the key octets, then optional
 * tagged [0] parameters and [1] public key. Two constructors build that sequence and one wraps a
 * given sequence unchecked. The getters read from whichever sequence is stored.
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

public class EcPrivateKey extends ASN1Object {
   public ASN1Sequence sequence;

   public EcPrivateKey(BigInteger key, ASN1Encodable parameters) {
      this(key, (n0_2)null, parameters);
   }

   public EcPrivateKey(BigInteger key, n0_2 publicKey, ASN1Encodable parameters) {
      // The unsigned form drops the sign byte that BigInteger.toByteArray would add, so key 255
      // becomes the single byte 0xFF, and the length varies with the key's size.
      byte[] keyBytes = BigIntegers.asUnsignedByteArray(key);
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

   public EcPrivateKey(ASN1Sequence sequence) {
      this.sequence = sequence;
   }

   // Returns the content of the tagged element with the given tag number, or null if absent.
   private ASN1Primitive getTaggedObject(int tagNo) {
      // Scans every element; the version and key elements are skipped because they are not tagged.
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
      // Assumes element 1 is an octet string, as the building constructors place it. Signum 1
      // keeps the value positive, so the byte 0xFF reads back as 255, not -1.
      ASN1OctetString octets = (ASN1OctetString)this.sequence.getObjectAt(1);
      return new BigInteger(1, octets.getOctets());
   }

   public n0_2 getPublicKey() {
      return (n0_2)this.getTaggedObject(1);
   }

   @Override
   public ASN1Primitive toASN1Primitive() {
      return this.sequence;
   }
}
