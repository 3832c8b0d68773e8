/*
 * Settings screen that loads stored preferences into its switches and labels, then writes each
 * switch change straight back to preference storage. initUI finds the rows and switches and makes
 * the activity the single click and checked-change listener for all of them, so onClick and
 * onCheckedChanged route every action by view id. It then calls updateState to load the saved
 * values. The three social switches also re-register push provider 4, and the information switch
 * registers or removes provider 5. Clearing the cache cleans app data and restarts the app, and
 * the text-size row opens a bottom menu whose choice is mapped to an AppTextSize and saved.
 */
package com.qihoo.lotterymate.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.lottery.pushsdk.api.ProviderManager;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.DataCleanManager;
import com.qihoo.lotterymate.api.UpgradeManager;
import com.qihoo.lotterymate.dialog.BottomMenuDialog;
import com.qihoo.lotterymate.dialog.CustomDialog;
import com.qihoo.lotterymate.push.InformationSharedPrefrence;
import com.qihoo.lotterymate.push.LiveSharedPrefrence;
import com.qihoo.lotterymate.push.PushSettings;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.sharedPref.AppSharedPrefrence;
import com.qihoo.lotterymate.utils.AppUtils;
import com.qihoo.lotterymate.widgets.SlideCheckBox;

/**
 * 设置页面
 *
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Clickable rows; each one is dispatched through onClick by its layout id.
     */
    private RelativeLayout btnLivePushSetting;
    private RelativeLayout btnTextSizeSetting;
    private RelativeLayout btnClearCache;
    private RelativeLayout btnVersionCheck;
    private RelativeLayout btnAbout;
    private RelativeLayout btnFeedback;

    /**
     * Switches filled from preferences in updateState; their changes are handled in
     * onCheckedChanged.
     */
    private SlideCheckBox cbxPraiseMe;
    private SlideCheckBox cbxPointedMe;
    private SlideCheckBox cbxReplayMe;
    private SlideCheckBox cbxQuietMode;
    private SlideCheckBox cbxNoPic;
    private SlideCheckBox cbxInformation;

    private TextView tvVersion;
    /**
     * Shows the current text-size label. Its text is passed to the menu as the current choice and
     * replaced with the entry the user picks.
     */
    private TextView tvTextSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        // initUI finds every view by id in this layout, so the layout must be set first.
        initUI();
    }

    /**
     * Left empty: nothing on this screen uses a response.
     */
    @Override
    public void downloadEnd(IModel response) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_left_menu: {
                finish();
                break;
            }
            case R.id.relative_live_push_setting: {
                LivePushSettingActivity.launch(this);
                break;
            }
            case R.id.relative_textsize_setting: {
                showTextsizeChangeDialog();
                break;
            }
            case R.id.relative_clear_cache: {
                // The cache is cleared only from the confirm button; the cancel button gets a null
                // listener.
                CustomDialog.showCustomDialog(this, getString(R.string.clear_cache),
                        getString(R.string.is_sure_to_clean_cache),
                        getString(R.string.dialog_btn_confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clearAppCache();
                                dialog.dismiss();
                            }
                        }, getString(R.string.dialog_btn_cancle), null);
                break;
            }
            case R.id.relative_version_check: {
                UpgradeManager.getInstance().checkUpgrade(this, false);
                break;
            }
            case R.id.relative_about: {
                BrowserActivity.launch(this, "http://m.app.example/guide/zqb?ref=android", null);
                break;
            }
            case R.id.relative_feedback: {
                FeedbackActivity.launch(this);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cbx_praiseme_switch: {
                // Each of the three social switches saves its flag first and fetches the provider
                // after the save, so the new flag is stored before provider 4 is registered again.
                AppSharedPrefrence.setPushSocialPraise(isChecked);
                ProviderManager.getInstance().registerProvider(4, PushSettings.getSocialMessageProvider());
                break;
            }
            case R.id.cbx_pointedme_switch: {
                AppSharedPrefrence.setPushSocialAt(isChecked);
                ProviderManager.getInstance().registerProvider(4, PushSettings.getSocialMessageProvider());
                break;
            }
            case R.id.cbx_repalyme_switch: {
                AppSharedPrefrence.setPushSocialReply(isChecked);
                ProviderManager.getInstance().registerProvider(4, PushSettings.getSocialMessageProvider());
                break;
            }
            case R.id.cbx_information_switch: {
                InformationSharedPrefrence.setPushInformation(isChecked);
                // Turning this on registers provider 5; turning it off removes provider 5 instead
                // of registering it again.
                if (isChecked) {
                    ProviderManager.getInstance().registerProvider(5, PushSettings.getInformationProvider());
                } else {
                    ProviderManager.getInstance().unregisterProvider(5);
                }
                break;
            }
            case R.id.cbx_quietmode_switch: {
                // Quiet mode and no-picture mode only store the flag; no provider is touched.
                LiveSharedPrefrence.setPushMode(isChecked);
                break;
            }
            case R.id.cbx_nopic_switch: {
                AppSharedPrefrence.setDisplayNopic(isChecked);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 初始化UI
     */
    private void initUI() {
        initCustomeHeader(R.drawable.navigation_back, getString(R.string.setting), null);

        btnLivePushSetting = (RelativeLayout) findViewById(R.id.relative_live_push_setting);
        btnTextSizeSetting = (RelativeLayout) findViewById(R.id.relative_textsize_setting);
        btnClearCache = (RelativeLayout) findViewById(R.id.relative_clear_cache);
        btnVersionCheck = (RelativeLayout) findViewById(R.id.relative_version_check);
        btnAbout = (RelativeLayout) findViewById(R.id.relative_about);
        btnFeedback = (RelativeLayout) findViewById(R.id.relative_feedback);

        cbxPraiseMe = (SlideCheckBox) findViewById(R.id.cbx_praiseme_switch);
        cbxPointedMe = (SlideCheckBox) findViewById(R.id.cbx_pointedme_switch);
        cbxReplayMe = (SlideCheckBox) findViewById(R.id.cbx_repalyme_switch);
        cbxQuietMode = (SlideCheckBox) findViewById(R.id.cbx_quietmode_switch);
        cbxNoPic = (SlideCheckBox) findViewById(R.id.cbx_nopic_switch);
        cbxInformation = (SlideCheckBox) findViewById(R.id.cbx_information_switch);

        tvVersion = (TextView) findViewById(R.id.tv_version);
        tvTextSize = (TextView) findViewById(R.id.tv_textsize);

        btnLivePushSetting.setOnClickListener(this);
        btnTextSizeSetting.setOnClickListener(this);
        btnClearCache.setOnClickListener(this);
        btnVersionCheck.setOnClickListener(this);
        btnAbout.setOnClickListener(this);
        btnFeedback.setOnClickListener(this);

        // Listeners are attached before updateState runs. A setChecked call there that changes a
        // switch may therefore reach onCheckedChanged, which stores the same loaded value again
        // and re-registers providers.
        cbxPraiseMe.setOnCheckedChangeListener(this);
        cbxPointedMe.setOnCheckedChangeListener(this);
        cbxReplayMe.setOnCheckedChangeListener(this);
        cbxQuietMode.setOnCheckedChangeListener(this);
        cbxNoPic.setOnCheckedChangeListener(this);
        cbxInformation.setOnCheckedChangeListener(this);

        updateState();
        // The version text is set once here and is not refreshed by updateState.
        tvVersion.setText(String.format(getString(R.string.version_format), AppUtils.getVersionName()));
    }

    private void updateState() {
        cbxQuietMode.setChecked(LiveSharedPrefrence.isQuietMode());
        cbxPraiseMe.setChecked(AppSharedPrefrence.isPushSocialPraise());
        cbxPointedMe.setChecked(AppSharedPrefrence.isPushSocialAt());
        cbxReplayMe.setChecked(AppSharedPrefrence.isPushSocialReply());
        // The label shows the enum's display text through toString. This is the text that
        // showTextsizeChangeDialog later matches menu entries against.
        tvTextSize.setText(AppSharedPrefrence.getDisplayTextSize().toString());
        cbxNoPic.setChecked(AppSharedPrefrence.isDisplayNopic());
        cbxInformation.setChecked(InformationSharedPrefrence.isPushInformation());
    }

    /**
     * 清理数据缓存然后重启应用
     */
    private void clearAppCache() {
        // Data is cleaned before the quit and restart calls, so the restarted app begins from the
        // cleaned state.
        DataCleanManager.cleanApplicationData(this);
        AppUtils.quitAPP();
        AppUtils.rebootApp();
    }

    /**
     * 显示字体选择界面
     */
    private void showTextsizeChangeDialog() {
        String[] menus = getResources().getStringArray(R.array.textsize_choose_menu);
        // The label's current text is passed as the selected entry.
        BottomMenuDialog.showMenu(this, menus, tvTextSize.getText().toString(), new BottomMenuDialog.OnMenuClickListener() {
            @Override
            public void onMenuClicked(String menu) {

                // Matches the tapped entry against each constant's display text; for example, an
                // entry equal to MIDDLE's text saves MIDDLE. An entry that matches no constant
                // saves nothing, but the label below is still updated.
                for (AppTextSize textSize : AppTextSize.values()) {
                    if (menu.equals(textSize.toString())) {
                        // The stored value is the constant with the same name from the AppTextSize
                        // enum in the setting package's SettingActivity, found through name(), not
                        // a constant of this class's own enum.
                        AppSharedPrefrence.setDisplayTextSize(com.qihoo.lotterymate.activity.setting.SettingActivity.AppTextSize.valueOf(textSize.name()));
                        break;
                    }
                }

                tvTextSize.setText(menu);
            }
        });
    }

    /**
     * 字体大小
     */
    public static enum AppTextSize {
        /**
         * toString returns this display text, not the constant name: constants are shown by their
         * text but converted for storage by their name.
         */
        SMALL("小"),
        MIDDLE("中"),
        LARGE("大");

        private String text;

        AppTextSize(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * 启动设置页面
     */
    public static void launch(Context context) {
        // A null context is ignored and nothing is started.
        if (null != context) {
            Intent intent = new Intent();
            intent.setClass(context, SettingActivity.class);
            context.startActivity(intent);
        }
    }

}
