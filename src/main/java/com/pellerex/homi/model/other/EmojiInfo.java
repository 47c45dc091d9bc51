/*
 * Describes one tab of the emoji panel as a mutable bean: an int type, a tab icon id, the grid's
 * line and column counts, and the list of item maps. Plain accessors with no checks.
 */
package com.pellerex.homi.model.other;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 表情页 (one tab of the emoji panel: its icon, grid size and items).
 */
public class EmojiInfo {

	private int emojiType;
	private int tabIconId;
	/**
	 * The line and column counts are stored separately and are never checked against the size of
	 * emojiData.
	 */
	private int emojiLines;
	private int emojiColumns;
	/**
	 * Each item is a HashMap of String to Object. The getter returns this same list, so callers
	 * that change it also change the tab.
	 */
	private ArrayList<HashMap<String, Object>> emojiData;

	public int getEmojiType() {
		return emojiType;
	}

	public void setEmojiType(int emojiType) {
		this.emojiType = emojiType;
	}

	public int getTabIconId() {
		return tabIconId;
	}

	public void setTabIconId(int tabIconId) {
		this.tabIconId = tabIconId;
	}

	public int getEmojiLines() {
		return emojiLines;
	}

	public void setEmojiLines(int emojiLines) {
		this.emojiLines = emojiLines;
	}

	public int getEmojiColumns() {
		return emojiColumns;
	}

	public void setEmojiColumns(int emojiColumns) {
		this.emojiColumns = emojiColumns;
	}

	public ArrayList<HashMap<String, Object>> getEmojiData() {
		return emojiData;
	}

	public void setEmojiData(ArrayList<HashMap<String, Object>> emojiData) {
		this.emojiData = emojiData;
	}
}
