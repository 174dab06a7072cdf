/*
 * Plain holder for one entry in a file picker: name, path, size, modification time, directory
 * flag, child entries, a count and an icon. Equality and hashing use only name, path, size and
 * last-modified time, so two instances built separately for the same unchanged file match in sets
 * and maps.
 */
package com.drateria.locationmanager.chat.selectfile.bean;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class FileInfo {

	public String fileName;
	public String filePath;
	public long fileSize;
	public long lastModified;
	public boolean IsDir;
	public ArrayList<FileInfo> files = new ArrayList<FileInfo>();
	public int count;
	public Drawable icon;

	/**
	 * Folds each long into an int by XOR of its high and low 32 bits; null strings add 0, matching
	 * the null handling in equals.
	 */
	@Override
	public int hashCode() {

		final int prime = 31;

		int result = 1;

		result = prime * result + ((fileName == null) ? 0 : fileName.hashCode());

		result = prime * result + ((filePath == null) ? 0 : filePath.hashCode());

		result = prime * result + (int) (fileSize ^ (fileSize >>> 32));

		result = prime * result + (int) (lastModified ^ (lastModified >>> 32));

		return result;

	}

	@Override
	public boolean equals(Object o) {

		if (this == o) {
			return true;
		}

		if (null == o) {
			return false;
		}

		if (this.getClass() != o.getClass()) {
			return false;
		}

		FileInfo other = (FileInfo) o;

		if (null == this.fileName) {
			if (null != other.fileName) {
				return false;
			}
		} else if (!this.fileName.equals(other.fileName)) {
			return false;
		}

		if (null == this.filePath) {
			if (null != other.filePath) {
				return false;
			}
		} else if (!this.filePath.equals(other.filePath)) {
			return false;
		}

		if (this.fileSize != other.fileSize) {
			return false;
		} else if (this.lastModified != other.lastModified) {
			return false;
		}

		return true;

	}

}
