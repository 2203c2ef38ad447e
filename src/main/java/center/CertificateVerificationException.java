/*
 * Checked exception carrying just a message string and no cause.
 */
package center;

@SuppressWarnings("serial")
public class CertificateVerificationException extends Exception
{
  public CertificateVerificationException(final String msg)
  {
    super(msg);
  }
}
