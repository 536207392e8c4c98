// Stand-in for the media content of a Google Mobile Ads native ad (no members are called).
package com.google.android.gms.ads;

public class MediaContent {
}
