package br.com.evtetix.passenger.drivermachine.screengrab;

import android.app.Activity;
import android.os.Bundle;

import br.com.evtetix.passenger.drivermachine.R;

/**
 * Screen opened by ChooseActivity with INTENT_ABRIR_SCREENGRAB (screenshot runs): shows the app
 * name only.
 */
public class ScreengrabActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screengrab);
    }
}
