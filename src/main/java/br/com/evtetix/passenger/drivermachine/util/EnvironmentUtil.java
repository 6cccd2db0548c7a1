package br.com.evtetix.passenger.drivermachine.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Dados do ambiente do app.
 */
public class EnvironmentUtil {

    private EnvironmentUtil() {
    }

    /** "Versão <nome> (<código>)". */
    public static String getAppVersionFormated(Context ctx) {
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            return "Versão " + info.versionName + " (" + ManagerUtil.getAppVersionCode(ctx) + ")";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** O servidor é o ambiente de testes (trial) quando a URL o indica. */
    public static boolean isTrial(String url) {
        return url != null && url.toLowerCase(java.util.Locale.ROOT).contains("trial");
    }
}
