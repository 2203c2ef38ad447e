/*
 * Stores the given common name as this policy's device serial.
 */
package ptca;

public class DefaultPolicy implements CertificatePolicyID {

	String deviceSerial = null;
	
	public DefaultPolicy(String cn) {
		this.deviceSerial = cn;
	}
	
}
