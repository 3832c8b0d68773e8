/*
 * Shows the user's real-name verification details as five tappable rows and lets each one be
 * edited in a separate screen. onViewCreated wires the pull-to-refresh layout, draws every row
 * with placeholder text, then fetches the record through a DownloadJob. downloadEnded stores the
 * returned VerifyInfo in mVerifyInfoModel and redraws the rows. Tapping a row launches an editor
 * fragment for result with request codes 10 to 14, and onActivityResult writes the returned value
 * into the same model and redraws without refetching. A pull-down, or a login event received while
 * the fragment exists, repeats the fetch.
 */
package com.qihoo.lotterymate.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.ShowFragmentActivity;
import com.qihoo.lotterymate.api.MyEvent;
import com.qihoo.lotterymate.model.VerfiyInfoModel;
import com.qihoo.lotterymate.model.VerifyInfo;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.widgets.StatusView;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.pulltorefresh.Pullable;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * 实名验证
 */
public class VerifyUserFragment extends BaseFragment {

    /**
     * Inflated once and kept across onCreateView calls, so the rows and their displayed values
     * survive the view being recreated.
     */
    private View mRootView;
    private PullLayout mPullLayout;
    private View mContentView;
    private StatusView mStatusView;


    private View mRealNameLayout;
    private View mIdCardLayout;
    private View mPhonenumberLayout;
    private View mIdCardPhotoLayout;
    private View mRealPhoto;

    /**
     * Null until the first response with xCode 0; while it is null, row taps do nothing and editor
     * results are ignored.
     */
    private VerifyInfo mVerifyInfoModel = null;

