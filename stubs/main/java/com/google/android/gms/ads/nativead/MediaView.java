// Stand-in for Google Mobile Ads' MediaView: a plain view keeping the media content given.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.ads.MediaContent;

public class MediaView extends View {
    private MediaContent content;

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The content is only stored and nothing is drawn, unlike the SDK's MediaView.
     */
    public void setMediaContent(MediaContent content) {
        this.content = content;
    }
}
