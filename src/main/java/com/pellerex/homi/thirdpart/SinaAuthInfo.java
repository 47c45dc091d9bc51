/*
 * Holds the Weibo app key, redirect URL and open mode that SinaAuthHandler reads; getInstance
 * lazily creates one shared instance under a class lock.
 */
package com.pellerex.homi.thirdpart;

public class SinaAuthInfo
{
	public static final String APP_ID = "YOUR_WEIBO_APP_KEY";
	public static final String CALLBACK_URL = "http://homi.example/sinaweibo";
	public static final String OPEN_TARGET = "SSO";

	private static SinaAuthInfo uniqueInstance = null;

	private SinaAuthInfo()
	{

	}

	public static SinaAuthInfo getInstance()
	{
		synchronized (SinaAuthInfo.class)
		{
			if (uniqueInstance == null)
			{
				uniqueInstance = new SinaAuthInfo();
			}
		}

		return uniqueInstance;
	}

}
