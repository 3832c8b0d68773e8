/*
 * Base for the add-account screens. It chooses between its own login layout and the parent class's
 * layout, adds handlers to the parent's login, registration and find-password views, and retitles
 * the parent's screens as they switch. The static isRebuiltLayout flag decides both which layout
 * is used and whether any custom wiring happens; it is turned off when the user leaves for the
 * separate account-login screen. The activity is subscribed to EventBus from onCreate to
 * onDestroy. It closes with RESULT_OK on a login event or on a successful find-password result.
 */
package com.qihoo.lotterymate.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.BrowserActivity;
import com.qihoo.lotterymate.activity.FindPwdByMobileActivity;
import com.qihoo.lotterymate.api.Constant;
import com.qihoo.lotterymate.api.MyEvent;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;
import com.qihoo360.accounts.ui.a.AddAccountActivity;
import com.qihoo360.accounts.ui.v.RegisterDownSmsView;
import com.qihoo360.accounts.ui.v.RegisterEmailView;
import com.qihoo360.accounts.ui.v.RegisterUpSmsView;

import de.greenrobot.event.EventBus;

public abstract class BaseAddAccountActivity extends AddAccountActivity {
    /**
     * Static, so every instance in the process shares one value. Once the login button below sets
     * it false, instances created later use the parent layout and skip the custom wiring until
     * something sets it true again.
     */
    public static boolean isRebuiltLayout = true;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate and unregistered in onDestroy before super.onDestroy, so
        // onEventMainThread can only be called while the activity is alive.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void handleSetContentView(Bundle savedInstanceState) {
        // The flag is read when the layout is set, so a change made while this instance is on
        // screen affects only instances created later.
        if (isRebuiltLayout) {
            setContentView(R.layout.activity_my_login);
        } else {
            super.handleSetContentView(savedInstanceState);
        }
    }

    @Override
    protected void handleSetCustomViewAction() {

        // Same flag as in handleSetContentView. Every lookup below expects the custom layout, so
        // with the parent layout none of this wiring runs.
        if (isRebuiltLayout) {
            // mLoginView comes from the parent class; the button is searched for inside it rather
            // than in the whole window.
            ImageButton btnQihooLogin = (ImageButton) mLoginView.findViewById(R.id.btn_360_account_login);
            btnQihooLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is cleared before launching, so any instance created from now on
                    // uses the parent layout.
                    isRebuiltLayout = false;
                    QihooLoginActivity.launch(BaseAddAccountActivity.this);
                }
            });

            // Both license links open the same agreement page in the in-app browser, with a fixed
            // title.
            View mobileSmsRegLicese = findViewById(R.id.register_down_sms_license);
            mobileSmsRegLicese.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    BrowserActivity.launch(BaseAddAccountActivity.this,
                            "http://m.app.example/guide/zqbxy?ref=android", "用户协议");
                }
            });

            View mailReg = findViewById(R.id.register_email_license);
            mailReg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BrowserActivity.launch(BaseAddAccountActivity.this, "http://m.app.example/guide/zqbxy?ref=android", "用户协议");
                }
            });

            View findPwd = findViewById(R.id.login_forget_password);
            findPwd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The result comes back in onActivityResult under this same request code.
                    FindPwdByMobileActivity.launch(BaseAddAccountActivity.this, Constant.DEFAULT_REQUESTCODE_FINDPWD_MOBILE);
                }
            });
            // 上行短信
            final RegisterUpSmsView phoneRegistView = (RegisterUpSmsView) findViewById(R.id.register_up_sms_view);
            // Replaces the click handling on this button with a gate: registration starts only if
            // the license checkbox is ticked; otherwise a toast asks the user to read the service
            // terms first.
            phoneRegistView.findViewById(R.id.register_up_sms_click).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cbx = (CheckBox) findViewById(R.id.register_up_sms_auto_read_lisence);
                    boolean isRead = cbx.isChecked();
                    if (!isRead) {
                        AppToastUtil.showToast("请先阅读《足球帮用户服务条款》");
                    } else {
                        phoneRegistView.doCommandReg();
                    }
                }
            });

            // 下行注册
            final RegisterDownSmsView phoneRegistViewDonw = (RegisterDownSmsView) findViewById(R.id.register_down_sms_view);
            // Same license gate as the SMS-up view, using this view's own checkbox.
            phoneRegistViewDonw.findViewById(R.id.register_down_sms_reg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cbx = (CheckBox) findViewById(R.id.register_down_sms_auto_read_lisence);
                    boolean isRead = cbx.isChecked();
                    if (!isRead) {
                        AppToastUtil.showToast("请先阅读《足球帮用户服务条款》");
                    } else {
                        phoneRegistViewDonw.doCommandReg();
                    }
                }
            });


            final RegisterEmailView emailRegistView = (RegisterEmailView) findViewById(R.id.register_email);
            // Same license gate for email registration.
            emailRegistView.findViewById(R.id.register_email_click).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cbx = (CheckBox) findViewById(R.id.register_email_auto_read_lisence);
                    boolean isRead = cbx.isChecked();
                    if (!isRead) {
                        AppToastUtil.showToast("请先阅读《足球帮用户服务条款》");
                    } else {
                        emailRegistView.doCommandReg();
                    }
                }
            });

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful find-password flow closes this screen, passing RESULT_OK to the
        // caller; other results are left to the parent.
        if (requestCode == Constant.DEFAULT_REQUESTCODE_FINDPWD_MOBILE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onShowView(int nowViewType) {
        // Called with the parent's current view type. Each branch retitles that screen's top bar
        // and rewires its right-hand text button, which may be absent, hence the null checks.
        switch (nowViewType) {
            case 1:
            case 5: {
                TextView tvTitle = (TextView) mRegLayout.findViewById(R.id.qihoo_accounts_top_title);
                TextView tvRightMenu = (TextView) mRegLayout.findViewById(R.id.qihoo_accounts_top_right);
                // Types 1 and 5 get the email-registration title, and the right button switches
                // the container to view type 3.
                tvTitle.setText(getString(R.string.regist_with_email));
                if (null != tvRightMenu) {
                    tvRightMenu.setText(getString(R.string.regist_with_phonenum));
                    tvRightMenu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mContainer.showAddAccountsView(3);
                        }
                    });
                }
                break;
            }
            case 2:
            case 3:
            case 4: {
                TextView tvTitle = (TextView) mRegLayout.findViewById(R.id.qihoo_accounts_top_title);
                TextView tvRightMenu = (TextView) mRegLayout.findViewById(R.id.qihoo_accounts_top_right);
                // Types 2 to 4 show the phone-number title and hide the right button.
                tvTitle.setText(getString(R.string.regist_with_phonenum));
                if (null != tvRightMenu) {
                    tvRightMenu.setVisibility(View.GONE);
                }
                break;
            }
            case 6: {
                TextView tvTitle = (TextView) mFindPwdLayout.findViewById(R.id.qihoo_accounts_top_title);
                TextView tvRightMenu = (TextView) mFindPwdLayout.findViewById(R.id.qihoo_accounts_top_right);
                tvTitle.setText(getString(R.string.find_password));

                if (null != tvRightMenu) {
                    tvRightMenu.setText(getString(R.string.next_step));
                    tvRightMenu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The top-bar next-step button forwards to the view's own next button
                            // through performClick, so the same handling runs as for a direct tap.
                            mFindPwdByMobileView.findViewById(R.id.findpwd_by_mobile_next).performClick();
                        }
                    });
                }
                break;
            }
            case 7: {
                TextView tvTitle = (TextView) mFindPwdLayout.findViewById(R.id.qihoo_accounts_top_title);
                TextView tvRightMenu = (TextView) mFindPwdLayout.findViewById(R.id.qihoo_accounts_top_right);
                tvTitle.setText(getString(R.string.find_password));

                if (null != tvRightMenu) {
                    tvRightMenu.setText(getString(R.string.next_step));
                    tvRightMenu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same forwarding, this time to the captcha view's commit button.
                            mFindPwdByMobileCaptchaView.findViewById(R.id.findpwd_by_mobile_captcha_commit).performClick();
                        }
                    });
                }
                break;
            }
            case 8: {
                TextView tvTitle = (TextView) mFindPwdLayout.findViewById(R.id.qihoo_accounts_top_title);
                TextView tvRightMenu = (TextView) mFindPwdLayout.findViewById(R.id.qihoo_accounts_top_right);
                tvTitle.setText(getString(R.string.find_password));

                if (null != tvRightMenu) {
                    // This step has no next action, so the right button is blanked and its
                    // listener removed.
                    tvRightMenu.setText("");
                    tvRightMenu.setOnClickListener(null);
                }

                CheckBox cbxShowPwd = (CheckBox) mFindPwdByMobileSavePwdView.findViewById(R.id.cbx_show_pwd);
                if (null != cbxShowPwd) {
                    // Each change of the checkbox clicks the view's own show-password control
                    // once; isChecked itself is never consulted.
                    cbxShowPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            mFindPwdByMobileSavePwdView.findViewById(R.id.findpwd_by_mobile_savePwd_show_password).performClick();
                        }
                    });
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * EventBus calls a method with this name on the main thread for each posted LoginEvent; the
     * event's content is not read.
     */
    public void onEventMainThread(MyEvent.LoginEvent event) {
        // 登录成功后关闭当前页面
        setResult(RESULT_OK);
        finish();
    }
}
