package ptca;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

import com.penta.hsm.PentaHSM;

/**
 * Session over one CA key pair, held in software (storage type 1) or taken from the HSM (storage
 * type 2). The algorithm arrives as a dotted OID and is signed with under its JCA name through the
 * "BC" provider.
 */
public class PTCACryptoSession implements CACryptoSession {

	private PrivateKey privateKey;
	private PublicKey publicKey;
	private int storageType;
	private PentaHSM hsm;

	public PTCACryptoSession(PrivateKey privateKey, PublicKey publicKey, int storageType) {
		this.privateKey = privateKey;
		this.publicKey = publicKey;
		this.storageType = storageType;
	}

	@Override
	public void setHSM(PentaHSM config) {
		this.hsm = config;
	}

	@Override
	public byte[] sign(String algorithm, byte[] data) {
		try {
			Signature signature = Signature.getInstance(PTAlgorithmIdentifier.getAlgorithmName(algorithm), "BC");
			signature.initSign(privateKey);
			signature.update(data);
			return signature.sign();
		} catch (GeneralSecurityException e) {
			// Checked errors, including an unknown provider, leave as a RuntimeException naming
			// the OID.
			throw new RuntimeException("sign failed with " + algorithm, e);
		}
	}

	@Override
	public boolean verify(String algorithm, byte[] signature, byte[] message) {
		try {
			Signature verifier = Signature.getInstance(PTAlgorithmIdentifier.getAlgorithmName(algorithm), "BC");
			verifier.initVerify(publicKey);
			verifier.update(message);
			// A non-matching signature gives false. A malformed one can raise SignatureException,
			// which is rethrown as a RuntimeException.
			return verifier.verify(signature);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("verify failed with " + algorithm, e);
		}
	}
}
