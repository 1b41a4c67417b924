/*
 * Wraps Java reflection lookups and calls so that failures mostly come back as null or false
 * instead of exceptions. Methods are found through findMethod, which uses Class.getMethod and so
 * sees only public methods, inherited ones included. Fields are found through findDeclaredField,
 * which sees only fields declared on the given class itself and makes them accessible. Classes are
 * loaded by name with Class.forName, and methods that take several candidate names try them in
 * order. getResourceName2 does not use reflection; it looks up a resource name through a view.
 */
package app.support;

import android.text.TextUtils;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public abstract class ReflectionUtils {

    /**
     * Parameter types come from each argument's runtime class, so a method matches only when its
     * declared parameters are exactly those classes: an Integer argument matches an Integer
     * parameter but not int or Number. A null argument or a null target throws
     * NullPointerException. Invocation failures and void methods both return null.
     */
    public static Object invokeMethod(Object o, String methodName, Object... args) {
        Class[] parameterTypes = new Class[args.length];
        for (int i = 0; i < args.length; i++) {
            parameterTypes[i] = args[i].getClass();
        }

        Method method = findMethod(o.getClass(), methodName, parameterTypes);

        if (method != null) {
            try {
                return method.invoke(o, args);
            } catch (Exception ignored) {
            }
        }

        return null;
    }

    /**
     * The caller supplies the exact parameter types, so primitive or supertype parameters can be
     * matched, and null arguments are allowed.
     */
    public static Object invokeMethodWithParamTypes(String methodName, Class[] parameterTypes, Object o, Object... args) {
        Method method = findMethod(o.getClass(), methodName, parameterTypes);

        if (method != null) {
            try {
                return method.invoke(o, args);
            } catch (Exception ignored) {
            }
        }

        return null;
    }

    /**
     * Uses the same runtime-class matching as invokeMethod, applied to a static method. The
     * argument classes are read before the null-class check.
     */
    public static Object invokeStaticMethod(Class clazz, String methodName, Object... args) {
        Class[] parameterTypes = new Class[args.length];
        for (int i = 0; i < args.length; i++) {
            parameterTypes[i] = args[i].getClass();
        }

        if (clazz != null) {
            Method method = findMethod(clazz, methodName, parameterTypes);

            if (method != null) {
                try {
                    return method.invoke(null, args);
                } catch (Exception ignored) {
                }
            }
        }

        return null;
    }

    /**
     * Reads a static field declared on the named class, making non-public fields accessible first.
     * Returns null for empty names, an unknown class, an instance field or a field holding null.
     * Lookup and access errors are printed, not rethrown.
     */
    public static Object getStaticFieldValue(String className, String fieldName) {
        if (TextUtils.isEmpty(className) || TextUtils.isEmpty(fieldName)) {
            return null;
        }

        Object value = null;
        Class clazz = null;

        try {
            clazz = Class.forName(className);
        } catch (Exception ignored) {
        }

        if (clazz != null) {
            try {
                Field field = clazz.getDeclaredField(fieldName);

                if (Modifier.isStatic(field.getModifiers())) {
                    if (!Modifier.isPublic(field.getModifiers())) {
                        field.setAccessible(true);
                    }

                    Object _value = field.get(null);
                    if (_value != null) {
                        value = _value;
                    }
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        return value;
    }


    /**
     * 获取变量值
     *
     * @param clazz    变量所在类
     * @param instance 类所在实例
     * @param names    变量名
     * @return 成功返回变量值，失败返回null
     */
    public static Object getFieldValue(Class clazz, Object instance, String... names) {
        // Only fields declared on clazz itself are tried, so inherited fields are not found. A
        // static field ignores instance, while a non-static field read on a wrong or null instance
        // throws and yields null.
        Field declaredField = findDeclaredField(clazz, names);

        if (declaredField != null) {
            try {
                return declaredField.get(instance);
            } catch (Exception e) {
            }
        }

        return null;
    }

    /**
     * 获取变量值
     *
     * @param classNames 变量所在类的名字数组
     * @param instance   类所在实例
     * @param names      变量名
     * @return 成功返回变量值，失败返回null
     */
    public static Object getFieldValueByClassNames(String[] classNames, Object instance, String... names) {
        // The first class name that loads is used, even when instance is not of that class.
        Class clazz = findClass(classNames);
        if (clazz != null && instance != null) {
            return getFieldValue(clazz, instance, names);
        }
        return null;
    }

    /**
     * Returns the first of the names declared on clazz, already made accessible. A null clazz
     * throws inside the try and gives null.
     */
    public static Field findDeclaredField(Class clazz, String... names) {
        try {
            if (names == null || names.length == 0) {
                return null;
            }

            Field declaredField = null;
            for (String name : names) {
                try {
                    declaredField = clazz.getDeclaredField(name);
                } catch (NoSuchFieldException e) {
                    //ignore
                }
                if (declaredField != null) {
                    break;
                }
            }

            if (declaredField == null) {
                return null;
            }

            // 屏蔽Java访问检查
            declaredField.setAccessible(true);

            return declaredField;
        } catch (Exception ignored) {
        }

        return null;
    }

    /**
     * Returns the full "package:type/entry" name for resId. Gives null for a null view, for NO_ID,
     * or for an id the view's resources do not contain.
     */
    public static String getResourceName2(View view, int resId) {
        if (view == null || resId == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceName(resId);
        } catch (Exception ignored) {
        }

        return null;
    }

    /**
     * Tries the names in order and returns the first class that loads, or null if none does.
     * Class.forName also initialises the class it loads.
     */
    public static Class findClass(String... classNames) {
        if (classNames == null || classNames.length == 0) {
            return null;
        }

        Class clazz = null;

        for (String className : classNames) {
            try {
                clazz = Class.forName(className);
            } catch (Exception ignored) {
            }
            if (clazz != null) {
                break;
            }
        }

        return clazz;
    }

    /**
     * 查找指定类中的指定方法
     *
     * @param clazz          指定方法所在的类
     * @param methodName     指定方法名
     * @param parameterTypes 指定方法参数类型数组
     * @return 成功返回指定方法，失败返回null
     */
    public static Method findMethod(Class clazz, String methodName, Class... parameterTypes) {
        try {
            // Only public methods are found, whether declared or inherited, so private and
            // protected methods give null.
            return clazz.getMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * Names that fail to load are skipped. A null obj always gives false, because isInstance(null)
     * is false.
     */
    public static boolean isInstanceOfAny(Object obj, String... className) {
        if (className == null || className.length == 0) {
            return false;
        }

        boolean result = false;

        for (String name : className) {
            try {
                result = Class.forName(name).isInstance(obj);
            } catch (Exception ignored) {
            }

            if (result) {
                break;
            }
        }

        return result;
    }
}
