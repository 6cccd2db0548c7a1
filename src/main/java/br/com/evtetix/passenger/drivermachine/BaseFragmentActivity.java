/*
 * Base activity that applies the client's stored app color as theme, watches connectivity, tracks
 * pause and resume state and handles forced logout. onCreate loads the client setup, sets the
 * theme, creates the handler that both logout methods and the network callback post to, and
 * registers a connectivity receiver built around this activity. onResume refreshes the shared
 * resume flags, tags crash reports with the screen name, runs a pending forced logout and restarts
 * the activity if the stored color changed since onCreate. Subclasses must call super.onCreate
 * before using handler or logout.
 */
package br.com.evtetix.passenger.drivermachine;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import br.com.evtetix.passenger.drivermachine.obj.GCM.INetworkStatusChangeReceiver;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ConnectivityObj;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;
import br.com.evtetix.passenger.drivermachine.util.CheckApp;
import br.com.evtetix.passenger.drivermachine.util.CrashUtil;
import br.com.evtetix.passenger.drivermachine.util.LogCorrida;
import br.com.evtetix.passenger.drivermachine.util.ManagerUtil;
import br.com.evtetix.passenger.drivermachine.util.Util;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.Serializable;

/**
 * Esta classe define o comportamento e posicionamento padrão dos componentes essenciais da tela.
 */
public abstract class BaseFragmentActivity
        extends FragmentActivity
        implements INetworkStatusChangeReceiver {

    protected FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Static, so shared by every screen: true when the previously resumed screen was a different
     * activity instance.
     */
    protected static boolean resumedfromOtherActivity;
    /**
     * Static flag shared by all subclasses; onPause sets it and onResume clears it, so it stays
     * true from one screen pausing until the next resumes.
     */
    protected static boolean isBackground;
    private boolean mDestroyed;
    protected boolean isPaused = false;

    protected Handler handler;
    private static Activity lastActivity;
    protected ConnectivityObj connObj;
    private ClienteSetupObj clienteSetupObj;
    /**
     * Color captured in onCreate; onResume compares it with the stored color to decide on a
     * restart.
     */
    String corAtual = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.clienteSetupObj = ClienteSetupObj.carregar(this);
        // Set here, before subclasses call setContentView after this super call, so their layouts
        // inflate with the client's theme.
        setTheme(this.clienteSetupObj.getCorAppTheme(this));
        corAtual = this.clienteSetupObj.getCorApp();

        handler = new Handler();

        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        NetworkStateReceiver networkStateReceiver = new NetworkStateReceiver(this);
        this.registerReceiver(networkStateReceiver, intentFilter);
        mFirebaseAnalytics = ((CustomApplication) getApplication()).getDefaultFirebaseAnalyticsInstance();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CheckApp.setRunning(false);
        isBackground = true;
        isPaused = true;
        if (StatusSolicitacaoEnum.isSolicitacaoAtiva(BaseFragmentActivity.this)) {
            LogCorrida.getInstance().registrarMensagem(BaseFragmentActivity.this, this.getClass().getSimpleName() + " - onPause()");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CheckApp.setRunning(true);

        isPaused = false;
        isBackground = false;
        // Evaluated before lastActivity is overwritten: the first resume in the process gives
        // false, and resuming the same instance again also gives false.
        resumedfromOtherActivity = lastActivity != null && lastActivity != BaseFragmentActivity.this;
        lastActivity = BaseFragmentActivity.this;


        if (StatusSolicitacaoEnum.isSolicitacaoAtiva(BaseFragmentActivity.this)) {
            LogCorrida.getInstance().registrarMensagem(BaseFragmentActivity.this, this.getClass().getSimpleName() + " - onResume()");
        }
        if (this.clienteSetupObj == null) {
            this.clienteSetupObj = ClienteSetupObj.carregar(this);
        }
        this.connObj = ConnectivityObj.getInstance(this, true);

        ImageView imgNavBar = findViewById(R.id.imgNavbar);

        if (clienteSetupObj.isForceLogout()) {
            // The flag is cleared on the loaded setup before the message is shown, so a later
            // resume of this object does not show it again.
            clienteSetupObj.setForceLogout(false);
            logout(this.clienteSetupObj.getMessageLogout());
        }
        String appKey = Util.getAppKey(BaseFragmentActivity.this);
        // Takes the text from the third character up to the first hyphen, or to the end when there
        // is none; for example a key XXabc-1 gives abc for the Screen crash key.
        int posicao = appKey.indexOf("-");
        if (posicao < 0) {
            posicao = appKey.length();
        }
        CrashUtil.setString("Screen", appKey.substring(2, posicao) + " - " + this.getClass().getSimpleName());
        if (corAtual != null && !corAtual.equalsIgnoreCase(this.clienteSetupObj.getCorApp())) {
            // Finishing and starting the same intent with zero transitions recreates the screen
            // under the new theme without a visible animation.
            finish();
            overridePendingTransition(0, 0);
            startActivity(getIntent());
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public boolean isDestroyed() {
        return mDestroyed;
    }


    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so isDestroyed already reports true during teardown;
        // networkStatusChangeCallback checks it before posting.
        mDestroyed = true;
        super.onDestroy();
    }

    protected String getActivityName() {
        return this.getClass().getSimpleName();
    }

    protected void logout() {
        final Context ctx = this;
        handler.post(new Runnable() {
            @Override
            public void run() {
                ClienteSetupObj.doLogout(ctx);

            }
        });
    }

    /**
     * Shows the message first and only posts the logout once the user dismisses it and the
     * callback fires.
     */
    protected void logout(String messageText){
        final Context ctx = BaseFragmentActivity.this;
        Util.showMessageAviso(BaseFragmentActivity.this, messageText, new ICallback() {
            @Override
            public void callback(String nome, Serializable object) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ClienteSetupObj.doLogout(ctx);
                    }
                });
            }
        });
    }

    @Override
    public void networkStatusChangeCallback(Boolean isConnected) {
        TextView textView = findViewById(R.id.txtSemInternet);
        // The view lookup and lifecycle checks run on the calling thread; the visibility and
        // status bar change are posted to the handler created in onCreate on the main thread.
        if (!isDestroyed() && !isFinishing() && textView != null) {

            handler.post(() -> {

                final int newVisibility = isConnected ? View.GONE : View.VISIBLE;
                textView.setVisibility(newVisibility);

                if (isConnected) {
                    ManagerUtil.setStatusBarColorida(this);
                } else {
                    ManagerUtil.setStatusBarVermelha(this);
                }

            });
        }
    }

    public boolean isBackground() {
        return isBackground;
    }

}
