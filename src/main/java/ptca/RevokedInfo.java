package ptca;

import java.math.BigInteger;
import java.util.Date;

/**
 * One revoked certificate as listed in a CRL: its serial, when it was revoked and the CRL reason
 * code.
 */
public class RevokedInfo {

	private BigInteger serial;
	private Date revocationTime;
	/**
	 * A CRL reason code such as CRLReason.keyCompromise. The CRL test reads it back as the
	 * reason's ordinal.
	 */
	private int reason;

	public RevokedInfo(BigInteger serial, Date revocationTime, int reason) {
		this.serial = serial;
		this.revocationTime = revocationTime;
		this.reason = reason;
	}

	public BigInteger getSerial() {
		return serial;
	}

	public Date getRevocationTime() {
		return revocationTime;
	}

	public int getReason() {
		return reason;
	}
}
