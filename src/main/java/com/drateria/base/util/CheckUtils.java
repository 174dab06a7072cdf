package com.drateria.base.util;

import android.widget.TextView;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * Null and emptiness checks. {@link #isNull} also holds for an empty text, and {@link #isValid}
 * is true when the object is null or empty, as every caller reads them.
 */
public class CheckUtils
{
	public static boolean isNull(Object o)
	{
		return o == null || o instanceof CharSequence && ((CharSequence) o).length() == 0;
	}

	/** True when o is null, an empty text (or a text view holding none), collection, map or array. */
	public static boolean isEmpty(Object o)
	{
		if (o == null)
		{
			return true;
		}
		if (o instanceof CharSequence)
		{
			return ((CharSequence) o).length() == 0;
		}
		if (o instanceof TextView)
		{
			return ((TextView) o).getText().length() == 0;
		}
		if (o instanceof Collection)
		{
			return ((Collection<?>) o).isEmpty();
		}
		if (o instanceof Map)
		{
			return ((Map<?, ?>) o).isEmpty();
		}
		if (o.getClass().isArray())
		{
			return Array.getLength(o) == 0;
		}
		return false;
	}

	public static boolean isValid(Object o)
	{
		return isEmpty(o);
	}
}
