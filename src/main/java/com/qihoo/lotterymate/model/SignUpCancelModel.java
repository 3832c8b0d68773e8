/*
 * Declares nothing of its own; every member comes from ManageCommenModel.
 */
package com.qihoo.lotterymate.model;

public class SignUpCancelModel extends  ManageCommenModel {

}
