/*
 * Parses encoded certificate bytes through the Bouncy Castle provider and flattens the fields into
 * a CertificateInfo of display strings, and separately holds a PTCAContext built from CA
 * certificate and key material. getCertificateInfo reads the basic fields itself, then passes each
 * extension's raw value to a private static helper that unwraps the outer OCTET STRING and formats
 * what is inside. An extension the certificate lacks leaves its field null. The instance side only
 * builds the context in a constructor and hands it out through getContext.
 */
package ptca;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECNamedCurveSpec;
import org.bouncycastle.pqc.math.linearalgebra.ByteUtils;

public class CertificateService extends PTCAServerSpec {

	/**
	 * Set once by a constructor and returned by getContext. The two constructors differ only in
	 * passing private key bytes or a password string.
	 */
	private PTCAContext context;

	public CertificateService(byte certificate[], byte[] privateKey, BigInteger defaultStartSerialNumber, IssuePolicyInfo policy) throws CertificateException, NoSuchProviderException,
			NoSuchAlgorithmException, InvalidKeySpecException, IOException {
		// Security.addProvider returns -1 and changes nothing when a provider of that name is
		// already installed, so building several services adds no duplicate providers.
		Security.addProvider(new BouncyCastleProvider());
		context = new PTCAContext(certificate, privateKey, defaultStartSerialNumber, policy);
	}

	public CertificateService(byte certificate[], String password, BigInteger defaultStartSerialNumber, IssuePolicyInfo policy) throws CertificateException,
			NoSuchProviderException, NoSuchAlgorithmException, InvalidKeySpecException, IOException {
		Security.addProvider(new BouncyCastleProvider());
		context = new PTCAContext(certificate, password, defaultStartSerialNumber, policy);
	}

	@Override
	public CAContext getContext() {
		// Returns the context built by whichever constructor ran, typed as the CAContext the base
		// class asks for.
		return context;
	}

