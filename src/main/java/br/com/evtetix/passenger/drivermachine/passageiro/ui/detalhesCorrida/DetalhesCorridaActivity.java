/*
 * Hosts DetalhesCorridaFragment in R.id.container and wires the shared header. On first creation
 * it adds a new fragment with commitNow, so the fragment is attached before onCreate continues.
 * After recreation the fragment manager has already restored the fragment and the activity only
 * looks it up again. The header's back button finishes with a fade.
 */
package br.com.evtetix.passenger.drivermachine.passageiro.ui.detalhesCorrida;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import br.com.evtetix.passenger.drivermachine.BaseFragmentActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.util.CrashUtil;

public class DetalhesCorridaActivity extends BaseFragmentActivity {

    DetalhesCorridaFragment detalhesCorridaFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detalhes_corrida_activity);

        if (savedInstanceState == null) {
            detalhesCorridaFragment = DetalhesCorridaFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, detalhesCorridaFragment)
                    .commitNow();
        } else {
            try
            {
                // If the lookup or cast fails, the exception is logged and the field stays null.
                detalhesCorridaFragment = (DetalhesCorridaFragment) getSupportFragmentManager().findFragmentById( R.id.container );
            }
            catch (Exception e )
            {
                CrashUtil.logException(e);
            }
        }

        TextView txtHeader = findViewById( R.id.txtHeader );
        txtHeader.setText( R.string.detalhes );

        Button btnBackHeader = findViewById( R.id.btnBackHeader );
        btnBackHeader.setOnClickListener(
                v -> {
                    finish();
                    // Calling this right after finish() applies the fade animations to this exit
                    // instead of the default transition.
                    overridePendingTransition( R.anim.anim_fade_in, R.anim.anim_fade_out );
                }
        );
    }
}
