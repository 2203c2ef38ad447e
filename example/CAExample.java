/*
 * Example of the CA side: a root CA and a subordinate CA, a CRL, the same through the HSM
 * stand-in, and a CertificateService on the root. It writes root.der, sub.der and crl.der into
 * the folder given as its argument (default: out).
 */
import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.KeyUsage;

import ptca.CACertificateService;
import ptca.CAContext;
import ptca.CRLService;
import ptca.CertificateInfo;
import ptca.CertificateService;
import ptca.IssuePolicyInfo;
import ptca.PTAlgorithmIdentifier;
import ptca.RevokedInfo;

public class CAExample {

	public static void main(String[] args) throws Exception {
		// The output folder is the first argument, or "out" when none is given; createDirectories
		// also succeeds when the folder already exists and returns the path used for every write
		// below.
		Path out = Files.createDirectories(Paths.get(args.length > 0 ? args[0] : "out"));
		String rootDN = "CN=Root CA, OU=pkiteam, O=examplecorp, C=kr";
		String subDN = "CN=Sub CA, OU=pkiteam, O=examplecorp, C=kr";
		String crldp = "ldap://127.0.0.1:389/cn=dp1,ou=pkiteam,ou=crypto,o=examplecorp,c=kr";
		Date now = new Date();
		// Seven days in milliseconds, 7 * 24 * 60 * 60 * 1000 = 604,800,000, is computed in long
		// arithmetic because of the 7L. This gives the next-update time of both CRLs and the end
		// of the issue policy's validity.
		Date nextWeek = new Date(now.getTime() + 7L * 24 * 60 * 60 * 1000);
		// Both CRLs list serials 10 and 11, revoked now with the reasons keyCompromise and
		// superseded.
		List<RevokedInfo> revoked = Arrays.asList(new RevokedInfo(BigInteger.valueOf(10), now, CRLReason.keyCompromise),
				new RevokedInfo(BigInteger.valueOf(11), now, CRLReason.superseded));

		// 1. 소프트웨어 키(storage type 1): Root CA, 하위 CA, CRL
		CACertificateService rootService = new CACertificateService(1, null);
		// Call order matters: key pair spec, then makeKeyPair, then the signature algorithm, then
		// the certificate. CACertificateServiceTest shows that a certificate requested before
		// makeKeyPair is refused with "missed generatedKeyPair()".
		rootService.setKeyPairSpec("RSA", "2048");
		rootService.makeKeyPair();
		rootService.setSignAlgo("SHA256withRSA");
		// The root gets validity 10 and serial 1.
		rootService.makeRootCACertificate(rootDN, 10, BigInteger.ONE, null);
		byte[] root = rootService.getCACertificate();
		// The parsed root supplies the public key and serial that the software CRL below needs.
		X509Certificate rootCert = parse(root);

		CACertificateService subService = new CACertificateService(1, null);
		// The subordinate has its own EC key but is signed with SHA256withRSA, because the
		// signature comes from the RSA root key that is passed as issuer.
		subService.setKeyPairSpec("ECDSA", "secp256r1");
		subService.makeKeyPair();
		subService.setSignAlgo("SHA256withRSA");
		// The issuer is given as the root's encoded certificate and PKCS#8 key bytes. The
		// subordinate gets validity 5, serial 2 and the distribution point crldp.
		subService.makeCACertificate(subDN, 5, BigInteger.valueOf(2), root, rootService.getCAPrivateKey(), crldp);
		byte[] sub = subService.getCACertificate();

		// In software mode the alias is null and the root key is passed as bytes, together with
		// the root's encoded public key, serial and key algorithm "RSA". The CRL number is 1.
		byte[] crl = new CRLService(1, null).makeCRL(rootDN, null, now, nextWeek, revoked, rootService.getCAPrivateKey(),
				rootCert.getPublicKey().getEncoded(), rootCert.getSerialNumber(), "RSA", "SHA256withRSA", BigInteger.ONE, crldp);

		// 2. HSM(storage type 2): the root is imported under its subject DN, which is its alias.
		String hsmRootDN = "CN=HSM Root CA, OU=pkiteam, O=examplecorp, C=kr";
		// No setKeyPairSpec call is made here, so the default key pair is used;
		// CACertificateServiceTest expects it on a 256-bit curve, which fits SHA256withECDSA.
		CACertificateService hsmRootService = new CACertificateService(2, "1234");
		hsmRootService.makeKeyPair();
		hsmRootService.setSignAlgo("SHA256withECDSA");
		hsmRootService.makeRootCACertificate(hsmRootDN, 10, BigInteger.ONE, null);
		byte[] hsmRoot = hsmRootService.getCACertificate();
		// The alias is the subject DN as getSubjectDN().getName() renders it; the HSM CRL below
		// uses it to find the root key.
		String alias = parse(hsmRoot).getSubjectDN().getName();

		CACertificateService hsmSubService = new CACertificateService(2, "1234");
		hsmSubService.makeKeyPair();
		hsmSubService.setSignAlgo("SHA256withECDSA");
		// The issuer key is null: in HSM mode the root key is looked up under the root
		// certificate's subject DN instead of being passed in. The boolean result is printed.
		System.out.println("HSM sub CA imported: " + hsmSubService.makeCACertificate("CN=HSM Sub CA, OU=pkiteam, O=examplecorp, C=kr",
				5, BigInteger.valueOf(2), hsmRoot, null, crldp));
		// The HSM CRL receives the alias, and null for the private key bytes, the public key bytes
		// and the key algorithm.
		byte[] hsmCrl = new CRLService(2, "1234").makeCRL(hsmRootDN, alias, now, nextWeek, revoked, null, null,
				BigInteger.ONE, null, "SHA256withECDSA", BigInteger.ONE, crldp);
		System.out.println("HSM CRL: " + hsmCrl.length + " bytes");

		// 3. CertificateService on each root: serials, a signature through the session, the policy
		IssuePolicyInfo policy = new IssuePolicyInfo(now, nextWeek, "OU=pkiteam, O=examplecorp, C=kr",
				KeyUsage.digitalSignature, crldp, true, true);
		// The crypto session takes algorithms as dotted OIDs, so the names are converted once
		// here.
		String sha256WithRSA = PTAlgorithmIdentifier.getAlgorithmIdentifier("SHA256withRSA").getAlgorithm().getId();
		String sha256WithECDSA = PTAlgorithmIdentifier.getAlgorithmIdentifier("SHA256withECDSA").getAlgorithm().getId();
		// This context is built from the certificate and PKCS#8 key bytes. Issuing starts at
		// serial 100.
		useContext(new CertificateService(root, rootService.getCAPrivateKey(), BigInteger.valueOf(100), policy).getContext(), sha256WithRSA);
		// This context is built from the HSM password; the key is found under the HSM root's
		// subject DN.
		useContext(new CertificateService(hsmRoot, "1234", BigInteger.valueOf(100), policy).getContext(), sha256WithECDSA);

		// 4. 하위 CA 인증서 정보
		CertificateInfo info = CertificateService.getCertificateInfo(sub);
		// The printout lists the subordinate's fields as CertificateInfo formats them.
		System.out.println("Subject: " + info.getSubject() + "\nIssuer: " + info.getIssuer() + "\nSerial: " + info.getSerialNumber()
				+ "\nValidity: " + info.getIssuedDate() + " - " + info.getExpiredDate() + "\nSignature: " + info.getSigAlgorithm()
				+ "\nPublic key: " + info.getPublicKey() + " " + info.getPublicKeyParam() + "\nSKI: " + info.getSubjectKeyIdentifier()
				+ "\nAKI: " + info.getAuthorityKeyIdentifier() + "\nCRL DP: " + info.getCrlDP() + "\nKey usage: " + info.getKeyUsage()
				+ "\nFingerprint (" + info.getFingerPrintAlgorithm() + "): " + info.getFingerPrint());

		// Only the software-made root, subordinate and CRL go to disk; the HSM results are only
		// printed.
		Files.write(out.resolve("root.der"), root);
		Files.write(out.resolve("sub.der"), sub);
		Files.write(out.resolve("crl.der"), crl);
		System.out.println("root.der, sub.der and crl.der written to " + out.toAbsolutePath());
	}

