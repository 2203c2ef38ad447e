/*
 * Holds a certificate's details as plain strings, with one getter and one setter per field.
 * Nothing is parsed, checked or derived, and every field stays null until its setter runs.
 */
package ptca;

public class CertificateInfo {

    /**
     * Version text exactly as supplied; no mapping between an encoded value and a shown number
     * happens here.
     */
    private String version;
    /**
     * The serial is kept as a String, so a serial of any length fits without overflow, but numeric
     * comparison needs conversion by the caller.
     */
    private String serialNumber;
    private String sigAlgorithm;
    /**
     * Kept apart from sigAlgorithm so a hash name can be shown on its own; the two are not checked
     * against each other.
     */
    private String sigHashAlgorithm;
    private String issuer;
    /**
     * Both validity dates are text, so no format is enforced and nothing stops issuedDate from
     * falling after expiredDate.
     */
    private String issuedDate;
    private String expiredDate;
    private String subject;
    /**
     * The key is held in whatever string form the caller chose, with its curve or other parameters
     * held apart in publicKeyParam.
     */
    private String publicKey;


    /*
     * 가칭
     * EC 파라미터 <커브 타입>
     * 예) (secp256r1)
     * 예) 새롭게 암호스위트 정의해본다면: kem(mlkem768) ~ sign(falcon256)
     */
    private String publicKeyParam;

    /**
     * Key identifiers are stored as text, in whatever encoding the setter received.
     */
    private String authorityKeyIdentifier;

    private String authorityInfoAccess; //구 OCSP

    private String subjectKeyIdentifier;

    /*
     * CRL Distribution point
     */
    private String crlDP;
    /**
     * Key usage is a single string, unlike the int bit mask from CertificateIssuePolicy, so any
     * bits must be turned into text before this is set.
     */
    private String keyUsage;
    /*
     * 가칭
     * basic constraints.
     * “Subject type=CA, path lengh constraint=None”
     */
    private String basicConstraints;
    /*
     * 가칭
     * 인증서 지문 알고리즘
     */
    private String fingerPrintAlgorithm;
    /*
     * 가칭
     * 인증서 지문 해시값
     */
    private String fingerPrint;

    /**
     * Accessors return the stored reference unchanged; Strings are immutable, so no copy is
     * needed.
     */
    public String getSubject() {
        return subject;
    }
    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getPublicKeyParam() {
        return publicKeyParam;
    }

    public void setPublicKeyParam(String publicKeyParam) {
        this.publicKeyParam = publicKeyParam;
    }

    public String getAuthorityKeyIdentifier() {
        return authorityKeyIdentifier;
    }

    public void setAuthorityKeyIdentifier(String authorityKeyIdentifier) {
        this.authorityKeyIdentifier = authorityKeyIdentifier;
    }

    public String getSubjectKeyIdentifier() {
        return subjectKeyIdentifier;
    }

    public void setSubjectKeyIdentifier(String subjectKeyIdentifier) {
        this.subjectKeyIdentifier = subjectKeyIdentifier;
    }

    public String getCrlDP() {
        return crlDP;
    }

    public void setCrlDP(String crlDP) {
        this.crlDP = crlDP;
    }

    public String getKeyUsage() {
        return keyUsage;
    }

    public void setKeyUsage(String keyUsage) {
        this.keyUsage = keyUsage;
    }

    public String getBasicConstraints() {
        return basicConstraints;
    }

    public void setBasicConstraints(String basicConstraints) {
        this.basicConstraints = basicConstraints;
    }

    public String getFingerPrintAlgorithm() {
        return fingerPrintAlgorithm;
    }

    public void setFingerPrintAlgorithm(String fingerPrintAlgorithm) {
        this.fingerPrintAlgorithm = fingerPrintAlgorithm;
    }

    public String getFingerPrint() {
        return fingerPrint;
    }

    public void setFingerPrint(String fingerPrint) {
        this.fingerPrint = fingerPrint;
    }

    public String getIssuer() {
        return issuer;
    }
    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }
    public String getSerialNumber() {
        return serialNumber;
    }
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
    public String getVersion() {
        return version;
    }
    public void setVersion(String version) {
        this.version = version;
    }
    public String getIssuedDate() {
        return issuedDate;
    }
    public void setIssuedDate(String issuedDate) {
        this.issuedDate = issuedDate;
    }
    public String getExpiredDate() {
        return expiredDate;
    }
    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }
    public String getSigAlgorithm() {
        return sigAlgorithm;
    }
    public void setSigAlgorithm(String sigAlgorithm) {
        this.sigAlgorithm = sigAlgorithm;
    }
    public String getSigHashAlgorithm() {
        return sigHashAlgorithm;
    }
    public void setSigHashAlgorithm(String sigHashAlgorithm) {
        this.sigHashAlgorithm = sigHashAlgorithm;
    }
    public String getPublicKey() {
        return publicKey;
    }
    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }



    /**
     * Like every setter here, setAuthorityInfoAccess accepts null or any text.
     */
    public String getAuthorityInfoAccess() {
        return authorityInfoAccess;
    }

    public void setAuthorityInfoAccess(String authorityInfoAccess) {
        this.authorityInfoAccess = authorityInfoAccess;
    }
}
