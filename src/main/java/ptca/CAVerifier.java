/*
 * Mirrors CASigner for checking signatures. Content written through getOutputStream is buffered in
 * memory, and verify passes the OID string, the given signature and the buffered message to the
 * session.
 */
package ptca;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.ContentVerifier;

public class CAVerifier implements ContentVerifier {

	CACryptoSession cryptoSession = null;
	AlgorithmIdentifier algoId = null;
	ByteArrayOutputStream buffered = null;

	CAVerifier(CACryptoSession cryptoSession, AlgorithmIdentifier algoId) {
		this.cryptoSession = cryptoSession;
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
	public boolean verify(byte[] signature) {
		// The message is read from the buffer at call time, so all content must be written before
		// verify.
		return this.cryptoSession.verify(this.algoId.getAlgorithm().getId(), signature, this.buffered.toByteArray());
	}
	

	
}
