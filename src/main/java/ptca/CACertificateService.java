package ptca;

import com.penta.hsm.PentaHSM;

import common.CertificateBuilder;
import common.PTEncryptedKey;
import common.PTKeyPair;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Calendar;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Issues CA certificates: generate a key pair, set the signing algorithm, then sign a root
 * certificate with that pair or a subordinate one with an issuer key from bytes or the HSM.
 */
public class CACertificateService {

    /**
     * Defaults used when setKeyPairSpec is never called before makeKeyPair.
     */
    private String keyPairAlgo = "ECDSA";
    private String keyPairDetail = "prime256v1";
    /**
     * Has no default: setSignAlgo must be called before either make*Certificate method, or the
     * signer builder gets a null name.
     */
    private String signAlgorithm;
    private KeyPair generatedKeyPair;

    private byte[] caCertificate;
    private byte[] caPrivateKey;

    private int storageType;
    private PentaHSM pentaHSM;

    /**
     * CA 인증서 클래스를 초기화하는 생성자 메소드는 다음과 같다.
     * @param storageType : 개인키 저장 방식으로 SOFTWARE(1), HARDWARE(2)형태.
     * @param pin : 개인키 저장방식이 HARDWARE일때, HSM에 로그인하기위한 PIN.
     */
    public CACertificateService(int storageType, String pin) {
    	// Registers BouncyCastle so the "BC" lookups below resolve; a second addProvider call for
    	// the same provider name is ignored by the JCA.
    	Security.addProvider(new BouncyCastleProvider());
    	this.storageType = storageType;
    	// Only storage type 2 creates the HSM handle; with any other value pentaHSM stays null and
    	// every HSM branch is skipped.
    	if(this.storageType == 2) {
    		pentaHSM = new PentaHSM();
    		pentaHSM.login(pin);
    		pentaHSM.LoadKeyStore();
    	}
    }

    /**
     * makeKeyPair() 메소드 호출전에 CA 인증서의 키쌍 알고리즘과 알고리즘 세부값을 명시하기 위한 메소드.
     * @param algo : 키 페어 알고리즘. ECDSA/ RSA 등.
     * @param detail : algo 가 ECDSA일 경우, 타원곡선 명, RSA일 경우 modulus길이.
     */
    public void setKeyPairSpec(String algo, String detail){
        this.keyPairAlgo = algo;
        this.keyPairDetail = detail;
    }

    /**
     * setKeyPairSpec()으로 명시된 알고리즘에 해당하는 알고리즘으로 키쌍을 생성하는 메소드.
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     * @throws InvalidAlgorithmParameterException
     */
    public void makeKeyPair() throws NoSuchAlgorithmException, NoSuchProviderException,
            InvalidAlgorithmParameterException{

        PTKeyPair ptKeyPair = new PTKeyPair();
        generatedKeyPair = ptKeyPair.makeKeyPair(keyPairAlgo, keyPairDetail);


        String privateKeyAlg = generatedKeyPair.getPrivate().getAlgorithm();
        String publicKeyAlg = generatedKeyPair.getPublic().getAlgorithm();
        System.out.println("make Keypair PublicKey alg : " + publicKeyAlg);
        System.out.println("make Keypair PrivateKey alg : " + privateKeyAlg);

    }

    /**
     * CA인증서 발급시 사용할 서명 알고리즘을 설정하는 메소드.
     * @param algo : 서명 알고리즘.
     */
    public void setSignAlgo(String algo) {
        this.signAlgorithm = algo;
    }

    /**
     * 발급 완료된 CA 인증서를 반환하는 메소드.
     * @return : CA 인증서.
     */
    public byte[] getCACertificate() {
    	return caCertificate;
    }

    /**
     * Returns the PKCS#8 encoding of the generated private key, or null before a certificate is
     * made; it is set in both storage modes.
     */
    public byte[] getCAPrivateKey() {
    	return caPrivateKey;
    }

