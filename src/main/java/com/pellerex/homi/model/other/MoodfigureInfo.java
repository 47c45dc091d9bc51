/*
 * Pairs a whisper text and a figure, each with its own author string, under one int id. Every
 * string is null until its setter runs, and MoodFigureList carries these items as a list.
 */
package com.pellerex.homi.model.other;

public class MoodfigureInfo {
	private int id;
	private String whisper;
	private String whisperAuthor;
	private String figure;
	private String figureAuthor;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getWhisper() {
		return whisper;
	}
	public void setWhisper(String whisper) {
		this.whisper = whisper;
	}
	public void setWhisperAuthor(String whisperAuthor) {
		this.whisperAuthor = whisperAuthor;
	}
	public String getWhisperAuthor() {
		return whisperAuthor;
	}
	public void setFigure(String figure) {
		this.figure = figure;
	}
	public String getFigure() {
		return figure;
	}
	public void setFigureAuthor(String figureAuthor) {
		this.figureAuthor = figureAuthor;
	}
	public String getFigureAuthor() {
		return figureAuthor;
	}
}
