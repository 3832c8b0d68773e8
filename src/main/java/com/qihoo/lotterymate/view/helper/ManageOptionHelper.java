/*
 * Fills a three-row option menu inside a given root view. The constructor looks up a title image
 * and three menu rows, and gives all three rows the same click listener. setDatas or
 * updateTeamItems then writes an icon, a label and a text colour into each row through
 * setOptionItem. The root must contain all four ids, because the rows are used without null
 * checks.
 */
package com.qihoo.lotterymate.view.helper;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.model.TeamInfoModel;
import com.qihoo.lotterymate.view.utils.ClickInjectTools;

import java.util.List;

/**
 * 管理选项
 */

public class ManageOptionHelper {
    private View mOptionRootView;
    private ImageView mOptionTitle;
    private RelativeLayout mOptionMenu1;
    private RelativeLayout mOptionMenu2;
    private RelativeLayout mOptionMenu3;

    /**
     * Holds one row's content: either a drawable resource id or an image URL, plus the label text
     * and its colour. The constructor used decides which image source setOptionItem applies.
     */
    public static class OptionItem {
        /** 图片资源ID */
        int imgResId;
        /** 图片地址 */
        String mImageUrl;
        /** 文字内容 */
        String mText;
        /** 文字颜色 */
        int mTextColor;

        public OptionItem(int imgResId, String text,
                          int textColor) {
            this.imgResId = imgResId;
            this.mText = text;
            this.mTextColor = textColor;
        }

        public OptionItem(String imageUrl, String text, int textColor) {
            this.mImageUrl = imageUrl;
            this.mText = text;
            this.mTextColor = textColor;
        }
    }

    public ManageOptionHelper(View optionRootView,
                              View.OnClickListener clickListener) {
        mOptionRootView = optionRootView;
        mOptionTitle = findView(R.id.option_title);
        mOptionMenu1 = findView(R.id.option_menu_item1);
        mOptionMenu2 = findView(R.id.option_menu_item2);
        mOptionMenu3 = findView(R.id.option_menu_item3);
        mOptionMenu1.setOnClickListener(clickListener);
        mOptionMenu2.setOnClickListener(clickListener);
        mOptionMenu3.setOnClickListener(clickListener);
    }

    /**
     * items must hold at least three entries. items[0] to items[2] go to rows one to three in
     * order, and imgRes becomes the title's background.
     */
    public void setDatas(int imgRes, ManageOptionHelper.OptionItem[] items) {
        mOptionTitle.setBackgroundResource(imgRes);
        setOptionItem(mOptionMenu1, items[0]);
        setOptionItem(mOptionMenu2, items[1]);
        setOptionItem(mOptionMenu3, items[2]);
    }

    private void setOptionItem(View ItemView, ManageOptionHelper.OptionItem item) {
        SimpleDraweeView img = (SimpleDraweeView) ItemView.findViewById(R.id.football_team_logo);
        TextView text = (TextView) ItemView.findViewById(R.id.option_menu_item_txt);
        // A null or empty URL makes the row use imgResId as its background; otherwise the image is
        // loaded from the URL.
        if (TextUtils.isEmpty(item.mImageUrl)) {
            img.setBackgroundResource(item.imgResId);
        } else {
            img.setImageURI(Uri.parse(item.mImageUrl));
        }
        text.setText(item.mText);
        text.setTextColor(item.mTextColor);
    }

    /**
     * Only as many rows as there are teams are written, up to three. With two teams, rows one and
     * two show logo and name in black, and row three keeps whatever it showed before.
     */
    public void updateTeamItems(Context context, List<TeamInfoModel> teamItems) {
        if (teamItems != null) {
            if (teamItems.size() >= 1) {
                TeamInfoModel info = teamItems.get(0);
                setOptionItem(mOptionMenu1, new OptionItem(info.getTeamLogo(), info.getTeamName(),
                        ClickInjectTools.getColor(context, R.color.text_black)));
            }

            if (teamItems.size() >= 2) {
                TeamInfoModel info = teamItems.get(1);
                setOptionItem(mOptionMenu2, new OptionItem(info.getTeamLogo(), info.getTeamName(),
                        ClickInjectTools.getColor(context, R.color.text_black)));
            }

            if (teamItems.size() >= 3) {
                TeamInfoModel info = teamItems.get(2);
                setOptionItem(mOptionMenu3, new OptionItem(info.getTeamLogo(), info.getTeamName(),
                        ClickInjectTools.getColor(context, R.color.text_black)));
            }
        }
    }

    /**
     * The found view is cast to whatever type the assignment expects, so a view of the wrong type
     * fails with ClassCastException at the caller's assignment.
     */
    private <T extends View> T findView(int resId) {
        T v = (T) mOptionRootView.findViewById(resId);
        if (v == null) {
            v = null;
        }
        return v;
    }
}
