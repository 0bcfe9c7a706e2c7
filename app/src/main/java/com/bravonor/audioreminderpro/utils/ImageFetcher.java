package com.bravonor.audioreminderpro.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.io.FileDescriptor;
import java.lang.ref.WeakReference;

/*
 * Loads bitmaps into ImageViews on a background task, with an optional memory cache and fade-in. */
public abstract class ImageFetcher {
    private final Resources resources;

    ImageCache imageCache;
    private Bitmap loadingBitmap;
    private boolean fadeIn = true;

    //while true, loading tasks wait before processing
    boolean pauseWork = false;

    private final int imageSize;

    //lock guarding pauseWork
    final Object pauseWorkLock = new Object();

    protected ImageFetcher(Context context, int imageSize) {
        resources = context.getResources();
        this.imageSize = imageSize;
    }

    public int getImageSize(){
        return this.imageSize;
    }

    /**
     * Null data shows the loading bitmap. The cache key is String.valueOf(data), so data with the
     * same string form shares one entry.
     */
    public void loadImage(Object data, ImageView imageView) {
        if( data == null ) {
            imageView.setImageBitmap(loadingBitmap);
        } else {
            Bitmap bitmap = null;
            if(imageCache != null) bitmap = imageCache.getBitmap(String.valueOf(data));

            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);

            } else if (cancelPotentialWork(data, imageView)) {
                final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
                final AsyncDrawable asyncDrawable =
                        new AsyncDrawable(resources, loadingBitmap, task);
                // The drawable is set before execute so that getBitmapWorkerTask can find the task
                // from the view.
                imageView.setImageDrawable(asyncDrawable);
                task.execute(data);
            }
        }
    }

    //subclasses decode the bitmap for the given data
   protected abstract Bitmap processBitmap(Object data);

    public void setLoadingImage(int resId) {
        loadingBitmap = BitmapFactory.decodeResource(resources, resId);
    }

    public void addImageCache(FragmentManager fragmentManager, float cacheSize) {
        imageCache = ImageCache.getInstance(fragmentManager, cacheSize);
    }

    public void setFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }

    public void setPauseWork(boolean bool) {
        synchronized (pauseWorkLock) {
            pauseWork = bool;
            // Resuming wakes every task blocked in loadBitmap.
            if (!pauseWork) {
                pauseWorkLock.notifyAll();
            }
        }
    }

    /**
     * Returns true when new work should start. A task for different data is cancelled. Because
     * data is only set once the task runs, a task that has not started yet is cancelled even for
     * the same data.
     */
    public static boolean cancelPotentialWork(Object data, ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final Object bitmapData = bitmapWorkerTask.data;
            if (bitmapData == null || !bitmapData.equals(data)) {
                bitmapWorkerTask.cancel(true);
            } else {
                return false;
            }
        }

        return true;
    }

    static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    public static Bitmap decodeSampledBitmapFromDescriptor(FileDescriptor fileDescriptor, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
    }

    /**
     * Example: a 2000x1500 image requested at 500x500 gives height ratio 3 and width ratio 4, and
     * the smaller, 3, is taken. 3,000,000 / 9 = 333,333 pixels is within the 500,000 cap, so the
     * result stays 3.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Take the smaller of the rounded height and width ratios.
            final float hSampleSize = (float) height / reqHeight;
            final int halvedHeight = Math.round(hSampleSize);
            final float wSampleSize = (float) width / reqWidth;
            final int halvedWidth = Math.round(wSampleSize);
            inSampleSize = halvedHeight < halvedWidth ? halvedHeight : halvedWidth;

            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into the memory of a GPU, which is
            // what this loop addresses.
            final float totalPixels = width * height;
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;

            // Example panorama: 4000x500 at 500x500 starts at 1. 2,000,000 / 1 exceeds the 500,000
            // cap, while 2,000,000 / 4 equals it, so the loop stops at 2.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    private class BitmapWorkerTask extends AsyncTask<Object, Void, Bitmap> {
        private final WeakReference<ImageView> imageViewReference;
        Object data;

        public BitmapWorkerTask(ImageView imageView) {
            imageViewReference = new WeakReference<>(imageView);
        }

        @Override
        protected Bitmap doInBackground(Object... objects) {
            return loadBitmap(objects);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            displayResult(bitmap);
        }

        @Override
        protected void onCancelled(Bitmap bitmap) {
            // Wakes waiting threads so a cancelled task can leave the pause loop.
            releaseWaiters(bitmap);
        }

        protected Bitmap loadBitmap(Object[] params) {
            data = params[0];
            final String dataString = String.valueOf(data);
            Bitmap bitmap = null;

            // Wait here if work is paused and the task has not been cancelled
            synchronized (pauseWorkLock) {
                // The condition is re-checked after every wakeup. cancel(true) interrupts the
                // thread, which ends the wait, and isCancelled then exits the loop.
                while (pauseWork && !isCancelled()) {
                    try {
                        pauseWorkLock.wait();
                    } catch (InterruptedException e) {}
                }
            }

             // Decoding is skipped when the task was cancelled or the view now belongs to another
             // task.
             if(!isCancelled() && getAttachedImageView() != null){
                 bitmap = processBitmap(params[0]);
             }

             // If the bitmap was processed and the image cache is available, then add the processed
             // bitmap to the cache for future use. Note we don't check if the task was cancelled
             // here, if it was, and the thread is still running, we may as well add the processed
             // bitmap to our cache as it might be used again in the future.
             if(bitmap != null && imageCache != null){
                 imageCache.addBitmap(dataString, bitmap);
             }
            return bitmap;
        }

        /*Shows the loaded bitmap on the attached view unless the task was cancelled.*/
        protected void displayResult(Bitmap bitmap) {
            // A cancelled result is dropped, and the view must still point to this task for the
            // bitmap to show.
            if(isCancelled())bitmap = null;
            final ImageView imageView = getAttachedImageView();
            if( bitmap != null && imageView != null) {
                displayBitmap(imageView, bitmap);
            }
        }

        protected void releaseWaiters(Bitmap bitmap) {
            super.onCancelled(bitmap);
            synchronized (pauseWorkLock) {
                pauseWorkLock.notifyAll();
            }
        }

        /**
         * The view may have been collected or reused for another request; either case returns
         * null.
         */
        private ImageView getAttachedImageView() {
            final ImageView imageView = imageViewReference.get();
            //Return the ImageView only if this task is the current AsyncDrawable
            return this == getBitmapWorkerTask(imageView) ? imageView : null;
        }
    }

    /**
     * Drawable shown while the image is loading;
     * it keeps a reference to the loading task
     */

    private static class AsyncDrawable extends BitmapDrawable {
        /**
         * A weak reference so the drawable does not keep the task reachable.
         */
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference = new WeakReference<>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }

    void displayBitmap(ImageView imageView, Bitmap bitmap) {
        if (fadeIn) {
            final TransitionDrawable td = new TransitionDrawable(
                    new Drawable[]{
                            new ColorDrawable(resources.getColor(android.R.color.transparent)),
                            new BitmapDrawable(resources, bitmap)
                    });
            // The old drawable moves to the background so the 200 ms fade starts from the previous
            // image instead of a blank view.
            imageView.setBackgroundDrawable(imageView.getDrawable());
            imageView.setImageDrawable(td);
            td.startTransition(200);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }
}
