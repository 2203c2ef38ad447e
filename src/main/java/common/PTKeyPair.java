/*
 * Generates a key pair through the "BC" provider, reading keyPairDetail differently for each
 * algorithm.
 */
package common;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import org.bouncycastle.jce.ECNamedCurveTable;

public class PTKeyPair {
	public KeyPair makeKeyPair(String keyPairAlgo, String keyPairDetail)
			throws NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmParameterException {
		KeyPairGenerator keyPairGen;
		keyPairGen = KeyPairGenerator.getInstance(keyPairAlgo, "BC");

		if ("RSA".equals(keyPairAlgo)) {
			// For RSA the detail is a key size in bits, e.g. "2048"; non-numeric text throws
			// NumberFormatException.
			keyPairGen.initialize(Integer.parseInt(keyPairDetail));
		} else if ("ECDSA".equals(keyPairAlgo)) {
			// For ECDSA the detail is a named curve such as "secp256r1"; any other algorithm keeps
			// the provider's default setup.
			keyPairGen.initialize(ECNamedCurveTable.getParameterSpec(keyPairDetail), new SecureRandom());
		}
		return keyPairGen.generateKeyPair();
	}
}
