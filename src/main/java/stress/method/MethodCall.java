/*
 * Turns one configured method into a stress task. The constructor resolves the parameter classes
 * and values from the config and finds the public method by reflection. execute then invokes that
 * method on an object taken from the client's InstanceCache, or created and added there on first
 * use. Argument values are built once and reused on every call, and the task's weight is the
 * configured frequency.
 */
package stress.method;

import app.util.ChartUtil;
import stress.ClientData;
import stress.Counter;
import stress.StressTask;
import stress.method.config.MethodConfig;
import stress.method.config.ParamConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class MethodCall implements StressTask {
	/**
	 * Parallel to TYPE_CLASSES by index. For example, "int" (index 3) maps to int.class and
	 * "Integer" (index 4) maps to Integer.class, so primitive and wrapper names select different
	 * method signatures.
	 */
	private static final String[] TYPE_NAMES = { "String", "boolean", "Boolean", "int",
		"Integer", "long", "Long", "float", "Float", "double", "Double", "char", "Character" };
	private static final Class[] TYPE_CLASSES = { String.class, boolean.class,
		Boolean.class, int.class, Integer.class, long.class, Long.class, float.class,
		Float.class, double.class, Double.class, char.class, Character.class };
	
	private final Class targetClass;
	private final MethodConfig xmethod;
	private final Class[] paramTypes;
	private final Object[] paramValues;
	private final Method method;
	private final String methodName;
	
	/**
	 * Case-sensitive linear scan. A name outside the 13 entries, such as "integer", ends in a
	 * RuntimeException naming the method.
	 */
	private static Class classForType(ParamConfig param, MethodConfig xmethod) {
		String type = param.getType();
		for (int x = 0; x < TYPE_NAMES.length; x++) {
			if (type.equals(TYPE_NAMES[x])) {
				return TYPE_CLASSES[x];
			}
		}
		throw new RuntimeException(getInvalidTypeMessage(type, xmethod));
	}

	private static String getInvalidTypeMessage(String type, MethodConfig xmethod) {
		return "Type of " + type + " is not valid (for param of method " + xmethod.getName() + ").";
	}
	
	public MethodCall(Class c, MethodConfig xmethod) throws NoSuchMethodException {
		ChartUtil.checkNotNull(xmethod, "xmethod");
		this.targetClass = c;
		this.xmethod = xmethod;
		// With no params both arrays stay null; Class.getMethod treats a null parameter array as
		// empty, and Method.invoke accepts null arguments for a no-argument method.
		if (xmethod.getParamCount() == 0) {
			this.paramTypes = null;
			this.paramValues = null;
		} else {
			// --set up param types
			final int paramCount = xmethod.getParamCount();
			this.paramTypes = new Class[paramCount];
			this.paramValues = new Object[paramCount];
			for (int x = 0; x < paramCount; x++) {
				ParamConfig param = xmethod.getParam(x);
				this.paramTypes[x] = classForType(param, xmethod);
				this.paramValues[x] = valueForParam(param, this.paramTypes[x]);
			}
		}
		
		// --set up method and related data
		this.method = c.getMethod(xmethod.getName(), paramTypes);
		// The lookup above finds public methods only, inherited ones included, and throws
		// NoSuchMethodException on no match; frequency is checked only after it succeeds.
		ChartUtil.checkPositive(xmethod.getFrequency(), "frequency");
		// Uses the declaring class, so an inherited method is named after its superclass; for
		// example, DummyClass.setup gives "stress.method.DummyClass.setup".
		this.methodName = method.getDeclaringClass().getName() + "." + method.getName();
	}

	@Override
	public final String execute(ClientData clientData, int repeatNum, Counter responseSize)
			throws IllegalAccessException, InstantiationException, InvocationTargetException {
		ChartUtil.checkNotNull(clientData, "clientData");
		ChartUtil.checkNotNegative(repeatNum, "repeatNum");
		ChartUtil.checkNotNull(responseSize, "responseSize");
		
		// --get instance
		InstanceCache ic = (InstanceCache)clientData;
		// Objects are cached per client data and per class, so every task of one class run by the
		// same client shares one object and its state.
		Object obj = ic.getInstance(targetClass);
		if (obj == null) {
			// --create instance and cache it for this client
			obj = targetClass.newInstance();
			// newInstance needs an accessible no-argument constructor. Caching the object means
			// only the first call for a class creates it.
			ic.putInstance(targetClass, obj);
		}
		
		// --call method
		method.invoke(obj, paramValues);
		// An exception thrown by the target reaches the caller wrapped in
		// InvocationTargetException; the target's return value is discarded.
		return null;
	}
	
	/**
	 * Picks the conversion from the resolved class. For example, "42" with int gives Integer 42,
	 * which invoke unboxes; "yes" with boolean gives false, since only "true" in any case parses
	 * true; "xyz" with char gives 'x'.
	 */
	private static Object valueForParam(ParamConfig param, Class type) {
		if (param.isNull()) {
			return null;
		}
		String value = param.getValue();
		
		if (type == String.class) {
			return value;
		}
		if (type == boolean.class || type == Boolean.class) {
			return new Boolean(value);
		}
		if (type == int.class || type == Integer.class) {
			return new Integer(value);
		}
		if (type == long.class || type == Long.class) {
			return new Long(value);
		}
		if (type == float.class || type == Float.class) {
			return new Float(value);
		}
		if (type == double.class || type == Double.class) {
			return new Double(value);
		}
		if (type == char.class || type == Character.class) {
			return new Character(value.charAt(0));
		}
		throw new RuntimeException("Invalid class for parameter: " + type.getName());
	}
	
	@Override
	public final String getName() {
		return this.methodName;
	}

	@Override
	public final int getWeight() {
		return this.xmethod.getFrequency();
	}
	
	@Override
	public final void appendTo(StringBuilder sb) {
		ChartUtil.checkNotNull(sb, "sb");
	}
}
