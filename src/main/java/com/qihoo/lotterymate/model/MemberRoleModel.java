/*
 * Response type whose payload, through BasicModel, is a Role carrying one integer read from the
 * JSON key role.
 */
package com.qihoo.lotterymate.model;

import com.alibaba.fastjson.annotation.JSONField;

public class MemberRoleModel extends BasicModel<MemberRoleModel.Role> {

    public static class Role {

        @JSONField(name = "role")
        private int mRole;

        public Role(){}

        public int getRole(){
            return mRole;
        }

        public void setRole(int role){
            this.mRole = role;
        }
    }
}
