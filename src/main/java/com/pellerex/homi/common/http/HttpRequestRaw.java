/*
 * Performs one blocking HTTP request with a fresh DefaultHttpClient and returns the whole response
 * body as bytes. doRequest applies the timeout, adds a proxy when UtilComm's network info reports
 * one, and decodes gzip when the response says so, then shuts the client down. getBytes is the
 * public entry point, issuing a GET with the common headers from HttpRequestBuilder.
 */
package com.pellerex.homi.common.http;

import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilRes;
import com.pellerex.homi.model.other.NetworkInfo;

import java.io.InputStream;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpRequestRaw
{
    /**
     * Returns the body only for status 200; any other status, no network connection or an
     * exception gives null. nTimeOut is in milliseconds and bounds both connecting and each wait
     * on a read.
     */
    private static byte[] doRequest(HttpUriRequest request, int nTimeOut)
    {
        HttpClient client = null;
        try

        {
            HttpParams httpParam = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParam, nTimeOut);
            HttpConnectionParams.setSoTimeout(httpParam, nTimeOut);
            client = new DefaultHttpClient(httpParam);
            NetworkInfo netWork = UtilComm.getNetworkInfo();

            if (netWork.isConnectToNetwork())
            {

                // Proxy host and port come from the current network info and are set on this
                // client only.
                if (netWork.isProxy())
                {

                    HttpHost proxy = new HttpHost(netWork.getProxyHost(), netWork.getProxyPort());
                    client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);

                }

                // Asks the server for gzip; the Content-Encoding check below decides whether to
                // unwrap, so plain responses are still read correctly.
                request.addHeader("Accept-Encoding", "gzip");

                UtilComm.log("request  =" + request);

                HttpResponse response = client.execute(request);

                int statucCode = response.getStatusLine().getStatusCode();

                UtilComm.log("statusCode  =" + statucCode);

                if (statucCode == 200)
                {
                    InputStream instream = response.getEntity().getContent();
                    Header header = response.getEntity().getContentEncoding();
                    // Matches gzip anywhere in the header value and ignores case, so "GZIP" or
                    // "x-gzip" also count.
                    if (header != null
                            && header.getValue().toLowerCase(Locale.getDefault()).indexOf("gzip") != -1)
                    {
                        UtilComm.log("http need ungzip");
                        instream = new GZIPInputStream(instream);
                    }

                    byte[] datas = UtilRes.readBytes(instream);

                    instream.close();
                    return datas;
                }
                return null;
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs on every return path, including the null returns, releasing the client's
            // connections.
            if (null != client)
            {
                client.getConnectionManager().shutdown();
            }
        }
        return null;
    }

    public static byte[] getBytes(String url)
    {
        UtilComm.log("url  =" + url);
        HttpUriRequest request = new HttpGet(url);
        request.setHeaders(HttpRequestBuilder.getHeaders());
        // 20000 ms gives 20 seconds for connecting and for each read wait.
        return doRequest(request, 20000);
    }
}
