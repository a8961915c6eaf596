package app.util;

import android.content.Context;

import app.core.AppUtils;

import java.lang.reflect.Method;

public abstract class Toaster {

    /** Calls the named method of target (declared in its class or a superclass); null when that fails. */
    public static Object invokeMethod(Object target, String name, Class[] types, Object[] values) {
        for (Class c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, types);
                method.setAccessible(true);
                return method.invoke(target, values);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /** A long toast, on the UI thread when the context is an activity. */
    public static void showToast(Context context, String text) {
        AppUtils.showToast(context, text);
    }
}
