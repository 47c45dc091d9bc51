/*
 * Describes one mood type as a mutable bean: a string id, a name, a description, prompt text,
 * large and small icon references, a category code and a numeric sum. The accessors have no
 * validation.
 */
package com.pellerex.homi.model.mood;

/**
 * 心情配置 (one mood type of the catalogue, with its count in a chart).
 */
public class MoodConfigureInfo {

	/**
	 * The id is a String, while other classes carry mood codes as ints. Any int must be converted
	 * before it is compared with this id.
	 */
	private String id;
	private String name;
	private String describes;
	private String prompt;
	private String largeIcon;
	private String smallIcon;
	private int category;
	/**
	 * A double, so the count can hold fractional values. It starts at 0.0 until setSum is called.
	 */
	private double sum;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescribes() {
		return describes;
	}

	public void setDescribes(String describes) {
		this.describes = describes;
	}

	public String getPrompt() {
		return prompt;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	public String getLargeIcon() {
		return largeIcon;
	}

	public void setLargeIcon(String largeIcon) {
		this.largeIcon = largeIcon;
	}

	public String getSmallIcon() {
		return smallIcon;
	}

	public void setSmallIcon(String smallIcon) {
		this.smallIcon = smallIcon;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public double getSum() {
		return sum;
	}

	public void setSum(double sum) {
		this.sum = sum;
	}
}
