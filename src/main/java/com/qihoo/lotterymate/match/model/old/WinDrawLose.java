/*
 * Holds three untyped values for win, draw and lose, and converts them to the needed type on each
 * read. All numeric getters go through asDouble, which parses the value's toString and falls back
 * to 0 when the value is null or cannot be parsed. Narrower types are casts of that double, so
 * fractions are cut toward zero. String getters give "" for null. Serialization succeeds only if
 * the stored objects are themselves Serializable.
 */
package com.qihoo.lotterymate.match.model.old;

import java.io.Serializable;

/**
 * 封装胜平负数据，便于在adapterItem中各个地方可直接取对象，不用进行类型转换
 * 
 */
public class WinDrawLose implements Serializable {
	private static final long serialVersionUID = 1L;
	private Object win;
	private Object draw;
	private Object lose;
	
	public void setWin(Object win){
		this.win = win;
	}
	public short getWinAsShort(){
		return asShort(win);
	}
	public int getWinAsInteger(){
		return asInteger(win);
	}
	public long getWinAsLong(){
		return asLong(win);
	}
	public float getWinAsFloat(){
		return asFloat(win);
	}
	/**
	 * Boxed from asDouble's primitive result, so it is never null; a missing value comes back as
	 * 0.0.
	 */
	public Double getWinAsDouble(){
		return asDouble(win);
	}
	public String getWinAsString(){
		return asString(win);
	}
	public Object getWinAsObject(){
		return win;
	}
	
	public void setDraw(Object draw){
		this.draw = draw;
	}
	public short getDrawAsShort(){
		return asShort(draw);
	}
	public int getDrawAsInteger(){
		return asInteger(draw);
	}
	public long getDrawAsLong(){
		return asLong(draw);
	}
	public float getDrawAsFloat(){
		return asFloat(draw);
	}
	public Double getDrawAsDouble(){
		return asDouble(draw);
	}
	public String getDrawAsString(){
		return asString(draw);
	}
	public Object getDrawAsObject(){
		return draw;
	}
	
	public void setLose(Object lose){
		this.lose = lose;
	}
	public short getLoseAsShort(){
		return asShort(lose);
	}
	public int getLoseAsInteger(){
		return asInteger(lose);
	}
	public long getLoseAsLong(){
		return asLong(lose);
	}
	public float getLoseAsFloat(){
		return asFloat(lose);
	}
	public Double getLoseAsDouble(){
		return asDouble(lose);
	}
	public String getLoseAsString(){
		return asString(lose);
	}
	public Object getLoseAsObject(){
		return lose;
	}
	
	/**
	 * A double-to-short cast first goes through int and then wraps, so 3.7 gives 3, -2.5 gives -2,
	 * and 40000 gives -25536.
	 */
	private short asShort(Object obj){
		double number = asDouble(obj);
		return (short) number;
	}
	private int asInteger(Object obj){
		double number = asDouble(obj);
		return (int) number;
	}
	private long asLong(Object obj){
		double number = asDouble(obj);
		return (long) number;
	}
	private float asFloat(Object obj){
		double number = asDouble(obj);
		return (float) number;
	}
	/**
	 * For example "1.85" gives 1.85 and "abc" gives 0. Because null and unparseable input also
	 * give 0, a real zero cannot be told apart from a missing value.
	 */
	private double asDouble(Object obj){
		double number = 0d;
		if(obj != null){
			try{
				number = Double.parseDouble(obj.toString());
			}catch(Exception e){
				number = 0d;
			}
		}
		return number;
	}
	/**
	 * Null becomes "", while any other object uses its own toString unchanged.
	 */
	private String asString(Object obj){
		String str = "";
		if(obj != null){
			str = obj.toString();
		}
		return str;
	}
}
