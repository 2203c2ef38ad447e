/*
 * Adapts a CACryptoSession to Bouncy Castle's ContentSigner. Bytes written to getOutputStream are
 * buffered in memory, and getSignature hands the whole buffer and the algorithm OID string to the
 * session's sign method.
 */
package ptca;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.ContentSigner;

class CASigner implements ContentSigner {

	CACryptoSession cryptoSession = null;
	AlgorithmIdentifier algoId = null;
	ByteArrayOutputStream buffered = null;
	
	CASigner(CACryptoSession cryptoSession, AlgorithmIdentifier algoId) {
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
	public byte[] getSignature() {
		// The buffer is not reset here, so each call signs everything written since construction.
		byte [] bufferedBytes = this.buffered.toByteArray();
		return this.cryptoSession.sign(this.algoId.getAlgorithm().getId(), bufferedBytes);
	}
	

	
}
