/*
 * Shows a modal spinner image with an optional line of text, and rotates the image from the moment
 * the dialog is created. The views and the animation are set up in onCreate, so setMessage and
 * startRotation must run only after creation. A back press notifies an optional
 * ProgressDialogListener before the normal cancel handling.
 */
package com.welbevo.smart.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbevo.smart.R;
import com.welbevo.smart.dialogs.dialoglistener.ProgressDialogListener;


public class LoadingDialog extends Dialog {

	private Context context;
	private TextView message;
	private ImageView image;
	private Animation mProgressAnimation;
	private String sMessages = null;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param messages
	 */
	public LoadingDialog(Context context, String messages) {
		super(context, R.style.dialog);
		this.context = context;
		this.sMessages = messages;
	}
	
	/**
	 * A null message leaves the view as it was. The message field is assigned only in initView, so
	 * a call with non-null text before creation fails on it.
	 */
	public void setMessage(String msg){
		this.sMessages = msg;
		if(this.sMessages != null){
			message.setVisibility(View.VISIBLE);
			message.setText(sMessages);
		}
		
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
	 * Starts the rotation animation.
	 */
	public void startRotation() {
		// Needs both image and mProgressAnimation, which exist only after initView has run.
		image.startAnimation(mProgressAnimation);
	}

	public void initView() {      
		LayoutInflater inflater = LayoutInflater.from(context);
		View contentView = inflater.inflate(R.layout.loading_data_dialog, null);
		this.setContentView(contentView);

		this.setCanceledOnTouchOutside(false);

		message = (TextView) contentView.findViewById(R.id.load_message);
		image = (ImageView) contentView.findViewById(R.id.img_load);
		// The message view stays hidden until text is given, here or later in setMessage.
		if(this.sMessages != null){
			message.setVisibility(View.VISIBLE);
			message.setText(sMessages);
		}
		// The linear interpolator gives the rotation a constant speed.
		mProgressAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate1);
		mProgressAnimation.setInterpolator(new LinearInterpolator());
		startRotation();
	}

	
	private ProgressDialogListener progressListener;
	
	/**
	 * The listener is cleared after it is notified once, so later back presses skip it until
	 * setProgressListener is called again; super then applies the dialog's usual cancel behaviour.
	 */
	@Override
	public void onBackPressed() {
		if(progressListener!=null){
			progressListener.onBack();
			progressListener=null;
		}
		super.onBackPressed();
	}

	public void setProgressListener(ProgressDialogListener progressListener) {
		this.progressListener = progressListener;

	}
}
