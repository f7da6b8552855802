package com.melsaria.utils;

import android.text.Html;

public class HtmlUtils {
	/**
	 * HTML片段转为纯文本：去掉标签，转换实体，<br>和段落变为换行
	 */
	public static String Html2Text(String html) {
		// Null gives an empty string. The trim drops the line breaks left by the final paragraph.
		if (html == null) {
			return "";
		}
		return Html.fromHtml(html).toString().trim();
	}
}
