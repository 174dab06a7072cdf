package com.drateria.locationmanager.chat.bean;

/**
 * One picture folder in the picture chooser: its name, how many pictures it holds and the path
 * of the first one (shown as the folder's cover).
 */
public class LocalImageInfo {
	/** 第一张图片的路径 */
	private String topImagePath;
	/** 文件夹名称 */
	private String folderName;
	/** 图片数量 */
	private int imageCounts;

	public String getTopImagePath() {
		return topImagePath;
	}

	public void setTopImagePath(String topImagePath) {
		this.topImagePath = topImagePath;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public int getImageCounts() {
		return imageCounts;
	}

	public void setImageCounts(int imageCounts) {
		this.imageCounts = imageCounts;
	}
}
