/*
 * Identical to ManageCommenModel and only gives this response its own class.
 */
package com.qihoo.lotterymate.model;

public class HonorDeleteModel extends ManageCommenModel {
}
