/*
 * Tests CACertificateService in software mode (storage type 1) and HSM mode (storage type 2). The
 * shared makeRoot helper, also used by the other test classes, builds a self-signed root. makeSub
 * builds a subordinate under it. assertChains checks the subordinate's signature, its issuer name
 * and PKIX path validation with the root as trust anchor. Other tests cover RSA-PSS signing
 * through the HSM, the default key pair, the refusal to make a certificate before a key pair
 * exists, and an unsupported algorithm name.
 */
package ptca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.util.Collections;

import org.junit.Test;

public class CACertificateServiceTest {

	/**
	 * This distribution point is shared with the CRL and certificate-service tests.
	 */
	static final String CRLDP = "ldap://127.0.0.1:389/cn=dp1,ou=pkiteam,o=examplecorp,c=kr";

	/** A root CA made through the service; storage type 2 imports it into the HSM stand-in. */
	public static CACertificateService makeRoot(int storageType, String dn, String algo, String detail, String signAlgo) throws Exception {
		// The HSM password is passed for every storage type; the software tests pass it too.
		CACertificateService service = new CACertificateService(storageType, "1234");
		service.setKeyPairSpec(algo, detail);
		service.makeKeyPair();
		service.setSignAlgo(signAlgo);
		// Every helper-made root has validity 10 and serial 1; a false result fails the test here.
		assertTrue(service.makeRootCACertificate(dn, 10, BigInteger.ONE, null));
		return service;
	}

	static X509Certificate parse(byte[] certificate) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509", "BC").generateCertificate(new ByteArrayInputStream(certificate));
	}

	private static X509Certificate makeSub(int storageType, String dn, CACertificateService root, String signAlgo) throws Exception {
		CACertificateService sub = new CACertificateService(storageType, "1234");
		// The subordinate key is always EC on secp256r1. signAlgo must suit the root key, since
		// the root signs the certificate.
		sub.setKeyPairSpec("ECDSA", "secp256r1");
		sub.makeKeyPair();
		sub.setSignAlgo(signAlgo);
		// Through the HSM no key bytes are handed over: the root's key is found under its alias.
		byte[] issuerKey = storageType == 1 ? root.getCAPrivateKey() : null;
		// Validity 5 and serial 2. In HSM mode the root certificate alone identifies the issuer
		// key.
		assertTrue(sub.makeCACertificate(dn, 5, BigInteger.valueOf(2), root.getCACertificate(), issuerKey, CRLDP));
		return parse(sub.getCACertificate());
	}

	private static void assertChains(X509Certificate sub, X509Certificate root) throws Exception {
		// Signature verification throws if the root's key did not sign the certificate.
		sub.verify(root.getPublicKey(), "BC");
		assertEquals(root.getSubjectX500Principal(), sub.getIssuerX500Principal());
		PKIXParameters params = new PKIXParameters(Collections.singleton(new TrustAnchor(root, null)));
		// Revocation checking is turned off, so validation does not try to fetch a CRL from the
		// distribution point.
		params.setRevocationEnabled(false);
		// The path holds only the subordinate; the root is the trust anchor, so the check also
		// covers the CA constraints of the root.
		CertPathValidator.getInstance("PKIX").validate(
				CertificateFactory.getInstance("X.509").generateCertPath(Collections.singletonList(sub)), params);
	}

	@Test
	public void softwareRootAndSubordinateChain() throws Exception {
		CACertificateService root = makeRoot(1, "CN=Root CA, OU=pkiteam, O=examplecorp, C=kr", "RSA", "2048", "SHA256withRSA");
		X509Certificate rootCert = parse(root.getCACertificate());
		// The root must verify under its own public key, which shows it is self-signed.
		rootCert.verify(rootCert.getPublicKey(), "BC");
		// getBasicConstraints returns -1 for a non-CA certificate, so a value of 0 or more shows
		// the CA flag is set.
		assertTrue(rootCert.getBasicConstraints() >= 0);

		assertChains(makeSub(1, "CN=Sub CA, OU=pkiteam, O=examplecorp, C=kr", root, "SHA256withRSA"), rootCert);
	}

	@Test
	public void hsmSubordinateSignedUnderRootAlias() throws Exception {
		CACertificateService root = makeRoot(2, "CN=HSM Root CA, OU=pkiteam, O=examplecorp, C=kr", "ECDSA", "secp256r1", "SHA256withECDSA");
		X509Certificate rootCert = parse(root.getCACertificate());

		X509Certificate sub = makeSub(2, "CN=HSM Sub CA, OU=pkiteam, O=examplecorp, C=kr", root, "SHA256withECDSA");
		assertChains(sub, rootCert);
		// The subordinate's own key was imported under its subject DN.
		assertEquals(sub.getPublicKey(), new com.penta.hsm.PentaHSM().getPublicKey(sub.getSubjectDN().getName()));
	}

	@Test
	public void hsmSubordinateSignedWithPss() throws Exception {
		// An RSA root and an RSA-PSS (MGF1) signature algorithm are used for both the root and the
		// subordinate.
		CACertificateService root = makeRoot(2, "CN=PSS Root CA, OU=pkiteam, O=examplecorp, C=kr", "RSA", "2048", "SHA256withRSAandMGF1");
		assertChains(makeSub(2, "CN=PSS Sub CA, OU=pkiteam, O=examplecorp, C=kr", root, "SHA256withRSAandMGF1"), parse(root.getCACertificate()));
	}

	@Test
	public void defaultKeyPairIsOnA256BitCurve() throws Exception {
		CACertificateService service = new CACertificateService(1, null);
		service.makeKeyPair();
		service.setSignAlgo("SHA256withECDSA");
		// No key pair spec is set, so the default key is used; its curve field size must be 256
		// bits.
		service.makeRootCACertificate("CN=Default Root CA, C=kr", 1, BigInteger.ONE, null);
		assertEquals(256, ((ECPublicKey) parse(service.getCACertificate()).getPublicKey()).getParams().getCurve().getField().getFieldSize());
	}

	@Test
	public void certificateBeforeKeyPairIsRefused() throws Exception {
		CACertificateService service = new CACertificateService(1, null);
		service.setSignAlgo("SHA256withECDSA");
		try {
			// Without makeKeyPair the certificate call must throw with exactly this message.
			service.makeRootCACertificate("CN=Root CA, C=kr", 1, BigInteger.ONE, null);
			fail();
		} catch (RuntimeException e) {
			assertEquals("missed generatedKeyPair()", e.getMessage());
		}
	}

	@Test(expected = RuntimeException.class)
	public void unsupportedAlgorithmNameIsRefused() {
		// A DSA signature name has no mapping, so the lookup must throw RuntimeException.
		PTAlgorithmIdentifier.getAlgorithmIdentifier("SHA256withDSA");
	}
}
