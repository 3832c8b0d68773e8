/*
 * A debug screen that fills one text view with display metrics, then with the logged-in account as
 * JSON or a not-logged-in notice. It also sets a score widget to fixed values and wires the header
 * title and a test button to click handlers. QQ login results come back through onActivityResult
 * into qqLoginlistener, which writes them into the shared buffer sb and shows them in tv.
 */
package com.qihoo.lotterymate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.dialog.CustomProgressDialog;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.tencentapi.TencentLoginListener;
import com.qihoo.lotterymate.tencentapi.TencentManager;
import com.qihoo.lotterymate.tencentapi.model.TencentLoginModel;
import com.qihoo.lotterymate.utils.DensityUtil;
import com.qihoo.lotterymate.widgets.ScoreViewWithImageNum;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class TestActivity extends BaseActivity {
    private TextView tv;
    /**
     * Holds the text shown in tv: a completed login clears it and writes the raw response, then
     * the user-info callback appends its result after a newline.
     */
    private StringBuffer sb = new StringBuffer();
    private Button btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        initCustomeHeader(R.drawable.navigation_back, "测试", R.drawable.add);
        titleBar.setTitleClickable(true);
        // Order matters: showAccountInfo writes the same tv_density view, so its text replaces the
        // metrics, while the click listener set here stays attached.
        showDensity();
        showAccountInfo();

        ScoreViewWithImageNum scoreViewWithImageNum = (ScoreViewWithImageNum) findViewById(R.id.scroe_view);
        scoreViewWithImageNum.setPlaying(true);
        scoreViewWithImageNum.setHomeScore(9);
        scoreViewWithImageNum.setAwayScore(7);

        btn = (Button) findViewById(R.id.btn_test);
        tv = (TextView) findViewById(R.id.tv_test);
        // The activity is the listener, so the click reaches onClick below, which dispatches on
        // the view id.
        btn.setOnClickListener(this);
	}
    private void showAccountInfo(){
        TextView tvDensity = (TextView) findViewById(R.id.tv_density);
        if(UserSessionManager.isUserLoggedIn()){
            tvDensity.setText(UserSessionManager.getInstance().getCurAccount().toJSONObject().toString());
        }else{
            tvDensity.setText("未登录");
        }
    }

    private void showDensity() {
        DisplayMetrics dm = DensityUtil.getDisplayMetrics();
        TextView tvDensity = (TextView) findViewById(R.id.tv_density);
        String density = "density:" + dm.density + "\n";
        String densityDpi = "densityDpi:" + dm.densityDpi + "\n";
        String heightPixels = "heightPixels:" + dm.heightPixels + "\n";
        String scaledDensity = "scaledDensity:" + dm.scaledDensity + "\n";
        String widthPixels = "widthPixels:" + dm.widthPixels + "\n";
        String xdpi = "xdpi:" + dm.xdpi + "\n";
        String ydpi = "ydpi:" + dm.ydpi + "\n";
        tvDensity.setText(density + densityDpi + heightPixels + scaledDensity + widthPixels + xdpi + ydpi);
        // Tapping the metrics view only shows a progress dialog.
        tvDensity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CustomProgressDialog(TestActivity.this).show();
            }
        });
    }

    /**
     * Two stages: onComplete gets the raw login response, and doComplete gets the
     * TencentLoginModel, stores its openid and token, and then asks for the user's basic info.
     */
    private IUiListener qqLoginlistener = new TencentLoginListener(){
        @Override
        protected void doComplete(TencentLoginModel obj) {
            // The openid and token are stored before the user-info request is made.
            TencentManager.initOpenidAndToken(obj);
            TencentManager.getUserSimpleInfo(new IUiListener() {
                @Override
                public void onComplete(Object o) {
					sb.append("\n").append(o.toString());
					tv.setText(sb.toString());
                }

                @Override
                public void onError(UiError uiError) {

                }

                @Override
                public void onCancel() {

                }
            });
        }
        @Override
        public void onComplete(Object o) {
            super.onComplete(o);
			// Clearing first makes each new login replace earlier output instead of adding to it.
			sb.delete(0, sb.length());
			sb.append(o.toString());
			tv.setText(sb.toString());
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        TencentManager.getTencent();
        // Passes the activity result to the Tencent SDK with qqLoginlistener, so the login outcome
        // reaches the callbacks above.
        Tencent.onActivityResultData(requestCode,resultCode,data,qqLoginlistener);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void downloadEnd(IModel response) {

    }

    @Override
    public void onNetError() {

    }

    @Override
    public void onClick(View v) {
        // The title is clickable because onCreate calls setTitleClickable(true).
        if (v.getId() == R.id.header_title) {
            BrowserActivity.launch(this, "http://v.m.liebao.cn/ent/play/12923.html", "足球帮");
        } else if (v.getId() == R.id.btn_test) {
            weiboLogin();
        }
    }
    private void qqLogin(){
        // Acts as a toggle: it logs in when there is no valid session, and logs out otherwise.
        if (!TencentManager.getTencent().isSessionValid()) {
            TencentManager.login(this,(TencentLoginListener) qqLoginlistener);
        }else{
            TencentManager.getTencent().logout(this);
        }
    }
    private void weiboLogin(){

    }
}
