/*
 * Sign-up submission reply; it adds nothing to the inherited xCode and xMessage.
 */
package com.qihoo.lotterymate.model;

public class AmateurSignupSubmitModel extends BaseSimpleModel {
}