	/**
	 * String concatenation evaluates left to right. On a fresh context started at 100 this prints
	 * serial 100, next 101, and next CRL number 1. Each call gets a new context, so both roots
	 * print the same numbers.
	 */
	private static void useContext(CAContext context, String algorithmOid) {
		System.out.println("serial " + context.issueCertificateSerial() + ", next " + context.issueNextCertificateSerial()
				+ ", next CRL number " + context.issueNextCRLSerial());
		// getBytes uses the platform charset; this is harmless here because the same array is both
		// signed and verified.
		byte[] data = "to be signed".getBytes();
		byte[] signature = context.getCryptoSession().sign(algorithmOid, data);
		// The session verifies with the CA public key it holds. PTCAContext ignores the policy
		// argument, so null returns the stored policy.
		System.out.println("signature verifies: " + context.getCryptoSession().verify(algorithmOid, signature, data)
				+ ", policy " + context.getIssuePolicy(null).getSubjectBaseName()
				+ ", CA certificate " + context.getCACertificate().length + " bytes");
	}

	private static X509Certificate parse(byte[] certificate) throws Exception {
		// The "BC" provider has to be registered by then; otherwise getInstance throws
		// NoSuchProviderException.
		return (X509Certificate) CertificateFactory.getInstance("X.509", "BC").generateCertificate(new ByteArrayInputStream(certificate));
	}
}
