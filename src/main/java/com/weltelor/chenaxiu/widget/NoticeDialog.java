/*
 * A dialog that shows caller-supplied text in the notice layout. Cancelability is set in the
 * constructor. The text is kept in a field and is placed into the view only in onCreate, once the
 * layout exists.
 */
package com.weltelor.chenaxiu.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.weltelor.chenaxiu.R;

/**
 * 显示一段提示文字（可带 Html 样式）的对话框，由调用者定时关闭。
 */
public class NoticeDialog extends Dialog {

	/**
	 * May hold styled text such as a Spanned; setText shows it as given.
	 */
	private CharSequence content;

	/**
	 * @param cancelable 能否用返回键取消
	 * @param content 提示内容
	 */
	public NoticeDialog(Context context, int theme, boolean cancelable, CharSequence content) {
		super(context, theme);
		setCancelable(cancelable);
		this.content = content;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_notice_layout);
		((TextView) findViewById(R.id.content_dialog)).setText(content);
	}
}
