/*
 * Tests CertificateService in two areas. First, the CertificateInfo fields read from service-made
 * EC and RSA roots and from a version 1 certificate that has no extensions. Second, the CAContext
 * built from key bytes or from an HSM password. Both contexts go through assertContext, which
 * checks the serial sequence starting at 100, the CRL numbers 1 and 2, a signature that verifies
 * both in the session and with the JCA, rejection after one data bit is flipped, the stored policy
 * instance and the CA certificate bytes.
 */
package ptca;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509v1CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;

public class CertificateServiceTest {

	/**
	 * The session takes the algorithm as a dotted OID, so the name is converted once.
	 */
	private static final String SHA256_WITH_ECDSA = PTAlgorithmIdentifier.getAlgorithmIdentifier("SHA256withECDSA").getAlgorithm().getId();
	/**
	 * The policy dates do not matter; the tests only check that this same instance comes back.
	 */
	private static final IssuePolicyInfo POLICY = new IssuePolicyInfo(new Date(), new Date(), "OU=pkiteam, O=examplecorp, C=kr",
			KeyUsage.digitalSignature, CACertificateServiceTest.CRLDP, true, true);

	@Test
	public void ecCertificateInfo() throws Exception {
		CACertificateService root = CACertificateServiceTest.makeRoot(1, "CN=EC Root CA, O=examplecorp, C=kr", "ECDSA", "secp256r1", "SHA256withECDSA");
		CertificateInfo info = CertificateService.getCertificateInfo(root.getCACertificate());
		assertEquals("ECC (256 Bits)", info.getPublicKey());
		assertEquals("prime256v1", info.getPublicKeyParam());
		assertEquals("SHA256", info.getSigHashAlgorithm());
		assertEquals("CN=EC Root CA,O=examplecorp,C=kr", info.getSubject());
		// A service-made root carries the keyCertSign and cRLSign bits, shown with their hex value
		// in parentheses.
		assertEquals("keyCertSign, cRLSign (06)", info.getKeyUsage());
	}

	@Test
	public void rsaCertificateInfoShowsSkiAsAkiKeyId() throws Exception {
		CACertificateService root = CACertificateServiceTest.makeRoot(1, "CN=RSA Root CA, O=examplecorp, C=kr", "RSA", "2048", "SHA256withRSA");
		CertificateInfo info = CertificateService.getCertificateInfo(root.getCACertificate());
		assertEquals("RSA (2048 Bits)", info.getPublicKey());
		// Serial 1 is shown as two hex digits.
		assertEquals("01", info.getSerialNumber());
		// 59 characters fit a 20-byte identifier written as 20 two-digit hex pairs with 19
		// separators: 40 + 19 = 59.
		assertEquals(59, info.getSubjectKeyIdentifier().length());
		// The root's authority key is its own key, so the AKI is shown as "KeyID=" followed by the
		// SKI text.
		assertEquals("KeyID=" + info.getSubjectKeyIdentifier(), info.getAuthorityKeyIdentifier());
	}

	@Test
	public void certificateWithoutSkiLeavesItNull() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", "BC");
		generator.initialize(256);
		KeyPair keyPair = generator.generateKeyPair();
		X500Name name = new X500Name("C=kr, CN=Version 1");
		// A version 1 certificate carries no extensions, so it has no SKI to report.
		byte[] certificate = new JcaX509v1CertificateBuilder(name, BigInteger.TEN, new Date(), new Date(), name, keyPair.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withECDSA").setProvider("BC").build(keyPair.getPrivate())).getEncoded();
		CertificateInfo info = CertificateService.getCertificateInfo(certificate);
		// The name is shown without spaces after the commas, and for this certificate the RDNs
		// come out in the other order.
		assertEquals("CN=Version 1,C=kr", info.getSubject());
		assertNull(info.getSubjectKeyIdentifier());
	}

	private static void assertContext(CAContext context, byte[] caCertificate) throws Exception {
		assertEquals(BigInteger.valueOf(100), context.issueCertificateSerial());
		// issueNextCertificateSerial advances first and then returns, so 100 becomes 101, and the
		// current serial reads 101 afterwards.
		assertEquals(BigInteger.valueOf(101), context.issueNextCertificateSerial());
		assertEquals(BigInteger.valueOf(101), context.issueCertificateSerial());
		// A fresh context starts its CRL numbers at 1.
		assertEquals(BigInteger.ONE, context.issueNextCRLSerial());
		assertEquals(BigInteger.valueOf(2), context.issueNextCRLSerial());

		byte[] data = "to be signed".getBytes("UTF-8");
		byte[] signature = context.getCryptoSession().sign(SHA256_WITH_ECDSA, data);
		assertTrue(context.getCryptoSession().verify(SHA256_WITH_ECDSA, signature, data));
		Signature verifier = Signature.getInstance("SHA256withECDSA", "BC");
		// The signature must also verify with the plain JCA and the certificate's public key,
		// which shows the session signs with the CA key.
		verifier.initVerify(CACertificateServiceTest.parse(caCertificate).getPublicKey());
		verifier.update(data);
		assertTrue(verifier.verify(signature));
		// Flipping one bit of the data must make the session's verify return false.
		data[0] ^= 1;
		assertTrue(!context.getCryptoSession().verify(SHA256_WITH_ECDSA, signature, data));

		// The policy ID argument is ignored, so the exact POLICY instance comes back.
		assertSame(POLICY, context.getIssuePolicy(new DefaultPolicy("device-1")));
		assertArrayEquals(caCertificate, context.getCACertificate());
	}

	@Test
	public void contextWithKeyBytes() throws Exception {
		CACertificateService root = CACertificateServiceTest.makeRoot(1, "CN=Context Root CA, C=kr", "ECDSA", "secp256r1", "SHA256withECDSA");
		// The context is built from the certificate and the root's PKCS#8 key bytes.
		CertificateService service = new CertificateService(root.getCACertificate(), root.getCAPrivateKey(), BigInteger.valueOf(100), POLICY);
		assertContext(service.getContext(), root.getCACertificate());
	}

	@Test
	public void contextWithPasswordThroughHsm() throws Exception {
		CACertificateService root = CACertificateServiceTest.makeRoot(2, "CN=Context HSM Root CA, C=kr", "ECDSA", "secp256r1", "SHA256withECDSA");
		// The context is built from the HSM password; the key is found under the root's subject
		// DN.
		CertificateService service = new CertificateService(root.getCACertificate(), "1234", BigInteger.valueOf(100), POLICY);
		assertContext(service.getContext(), root.getCACertificate());
	}
}
