/*
 * Keeps the last 20 synchronous results in a fixed ring of one-entry SparseArrays keyed by request
 * id. HttpRequestRunnable writes with set, and get scans all slots for the first one holding the
 * id.
 */
package com.pellerex.homi.common.http;

import android.util.SparseArray;

import com.pellerex.homi.model.other.ResponseInfo;

/**
 * 服务器返回结果管理类
 */
public class HttpResponseManager {

    private static HttpResponseManager instance = null;
    private final static int MAX_QUEUQ_NUM = 20;

    private int nCurNum = 0;
    private final Object arrObjects[] = new Object[MAX_QUEUQ_NUM];

    private HttpResponseManager() {
    }

    protected static synchronized HttpResponseManager getInstance() {
        if (instance == null) {
            instance = new HttpResponseManager();
        }
        return instance;
    }

    protected ResponseInfo get(int nRequestId) {
        SparseArray<ResponseInfo> map;
        try {
            // Scans in slot order, not by age, and returns null when the id is absent or its slot
            // has been overwritten.
            for (int i = 0; i < MAX_QUEUQ_NUM; i++) {
                if (arrObjects[i] != null) {
                    map = (SparseArray<ResponseInfo>) arrObjects[i];
                    ResponseInfo res = map.get(nRequestId);
                    if (res != null) {
                        return res;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    protected synchronized void set(int nRequestId, ResponseInfo responseInfo) {
        //对于成功或失败的结果-更新同步请求的结果数据
        if (responseInfo != null) {
            SparseArray<ResponseInfo> map = new SparseArray<ResponseInfo>();
            map.put(nRequestId, responseInfo);
            // Writes at nCurNum and wraps to 0 after slot 19, so the 21st result overwrites the
            // first; null results are ignored and take no slot.
            arrObjects[nCurNum] = map;
            nCurNum++;
            if (nCurNum >= MAX_QUEUQ_NUM) {
                nCurNum = 0;
            }
        }
    }
}
