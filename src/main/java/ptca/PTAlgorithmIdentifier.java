/*
 * Maps signature algorithm names to Bouncy Castle AlgorithmIdentifier objects, and maps dotted OID
 * strings back to names. getAlgorithmIdentifier matches a fixed list of RSA, RIPEMD-RSA, ECDSA and
 * RSA-PSS names without regard to case. getAlgorithmName turns an OID back into one name in the
 * mixed case shown here. Both throw RuntimeException for anything outside their lists. The two
 * directions are not exact inverses: "ECDSA" comes back as "SHA1withECDSA", and every PSS OID
 * comes back as "SHA256withRSAandMGF1".
 */
package ptca;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.teletrust.TeleTrusTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;

public class PTAlgorithmIdentifier {

	/**
	 * 알고리즘 이름에 대한 AlgorithmIdentifier를 구한다.
	 */
	public static AlgorithmIdentifier getAlgorithmIdentifier(String algorithmName) {
		// The PSS branch returns and the unknown-name branch throws before this variable is read,
		// so it is never null when used.
		ASN1ObjectIdentifier signatureAlgorithm = null;

		// Every call prints the requested name to standard output.
		System.out.println("ca signature : " + algorithmName);

		if ("SHA1withRSA".equalsIgnoreCase(algorithmName)) {
			signatureAlgorithm = PKCSObjectIdentifiers.sha1WithRSAEncryption;
		} else if ("SHA224withRSA".equalsIgnoreCase(algorithmName)) {
			signatureAlgorithm = PKCSObjectIdentifiers.sha224WithRSAEncryption;
		} else if ("SHA256withRSA".equalsIgnoreCase(algorithmName)) {
			signatureAlgorithm = PKCSObjectIdentifiers.sha256WithRSAEncryption;
		} else if ("SHA384withRSA".equalsIgnoreCase(algorithmName)) {
			signatureAlgorithm = PKCSObjectIdentifiers.sha384WithRSAEncryption;
		} else if ("SHA512withRSA".equalsIgnoreCase(algorithmName)) {
			signatureAlgorithm = PKCSObjectIdentifiers.sha512WithRSAEncryption;
		} else if ("MD2withRSA".equalsIgnoreCase(algorithmName)) {
			signatureAlgorithm = PKCSObjectIdentifiers.md2WithRSAEncryption;
		} else if ("MD5withRSA".equalsIgnoreCase(algorithmName)) {
			signatureAlgorithm = PKCSObjectIdentifiers.md5WithRSAEncryption;
		} else if ("RIPEMD128withRSA".equalsIgnoreCase(algorithmName)) {
			signatureAlgorithm = TeleTrusTObjectIdentifiers.rsaSignatureWithripemd128;
		} else if ("RIPEMD160withRSA".equalsIgnoreCase(algorithmName)) {
			signatureAlgorithm = TeleTrusTObjectIdentifiers.rsaSignatureWithripemd160;
		} else if ("RIPEMD256withRSA".equalsIgnoreCase(algorithmName)) {
			signatureAlgorithm = TeleTrusTObjectIdentifiers.rsaSignatureWithripemd256;
		} else if ("SHA1withECDSA".equalsIgnoreCase(algorithmName) || "ECDSA".equalsIgnoreCase(algorithmName)) {
			signatureAlgorithm = X9ObjectIdentifiers.ecdsa_with_SHA1;
		} else if ("SHA224withECDSA".equalsIgnoreCase(algorithmName)) {
			signatureAlgorithm = X9ObjectIdentifiers.ecdsa_with_SHA224;
		} else if ("SHA256withECDSA".equalsIgnoreCase(algorithmName)) {
			signatureAlgorithm = X9ObjectIdentifiers.ecdsa_with_SHA256;
		} else if ("SHA384withECDSA".equalsIgnoreCase(algorithmName)) {
			signatureAlgorithm = X9ObjectIdentifiers.ecdsa_with_SHA384;
		} else if ("SHA512withECDSA".equalsIgnoreCase(algorithmName)) {
			signatureAlgorithm = X9ObjectIdentifiers.ecdsa_with_SHA512;
		} else if ("SHA1withRSAandMGF1".equalsIgnoreCase(algorithmName)
				|| "SHA256withRSAandMGF1".equalsIgnoreCase(algorithmName)
				|| "SHA384withRSAandMGF1".equalsIgnoreCase(algorithmName)
				|| "SHA512withRSAandMGF1".equalsIgnoreCase(algorithmName)) {
			// The PSS OID carries its parameters: the digest, MGF1 over the same digest and a salt
			// as long as the digest, as BC's signature of that name uses.
			return new DefaultSignatureAlgorithmIdentifierFinder().find(algorithmName);
		} else {
			// Names are compared without trimming, so a name with surrounding spaces also ends
			// here.
			throw new RuntimeException("Unsupported algorithm " + algorithmName);
		}
		// The other algorithms are built with the OID only, with no parameters field.
		return new AlgorithmIdentifier(signatureAlgorithm);	
	}