    /**
     * Unchecked cast to whatever type the assignment expects, so a mismatched id fails with
     * ClassCastException at the call site rather than here. A missing id returns null.
     */
    private <T> T findView(@IdRes int resId) {
        View view = mRootView.findViewById(resId);
        if (view == null) {
            return null;
        }
        return (T) view;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_verify_user, container, false);
        } else {
            // A View can have only one parent, so the reused root is detached from its previous
            // container before the framework attaches it to the new one.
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
        initCustomeHeader(R.drawable.navigation_back, getString(R.string.verify_user_info), null);

        mPullLayout = findView(R.id.pull_layout);
        mContentView = findView(R.id.content_view);
        mStatusView = findView(R.id.status_view);

        // Only downward pulls are allowed, and each one refetches. The pull layout is told the
        // pull finished in downloadEnded, onNetError or onResponseIntercept.
        mPullLayout.setOnPullDownListener(new PullLayout.OnPullDownListener() {
            @Override
            public void onPullDown(PullLayout pl) {
                requestVerifyUserInfo();
            }
        });
        mPullLayout.setPullable(new Pullable() {
            @Override
            public boolean canPullDown() {
                return true;
            }

            @Override
            public boolean canPullUp() {
                return false;
            }
        });
        mPullLayout.setPullDownable(true);
        mRealNameLayout = findView(R.id.real_name);
        mIdCardLayout = findView(R.id.id_card);
        mPhonenumberLayout = findView(R.id.phone_number);
        mIdCardPhotoLayout = findView(R.id.id_card_photo);
        mRealPhoto = findView(R.id.real_photo);
        // Drawn before the request so the rows show the placeholder instead of empty labels until
        // data arrives.
        updateMenuItems();
        requestVerifyUserInfo();
    }

    /**
     * Each row shows its value, or the 未设置 placeholder when the model is null or the field is
     * empty. The two photo rows show 已上传 instead of the URL when it is set. Every row sends its
     * clicks to this fragment's onClick.
     */
    private void updateMenuItems() {
        setItem(mRealNameLayout, mActivity.getString(R.string.real_name), mVerifyInfoModel == null || TextUtils.isEmpty(mVerifyInfoModel.getRealName()) ? "未设置" : mVerifyInfoModel.getRealName(), this);
        setItem(mIdCardLayout, mActivity.getString(R.string.id_card), mVerifyInfoModel == null || TextUtils.isEmpty(mVerifyInfoModel.getRealNum()) ? "未设置" : mVerifyInfoModel.getRealNum(), this);
        setItem(mPhonenumberLayout, mActivity.getString(R.string.phone_number), mVerifyInfoModel == null || TextUtils.isEmpty(mVerifyInfoModel.getRealPhone()) ? "未设置" : mVerifyInfoModel.getRealPhone(), this);
        setItem(mIdCardPhotoLayout, mActivity.getString(R.string.id_card_photo), mVerifyInfoModel == null || TextUtils.isEmpty(mVerifyInfoModel.getRealImageUrl()) ? "未设置" : "已上传", this);
        setItem(mRealPhoto, mActivity.getString(R.string.real_photo), mVerifyInfoModel == null || TextUtils.isEmpty(mVerifyInfoModel.getHeadImageUrl()) ? "未设置" : "已上传", this);
    }

    /**
     * Expects each row layout to contain the verify_item_title and verify_item_show text views.
     */
    private void setItem(View rootView, String showTitle, String showValue, View.OnClickListener listener) {
        TextView titleView = (TextView) rootView.findViewById(R.id.verify_item_title);
        TextView showValueValue = (TextView) rootView.findViewById(R.id.verify_item_show);
        titleView.setText(showTitle);
        showValueValue.setText(showValue);
        rootView.setOnClickListener(listener);
    }

    private DownloadJob mVerifyUserInfoRequest;

    /**
     * Cancels and drops any previous job before starting a new one, so mVerifyUserInfoRequest
     * always refers to the latest fetch. It passes an empty parameter map and reports back to this
     * fragment.
     */
    private void requestVerifyUserInfo() {

        if (mVerifyUserInfoRequest != null) {
            mVerifyUserInfoRequest.cancel();
            mVerifyUserInfoRequest = null;
        }
        mVerifyUserInfoRequest = new DownloadJob(getActivity(), ServerUri.URL_GET_VERIFY_INFO, new VerfiyInfoModel(), new HashMap<String, String>());
        mVerifyUserInfoRequest.setDownloadJobListener(this);
        mVerifyUserInfoRequest.start();
    }

    @Override
    public void downloadEnded(IModel response) {
        super.downloadEnded(response);
        // 0 reports a handled pull, while onNetError and onResponseIntercept pass -1.
        mPullLayout.notifyPullDownHandled(0);
        // The content is shown and the status view hidden for any VerfiyInfoModel, even when xCode
        // is non-zero. In that case the stored model stays unchanged and the server message is
        // toasted.
        if (response instanceof VerfiyInfoModel) {
            mContentView.setVisibility(View.VISIBLE);
            mStatusView.hide();
            VerfiyInfoModel model = (VerfiyInfoModel) response;
            if (model.getxCode() == 0) {
                mVerifyInfoModel = model.getxValue();
                updateMenuItems();
            } else {
                AppToastUtil.showToast(model.getxMessage());
            }
        }
    }

    @Override
    public void onNetError() {
        // Hides the content and shows the request-error tip in the status view; the next
        // downloadEnded with a model shows the content again.
        mPullLayout.notifyPullDownHandled(-1);
        AppToastUtil.showRequestErrorToast();
        mContentView.setVisibility(View.GONE);
        mStatusView.showEmptyTips(CommonUtils.getResString(R.string.tip_request_error));
    }

    @Override
    public void onResponseIntercept() {
        mPullLayout.notifyPullDownHandled(-1);
    }

    @Override
    protected FragmentType getFragmentType() {
        return FragmentType.NORMAL;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes match those in onClick: 10 name, 11 ID number, 12 phone, 13 ID photo URL,
        // 14 head photo URL. The editor returns its value in the "data" extra. For example, a
        // result for code 12 replaces realPhone, and updateMenuItems then shows the new number.
        // Cancelled results, and results that arrive before the model loads, are dropped.
        if (resultCode == Activity.RESULT_OK && mVerifyInfoModel != null) {
            String result = data.getStringExtra("data");
            if (requestCode == 10) {
                mVerifyInfoModel.setRealName(result);
            } else if (requestCode == 11) {
                mVerifyInfoModel.setRealNum(result);
            } else if (requestCode == 12) {
                mVerifyInfoModel.setRealPhone(result);
            } else if (requestCode == 13) {
                mVerifyInfoModel.setRealImageUrl(result);
            } else if (requestCode == 14) {
                mVerifyInfoModel.setHeadImageUrl(result);
            }
            updateMenuItems();
        }
    }

    @Override
    public void onClick(View v) {
        // The header back button finishes the hosting activity.
        if (v.getId() == R.id.header_left_menu) {
            getActivity().finish();
            return;
        }
        // Each text row passes the editor a title triple, the field key, the current value, a
        // maximum length, and a regex with its error hint.
        if (mVerifyInfoModel != null) {
            Bundle bundle;
            switch (v.getId()) {

                case R.id.real_name:
                    // Accepts any 2 to 14 characters, which agrees with the 14-character limit.
                    bundle = VerifyInputFragment.generateBundle(
                            new BaseVerifyInputFragment.InputHitText(getString(R.string.real_name_title), getString(R.string.real_name_sub_title), getString(R.string.real_name_hit)),
                            "realName", mVerifyInfoModel.getRealName(), 14, new VerifyInputFragment.VerifyRegex("^[\\w\\W]{2,14}$", getString(R.string.real_name_hit)));
                    ShowFragmentActivity.lunchForResult(this, VerifyInputFragment.class.getName(), bundle, 10);
                    break;
                case R.id.id_card:
                    // Accepts 15 digits, or 17 digits followed by a digit, X or x; 18 is the
                    // length of the longer form. The same bundle layout opens
                    // VerifyIdCardInputFragment.
                    bundle = VerifyInputFragment.generateBundle(
                            new BaseVerifyInputFragment.InputHitText(getString(R.string.id_card_title), getString(R.string.id_card_sub_title), getString(R.string.id_card_hit)),
                            "realNum", mVerifyInfoModel.getRealNum(), 18, new VerifyInputFragment.VerifyRegex("(^\\d{15}$)|(^\\d{17}([0-9]|X|x)$)", getString(R.string.id_card_hit)));
                    ShowFragmentActivity.lunchForResult(this, VerifyIdCardInputFragment.class.getName(), bundle, 11);
                    break;
                case R.id.phone_number:
                    // Accepts 1 to 11 digits and uses a phone keyboard; the empty digit string
                    // means no DigitsKeyListener is installed.
                    bundle = VerifyInputFragment.generateBundle(
                            new BaseVerifyInputFragment.InputHitText(getString(R.string.phone_number_title), getString(R.string.phone_number_sub_title), getString(R.string.phone_number_hit)),
                            "realPhone", mVerifyInfoModel.getRealPhone(), 11, new VerifyInputFragment.VerifyRegex("^\\d{1,11}$", getString(R.string.phone_number_hit)), new VerifyInputFragment.InputType(InputType.TYPE_CLASS_PHONE, ""));
                    ShowFragmentActivity.lunchForResult(this, VerifyInputFragment.class.getName(), bundle, 12);
                    break;
                case R.id.id_card_photo:
                    // Photo rows use the base bundle, with no length or regex, and open
                    // VerifyImagFragment.
                    bundle = BaseVerifyInputFragment.generateBundle(
                            new BaseVerifyInputFragment.InputHitText(getString(R.string.id_card_photo_title), getString(R.string.id_card_photo_sub_title), getString(R.string.id_card_photo_hit)),
                            "realImageUrl", mVerifyInfoModel.getRealImageUrl());
                    ShowFragmentActivity.lunchForResult(this, VerifyImagFragment.class.getName(), bundle, 13);
                    break;
                case R.id.real_photo:
                    bundle = BaseVerifyInputFragment.generateBundle(
                            new BaseVerifyInputFragment.InputHitText(getString(R.string.real_photo_title), getString(R.string.real_photo_sub_title), getString(R.string.real_photo_hit)),
                            "headImageUrl", mVerifyInfoModel.getHeadImageUrl());
                    ShowFragmentActivity.lunchForResult(this, VerifyImagFragment.class.getName(), bundle, 14);
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so login events reach onEventMainThread
        // for the whole fragment lifetime, even while its view is destroyed.
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus calls this on the main thread for each LoginEvent; it refetches so the rows reflect
     * the record after login.
     */
    public void onEventMainThread(MyEvent.LoginEvent event) {
        requestVerifyUserInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
