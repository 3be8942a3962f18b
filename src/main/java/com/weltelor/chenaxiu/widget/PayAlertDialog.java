/*
 * A dialog with a title, text, a positive button and an optional negative button, put together by
 * the nested Builder. The Builder only stores strings and listeners. create() inflates the layout
 * and fills it. It wires each button to call its listener with the dialog and the matching
 * DialogInterface constant, then sets the view.
 */
package com.weltelor.chenaxiu.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weltelor.chenaxiu.R;

/**
 * 提示对话框：标题、内容、确定按钮和可选的取消按钮（未设置取消按钮时隐藏）。
 * 按钮的监听器自己负责 dismiss。
 */
public class PayAlertDialog extends Dialog {

	public PayAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * The listener gets the dialog so it can dismiss it, and which is BUTTON_POSITIVE or
	 * BUTTON_NEGATIVE.
	 */
	public interface OnPayDialogListener {
		void onClick(Dialog dialog, int which);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String content;
		private String positiveText;
		private String negativeText;
		private OnPayDialogListener positiveListener;
		private OnPayDialogListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContent(String content) {
			this.content = content;
			return this;
		}

		public Builder setPositiveButton(String text, OnPayDialogListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, OnPayDialogListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public PayAlertDialog create() {
			// The theme is always MyDialogStyle. Each create() call makes a new dialog and a new
			// view, so one Builder can produce several dialogs.
			final PayAlertDialog dialog = new PayAlertDialog(context, R.style.MyDialogStyle);
			View view = LayoutInflater.from(context).inflate(R.layout.pay_alert_dialog, null);
			((TextView) view.findViewById(R.id.dialog_title)).setText(title);
			((TextView) view.findViewById(R.id.dialog_content)).setText(content);

			Button positiveButton = (Button) view.findViewById(R.id.positiveButton);
			positiveButton.setText(positiveText);
			positiveButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The listener field is read when the button is clicked, not when create()
					// runs. A later setPositiveButton on the same Builder therefore changes what
					// dialogs already created will call.
					positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});

			Button negativeButton = (Button) view.findViewById(R.id.negativeButton);
			// Only the negative listener decides whether the button shows. Text without a listener
			// hides the button, and a listener with null text shows an empty button.
			if (negativeListener != null) {
				negativeButton.setText(negativeText);
				negativeButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
				});
			} else {
				negativeButton.setVisibility(View.GONE);
			}
			// All text and listeners are set on the inflated view before it becomes the dialog's
			// content.
			dialog.setContentView(view);
			return dialog;
		}
	}
}
