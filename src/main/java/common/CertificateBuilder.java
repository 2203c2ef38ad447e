/*
 * Builds one signed X.509 v3 certificate with Bouncy Castle from values gathered through chained
 * setters. A constructor fixes the subject name, each setter stores one field and returns the same
 * builder, and build reads all fields at once, so every setter call must come before build. build
 * adds subject and authority key identifiers, a critical key usage, an optional critical CA basic
 * constraint and an optional CRL distribution point, then signs with the caller's signer. Missing
 * required values make build return null rather than throw.
 */
package common;

import java.io.IOException;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.RFC4519Style;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.CertIOException;
import org.bouncycastle.cert.X509ExtensionUtils;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.bc.BcX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.operator.ContentSigner;

public class CertificateBuilder {
	private X500Name subjectName;
	private X500Name issuerName;
	private PublicKey subjectPublicKey;
	private PublicKey issuerPublicKey;
	private Date notBefore;
	private Date notAfter;
	private BigInteger serialNumber;
	private BigInteger issuerSerialNumber;
	private boolean isCa;
	private KeyUsage keyUsage;
	private String crldp;

	public CertificateBuilder(String subjectDN) {
		// The string is parsed with RFC 4519 attribute names, so a DN such as "cn=Test,o=Example"
		// becomes an X500Name; setIssuer(String) parses the same way.
		subjectName = new X500Name(RFC4519Style.INSTANCE, subjectDN);
	}

	public CertificateBuilder(X500Name subjectName) {
		this.subjectName = subjectName;
	}

	public X509Certificate build(ContentSigner signer) throws IOException, CertificateException {
		// Each of these fields is required, while issuerSerialNumber, isCa and crldp may stay
		// unset; any null here ends build with null before anything is signed.
		if (subjectName == null || issuerName == null || subjectPublicKey == null || issuerPublicKey == null
				|| notBefore == null || notAfter == null || serialNumber == null || keyUsage == null) {
			return null;
		}

		try {
			X509ExtensionUtils extUtils = new BcX509ExtensionUtils();

			// getEncoded on a public key gives its DER SubjectPublicKeyInfo, which feeds both the
			// certificate body and the subject key identifier.
			SubjectPublicKeyInfo subjectPKI = SubjectPublicKeyInfo.getInstance(subjectPublicKey.getEncoded());
			X509v3CertificateBuilder certGen = new X509v3CertificateBuilder(issuerName, serialNumber, notBefore,
					notAfter, subjectName, subjectPKI);
			if (subjectPKI != null) {
				certGen.addExtension(Extension.subjectKeyIdentifier, false,
						extUtils.createSubjectKeyIdentifier(subjectPKI));
			}

			SubjectPublicKeyInfo issuerPKI = SubjectPublicKeyInfo.getInstance(issuerPublicKey.getEncoded());
			if (issuerPKI != null) {
				AuthorityKeyIdentifier aki;
				// With an issuer serial set, the authority key identifier also carries the issuer
				// name and that serial; otherwise it holds only the identifier derived from the
				// issuer key.
				if (issuerName != null && issuerSerialNumber != null) {
					GeneralNames generalNames = new GeneralNames(new GeneralName(issuerName));
					aki = extUtils.createAuthorityKeyIdentifier(issuerPKI, generalNames, issuerSerialNumber);
				} else {
					aki = extUtils.createAuthorityKeyIdentifier(issuerPKI);
				}
				certGen.addExtension(Extension.authorityKeyIdentifier, false, aki);
			}

			if (keyUsage != null) {
				// Marked critical, so a verifier that cannot process key usage must reject the
				// certificate.
				certGen.addExtension(Extension.keyUsage, true, keyUsage);
			}

			// When isCa is false no basic constraints extension is written at all; a CA gets
			// cA=true with no path length limit.
			if (isCa) {
				certGen.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
			}

			// An empty string counts as unset, so no distribution point is added.
			if (crldp != null && crldp.length() > 0) {
				// The URI becomes the full name of a single distribution point with no reasons or
				// CRL issuer.
				GeneralName gn = new GeneralName(GeneralName.uniformResourceIdentifier, crldp);
				GeneralNames gns = new GeneralNames(gn);
				DistributionPointName dpn = new DistributionPointName(gns);
				DistributionPoint distp = new DistributionPoint(dpn, null, null);
				certGen.addExtension(Extension.cRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[]{distp}));
			}

			// Signing happens in certGen.build, and the conversion to a java.security certificate
			// needs the "BC" provider registered.
			return new JcaX509CertificateConverter().setProvider("BC").getCertificate(certGen.build(signer));
		}
		catch (CertIOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public CertificateBuilder setIssuer(String issuerDN) {
		issuerName = new X500Name(RFC4519Style.INSTANCE, issuerDN);
		return this;
	}

	public CertificateBuilder setIssuer(X500Name issuerName) {
		this.issuerName = issuerName;
		return this;
	}

	public CertificateBuilder setSubjectPublicKey(PublicKey subjectPublicKey) {
		this.subjectPublicKey = subjectPublicKey;
		return this;
	}

	public CertificateBuilder setIssuerPublicKey(PublicKey issuerPublicKey) {
		this.issuerPublicKey = issuerPublicKey;
		return this;
	}

	public CertificateBuilder setNotBefore(Date notBefore) {
		this.notBefore = notBefore;
		return this;
	}

	public CertificateBuilder setNotAfter(Date notAfter) {
		this.notAfter = notAfter;
		return this;
	}

	public CertificateBuilder setSerialNumber(BigInteger serialNumber) {
		this.serialNumber = serialNumber;
		return this;
	}

	public CertificateBuilder setIssuerSerialNumber(BigInteger issuerSerialNumber) {
		this.issuerSerialNumber = issuerSerialNumber;
		return this;
	}

	public CertificateBuilder setCA(boolean isCa) {
		this.isCa = isCa;
		return this;
	}

	public CertificateBuilder setKeyUsage(KeyUsage keyUsage) {
		this.keyUsage = keyUsage;
		return this;
	}

	public CertificateBuilder setCrlDp(String crldp) {
		this.crldp = crldp;
		return this;
	}
}
