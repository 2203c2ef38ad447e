package center;

import common.PTEncryptedKey;
import common.PTKeyPair;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBMPString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.jce.interfaces.PKCS12BagAttributeCarrier;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.bouncycastle.util.encoders.Base64;

/**
 * 인증서 발급 과정에서 필요한 기능 모음
 * 
 * 사용 단계
 * 1. makeKeyPair() 를 이용하여 사용자 키쌍 생성
 * 2. makeEncodedPKCS10() 으로 PKCS#10 인증서 요청서 구성(필요하면 attribute 추가)
 * 3. makeEncodedPFX() 로 발급된 인증서와 키쌍을 PFX 로 생성
 * 4. getEncryptedPrivateKey() 로 암호화된 개인키 정보 생성
 */
public class OACService {

	String keyPairAlgo   = "ECDSA";           // default keyPairALgoithm
	String keyPairDetail = "prime256v1";      // default detailed Param
	String signAlgorithm = "SHA256withECDSA"; // default algorithim for signing

	KeyPair makedKeyPair;

	Attributes attrs = new Attributes();

	/**
	 * PKCS10 생성에 사용되었을 Attribute 처리용 Helper class
	 */
	public static class Attributes {

		/**
		 * Each element is an Object[2] of {OID, value}; makeEncodedPKCS10 casts both entries by
		 * position.
		 */
		ArrayList list = new ArrayList();

		Attributes(){
		}

		public static Attributes create() {
			return new Attributes();
		}

		public Attributes add(String oid, byte [] value) {

			if(oid == null) {
				throw new NullPointerException("oid is null");
			}

			if(value == null) {
				throw new NullPointerException("value is null");
			}

			// A malformed OID string fails here, so a bad attribute is rejected when added rather
			// than when the request is built.
			ASN1ObjectIdentifier aoid = new ASN1ObjectIdentifier(oid);
			// The raw bytes are always wrapped as an OCTET STRING; callers cannot supply any other
			// ASN.1 type.
			DEROctetString avalue = new DEROctetString(value);

			list.add(new Object[]{aoid, avalue});

			return this;
		}

		List getAttributes() {
			return list;
		}
	}

	public OACService() {
		// Registers the provider under the name "BC" that the signer and CertificateFactory
		// request explicitly.
		Security.addProvider(new BouncyCastleProvider());
	}

	/**
	 * PKCS10 정보에 포함시킬 attributes 설정
	 */
	public Attributes addAttribute(String oid, byte [] value) {
		return attrs.add(oid, value);
	}

	/**
	 * Key 쌍 생성을 위한 알고리즘명과 옵션 설정
	 */
	public void setKeyPairSpec(String algo, String detail) {
		// The new spec only takes effect on the next makeKeyPair(); an existing key pair is kept.
		keyPairAlgo   = algo;
		keyPairDetail = detail;
	}

	/**
	 * 설정에 따라 키쌍 생성
	 */
	public void makeKeyPair() throws NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmParameterException {
		PTKeyPair ptKeyPair = new PTKeyPair();
		// Each call replaces the previous key pair, so a PKCS10 or PFX made earlier no longer
		// matches the current key.
		makedKeyPair = ptKeyPair.makeKeyPair(keyPairAlgo, keyPairDetail);
	}

	/**
	 * PKCS10에 포함되는 서명에 사용할 서명알고리즘
	 */
	public void setSignAlgo(String algo) {
		// The algorithm must suit the key type from setKeyPairSpec, e.g. an ECDSA signature for an
		// EC key.
		signAlgorithm = algo;
	}

	/**
	 * 생성된 키쌍에 대한 PKCS10 생성
	 */
	public byte[] makeEncodedPKCS10(String dns)
			throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException,
			       SignatureException, IOException    	  
	{

		if(dns == null) {
			throw new NullPointerException("dns is null");
		}

		if(makedKeyPair == null) {
			// makeKeyPair() must run first, because the request carries its public key and is
			// signed by its private key.
			throw new RuntimeException("missed generatedKeyPair()");
		}

		// An invalid distinguished name string makes X500Principal throw IllegalArgumentException.
		X500Principal x500Name = new X500Principal(dns);

		JcaPKCS10CertificationRequestBuilder builder = new JcaPKCS10CertificationRequestBuilder(x500Name, makedKeyPair.getPublic());

		// Attributes are added in insertion order, and duplicates with the same OID are all kept
		// as separate entries.
		for(Object obj : attrs.getAttributes()) {
			Object[] attr = (Object[]) obj;

			builder.addAttribute((ASN1ObjectIdentifier) attr[0], (ASN1Encodable) attr[1]);
		}

		ContentSigner contentSigner;
		try {
			// The "BC" provider is registered in the constructor, so building the signer here
			// assumes an OACService instance exists; a wrong algorithm name surfaces as a
			// SignatureException.
			contentSigner = new JcaContentSignerBuilder(signAlgorithm).setProvider("BC").build(makedKeyPair.getPrivate());
		} catch (OperatorCreationException e) {
			throw new SignatureException(e);
		}

		PKCS10CertificationRequest pkcs10 = builder.build(contentSigner);

		return pkcs10.getEncoded();
	}

