/*
 * Abstract CA state that subclasses supply: serial counters for certificates and CRLs, a crypto
 * session, issue rules for each policy, and the encoded CA certificate.
 */
package ptca;

import java.math.BigInteger;

public abstract class CAContext {

	public abstract BigInteger issueNextCertificateSerial() ;
	public abstract BigInteger issueCertificateSerial() ;
	public abstract BigInteger issueNextCRLSerial();

	public abstract CACryptoSession getCryptoSession();

	public abstract CertificateIssuePolicy getIssuePolicy(CertificatePolicyID policy);

	/**
	 * CA인증서 불러오기
	 */
	public abstract byte[] getCACertificate();
}
