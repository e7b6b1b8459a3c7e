/*
 * Builds a Tapjoy network configuration for BidMachine from an app key and optional interstitial
 * and rewarded placement keys, then registers itself with BidMachineBidderAdapter.
 */
package com.velsavio.ads.ulam.bidmachine;

import com.velsavio.ads.ulam.BidMachineBidderAdapter;

import io.bidmachine.AdsFormat;
import io.bidmachine.NetworkConfig;
import io.bidmachine.ads.networks.tapjoy.TapjoyConfig;

public class BidMachineAdapterConfigTapjoy implements IBidMachineConfigurationAdapter {

    private TapjoyConfig tapjoyConfig;

    @Override
    public void initialize(String tapjoyAppKey, String interstitialKey, String rewardedKey) {
        tapjoyConfig = new TapjoyConfig(tapjoyAppKey);

        // An empty key leaves that ad format unconfigured; a null key throws NullPointerException
        // here.
        if(!interstitialKey.isEmpty()) {
            tapjoyConfig.withMediationConfig(AdsFormat.InterstitialVideo, interstitialKey);
        }

        if(!rewardedKey.isEmpty()) {
            tapjoyConfig.withMediationConfig(AdsFormat.RewardedVideo, rewardedKey);
        }

        // Registering last means the adapter already holds the finished configuration.
        BidMachineBidderAdapter.addAdapterConfig(this);
    }

    @Override
    public NetworkConfig getNetworkConfig() {
        // Returns null until initialize has run.
        return tapjoyConfig;
    }


}
