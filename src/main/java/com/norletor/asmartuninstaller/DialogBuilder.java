/*
 * Builds a CustomDialog from the dialog layout with an optional title, message, icon and two
 * buttons. The setters store text and listeners in fields and return the builder for chaining, and
 * create() reads those fields once to show or hide parts of the layout. Button and icon clicks go
 * through PositiveClickListener, NegativeClickListener and IconClickListener, which read the
 * listener fields from this builder at click time.
 */
package com.norletor.asmartuninstaller;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DialogBuilder {
	private View contentView;// 对话框的中间内容
	private Context context;
	private String message;// 对话框中间的提示语
	private String title;// 对话框的标题
	// 对话框按钮的内容
	private String positiveText;
	private String negativeText;

	// 对话框点击事件:确定,取消
	DialogInterface.OnClickListener positiveListener, negativeListener;
	// 对话框正中间静态图片的id
	private int iconResId = -1;
	/**
	 * Must be non-null when create() runs, or the icon gets no click handler; it is called with
	 * the dialog and Dialog.BUTTON1.
	 */
	DialogInterface.OnClickListener iconListener;

	// 构造方法
	public DialogBuilder(Context context) {
		this.context = context;
	}

	
	public CustomDialog create() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
		View layout = inflater.inflate(R.layout.dialog, null);// 调用res的layout文件夹下的dialog.xml

		dialog.addContentView(layout, new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		// set the dialog title
		if (TextUtils.isEmpty(title)) {
			// An empty or null title hides both the title bar and its divider.
			layout.findViewById(R.id.dialogTitleLayout).setVisibility(View.GONE);//标题为空,隐藏起来
			layout.findViewById(R.id.dialogTitleDivider).setVisibility(View.GONE);
		} else {
			layout.findViewById(R.id.dialogTitleLayout).setVisibility(View.VISIBLE);
			layout.findViewById(R.id.dialogTitleDivider).setVisibility(View.VISIBLE);
			((TextView) layout.findViewById(R.id.title)).setText(title);
		}
		// set positive button and OnClickListener
		if (positiveText != null) {
			((TextView)layout.findViewById(R.id.positiveButton)).setText(positiveText);
			// A click handler is attached only if a listener was set; it calls the listener but
			// does not dismiss the dialog itself.
			if (positiveListener != null) {
				((TextView)layout.findViewById(R.id.positiveButton)).setOnClickListener( new PositiveClickListener(this, dialog));
			}
		} else {
			// The shared vertical divider is hidden when either button is missing.
			layout.findViewById(R.id.positiveButton).setVisibility(View.GONE); 
			layout.findViewById(R.id.dialogBtnVerticalDivider).setVisibility(View.GONE); 
		}

		// set negative button and OnClickListener
		if (negativeText != null) {
			((TextView)layout.findViewById(R.id.negativeButton)).setText(negativeText);
			if (negativeListener != null) {
				((TextView)layout.findViewById(R.id.negativeButton)).setOnClickListener( new NegativeClickListener(this, dialog));
			}
		}else {
			layout.findViewById(R.id.negativeButton).setVisibility(View.GONE); 
			layout.findViewById(R.id.dialogBtnVerticalDivider).setVisibility(View.GONE); 
		}

		// set message
		if (message != null) {
			((TextView) layout.findViewById(R.id.message)).setText(message);
		} else if (contentView != null) {
			((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
			((LinearLayout) layout.findViewById(R.id.content)).addView(
					contentView, new LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
		}

		// An iconResId of -1 means no icon, so the image view is cleared and hidden.
		if (iconResId != -1) {
			((ImageView) layout.findViewById(R.id.dialogImg))
					.setImageResource(iconResId);
			((ImageView) layout.findViewById(R.id.dialogImg))
					.setVisibility(View.VISIBLE);
			if (iconListener != null) {
				((ImageView) layout.findViewById(R.id.dialogImg))
						.setOnClickListener(new IconClickListener(this, dialog));
			}
		} else {
			((ImageView) layout.findViewById(R.id.dialogImg))
					.setImageResource(0);
			((ImageView) layout.findViewById(R.id.dialogImg))
					.setVisibility(View.GONE);
		}
		
		dialog.setContentView(layout);
		return dialog;
	}

	// 标题
	public DialogBuilder setTitle(int title) {
		this.title = (String) context.getText(title);
		return this;
	}

	// 积极按钮加调触发事件(确定)
	public DialogBuilder setPositiveButton(int positiveText,
			DialogInterface.OnClickListener positiveListener) {
		// The button text comes from a string resource ID; with a null listener the button still
		// shows but does nothing on tap.
		this.positiveText = (String) context.getText(positiveText);
		this.positiveListener = positiveListener;
		return this;
	}

	// 提示语
	public DialogBuilder setMessage(String message) {
		// A non-null message is shown instead of any contentView.
		this.message = message;
		return this;
	}

	// 消极按钮加调触发事件(取消)
	public DialogBuilder setNegativeButton(int negativeText,
			DialogInterface.OnClickListener negativeListener) {
		this.negativeText = (String) context.getText(negativeText);
		this.negativeListener = negativeListener;
		return this;
	}

}
