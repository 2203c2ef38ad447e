/*
 * Interface that signs and verifies bytes by algorithm name, with a settable HSM.
 */
package ptca;

import com.penta.hsm.PentaHSM;

public interface CACryptoSession {
	
	void setHSM(PentaHSM config);
	byte [] sign(String algorithm, byte[] data);
	boolean verify(String algorithm, byte[] signature, byte[] message);
}
