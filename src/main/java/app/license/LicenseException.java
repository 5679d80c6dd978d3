/*
 * Checked exception that carries only a descriptive message string.
 */
package app.license;

public final class LicenseException extends Exception
{
	public LicenseException(String message)
	{
		super(message);
	}
}
