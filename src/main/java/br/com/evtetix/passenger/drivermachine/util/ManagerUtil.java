/*
 * Standalone static helpers that read system services or package data on each call and keep no
 * state of their own. refreshPushToken gets the Firebase token asynchronously and passes it to
 * salvarPushToken, which stores it with the version code. The three status-bar methods share
 * setStatusBarCor's window flag setup, and both the marker icon and the colored status bar take
 * the theme's primary color from StyleUtil.
 */
package br.com.evtetix.passenger.drivermachine.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioAttributes;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.shared.FcmConfigObj;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.List;
import java.util.Locale;

/**
 * Ajudas ligadas ao aparelho: conexão, versão, permissões, barra de status, teclado.
 */
public class ManagerUtil {

    /**
     * Request code for the camera permission prompt; the activity's permission result callback
     * receives this value.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 15;
    private static final String CANAL_STATUS = "MCH_SOLICITACAO_STATUS_CHANNEL_ID";

    private ManagerUtil() {
    }

    public static boolean isDeviceOnline(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // No active network gives null and therefore false; a network that exists but is not
        // connected is also false.
        android.net.NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** O app tem um processo em primeiro plano. */
    public static boolean isApplicationInForeground(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // When the process list is missing, the answer comes from CheckApp.isRunning instead.
        List<ActivityManager.RunningAppProcessInfo> processos = am == null ? null : am.getRunningAppProcesses();
        if (processos == null) {
            return CheckApp.isRunning();
        }
        for (ActivityManager.RunningAppProcessInfo p : processos) {
            // The process must be in the foreground and named exactly after the package, so a
            // secondary process such as "package:name" does not count.
            if (p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && ctx.getPackageName().equals(p.processName)) {
                return true;
            }
        }
        // No matching process still defers to CheckApp.isRunning, so the result is true when
        // either check says so.
        return CheckApp.isRunning();
    }

    public static int getAppVersionCode(Context ctx) {
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 when the package cannot be found.
            return 0;
        }
    }

    public static String getAppVersion(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Empty string when the package cannot be found.
            return "";
        }
    }

    /**
     * Pede ao Firebase Messaging o token de push e o guarda com a versão atual do app. Sem o
     * Firebase configurado (FirebaseApp não inicializado) a falha vai para o CrashUtil e fica o
     * token guardado.
     */
    public static void refreshPushToken(Context ctx) {
        final Context app = ctx.getApplicationContext();
        try {
            // The token arrives later in the listener; only the application context is captured.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    salvarPushToken(app, task.getResult());
                } else {
                    CrashUtil.logException(task.getException());
                }
            });
        } catch (IllegalStateException e) {
            CrashUtil.logException(e);
        }
    }

    /** Guarda o token de push (vai como user_id nas requisições) com a versão atual do app. */
    public static void salvarPushToken(Context ctx, String token) {
        FcmConfigObj fcm = FcmConfigObj.carregar(ctx);
        fcm.setToken(token);
        // The stored version is getAppVersionCode, which is 0 if the package lookup fails.
        fcm.setVersion(getAppVersionCode(ctx));
        fcm.salvar(ctx);
    }

    /** Garante o canal de notificação de status com o som de buzina (Android 8+). */
    public static void prepararSomHorn(Context ctx) {
        // Notification channels exist only from API 26, so older systems skip this.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        // An existing channel is reused; otherwise one is built with default importance.
        NotificationChannel canal = nm.getNotificationChannel(CANAL_STATUS);
        if (canal == null) {
            canal = new NotificationChannel(CANAL_STATUS, ctx.getString(R.string.notificacao_status), NotificationManager.IMPORTANCE_DEFAULT);
            canal.setDescription(ctx.getString(R.string.notificacao_status_desc));
        }
        // android.resource URI made of the package name and the numeric id of the raw horn
        // resource.
        Uri som = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + ctx.getPackageName() + "/" + R.raw.horn);
        canal.setSound(som, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
        nm.createNotificationChannel(canal);
    }

    public static void abrirAvaliacaoLoja(Activity activity) {
        String pacote = activity.getPackageName();
        try {
            // The market: scheme opens the store app; without one to handle it, the browser URL is
            // opened instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pacote)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pacote)));
        }
    }

    /** Abre a tela de configurações do app (permissões). */
    public static void abrirDetalhesApp(Context ctx) {
        Intent it = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", ctx.getPackageName(), null));
        // NEW_TASK is set because ctx may be a context that is not an Activity.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(it);
    }

    public static boolean hasCameraPermissions(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestCameraPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
    }

    /** Marcador da posição do passageiro: um círculo na cor do app com borda branca. */
    public static BitmapDescriptor getUserPinMarkerIcon(Context ctx) {
        float d = ctx.getResources().getDisplayMetrics().density;
        // 22 dp in pixels, at least 1; at density 2.0 this gives 44 px.
        int tamanho = Math.max(1, Math.round(22 * d));
        Bitmap bmp = Bitmap.createBitmap(tamanho, tamanho, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // A full white circle is drawn, then the primary-color circle inset by 3 dp; at density
        // 2.0 the radii are 22 and 16 px, leaving a 6 px white ring.
        canvas.drawCircle(tamanho / 2f, tamanho / 2f, tamanho / 2f, paint);
        paint.setColor(StyleUtil.getThemeColorPrimary(ctx));
        canvas.drawCircle(tamanho / 2f, tamanho / 2f, tamanho / 2f - 3 * d, paint);
        return BitmapDescriptorFactory.fromBitmap(bmp);
    }

    /** Primeira letra maiúscula. */
    public static String capitalize(String texto) {
        if (texto == null || texto.isEmpty()) {
            return texto;
        }
        // Only the first character changes, using the device locale; for example "são paulo"
        // becomes "São paulo".
        return texto.substring(0, 1).toUpperCase(Locale.getDefault()) + texto.substring(1);
    }

    public static void showSoftKeyboard(Context ctx, View view) {
        if (view == null) {
            return;
        }
        // Focus is requested first because showSoftInput acts on the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Barra de status na cor do app. */
    public static void setStatusBarColorida(Activity activity) {
        setStatusBarCor(activity, StyleUtil.getThemeColorPrimary(activity));
    }

    /** Barra de status vermelha (sem conexão). */
    public static void setStatusBarVermelha(Activity activity) {
        setStatusBarCor(activity, Color.RED);
    }

    /** Barra de status transparente, com ícones escuros (claro = true) ou claros. */
    public static void setStatusBarTransparente(Activity activity, boolean iconesEscuros) {
        Window w = activity.getWindow();
        // Clearing the translucent flag and adding DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets
        // setStatusBarColor take effect.
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(Color.TRANSPARENT);
        View decor = w.getDecorView();
        // Existing visibility flags are kept and the layout is extended under the status bar.
        int flags = decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The light-status-bar flag exists only from API 23; below that the icon color is left
            // as it is.
            flags = iconesEscuros ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /**
     * Shared by the solid-color variants; unlike the transparent one, it leaves the layout flags
     * untouched.
     */
    private static void setStatusBarCor(Activity activity, int cor) {
        Window w = activity.getWindow();
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(cor);
    }
}
