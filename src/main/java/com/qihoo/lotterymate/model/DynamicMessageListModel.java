/*
 * Describes a list of message entries that fastjson parses into DynamicMessageItem objects, each
 * of which reports one of four view types to a recycler list. getDataType derives the view type
 * from two facts: whether the server's type field equals 3, and whether the image list is
 * non-empty. NetImageDaoModel holds an original and a small URL for each picture. getItemType
 * hands the base array model a fresh, empty item of the element class.
 */
package com.qihoo.lotterymate.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.server.model.BaseArrayModel;
import com.qihoo.lotterymate.view.model.BaseRecyclerItem;

import java.util.List;

public class DynamicMessageListModel extends BaseArrayModel<DynamicMessageListModel.DynamicMessageItem> {

    /**
     * Getter names often differ from the JSON keys and setter names; for example, getMsgType reads
     * the type key and isInTeam reads msg_inTeam. Search by JSON key when changing a field.
     */
    public static class DynamicMessageItem implements BaseRecyclerItem {
        /**
         * View-type codes returned by getDataType. They are unrelated to the raw type value 3 read
         * from JSON.
         */
        public static final int REPLY_TEXT = 0;
        public static final int REPLY_PHOTO = 1;
        public static final int PRAISE_TEXT = 2;
        public static final int PRAISE_PHOTO = 3;

        @JSONField(name = "teamId")
        private String mTeamId;
        @JSONField(name = "pid")
        private String mPid;
        @JSONField(name = "content")
        private String mContent;
        @JSONField(name = "img")
        private List<NetImageDaoModel> mImg;
        @JSONField(name = "create_time")
        private String mCreate_time;
        @JSONField(name = "msg_qid")
        private String mMsg_qid;
        @JSONField(name = "msg_content")
        private String mMsg_content;
        @JSONField(name = "msg_create_time")
        private String mMsg_create_time;
        /**
         * Raw type from the server. Only the value 3 is treated specially: getDataType counts it
         * as the praise case.
         */
        @JSONField(name = "type")
        private int mType;
        /**
         * One picture: key o maps to getOriginalUrl and key s to getSmallUrl.
         */
        public static class NetImageDaoModel {
            @JSONField(name = "o")
            private String mO;

            @JSONField(name = "s")
            private String mS;

            public String getOriginalUrl() {
                return mO;
            }

            public void setO(String mO) {
                this.mO = mO;
            }

            public String getSmallUrl() {
                return mS;
            }

            public void setS(String mS) {
                this.mS = mS;
            }
        }
        @JSONField(name = "msg_userName")
        private String mMsg_userName;

        @JSONField(name = "msg_imageUrl")
        private String mMsg_imageUrl;

        @JSONField(name = "msg_sex")
        private String mMsg_sex;

        @JSONField(name = "msg_teamNickName")
        private String mMsg_teamNickName;

        /**
         * Integer flag. isInTeam treats only the value 1 as true, so 0, 2 or any other value reads
         * as false.
         */
        @JSONField(name = "msg_inTeam")
        private int mMsg_inTeam;

        public String getTeamId() {
            return mTeamId;
        }

        public void setTeamId(String mTeamId) {
            this.mTeamId = mTeamId;
        }

        public String getPid() {
            return mPid;
        }

        public void setPid(String mPid) {
            this.mPid = mPid;
        }

        public String getContent() {
            return mContent;
        }

        public void setContent(String mContent) {
            this.mContent = mContent;
        }

        public String getCreateTime() {
            return mCreate_time;
        }

        public void setCreate_time(String mCreate_time) {
            this.mCreate_time = mCreate_time;
        }

        public List<NetImageDaoModel> getImg() {
            return mImg;
        }

        public void setImg(List<NetImageDaoModel> mImg) {
            this.mImg = mImg;
        }

        public String getMsgQid() {
            return mMsg_qid;
        }

        public void setMsg_qid(String mMsg_qid) {
            this.mMsg_qid = mMsg_qid;
        }

        public String getMsgContent() {
            return mMsg_content;
        }

        public void setMsg_content(String mMsg_content) {
            this.mMsg_content = mMsg_content;
        }

        public String getMsgCreateTime() {
            return mMsg_create_time;
        }

        public void setMsg_create_time(String mMsg_create_time) {
            this.mMsg_create_time = mMsg_create_time;
        }

        public int getMsgType() {
            return mType;
        }

        public void setType(int mType) {
            this.mType = mType;
        }

        public String getMsgUserName() {
            return mMsg_userName;
        }

        public void setMsg_userName(String mMsg_userName) {
            this.mMsg_userName = mMsg_userName;
        }

        public String getMsgImageUrl() {
            return mMsg_imageUrl;
        }

        public void setMsg_imageUrl(String mMsg_imageUrl) {
            this.mMsg_imageUrl = mMsg_imageUrl;
        }

        public String getMsgSex() {
            return mMsg_sex;
        }

        public void setMsg_sex(String mMsg_sex) {
            this.mMsg_sex = mMsg_sex;
        }

        public String getMsgTeamNickName() {
            return mMsg_teamNickName;
        }

        public void setMsg_teamNickName(String mMsg_teamNickName) {
            this.mMsg_teamNickName = mMsg_teamNickName;
        }

        public boolean isInTeam() {
            return mMsg_inTeam == 1;
        }

        /**
         * Despite its name, this setter writes the msg_inTeam flag that isInTeam reads.
         */
        public void setMsg_role(int mMsg_role) {
            this.mMsg_inTeam = mMsg_role;
        }

        @Override
        public int getDataType() {
            // A null image list and an empty one both count as text only.
            boolean isContentPhoto = mImg != null && mImg.size() > 0;
            boolean isPraise = mType == 3;

            // Example: type 3 with two images gives PRAISE_PHOTO (3), and type 1 with an empty
            // list gives REPLY_TEXT (0). Any type other than 3 falls into the reply branches.
            if (isPraise && isContentPhoto) {
                return PRAISE_PHOTO;
            } else if (isPraise && !isContentPhoto) {
                return PRAISE_TEXT;
            } else if (!isPraise && isContentPhoto) {
                return REPLY_PHOTO;
            } else {
                return REPLY_TEXT;
            }
        }
    }

    @Override
    public DynamicMessageItem getItemType() {
        return new DynamicMessageItem();
    }
}
