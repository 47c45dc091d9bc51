/*
 * Builds Apache HttpClient requests for the app's server calls: a GET with a query string, a POST
 * with a JSON body, a POST with url-encoded form pairs, and a multipart upload of text fields with
 * image or voice files. getHeaders supplies the common identity headers that callers pass into
 * each builder, which sets them on the request. Every builder except the upload one strips spaces
 * from the URL first. The POST and upload builders return null instead of throwing when building
 * fails.
 */
package com.pellerex.homi.common.http;

import android.text.TextUtils;

import com.pellerex.homi.common.app.ApplicationData;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilDevice;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class HttpRequestBuilder
{
    /**
     * Builds a new array on each call, so a token changed in ApplicationData is picked up by the
     * next request; os is always the literal android.
     */
    public static Header[] getHeaders()
    {
        Header[] headers =
            { new BasicHeader("token", ApplicationData.getInstance().getToken()),
                new BasicHeader("channel", UtilComm.getChannel(ApplicationData.getInstance())),
                new BasicHeader("deviceId", UtilDevice.getIdentifyInfo(ApplicationData.getInstance())),
                new BasicHeader("appVer", UtilComm.getVersionName(ApplicationData.getInstance())),
                new BasicHeader("os", "android") };
        return headers;
    }
    
    public static HttpUriRequest buildDoGetRequest(String url, String Params, Header[] headers)
    {
        UtilComm.log("TAG2", "Url:" + url + Params);
        url = url.replace(" ", "");
        
        HttpGet request =
            new HttpGet(url + filtrate(Params));
        
        UtilComm.log("TAG2", "Url22:" + url + filtrate(Params));
        
        request.setHeaders(headers);
        return request;
        
    }
    
    /**
     * Removes every space character; a null source throws NullPointerException, which
     * buildDoGetRequest does not catch.
     */
    private static String filtrate(String source)
    {
        return source.replace(" ", "");
    }
    
    /** 发送数据为json类型） */
    public static HttpUriRequest buildDoPostToJosnRequest(String url, JSONObject params, Header[] headers)
    {
        // Starts as null so that any exception below, such as a null params or a URL HttpPost
        // cannot parse, ends in a null return.
        HttpPost request = null;
        try
        {
            HttpEntity httpentity = null;
            
            UtilComm.log("TAG2", "Url:" + url);
            
            // Spaces are removed before HttpPost parses the URL, while the log line above shows
            // the original.
            url = url.replace(" ", "");
            request = new HttpPost(url);
            /** 设置请求Entity，即Post内容 */
            httpentity = new StringEntity(params.toString(), "UTF-8");
            request.setEntity(httpentity);
            UtilComm.log("TAG2", "params:" + params.toString());
            request.setHeaders(headers);
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
            request = null;
        }
        return request;
    }
    
    /** 普通的发送请求（发送格式为List<NameValuePair>类型） */
    public static HttpUriRequest buildDoPostRequest(String url, List<NameValuePair> params, Header[] headers)
    {
        HttpPost request = null;
        try
        {
            url = url.replace(" ", "");
            request = new HttpPost(url);
            // Encodes each pair as name=value joined by &, in UTF-8, as the request body; a null
            // list or a bad URL lands in the catch and yields null.
            HttpEntity httpentity = new UrlEncodedFormEntity(params, "UTF-8");
            request.setEntity(httpentity);
            request.setHeaders(headers);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            request = null;
        }
        return request;
    }
    
    
    /**
     * Each map entry becomes a UTF-8 text part, then the files from filePath are attached. With
     * isImage each file is added as a part named image, typed image/png when isTrue and left to
     * FileBody's default type otherwise; without isImage only the first file goes in, as voice.
     * The URL is used as given, without space stripping.
     */
    public static HttpUriRequest buildUploadSubmitRequest(String url, Map<String, String> params, String filePath[], Header[] headers,boolean isTrue,boolean isImage)
    {
        try
        {
            HttpPost request = new HttpPost(url);
            
            MultipartEntity mulEntity = new MultipartEntity();
            // 创建一个表单内容
            if (params != null && params.isEmpty() == false)
            {
                Iterator<Entry<String, String>> it = params.entrySet().iterator();
                while (it.hasNext())
                {
                    Entry<String, String> entry = it.next();
                    
                    UtilComm.log("entry.getKey() = " + entry.getKey());
                    
                    mulEntity.addPart(entry.getKey(),
                            new StringBody(entry.getValue(), Charset.forName(HTTP.UTF_8)));
                }
            }
            
            // Empty paths and paths to missing files are skipped, so files holds only existing
            // files and may be shorter than filePath: {"", "/a.png", "/gone.png"} where only
            // /a.png exists gives one file.
            List<File> listFiles = new ArrayList<File>();
            
            for (int i = 0; i < filePath.length; i++)
            {
                if (TextUtils.isEmpty(filePath[i]) == false)
                {
                    File file = new File(filePath[i]);
                    if (file != null && file.exists())
                    {
                        listFiles.add(file);
                    }
                    
                }
            }
            
            File files[] = new File[listFiles.size()];
            
            for (int i = 0; i < files.length; i++)
            {
                files[i] = listFiles.get(i);
            }
            
            UtilComm.log("总共上传的图片数为   =" + files.length);
            
            UtilComm.log("文件数量:" + files.length);
            
            if(isImage){
	            // Every image shares the part name image, so the files are sent as repeated fields
	            // in filePath order.
	            for (int i = 0; i < files.length; i++)
	            {
	                if (files != null)
	                {
	                    File file = files[i];
	                    if (file != null && file.exists())
	                    {
	                    	UtilComm.log("添加图片 id =" + i +" name =" + files[i].getName());
	                    	
	                    	if(isTrue){
		                    	ContentBody cbFile = new FileBody(files[i], "image/png");
								mulEntity.addPart("image", cbFile);
							} else {
	                    		mulEntity.addPart("image", new FileBody(files[i]));
							}
	                    }
	                    
	                }
	                
	            }
            }else {
            	// When no path survived the filtering, files[0] throws
            	// ArrayIndexOutOfBoundsException, which the catch below turns into a null return;
            	// files after the first are not sent.
            	mulEntity.addPart("voice", new FileBody(files[0]));
			}
            
            request.setEntity(mulEntity);
            
            request.setHeaders(headers);
            
            return request;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        // Reached only after an exception, for example a null filePath array.
        return null;
    }
    
    
    
}
