package ptca;

import java.util.Date;

/**
 * Per-policy issue settings: validity period, subject base name and which extensions to add.
 */
public interface CertificateIssuePolicy {
	
	/**
	 * 최초 유효 시작 기간
	 */
	public Date getNotBefore() ;
	/**
	 * 유효 만료 기간
	 */
	public Date getNotAfter() ;
	/**
	 * 주체명 baseName
	 */
	public String getSubjectBaseName() ;
	/**
	 * 인증서 용도
	 */
	public int ext_keyUsage();
	/**
	 * CRL 정보
	 */
	public String ext_CRLDistributionPoint();
	/**
	 * Subject Key Identifier 옵션
	 */
	public boolean ext_subjectKeyIdentifier();
	/**
	 * Authority Key Identifier 옵션
	 */
	public boolean ext_authorityKeyIdentifier();
}
