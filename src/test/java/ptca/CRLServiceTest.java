/*
 * Tests CRLService with software and HSM roots from CACertificateServiceTest. Each CRL lists
 * serials 10 and 11. The shared helper parses the CRL, verifies it with the root public key,
 * checks the issuer name, and confirms that both serials appear and nothing else. The software
 * test also checks the reason stored for serial 11.
 */
package ptca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x509.CRLReason;
import org.junit.Test;

public class CRLServiceTest {

	private static final Date NOW = new Date();
	/**
	 * NEXT is one day later: 24 * 60 * 60 * 1000 = 86,400,000 ms.
	 */
	private static final Date NEXT = new Date(NOW.getTime() + 86400000L);
	private static final List<RevokedInfo> REVOKED = Arrays.asList(
			new RevokedInfo(BigInteger.valueOf(10), NOW, CRLReason.keyCompromise),
			new RevokedInfo(BigInteger.valueOf(11), NOW, CRLReason.superseded));

	private static X509CRL assertSignedByAndListsBoth(byte[] encoded, X509Certificate issuer) throws Exception {
		X509CRL crl = (X509CRL) CertificateFactory.getInstance("X.509", "BC").generateCRL(new ByteArrayInputStream(encoded));
		crl.verify(issuer.getPublicKey(), "BC");
		assertEquals(issuer.getSubjectX500Principal(), crl.getIssuerX500Principal());
		// Exactly two entries are expected, so an extra or a missing entry fails.
		assertEquals(2, crl.getRevokedCertificates().size());
		assertNotNull(crl.getRevokedCertificate(BigInteger.valueOf(10)));
		assertNotNull(crl.getRevokedCertificate(BigInteger.valueOf(11)));
		return crl;
	}

	@Test
	public void softwareKeySignsCrl() throws Exception {
		String dn = "CN=CRL Root CA, OU=pkiteam, O=examplecorp, C=kr";
		CACertificateService root = CACertificateServiceTest.makeRoot(1, dn, "RSA", "2048", "SHA256withRSA");
		X509Certificate rootCert = CACertificateServiceTest.parse(root.getCACertificate());

		byte[] crl = new CRLService(1, null).makeCRL(dn, null, NOW, NEXT, REVOKED, root.getCAPrivateKey(),
				rootCert.getPublicKey().getEncoded(), rootCert.getSerialNumber(), "RSA", "SHA256withRSA", BigInteger.valueOf(7), null);
		X509CRL parsed = assertSignedByAndListsBoth(crl, rootCert);
		// The ordinals of the Java CRLReason enum follow the RFC 5280 reason codes, so the ordinal
		// of the parsed reason can be compared with the BouncyCastle constant.
		assertEquals(CRLReason.superseded, parsed.getRevokedCertificate(BigInteger.valueOf(11)).getRevocationReason().ordinal());
	}

	@Test
	public void hsmKeySignsCrlUnderRootAlias() throws Exception {
		String dn = "CN=CRL HSM Root CA, OU=pkiteam, O=examplecorp, C=kr";
		CACertificateService root = CACertificateServiceTest.makeRoot(2, dn, "ECDSA", "secp256r1", "SHA256withECDSA");
		X509Certificate rootCert = CACertificateServiceTest.parse(root.getCACertificate());

		// The HSM path is given only the alias, the root's subject DN as getName() renders it; the
		// key bytes, public key and key algorithm are null.
		byte[] crl = new CRLService(2, "1234").makeCRL(dn, rootCert.getSubjectDN().getName(), NOW, NEXT, REVOKED, null, null,
				rootCert.getSerialNumber(), null, "SHA256withECDSA", BigInteger.ONE, CACertificateServiceTest.CRLDP);
		assertSignedByAndListsBoth(crl, rootCert);
	}
}
