package ptca;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.ContentVerifier;

/**
 * ContentVerifier that collects the signed content and passes it to the session together with the
 * signature.
 */
public class CAVerifier implements ContentVerifier {

	CACryptoSession subtle = null;
	AlgorithmIdentifier algoId = null;
	ByteArrayOutputStream buffered = null;

	CAVerifier(CACryptoSession subtle, AlgorithmIdentifier algoId) {
		this.subtle = subtle;
		this.algoId = algoId;

		this.buffered = new ByteArrayOutputStream();
	}

	@Override
	public AlgorithmIdentifier getAlgorithmIdentifier() {
		return this.algoId;
	}

	@Override
	public OutputStream getOutputStream() {
		return this.buffered;
	}

	@Override
	public boolean verify(byte[] plain) {
		// The argument passed as plain is the signature bytes, and the buffered content goes in
		// the message position.
		return this.subtle.verify(this.algoId.getAlgorithm().getId(), plain, this.buffered.toByteArray());
	}
	

	
}
