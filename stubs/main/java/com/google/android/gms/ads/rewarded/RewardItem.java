// Stand-in for Google Mobile Ads' RewardItem (no members are called).
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
