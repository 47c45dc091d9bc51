/*
 * Holds the QQ app id, callback address, requested permission list and open target as constants;
 * the lazily created singleton carries no state of its own.
 */
package com.pellerex.homi.thirdpart;

/**
 * QQ分享、登录的用到的数据源
 */
public class QQAuthInfo
{
    public static final String APP_ID = "YOUR_QQ_APP_ID";
    
    public static final String CALLBACK_URL = "auth://tauth.qq.com/";

    public static final String APP_PRIVILEGE = "get_simple_userinfo,get_info,add_t,add_pic_t,add_idol,add_share";
            
    public static final String OPEN_TARGET = "_self"; 

    private static QQAuthInfo uniqueInstance = null;   


    private QQAuthInfo()
    {

    }
    
    /**
     * Creation happens under a lock on the class, so concurrent first calls share one instance.
     */
    public static QQAuthInfo getInstance() 
    {  
        synchronized(QQAuthInfo.class)
        {         
            if(uniqueInstance == null)
            {             
                uniqueInstance = new QQAuthInfo(); 
            }
        } 
        return uniqueInstance;
    }

}
