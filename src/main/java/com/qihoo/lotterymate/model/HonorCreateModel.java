/*
 * Adds nothing to ManageCommenModel and only gives this response its own type.
 */
package com.qihoo.lotterymate.model;

public class HonorCreateModel extends ManageCommenModel{
}
