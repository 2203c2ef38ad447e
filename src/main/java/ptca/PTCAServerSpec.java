package ptca;

/**
 * Base of a CA server: every server works through the context of its one CA.
 */
public abstract class PTCAServerSpec {

	/**
	 * Serials, signing session, issue policy and CA certificate all come from this context.
	 */
	public abstract CAContext getContext();
}
