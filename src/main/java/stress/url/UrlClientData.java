/*
 * Per-client HTTP state for URL tasks: one HttpClient configured from the shared HttpOptions, plus
 * a set of URLs already seen. Both are exposed to package code through protected getters.
 */
package stress.url;

import app.http.HttpClient;
import app.util.ChartUtil;
import stress.ClientData;

import java.util.HashSet;

public final class UrlClientData implements ClientData {
	private final HttpOptions urlOptions;
	private final HttpClient client;
	private final HashSet seenUrls = new HashSet();

	public UrlClientData(HttpOptions urlOptions) {
		super();
		ChartUtil.checkNotNull(urlOptions, "urlOptions");
		this.urlOptions = urlOptions;
		this.client = new HttpClient();
		client.setFollowRedirects(urlOptions.isFollowRedirects());
		client.setUseCookies(urlOptions.isUseCookies());
		client.setVerbose(urlOptions.isVerbose());
	}

	/**
	 * A copy gets a new HttpClient and an empty seen-URL set, sharing only the options object.
	 */
	@Override
	public final ClientData copy() {
		return new UrlClientData(urlOptions);
	}

	/**
	 * Closes the client and clears its cookies; seenUrls is left as is, so it survives a reset.
	 */
	@Override
	public final void reset() {
		client.close();
		client.cookies.clear();
	}

	protected final boolean isKeepAlive() { return urlOptions.isKeepAlive(); }

	protected final int getFullLoadFrequency() { return urlOptions.getFullLoadFrequency(); }
	
	protected final boolean isLoadImages() { return urlOptions.isLoadImages(); }

	protected final HttpClient getClient() { return client; }
	
	protected final HashSet getSeenUrls() { return seenUrls; }
}
