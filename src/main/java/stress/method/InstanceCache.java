/*
 * Per-client store mapping each Class to one object of it. MethodCall looks an object up here
 * before creating one, so later calls on the same class reuse it.
 */
package stress.method;

import app.util.ChartUtil;
import stress.ClientData;

import java.util.HashMap;

public final class InstanceCache implements ClientData {
	private final HashMap instances = new HashMap();

	public InstanceCache() {
		super();
	}

	/**
	 * Returns an empty cache that shares no instances with this one.
	 */
	@Override
	public final ClientData copy() { return new InstanceCache(); }

	/**
	 * Does nothing, so cached instances survive a reset.
	 */
	@Override
	public final void reset() { /* do nothing */ }

	public final Object getInstance(Class c) { return instances.get(c); }
	
	public final void putInstance(Class c, Object instance) {
		ChartUtil.checkNotNull(c, "c");
		ChartUtil.checkNotNull(instance, "instance");
		instances.put(c, instance);
	}
}
