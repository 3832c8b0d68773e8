/*
 * Pre-checks team members for a match and orders them so that checked members come first. If
 * anyone in the list has signed in, sign-in decides who is checked; otherwise sign-up does. After
 * each update, the hosting context is told whether reverse selection can be shown, but only when
 * it implements the base adapter's listener.
 */
package com.qihoo.lotterymate.view.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.lotterymate.model.MemberItemModel;
import com.qihoo.lotterymate.utils.FootballMemberManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SignMemberCheckAdapter extends BaseMemberCheckAdapter {

    public SignMemberCheckAdapter(Context context, String teamId) {
        super(context);
        this.teamId = teamId;
    }


    @Override
    public void updateItems(Collection<MemberItemModel> datas) {
        // Copying lets the sort reorder members without touching the caller's collection. The
        // items are shared, so setChecked still changes the caller's objects.
        List<MemberItemModel> list = new ArrayList<>();
        list.addAll(datas);
        if (list != null && list.size() > 0) {
            if (isSignINAvailable(list)) {
                for (MemberItemModel item : list) {
                    if (!TextUtils.isEmpty(item.getSignIn()) && item.getSignIn().equals("1")) {
                        item.setChecked(true);
                    } else {
                        item.setChecked(false);
                    }
                }
            } else {
                for (MemberItemModel item : list) {
                    if (!TextUtils.isEmpty(item.getSignUp()) && item.getSignUp().equals("1")) {
                        item.setChecked(true);
                    } else {
                        item.setChecked(false);
                    }
                }
            }
            // Boolean true sorts above false, so checked members lead. Collections.sort is stable,
            // so each group keeps its incoming order.
            Collections.sort(list, new Comparator<MemberItemModel>() {
                @Override
                public int compare(MemberItemModel lhs, MemberItemModel rhs) {
                    return (Boolean.valueOf(rhs.isChecked())).compareTo(lhs
                            .isChecked());
                }
            });
            // An empty input skips this call, which leaves the previously shown members in place.
            super.updateItems(list);
        }
        if (context instanceof BaseMemberCheckAdapter.MemberCheckAdapterListener) {
            ((BaseMemberCheckAdapter.MemberCheckAdapterListener) context).OnReverseSelectionStateChange(canShowReverseSelection());
        }
    }

    /**
     * Returns true as soon as one member has sign-in "1"; an empty list gives false.
     */
    private boolean isSignINAvailable(List<MemberItemModel> list) {
        boolean signINAvailable = false;
        for (MemberItemModel item : list) {
            if (!TextUtils.isEmpty(item.getSignIn()) && item.getSignIn().equals("1")) {
                signINAvailable = true;
                break;
            }
        }
        return signINAvailable;
    }

    /**
     * 获取报名成员的id
     */
    public String getSignMembers() {
        return FootballMemberManager.getMemeberList(getAllData());
    }


}
