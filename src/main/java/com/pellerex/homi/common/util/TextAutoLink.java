/*
 * Wraps the text in a SpannableString and may color one range of it. It then puts an ImageSpan
 * over each bracketed token that matches an entry in ApplicationData.emojiData and sets the result
 * on the TextView. Tokens without a match stay plain text, so emojiData must be filled before any
 * emotion can show.
 */
package com.pellerex.homi.common.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.pellerex.homi.R;
import com.pellerex.homi.common.app.ApplicationData;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把文字中的表情文字（如"[face1]"，见UtilRes.initEmojiData）显示为表情图片
 */
public class TextAutoLink {

	/**
	 * Matches brackets with no bracket inside: "[face1]" in "hi[face1]", and "[x]" in "[[x]".
	 */
	private static final Pattern EMOTION_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

	/**
	 * 显示带表情的文字，并把[start, end)之间的文字（如昵称）显示为名字颜色；end超出文字长度时不着色
	 */
	public static void addEmotionsSpan(Context context, String text, TextView textView, int start, int end) {
		SpannableString ss = new SpannableString(text == null ? "" : text);
		if (start >= 0 && start < end && end <= ss.length()) {
			ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comment_received_name)),
					start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		addEmotions(context, ss, textView);
		textView.setText(ss);
	}

	/**
	 * 显示带表情的聊天文字
	 */
	public static void addEmotionsSpanForChat(Context context, String text, TextView textView) {
		SpannableString ss = new SpannableString(text == null ? "" : text);
		addEmotions(context, ss, textView);
		textView.setText(ss);
	}

	private static void addEmotions(Context context, Spannable ss, TextView textView) {
		// Images are 1.3 times the text size: 20 px text gives 26 px square images.
		int size = (int) (textView.getTextSize() * 1.3f);
		Matcher matcher = EMOTION_PATTERN.matcher(ss);
		while (matcher.find()) {
			Integer resId = findEmotion(matcher.group());
			if (resId != null) {
				Drawable drawable = context.getResources().getDrawable(resId);
				drawable.setBounds(0, 0, size, size);
				ss.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	private static Integer findEmotion(String token) {
		// Linear search over the list built by UtilRes.initEmojiData, reading its MsgContext and
		// coverId keys.
		for (HashMap<String, Object> map : ApplicationData.emojiData) {
			if (token.equals(map.get("MsgContext"))) {
				return (Integer) map.get("coverId");
			}
		}
		return null;
	}
}
