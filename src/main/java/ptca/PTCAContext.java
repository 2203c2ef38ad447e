/*
 * Represents one CA: its encoded certificate, issue policy, certificate and CRL serial counters,
 * and a signing session for its key. The software constructor decodes PKCS#8 key bytes with a key
 * factory chosen from the certificate's key algorithm. The HSM constructor logs in, loads the key
 * store and fetches the key stored under the certificate's subject DN. Both constructors first
 * call the private constructor that stores the certificate, start serial and policy. Both counters
 * advance only through their issueNext methods, and no synchronization guards them.
 */
package ptca;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import com.penta.hsm.PentaHSM;

/**
 * Context of one CA built from its certificate and its key, given as PKCS#8 bytes or held in the
 * HSM under the certificate's subject DN.
 */
public class PTCAContext extends CAContext {

	private byte[] caCertificate;
	private IssuePolicyInfo policy;
	private CACryptoSession cryptoSession;
	private BigInteger certificateSerial;
	/**
	 * Starting at zero makes the first issueNextCRLSerial return 1 and the second return 2, as
	 * CertificateServiceTest asserts.
	 */
	private BigInteger crlSerial = BigInteger.ZERO;

	/**
	 * 소프트웨어(1) 개인키로 CA 컨텍스트를 만든다.
	 */
	public PTCAContext(byte[] certificate, byte[] privateKey, BigInteger defaultStartSerialNumber, IssuePolicyInfo policy)
			throws CertificateException, NoSuchProviderException, NoSuchAlgorithmException, InvalidKeySpecException {
		// This chained call must come first in Java. It leaves cryptoSession null until the lines
		// below set it.
		this(certificate, defaultStartSerialNumber, policy);
		X509Certificate cert = parse(certificate);
		// The key factory follows the certificate's public-key algorithm, as CACertificateService
		// does for storage type 1.
		KeyFactory keyFactory = KeyFactory.getInstance(cert.getPublicKey().getAlgorithm(), "BC");
		// Bytes that are not a valid PKCS#8 key for the certificate's algorithm raise
		// InvalidKeySpecException, so no context is built.
		PrivateKey key = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(privateKey));
		cryptoSession = new PTCACryptoSession(key, cert.getPublicKey(), 1);
	}

	/**
	 * HSM(2)에 로그인하여 CA 인증서 주체명으로 저장된 개인키로 CA 컨텍스트를 만든다.
	 */
	public PTCAContext(byte[] certificate, String password, BigInteger defaultStartSerialNumber, IssuePolicyInfo policy)
			throws CertificateException, NoSuchProviderException {
		this(certificate, defaultStartSerialNumber, policy);
		X509Certificate cert = parse(certificate);
		PentaHSM pentaHSM = new PentaHSM();
		// Login and LoadKeyStore run before getPrivateKey. The alias is the DN string that
		// getSubjectDN().getName() yields, so the key must have been stored under that same
		// rendering.
		pentaHSM.login(password);
		pentaHSM.LoadKeyStore();
		cryptoSession = new PTCACryptoSession(pentaHSM.getPrivateKey(cert.getSubjectDN().getName()), cert.getPublicKey(), 2);
		// The session keeps the logged-in HSM handle alongside the key.
		cryptoSession.setHSM(pentaHSM);
	}

	private PTCAContext(byte[] certificate, BigInteger defaultStartSerialNumber, IssuePolicyInfo policy) {
		this.caCertificate = certificate;
		this.certificateSerial = defaultStartSerialNumber;
		this.policy = policy;
	}

	private static X509Certificate parse(byte[] certificate) throws CertificateException, NoSuchProviderException {
		CertificateFactory certFact = CertificateFactory.getInstance("X.509", "BC");
		return (X509Certificate) certFact.generateCertificate(new ByteArrayInputStream(certificate));
	}

	@Override
	public BigInteger issueNextCertificateSerial() {
		// The counter is advanced before it is returned. Started at 100, the first call gives 101,
		// and issueCertificateSerial then also gives 101.
		certificateSerial = certificateSerial.add(BigInteger.ONE);
		return certificateSerial;
	}

	@Override
	public BigInteger issueCertificateSerial() {
		// Reads the current serial without changing it.
		return certificateSerial;
	}

	@Override
	public BigInteger issueNextCRLSerial() {
		crlSerial = crlSerial.add(BigInteger.ONE);
		return crlSerial;
	}

	@Override
	public CACryptoSession getCryptoSession() {
		return cryptoSession;
	}

	@Override
	public CertificateIssuePolicy getIssuePolicy(CertificatePolicyID policy) {
		// The policy ID is ignored; every caller gets the one policy given at construction, the
		// same instance.
		return this.policy;
	}

	@Override
	public byte[] getCACertificate() {
		return caCertificate;
	}
}
