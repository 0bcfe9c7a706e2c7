/*
 * Keeps decoded bitmaps in a size-bounded LruCache that outlives activity recreation. getInstance
 * looks up a UI-less retained fragment tagged "ImageCache" and reuses the cache stored in it,
 * creating and storing a new cache only when none is there. Capacity is a share of the VM's
 * maximum heap, counted in kilobytes, and each entry is charged its bitmap's size in kilobytes.
 */
package com.bravonor.audioreminderpro.utils;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;

import com.bravonor.audioreminderpro.main.ReminderUtils;

/* In-memory bitmap cache kept alive across configuration changes by a retained fragment. */
public class ImageCache {
    private LruCache<String, Bitmap> cache;
    private ImageCache(float memoryCacheSize) {
        initCache(memoryCacheSize);
    }

    /**
     * memoryCacheSize is used only when a new cache is built; once one is retained, later calls
     * return it whatever size they pass.
     */
    public static ImageCache getInstance(FragmentManager supportFragmentManager, float memoryCacheSize) {
        // Search for, or create an instance of the non-UI RetainFragment
        final RetainFragment mRetainFragment = getRetainFragment(supportFragmentManager);

        ImageCache c = (ImageCache) mRetainFragment.getRetainedObject();
        if (c == null) {
            c = new ImageCache(memoryCacheSize);
            mRetainFragment.setRetainedObject(c);
        }

        return c;
    }

    private void initCache(float memCacheSizePercent) {
        final int memCacheSize  = calculateMemoryCacheSize(memCacheSizePercent);
        cache = new BitmapLruCache(memCacheSize);
    }

    public void addBitmap(String key, Bitmap bitmap){
        // An existing entry is never replaced: the first bitmap stored under a key stays, and a
        // later add only refreshes that entry's recency through get.
        if (key != null && bitmap != null && cache != null && cache.get(key) == null) {
            cache.put(key, bitmap);
        }
    }

    public Bitmap getBitmap(String key){
        if(cache != null){
            final Bitmap memBitmap =  cache.get(key);
            if (memBitmap != null){
                return memBitmap;
            }
        }
        return null;
    }

    @TargetApi(VERSION_CODES.HONEYCOMB_MR1)
    public static int getBitmapSize(Bitmap bitmap) {
        if (ReminderUtils.isHoneycombMr1OrNewer()) {
            return bitmap.getByteCount();
        }else{
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    }

    /**
     * A 64 MB heap (67,108,864 bytes) at 0.25 gives 16,777,216 / 1024 = 16,384 KB; values outside
     * 0.05–0.8 throw, and from getInstance that exception reaches the caller.
     */
    public static int calculateMemoryCacheSize(float percent) {
        if (percent < 0.05f || percent > 0.8f) {
            throw new IllegalArgumentException("setMemCacheSizePercent - percent must be "
                    + "between 0.05 and 0.8 (inclusive)");
        }
        // size in kilobytes
        return Math.round(Runtime.getRuntime().maxMemory() * percent / 1024f);
    }

    /**
     * Memory cache whose entries are measured in kilobytes.
     */
    private static class BitmapLruCache extends LruCache {
        public BitmapLruCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected int sizeOf(Object key, Object bitmap) {
            return getEntrySizeKb((String) key, (Bitmap) bitmap);
        }

        protected int getEntrySizeKb(String key, Bitmap value) {
            int v = ImageCache.getBitmapSize(value) / 1024;
            // Integer division gives 0 for bitmaps under 1 KB; raising the charge to 1 keeps each
            // entry counted against the limit.
            if(v == 0)v = 1;
            return  v;
        }
    }

    public static RetainFragment getRetainFragment(FragmentManager fm){
        final RetainFragment mRetainFragment =
                (RetainFragment) fm.findFragmentByTag("ImageCache");
        if(mRetainFragment == null){
            RetainFragment f = new RetainFragment();
            // The transaction runs later, so the new fragment is returned directly rather than
            // looked up again by its tag.
            fm.beginTransaction().add(f, "ImageCache").commitAllowingStateLoss();
            return f;
        }
        return mRetainFragment;
    }

    public static class RetainFragment extends Fragment {
        private Object retainedObject;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // With retain-instance set, this fragment object and its retainedObject survive the
            // activity being destroyed and recreated on a configuration change.
            setRetainInstance(true);
        }

        public void setRetainedObject(Object object) {
            retainedObject = object;
        }

        public Object getRetainedObject() {
            return retainedObject;
        }
    }
}
