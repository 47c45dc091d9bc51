package com.pellerex.homi.common.constants;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 日期格式
 */
public class ConstantsDate {

	/** 年-月-日 时:分:秒 */
	public static final SimpleDateFormat DF_NORMAL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	/** 聊天时间：年-月-日 时:分:秒 */
	public static final SimpleDateFormat DF_FULL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	/** 年-月-日 */
	public static final SimpleDateFormat DF_NORMAL_DATE = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

	/** 时:分 */
	public static final SimpleDateFormat DF_NORMAL_HOUR = new SimpleDateFormat("HH:mm", Locale.getDefault());

	/** 月-日 */
	public static final SimpleDateFormat DF_NORMAL_MONTH = new SimpleDateFormat("MM-dd", Locale.getDefault());

	/** 月日（中文） */
	public static final SimpleDateFormat DF_NORMAL_CN = new SimpleDateFormat("MM月dd日", Locale.getDefault());
}
