/*
 * Fills annotated fields by reflection. ViewInject fields get views found by resource name, with
 * optional click or item-click handlers bound to public methods named in the annotation. For
 * activities, ActionInject fields also get a new BaseAction built from the activity. Reflection
 * failures, including those inside handlers, are rethrown as RuntimeException.
 */
package com.velrito.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.velrito.core.BaseAction;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observer;

/**
 * 根据注解设置布局、控件、点击事件和Action
 */
public class ViewUtil {

	public static void inject(Activity activity) {
		Class<?> clazz = activity.getClass();
		ContentViewInject content = clazz.getAnnotation(ContentViewInject.class);
		if (content != null) {
			// The layout is set before the field loop so findViewById can find its views.
			activity.setContentView(getId(activity, content.name(), content.defType()));
		}
		try {
			for (Field field : getFields(clazz)) {
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				if (viewInject != null) {
					// A view that is not found still gets assigned here, as null.
					View view = activity.findViewById(getId(activity, viewInject.name(), viewInject.defType()));
					injectView(activity, field, view, viewInject);
				}
				if (field.getAnnotation(ActionInject.class) != null) {
					// The field type needs a public Context constructor and must be a BaseAction.
					// The activity is added as an observer only if it implements
					// java.util.Observer.
					BaseAction action = (BaseAction) field.getType().getConstructor(Context.class).newInstance(activity);
					if (activity instanceof Observer) {
						action.addObserver((Observer) activity);
					}
					field.setAccessible(true);
					field.set(activity, action);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 只注入root中存在的控件，不存在的字段保持原值
	 */
	public static void inject(Object target, View root, Context context) {
		try {
			// Only this class's own fields are scanned; superclass fields are skipped.
			for (Field field : target.getClass().getDeclaredFields()) {
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				if (viewInject == null) {
					continue;
				}
				View view = root.findViewById(getId(context, viewInject.name(), viewInject.defType()));
				if (view != null) {
					injectView(target, field, view, viewInject);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 本类及父类（到Activity为止）声明的字段
	 */
	private static List<Field> getFields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		// Stops before Activity, so fields of Activity and its ancestors are skipped.
		for (Class<?> c = clazz; c != Activity.class; c = c.getSuperclass()) {
			fields.addAll(Arrays.asList(c.getDeclaredFields()));
		}
		return fields;
	}

	private static int getId(Context context, String name, String defType) {
		return context.getResources().getIdentifier(name, defType, context.getPackageName());
	}

	private static void injectView(final Object target, Field field, View view, ViewInject viewInject)
			throws Exception {
		field.setAccessible(true);
		field.set(target, view);
		if (!viewInject.onClick().isEmpty()) {
			// getMethod finds only public methods, inherited ones included, that take exactly one
			// View.
			final Method method = target.getClass().getMethod(viewInject.onClick(), View.class);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					invoke(method, target, v);
				}
			});
		}
		if (!viewInject.itemClick().isEmpty()) {
			final Method method = target.getClass().getMethod(viewInject.itemClick(), AdapterView.class,
					View.class, int.class, long.class);
			((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					invoke(method, target, parent, v, position, id);
				}
			});
		}
	}

	private static void invoke(Method method, Object target, Object... args) {
		try {
			method.invoke(target, args);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
