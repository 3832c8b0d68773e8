package com.qihoo360.accounts.ui.a;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the 360 account SDK's account picker (com.qihoo360.accounts.ui.a.SelectAccountActivity):
 * lists the accounts of the "accounts" extra; picking one, or asking to log in with another account
 * or to register, goes to the subclass. Back cancels.
 */
public abstract class SelectAccountActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<QihooAccount> accounts = new ArrayList<QihooAccount>();
        Parcelable[] extra = getIntent().getParcelableArrayExtra("accounts");
        if (extra != null) {
            for (Parcelable p : extra) {
                accounts.add((QihooAccount) p);
            }
        }
        List<String> names = new ArrayList<String>();
        for (QihooAccount account : accounts) {
            names.add(account.mAccount);
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(R.string.qihoo_accounts_select_title);
        title.setTextSize(18);
        title.setPadding(24, 24, 24, 24);
        root.addView(title);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handleAccountSelected(accounts.get(position));
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button other = new Button(this);
        other.setText(R.string.qihoo_accounts_other_account);
        other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handle2Login();
            }
        });
        root.addView(other);
        Button register = new Button(this);
        register.setText(R.string.qihoo_accounts_register);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handle2register();
            }
        });
        root.addView(register);
        setContentView(root);
    }

    protected abstract void handleAccountSelected(QihooAccount selectedAccount);

    public abstract void handle2register();

    public abstract void handle2Login();
}
