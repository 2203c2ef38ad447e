package ptca;

import com.penta.hsm.PentaHSM;

import common.CrlBuilder;

import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Date;
import java.util.List;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Builds and signs CRLs with a software PKCS#8 key or a key found in the HSM by alias.
 */
public class CRLService {

    private int storageType;
    private PentaHSM pentaHSM;

    /**
     * CRL 클래스를 초기화하는 생성자 메소드는 다음과 같다.
     * @param storageType : 개인키 저장 방식으로 SOFTWARE(1), HARDWARE(2)형태.
     * @param pin : 개인키 저장방식이 HARDWARE일때, HSM에 로그인하기위한 PIN.
     */
    public CRLService(int storageType, String pin) {
        // Same setup as the certificate service: only storage type 2 logs into the HSM and loads
        // its key store.
        Security.addProvider(new BouncyCastleProvider());
        this.storageType = storageType;
        if(this.storageType == 2) {
            pentaHSM = new PentaHSM();
            pentaHSM.login(pin);
            pentaHSM.LoadKeyStore();
        }
    }


    /**
     * CRL를 생성하는 메소드
     * @param issuerDN 발급자 이름
     * @param alias hsm 사용할 alias
     * @param thisUpdate 해당 CRL의 발급 날짜
     * @param nextUpdate 차기 CRL발급 지점
     * @param rvkProv 폐지된 인증서 정보를 가지고 있는 리스트
     * @param issuerPrivateKey 발급자 개인키
     * @param issuerPublicKey 발급자 공개키
     * @param issuerSerialNumber 발급자 인증서의 일련번호
     * @param keyAlgorithm 개인키 알고리즘
     * @param signAlgorithm 서명 알고리즘
     * @param crlNumber crl 발급 번호
     * @param crldp crl distribution point
     * @throws CertificateException certificate exception
     * @throws NoSuchProviderException security provider exception
     * @throws NoSuchAlgorithmException no such algorithm exception
     * @throws InvalidKeySpecException invalid key spec exception
     * @throws IOException io exception
     * @throws CRLException crl exception
     * @throws OperatorCreationException operator creation exception
     */
    public byte[] makeCRL(String issuerDN, String alias, Date thisUpdate, Date nextUpdate, List<RevokedInfo> rvkProv,
                          byte[] issuerPrivateKey, byte[] issuerPublicKey, BigInteger issuerSerialNumber,
                          String keyAlgorithm, String signAlgorithm, BigInteger crlNumber, String crldp) throws CertificateException, NoSuchProviderException,
            NoSuchAlgorithmException, InvalidKeySpecException, IOException, CRLException,
            OperatorCreationException{

        System.out.println("CRL svc signAlgorithm :: " + signAlgorithm);
        System.out.println("KeyAlgorithm :: " + keyAlgorithm);
        System.out.println("SubjectDN :: " + issuerDN);
        System.out.println("crldp :: " + crldp);

        // With a storage type other than 1 or 2 nothing builds crl, and the final getEncoded call
        // throws NullPointerException.
        X509CRL crl = null;

        if(this.storageType == 1){
            PKCS8EncodedKeySpec p8spec = new PKCS8EncodedKeySpec(issuerPrivateKey);
            // keyAlgorithm must match the PKCS#8 key, such as EC for an ECDSA key.
            KeyFactory keyFact = KeyFactory.getInstance(keyAlgorithm, "BC");

            PrivateKey privateKey = keyFact.generatePrivate(p8spec);

            crl = new CrlBuilder(issuerDN)
                    .setThisUpdate(thisUpdate)
                    .setNextUpdate(nextUpdate)
                    .addRevokedCertificates(rvkProv)
                    .setIssuerPublicKey(issuerPublicKey)
                    .setIssuerSerialNumber(issuerSerialNumber)
                    .setCrlNumber(crlNumber)
                    .setDistributionPointName(crldp)
                    .build(new JcaContentSignerBuilder(signAlgorithm).build(privateKey));
        }
        else if(this.storageType == 2){
            PrivateKey caPrivateKey = pentaHSM.getPrivateKey(alias);
            // Private and public key come from the same alias so the issuer key written into the
            // CRL matches the signing key.
            PublicKey caPublicKey = pentaHSM.getPublicKey(alias);

            CACryptoSession cryptoSession = new PTCACryptoSession(caPrivateKey, caPublicKey, 2);
            cryptoSession.setHSM(pentaHSM);

            crl = new CrlBuilder(issuerDN)
                    .setThisUpdate(thisUpdate)
                    .setNextUpdate(nextUpdate)
                    .addRevokedCertificates(rvkProv)
                    .setIssuerPublicKey(caPublicKey.getEncoded())
                    .setIssuerSerialNumber(issuerSerialNumber)
                    .setCrlNumber(crlNumber)
                    .setDistributionPointName(crldp)
                    .build( new CASigner(cryptoSession, PTAlgorithmIdentifier.getAlgorithmIdentifier(signAlgorithm)));
        }

        return crl.getEncoded();
    }



}