	/**
	 * 생성된 키쌍과 사용자 인증서를 이용하여 pkcs#12 파일(pfx) 생성
	 */
	public byte[] makeEncodedPFX(byte[] x509cc, char[] mcPw) 
			throws CertificateException, NoSuchProviderException, KeyStoreException, NoSuchAlgorithmException, IOException, InvalidKeyException
	{		

		if(x509cc == null) {
			throw new NullPointerException("x509cc is null");
		}

		if(mcPw == null) {
			throw new NullPointerException("mcPw is null");
		}

		if(makedKeyPair == null) {
			throw new RuntimeException("missed generatedKeyPair()");
		}

		// 인증서 변환(byte[] -> JVM Cert class)
		CertificateFactory certFact = CertificateFactory.getInstance("X.509", "BC");
		// Only the first certificate in the bytes is read; DER or PEM encoding is accepted, and
		// bad bytes raise CertificateException.
		Certificate issuedCert      = certFact.generateCertificate(new ByteArrayInputStream(x509cc));
		
		PublicKey   pubKey  = makedKeyPair.getPublic();
		PrivateKey  privKey = makedKeyPair.getPrivate();

		// 생성된 공개키에 대한 hashing(pkcs#12 의 cert 부분과 key 부분을 연결할 때 사용)
		JcaX509ExtensionUtils extUtils = new JcaX509ExtensionUtils();
		SubjectKeyIdentifier  pubKeyId = extUtils.createSubjectKeyIdentifier(pubKey);

		// hashed 공개키를 attribute 로 설정
		PKCS12BagAttributeCarrier bagAttr = (PKCS12BagAttributeCarrier)privKey;
		bagAttr.setBagAttribute(PKCSObjectIdentifiers.pkcs_9_at_friendlyName, new DERBMPString("PTCAClient"));	// alias 설정
		// The same SubjectKeyIdentifier value is set as localKeyId so the key bag can be matched
		// to the certificate bag holding the same public key.
		bagAttr.setBagAttribute(PKCSObjectIdentifiers.pkcs_9_at_localKeyId,   pubKeyId);                       // hashed 공개키

		// PKCS#12(pfx) 생성
		KeyStore store = KeyStore.getInstance("PKCS12");
		// Loading with a null stream creates an empty PKCS12 keystore, so the result holds only
		// the single entry added below.
		store.load(null, mcPw);
		// The alias matches the friendlyName set above; the certificate chain has just the issued
		// certificate, so no issuer certificates are included.
		store.setKeyEntry("PTCAClient", privKey, mcPw, new Certificate[]{issuedCert});

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The same password protects both the key entry and the whole store, so one password opens
		// the file.
		store.store(bos, mcPw);

		return bos.toByteArray();		
	}
	
	/**
	 * 생성된 개인키를 password 로 암호화한 EncryptedPrivateKey 생성
	 */
	public byte[] getEncryptedPrivateKey(char [] password)
			throws OperatorCreationException, IOException	  	
	{
		PTEncryptedKey encryptedKey = new PTEncryptedKey();
		// Unlike the other methods, there is no prior check here, so calling this before
		// makeKeyPair() fails with a NullPointerException.
		return encryptedKey.getEncryptedPrivateKey(makedKeyPair.getPrivate(), password);
	}
		
	// ================================================ Test Example ======================================

	public static void main(String[] args) throws Throwable {

		Security.addProvider(new BouncyCastleProvider());

		OACService client = new OACService();

		// 1. 키쌍 생성
		client.makeKeyPair();

		// 2. PKCS10 생성
		byte [] pkcs10 = client.makeEncodedPKCS10("CN=TestUser");
		System.out.println(new String(Base64.encode(pkcs10)));

		// x. 생성된 키쌍과 인증서를 이용하여 PFX 로 만든다.
		byte[]     	certBytes = Files.readAllBytes(Paths.get("C:/signCert.der"));
		byte[]     	pfx   = client.makeEncodedPFX(certBytes, "q1q1q1q1".toCharArray());
		System.out.println(new String(Base64.encode(pfx)));
		
		// x. pkcs#12 형식의 pfx 파일을 file 로 저장
		try (FileOutputStream out = new FileOutputStream("C:/test.pfx")) {
			out.write(pfx);
		}
	}
}
