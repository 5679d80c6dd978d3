package app.license;

/**
 * The key algorithm must be the one the signature algorithm uses.
 */
public final class SignatureConstants
{
	// name of the signature algorithm
	static String signatureAlgorithm = "SHA1withRSA";

	// asymmetric key algorithm used by the signature algorithm
	static String keyAlgorithm = "RSA";
}
