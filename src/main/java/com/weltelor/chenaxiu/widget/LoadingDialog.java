/*
 * A dialog whose content is the loading layout, set in onCreate. The caller supplies the theme.
 */
package com.weltelor.chenaxiu.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.weltelor.chenaxiu.R;

/**
 * 网络请求时显示的加载框（转圈）。
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_layout);
	}
}
