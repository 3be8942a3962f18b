/*
 * Stand-in for xUtils 2's ViewUtils: annotation-driven view injection.
 * inject(Activity) sets the content view named by @ContentView, then fills
 * the @ViewInject fields and binds the @OnClick methods with views found in
 * the activity; inject(Object, View) does the same for a holder or fragment
 * with views found in the given root. The class hierarchy of the handler is
 * walked up to, but not including, the android.* (and java.*) classes.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ViewUtils {

	private ViewUtils() {
	}

	public static void inject(Activity activity) {
		List<Class<?>> classes = ownClasses(activity.getClass());
		for (Class<?> c : classes) {
			ContentView contentView = c.getAnnotation(ContentView.class);
			if (contentView != null) {
				activity.setContentView(contentView.value());
				break;
			}
		}
		View root = activity.getWindow().getDecorView();
		injectAll(activity, root, classes);
	}

	public static void inject(Object handler, View root) {
		injectAll(handler, root, ownClasses(handler.getClass()));
	}

	/** The handler's class and its superclasses, below the first android.* / java.* class. */
	private static List<Class<?>> ownClasses(Class<?> type) {
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			String name = c.getName();
			if (name.startsWith("android.") || name.startsWith("java.")) {
				break;
			}
			classes.add(c);
		}
		return classes;
	}

	private static void injectAll(Object handler, View root, List<Class<?>> classes) {
		// From the top class down, so that a subclass's binding of an id wins.
		for (int i = classes.size() - 1; i >= 0; i--) {
			Class<?> c = classes.get(i);
			// Only @ViewInject fields and @OnClick methods are handled here; xUtils 2 also injects
			// @ResInject resources and other events such as @OnLongClick.
			for (Field field : c.getDeclaredFields()) {
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				if (viewInject == null) {
					continue;
				}
				View view = root.findViewById(viewInject.value());
				if (view == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(handler, view);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
			for (Method method : c.getDeclaredMethods()) {
				OnClick onClick = method.getAnnotation(OnClick.class);
				if (onClick == null) {
					continue;
				}
				method.setAccessible(true);
				for (int id : onClick.value()) {
					View view = root.findViewById(id);
					if (view != null) {
						view.setOnClickListener(new MethodClickListener(handler, method));
					}
				}
			}
		}
	}

	private static class MethodClickListener implements View.OnClickListener {
		private final Object handler;
		private final Method method;

		MethodClickListener(Object handler, Method method) {
			this.handler = handler;
			this.method = method;
		}

		@Override
		public void onClick(View v) {
			try {
				method.invoke(handler, v);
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
	}
}
