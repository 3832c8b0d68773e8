/*
 * Entry screen for signing in: routes the user to QihooLoginActivity for login or registration and
 * hands RESULT_OK back to whoever opened it once either of those reports success. Before each
 * launch it sets the static BaseAddAccountActivity.isRebuiltLayout flag, and that flag is the only
 * difference between the login button and the 360 image. The launch helpers start it for a result
 * from an Activity or a Fragment, under DEFAULT_REQUESTCODE_LOGINENTERANCE unless a code is given.
 */
package com.qihoo.lotterymate.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.Constant;
import com.qihoo.lotterymate.activity.login.BaseAddAccountActivity;
import com.qihoo.lotterymate.activity.login.QihooLoginActivity;
import com.qihoo.lotterymate.server.model.IModel;

public class LoginActivity extends BaseActivity {
    private Button btnLogin;
    private Button btnRegist;
    private ImageView img360Login;
    private ImageView imgWeiboLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initCustomeHeader(R.drawable.navigation_back, "注册登录", null);
        btnLogin= (Button) findViewById(R.id.btn_login);
        btnRegist= (Button) findViewById(R.id.btn_regist);
        img360Login= (ImageView) findViewById(R.id.img_360_login);
        imgWeiboLogin= (ImageView) findViewById(R.id.img_sina_login);

        btnLogin.setOnClickListener(this);
        btnRegist.setOnClickListener(this);
        img360Login.setOnClickListener(this);
        imgWeiboLogin.setOnClickListener(this);
    }

    @Override
    public void downloadEnd(IModel response) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.header_left_menu:
                finish();
                break;
            case R.id.btn_login:
                // The flag is static and shared, so each path sets it right before launching,
                // overwriting whatever value the previous tap left.
                BaseAddAccountActivity.isRebuiltLayout = true;
                QihooLoginActivity.launch(this);
                break;
            case R.id.btn_regist:
                BaseAddAccountActivity.isRebuiltLayout = true;
                // Registration is started under DEFAULT_REQUESTCODE_REGISTACT, so onActivityResult
                // receives it under that code rather than the login one.
                QihooLoginActivity.launchBeiDongRegister(this,Constant.DEFAULT_REQUESTCODE_REGISTACT);
                break;
            case R.id.img_360_login:
                BaseAddAccountActivity.isRebuiltLayout = false;
                QihooLoginActivity.launch(this);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A login or a registration that ends with RESULT_OK is passed straight back to this
        // screen's caller, and this screen closes. Any other result keeps it open.
        if (requestCode==Constant.DEFAULT_REQUESTCODE_LOGINACT && resultCode == RESULT_OK) {
            setResult(resultCode);
            finish();
        }
        else if (requestCode==Constant.DEFAULT_REQUESTCODE_REGISTACT&&resultCode == RESULT_OK){
            setResult(resultCode);
            finish();
        }
    }

    public static void launch(Context context) {
        launch(context, Constant.DEFAULT_REQUESTCODE_LOGINENTERANCE);
    };

    public static void launch(Fragment fragment) {
        launch(fragment, Constant.DEFAULT_REQUESTCODE_LOGINENTERANCE);
    };

    public static void launch(Context context, int RequestCode) {
        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Only an Activity can receive a result. Any other Context starts the screen plainly, and
        // the request code is dropped.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent,RequestCode);
        } else {
            context.startActivity(intent);
        }

    }

    public static void launch(Fragment fragment, int RequestCode) {
        Intent intent = new Intent();
        intent.setClass(fragment.getActivity(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Started through the fragment, so the result is delivered to the fragment's own
        // onActivityResult.
        fragment.startActivityForResult(intent,RequestCode);
    }


}
