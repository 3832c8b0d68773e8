/*
 * Three gender choices with flags 1, 2 and 0; toString shows each flag as its Chinese label.
 */
package com.qihoo.lotterymate.model.user;

/**
 * 性别
 */
public enum Gender {
	MALE(1), FEMALE(2), SECRET(0);
	private int flag = 0;

	private Gender(int flag) {
		this.flag = flag;
	}

	@Override
	public String toString() {
		switch (flag) {
		case 1:
			return "男";
		case 2:
			return "女";
		case 0:
			return "保密";
		}
		return super.toString();
	}
}
