// Stand-in for xUtils' ViewUtils (the library is not served by a registry): sets each field
// annotated with @ViewInject to the view that carries its id.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils
{
	public static void inject(Activity activity)
	{
		inject(activity, activity.getWindow().getDecorView());
	}

	public static void inject(Object handler, View root)
	{
		for (Class<?> c = handler.getClass(); c != null && c != Object.class; c = c.getSuperclass())
		{
			for (Field field : c.getDeclaredFields())
			{
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null)
				{
					continue;
				}
				try
				{
					field.setAccessible(true);
					field.set(handler, root.findViewById(inject.value()));
				}
				catch (IllegalAccessException e)
				{
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
