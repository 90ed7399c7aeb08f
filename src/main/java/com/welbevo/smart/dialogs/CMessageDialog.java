/*
 * Shows a modal message with HTML-formatted text and up to three buttons, and passes each button
 * click to a DialogClickListener. The constructors only store the texts, the listener and the
 * cancel flag; the layout is inflated and filled in onCreate through initView, so the values must
 * be set before the dialog is first shown. A click never closes the dialog by itself; the listener
 * decides what happens next.
 */
package com.welbevo.smart.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welbevo.smart.R;
import com.welbevo.smart.dialogs.dialoglistener.DialogClickListener;
import com.welbevo.smart.utils.CommonUtils;

 public class CMessageDialog extends Dialog {
	private String htmlMessage;
	private Context context;
	private String leftButtonText;
	private String rightButtonText;
	private String extraText;
	private DialogClickListener listener;
	private boolean cancelable;

	/**
	 * Sets cancelable to true and leaves extraText null, so the middle button is hidden.
	 */
	public CMessageDialog(Context context, String htmlMessage,
			String leftText, String rightText,
		         DialogClickListener listener) {
			this(context, htmlMessage, leftText, rightText, listener, true);
	}

	public CMessageDialog(Context context, String htmlMessage,
			String leftText, String rightText,
			 DialogClickListener listener,boolean cancelable) {
		super(context, R.style.dialog3);
		this.context = context;
        this.listener = listener;
		this.htmlMessage = htmlMessage;
		this.leftButtonText = leftText;
		this.rightButtonText = rightText;
		this.cancelable = cancelable;
	}
	
	/**
	 * This is the only constructor that sets extraText; a non-blank value shows the middle button
	 * with that text.
	 */
	public CMessageDialog(Context context, String htmlMessage,
			String leftText, String rightText,String extra,
			 DialogClickListener listener,boolean cancelable) {
		super(context, R.style.dialog3);
		this.context = context;
       this.listener = listener;
		this.htmlMessage = htmlMessage;
		this.leftButtonText = leftText;
		this.rightButtonText = rightText;
		this.extraText = extra;
		this.cancelable = cancelable;
	}

	/**
	 * Creates the dialog.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	/**
	 * A null message or a null button text leaves whatever the layout supplies in that view.
	 * Touching outside the dialog never cancels it, and the back key cancels it only when the
	 * cancelable flag is true.
	 */
	public void initView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View contentView = inflater
		.inflate(R.layout.app_popup_dialog_layout, null);
		setContentView(contentView);

		TextView messageView = (TextView) contentView.findViewById(R.id.message);
		// The left button is button2 and the right button is button1; onClick maps these ids back
		// to doLeft and doRight.
		TextView mLeftButton = (TextView) contentView.findViewById(R.id.button2);
		TextView mRightButton = (TextView) contentView.findViewById(R.id.button1);
		TextView mExtraButton = (TextView) contentView.findViewById(R.id.button3);

		clickListener listener = new clickListener();

		if (htmlMessage != null) {

			messageView.setText(Html.fromHtml(htmlMessage));
		}

		if (leftButtonText != null) {

			mLeftButton.setText(leftButtonText);
		}

		if (rightButtonText != null) {

			mRightButton.setText(rightButtonText);
		}
		// The layout may have no extra button, hence the null check; when the button exists, it
		// gets the shared listener only if it is shown.
		if (mExtraButton != null) {
			if(CommonUtils.isBlank(extraText)){
				mExtraButton.setVisibility(View.GONE);
			}else{
				mExtraButton.setVisibility(View.VISIBLE);
				mExtraButton.setText(extraText);
				mExtraButton.setOnClickListener(listener);
			}
		}

		mLeftButton.setOnClickListener(listener);
		mRightButton.setOnClickListener(listener);
		setCanceledOnTouchOutside(false);
		this.setCancelable(cancelable);
	}

	/**
	 * One instance serves every button and dispatches on the view id. Other ids are ignored, and
	 * so is every click when no listener was given.
	 */
	private class clickListener implements View.OnClickListener {

		@Override
		public void onClick(View source) {
			switch (source.getId()) {
			case R.id.button1:
				if (listener != null) { // 右侧按钮
					listener.doRight();
				}
				break;
			case R.id.button2:
				if (listener != null) { // 左侧按钮
					listener.doLeft();
				}
				break;
			case R.id.button3:
				if (listener != null) { // 中间按钮
					listener.doMiddle();
				}
				break;
			default:
				break;
			}
		}

	}
}
