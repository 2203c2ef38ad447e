/*
 * Converts private keys to and from password-encrypted PKCS#8 form. getEncryptedPrivateKey
 * encrypts with AES-128-CBC under a key derived from the password and returns the DER bytes, and
 * getDecryptedPrivateKey reverses that and returns plain PKCS#8 bytes. Both need the "BC" provider
 * registered.
 */
package common;

import java.io.IOException;
import java.security.PrivateKey;

import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfoBuilder;
import org.bouncycastle.pkcs.PKCSException;
import org.bouncycastle.pkcs.jcajce.JcaPKCS8EncryptedPrivateKeyInfoBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEInputDecryptorProviderBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEOutputEncryptorBuilder;

public class PTEncryptedKey {
	public byte[] getEncryptedPrivateKey(PrivateKey privateKey, char[] password)
			throws OperatorCreationException, IOException {
		PKCS8EncryptedPrivateKeyInfoBuilder endEntityKeyBuilder = new JcaPKCS8EncryptedPrivateKeyInfoBuilder(
				privateKey);
		JcePKCSPBEOutputEncryptorBuilder endEntityEncryptorBuilder = new JcePKCSPBEOutputEncryptorBuilder(
				NISTObjectIdentifiers.id_aes128_CBC);
		// The iteration count is stored in the output, so decryption reads it from the data
		// instead of needing 2000 here.
		endEntityEncryptorBuilder.setIterationCount(2000);
		PKCS8EncryptedPrivateKeyInfo endEntityEncryptedKey = endEntityKeyBuilder
				.build(endEntityEncryptorBuilder.setProvider("BC").build(password));
		return endEntityEncryptedKey.getEncoded();
	}

	public byte[] getDecryptedPrivateKey(byte[] encryptedPrivateKey, char[] password)
			throws IOException, PKCSException {
		PKCS8EncryptedPrivateKeyInfo endEntityEncryptedKey = new PKCS8EncryptedPrivateKeyInfo(encryptedPrivateKey);
		// Algorithm, salt and iteration count come from the encrypted structure itself; decryption
		// failures raise PKCSException.
		PrivateKeyInfo privateKeyInfo = endEntityEncryptedKey
				.decryptPrivateKeyInfo(new JcePKCSPBEInputDecryptorProviderBuilder().setProvider("BC").build(password));
		PrivateKey privateKey = new JcaPEMKeyConverter().setProvider("BC").getPrivateKey(privateKeyInfo);
		// getEncoded on a private key yields unencrypted PKCS#8 DER, so the caller receives key
		// bytes, not a PrivateKey object.
		return privateKey.getEncoded();
	}
}
