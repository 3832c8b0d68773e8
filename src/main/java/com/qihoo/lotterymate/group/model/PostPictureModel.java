/*
 * Carries one picture upload. formatRequestParams turns a local image path into a file entry keyed
 * pic, and the answer's xCode, xMessage and xValue.picId are parsed into this object. pos is set
 * only by the two-argument constructor and read back with getPos; the no-argument constructor
 * leaves it 0.
 */
package com.qihoo.lotterymate.group.model;

import android.content.Context;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.server.job.DownloadJob.FileInfo;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.ImageUtil;

import java.io.File;

/**
 * 发帖前上传一张图片: 请求带上图片在已选列表中的位置, 返回图片id
 */
public class PostPictureModel implements IModel {
	private static final String KEY_PIC = "pic";

	@JSONField(name = "xCode")
	private int code;
	@JSONField(name = "xMessage")
	private String message;
	@JSONField(name = "xValue")
	private Value value;

	/** 图片在已选列表中的位置 */
	private int pos;

	public PostPictureModel() {
	}

	public PostPictureModel(Context context, int pos) {
		this.pos = pos;
	}

	/**
	 * 上传的是压缩后的临时文件 (上传结束后由ImageUtil.deleteTempFile删除); 文件不存在时返回null
	 */
	public FileInfo formatRequestParams(String imagePath) {
		File file = ImageUtil.getReducePictureFile(imagePath);
		return file == null ? null : new FileInfo(KEY_PIC, file);
	}

	public int getPos() {
		return pos;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Value getValue() {
		return value;
	}

	public void setValue(Value value) {
		this.value = value;
	}

	/**
	 * Holder for xValue. getValue returns null when the answer has no xValue, so check it before
	 * calling getPicId.
	 */
	public static class Value {
		@JSONField(name = "picId")
		private String picId;

		public String getPicId() {
			return picId;
		}

		public void setPicId(String picId) {
			this.picId = picId;
		}
	}
}
