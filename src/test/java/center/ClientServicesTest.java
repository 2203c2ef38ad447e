/*
 * Tests both client services, OACService and PTCAClientService, against one software root CA
 * certificate made once for the class. Each service builds a key pair, adds an unstructuredName
 * attribute and creates a PKCS#10 request. The request is checked for its signature, subject and
 * attribute. Each service also creates a PKCS#12 file whose key and certificate are read back.
 * Further tests cover OACService's password-encrypted private key, the default 256-bit curve, and
 * the errors raised when the key pair or the subject name is missing.
 */
package center;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.Security;
import java.security.interfaces.ECPublicKey;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCSException;
import org.junit.BeforeClass;
import org.junit.Test;

import common.PTEncryptedKey;
import ptca.CACertificateServiceTest;

public class ClientServicesTest {

	/**
	 * The attribute OID is passed to addAttribute as a dotted string and is also used to read the
	 * attribute back from the request.
	 */
	private static final ASN1ObjectIdentifier UNSTRUCTURED_NAME = PKCSObjectIdentifiers.pkcs_9_at_unstructuredName;
	/**
	 * One password protects every PFX that is built and opens it again in assertPfx.
	 */
	private static final char[] PASSWORD = "q1q1q1q1".toCharArray();
	private static byte[] certificate;

	@BeforeClass
	public static void makeCertificate() throws Exception {
		// The main()s register the provider that PTCAClientService asks for by name.
		Security.addProvider(new BouncyCastleProvider());
		// The root is made with a small prime192v1 key to keep setup fast; only its encoded
		// certificate is kept.
		certificate = CACertificateServiceTest.makeRoot(1, "CN=Client Root CA, C=kr", "ECDSA", "prime192v1", "SHA256withECDSA").getCACertificate();
	}

	private static void assertRequest(byte[] encoded, KeyPair keyPair) throws Exception {
		PKCS10CertificationRequest request = new PKCS10CertificationRequest(encoded);
		// A valid signature under the generated public key shows the request was signed with that
		// key pair.
		assertTrue(request.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider("BC").build(keyPair.getPublic())));
		assertEquals("CN=TestUser", request.getSubject().toString());
		Attribute[] attributes = request.getAttributes(UNSTRUCTURED_NAME);
		assertEquals(1, attributes.length);
		// The attribute value must come back as a DER OCTET STRING holding the UTF-8 bytes that
		// were added.
		assertEquals(new DEROctetString("device-1".getBytes("UTF-8")), attributes[0].getAttrValues().getObjectAt(0));
	}

	/**
	 * Both services store the entry under the alias "PTCAClient". The key must match the generated
	 * private key byte for byte, and the certificate must match the root certificate that was
	 * passed in.
	 */
	private static void assertPfx(byte[] pfx, KeyPair keyPair) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(new ByteArrayInputStream(pfx), PASSWORD);
		assertArrayEquals(keyPair.getPrivate().getEncoded(), store.getKey("PTCAClient", PASSWORD).getEncoded());
		assertArrayEquals(certificate, store.getCertificate("PTCAClient").getEncoded());
	}

	@Test
	public void oacServiceRequestPfxAndEncryptedKey() throws Exception {
		OACService client = new OACService();
		client.makeKeyPair();
		client.addAttribute(UNSTRUCTURED_NAME.getId(), "device-1".getBytes("UTF-8"));
		// The test reads the generated key pair straight from the makedKeyPair field.
		assertRequest(client.makeEncodedPKCS10("CN=TestUser"), client.makedKeyPair);
		assertPfx(client.makeEncodedPFX(certificate, PASSWORD), client.makedKeyPair);

		// The key is encrypted under a second password, separate from the PFX one. Decrypting it
		// must restore the exact encoded private key.
		byte[] encryptedKey = client.getEncryptedPrivateKey("secret".toCharArray());
		assertArrayEquals(client.makedKeyPair.getPrivate().getEncoded(),
				new PTEncryptedKey().getDecryptedPrivateKey(encryptedKey, "secret".toCharArray()));
		try {
			// A wrong password must throw PKCSException rather than return wrong bytes.
			new PTEncryptedKey().getDecryptedPrivateKey(encryptedKey, "wrong".toCharArray());
			fail();
		} catch (PKCSException expected) {
		}
	}

	@Test
	public void ptcaClientServiceRequestAndPfx() throws Exception {
		PTCAClientService client = new PTCAClientService();
		client.setKeyPairSpec("RSA", "2048");
		client.setSignAlgo("SHA256withRSA");
		// PTCAClientService uses the order spec, signature algorithm, then generateKeyPair; after
		// that its request and PFX are checked by the same helpers.
		client.generateKeyPair();
		client.addAttribute(UNSTRUCTURED_NAME.getId(), "device-1".getBytes("UTF-8"));
		assertRequest(client.generateEncodedPKCS10("CN=TestUser"), client.generatedKeyPair);
		assertPfx(client.generateEncodedPFX(certificate, PASSWORD), client.generatedKeyPair);
	}

	@Test
	public void defaultKeyPairsAreOnA256BitCurve() throws Exception {
		OACService oac = new OACService();
		oac.makeKeyPair();
		PTCAClientService client = new PTCAClientService();
		client.generateKeyPair();
		// A field size of 256 bits shows that both services fall back to a 256-bit curve when no
		// spec is set.
		assertEquals(256, ((ECPublicKey) oac.makedKeyPair.getPublic()).getParams().getCurve().getField().getFieldSize());
		assertEquals(256, ((ECPublicKey) client.generatedKeyPair.getPublic()).getParams().getCurve().getField().getFieldSize());
	}

	@Test
	public void requestNeedsKeyPairAndName() throws Exception {
		OACService client = new OACService();
		try {
			// Building a PFX before makeKeyPair must fail with exactly this message.
			client.makeEncodedPFX(certificate, PASSWORD);
			fail();
		} catch (RuntimeException e) {
			assertEquals("missed generatedKeyPair()", e.getMessage());
		}
		client.makeKeyPair();
		try {
			// With a key pair in place, a null subject name must fail with
			// NullPointerException("dns is null").
			client.makeEncodedPKCS10(null);
			fail();
		} catch (NullPointerException e) {
			assertEquals("dns is null", e.getMessage());
		}
	}
}