    /**
     * 상위 CA 인증서를 이용하여 CA 인증서를 발급하는 메소드.
     * @param subjectDN : CA 인증서 주체명
     * @param year : 인증서 유효기간(년 단위).
     * @param serial : 인증서 시리얼.
     * @param issuerCertificate : 상위 CA 인증서.
     * @param privateKeyFile : 상위 CA 인증서 개인키.
     * @param crldp : CRL Distributuon Point
     * @return : 발급 성공 여부
     * @throws IOException
     * @throws CertificateException
     * @throws NoSuchProviderException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     * @throws OperatorCreationException
     */
    public boolean makeCACertificate(String subjectDN, int year, BigInteger serial, byte[] issuerCertificate, byte[] privateKeyFile, String crldp)
            throws IOException, CertificateException, NoSuchProviderException,
            NoSuchAlgorithmException, InvalidKeySpecException, OperatorCreationException {
        // Fails before any parsing so a missing makeKeyPair call is reported first.
        if(generatedKeyPair == null)
            throw new RuntimeException("missed generatedKeyPair()");

        CertificateFactory certFact = CertificateFactory
                .getInstance("X.509", "BC");
        X509Certificate issuerCert = (X509Certificate) certFact
                .generateCertificate(new ByteArrayInputStream(issuerCertificate));
        // Validity starts now and runs whole calendar years; year 2 on Jan 10 gives notAfter Jan
        // 10 two years later, and a negative year puts notAfter before notBefore.
        Calendar calendar = Calendar.getInstance();
        Date notBefore = calendar.getTime();
        calendar.add(Calendar.YEAR, year);
        Date notAfter = calendar.getTime();


        // With a storage type other than 1 or 2 the signer stays null and is passed to build as
        // is.
        ContentSigner signer = null;

        if(this.storageType == 1) {
	        // The key factory follows the issuer certificate's public-key algorithm, so the PKCS#8
	        // bytes must hold a key of that same algorithm.
	        KeyFactory keyFactory = KeyFactory.getInstance(issuerCert.getPublicKey().getAlgorithm(), "BC");
	        PrivateKey issuerPrivateKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(privateKeyFile));
	        signer = new JcaContentSignerBuilder(this.signAlgorithm).build(issuerPrivateKey);
        } else if(this.storageType == 2) {
        	// The HSM key is looked up by the issuer certificate's subject DN string, so it must
        	// have been stored under exactly that name.
        	PrivateKey issuerPrivateKey = pentaHSM.getPrivateKey(issuerCert.getSubjectDN().getName());
        	CACryptoSession cryptoSession = new PTCACryptoSession(issuerPrivateKey, issuerCert.getPublicKey(), 2);
        	cryptoSession.setHSM(pentaHSM);
        	signer = new CASigner(cryptoSession, PTAlgorithmIdentifier.getAlgorithmIdentifier(this.signAlgorithm));
        }

        X509Certificate x509 = new CertificateBuilder(subjectDN)
            .setCA(true)
            .setSerialNumber(serial)   //serial
            .setNotBefore(notBefore)  //notbefore
            .setNotAfter(notAfter)//notafter
            .setSubjectPublicKey(generatedKeyPair.getPublic())  //public
            .setIssuer(X500Name.getInstance(issuerCert.getSubjectX500Principal().getEncoded())) //issuer  dn
            .setIssuerPublicKey(issuerCert.getPublicKey())  //issuer public key
            .setIssuerSerialNumber(issuerCert.getSerialNumber())    //issuer serial
            .setKeyUsage(new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign)) //key usage
            .setCrlDp(crldp) //crl distribution point
            .build(signer);

            // Both fields are written before the HSM import, so they hold the new certificate even
            // if the import returns false.
            caCertificate = x509.getEncoded();

            caPrivateKey =  generatedKeyPair.getPrivate().getEncoded();

        // In HSM mode the result is the import outcome; the new key and certificate are stored
        // under the new certificate's subject DN.
        if(this.storageType == 2){
            return pentaHSM.ImportCertandKey(x509.getSubjectDN().getName(), x509,  generatedKeyPair.getPrivate());
        }

		return true;
    }

    /**
     * Root CA인증서 발급 메소드
     */
    public boolean makeRootCACertificate(String subjectDN, int year, BigInteger serial, String crldp)
            throws NoSuchAlgorithmException, NoSuchProviderException,
            OperatorCreationException, IOException, CertificateException {
        if(generatedKeyPair == null)
            throw new RuntimeException("missed generatedKeyPair()");

        Calendar calendar = Calendar.getInstance();
        Date notBefore = calendar.getTime();
        calendar.add(Calendar.YEAR, year);
        Date notAfter = calendar.getTime();


        X509Certificate x509 = new CertificateBuilder(subjectDN)
                .setCA(true)
                .setSerialNumber(serial)   //serial
                .setNotBefore(notBefore)  //notbefore
                .setNotAfter(notAfter)//notafter
                .setSubjectPublicKey(generatedKeyPair.getPublic())  //public
                .setIssuer(subjectDN) //issuer dn
                .setIssuerPublicKey(generatedKeyPair.getPublic())  //issuer public key
                .setCrlDp(crldp) //crl distribution point
                .setKeyUsage(new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign)) //key usage
                .build(new JcaContentSignerBuilder(this.signAlgorithm).build(generatedKeyPair.getPrivate()));



        caCertificate = x509.getEncoded();
        caPrivateKey =  generatedKeyPair.getPrivate().getEncoded();
        if(this.storageType == 2){
            return pentaHSM.ImportCertandKey(x509.getSubjectDN().getName(), x509,  generatedKeyPair.getPrivate());
        }

		return true;
    }

    /**
     * 개인키 암호화 전용 메소드
     * @param password 암호 생성 비밀번호
     * @throws OperatorCreationException 서명 생성 작업 예외.
     * @throws IOException 입출력 예외
     */
    public byte[] getEncryptedPrivateKey(char[] password)
            throws OperatorCreationException, IOException {
        PTEncryptedKey encryptedKey = new PTEncryptedKey();
       return encryptedKey.getEncryptedPrivateKey(generatedKeyPair.getPrivate(), password);
    }

}
