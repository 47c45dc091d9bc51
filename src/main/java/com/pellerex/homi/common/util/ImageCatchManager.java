/*
 * Keeps decoded bitmaps in a two-level, process-wide memory cache keyed by string. The first level
 * is an LruCache bounded by total bitmap bytes. Whatever that level drops or replaces goes into a
 * small, access-ordered map of soft references, which the garbage collector may clear. putBitmap
 * writes only to the first level; getBitmap checks the first level, then the second, pruning soft
 * entries whose bitmaps are gone.
 */
package com.pellerex.homi.common.util;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 图片缓存管理
 */
public class ImageCatchManager {
    private static final int SOFT_CACHE_CAPACITY = 40;
    /**
     * The budget is in bytes, because sizeOf measures entries in bytes: 8 * 1024 * 1024 = 8388608.
     */
    private static final int hardCachedSize = 8 * 1024 * 1024;	// 8M
    
    // Hard cache, with a fixed maximum capacity; evicted entries move to the soft cache
    static android.support.v4.util.LruCache<String, Bitmap> sHardBitmapCache =
        new android.support.v4.util.LruCache<String, Bitmap>(hardCachedSize) {

        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Bytes per row times rows: for example, a 100x100 ARGB_8888 bitmap has 400 bytes per
            // row and counts as 40000.
            return value.getRowBytes() * value.getHeight();
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            // Called on eviction and also when a key is overwritten, so the old bitmap stays
            // reachable softly. The lock is needed because getBitmap reads this map under the same
            // lock.
            synchronized (sSoftBitmapCache) {
                sSoftBitmapCache.put(key, new SoftReference<Bitmap>(oldValue));
            }
        }
    };

    /**
     * The true third argument makes the order follow access, so each get moves a key to the newest
     * end and the eldest entry is the least recently used.
     */
    private final static LinkedHashMap<String, SoftReference<Bitmap>> sSoftBitmapCache =
        new LinkedHashMap<String, SoftReference<Bitmap>>(SOFT_CACHE_CAPACITY, 1.0f, true) {
            private static final long serialVersionUID = 1L;

            @Override
            public SoftReference<Bitmap> put(String key, SoftReference<Bitmap> value) {
                return super.put(key, value);
            }

            @Override
            protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest) {
                // When a put brings the size to 41, the eldest entry is dropped, which holds the
                // map at 40 entries.
                if (size() > SOFT_CACHE_CAPACITY){
                    return true;
                }
                return false;
            }
    };
	
	   /**
	    * 存入缓存
	    */
	    public static boolean putBitmap(String key,Bitmap bitmap){
	    	boolean isSuc = false;
	        // A null bitmap is not stored and false is returned.
	        if(bitmap != null){
	            synchronized (sHardBitmapCache) {
	                sHardBitmapCache.put(key,bitmap);
	                isSuc = true;
	            }
	        }
	        return isSuc;
	    }
	    
	    /**
	     * 获取缓存
	     */
	    public static Bitmap getBitmap(String key){
	        synchronized (sHardBitmapCache) {
	            final Bitmap bitmap = sHardBitmapCache.get(key);
	            if(bitmap != null){
	                return bitmap;
	            }
	        }

	        synchronized (sSoftBitmapCache) {
	            // A get here also refreshes the entry's access order; a soft hit is returned
	            // without being put back into the hard cache.
	            SoftReference<Bitmap> bitmapReference = sSoftBitmapCache.get(key);
	            if(bitmapReference != null){
	                final Bitmap bitmap = bitmapReference.get();
	                if(bitmap != null){
	                    return bitmap;
	                }else {
	                	// The garbage collector has cleared this reference, so the dead entry is
	                	// removed and the lookup counts as a miss.
	                	sSoftBitmapCache.remove(key);
	                }
	            }
	        }
	        return null;
	    }
	    
}
