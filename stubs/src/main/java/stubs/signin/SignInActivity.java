package stubs.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the sign-in page of the QQ and Weibo apps, which their SDKs (com.tencent.tauth,
 * com.sina.weibo.sdk) open for a result: it asks whether to sign in with this device's account.
 * Confirming returns RESULT_OK with the SDK's prepared answer (extra "result"); cancelling or going
 * back returns RESULT_CANCELED.
 */
public class SignInActivity extends Activity {

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_RESULT = "result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(48, 96, 48, 48);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra(EXTRA_TITLE));
        title.setTextSize(20);
        root.addView(title);
        TextView account = new TextView(this);
        account.setText("使用本机账号 " + getIntent().getStringExtra(EXTRA_ACCOUNT) + " 登录");
        account.setPadding(0, 48, 0, 48);
        root.addView(account);
        Button confirm = new Button(this);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtras(getIntent().getBundleExtra(EXTRA_RESULT)));
                finish();
            }
        });
        root.addView(confirm);
        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        root.addView(cancel);
        setContentView(root);
    }
}
