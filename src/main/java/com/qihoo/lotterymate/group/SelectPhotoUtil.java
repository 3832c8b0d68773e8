/*
 * Holds the current image selection in static lists shared across callers, with a snapshot for
 * undo: saveTempList copies the selection, and cancalChanges restores that copy, so saveTempList
 * has to run first. Most accessors create an empty list on demand, and removeAllData drops both
 * lists.
 */
package com.qihoo.lotterymate.group;

import com.qihoo.lotterymate.activity.PreviewImageActivity.ImageDao;

import java.util.LinkedList;
import java.util.List;

/**
 * 
 * SelectPhotoUtil
 * 选择图片的工具类，以静态方式存储选择的图片
 *	
 */
public class SelectPhotoUtil {
	//已选择的图片的列表，根据操作随之改动
	private static List<ImageDao> selList = null;
	/**
	 * Snapshot of selList taken by saveTempList and read by cancalChanges.
	 */
	private static List<ImageDao> tempList = null;
	
	public static void setSelList(List<ImageDao> sels) {
		if(selList == null) {
			selList = new LinkedList<ImageDao>();
		}else {
			selList.clear();
		}
		// Copies the given items, so later changes to the caller's list do not affect the
		// selection.
		selList.addAll(sels);
	}
	
	public static void saveTempList() {
		if(tempList == null) {
			tempList = new LinkedList<ImageDao>();
		}else {
			tempList.clear();
		}
		tempList.addAll(selList);
	}
	
	//选择图片列表中某个位置的图片,成功则返回ImageDao，失败返回null
	public static ImageDao get(int index) {
		if(selList == null) {
			selList = new LinkedList<ImageDao>();
		}
		// Out-of-range indices, including any index into an empty selection, return null instead
		// of throwing.
		if(index < 0 || index >= selList.size()) {
			return null;
		}
		return selList.get(index);
	}
	
	/**
	 * 添加图片
	 * @param image
	 * @return 添加成功返回为true，失败为false
	 */
	public static boolean add(ImageDao image) {
		if(selList == null) {
			selList = new LinkedList<ImageDao>();
		}
		// LinkedList.add always returns true, and the same image can be added twice.
		return selList.add(image);
	}
	
	/**
	 * 移除图片
	 * @param image
	 * @return 移除成功返回true，失败为false
	 */
	public static boolean remove(ImageDao image) {
		if(selList == null) {
			selList = new LinkedList<ImageDao>();
		}
		if(selList.contains(image)) {
			// Removes only the first equal entry.
			return selList.remove(image);
		}else {
			return false;
		}
	}
	
	/**
	 * 检查图片数据中是否包含该数据
	 * @param image
	 */
	public static boolean contains(ImageDao image) {
		if(selList == null) {
			selList = new LinkedList<ImageDao>();
		}
		return selList.contains(image);
	}
	
	/**
	 * 目前选择图片的数量
	 */
	public static int size() {
		if(selList == null) {
			selList = new LinkedList<ImageDao>();
		}
		return selList.size();
	}
	
	/**
	 * 选择图片列表数据
	 */
	public static List<ImageDao> getSelList() {
		// Returns the live list, not a copy; it is null before another call creates it and again
		// after removeAllData.
		return selList;
	}
	
	public static void cancalChanges() {
		if(selList == null) {
			selList = new LinkedList<ImageDao>();
		}else {
			selList.clear();
		}
		selList.addAll(tempList);
	}
	
	/**
	 * 清空选择数据
	 */
	public static void removeAllData() {
		selList = null;
		tempList = null;
	}
}
