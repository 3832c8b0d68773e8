/*
 * Base screen for editing one text value with a length limit, a count label and a submit button;
 * subclasses supply the title, hint, maximum length and starting text. onCreate calls the initData
 * hook before init, so subclasses can load the state that getDefaultShowText and getMaxLength
 * read. Input is capped by LengthFilter, and a TextWatcher refreshes the count label after each
 * change.
 */
package com.qihoo.lotterymate.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.view.helper.LengthFilter;

import java.io.UnsupportedEncodingException;

public abstract class BaseInputActivity extends BaseActivity implements View.OnClickListener {

	protected EditText editText;
	private Button btnSubmit;
	private TextView tvRemainCount;
	private String tmp;
	private boolean isTrim;
	private boolean resetText;
	private boolean isReachMaxLength;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_individualsignature);
		initData();
		init();

	}

	/**
	 * Hook run after the layout is set but before the views are set up; the default does nothing.
	 */
	protected void initData(){

	}

	private void init() {

		initCustomeHeader(R.drawable.navigation_back, getString(gettitleResId()), null);
		editText = (EditText) findViewById(R.id.edit_signature);
		editText.setHint(getHitTextResId());
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		tvRemainCount = (TextView) findViewById(R.id.tv_remain_count);
		btnSubmit.setOnClickListener(this);
		String curSignature = getDefaultShowText();
		editText.setFilters(new InputFilter[] {
				new LengthFilter(getMaxLength())
		});
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 按GBK字节数计数，回退到字符数
				int signatureCount;
				try {
						// Counts GBK bytes, so a Chinese character counts 2 and an ASCII letter 1;
						// for example, "ab中" counts 4. If GBK is unsupported, the count falls back
						// to the character count.
						signatureCount = editText.getText().toString().getBytes("GBK").length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
						signatureCount = editText.getText().toString().length();
				}
				// At or over the limit the label is capped and red, for example "30/30" for a
				// count of 31 with a maximum of 30; below the limit it is green, such as "12/30".
				if (signatureCount >= getMaxLength()) {
					tvRemainCount.setTextColor(getResources().getColor(R.color.red));
					tvRemainCount.setText(getMaxLength()+ "/" + getMaxLength());
				} else {
						tvRemainCount.setTextColor(getResources().getColor(R.color.green_standard));
					tvRemainCount.setText(signatureCount + "/" + getMaxLength());
				}
			}
		});

		if (!TextUtils.isEmpty(curSignature)) {
			CommonUtils.setEditText(editText,curSignature);
		}
	}



	/**
	 * Only the back button is handled here; the submit button is registered with this same
	 * listener, so subclasses override onClick to act on it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_left_menu:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Used both by the input filter and as the denominator of the count label.
	 */
	protected abstract int getMaxLength();

	protected abstract String getDefaultShowText();

	protected abstract int getHitTextResId();

	protected abstract int gettitleResId();
}
