/*
 * Prints the current time in a numeric format and a Chinese-labelled format using the device's
 * default locale; it asserts nothing, so it passes unless formatting throws.
 */
package com.junit;

import android.test.AndroidTestCase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringTest extends AndroidTestCase
{
    public void testGetDate()
    {
    	SimpleDateFormat df_normal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    	SimpleDateFormat df_normal_cn = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒", Locale.getDefault());
    	 
    	System.out.println("Now time is : " + df_normal.format(new Date()));
    	System.out.println("现在时间是 : " + df_normal_cn.format(System.currentTimeMillis()));   
    }
}
