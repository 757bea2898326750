/*
 * On application start it creates the single RewardedVideoAd, registers itself as its listener and
 * starts the first load at once. Screens reach the ad through getVideoAd() and sign up for the
 * reward through setAdRewardedListner, which keeps one listener at a time, so each call replaces
 * the previous one. The remaining ad callbacks are left empty, and a failed load is left as it is.
 */
package com.lanneren.docomics;

import EventListner.ADRewardedListner;

import android.app.Application;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Keeps one rewarded video ad loaded for the whole app; whoever set the listener last hears when
 * the user earns the reward. A closed ad is replaced by a fresh one.
 */
public class App extends Application implements RewardedVideoAdListener {

    public static final String REWARDED_AD_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private RewardedVideoAd videoAd;
    private ADRewardedListner adRewardedListner;

    @Override
    public void onCreate() {
        super.onCreate();
        videoAd = MobileAds.getRewardedVideoAdInstance(this);
        videoAd.setRewardedVideoAdListener(this);
        loadVideoAd();
    }

    private void loadVideoAd() {
        videoAd.loadAd(REWARDED_AD_ID, new AdRequest.Builder().build());
    }

    public RewardedVideoAd getVideoAd() {
        return videoAd;
    }

    public void setAdRewardedListner(ADRewardedListner adRewardedListner) {
        this.adRewardedListner = adRewardedListner;
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // With no listener set, the reward is dropped without notice.
        if (adRewardedListner != null) {
            adRewardedListner.onADRewarded();
        }
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Runs on every close, whether or not the reward was earned.
        loadVideoAd();
    }

    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }
}
