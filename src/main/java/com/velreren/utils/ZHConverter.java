/*
 * Switches Chinese text between simplified and traditional script and returns null unchanged.
 */
package com.velreren.utils;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

/**
 * Converts between simplified and traditional Chinese through opencc4j.
 */
public class ZHConverter {
	/** type 0 converts to traditional, any other to simplified. */
	public static String convert(String text, int type) {
		if (text == null)
			return null;
		return type == 0 ? ZhConverterUtil.toTraditional(text) : ZhConverterUtil.toSimple(text);
	}
}
