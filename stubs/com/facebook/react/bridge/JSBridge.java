// Stands in for the React Native runtime, whose JavaScript engine can't run here: the bridge that carries
// a JavaScript call Module.method(args) to the native module's @ReactMethod.
package com.facebook.react.bridge;

import org.json.JSONArray;
import org.json.JSONException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class JSBridge {
    private final Map<String, NativeModule> modules = new LinkedHashMap<>();

    public JSBridge(List<NativeModule> nativeModules) {
        for (NativeModule module : nativeModules) {
            if (modules.put(module.getName(), module) != null) {
                throw new IllegalStateException("Two native modules are named " + module.getName());
            }
        }
    }

    /**
     * Calls the @ReactMethod methodName of the module named moduleName, on this thread. jsonArgs is a JSON
     * array (null or blank for none). The bridge makes the Promise and Callback parameters; JavaScript
     * passes the others in order, or passes every parameter with placeholders where those go. Where two
     * methods share the name, the one whose parameter count fits is called. An exception the method throws
     * is rethrown, as it would crash the app.
     */
    public NativeCall call(String moduleName, String methodName, String jsonArgs) {
        NativeModule module = modules.get(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("No native module named " + moduleName);
        }
        JSONArray args = parse(jsonArgs);
        String text = args.toString();
        String name = moduleName + "." + methodName;
        NativeCall call = new NativeCall(name + "(" + text.substring(1, text.length() - 1) + ")");
        Method method = find(module, methodName, args.length());
        Class<?>[] types = method.getParameterTypes();
        boolean placeholders = types.length == args.length();
        Object[] values = new Object[types.length];
        boolean settles = false;
        int next = 0;
        int callbacks = 0;
        for (int i = 0; i < types.length; i++) {
            if (isBridged(types[i])) {
                values[i] = types[i] == Promise.class ? call.promise() : call.callback(callbacks++);
                settles = true;
                next += placeholders ? 1 : 0;
            } else {
                values[i] = argument(types[i], Arguments.fromJSON(args.opt(next)), name + " argument " + (next + 1));
                next++;
            }
        }
        method.setAccessible(true);
        try {
            method.invoke(module, values);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (!settles) {
            call.settle("null");
        }
        return call;
    }

    private static JSONArray parse(String jsonArgs) {
        if (jsonArgs == null || jsonArgs.trim().isEmpty()) {
            return new JSONArray();
        }
        try {
            return new JSONArray(jsonArgs);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Arguments are not a JSON array: " + jsonArgs, e);
        }
    }

    private static boolean isBridged(Class<?> type) {
        return type == Promise.class || type == Callback.class;
    }

    private static Method find(NativeModule module, String methodName, int count) {
        for (Class<?> type = module.getClass(); type != null; type = type.getSuperclass()) {
            List<Method> byJsCount = new ArrayList<>();
            List<Method> byAllCount = new ArrayList<>();
            for (Method method : type.getDeclaredMethods()) {
                if (!method.getName().equals(methodName) || !method.isAnnotationPresent(ReactMethod.class)) {
                    continue;
                }
                int bridged = 0;
                for (Class<?> parameter : method.getParameterTypes()) {
                    bridged += isBridged(parameter) ? 1 : 0;
                }
                if (method.getParameterCount() - bridged == count) {
                    byJsCount.add(method);
                } else if (method.getParameterCount() == count) {
                    byAllCount.add(method);
                }
            }
            List<Method> found = byJsCount.isEmpty() ? byAllCount : byJsCount;
            if (found.size() > 1) {
                throw new IllegalArgumentException(module.getName() + "." + methodName + " taking " + count
                        + " arguments is ambiguous");
            }
            if (found.size() == 1) {
                return found.get(0);
            }
        }
        throw new IllegalArgumentException("No @ReactMethod " + module.getName() + "." + methodName + " taking "
                + count + " arguments");
    }

    private static Object argument(Class<?> type, Object value, String where) {
        if (value == null && !type.isPrimitive()) {
            return null;
        }
        if (type == String.class) {
            return Arguments.expect(value, ReadableType.String, where);
        }
        if (type.isAssignableFrom(ReadableNativeMap.class) && type != Object.class) {
            return Arguments.expect(value, ReadableType.Map, where);
        }
        if (type.isAssignableFrom(ReadableNativeArray.class) && type != Object.class) {
            return Arguments.expect(value, ReadableType.Array, where);
        }
        if (type == boolean.class || type == Boolean.class) {
            return Arguments.expect(value, ReadableType.Boolean, where);
        }
        if (type == int.class || type == Integer.class) {
            return ((Double) Arguments.expect(value, ReadableType.Number, where)).intValue();
        }
        if (type == short.class || type == Short.class) {
            return ((Double) Arguments.expect(value, ReadableType.Number, where)).shortValue();
        }
        if (type == double.class || type == Double.class) {
            return Arguments.expect(value, ReadableType.Number, where);
        }
        if (type == float.class || type == Float.class) {
            return ((Double) Arguments.expect(value, ReadableType.Number, where)).floatValue();
        }
        throw new IllegalArgumentException(where + ": JavaScript can't pass a " + type.getName());
    }
}
