// Helper for the stand-ins: serves a served API's big interface from a small object holding only the called members.
package stubs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * An instance of a wide interface backed by a plain object. Each call goes to the object's public
 * method of the same name and parameter types; a default method of the interface runs as written;
 * anything else throws {@link UnsupportedOperationException}. Equality is identity, and a method
 * returning its object (a builder) returns the interface instance instead.
 */
public final class Facade {
    private Facade() {
    }

    public static <T> T of(Class<T> type, Object impl) {
        InvocationHandler handler = (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return switch (method.getName()) {
                    case "equals" -> proxy == args[0];
                    case "hashCode" -> System.identityHashCode(proxy);
                    default -> impl.toString();
                };
            }
            Method own;
            try {
                own = impl.getClass().getMethod(method.getName(), method.getParameterTypes());
            } catch (NoSuchMethodException e) {
                if (method.isDefault()) {
                    return InvocationHandler.invokeDefault(proxy, method, args);
                }
                throw new UnsupportedOperationException(type.getSimpleName() + "." + method.getName());
            }
            own.setAccessible(true);
            try {
                Object result = own.invoke(impl, args);
                return result == impl ? proxy : result;
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        };
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler));
    }
}
