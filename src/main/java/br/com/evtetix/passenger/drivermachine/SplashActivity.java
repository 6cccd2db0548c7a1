package br.com.evtetix.passenger.drivermachine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.passageiro.MainPassageiroActivity;

/**
 * Started by ChooseActivity: with a stored session it goes on to the main screen, otherwise to the
 * login.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ClienteSetupObj.carregar(this).isLogado()) {
            startActivity(new Intent(this, MainPassageiroActivity.class));
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        finish();
    }
}
