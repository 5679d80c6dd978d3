package app.license;

import app.error.FileErrorHandler;
import app.util.ChartUtil;

import java.io.File;
import java.io.StringReader;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public final class LicenseVerifier
{
	// The raw XML document
	private final Document document;

	// The root element, which contains the license data
	private Element root;

	// The part of the root element that is signed
	private String signedData;

	// The key attributes of the license
	private String release;
	private String expiration;
	private int maxClients;
	private String ip;           // may be null
	private String hostname;     // may be null

	public LicenseVerifier(File file)
	{
		// Both constructors parse eagerly, so every field is set once construction returns.
		document = ChartUtil.parseXmlFile(file, false);
		parse();
	}

	public LicenseVerifier(String xml)
	{
		document = (xml == null) ? null : ChartUtil.parseXml(
			new InputSource(new StringReader(xml)), false, null, new FileErrorHandler(xml));
		parse();
	}

	// Analyzes the contents of the document, filling in the
	// license fields.
	//
	private void parse()
	{
		// All license data sits in attributes of the root element.
		root = document.getDocumentElement();

		ChartUtil.checkChildElement(root, (String)null);
		String[] legalAttributes = {
			"signature", "issueDate", "product", "release", "type", "licensee",
			"expiration", "maxClients", "ip", "hostname", "hdSerial",
			"xmlns:xsi", "xsi:noNamespaceSchemaLocation",
		};
		ChartUtil.checkAttributes(root, legalAttributes);

		// Only release and expiration are kept; the other required attributes are read but their
		// values are discarded.
		ChartUtil.getRequiredAttribute(root, "signature");
		ChartUtil.getRequiredAttribute(root, "issueDate");
		ChartUtil.getRequiredAttribute(root, "product");
		release = ChartUtil.getRequiredAttribute(root, "release");
		ChartUtil.getRequiredAttribute(root, "type");
		ChartUtil.getRequiredAttribute(root, "licensee");
		expiration = ChartUtil.getRequiredAttribute(root, "expiration");
		// Defaults to 1 client when the attribute is absent.
		maxClients = ChartUtil.getIntAttribute(root, "maxClients", 1);
		// ip and hostname stay null when absent, so callers must allow for null.
		ip = ChartUtil.getAttribute(root, "ip", null);
		hostname = ChartUtil.getAttribute(root, "hostname", null);
		ChartUtil.getAttribute(root, "hdSerial", null);
		// The signed text is every root attribute except signature, as name=value joined by CRLF,
		// in the order the DOM map returns them. With signature first, issueDate="A" and
		// product="B" give "issueDate=A\r\nproduct=B".
		NamedNodeMap attributes = root.getAttributes();
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < attributes.getLength(); ++i)
		{
			Node attr = attributes.item(i);
			String name = attr.getNodeName();
			if (!name.equals("signature"))
			{
				builder.append(name);
				builder.append('=');
				builder.append(attr.getNodeValue());
				if (i < attributes.getLength() - 1)
					builder.append("\r\n");
			}
		}
		signedData = builder.toString();
	}

	/**
	 * Verifies the signature on the document.  The specified public key
	 * must be for the RSA algorithm and encoded in X.509 format.
	 */
	public final boolean verify(String publicKey64)
		throws InvalidKeyException, NoSuchAlgorithmException, SignatureException,
			InvalidKeySpecException
	{
		ChartUtil.checkNotNull(publicKey64, "publicKey64");

		// The signature attribute holds the Base64 signature over signedData.
		String signatureAttr = root.getAttribute("signature");
		byte[] signature = ChartUtil.decodeBase64(signatureAttr);
		// The key is Base64 of DER-encoded X.509 SubjectPublicKeyInfo bytes.
		byte[] x509 = ChartUtil.decodeBase64(publicKey64);

		// Convert the supplied key from a DER-encoded X.509 binary format.

		X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(x509);
		KeyFactory keyFactory = KeyFactory.getInstance(SignatureConstants.keyAlgorithm);
		PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);

		// Validate the signature

		Signature sig = Signature.getInstance(SignatureConstants.signatureAlgorithm);
		sig.initVerify(publicKey);
		// getBytes() uses the platform default charset, so the signer must have encoded the same
		// text the same way.
		sig.update(signedData.getBytes());
		// A mismatch returns false; a malformed signature may throw SignatureException instead.
		return sig.verify(signature);
	}

	public final String getRelease()
	{
		return release;
	}

	public final String getExpiration()
	{
		return expiration;
	}

	public final int getMaxClients()
	{
		return maxClients;
	}

	public final String getIp()
	{
		return ip;
	}

	public final String getHostname()
	{
		return hostname;
	}
}
