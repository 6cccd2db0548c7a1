/*
 * Foreground Android service that keeps polling ride details while a passenger request is active.
 * onCreate reads the stored request's status message, prepares the horn sound and starts in the
 * foreground with a silent ongoing notification. run loops until stop is set. Each pass gets a new
 * executor from FactoryPollingService, executes it, counts consecutive passes that see the
 * NAO_ATENDIDO status, and then sleeps for the executor's interval. updateNotification reposts the
 * same notification ID with new text and optional sound and vibration.
 */
package br.com.evtetix.passenger.drivermachine.obj.GCM;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.GCM.Polling.FactoryPollingService;
import br.com.evtetix.passenger.drivermachine.obj.GCM.Polling.ServiceExecutor;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.evtetix.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.passageiro.MainPassageiroActivity;
import br.com.evtetix.passenger.drivermachine.util.CrashUtil;
import br.com.evtetix.passenger.drivermachine.util.ManagerUtil;
import br.com.evtetix.passenger.drivermachine.util.Util;

public class SolicitacaoPollingService extends PollingService {
    /**
     * Bound clients in the same package can reach this instance directly through getService.
     */
    private final IBinder mBinder = new SolicitacaoPollingBinder();

    /**
     * Used by both startForeground and updateNotification, so updates replace the foreground
     * notification.
     */
    public static final int POLLING_SERVICE_ID = 204;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class SolicitacaoPollingBinder extends Binder {
        SolicitacaoPollingService getService() {
            return SolicitacaoPollingService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        SolicitacaoSetupObj solSetup = SolicitacaoSetupObj.carregar(this);
        String mensagem = null;
        // If the request or its status is missing, mensagem stays null and the notification shows
        // no text.
        if(solSetup.getSolicitacao() != null && solSetup.getSolicitacao().getStatusSolicitacao() != null){
            mensagem = solSetup.getSolicitacao().getStatusSolicitacao().getMensagem_clienteCorreta();
        }
        ManagerUtil.prepararSomHorn(this);

        // From Android Q onward, the foreground service type is passed explicitly, here as data
        // sync.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(POLLING_SERVICE_ID, createNotification(mensagem, false, false), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            startForeground(POLLING_SERVICE_ID, createNotification(mensagem, false, false));
        }
    }

    @Override
    public void run() {
        // count holds consecutive passes in NAO_ATENDIDO. Once it reaches maxExecutionWhenTimeout,
        // the first execute in each pass is skipped.
        long count = 0;
        int maxExecutionWhenTimeout = 4;

        while (!stop) {
            try {
                ServiceExecutor se = FactoryPollingService.getInstance().getService(SolicitacaoPollingService.this);

                // Trace: while the status stays NAO_ATENDIDO, passes 1 to 4 execute, with count
                // going from 0 to 4, and from pass 5 on no poll is sent. When the status changes,
                // one extra execute runs if count was above zero, and count resets. A pass that
                // sees the change with count between 1 and 3 therefore executes twice.
                if (count < maxExecutionWhenTimeout && se != null) {
                    se.execute();
                }
                // Verificar tempo do status NAO_ATENDIDO
                String statusAtual = SolicitacaoSetupObj.carregar(this).getSolicitacao().getStatusSolicitacao().getStatus();
                // The status is reloaded from storage on every pass. A null request or status
                // throws here, and the outer catch then ends the loop unless keepRunning is set.
                if (StatusSolicitacaoEnum.NAO_ATENDIDO.getData().equals(statusAtual)) {
                    count += 1;
                } else {
                    if (count > 0 && se != null) {
                        se.execute();
                    }
                    count = 0;
                }

                try {
                    // Sleeps for the executor's interval, which defaults to 10000 ms. An interrupt
                    // from stopService lands in the catch below.
                    Thread.sleep(se.getTimeWaitingNextPolling());
                } catch (Throwable e) {
                    CrashUtil.logException(e);
                    // This fallback wait is only 10 milliseconds, because Thread.sleep takes
                    // milliseconds. An interrupt during it goes to the outer catch.
                    long tempoEsperar = 10;

                    Thread.sleep(tempoEsperar);
                }
            } catch (Throwable e) {
                CrashUtil.logException(e);
                // Unless keepRunning is set, any error ends the loop by setting stop.
                if(!keepRunning){
                    stop = true;
                }
            }
        }
        // Clears the thread reference once the loop has ended.
        t = null;
    }

    /**
     * Builds the ongoing notification, which opens MainPassageiroActivity in a new task with the
     * login extra. The icon follows the app variant reported by the Util checks.
     */
    private Notification createNotification(String mensagem, boolean colocarNaBarraNotificacao, boolean tocarSomNotificacao){
        Intent notificationIntent = new Intent(this, MainPassageiroActivity.class);
        notificationIntent.putExtra(MessageController.CHAMAR_LOGIN, true);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        int icon = R.drawable.ic_taxi_white_24;
        if(Util.isTaxiExecutivo(this)){
            icon = R.drawable.ic_carro_white_24;
        }else if(Util.isMotoTaxi(this)){
            icon = R.drawable.ic_moto_machine_white_24;
        }

        // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions.
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing one with request code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The channel ID is a fixed string, and on Android O and later the channel must already
        // exist for the notification to show.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "MCH_SOLICITACAO_STATUS_CHANNEL_ID")
                .setSmallIcon(icon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                .setContentTitle(getString(R.string.app_name))
                .setAutoCancel(false)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(mensagem))
                .setContentText(mensagem)
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setOngoing(true);

        // The notification makes sound or vibrates only when colocarNaBarraNotificacao is true.
        // The horn sound also requires tocarSomNotificacao.
        if(colocarNaBarraNotificacao){
            // Ativos o som da notificação
            notificationBuilder.setSilent(false);
            if(tocarSomNotificacao){
                notificationBuilder.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.horn));
            }

            // Configura para aparecer no lock screen
            notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
            // The values alternate wait and vibrate times in milliseconds, starting with a 100 ms
            // wait.
            notificationBuilder.setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        }else{
            notificationBuilder.setSilent(true);
        }
        return notificationBuilder.build();
    }

    /**
     * Reposting under POLLING_SERVICE_ID replaces the foreground notification instead of adding a
     * second one.
     */
    public void updateNotification(String mensagem, boolean colocarNaBarraNotificacao, boolean tocarSomNotificacao){
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
        mNotificationManager.notify(POLLING_SERVICE_ID, createNotification(mensagem, colocarNaBarraNotificacao, tocarSomNotificacao));
    }
}
