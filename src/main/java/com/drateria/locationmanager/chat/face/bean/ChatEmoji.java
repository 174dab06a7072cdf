package com.drateria.locationmanager.chat.face.bean;

/**
 * One cell of the emoji panel: id is the drawable resource, character the "[tag]" typed into the
 * text (null for a blank cell), faceName the drawable's name.
 */
public class ChatEmoji {
	/** 表情图片的资源id */
	private int id;
	/** 表情的文字标记 */
	private String character;
	/** 表情图片的名称 */
	private String faceName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCharacter() {
		return character;
	}

	public void setCharacter(String character) {
		this.character = character;
	}

	public void setFaceName(String faceName) {
		this.faceName = faceName;
	}
}
