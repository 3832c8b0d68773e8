package com.qihoo.lotterymate.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.server.model.IModel;

/**
 * 填写球队宣言: the text goes back to the caller as the "manifesto" extra.
 */
public class ManifestoInputActivity extends BaseInputActivity {

    private static final String KEY_MANIFESTO = "manifesto";
    private static final int MANIFESTO_MAX_LENGTH = 100;

    public static void launchByFragment(Fragment fragment, int requestCode, String manifesto) {
        Intent intent = new Intent(fragment.getActivity(), ManifestoInputActivity.class);
        intent.putExtra(KEY_MANIFESTO, manifesto);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getMaxLength() {
        return MANIFESTO_MAX_LENGTH;
    }

    @Override
    protected String getDefaultShowText() {
        return getIntent().getStringExtra(KEY_MANIFESTO);
    }

    @Override
    protected int getHitTextResId() {
        return R.string.hint_team_manifesto;
    }

    @Override
    protected int gettitleResId() {
        return R.string.team_manifesto;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit) {
            Intent data = new Intent();
            data.putExtra(KEY_MANIFESTO, editText.getText().toString().trim());
            setResult(RESULT_OK, data);
            finish();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void downloadEnd(IModel response) {
    }
}
