// Stand-in for xUtils 2 ViewUtils: inject() fills the Activity's @ViewInject fields with the views
// found by id and sets each @OnClick method(View) as the click listener of its views. The
// Activity's class and its superclasses are walked, up to the android/java classes.
// A view that cannot be assigned (wrong type) is logged and its field left null.
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {
    private static final String TAG = "ViewUtils";

    private ViewUtils() {
    }

    public static void inject(final Activity activity) {
        for (Class<?> type = activity.getClass(); !isFrameworkClass(type);
             type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject == null) {
                    continue;
                }
                try {
                    View view = activity.findViewById(viewInject.value());
                    if (view != null) {
                        field.setAccessible(true);
                        field.set(activity, view);
                    }
                } catch (Throwable e) {
                    Log.e(TAG, "inject field " + field.getName() + " failed: " + e, e);
                }
            }
            for (final Method method : type.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick == null) {
                    continue;
                }
                method.setAccessible(true);
                for (int id : onClick.value()) {
                    View view = activity.findViewById(id);
                    if (view == null) {
                        Log.e(TAG, "inject event " + method.getName() + " failed: no view with id " + id);
                        continue;
                    }
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                method.invoke(activity, v);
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
                                throw new RuntimeException(e);
                            }
                        }
                    });
                }
            }
        }
    }

    private static boolean isFrameworkClass(Class<?> type) {
        String name = type.getName();
        return name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.");
    }
}
