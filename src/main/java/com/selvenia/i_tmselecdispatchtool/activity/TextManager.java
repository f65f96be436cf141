package com.selvenia.i_tmselecdispatchtool.activity;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Description:剪贴板文本工具类
 * 
 */
@SuppressLint("NewApi")
public class TextManager {

	/************************************************************** 复制,粘贴功能 *****************************************************************/
	/**
	 * 功能说明:复制文本
	 * 
	 * @param context
	 * @param content
	 * @return void
	 */
	public static void copyText(final Context context, final String content) {
		// 获取剪贴板管理器
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// Surrounding whitespace is dropped. A null content throws NullPointerException.
		cmb.setText(content.trim());
	}

	/**
	 * 功能说明:粘贴复制的文本
	 * 
	 * @param context
	 * @return 剪贴板中的文本
	 */
	public static String pasteText(final Context context) {
		// 获取剪贴板管理器
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// 获取剪贴板的文本内容
		String pasteString = cmb.getText() == null ? "" : cmb.getText().toString().trim();
		// Trimmed as well, so text stored by copyText comes back unchanged. An empty clipboard,
		// or one without text, gives "".
		return pasteString;
	}

}
