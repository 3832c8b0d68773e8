/*
 * Restricts the id card input to digits and 'x'/'X' by cutting the text at the first other
 * character whenever it changes.
 */
package com.qihoo.lotterymate.fragment;

import android.text.Editable;
import android.text.TextWatcher;

public class VerifyIdCardInputFragment extends VerifyInputFragment {

    @Override
    protected void initView() {
        super.initView();
        mInputTextView.getEdit().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String idCard = mInputTextView.getEdit().getText().toString();
                char[] tempChar = idCard.toCharArray();
                // Starts at the full length, so text with no bad character is kept whole; for
                // "12a45" the loop stops at index 2 and keeps "12".
                int validLength = tempChar.length;
                for (int i = 0; i < tempChar.length; i++) {
                    if (!(tempChar[i] <= '9' && tempChar[i] >= '0') && !(tempChar[i] == 'x' || tempChar[i] == 'X')) {
                        validLength = i;
                        break;
                    }
                }
                // setText fires onTextChanged again; on that pass every character is valid, so the
                // else branch moves the cursor to the end.
                if (validLength < idCard.length() && validLength >= 0) {
                    String subString = idCard.substring(0, validLength);
                    mInputTextView.getEdit().setText(subString);
                } else {
                    mInputTextView.getEdit().setSelection(idCard.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
