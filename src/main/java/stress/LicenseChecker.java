/*
 * Checks a license for this machine and client count while it is being built, and construction
 * fails when any check fails. The constructor first finds the license. It tries an explicit file
 * that must exist, then license.xml in the working directory, then a license.xml resource next to
 * the class. It then calls verifyLicense to check the signature, the expiry date, the release
 * pattern, the client limit, the address and the host name, in that order. throwIt passes every
 * failure on unchanged.
 */
package stress;

import app.license.LicenseException;
import app.license.LicenseVerifier;
import app.util.ChartUtil;
import java.io.File;
import java.io.FileNotFoundException;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Validates the license file against this machine and the requested
 * number of clients.
 */
public class LicenseChecker {
	private LicenseVerifier license;
	
	public LicenseChecker(File licenseXmlFile, int clientCount) {
		try {
			// A file that was named but is missing fails at once, without falling back to the
			// working directory or the resource.
			if (licenseXmlFile != null) {
				if (licenseXmlFile.exists()) {
					license = new LicenseVerifier(licenseXmlFile);
				} else {
					throw new FileNotFoundException(licenseXmlFile.getPath() + " not found.");
				}
			} else {
				final File altFile = new File("license.xml");
				if (altFile.exists()) {
					license = new LicenseVerifier(altFile);
				} else {
					final boolean hasResource = ChartUtil.hasResource(LicenseChecker.class, "license.xml");
					if (hasResource) {
						final String xml = ChartUtil.readResource(LicenseChecker.class, "license.xml");
						license = new LicenseVerifier(xml);
					} else {
						throw new Exception("No license file found.");
					}
				}
			}
			verifyLicense(clientCount);
		} catch (Throwable x) {
			// The Throwable is passed on as it is, so checked exceptions leave a constructor that
			// declares none.
			throw throwIt(x);
		}
	}

	private void verifyLicense(int clientCount) {
		try {
			boolean verify = license.verify("MIGfMA0GCSaTNFl2NOIAEXSIY0SGXEYEbMVQpMZBLNjiN1OK1dR2ct/tc8Dx14chpj+tYkmhPQWUczsTghF+11kYamI78hwao06rLykyz3vf2DFk3Og4meEobP1WGxYjFnLxQ7CMipzdUHp/XN/bvOGCqQmrxAIMwpttOpjMkD4KfCTxjV96p3ZHkRkEkkaSlrhDUet9ivkdLAQu6DGWEDWH");
			if (!verify) {
				throw new LicenseException("License file not valid (verify failed)! Make sure you have not altered it.");
			}
			final String expiration = license.getExpiration();
			// The parsed date is midnight at the start of that day in the default time zone, so
			// the license counts as expired from the first moment of its expiry date.
			final Date expire = new SimpleDateFormat("yyyy-MM-dd").parse(expiration);
			final Date now = new Date();
			if (now.after(expire)) {
				throw new LicenseException("License expired on " + expiration + ".");
			}
	
			final String release = license.getRelease();
			if (!matchesDomain(release, "1.0.0")) {
				throw new LicenseException("License only allows for release level(s) of " + release);
			}
	
			final int maxClients = license.getMaxClients();
			// A client count equal to the limit is allowed.
			if (clientCount > maxClients) {
				throw new LicenseException("License allows for a max of " + maxClients + " clients.");
			}
	
			final InetAddress boxAddr = InetAddress.getLocalHost();
			final InetAddress[] boxByHostname = InetAddress.getAllByName(boxAddr.getHostName());
			final InetAddress[] boxByIp = InetAddress.getAllByName(boxAddr.getHostAddress());
	
			if (boxByHostname.length > 1) {
				System.out.println("Box has " + boxByHostname.length + " ip's.");
			}
			if (boxByIp.length > 1) {
				System.out.println("Box has " + boxByIp.length + " hostname's.");
			}
	
			final String licIp = license.getIp();
			boolean ipLicenseOk = false;
			// Passes when any address resolved from the local host name matches the licensed IP
			// pattern; the host name check below works the same way on names.
			for (int i = 0; i < boxByHostname.length; i++) {
				if (matchesDomain(licIp, boxByHostname[i].getHostAddress())) {
					ipLicenseOk = true;
				}
			}
			if (!ipLicenseOk) {
				throw new LicenseException("License only valid for ip(s) = " + licIp);
			}
	
			final String licHost = license.getHostname();
			boolean hostnameLicenseOk = false;
			for (int i = 0; i < boxByIp.length; i++) {
				if (matchesDomain(licHost, boxByIp[i].getHostName())) {
					hostnameLicenseOk = true;
				}
			}
			if (!hostnameLicenseOk) {
				throw new LicenseException("License only valid for hostname(s) = " + licHost);
			}
		} catch (Throwable x) {
			throw throwIt(x);
		}
	}

	/**
	 * Checks to see if the ``name'' matches the ``pattern''.
	 */
	@SuppressWarnings("PMD.UnusedLocalVariable")
	private static boolean matchesDomain(final String pattern, final String name) {
		boolean ok = true;
		// The ".d" suffix puts a dot after every real token, so the loop also finds the last
		// token; the suffix token itself is never compared.
		final String nameSfx = name + ".d";
		final String patSfx = pattern + ".d";
		int nameStart = -1;
		int patStart = -1;
		int nameEnd = nameSfx.indexOf('.');
		int patEnd = patSfx.indexOf('.');
		while (patEnd != -1) {
			// name has fewer parts than the pattern
			if (nameEnd == -1) {
				return false;
			}
			final String nameTok = nameSfx.substring(nameStart + 1, nameEnd);
			final String patTok = patSfx.substring(patStart + 1, patEnd);
			nameStart = nameEnd;
			patStart = patEnd;
			if (!patTok.equals("*")
			  && !patTok.equalsIgnoreCase(nameTok)) {
				return false;
			}
			nameEnd = nameSfx.indexOf('.', nameStart + 1);
			patEnd = patSfx.indexOf('.', patStart + 1);
		}
		return ok;
	}

	/**
	 * Rethrows any throwable unchanged, checked ones included.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException throwIt(Throwable x) throws T {
		// At call sites the compiler infers T as RuntimeException, and the unchecked cast is not
		// checked at run time, so the original throwable propagates. The return type only lets
		// callers write throw.
		throw (T) x;
	}
}
