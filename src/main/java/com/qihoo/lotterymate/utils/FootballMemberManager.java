package com.qihoo.lotterymate.utils;

import com.qihoo.lotterymate.model.MemberItemModel;

import java.util.List;

/**
 * 球队成员管理，主要实现成员列表的字符串处理<br>
 * 成员的 qid 列表(id0,id1,id2...)，结尾去掉分割符
 */
public class FootballMemberManager {

    /**
     * 拼装成全部成员的 qid 列表, 以 spliter 间隔。eg:(id1,id2,id3)
     *
     * @param members 成员列表
     * @param spliter 间隔符
     * @return 拼装得到的成员串
     */
    public static String getMemeberList(List<MemberItemModel> members, String spliter) {
        // Includes every member whatever its checked state.
        return getMemeberList(members, spliter, false);
    }

    /**
     * 拼装成员的 qid 列表, 以 spliter 间隔。eg:(id1,id2,id3)
     *
     * @param members     成员列表
     * @param spliter     间隔符
     * @param trimChecked 为 true 时只拼装已选中的成员
     * @return 拼装得到的成员串
     */
    public static String getMemeberList(List<MemberItemModel> members, String spliter, boolean trimChecked) {
        // A null list gives the same empty string as a list with nothing appended.
        if (members == null) {
            return "";
        }
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < members.size(); i++) {
            if (!trimChecked) {
                buffer.append(members.get(i).getQid()).append(spliter);
            } else if (members.get(i).isChecked()) {
                buffer.append(members.get(i).getQid()).append(spliter);
            }
        }

        // Drops the last character, the separator left after the final id. For example, a and b
        // with "," build "a,b," and return "a,b".
        if (buffer.length() > 0) {
            buffer.delete(buffer.length() - 1, buffer.length());
        }
        return buffer.toString();
    }

    /**
     * 拼装已选中成员的 qid 列表, 以 ";" 间隔。eg:(id1;id2...)
     *
     * @param members 成员列表
     * @return 拼装得到的成员串
     */
    public static String getMemeberList(List<MemberItemModel> members) {
        // Keeps only checked members, joined with ";".
        return getMemeberList(members, ";", true);
    }
}
