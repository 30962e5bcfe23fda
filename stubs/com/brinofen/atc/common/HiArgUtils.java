/*
 * Stand-in for the transaction platform's library, which cannot be had:
 * only what the components call. Not the platform's own code.
 */
package com.brinofen.atc.common;

import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;

/**
 * 原子组件参数工具类
 */
public class HiArgUtils {

	/**
	 * 获取必输参数
	 * 
	 * @param args
	 * @param name
	 *            参数名
	 * @return 参数值
	 * @throws HiException
	 *             参数不存在或为空白时
	 */
	public static String getStringNotNull(HiATLParam args, String name)
			throws HiException {
		String value = args.get(name);
		if (value == null || value.trim().length() == 0) {
			throw new HiException("Param Error:[" + name + " Is Null]");
		}
		return value;
	}
}
