/*
 * Holds the HTTP settings of a URL stress run as immutable fields, checked once in the
 * constructor. Clients read them through the getters, and isVerbose reports the printCookies flag.
 */
package stress.url;

import app.util.ChartUtil;

/**
 * HTTP client settings of a URL stress run, from the command line or from HttpOptionsPanel.
 */
public final class HttpOptions {
	private final boolean useCookies;
	private final boolean loadImages;
	/**
	 * The length of one image-loading cycle in repeats; the request's own frequency decides how
	 * many repeats of each cycle download images fully.
	 */
	private final int fullLoadFrequency;
	private final boolean keepAlive;
	private final boolean followRedirects;
	private final int redirectLimit;
	private final boolean disableSsl;
	private final boolean printCookies;

	public HttpOptions(boolean useCookies, boolean loadImages, int fullLoadFrequency,
			boolean keepAlive, boolean followRedirects, int redirectLimit, boolean disableSsl,
			boolean printCookies) {
		// Both counts must be at least 1, and a failed check throws IllegalArgumentException
		// before any field is set. Image loading takes the repeat number modulo fullLoadFrequency,
		// so zero would divide by zero.
		ChartUtil.checkPositive(fullLoadFrequency, "fullLoadFrequency");
		ChartUtil.checkPositive(redirectLimit, "redirectLimit");
		this.useCookies = useCookies;
		this.loadImages = loadImages;
		this.fullLoadFrequency = fullLoadFrequency;
		this.keepAlive = keepAlive;
		this.followRedirects = followRedirects;
		this.redirectLimit = redirectLimit;
		this.disableSsl = disableSsl;
		this.printCookies = printCookies;
	}

	public final boolean isUseCookies() { return useCookies; }

	public final boolean isLoadImages() { return loadImages; }

	public final int getFullLoadFrequency() { return fullLoadFrequency; }

	public final boolean isKeepAlive() { return keepAlive; }

	public final boolean isFollowRedirects() { return followRedirects; }

	public final int getRedirectLimit() { return redirectLimit; }

	public final boolean isDisableSsl() { return disableSsl; }

	/**
	 * Verbose clients print their cookies after every Set-Cookie.
	 */
	public final boolean isVerbose() { return printCookies; }
}
