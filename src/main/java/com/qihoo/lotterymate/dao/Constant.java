/*
 * Names the database file and the table that the place queries open and read.
 */
package com.qihoo.lotterymate.dao;

public class Constant {

    public static final String FIELDS_DB = "fields_db.db";    //数据库的名字


    public static final String FIELDS_TABEL = "ZqbSportAddress"; //表名

}
