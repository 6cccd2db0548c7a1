/*
 * Entry screen that routes and closes itself: it opens the screengrab activity when the intent
 * asks for it, shows an offline notice and finishes when the device has no connection, and
 * otherwise refreshes the push token if the stored version differs before opening SplashActivity.
 */
package br.com.evtetix.passenger.drivermachine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.evtetix.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.evtetix.passenger.drivermachine.screengrab.ScreengrabActivity;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;
import br.com.evtetix.passenger.drivermachine.util.ManagerUtil;
import br.com.evtetix.passenger.drivermachine.util.Util;

import java.io.Serializable;

public class ChooseActivity
        extends BaseFragmentActivity{

    public static final String INTENT_ABRIR_SCREENGRAB = "INTENT_ABRIR_SCREENGRAB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose);
        // The return after finish keeps the connectivity and version checks from running on this
        // path.
        if (getIntent().getBooleanExtra(ChooseActivity.INTENT_ABRIR_SCREENGRAB, false)) {
            startActivity(new Intent(this, ScreengrabActivity.class));
            finish();
            return;
        }
        if (!ManagerUtil.isDeviceOnline(this)) {
            Util.showMessageAviso(this, R.string.deviceNotOnline, new ICallback() {
                @Override
                public void callback(String nome, Serializable object) {
                    finish();
                }
            });
        } else {
            FcmConfigObj fcmConfigObj = FcmConfigObj.carregar(this);
            int version = fcmConfigObj.getVersion();
            int currentVersion = ManagerUtil.getAppVersionCode(this);
            // A stored version of 0 skips the refresh; any other mismatch triggers it, for example
            // stored 1037 against current code 1038.
            if(version > 0 && version != currentVersion){
                ManagerUtil.refreshPushToken(this);
            }
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
    }

    /**
     * Sets the navbar title to the app name and hides the header message area and the menu button.
     */
    private void inicializarView() {
        TextView txtTitulo = findViewById(R.id.txtNavBarNomeCentral);
        txtTitulo.setText(R.string.app_name);
        findViewById(R.id.layHeaderMensagem).setVisibility(View.GONE);

        ImageButton imgbutton = findViewById(R.id.imgHeaderMenu);
        imgbutton.setVisibility(View.GONE);

    }
}
