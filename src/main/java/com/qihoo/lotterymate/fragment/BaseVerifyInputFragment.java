/*
 * Base screen for editing one piece of verification info and submitting it. The caller builds
 * arguments with generateBundle, initData reads them back after the view exists, and the
 * subclass's initView then fills its layout. saveVerifyInfo posts the value as a DownloadJob. On a
 * zero xCode, downloadEnded returns the saved value to the calling activity under the "data" extra
 * and finishes it; on any other code it shows the server message. The root view is reused if the
 * view is created again, and the left header button closes the activity.
 */
package com.qihoo.lotterymate.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.model.SimpleInfoModel;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import java.io.Serializable;
import java.util.HashMap;

public abstract class BaseVerifyInputFragment extends BaseFragment {
    /**
     * Argument keys shared by generateBundle and initData.
     */
    public static final String KEY_TITILE = "title";
    public static final String KEY_SUB_TITLE = "sub_title";
    public static final String KEY_HIT = "hit";
    public static final String KEY_PARAM_KEY = "key";
    public static final String KEY_CURRENT_VALUE = "current_value";
    /**
     * Kept across view recreation, so an inflated layout is reused instead of inflated again.
     */
    protected View mRootView;

    protected String mTitle;
    protected String mSubTitle;
    protected String mHit;
    protected String mKey;
    protected String mCurrentValue;
    /**
     * The value from the last submission, returned to the caller when the server sends back no
     * xValue.
     */
    protected String mSaveValue;
    /**
     * At most one commit job is tracked; a new submission cancels the previous one.
     */
    protected DownloadJob mCommitVerifyInfoJob;

    /**
     * hitText must not be null. Its btnText is stored under KEY_HIT, and currentValue may be null,
     * which initData turns into an empty string.
     */
    public static Bundle generateBundle(InputHitText hitText, String key, String currentValue) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITILE, hitText.title);
        bundle.putString(KEY_SUB_TITLE, hitText.subTitle);
        bundle.putString(KEY_HIT, hitText.btnText);
        bundle.putString(KEY_PARAM_KEY, key);
        bundle.putString(KEY_CURRENT_VALUE, currentValue);
        return bundle;
    }

    /**
     * The cast is unchecked, so asking for the wrong view type fails with a ClassCastException
     * where the result is assigned.
     */
    protected <T> T findView(@IdRes int id) {
        View view = mRootView.findViewById(id);
        if (view != null) {
            return (T) view;
        }
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(getLayoutResId(), container, false);
        } else {
            // The reused view must be detached from its old container; otherwise adding it to the
            // new container throws IllegalStateException because it already has a parent.
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // super creates the title bar first. initData then fills the fields before initView reads
        // them.
        initData();
        initView();
    }

    protected void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTitle = bundle.getString(KEY_TITILE);
            mSubTitle = bundle.getString(KEY_SUB_TITLE);
            mHit = bundle.getString(KEY_HIT);
            mKey = bundle.getString(KEY_PARAM_KEY);
            // Only the current value falls back to an empty string; the other fields stay null if
            // missing.
            mCurrentValue = bundle.getString(KEY_CURRENT_VALUE, "");
        }
    }

    protected void saveVerifyInfo(String value) {
        this.mSaveValue = value;
        if (mCommitVerifyInfoJob != null) {
            mCommitVerifyInfoJob.cancel();
            mCommitVerifyInfoJob = null;
        }
        HashMap<String, String> params = new HashMap<>();
        // The key name is sent twice: once as "type" and once as the parameter for the value. For
        // example, key "nickname" with value "abc" sends {type=nickname, nickname=abc}.
        params.put("type", mKey);
        params.put(mKey, value);
        mCommitVerifyInfoJob = new DownloadJob(getActivity(), ServerUri.URL_SET_VERIFY_INFO, new VerifyModifyModel(), params);
        mCommitVerifyInfoJob.setDownloadJobListener(this);
        mCommitVerifyInfoJob.start();
    }

    protected abstract int getLayoutResId();

    protected abstract void initView();

    @Override
    public void downloadEnded(IModel response) {
        super.downloadEnded(response);
        if (response instanceof VerifyModifyModel) {
            VerifyModifyModel model = (VerifyModifyModel) response;
            // A zero xCode means success. The server's xValue is preferred when it is non-empty;
            // otherwise the submitted value goes back to the caller.
            if (model.getxCode() == 0) {
                AppToastUtil.showToast(mActivity.getString(R.string.verify_info_save_success));
                Intent intent = new Intent();
                if (TextUtils.isEmpty(model.getxValue())) {
                    intent.putExtra("data", mSaveValue);
                } else {
                    intent.putExtra("data", model.getxValue());
                }
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else {
                AppToastUtil.showToast(model.getxMessage());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the left header menu is handled, and it closes the host activity without setting a
        // result.
        switch (v.getId()) {
            case R.id.header_left_menu:
                getActivity().finish();
                break;
        }
    }

    @Override
    protected FragmentType getFragmentType() {
        return FragmentType.NORMAL;
    }

    /**
     * Server response for a save, adding an optional xValue field mapped by fastjson.
     */
    public static class VerifyModifyModel extends SimpleInfoModel {
        @JSONField(name = "xValue")
        private String xValue;

        public String getxValue() {
            return xValue;
        }

        public void setxValue(String xValue) {
            this.xValue = xValue;
        }
    }

    /**
     * The three display texts for an input screen. Its fields are read directly by generateBundle,
     * with btnText going under KEY_HIT.
     */
    public static class InputHitText implements Serializable {
        private String title;
        private String subTitle;
        private String btnText;

        public InputHitText(String title, String subTitle, String btnText) {
            this.title = title;
            this.subTitle = subTitle;
            this.btnText = btnText;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        public String getBtnText() {
            return btnText;
        }

        public void setBtnText(String btnText) {
            this.btnText = btnText;
        }
    }
}
