package uk.ac.calrolor.ecs.iam.notification.dynamicproxy;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Creates an object by class name and hands it out behind a proxy over all
 * the interfaces that its class implements.
 */
public class DynamicProxy implements InvocationHandler {

	private Object target;

	private DynamicProxy(Object target) {
		this.target = target;
	}

	/**
	 * The object is made through the no-argument constructor of the class,
	 * even where that constructor is private.
	 */
	public static Object newInstance(String className) throws Exception {
		Class c = Class.forName(className);
		Constructor constructor = c.getDeclaredConstructor(new Class[0]);
		constructor.setAccessible(true);
		Object target = constructor.newInstance(new Object[0]);
		return Proxy.newProxyInstance(c.getClassLoader(), c.getInterfaces(),
				new DynamicProxy(target));
	}

	/**
	 * The target's own exception is rethrown as it is.
	 */
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException ex) {
			throw ex.getTargetException();
		}
	}
}
