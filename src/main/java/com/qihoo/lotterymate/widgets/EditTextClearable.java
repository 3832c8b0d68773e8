/*
 * Builds a compound input field in code: a RelativeLayout holding, from right to left, an optional
 * show-password checkbox, a clear button and a borderless single-line EditText. initUI creates
 * these children from the XML attributes or setter values. The layout listens to all three
 * children: text and focus changes decide whether the clear button shows, the clear button empties
 * the text, and the checkbox switches masking. A password preloaded with setPwdInMemery stays
 * masked, and the first edit that makes the text differ from it wipes the field and forgets it.
 * The clear, see and left-drawable setters rebuild every child through initUI.
 */
package com.qihoo.lotterymate.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.NumberKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.utils.DensityUtil;
import com.qihoo.lotterymate.view.helper.LengthFilter;

public class EditTextClearable extends RelativeLayout implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, TextWatcher,
		View.OnFocusChangeListener {

	private Context context;
	private String hint;
	private boolean clearAble = true; // 是否有清除按钮
	private boolean seeAble = true; // 是否有查看按钮
	/**
	 * Preloaded password. While it is non-empty, the checkbox cannot reveal the text, and any
	 * change away from it clears the field.
	 */
	private String pwdInMemery = null;
	private Drawable drawableLeft = null;
	/**
	 * -1 means no special handling. TYPE_CLASS_TEXT makes a masked password box with the optional
	 * eye checkbox, and TYPE_CLASS_NUMBER limits keys to digits.
	 */
	private int inputType = -1;
	private int maxLen = Integer.MAX_VALUE;

	private EditText mEdit;
	private TextChangeListener mTextChangeListener;
	private ImageButton btnClear;
	private CheckBox cbxSee;

	public EditTextClearable(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.EditTextClearable);
		// Attributes are read before initUI at the end of this constructor so that initUI builds
		// with them. The one-argument constructor keeps the field defaults instead.
		clearAble = mTypedArray.getBoolean(R.styleable.EditTextClearable_clearAble, true);
		seeAble = mTypedArray.getBoolean(R.styleable.EditTextClearable_seeAble, true);
		inputType = mTypedArray.getInt(R.styleable.EditTextClearable_clearableInputType, -1);
		hint = mTypedArray.getString(R.styleable.EditTextClearable_clearableHint);
		drawableLeft = mTypedArray.getDrawable(R.styleable.EditTextClearable_clearableDrawableLeft);

		maxLen = mTypedArray.getInt(R.styleable.EditTextClearable_clearableMaxLen, Integer.MAX_VALUE);
		initUI();
	}
	
	/**
	 * Needs mEdit, so it works only after construction. A later rebuild through initUI replaces
	 * this filter with the framework LengthFilter built from the same maxLen.
	 */
	public void setMaxLen(int maxLen){
		this.maxLen = maxLen;
		mEdit.setFilters(new InputFilter[] {new LengthFilter(this.maxLen)});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public EditTextClearable(Context context) {
		super(context);
		this.context = context;
		initUI();
	}

	private void initUI() {
		// The setters call this again, so every child is recreated. Typed text is lost, except
		// pwdInMemery, which is restored below.
		removeAllViews(); // 先删除所有的 view，重新添加

		// 处理A 查看按钮
		cbxSee = new CheckBox(context);
		cbxSee.setButtonDrawable(R.drawable.seeable_checkbox_selector);
		cbxSee.setOnCheckedChangeListener(this);
		cbxSee.setBackgroundColor(getResources().getColor(R.color.transparent));
		RelativeLayout.LayoutParams paramsCbxSee = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);

		// Right margin keeps the eye icon off the layout's right edge.
		paramsCbxSee.setMargins(0, 0, getResources().getDimensionPixelSize(
				R.dimen.default_hor_padding), 0);
		paramsCbxSee.addRule(RelativeLayout.CENTER_VERTICAL);
		paramsCbxSee.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		cbxSee.setLayoutParams(paramsCbxSee);
		// Fixed ids 1, 2 and 3 let the RelativeLayout rules point at siblings: the edit sits
		// LEFT_OF the clear button, which sits LEFT_OF the checkbox when the checkbox is shown.
		cbxSee.setId(1);
		addView(cbxSee);

		// Visibility is settled here because the clear button's placement below depends on it: it
		// anchors to the right edge when the checkbox is GONE.
		if (seeAble && inputType == InputType.TYPE_CLASS_TEXT)
			cbxSee.setVisibility(View.VISIBLE);
		else
			cbxSee.setVisibility(View.GONE);

		// 处理B 清除按钮
		btnClear = new ImageButton(context);
		btnClear.setImageResource(R.drawable.qihoo_accounts_btn_delete);
		btnClear.setBackgroundColor(getResources()
				.getColor(R.color.transparent));
		btnClear.setOnClickListener(this);
		RelativeLayout.LayoutParams paramsBtnClear = new LayoutParams(
				getResources().getDimensionPixelSize(
						R.dimen.qihoo_accounts_input_box_delete_width),
				LayoutParams.MATCH_PARENT);
		paramsBtnClear.addRule(RelativeLayout.CENTER_VERTICAL);
		if (cbxSee.getVisibility() == View.GONE)
			paramsBtnClear.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		else
			paramsBtnClear.addRule(RelativeLayout.LEFT_OF, cbxSee.getId());
		btnClear.setLayoutParams(paramsBtnClear);
		btnClear.setId(2);
		addView(btnClear);
		// Starts hidden; only onTextChanged and onFocusChange show it.
		btnClear.setVisibility(View.GONE);

		// C 处理EditText
		mEdit = new EditText(context);
		mEdit.setBackgroundResource(R.color.transparent);
		mEdit.addTextChangedListener(this);

		RelativeLayout.LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.LEFT_OF, btnClear.getId());
		mEdit.setLayoutParams(params);
		mEdit.setId(3);
		mEdit.setPadding(
				getResources().getDimensionPixelSize(
						R.dimen.default_hor_padding), 0, 0, 0);
		addView(mEdit);

		mEdit.setTextColor(this.getResources().getColor(R.color.text_black));
		mEdit.setHintTextColor(this.getResources().getColor(R.color.text_light_gray));
		mEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mEdit.setSingleLine();
		mEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLen)});
		mEdit.setOnFocusChangeListener(this);
		if (!TextUtils.isEmpty(hint)) {
			mEdit.setHint(hint);
		}
		if (!TextUtils.isEmpty(pwdInMemery)) {
			mEdit.setText(pwdInMemery);
		}
		// TYPE_CLASS_TEXT is treated as a password field, masked from the start; the checkbox can
		// unmask it.
		if (inputType == InputType.TYPE_CLASS_TEXT
				) {
			mEdit.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
		} else if (inputType == InputType.TYPE_CLASS_NUMBER) {
			// 只允许输入数字
			mEdit.setKeyListener(new NumberKeyListener() {
				@Override
				public int getInputType() {
					// Reports phone input so the keyboard offers a keypad, while getAcceptedChars
					// below limits input to the ten digits.
					return InputType.TYPE_CLASS_PHONE;
				}
 
				@Override
				protected char[] getAcceptedChars() {
					char[] numberChars = { '1', '2', '3', '4', '5', '6', '7',
							'8', '9', '0' };
					return numberChars;
				}
			});
		} 

		if (drawableLeft != null) {
			// setCompoundDrawables draws nothing without bounds, so the bounds are set to the
			// drawable's minimum size first.
			drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(),
					drawableLeft.getMinimumHeight());
			mEdit.setCompoundDrawables(drawableLeft, null, null, null);
			mEdit.setCompoundDrawablePadding(DensityUtil.dip2px(15));
		}

	}

	public void setTextChangeListener(TextChangeListener textChangeListener) {
		mTextChangeListener = textChangeListener;
	}

	@Override
	public void onClick(View v) {
		// Only the clear button registers this listener. Emptying the text fires onTextChanged,
		// which hides the button again.
		mEdit.setText("");
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A preloaded password must stay masked, so checking is undone at once. The nested call
		// with false lands here again and changes nothing.
		if (!TextUtils.isEmpty(pwdInMemery)) {
			buttonView.setChecked(false);
		} else {
			if (isChecked)
				mEdit.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
			else
				mEdit.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
			// Changing the transformation moves the cursor, so it is put back at the end of any
			// text.
			if (!TextUtils.isEmpty(mEdit.getText().toString()))
				mEdit.setSelection(mEdit.getText().toString().length());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Example: with "abc" remembered, deleting one character gives "ab", which differs, so the
		// whole field is emptied. The listener is detached around setText("") so this method does
		// not re-enter, and is then reattached.
		if (!TextUtils.isEmpty(pwdInMemery) && !pwdInMemery.equals(s.toString())) {
			mEdit.removeTextChangedListener(this);
			mEdit.setText("");
			btnClear.setVisibility(View.GONE);
			mEdit.addTextChangedListener(this);
			pwdInMemery = null;
		}
		
		// The clear button shows only for non-empty text in a focused field when clearing is
		// enabled.
		if (mEdit.getText().length() > 0 && clearAble && mEdit.hasFocus()) {
			btnClear.setVisibility(View.VISIBLE);
		} else {
			btnClear.setVisibility(View.INVISIBLE);
		}

		// Receives the current full text after the visibility update, not the changed range.
		if (mTextChangeListener != null)
			mTextChangeListener.onTextChanged(mEdit.getText().toString());
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	public void setHint(String hint) {
		this.hint = hint;
		if (!TextUtils.isEmpty(this.hint)) {
			mEdit.setHint(hint);
		}
	}

	public EditText getEdit() {
		return mEdit;
	}

	public boolean isClearAble() {
		return clearAble;
	}

	public void setClearAble(boolean clearAble) {
		this.clearAble = clearAble;
		this.initUI();
	}

	public boolean isSeeAble() {
		return seeAble;
	}

	public void setSeeAble(boolean seeAble) {
		this.seeAble = seeAble;
		this.initUI();
	}

	public String getPwdInMemery() {
		return pwdInMemery;
	}

	/**
	 * The field is assigned before setText so that the resulting onTextChanged sees equal text and
	 * keeps it. Null or empty input is ignored, leaving any earlier value.
	 */
	public void setPwdInMemery(String pwdInMemery) {
		if (!TextUtils.isEmpty(pwdInMemery)) {
			this.pwdInMemery = pwdInMemery;
			mEdit.setText(pwdInMemery);
		}
	}

	public Drawable getDrawableLeft() {
		return drawableLeft;
	}

	public void setDrawableLeft(Drawable drawableLeft) {
		this.drawableLeft = drawableLeft;
		this.initUI();
	}

	public interface TextChangeListener {
		void onTextChanged(String text);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Focus loss hides the button even when text remains. Regaining focus shows it again only
		// if text exists.
		if (clearAble) {
			if (hasFocus && !TextUtils.isEmpty(mEdit.getText().toString()))
				btnClear.setVisibility(View.VISIBLE);
			else
				btnClear.setVisibility(View.GONE);
		}
	}

}
