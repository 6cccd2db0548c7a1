/*
 * Static wrappers that each forward one platform call: creating a notification channel, fetching a
 * system service by class, setting a scroll listener on a NestedScrollView, and starting a
 * foreground service with a service type. Each sits under a RequiresApi level: O for the class, M
 * and Q on two of the methods. Callers must check SDK_INT before invoking any of them.
 */
package br.com.evtetix.passenger.drivermachine.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.os.Build;
import android.view.View;

import androidx.annotation.RequiresApi;
import androidx.core.widget.NestedScrollView;

import br.com.evtetix.passenger.drivermachine.CustomApplication;
import br.com.evtetix.passenger.drivermachine.obj.GCM.SolicitacaoPollingService;

@RequiresApi(Build.VERSION_CODES.O)
public final class ApiHelper {
    public static NotificationChannel createNotificationChannel(String channelId, CharSequence channelTitle, int importance) {
        return new NotificationChannel(channelId, channelTitle, importance);
    }

    /**
     * The Class-based Context.getSystemService overload exists only from API 23.
     */
    public static Object getSystemService(CustomApplication customApplication, Class notificationManagerClass) {
        return customApplication.getSystemService(notificationManagerClass);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public static void setOnScrollChangeListener(NestedScrollView nestedScroll, View.OnScrollChangeListener onScrollChangeListener) {
        nestedScroll.setOnScrollChangeListener(onScrollChangeListener);
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static void startForeground(SolicitacaoPollingService solicitacaoPollingService, int NOTIFICATION_ID, Notification noti, int foregroundServiceType) {
        solicitacaoPollingService.startForeground(NOTIFICATION_ID, noti, foregroundServiceType);
    }
}
