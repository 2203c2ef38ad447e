/*
 * Assembles and signs an X.509 v2 CRL through chained setters on one builder. The issuer name
 * comes from a constructor, revoked entries accumulate in a list, and build turns that list plus
 * an optional authority key identifier, CRL number and issuing distribution point into a signed
 * CRL. Entries stay in the list after build, so clearRevokedCertificates must run before the
 * builder is reused for another CRL.
 */
package common;

import java.math.BigInteger;
import java.security.cert.CRLException;
import java.security.cert.X509CRL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.RFC4519Style;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.CRLNumber;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.IssuingDistributionPoint;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.CertIOException;
import org.bouncycastle.cert.X509ExtensionUtils;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.bc.BcX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.operator.ContentSigner;

import ptca.RevokedInfo;

public class CrlBuilder {
	private X500Name issuerName;
	private Date thisUpdate;
	private Date nextUpdate;
	/**
	 * Kept in insertion order; duplicates are not filtered and each becomes its own CRL entry.
	 */
	private ArrayList<RevokedInfo> revokedInfos;
	/**
	 * Holds the issuer key as DER SubjectPublicKeyInfo bytes, unlike CertificateBuilder, which
	 * takes a PublicKey.
	 */
	private byte[] issuerPublicKey;
	private BigInteger issuerSerialNumber;
	private BigInteger crlNumber;
	private String distributionPointName;

	public CrlBuilder(String issuerDN) {
		issuerName = new X500Name(RFC4519Style.INSTANCE, issuerDN);
		revokedInfos = new ArrayList<>();
	}

	public CrlBuilder(X500Name issuerName) {
		this.issuerName = issuerName;
		revokedInfos = new ArrayList<>();
	}

	public X509CRL build(ContentSigner signer) throws CRLException, CertIOException {
		// thisUpdate becomes the CRL's issue time and nextUpdate is passed through exactly as set.
		X509v2CRLBuilder crlBuilder = (new X509v2CRLBuilder(issuerName, thisUpdate)).setNextUpdate(nextUpdate);

		for (RevokedInfo revokedInfo : revokedInfos) {
			// Each reason is an integer CRLReason code stored in RevokedInfo, for example 1 for
			// keyCompromise.
			crlBuilder.addCRLEntry(revokedInfo.getSerial(), revokedInfo.getRevocationTime(), revokedInfo.getReason());
		}

		X509ExtensionUtils extUtils = new BcX509ExtensionUtils();
		// The authority key identifier is added only when issuer key bytes were given; whether it
		// also names the issuer and serial follows the same rule as in CertificateBuilder.
		if (issuerPublicKey != null) {
			SubjectPublicKeyInfo issuerPKI = SubjectPublicKeyInfo.getInstance(issuerPublicKey);
			if (issuerPKI != null) {
				AuthorityKeyIdentifier aki;
				if (issuerName != null && issuerSerialNumber != null) {
					GeneralNames generalNames = new GeneralNames(new GeneralName(issuerName));
					aki = extUtils.createAuthorityKeyIdentifier(issuerPKI, generalNames, issuerSerialNumber);
				} else {
					aki = extUtils.createAuthorityKeyIdentifier(issuerPKI);
				}
				crlBuilder.addExtension(Extension.authorityKeyIdentifier, false, aki);
			}
		}

		// Without a CRL number the CRL has no cRLNumber extension, so the caller must supply a
		// fresh value for each CRL it wants numbered.
		if (crlNumber != null) {
			crlBuilder.addExtension(Extension.cRLNumber, false, new CRLNumber(crlNumber));
		}

		if (this.distributionPointName != null && this.distributionPointName.length() > 0) {
			final GeneralName name = new GeneralName(GeneralName.uniformResourceIdentifier, this.distributionPointName);
			final DistributionPointName distributionPointName = new DistributionPointName(new GeneralNames(name));
			// The flags mark the CRL as covering only end-entity certificates, not CA or attribute
			// certificates, as a direct CRL, and as covering every reason.
			final IssuingDistributionPoint issuingDistributionPoint = new IssuingDistributionPoint(
					distributionPointName, true, false, null, false, false);
			crlBuilder.addExtension(Extension.issuingDistributionPoint, false, issuingDistributionPoint);
		}

		// Signing happens in crlBuilder.build; the conversion needs the "BC" provider registered.
		return new JcaX509CRLConverter().setProvider("BC").getCRL(crlBuilder.build(signer));
	}

	public CrlBuilder addRevokedCertificate(BigInteger certificateSerial, Date revocationDate, int reason) {
		revokedInfos.add(new RevokedInfo(certificateSerial, revocationDate, reason));
		return this;
	}

	public CrlBuilder addRevokedCertificate(RevokedInfo revokedInfo) {
		revokedInfos.add(revokedInfo);
		return this;
	}

	public CrlBuilder addRevokedCertificates(List<RevokedInfo> revokedInfo) {
		// Appends every element in list order; a null list throws NullPointerException.
		revokedInfos.addAll(revokedInfo);
		return this;
	}

	public CrlBuilder clearRevokedCertificates() {
		revokedInfos.clear();
		return this;
	}

	public CrlBuilder setThisUpdate(Date thisUpdate) {
		this.thisUpdate = thisUpdate;
		return this;
	}

	public CrlBuilder setNextUpdate(Date nextUpdate) {
		this.nextUpdate = nextUpdate;
		return this;
	}

	public CrlBuilder setIssuerPublicKey(byte[] issuerPublicKey) {
		this.issuerPublicKey = issuerPublicKey;
		return this;
	}

	public CrlBuilder setIssuerSerialNumber(BigInteger issuerSerialNumber) {
		this.issuerSerialNumber = issuerSerialNumber;
		return this;
	}

	public CrlBuilder setCrlNumber(BigInteger crlNumber) {
		this.crlNumber = crlNumber;
		return this;
	}

	public CrlBuilder setDistributionPointName(String name) {
		this.distributionPointName = name;
		return this;
	}
}
