/*
 * Hosts the libGDX game MainGame in a layout that also holds a banner ad and a native ad area, and
 * manages ad consent and a comeback reminder. onCreate cancels any pending reminder, registers the
 * notification channel, loads the banner, requests consent information and builds the native ad
 * loader before its first load. Pressing back schedules a reminder broadcast to
 * NotificationPublisher, then asks before quitting. Both ad areas can be shown or hidden from any
 * thread through handlers on the main looper.
 */
package it.brinolix.arcadeorcs;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import c.a.b.b.c_2;
import c.a.b.b.f;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.e;
import com.google.android.gms.ads.g;
import com.google.android.gms.ads.l;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.o;
import com.google.android.gms.ads.x.a_2;
import com.google.android.gms.ads.x.b_2;

import java.util.Calendar;

public class MainActivity extends AndroidApplication {
    public MainActivity activity;
    public int touchSlop;
    /**
     * Static, so the preferences opened by the latest onCreate are shared by every instance.
     */
    private static SharedPreferences sharedPreferences;
    private NotificationChannel notificationChannel;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    private b_2 bannerAd;
    private AdView bannerAdView;
    private boolean adsEnabled;
    private int screenWidth, screenHeight;

    private c_2 consentInformation;
    private c.a.b.b.b_2 consentForm;

    private e nativeAdLoader;
    private FrameLayout adPlaceholder;
    private com.google.android.gms.ads.nativead.b_2 nativeAd;

    /**
     * Message codes for the two visibility handlers; they must stay compile-time constants because
     * the handlers use them as case labels, and within each pair show (1) and hide (0) must
     * differ.
     */
    private final int showValue = 1;
    private final int hideValue = 0;
    private final int showValueAlt = 1;
    private final int hideValueAlt = 0;



    /**
     * Requests the consent status with parameters built by b(false); success continues to
     * showConsentFormIfRequired, failure shows a dialog. The status object is kept because
     * showConsentFormIfRequired reads it later.
     */
    private void requestConsentInfo() {
        c.a.b.b.d params = new c.a.b.b.d.a_2()
                .b(false)
                .a();

        consentInformation = f.a(this);
        consentInformation.a(
                this,
                params,
                () -> {
                    onConsentReady();
                },
                error -> {
                    showConsentErrorMessage(error);
                });

    }
    private void onConsentReady() {
        showConsentFormIfRequired();
    }

    /**
     * Builds the exit dialog on the UI thread, so callers on other threads can use it. It is not
     * cancelable, so a button must be chosen: Yes finishes the activity and ends the process with
     * System.exit(0), No only closes the dialog.
     */
    private void showQuitDialog(){
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this,
                            android.R.style.Theme_Material_Dialog_Alert);

