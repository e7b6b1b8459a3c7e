// Stand-in for the MoPub SDK 4.x's per-network mediation settings (an ad service, not rebuilt).
package com.mopub.common;

public interface MediationSettings {
}