	/**
	 * Parse errors surface as CertificateException and a missing provider as
	 * NoSuchProviderException, while a missing SHA-1 digest only leaves the two fingerprint fields
	 * unset.
	 */
	public static CertificateInfo getCertificateInfo(byte certificateFile[]) throws CertificateException, NoSuchProviderException {
		// Registration must come first because the factory below asks for the "BC" provider by
		// name, and getInstance throws NoSuchProviderException if it is not installed.
		Security.addProvider(new BouncyCastleProvider());
		InputStream certInputStream = new ByteArrayInputStream(certificateFile);
		CertificateFactory certFactory = CertificateFactory.getInstance("X.509", "BC");
		X509Certificate cert = (X509Certificate) certFactory.generateCertificate(certInputStream);
		CertificateInfo certInfo = new CertificateInfo();
		certInfo.setVersion(String.valueOf(cert.getVersion()));
		// BigInteger.toByteArray is two's complement, so a serial of 128 keeps its sign byte and
		// shows as "00 80", with bytes joined by single spaces.
		certInfo.setSerialNumber(ByteUtils.toHexString(cert.getSerialNumber().toByteArray(), "", " "));
		certInfo.setSigAlgorithm(cert.getSigAlgName());
		certInfo.setSigHashAlgorithm(getSignHashAlgorithm(cert.getSigAlgName()));
		certInfo.setIssuer(cert.getIssuerX500Principal().getName());
		// Dates become eight digits, year then month then day, in the JVM default time zone; the
		// time of day is dropped.
		DateFormat format = new SimpleDateFormat("yyyyMMdd");
		String issuedDate = format.format(cert.getNotBefore());
		certInfo.setIssuedDate(issuedDate);
		String expiredDate = format.format(cert.getNotAfter());
		certInfo.setExpiredDate(expiredDate);
		certInfo.setSubject(cert.getSubjectX500Principal().getName());
		// Only RSA and EC keys are described; any other key type leaves both public key fields
		// unset. For RSA the size is the modulus length, so a 2048-bit modulus gives "RSA (2048
		// Bits)".
		if (cert.getPublicKey() instanceof RSAPublicKey) {
			RSAPublicKey rsaKey = ((RSAPublicKey) cert.getPublicKey());
			certInfo.setPublicKey(rsaKey.getAlgorithm() + " (" + rsaKey.getModulus().bitLength() + " Bits)");
			certInfo.setPublicKeyParam(null);
		} else if (cert.getPublicKey() instanceof ECPublicKey) {
			ECPublicKey ecKey = (ECPublicKey) cert.getPublicKey();
			String ecKeyAlgorithm = ecKey.getAlgorithm();
			if (ecKeyAlgorithm.equalsIgnoreCase("EC")) {
				ecKeyAlgorithm = "ECC";
			}
			// The cast requires the key parameters to be an ECNamedCurveSpec and throws
			// ClassCastException otherwise. The size shown is the curve's field size, and the
			// curve name goes into the key parameter field.
			ECNamedCurveSpec spec = (ECNamedCurveSpec) ecKey.getParams();
			certInfo.setPublicKey(ecKeyAlgorithm + " (" + spec.getCurve().getField().getFieldSize() + " Bits)");
			certInfo.setPublicKeyParam(spec.getName());
		}
		// getExtensionValue returns null when the extension is absent, and each helper then
		// returns null, so the field stays unset.
		String authorityKeyIdentifier = getAuthorityKeyIdentifierInfo(cert.getExtensionValue(Extension.authorityKeyIdentifier.getId()));
		certInfo.setAuthorityKeyIdentifier(authorityKeyIdentifier);
		String authorityInfoAccess = getAuthorityInfoAccess(cert.getExtensionValue(Extension.authorityInfoAccess.getId()));
		certInfo.setAuthorityInfoAccess(authorityInfoAccess);
		// The extension value arrives wrapped in an OCTET STRING around the identifier's own OCTET
		// STRING; both are unwrapped so only the key identifier bytes are shown. Without the
		// extension the field stays null.
		ASN1OctetString skiOc = ASN1OctetString.getInstance(cert.getExtensionValue(Extension.subjectKeyIdentifier.getId()));
		if (skiOc != null) {
			byte[] subjectKeyIdentifier = SubjectKeyIdentifier.getInstance(skiOc.getOctets()).getKeyIdentifier();
			certInfo.setSubjectKeyIdentifier(ByteUtils.toHexString(subjectKeyIdentifier, "", " "));
		}
		String crldpInfo = getCrldpInfo(cert.getExtensionValue(Extension.cRLDistributionPoints.getId()));
		certInfo.setCrlDP(crldpInfo);
		// The whole certificate is passed because the helper needs both the decoded usage bits and
		// the raw extension bytes.
		certInfo.setKeyUsage(getKeyUsageInfo(cert));

		try {
			// The fingerprint covers the full DER encoding and is shown as space-separated hex
			// byte pairs.
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.update(cert.getEncoded());
			certInfo.setFingerPrintAlgorithm("SHA-1");
			certInfo.setFingerPrint(ByteUtils.toHexString(md.digest(), "", " "));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return certInfo;
	}

	/**
	 * 인증서의 AuthorityKeyIdentifier를 구한다.
	 */
	private static String getAuthorityKeyIdentifierInfo(byte[] extensionValue) {
		// Returns null without the extension and an empty string when none of the three optional
		// parts is present. Present parts are joined by ", ", for example "KeyID=0a 1b,
		// Certificate SerialNumber=05".
		String info = null;
		if (extensionValue != null) {
			ASN1OctetString akiOc = ASN1OctetString.getInstance(extensionValue);
			AuthorityKeyIdentifier authorityKeyIdentifier = AuthorityKeyIdentifier.getInstance(akiOc.getOctets());
			info = "";
			if (authorityKeyIdentifier.getKeyIdentifier() != null) {
				byte[] keyIdentifier = authorityKeyIdentifier.getKeyIdentifier();
				info = ByteUtils.toHexString(keyIdentifier, "KeyID=", " ");
			}
			if (authorityKeyIdentifier.getAuthorityCertIssuer() != null) {
				if (info.length() > 0) {
					info += ", ";
				}
				// Every issuer name is appended through GeneralName.toString with no separator
				// between names.
				GeneralName[] names = authorityKeyIdentifier.getAuthorityCertIssuer().getNames();
				if (names != null && names.length > 0) {
					info += "Certificate Issuer: Directory Address:";
					for (GeneralName name : names) {
						info += name.toString();
					}
				}
			}
			if (authorityKeyIdentifier.getAuthorityCertSerialNumber() != null) {
				if (info.length() > 0) {
					info += ", ";
				}
				info += ByteUtils.toHexString(authorityKeyIdentifier.getAuthorityCertSerialNumber().toByteArray(), "Certificate SerialNumber=", " ");
			}
		}
		return info;
	}

	/**
	 * 인증서의 AuthorityInfoAccess를 구한다.
	 */
	private static String getAuthorityInfoAccess(byte[] extensionValue) {
		// Only the access location of each description is used; the access method is ignored.
		// Locations are appended one after another with no separator, and each is also printed to
		// standard output.
		String info = null;
		if (extensionValue != null) {
			ASN1OctetString aiaOc = ASN1OctetString.getInstance(extensionValue);
			AuthorityInformationAccess authorityInformationAccess = AuthorityInformationAccess.getInstance(aiaOc.getOctets());
			for (AccessDescription accessDescription : authorityInformationAccess.getAccessDescriptions()) {
				GeneralName name = accessDescription.getAccessLocation();
				System.out.println(getGeneralName(name));
				info = (info == null ? "" : info) + getGeneralName(name);
			}
		}
		return info;
	}

	/**
	 * 인증서의 CRLDP를 구한다.
	 */
	private static String getCrldpInfo(byte[] extensionValue) {
		// Only full names of URI type are read, and relative names and other name types are
		// skipped. Each match overwrites the result, so with several URIs only the last one is
		// returned, after the fixed label.
		String crldpInfo = null;
		if (extensionValue != null) {
			ASN1OctetString crldpOc = ASN1OctetString.getInstance(extensionValue);
			CRLDistPoint crldp = CRLDistPoint.getInstance(crldpOc.getOctets());
			for (DistributionPoint dp : crldp.getDistributionPoints()) {
				DistributionPointName dpn = dp.getDistributionPoint();
				if (dpn != null) {
					if (dpn.getType() == DistributionPointName.FULL_NAME) {
						GeneralName[] names = GeneralNames.getInstance(dpn.getName()).getNames();
						for (GeneralName name : names) {
							if (name.getTagNo() == GeneralName.uniformResourceIdentifier) {
								crldpInfo = "[1]CRL Distribution Point:" + "Distribution Point Name:" + "Full Name:URL=" + DERIA5String.getInstance(name.getName()).getString();
							}
						}
					}
				}
			}
		}
		return crldpInfo;
	}

	/**
	 * Bit positions in the KeyUsage BIT STRING. They are also the indexes of the boolean array
	 * that X509Certificate.getKeyUsage returns.
	 */
	private static int digitalSignature = 0;
	private static int nonRepudiation = 1;
	private static int keyEncipherment = 2;
	private static int dataEncipherment = 3;
	private static int keyAgreement = 4;
	private static int keyCertSign = 5;
	private static int cRLSign = 6;
	private static int encipherOnly = 7;
	private static int decipherOnly = 8;

	/**
	 * 인증서의 KeyUsage를 구한다.
	 * @param certificate
	 */
	private static String getKeyUsageInfo(X509Certificate certificate) {
		// Returns null without the extension. Set bits are named in bit order and joined by ", ",
		// then the last byte of the raw extension value follows in parentheses. With
		// digitalSignature and keyEncipherment set, that byte is 0xA0.
		String keyUsageInfo = null;
		int bitIndex = 0;
		byte[] data = certificate.getExtensionValue(Extension.keyUsage.getId());
		if (data != null) {
			keyUsageInfo = "";
			String hexKeyUsage = ByteUtils.toHexString(data);
			// The hex string covers the whole wrapped extension value, so its last two characters
			// are the final byte of the bit string.
			String tailKeyUsageInfo = " (" + hexKeyUsage.subSequence(hexKeyUsage.length() - 2, hexKeyUsage.length()) + ")";
			for (boolean use : certificate.getKeyUsage()) {
				if (use) {
					if (keyUsageInfo.length() > 0) {
						keyUsageInfo += ", ";
					}
					if (bitIndex == digitalSignature) {
						keyUsageInfo = "DigitalSignature";
					} else if (bitIndex == nonRepudiation) {
						keyUsageInfo += "Non-Repudiation";
					} else if (bitIndex == keyEncipherment) {
						keyUsageInfo += "Key-Encipherment";
					} else if (bitIndex == dataEncipherment) {
						keyUsageInfo += "dataEncipherment";
					} else if (bitIndex == keyAgreement) {
						keyUsageInfo += "keyAgreement";
					} else if (bitIndex == keyCertSign) {
						keyUsageInfo += "keyCertSign";
					} else if (bitIndex == cRLSign) {
						keyUsageInfo += "cRLSign";
					} else if (bitIndex == encipherOnly) {
						keyUsageInfo += "encipherOnly";
					} else if (bitIndex == decipherOnly) {
						keyUsageInfo += "decipherOnly";
					}
				}
				bitIndex++;
			}
			keyUsageInfo += tailKeyUsageInfo;
		}
		return keyUsageInfo;
	}

	/**
	 * 인증서 서명에 사용된 알고리즘으로부터 Hash 알고리즘을 구한다.
	 */
	private static String getSignHashAlgorithm(String signAlgorithm) {
		// Names such as "SHA256WITHECDSA" or "SHA256WITHRSA" give "SHA256", and a bare "ECDSA"
		// gives "SHA1". A name containing neither ECDSA nor RSA comes back unchanged.
		int index = -1;
		if (signAlgorithm.equalsIgnoreCase("ECDSA")) {
			return "SHA1";
		} else if (signAlgorithm.contains("ECDSA")) {
			index = signAlgorithm.indexOf("WITHECDSA");
			if (index > -1) {
				return signAlgorithm.substring(0, index);
			}
			index = signAlgorithm.indexOf("ECDSA");
			return signAlgorithm.substring(0, index);
		} else if (signAlgorithm.contains("RSA")) {
			index = signAlgorithm.indexOf("WITHRSA");
			if (index > -1) {
				return signAlgorithm.substring(0, index);
			}
			index = signAlgorithm.indexOf("RSA");
			return signAlgorithm.substring(0, index);
		}
		return signAlgorithm;
	}

	/**
	 * GeneralName의 Name을 구한다.
	 */
	private static String getGeneralName(GeneralName generalName) {
		// Email, DNS and URI forms come back as their IA5 text, a directory name in X500 string
		// form, and a registered ID as a dotted OID. Any tag not listed gives null.
		switch (generalName.getTagNo()) {
		case GeneralName.otherName:
		case GeneralName.x400Address:
		case GeneralName.ediPartyName:
			return generalName.toString();
		case GeneralName.rfc822Name:
		case GeneralName.dNSName:
		case GeneralName.uniformResourceIdentifier:
			return DERIA5String.getInstance(generalName.getName()).getString();
		case GeneralName.directoryName:
			return X500Name.getInstance(generalName.getName()).toString();
		case GeneralName.iPAddress:
			return DEROctetString.getInstance(generalName.getName()).toString();
		case GeneralName.registeredID:
			return ASN1ObjectIdentifier.getInstance(generalName.getName()).getId();
		}
		return null;
	}

}
