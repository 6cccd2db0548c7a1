/*
 * Lists the client's saved cards from the locally stored card object. One TextView is built in
 * code for each card, with a pending tag added when the card is pending. An empty text shows when
 * there are none, and nothing is fetched here.
 */
package br.com.evtetix.passenger.drivermachine.passageiro;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.evtetix.passenger.drivermachine.BaseFragmentActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteCartoesObj;
import br.com.evtetix.passenger.drivermachine.util.ManagerUtil;

/**
 * The client's saved cards, as stored from the login (ClienteCartoesObj).
 */
public class MeusCartoesActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_meus_cartoes);

        ManagerUtil.setStatusBarTransparente(this, false);

        ((TextView) findViewById(R.id.layModalTitle)).setText(R.string.meus_cartoes_titulo);
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(view -> onBackPressed());

        LinearLayout layCartoes = findViewById(R.id.layCartoes);
        // The array is iterated directly, so the stored object must return a non-null array.
        ClienteCartoesObj.CartaoObj[] cartoes = ClienteCartoesObj.getInstance(this).getCartoes();
        for (ClienteCartoesObj.CartaoObj cartao : cartoes) {
            TextView txt = new TextView(this);
            // The padding is in pixels; setTextSize with a single float argument uses sp.
            txt.setPadding(0, 24, 0, 24);
            txt.setTextSize(16);
            String texto = getString(R.string.meus_cartoes_cartao, cartao.getOperadora(), cartao.getUltimos_digitos());
            // Pending cards get the pending label appended after a space.
            txt.setText(cartao.isPendente() ? texto + " " + getString(R.string.meus_cartoes_pendente) : texto);
            layCartoes.addView(txt);
        }
        // The empty text follows the array length; zero cards show it.
        findViewById(R.id.txtVazio).setVisibility(cartoes.length == 0 ? View.VISIBLE : View.GONE);
    }
}
