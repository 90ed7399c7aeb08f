/*
 * Shows the payment outcome passed in the resultStatus extra, setting both the title and the
 * result text in initHeader; the other lifecycle hooks do nothing.
 */
package com.welbevo.smart.pay.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welbevo.smart.R;
import com.welbevo.smart.activities.BaseActivity;

public class PayResultActivity extends BaseActivity {

	private TextView resultText;

	@Override
	protected int getLayoutId() {
		return R.layout.pay_result;
	}

	@Override
	protected void initViews() {
		
	}

	@Override
	protected void initHeader() {
		resultText = (TextView) findViewById(R.id.pay_result);
		registerHeadComponent();
		String status = getIntent().getStringExtra("resultStatus");
		
		// TextUtils.equals accepts null, so a missing extra falls through to the failure branch
		// like any code other than 9000 or 8000.
		if (TextUtils.equals(status, "9000")) {
			setTitle("支付成功");
			resultText.setText("支付成功，服务端接收数据可能会稍有延时。");
		} else {

			// resultStatus 为“8000”表示支付结果确认中
			if (TextUtils.equals(status, "8000")) {
				setTitle("支付结果确认中");
				resultText.setText("支付结果确认中");
			} else {
				setTitle("支付失败");
				resultText.setText("支付失败");
			}
		}
	}

	@Override
	protected void bindEvents() {
		
	}

	@Override
	protected void loadData() {
		
	}

	@Override
	protected void handleClick(View v) {
		
	}

	@Override
	protected void releaseResources() {
		
	}

}