	/**
	 * Compares against dotted OID strings, so "1.2.840.113549.1.1.11" gives "SHA256withRSA". A
	 * null or unknown identifier matches nothing and throws.
	 */
	public static String getAlgorithmName(String identifier) {
		if (PKCSObjectIdentifiers.sha1WithRSAEncryption.getId().equals(identifier)) {
			return "SHA1withRSA";
		} else if (PKCSObjectIdentifiers.sha224WithRSAEncryption.getId().equals(identifier)) {
			return "SHA224withRSA";
		} else if (PKCSObjectIdentifiers.sha256WithRSAEncryption.getId().equals(identifier)) {
			return "SHA256withRSA";
		} else if (PKCSObjectIdentifiers.sha384WithRSAEncryption.getId().equals(identifier)) {
			return "SHA384withRSA";
		} else if (PKCSObjectIdentifiers.sha512WithRSAEncryption.getId().equals(identifier)) {
			return "SHA512withRSA";
		} else if (PKCSObjectIdentifiers.md2WithRSAEncryption.getId().equals(identifier)) {
			return "MD2withRSA";
		} else if (PKCSObjectIdentifiers.md5WithRSAEncryption.getId().equals(identifier)) {
			return "MD5withRSA";
		} else if (TeleTrusTObjectIdentifiers.rsaSignatureWithripemd128.getId().equals(identifier)) {
			return "RIPEMD128withRSA";
		} else if (TeleTrusTObjectIdentifiers.rsaSignatureWithripemd160.getId().equals(identifier)) {
			return "RIPEMD160withRSA";
		} else if (TeleTrusTObjectIdentifiers.rsaSignatureWithripemd256.getId().equals(identifier)) {
			return "RIPEMD256withRSA";
		} else if (X9ObjectIdentifiers.ecdsa_with_SHA1.getId().equals(identifier)) {
			return "SHA1withECDSA";
		} else if (X9ObjectIdentifiers.ecdsa_with_SHA224.getId().equals(identifier)) {
			return "SHA224withECDSA";
		} else if (X9ObjectIdentifiers.ecdsa_with_SHA256.getId().equals(identifier)){
			return "SHA256withECDSA";
		} else if (X9ObjectIdentifiers.ecdsa_with_SHA384.getId().equals(identifier)) {
			return "SHA384withECDSA";
		} else if (X9ObjectIdentifiers.ecdsa_with_SHA512.getId().equals(identifier)) {
			return "SHA512withECDSA";
		} else if (PKCSObjectIdentifiers.id_RSASSA_PSS.getId().equals(identifier)) {
			return "SHA256withRSAandMGF1";
		} else {
			throw new RuntimeException("Unsupported algorithm " + identifier);
		}
	}
}
