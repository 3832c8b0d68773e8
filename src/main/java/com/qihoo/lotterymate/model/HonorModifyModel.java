/*
 * Inherits everything from ManageCommenModel and only gives this response a distinct type.
 */
package com.qihoo.lotterymate.model;

public class HonorModifyModel extends ManageCommenModel {
}
