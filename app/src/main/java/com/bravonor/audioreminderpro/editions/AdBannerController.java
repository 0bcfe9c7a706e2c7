/*
 * Wraps a Google Mobile Ads banner. A constructor builds the AdView, sets its ad unit and size,
 * builds a request that marks the emulator and each id in the adMobTestDevices resource as test
 * devices, and starts loading at once. The owner then forwards lifecycle calls to resume, pause
 * and destroy or release, which share the adView, adRequest and context fields. After destroy or
 * release, adView is null and getAdHeight can no longer be used.
 */
package com.bravonor.audioreminderpro.editions;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.g.DebugConfig.DebugFlags;
import com.bravonor.audioreminderpro.main.ReminderUtils;
import com.bravonor.audioreminderpro.utils.ReminderLogger;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdBannerController extends AdListener {
	/**
	 * Set by the constructors and resume, and cleared by pause, destroy and release; getAdHeight
	 * reads it to convert the ad size to pixels.
	 */
	private Context context;
    /** The view to show the ad. */
    AdView adView;
    AdRequest adRequest;
    private String adUnitId;

    /**
     * Builds a smart-banner view with bottom-centred RelativeLayout rules but attaches it to no
     * parent; getAdView exposes it.
     */
    public AdBannerController(Context context, String adUnitId){
    	if (DebugFlags.isDebugEnabled()){
    		ReminderLogger.info("init with adUnitId:"+adUnitId);
    	}
    	this.context = context;
    	if (adView!=null){
			if (DebugFlags.isDebugEnabled()){
				ReminderLogger.info("adView already exists. returning");
			}
    		return;
    	}
    
    	adView = new AdView(this.context);
        this.adUnitId = adUnitId;
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(getSmartBannerSize());
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder()
        		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        
        String adMobTestDevices[] = this.context.getResources().getStringArray(R.array.adMobTestDevices);
        for (String deviceId : adMobTestDevices){
        	adRequestBuilder.addTestDevice(deviceId);
        }
        // The listener is registered before loadAd, so a failure of this first request reaches
        // onAdFailedToLoad.
        adView.setAdListener(this);
        this.adRequest = adRequestBuilder.build();
        adView.loadAd(adRequest);
        // A freshly created view normally has no layout params yet, so new WRAP_CONTENT params are
        // built here; the rules only take effect once the view sits inside a RelativeLayout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)adView.getLayoutParams();
        if (lp==null){
        	lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adView.setLayoutParams(lp);
        if (DebugFlags.isDebugEnabled()){
        	ReminderLogger.debug("AdSize.SMART_BANNER.getHeightInPixels:"+AdSize.SMART_BANNER.getHeightInPixels(this.context));
        }
        if (DebugFlags.isDebugEnabled()){
        	ReminderLogger.debug("AdSize.getHeightInPixels:"+adView.getAdSize().getHeightInPixels(this.context));
        }
    	
    }
    
    /**
     * Uses a smart banner when addViewToAdView is true and a standard BANNER otherwise, loads the
     * ad and appends the view to adViewCont with LinearLayout params. It does not register this as
     * the ad listener. Any exception is printed and swallowed, which can leave adView set but
     * unattached.
     */
    @SuppressWarnings("unused")
	public AdBannerController(Context context, ViewGroup adViewCont, String adUnitId, boolean addViewToAdView){
    	ReminderLogger.verbose("init");
        this.context = context;
        try {

            adView = new AdView(this.context);

            adView.setAdUnitId(adUnitId);
        	if (addViewToAdView){
                adView.setAdSize(getSmartBannerSize());

        	} else {
                adView.setAdSize(AdSize.BANNER);
        	}
               
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder()
            		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
            
            String adMobTestDevices[] = this.context.getResources().getStringArray(R.array.adMobTestDevices);
            for (String deviceId : adMobTestDevices){
            	adRequestBuilder.addTestDevice(deviceId);
            }
          
            this.adRequest = adRequestBuilder.build();

            adView.loadAd(adRequest);
            android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams)adView.getLayoutParams();
            if (lp==null){
            	lp = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            adView.setLayoutParams(lp);

            if (adView.getAdSize().getHeightInPixels(this.context)<1){
            	
            	if (DebugFlags.isDebugEnabled()){
                	ReminderLogger.error("buttonMarginBottom height is less than 1 changing to 90");
                }
            }

            if (DebugFlags.isDebugEnabled()){
            	ReminderLogger.debug("adViewCont after adding adView");
            }
            if (DebugFlags.isDebugEnabled()){
            	ReminderLogger.debug("adView :"+ReminderUtils.describeViewMeasurements(adView));
            }

            
            if (DebugFlags.isDebugEnabled()){
            	ReminderLogger.debug("adViewCont after requestLayout");
            }
            if (DebugFlags.isDebugEnabled()){
            	ReminderLogger.debug("adView :"+ReminderUtils.describeViewMeasurements(adView));
            }            
            adView.setLayoutParams(lp);

            adViewCont.addView(adView);
        } catch (Exception ex){
        	ex.printStackTrace();
        }
    }
    
    /** Size used for the banner ad. */
    private AdSize getSmartBannerSize(){
    	return AdSize.SMART_BANNER;
    }
    
    /**
     * The new context is taken only while a view exists, so after destroy or release the context
     * field stays as it was.
     */
    public void resume(Context context){
    	if (DebugFlags.isDebugEnabled()){
    		ReminderLogger.info("init");
    	}
    	if (adView!=null){
            this.context = context;    		
    		adView.resume();
    	}
    }
    
    public void pause(){
    	if (DebugFlags.isDebugEnabled()){
    		ReminderLogger.info("init");
    	}
    	if (adView!=null){
    		adView.pause();
    		// After a pause, getAdHeight needs a resume before it has a context again.
    		this.context = null;
    	}
    }
    
    /**
     * Teardown runs in order: drop the request, remove child views, detach the listener, destroy
     * the view, then remove it from its parent. The context is cleared even when there is no view.
     */
    public void destroy(){
    	if (DebugFlags.isDebugEnabled()){
    		ReminderLogger.info("init");
    	}
    	if (adView!=null){
            try {
            	this.adRequest = null;
            	adView.removeAllViews();
            	adView.setAdListener(null);
            	adView.destroy();

            // A view built by the first constructor may have no parent; the failure from calling
            // removeView then is caught and logged, so adView is still cleared.
            try {
            	((ViewGroup)adView.getParent()).removeView(adView);
            } catch (Exception ex){
            	ex.printStackTrace();
            	Crashlytics.getInstance().core.logException(ex);
            }
            adView = null;

            } catch (Exception ex){
            	ex.printStackTrace();
            	Crashlytics.getInstance().core.logException(ex);
            }
    	}
    	
    	this.context = null;
    }
    
    public AdView getAdView(){
    	if (DebugFlags.isDebugEnabled()){
    		ReminderLogger.info("init");
    	}
    	return adView;
    }
    
    /**
     * Unlike destroy, this skips child removal, listener reset and parent removal. The finally
     * block always tries adView.destroy(); when adView is already null, the resulting exception is
     * caught and printed.
     */
    public void release(){
    	if (DebugFlags.isDebugEnabled()){
    		ReminderLogger.info("init");
    	}
    	try {
    		if (DebugFlags.isDebugEnabled()){
    			ReminderLogger.info("setting adRequest to null. original:"+adRequest);
    		}
    		adRequest = null;
    		this.context = null;
    	} catch (Exception ex){
    		ex.printStackTrace();
    	} finally {
        	try {
        		if (DebugFlags.isDebugEnabled()){
        			ReminderLogger.info("setting adView to null. original:"+adView);
        		}
        		adView.destroy();
        		adView = null;
        	} catch (Exception ex){
        		ex.printStackTrace();
        	}
    		if (DebugFlags.isDebugEnabled()){
    			ReminderLogger.info("adView destroyed");
    		}
    	}	
    }

	/**
	 * Acts only while debug is on: the code is logged and stored as a Crashlytics int key, and a
	 * code of 0 is stored again under admob_error_internal.
	 */
	@Override
	public void onAdFailedToLoad(int errorCode) {
    	
    	if (DebugFlags.isDebugEnabled()){
    		ReminderLogger.error("onAdFailedToLoad with errorCode:"+errorCode);
    		Crashlytics.getInstance().core.setInt("admob_error", errorCode);
    	}
    	if (errorCode==0 && DebugFlags.isDebugEnabled()){
    		ReminderLogger.error("internal admob error:"+errorCode);
    		Crashlytics.getInstance().core.setInt("admob_error_internal", errorCode);
    	}
	}
    
    /**
     * Needs a live adView, so call it before destroy or release, and after a resume if pause has
     * run.
     */
    public int getAdHeight(){
    	return adView.getAdSize().getHeightInPixels(this.context);
    }

}
