/*
 * Collects one text value from the user, checks it against an optional pattern, and passes the
 * trimmed text to saveVerifyInfo. Callers build the arguments with the generateBundle overloads.
 * initData reads those arguments back into fields, and initView applies the length limit, keyboard
 * type and allowed characters to the clearable edit box. The save button starts disabled,
 * onTextChanged enables it only while the box holds text, and onClick runs the pattern check
 * before saving. The soft keyboard is toggled 100 ms after the view is created.
 */
package com.qihoo.lotterymate.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.widgets.EditTextClearable;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerifyInputFragment extends BaseVerifyInputFragment implements EditTextClearable.TextChangeListener {
    public static final String KEY_VALIDATE_ERROR_REMIND = "error_remind";
    public static final String KEY_INPUT_REGEX = "input_regex";
    public static final String KEY_INPUT_LENGTH = "length";
    public static final String KEY_INPUT_TYPE = "type";

    /**
     * Pattern that must have a match in the trimmed input; null or empty means no check is made.
     */
    protected String mValidateRegex;
    /**
     * Toast text for a failed check; when empty, onClick replaces it with the base_validate_error
     * string on the first failure.
     */
    protected String mValidateError;
    protected EditTextClearable mInputTextView;
    private TextView mSubTitleView;
    private Button mSaveButton;
    /**
     * Maximum number of characters. -1 is also the default when the argument is absent, and it
     * leaves the box unlimited because initView only applies values above zero.
     */
    protected int mInputLength = -1;

    protected InputType mInputType;

    /**
     * Serializable so it can travel in the arguments Bundle under KEY_INPUT_TYPE. inputType is an
     * Android input-type value, and a non-empty inputDigets limits which characters can be typed.
     */
    public static class InputType implements Serializable {
        int inputType;
        String inputDigets;

        public InputType(int inputType, String inputDigets) {
            this.inputType = inputType;
            this.inputDigets = inputDigets;
        }

        public int getInputType() {
            return inputType;
        }

        public void setInputType(int inputType) {
            this.inputType = inputType;
        }

        public String getInputDigets() {
            return inputDigets;
        }

        public void setInputDigets(String inputDigets) {
            this.inputDigets = inputDigets;
        }
    }

    ;

    /**
     * Serializable pair of a pattern and the message toasted when the input fails it;
     * generateBundle splits it into two string arguments.
     */
    public static class VerifyRegex implements Serializable {
        String regex;
        String remindHit;

        public VerifyRegex(String regex, String remindHit) {
            this.regex = regex;
            this.remindHit = remindHit;
        }

        public String getRegex() {
            return regex;
        }

        public void setRegex(String regex) {
            this.regex = regex;
        }

        public String getRemindHit() {
            return remindHit;
        }

        public void setRemindHit(String remindHit) {
            this.remindHit = remindHit;
        }
    }

    ;

    public static Bundle generateBundle(InputHitText inputText, String key, String currentValue, VerifyRegex regex){
        Bundle b = BaseVerifyInputFragment.generateBundle(inputText, key, currentValue);
        b.putString(KEY_INPUT_REGEX, regex.getRegex());
        b.putString(KEY_VALIDATE_ERROR_REMIND, regex.getRemindHit());
        return b;
    }

    /**
     * Adds a maximum length on top of the bundle built from the regex.
     */
    public static Bundle generateBundle(InputHitText inputText, String key, String currentValue, int length, VerifyRegex regex) {
        Bundle b = generateBundle(inputText, key, currentValue, regex);
        b.putInt(KEY_INPUT_LENGTH, length);
        return b;
    }

    /**
     * Builds on the four-argument overload rather than the length overload, then writes the length
     * itself. The result holds the same keys as the length overload plus KEY_INPUT_TYPE.
     */
    public static Bundle generateBundle(InputHitText inputText, String key, String currentValue, int length, VerifyRegex regex, InputType inputType) {
        Bundle b = generateBundle(inputText, key, currentValue, regex);
        b.putInt(KEY_INPUT_LENGTH, length);
        b.putSerializable(KEY_INPUT_TYPE, inputType);
        return b;
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle b = getArguments();
        // Without arguments the fields keep their defaults: null pattern and message, length -1
        // and no input type. With arguments, missing strings become "", so the TextUtils checks
        // treat them as unset.
        if (b != null) {
            mValidateRegex = b.getString(KEY_INPUT_REGEX, "");
            mValidateError = b.getString(KEY_VALIDATE_ERROR_REMIND, "");
            mInputLength = b.getInt(KEY_INPUT_LENGTH, -1);
            mInputType = (InputType) b.getSerializable(KEY_INPUT_TYPE);
        }
    }

    @Override
    protected void initView() {
        initCustomeHeader(R.drawable.navigation_back, mTitle, null);
        mSubTitleView = findView(R.id.sub_title);
        mInputTextView = findView(R.id.verify_input);
        mSaveButton = findView(R.id.btn_save);
        mSubTitleView.setText(mSubTitle.isEmpty() ? "" : mSubTitle);
        mInputTextView.setHint(mHit);
        mSaveButton.setOnClickListener(this);
        mInputTextView.setTextChangeListener(this);
        if (mInputLength > 0)
            mInputTextView.setMaxLen(mInputLength);
        mSaveButton.setEnabled(false);
        // A negative inputType keeps the edit box's own type, and an empty digit string keeps its
        // key listener. For example, InputType(TYPE_CLASS_PHONE, "") changes only the keyboard
        // type.
        if(mInputType != null){
            if(mInputType.getInputType() >= 0)
                mInputTextView.getEdit().setInputType(mInputType.getInputType());
            if(!TextUtils.isEmpty(mInputType.getInputDigets()))
                mInputTextView.getEdit().setKeyListener(DigitsKeyListener.getInstance(mInputType.getInputDigets()));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toggleInputMethod();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_verify_input;
    }

    @Override
    public void onNetError() {
        AppToastUtil.showRequestErrorToast();
    }

    @Override
    public void onResponseIntercept() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_save:
                // Matcher.find accepts a match anywhere in the text, so only a pattern anchored
                // with ^ and $ constrains the whole value. The input is trimmed both here and when
                // saved, so the check and the save see the same string.
                if (!TextUtils.isEmpty(mValidateRegex)) {
                    Pattern p = Pattern.compile(mValidateRegex);
                    Matcher m = p.matcher(mInputTextView.getEdit().getText().toString().trim());
                    if (!m.find()) {
                        if (TextUtils.isEmpty(mValidateError))
                            mValidateError = getString(R.string.base_validate_error);
                        AppToastUtil.showToast(mValidateError);
                        return;
                    }
                }
                saveVerifyInfo(mInputTextView.getEdit().getText().toString().trim());
                break;
        }
    }

    /**
     * Keeps the save button in step with the box: disabled while empty, enabled once any character
     * is present.
     */
    @Override
    public void onTextChanged(String value) {
        if (TextUtils.isEmpty(value)) {
            mSaveButton.setEnabled(false);
        } else {
            mSaveButton.setEnabled(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Posted 100 ms later on a Handler tied to the calling thread's looper, so it runs after
     * onViewCreated returns. toggleSoftInput shows the keyboard if it is hidden and hides it if it
     * is shown.
     */
    private void toggleInputMethod() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(mActivity.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
    }

}
