/*
 * Builds a full-screen steps modal from a serialized PassosModalObj: a title and two descriptions
 * on top, one numbered row per step, and up to two action buttons. An empty text hides its view,
 * so each part appears only when the data has it. Either action button finishes with RESULT_OK and
 * one boolean extra naming the button pressed; the close button finishes without setting a result.
 */
package br.com.evtetix.passenger.drivermachine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.evtetix.passenger.drivermachine.obj.PassosModalObj;
import br.com.evtetix.passenger.drivermachine.util.StyleUtil;
import br.com.evtetix.passenger.drivermachine.util.Util;

/**
 * Full-screen modal with a title, descriptions and numbered steps (extra DADOS_ALIMENTAR_TELA, a
 * PassosModalObj). Its two buttons close it with the result extra PRESSIONOU_ACAO_POSITIVA or
 * PRESSIONOU_ACAO_NEGATIVA set to true.
 */
public class PassosFullScreenModalActivity extends BaseFragmentActivity {

    public static final String DADOS_ALIMENTAR_TELA = "DADOS_ALIMENTAR_TELA";
    public static final String PRESSIONOU_ACAO_POSITIVA = "PRESSIONOU_ACAO_POSITIVA";
    public static final String PRESSIONOU_ACAO_NEGATIVA = "PRESSIONOU_ACAO_NEGATIVA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passos_full_screen_modal);

        PassosModalObj dados = (PassosModalObj) getIntent().getSerializableExtra(DADOS_ALIMENTAR_TELA);
        // A missing extra falls back to a fresh object, so the code below never dereferences null.
        if (dados == null) {
            dados = new PassosModalObj();
        }

        setTexto(R.id.txtPassosTitulo, dados.getTitulo());
        setTexto(R.id.txtPassosDescricaoPrimaria, dados.getDescricaoPrimaria());
        setTexto(R.id.txtPassosDescricaoSecundaria, dados.getDescricaoSecundaria());

        LinearLayout layPassos = findViewById(R.id.layPassos);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Steps are numbered from 1 in list order, so the third step gets the label 3.
        int numero = 1;
        for (PassosModalObj.PassosObj passo : dados.getPassos()) {
            View linha = inflater.inflate(R.layout.item_passo, layPassos, false);
            ((TextView) linha.findViewById(R.id.txtNumeroPasso)).setText(String.valueOf(numero++));
            ((TextView) linha.findViewById(R.id.txtDescricaoPasso)).setText(passo.getDescricao());
            TextView txtSubdescricao = linha.findViewById(R.id.txtSubdescricaoPasso);
            // A step without a subdescription hides that line instead of leaving empty space.
            if (Util.ehVazio(passo.getSubdescricao())) {
                txtSubdescricao.setVisibility(View.GONE);
            } else {
                txtSubdescricao.setText(passo.getSubdescricao());
            }
            layPassos.addView(linha);
        }

        Button btnAcaoPositiva = findViewById(R.id.btnAcaoPositiva);
        Button btnAcaoNegativa = findViewById(R.id.btnAcaoNegativa);
        // Only the positive button gets the text contrast correction.
        StyleUtil.corrigirContrasteTextoButton(this, btnAcaoPositiva);
        configurarBotao(btnAcaoPositiva, dados.getAcaoPositivaTitulo(), PRESSIONOU_ACAO_POSITIVA);
        configurarBotao(btnAcaoNegativa, dados.getAcaoNegativaTitulo(), PRESSIONOU_ACAO_NEGATIVA);

        findViewById(R.id.btnFecharPassos).setOnClickListener(v -> finish());
    }

    private void setTexto(int id, String texto) {
        TextView txt = findViewById(id);
        if (Util.ehVazio(texto)) {
            txt.setVisibility(View.GONE);
        } else {
            txt.setText(texto);
        }
    }

    private void configurarBotao(Button botao, String titulo, final String extra) {
        // A button with an empty title is hidden and gets no listener.
        if (Util.ehVazio(titulo)) {
            botao.setVisibility(View.GONE);
            return;
        }
        botao.setText(titulo);
        botao.setOnClickListener(v -> {
            Intent data = new Intent();
            data.putExtra(extra, true);
            // Callers learn which action was chosen by checking which of the two keys is true.
            setResult(RESULT_OK, data);
            finish();
        });
    }
}
