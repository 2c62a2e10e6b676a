/*
 * Prefixes a throwable's detail message in place by writing its private detailMessage field
 * through reflection, producing text such as "User 42, with message timeout".
 * setUserIdForException builds the prefix from the current user id and delegates to
 * setExtraMessageForException. That method restores the field's earlier accessibility afterward.
 */
package com.drarorel.dossier.util;

import java.lang.reflect.Field;

public class DiagnoseUtil
{

	/**
	 * 设置当前用户ID给异常
	 */
	public static void setUserIdForException(Throwable throwable)
	{
		String extraMessage = "User " + UserSystemUtil.getCurrentUserId();
		setExtraMessageForException(throwable, extraMessage);
	}

	/**
	 * 把额外信息设置的异常中
	 */
	public static void setExtraMessageForException(Throwable throwable, String extraMessage)
	{
		Class<?> throwableClass = throwable.getClass();

		try
		{
			Field detailMessageField = ReflectionUtils.findField(throwableClass, "detailMessage");
			boolean oldAccessibility = detailMessageField.isAccessible();

			detailMessageField.setAccessible(true);

			String originalValue = (String) detailMessageField.get(throwable);

			detailMessageField.set(throwable, extraMessage + ", " + "with message " + originalValue);

			detailMessageField.setAccessible(oldAccessibility);

		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}

	}
}
