/*
 * Produces client enrollment material with Bouncy Castle: a key pair, a signed PKCS#10 request,
 * and a password-protected PKCS#12 store that joins the issued certificate to the private key. The
 * instance keeps the algorithm settings, the current pair and the pending attributes, so calls run
 * in order: optional setters and addAttribute, then generateKeyPair, then generateEncodedPKCS10,
 * then generateEncodedPFX. Both encoding steps need the "BC" provider registered.
 */
package center;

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
 * 클라이언트 단말에서 필요한
 * Pkcs#10 생성 및 Pfx 생성 기능 구성
 */
public class PTCAClientService {

	/**
	 * These are read only when generateKeyPair or generateEncodedPKCS10 runs, so set them first.
	 */
	String keyPairAlgo   = "ECDSA";           // default keyPairALgoithm
	String keyPairDetail = "prime256v1";      // default detailed Param
	String signAlgorithm = "SHA256withECDSA"; // default algorithim for signing

	/**
	 * Null until generateKeyPair runs; both encoding methods throw RuntimeException while it is
	 * null, and each new generation replaces it.
	 */
	KeyPair generatedKeyPair;

	/**
	 * Nothing clears these, so every request built by this instance carries all attributes added
	 * so far.
	 */
	Attributes attrs = new Attributes();

	/**
	 * PKCS#10에 포함될 attribute 를 위한 Helper class
	 */
	public static class Attributes {

		/**
		 * Each element is an Object[] of OID then DER octet string, in insertion order; duplicate
		 * OIDs are kept.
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

			ASN1ObjectIdentifier aoid = new ASN1ObjectIdentifier(oid);
			DEROctetString avalue = new DEROctetString(value);

			list.add(new Object[]{aoid, avalue});

			// Returning this lets add calls chain.
			return this;
		}

		List getAttributes() {
			return list;
		}
	}

	// PKCS#10생성 시에 추가될 Attribute 를 관리하기 위함
	public Attributes addAttribute(String oid, byte [] value) {
		// Returns the live shared collection, so further add calls on it also reach the request.
		return attrs.add(oid, value);
	}

	// 고객 키쌍 생성시에 사용될 algorithm 변경
	public void setKeyPairSpec(String algo, String detail) {
		keyPairAlgo   = algo;
		keyPairDetail = detail;
	}

	public void generateKeyPair() throws NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmParameterException {
		PTKeyPair ptKeyPair = new PTKeyPair();
		// Uses the current algorithm and parameter names, ECDSA on prime256v1 by default.
		generatedKeyPair = ptKeyPair.makeKeyPair(keyPairAlgo, keyPairDetail);
	}

	public void setSignAlgo(String algo) {
		signAlgorithm = algo;
	}

	public byte[] generateEncodedPKCS10(String dns)
			throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException,
			       SignatureException, IOException    	  
	{

		if(dns == null) {
			throw new NullPointerException("dns is null");
		}

		if(generatedKeyPair == null) {
			throw new RuntimeException("missed generatedKeyPair()");
		}

		// Malformed DN text makes X500Principal throw IllegalArgumentException; CN=TestUser is
		// accepted.
		X500Principal x500Name = new X500Principal(dns);

		JcaPKCS10CertificationRequestBuilder builder = new JcaPKCS10CertificationRequestBuilder(x500Name, generatedKeyPair.getPublic());

		// The casts hold because add stores only this pair of types.
		for(Object obj : attrs.getAttributes()) {
			Object[] attr = (Object[])obj;

			builder.addAttribute((ASN1ObjectIdentifier)attr[0], (ASN1Encodable)attr[1]);
		}

		ContentSigner contentSigner;
		try {
			// Signing with the pair's private key proves possession; an unknown algorithm name
			// surfaces as SignatureException.
			contentSigner = new JcaContentSignerBuilder(signAlgorithm).setProvider("BC").build(generatedKeyPair.getPrivate());
		} catch (OperatorCreationException e) {
			throw new SignatureException(e);
		}

		PKCS10CertificationRequest pkcs10 = builder.build(contentSigner);

		return pkcs10.getEncoded();
	}

	public byte[] generateEncodedPFX(byte[] x509cc, char[] mcPw) 
			throws CertificateException, NoSuchProviderException, KeyStoreException, NoSuchAlgorithmException, IOException, InvalidKeyException
	{		

		if(x509cc == null) {
			throw new NullPointerException("x509cc is null");
		}

		if(mcPw == null) {
			throw new NullPointerException("mcPw is null");
		}

		if(generatedKeyPair == null) {
			throw new RuntimeException("missed generatedKeyPair()");
		}

		// Bytes that are not a certificate raise CertificateException here.
		CertificateFactory certFact = CertificateFactory.getInstance("X.509", "BC");
		Certificate issuedCert      = certFact.generateCertificate(new ByteArrayInputStream(x509cc));

		PublicKey           pubKey  = generatedKeyPair.getPublic();
		PrivateKey        privKey = generatedKeyPair.getPrivate();

		// 공개키 해시로 pkcs#12 의 cert 부분과 key 부분을 연결
		JcaX509ExtensionUtils    extUtils = new JcaX509ExtensionUtils();
		// This identifier, derived from the public key, becomes localKeyId, linking the key bag to
		// the certificate bag.
		SubjectKeyIdentifier pubKeyId = extUtils.createSubjectKeyIdentifier(pubKey);

		// The key object must implement PKCS12BagAttributeCarrier, otherwise ClassCastException.
		PKCS12BagAttributeCarrier bagAttr = (PKCS12BagAttributeCarrier)privKey;
		bagAttr.setBagAttribute(PKCSObjectIdentifiers.pkcs_9_at_friendlyName, new DERBMPString("PTCAClient"));
		bagAttr.setBagAttribute(PKCSObjectIdentifiers.pkcs_9_at_localKeyId,   pubKeyId);

		KeyStore store = KeyStore.getInstance("PKCS12");
		// A null stream creates an empty store, which is required before setKeyEntry.
		store.load(null, mcPw);
		// The same password protects the key entry and the whole file; the chain holds only the
		// issued certificate.
		store.setKeyEntry("PTCAClient", privKey, mcPw, new Certificate[]{issuedCert});

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		store.store(bos, mcPw);

		return bos.toByteArray();		
	}

	/**
	 * Demonstrates the whole sequence, reading a certificate from a relative path.
	 */
	public static void main(String[] args) throws Throwable {

		// Needed because both encoding methods ask for the BC provider by name.
		Security.addProvider(new BouncyCastleProvider());


		PTCAClientService client = new PTCAClientService();

		// 1. 키쌍 생성
		client.generateKeyPair();
		
		// 2. PKCS#10 생성
		byte [] pkcs10 = client.generateEncodedPKCS10("CN=TestUser");
		System.out.println(new String(Base64.encode(pkcs10)));
		
		// x. 생성된 키쌍과 인증서를 이용하여 PFX 를 만들자.
		byte[]     	certBytes = Files.readAllBytes(Paths.get("cakey/holder.der"));
		byte[]     	pfx   = client.generateEncodedPFX(certBytes, "q1q1q1q1".toCharArray());

		System.out.println(new String(Base64.encode(pfx)));
		
		// x. pfx 형식의 file 로 저장하자
		try (FileOutputStream out = new FileOutputStream("d:/test.pfx")) {
			// Writes the PFX bytes to a fixed file path, overwriting any existing file.
			out.write(pfx);
		}
	}
}