                    // Set the alert message and title
                    builder.setMessage("Are you sure you want to quit the game?").setTitle(
                            "Exit").setCancelable(false).setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    finish();
                                    System.exit(0);
                                }
                            }).setNegativeButton("No", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // if this button is clicked, just close
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    // Show the Alert Dialog box
                    alert.show();
                }
            });
        } catch (Exception e) {
        }
    }
    /**
     * Falls back to the signin_other_error string when the error text is null or empty; the OK
     * button has no listener and only dismisses.
     */
    private void showConsentErrorMessage(c.a.b.b.e error){
        String message = error.a();
        if (message == null || message.isEmpty()) {
            message = getString(R.string.signin_other_error);
        }
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Applies banner visibility on the main thread, where views must be changed; messages that
     * arrive before onCreate creates bannerAd are dropped, and other codes are ignored.
     */
    @SuppressLint("HandlerLeak")
    protected Handler bannerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case showValue:
                    if (bannerAd == null)
                        return;
                    bannerAd.setVisibility(View.VISIBLE);
                    break;
                case hideValue:
                    if (bannerAd == null)
                        return;
                    bannerAd.setVisibility(View.GONE);
                    break;


            }
        }
    };
    /**
     * Converts the screen width to density-independent pixels for g.a: 1080 pixels at density 2.75
     * gives 392.7, truncated to 392.
     */
    private g createAdSize(){
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return g.a(this, adWidth);
    }

    /**
     * Only posts a message, so any thread may call it; the view changes later on the main thread.
     */
    public void setBannerVisible(boolean visible) {

        bannerHandler.sendEmptyMessage(visible ? showValue : hideValue);
    }
    private void loadBannerAd(){
        bannerAd.e(new a_2.a_3().c());
    }

    // Method to create the NotificationChannel.
    private void createNotificationChannel(){
        // Channels exist only from API 26, so older devices skip this and notificationManager
        // stays null. The id must match the one buildNotification uses; registering the same id on
        // each onCreate updates the existing channel rather than adding one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            notificationChannel = new NotificationChannel("eu.brinolix.orcs", name, importance);
            notificationChannel.setDescription(description);
            notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }
    /**
     * Builds the reminder anew on each back press and keeps the builder in notificationBuilder.
     */
    private Notification buildNotification(){

        String contentText = "There are still many orcs to slice!";

        // Channel id must equal the one registered in createNotificationChannel.
        notificationBuilder = new NotificationCompat.Builder(this,
                "eu.brinolix.orcs")
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle("Are you tired?")
                .setContentText(contentText)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT).setAutoCancel(true);
        return notificationBuilder.build();
    }

    /**
     * Same pattern as bannerHandler; adPlaceholder is only looked up when the first native ad
     * arrives, so messages before then are dropped.
     */
    @SuppressLint("HandlerLeak")
    protected Handler nativeAdHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case showValueAlt:
                    if (adPlaceholder == null)
                        return;
                    adPlaceholder.setVisibility(View.VISIBLE);
                    break;

                case hideValueAlt:
                    if (adPlaceholder == null)
                        return;
                    adPlaceholder.setVisibility(View.GONE);
                    break;
            }
        }
    };

    public void setNativeAdVisible(boolean visible) {
        nativeAdHandler.sendEmptyMessage(visible ? showValueAlt : hideValueAlt);
    }



    /**
     * Targets the given weekday of the current week at the current time of day. On a Monday at
     * 10:00 with THURSDAY the alarm fires three days later at 10:00; on a Friday that Thursday has
     * passed, and AlarmManager delivers a past alarm at once.
     */
    private void scheduleNotification (Notification notification , int dayOfWeek) {
        Calendar calendar = Calendar.getInstance();
        // dayOfWeek is set as the Calendar day of the current week.
        calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);


        Intent notificationIntent = new Intent( this, NotificationPublisher. class ) ;
        // Fixed id 1, so each delivered reminder replaces the previous one.
        notificationIntent.putExtra(NotificationPublisher.notificationIdExtra , 1);
        notificationIntent.putExtra(NotificationPublisher.notificationExtra , notification);
        // Request code 0 and the same receiver match the lookup in onCreate; FLAG_UPDATE_CURRENT
        // swaps in the new notification extra, and setting the alarm again replaces any earlier
        // one.
        PendingIntent pendingIntent = PendingIntent. getBroadcast ( this, 0 , notificationIntent , PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context. ALARM_SERVICE ) ;
        alarmManager.set(AlarmManager. RTC_WAKEUP , calendar.getTimeInMillis() , pendingIntent);
    }

    /**
     * The reminder is scheduled before the dialog, so it stays pending whichever button is chosen;
     * the next onCreate cancels it if it has not fired.
     */
    @Override
            public void onBackPressed() {

Notification notification = buildNotification();
scheduleNotification(notification,Calendar.THURSDAY);
showQuitDialog();

            }

    /**
     * Binds the ad_unified asset views to the native ad and fills them. Headline and media are
     * always set; a missing asset makes its view INVISIBLE, keeping its space, except the icon,
     * which uses GONE. setNativeAd comes last, after every view is assigned and filled.
     */
    private void populateNativeAdView(com.google.android.gms.ads.nativead.b_2 nativeAd,
                                            NativeAdView adView) {
        // Set the media view.
        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.e());

        // Missing assets hide their views.
        adView.getMediaView().setMediaContent(nativeAd.g());

        if (nativeAd.c() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.c());
        }

        if (nativeAd.d() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.d());
        }

        if (nativeAd.f() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.f().a());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.h() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.h());
        }

        if (nativeAd.j() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.j());
        }

        if (nativeAd.i() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.i().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.b() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.b());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);

    }

    /**
     * Uses the loader built in onCreate, so it must not run before onCreate; each loaded ad
     * replaces the placeholder content through the loader callback.
     */
    public void loadNativeAd(){
        nativeAdLoader.a(new com.google.android.gms.ads.f.a_2().c());
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Opened before the showads flag is read below.
        sharedPreferences = getApplicationContext().getSharedPreferences("fruisaw", MODE_PRIVATE);

        ViewConfiguration vc = ViewConfiguration.get(getApplicationContext());
        touchSlop = vc.getScaledTouchSlop();

        AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
        cfg.useAccelerometer = true;
        cfg.useWakelock = true;
        cfg.useCompass = true;
        cfg.useGyroscope = false;
        cfg.useImmersiveMode = true;
        // Must come before findViewById can find mainView, bannerLayout or fl_adplaceholder.
        setContentView(R.layout.main);
        activity = this;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        RelativeLayout rl = findViewById(R.id.mainView);
        // The cfg flags set above must all be in place before this call builds the game view.
        View gameView = initializeForView(new MainGame(this), cfg);
        rl.addView(gameView);

        // Ads default to on when the key was never written.
        adsEnabled = sharedPreferences.getBoolean("showads", true);

        // Cancel a reminder that is still pending
        AlarmManager firstAlarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intentFirst = new Intent(this, NotificationPublisher.class);
        // FLAG_NO_CREATE returns null when no matching intent exists, so cancel only runs when
        // scheduleNotification set one with this receiver and request code 0.
        PendingIntent alarmIntentFirst = PendingIntent.getBroadcast(this, 0, intentFirst, PendingIntent.FLAG_NO_CREATE);

        if (firstAlarm != null && alarmIntentFirst != null) {
            firstAlarm.cancel(alarmIntentFirst);
         Log.println(Log.DEBUG, "NOTIFIC", "ANNULLATO");
        }

        createNotificationChannel();

        bannerAd = new b_2(this);
        bannerAd.setAdSizes(createAdSize());

        bannerAd.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

        bannerAdView = findViewById(R.id.bannerLayout);

        bannerAdView.addView(bannerAd);

        if (adsEnabled) {
            loadBannerAd();
        }
        // The completion callback ignores the status, so nothing waits on it.
        o.a(this, new com.google.android.gms.ads.b0.c_2() {
            @Override
            public void a(com.google.android.gms.ads.b0.b_2 status) {

            }
        });

        if (adsEnabled) {
            adsEnabled = false;
        }
        // Set up UMP SDK
        requestConsentInfo();

        // The first listener receives each loaded ad, the e listener receives load failures, and
        // a() yields the loader used below and by loadNativeAd.
        nativeAdLoader = new e.a_2(this, "YOUR_NATIVE_AD_UNIT_ID")
                .c(new com.google.android.gms.ads.nativead.b_2.c_2() {
                    @Override
                    public void a(com.google.android.gms.ads.nativead.b_2 nativeAd) {
                        // Resizes the placeholder to 80 percent of the screen each way: 1080 by
                        // 2340 pixels becomes 864 by 1872. The params are changed in place and
                        // apply when the added view triggers a new layout.
                        adPlaceholder = findViewById(R.id.fl_adplaceholder);

                        ViewGroup.LayoutParams layoutParams = adPlaceholder.getLayoutParams();

                        // Set the new width and height values
                        int newWidth = (int) (screenWidth*0.8f);
                        int newHeight = (int) (screenHeight*0.8f);

                        // Change the width and height of the FrameLayout
                        layoutParams.width = newWidth;
                        layoutParams.height = newHeight;

                        MainActivity.this.nativeAd = nativeAd;
                        NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
                        // Clearing first leaves only the newest ad, and the view is filled before
                        // it is added.
                        adPlaceholder.removeAllViews();
                        adPlaceholder.setBackgroundColor(Color.GRAY);
                        populateNativeAdView(nativeAd, adView);
                        adPlaceholder.addView(adView);
                    }
                })
                .e(new com.google.android.gms.ads.c_2() {
                    @Override
                    public void o(l loadAdError) {
                        loadAdError.c();
                    }
                })

                .a();

        nativeAdLoader.a(new com.google.android.gms.ads.f.a_2().c());
    }
    @Override
    protected void onDestroy() {

        // The native ad stays null until one loads, hence the check.
        if (bannerAd != null) {
            bannerAd.a();
        }
        if (nativeAd != null) {
            nativeAd.a();
        }
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        // Forwards the pause to the banner via c(); onResume forwards via d().
        if (bannerAd != null) {
            bannerAd.c();
        }
        super.onPause();
    }
    @Override
    protected void onResume() {
        if (bannerAd != null) {
            bannerAd.d();
        }
        super.onResume();

    }

    /**
     * Shows the loaded form only when consentInformation.b() returns 2, so requestConsentInfo must
     * have set consentInformation first. Dismissing the form calls this method again, reloading
     * and showing it until the status is no longer 2.
     */
    public void showConsentFormIfRequired(){

                f.b(MainActivity.this, new f.b_2() {
                    @Override
                    public void a(c.a.b.b.b_2 form) {
                        consentForm = form;
                        // Show the form if required
                        if (consentInformation.b() == 2) {
                            consentForm.a(MainActivity.this, new c.a.b.b.b_2.a_2() {
                                @Override
                                public void a(c.a.b.b.e error) {

                                    // Reload the consent form
                                    showConsentFormIfRequired();
                                }
                            });
                        }
                    }
                }, new f.a_2() {
                    @Override
                    public void b(c.a.b.b.e error) {

                        String message = error.a();
                        if (message == null || message.isEmpty()) {
                            message = getString(R.string.signin_other_error);
                        }
                    }
                });


    }



    /**
     * Shows the form whatever the status; after dismissal it hands over to
     * showConsentFormIfRequired, and load failures go to showConsentErrorDialog.
     */
    public void showConsentFormNow(){

                f.b(MainActivity.this, new f.b_2() {
                    @Override
                    public void a(c.a.b.b.b_2 form) {
                        consentForm = form;

// Show the consent form
                            consentForm.a(MainActivity.this, new c.a.b.b.b_2.a_2() {
                                @Override
                                public void a(c.a.b.b.e error) {

                                    // Reload the consent form
                                    showConsentFormIfRequired();
                                }
                            });
                        }

                }, new f.a_2() {
                    @Override
                    public void b(c.a.b.b.e error) {

                        showConsentErrorDialog(error);
                    }
                });


    }
    private void showConsentErrorDialog(c.a.b.b.e error) {
        String message = error.a();
        if (message == null || message.isEmpty()) {
            message = getString(R.string.signin_other_error);
        }

        // Show an error dialog
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, null)
                .show();
    }

}
