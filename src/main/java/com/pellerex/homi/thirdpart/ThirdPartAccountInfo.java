/*
 * Holds the result of a third-party login for the whole process: the auth type, token, expiry and
 * uid from authorization, plus the profile fields. getInstance lazily creates one instance under a
 * lock, and the listeners for each login step write into that instance. reset clears the profile
 * and the auth type but keeps the credentials, so a new profile can be filled in without losing
 * the token.
 */
package com.pellerex.homi.thirdpart;

import android.util.Log;

import com.pellerex.homi.common.constants.ConstantsDate;

import java.util.Date;

public class ThirdPartAccountInfo
{
	/**
	 * Values stored in mAuthType; reset sets it to 0, meaning none.
	 */
	public static final int AUTHTYPE_SINA = 1;
	public static final int AUTHTYPE_QQ = 2;
	
	private static ThirdPartAccountInfo uniqueInstance = null;
	
	private int mAuthType;
	private String mAccessToken;
	private String mStrExpiresIn;
	private String mUid;
	
	private String mStrName;
	private String mStrNickName;
	/**
	 * 1 for male and 2 for female, as set by SinaAuthHandler; reset defaults it to 2.
	 */
	private int mNSex;
	private String mStrSignature;
	private String mStrProvince;
	private String mStrCity;
	private String mStrAvatarUrl;
	private String mStrBirthday;
	private boolean isOpenWb;
	
	private ThirdPartAccountInfo()
	{

	}

	public static ThirdPartAccountInfo getInstance()
	{
		synchronized (QQAuthInfo.class)
		{
			if (uniqueInstance == null)
			{
				uniqueInstance = new ThirdPartAccountInfo();
			}
		}

		return uniqueInstance;
	}
	
	public void reset()
	{
		mAuthType = 0;
		
		mStrName = "";
		mStrNickName = "";
		mNSex = 2;
		mStrSignature = "";
		mStrProvince = "";
		mStrCity = "";
		mStrAvatarUrl = "";
		// reset turns isOpenWb back on for each new profile.
		isOpenWb = true;
		
		try
		{
			// The birthday defaults to today's date in DF_NORMAL_DATE form, or to an empty string
			// if formatting throws.
			mStrBirthday = ConstantsDate.DF_NORMAL_DATE.format(new Date());
		}catch(Exception e)
		{
			e.printStackTrace();
			
			mStrBirthday = "";
		}
	}

	public int getAuthType() {
		return mAuthType;
	}

	public void setAuthType(int authType) {
		this.mAuthType = authType;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String strAccessToken) {
		this.mAccessToken = strAccessToken;
	}

	public String getExpiresIn() {
		return mStrExpiresIn;
	}

	public void setExpiresIn(String strExpiresIn) {
		this.mStrExpiresIn = strExpiresIn;
	}

	public String getUid() {
		return mUid;
	}

	public void setUid(String strUid) {
		this.mUid = strUid;
	}

	public String getName() {
		return mStrName;
	}

	public void setName(String strName) {
		this.mStrName = strName;
	}

	public String getNickName() {
		return mStrNickName;
	}

	public void setNickName(String strNickName) {
		this.mStrNickName = strNickName;
	}
	
	public int getSex() {
		return mNSex;
	}

	public void setSex(int nSex) {
		this.mNSex = nSex;
	}

	public String geSignature() {
		return mStrSignature;
	}

	public void setSignature(String strSignature) {
		this.mStrSignature = strSignature;
	}

	public String getProvince() {
		return mStrProvince;
	}

	public void setProvince(String strProvince) {
		this.mStrProvince = strProvince;
	}

	public String getCity() {
		return mStrCity;
	}

	public void setCity(String strCity) {
		this.mStrCity = strCity;
	}

	public String getAvatarUrl() {
		return mStrAvatarUrl;
	}

	public void setAvatarUrl(String strAvatarUrl) {
		this.mStrAvatarUrl = strAvatarUrl;
	}
	
	public String getBirthday() {
		return mStrBirthday;
	}

	public void setBirthday(int nYear, int nMonth, int nDay) {
		
		try
		{
		    String strCurDate = ConstantsDate.DF_NORMAL_DATE.format(new Date());
		    
		    Date date = new Date();
		    // The deprecated Date year counts from 1900, so subtracting 100 gives the same day one
		    // century earlier.
		    date.setYear(date.getYear() - 100);
		    
		    String strBefDate = ConstantsDate.DF_NORMAL_DATE.format(date);
		    
		    // Zero-padded year-month-day text, so (1990, 3, 7) becomes "1990-03-07".
		    String strTempDate = String.format("%1$04d-%2$02d-%3$02d", nYear, nMonth, nDay);
		    
		    // The bounds are checked by string comparison, which orders correctly only if
		    // DF_NORMAL_DATE uses the same padded layout. Today is accepted, the day exactly 100
		    // years ago is rejected, and a rejected date leaves the earlier birthday in place.
		    Log.d("setBirthday", strTempDate);
		    // only accept dates not in the future and within the last 100 years
		    if( !(strTempDate.compareTo(strCurDate) > 0) )
		        if( !(strTempDate.compareTo(strBefDate) <= 0) )
		            this.mStrBirthday = strTempDate;
		}catch(Exception e)
		{
		    e.printStackTrace();
		}
	}

    public boolean isOpenWb() {
        return isOpenWb;
    }

    public void setOpenWb(boolean isOpenWb) {
        this.isOpenWb = isOpenWb;
    }
}
