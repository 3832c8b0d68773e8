package com.qihoo.lotterymate.server.model;

/**
 * Data model
 *
 */
public interface IModel {
}
