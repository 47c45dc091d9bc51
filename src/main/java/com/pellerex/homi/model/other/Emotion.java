package com.pellerex.homi.model.other;

/**
 * 表情 (element type of ApplicationData.listEmotion).
 */
public class Emotion {

}
