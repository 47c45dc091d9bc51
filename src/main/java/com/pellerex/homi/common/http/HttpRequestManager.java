/*
 * Runs HTTP requests either on a shared pool of 20 threads or directly on the caller's thread,
 * giving each submission an increasing id from one counter. Async submissions keep a weak
 * reference to their Future under that id so cancelRequest can stop them. Sync submissions are not
 * tracked, and their result is fetched afterwards by id from HttpResponseManager.
 */
package com.pellerex.homi.common.http;

import com.pellerex.homi.model.other.ResponseInfo;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.client.methods.HttpUriRequest;

public class HttpRequestManager
{
    private static final int MAX_THREAD_NUM = 20;

    private final AtomicInteger atomicId;

    private final ThreadPoolExecutor threadPool;

    /**
     * Weak references let a finished Future be garbage collected; cleared entries are pruned on
     * each async submit.
     */
    private final Map<Integer, WeakReference<Future<?>>> requestMap;

    private static HttpRequestManager instance = null;

    protected static synchronized HttpRequestManager getInstance()
    {
        if (null == instance)
        {
            instance = new HttpRequestManager();
        }
        return instance;
    }

    private HttpRequestManager()
    {
        atomicId = new AtomicInteger(0);
        // Twenty fixed threads; further async requests wait in the pool's queue until one is free.
        threadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(MAX_THREAD_NUM);
        requestMap = new ConcurrentHashMap<Integer, WeakReference<Future<?>>>();
    }

    /**
     * The entry is removed whether or not its Future was still reachable, so a second cancel for
     * the same id does nothing.
     */
    protected void cancelRequest(int nCancelId, boolean blMayInterruptIfRunning)
    {
        WeakReference<Future<?>> reference = requestMap.get(nCancelId);
        if (reference != null)
        {
            Future<?> future = reference.get();
            if (future != null)
            {
                future.cancel(blMayInterruptIfRunning);
            }
            requestMap.remove(nCancelId);
        }
    }

    protected static int submitRequest(HttpUriRequest request, int nTimeOut, boolean blAsync,
            ResponseCallBack callback)
    {
        return blAsync ? getInstance().submitAsyncRequest(request, nTimeOut, callback) : getInstance()
                .submitSyncRequest(request, nTimeOut, callback);
    }

    protected int submitAsyncRequest(HttpUriRequest request, int nTimeOut, ResponseCallBack callback)
    {
        // incrementAndGet starts ids at 1 and keeps them unique across threads, for sync and async
        // submissions alike.
        int nRequestId = atomicId.incrementAndGet();
        Runnable run = new HttpRequestRunnable(nRequestId, request, nTimeOut, true, callback);
        Future<?> future = threadPool.submit(run);
        // Drops entries whose Future has already been collected, so the map does not keep growing
        // with old ids.
        Iterator<WeakReference<Future<?>>> it = requestMap.values().iterator();
        while (it.hasNext())
        {
            if (it.next().get() == null)
            {
                it.remove();
            }
        }
        requestMap.put(nRequestId, new WeakReference<Future<?>>(future));
        return nRequestId;
    }

    protected int submitSyncRequest(HttpUriRequest request, int nTimeOut, ResponseCallBack callback)
    {
        int nRequestId = atomicId.incrementAndGet();
        Runnable run = new HttpRequestRunnable(nRequestId, request, nTimeOut, false, callback);
        // Runs on the calling thread and returns only after the runnable finishes; the id never
        // enters requestMap, so it cannot be cancelled.
        run.run();
        return nRequestId;
    }

    /**
     * Negative ids are ignored, since the ids handed out start at 1.
     */
    public static void cancelRequest(int nID)
    {
        if (nID >= 0)
        {
            getInstance().cancelRequest(nID, true);
        }
    }

    public static ResponseInfo getSyncResponse(int nID)
    {
        return HttpResponseManager.getInstance().get(nID);
    }

}
