/*
 * Declares object identifier constants as interface fields, so each is implicitly public, static
 * and final and is created once when the interface is initialized. Most are built by appending
 * arcs to one of two roots with branch. Two are copied from fields of another type.
 */
package crypto.asn1.ec;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface SecgObjectIds {
   /**
    * The branched constants below read this root during initialization, so it must stay declared
    * above them.
    */
   ASN1ObjectIdentifier secgRoot = new ASN1ObjectIdentifier("1.3.132.0");
   /**
    * branch appends the given arcs to the root, so secgArc1 is 1.3.132.0.1 and secgArc39 is
    * 1.3.132.0.39; the numeric suffix of each name matches its final arc.
    */
   ASN1ObjectIdentifier secgArc1 = secgRoot.branch("1");
   ASN1ObjectIdentifier secgArc2 = secgRoot.branch("2");
   ASN1ObjectIdentifier secgArc3 = secgRoot.branch("3");
   ASN1ObjectIdentifier secgArc4 = secgRoot.branch("4");
   ASN1ObjectIdentifier secgArc5 = secgRoot.branch("5");
   ASN1ObjectIdentifier secgArc6 = secgRoot.branch("6");
   ASN1ObjectIdentifier secgArc7 = secgRoot.branch("7");
   ASN1ObjectIdentifier secgArc8 = secgRoot.branch("8");
   ASN1ObjectIdentifier secgArc9 = secgRoot.branch("9");
   ASN1ObjectIdentifier secgArc10 = secgRoot.branch("10");
   ASN1ObjectIdentifier secgArc15 = secgRoot.branch("15");
   ASN1ObjectIdentifier secgArc16 = secgRoot.branch("16");
   ASN1ObjectIdentifier secgArc17 = secgRoot.branch("17");
   ASN1ObjectIdentifier secgArc22 = secgRoot.branch("22");
   ASN1ObjectIdentifier secgArc23 = secgRoot.branch("23");
   ASN1ObjectIdentifier secgArc24 = secgRoot.branch("24");
   ASN1ObjectIdentifier secgArc25 = secgRoot.branch("25");
   ASN1ObjectIdentifier secgArc26 = secgRoot.branch("26");
   ASN1ObjectIdentifier secgArc27 = secgRoot.branch("27");
   ASN1ObjectIdentifier secgArc28 = secgRoot.branch("28");
   ASN1ObjectIdentifier secgArc29 = secgRoot.branch("29");
   ASN1ObjectIdentifier secgArc30 = secgRoot.branch("30");
   ASN1ObjectIdentifier secgArc31 = secgRoot.branch("31");
   ASN1ObjectIdentifier secgArc32 = secgRoot.branch("32");
   ASN1ObjectIdentifier secgArc33 = secgRoot.branch("33");
   ASN1ObjectIdentifier secgArc34 = secgRoot.branch("34");
   ASN1ObjectIdentifier secgArc35 = secgRoot.branch("35");
   ASN1ObjectIdentifier secgArc36 = secgRoot.branch("36");
   ASN1ObjectIdentifier secgArc37 = secgRoot.branch("37");
   ASN1ObjectIdentifier secgArc38 = secgRoot.branch("38");
   ASN1ObjectIdentifier secgArc39 = secgRoot.branch("39");
   /**
    * These two take the values of constants declared elsewhere, so they refer to those objects and
    * are not derived from the roots here.
    */
   ASN1ObjectIdentifier aliasedPrimary = mm.m_2.z3;
   ASN1ObjectIdentifier aliasedSecondary = mm.m_2.F3;
   ASN1ObjectIdentifier secgRootV1 = new ASN1ObjectIdentifier("1.3.132.1");
   /**
    * A dotted argument appends two arcs at once: secgSub11_0 is 1.3.132.1.11.0 and secgSub16_3 is
    * 1.3.132.1.16.3, with the name giving both arcs.
    */
   ASN1ObjectIdentifier secgSub11_0 = secgRootV1.branch("11.0");
   ASN1ObjectIdentifier secgSub11_1 = secgRootV1.branch("11.1");
   ASN1ObjectIdentifier secgSub11_2 = secgRootV1.branch("11.2");
   ASN1ObjectIdentifier secgSub11_3 = secgRootV1.branch("11.3");
   ASN1ObjectIdentifier secgSub14_0 = secgRootV1.branch("14.0");
   ASN1ObjectIdentifier secgSub14_1 = secgRootV1.branch("14.1");
   ASN1ObjectIdentifier secgSub14_2 = secgRootV1.branch("14.2");
   ASN1ObjectIdentifier secgSub14_3 = secgRootV1.branch("14.3");
   ASN1ObjectIdentifier secgSub15_0 = secgRootV1.branch("15.0");
   ASN1ObjectIdentifier secgSub15_1 = secgRootV1.branch("15.1");
   ASN1ObjectIdentifier secgSub15_2 = secgRootV1.branch("15.2");
   ASN1ObjectIdentifier secgSub15_3 = secgRootV1.branch("15.3");
   ASN1ObjectIdentifier secgSub16_0 = secgRootV1.branch("16.0");
   ASN1ObjectIdentifier secgSub16_1 = secgRootV1.branch("16.1");
   ASN1ObjectIdentifier secgSub16_2 = secgRootV1.branch("16.2");
   ASN1ObjectIdentifier secgSub16_3 = secgRootV1.branch("16.3");
}
