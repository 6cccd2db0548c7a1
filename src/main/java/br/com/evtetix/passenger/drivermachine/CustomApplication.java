/*
 * Application class that starts Firebase and crash reporting, deletes some Maps data files once,
 * creates the notification channels, starts the activity tracker, refreshes configuration for a
 * logged-in user and starts the Maps SDK. Activities read the shared analytics instance through
 * getDefaultFirebaseAnalyticsInstance and the foreground activity through getActiveActivity.
 */
package br.com.evtetix.passenger.drivermachine;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDexApplication;

import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.util.CrashUtil;
import br.com.evtetix.passenger.drivermachine.util.CustomActivityManager;
import br.com.evtetix.passenger.drivermachine.util.RefreshDataUtil;

import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CustomApplication extends MultiDexApplication implements OnMapsSdkInitializedCallback {
    private static final int GA_DISPATCH_PERIOD = 30;
    private static final String TRACKING_PREF_KEY = "trackingPreference";
    private static final boolean DRY_RUN = false;

    private CustomActivityManager activityManager;

    protected FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        // Crash reporting is set up right after Firebase, so failures in the later steps, such as
        // the one caught below, can be logged.
        CrashUtil.initCrashlytics(this);

        try {
            // Remove os arquivos de cache do Google Maps uma única vez
            SharedPreferences prefs = getSharedPreferences("google_bug_20200423", Context.MODE_PRIVATE);

            // The flag is written only after the deletes. File.delete returns false for a missing
            // file rather than throwing, so absent files still mark the cleanup as done, while an
            // exception before apply leaves the flag unset and the cleanup runs again on the next
            // launch.
            if (!prefs.contains("fixed")) {
                File zoomTablesFile = new File(getFilesDir(), "ZoomTables.data");
                File clientFile = new File(getFilesDir(), "SavedClientParameters.data.cs");
                File clientFile2 = new File(getFilesDir(), "DATA_ServerControlledParametersManager.data." + getBaseContext().getPackageName());
                File clientFile3 = new File(getFilesDir(), "DATA_ServerControlledParametersManager.data.v1." + getBaseContext().getPackageName());

                zoomTablesFile.delete();
                clientFile.delete();
                clientFile2.delete();
                clientFile3.delete();

                prefs.edit().putBoolean("fixed", true).apply();
            }
        } catch(Throwable e) {
            // Any failure in the cleanup is logged and startup continues.
            CrashUtil.logException(e);
        }
        createNotificationChannel();
        activityManager = new CustomActivityManager(this);
        // A client data refresh writes into the setup that a configuration refresh loads, so a
        // process that starts with a stored session loads the configuration first.
        if (ClienteSetupObj.carregar(this).isLogado()) {
            RefreshDataUtil.refreshConfigData(this, false, null);
        }
        // Requests the legacy renderer; onMapsSdkInitialized is called back with the renderer
        // actually in use.
        MapsInitializer.initialize(getApplicationContext(), MapsInitializer.Renderer.LEGACY, this);

    }

    private void createNotificationChannel() {
        // Notification channels exist only from Android 8.0 (API 26), so older versions skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            NotificationChannel channelChat = notificationManager.getNotificationChannel("TXM_NOTIFICATION_CHANNEL_ID");

            // The old channel id is removed if present, so no notifications are posted to it any
            // more.
            if(channelChat != null){
                notificationManager.deleteNotificationChannel("TXM_NOTIFICATION_CHANNEL_ID");
            }
            List<NotificationChannel> mChannelList = new ArrayList<>();
            mChannelList.add(createNotificationChannel(getApplicationContext().getString(R.string.notificacoesProgramadas), getApplicationContext().getString(R.string.notificacoes_gerais_desc), "MCH_VALOR_SOLICITACAO_PROGRAMADA_CHANNEL_ID", NotificationManager.IMPORTANCE_HIGH, true));
            mChannelList.add(createNotificationChannel(getApplicationContext().getString(R.string.notificacoes_gerais), getApplicationContext().getString(R.string.notificacoes_gerais_desc), "MCH_NOTIFICATION_CHANNEL_ID", NotificationManager.IMPORTANCE_HIGH, false));
            mChannelList.add(createNotificationChannel(getApplicationContext().getString(R.string.notificacao_status), getApplicationContext().getString(R.string.notificacao_status_desc), "MCH_SOLICITACAO_STATUS_CHANNEL_ID", NotificationManager.IMPORTANCE_DEFAULT, true));

            // Creating a channel whose id already exists does not duplicate it, so this can run on
            // every launch.
            notificationManager.createNotificationChannels(mChannelList);
        }
    }

    /**
     * Every channel has badges off, lights on and private lockscreen visibility; only the name,
     * description, id, importance and vibration vary, for example the status channel uses default
     * importance with vibration on.
     */
    private NotificationChannel createNotificationChannel(String title, String description, String id, int importance, boolean vibration){
        NotificationChannel mChannel = new NotificationChannel(id, title, importance);
        mChannel.setShowBadge(false);
        mChannel.setDescription(description);
        mChannel.enableLights(true);
        mChannel.enableVibration(vibration);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        return mChannel;
    }

    /**
     * Synchronized lazy creation so callers on different threads share one instance;
     * BaseFragmentActivity fetches it in onCreate.
     */
    public synchronized FirebaseAnalytics getDefaultFirebaseAnalyticsInstance() {
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }
        return mFirebaseAnalytics;
    }

    /**
     * Returns null if called before onCreate has created the tracker.
     */
    public Activity getActiveActivity(){
        if(activityManager != null){
            return activityManager.getActiveActivity();
        }
        return null;
    }

    @Override
    public void onMapsSdkInitialized(@NonNull MapsInitializer.Renderer renderer) {
        switch (renderer) {
            case LATEST:
                Log.d("MapsDemo", "The latest version of the renderer is used.");
                break;
            case LEGACY:
                Log.d("MapsDemo", "The legacy version of the renderer is used.");
                break;
        }
    }
}
