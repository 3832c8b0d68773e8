/*
 * Maps a JSON object holding a role int and a signInPlayers array. It implements no interface, and
 * its accessors drop the m prefix of the fields.
 */
package com.qihoo.lotterymate.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class SigninPlayers {

	@JSONField(name = "role")
	private int mRole;

	@JSONField(name = "signInPlayers")
	private List<SigninMember> mSignInPlayers;

	public int getRole() {
		return mRole;
	}

	public void setRole(int role) {
		this.mRole = role;
	}

	public List<SigninMember> getSignInPlayers() {
		return mSignInPlayers;
	}

	public void setSignInPlayers(List<SigninMember> signInPlayers) {
		this.mSignInPlayers = signInPlayers;
	}

}
