/*
 * Holds the issue settings a CertificateService receives and hands them out through the
 * CertificateIssuePolicy getters: the validity window, the subject base name, a key-usage bit
 * mask, and which extensions to add. Every field is set only in the constructor and returned
 * unchanged. The Date objects are kept as given, not copied.
 */
package ptca;

import java.util.Date;

/**
 * Issue settings handed to a CertificateService: validity period, subject base name and which
 * extensions to add.
 */
public class IssuePolicyInfo implements CertificateIssuePolicy {

	private Date notBefore;
	private Date notAfter;
	private String subjectBaseName;
	/**
	 * A bit mask in the style of the BouncyCastle KeyUsage constants, such as
	 * KeyUsage.digitalSignature in the example.
	 */
	private int keyUsage;
	private String crlDistributionPoint;
	/**
	 * Flags that request the subject and authority key identifier extensions.
	 */
	private boolean subjectKeyIdentifier;
	private boolean authorityKeyIdentifier;

	public IssuePolicyInfo(Date notBefore, Date notAfter, String subjectBaseName, int keyUsage,
			String crlDistributionPoint, boolean subjectKeyIdentifier, boolean authorityKeyIdentifier) {
		this.notBefore = notBefore;
		this.notAfter = notAfter;
		this.subjectBaseName = subjectBaseName;
		this.keyUsage = keyUsage;
		this.crlDistributionPoint = crlDistributionPoint;
		this.subjectKeyIdentifier = subjectKeyIdentifier;
		this.authorityKeyIdentifier = authorityKeyIdentifier;
	}

	@Override
	public Date getNotBefore() {
		return notBefore;
	}

	@Override
	public Date getNotAfter() {
		return notAfter;
	}

	@Override
	public String getSubjectBaseName() {
		return subjectBaseName;
	}

	@Override
	public int ext_keyUsage() {
		return keyUsage;
	}

	@Override
	public String ext_CRLDistributionPoint() {
		return crlDistributionPoint;
	}

	@Override
	public boolean ext_subjectKeyIdentifier() {
		return subjectKeyIdentifier;
	}

	@Override
	public boolean ext_authorityKeyIdentifier() {
		return authorityKeyIdentifier;
	}
}
