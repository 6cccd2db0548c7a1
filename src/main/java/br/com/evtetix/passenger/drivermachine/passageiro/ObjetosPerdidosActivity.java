/*
 * Loads the client's lost-object occurrences, the limit flag, the finished-ride history and an
 * optional fixed ride id from the launching intent. The occurrences are drawn as plain text rows,
 * and the report form lets the user pick a ride and send a description and phone through
 * InformarObjetoPerdidoService. solicitacaoId is the shared state: escolherCorrida (from the
 * adapter or from the fixed id) sets it and informar reads it. A successful report appends to the
 * local list and rebuilds the view. Dismissing the notice finishes the activity, and finish packs
 * the grown list back to the caller.
 */
package br.com.evtetix.passenger.drivermachine.passageiro;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.calnovan.PhoneTextWatcher;
import br.com.evtetix.passenger.drivermachine.BaseFragmentActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.json.HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson;
import br.com.evtetix.passenger.drivermachine.obj.json.InformarObjetoPerdidoObj;
import br.com.evtetix.passenger.drivermachine.obj.json.OcorrenciasObjetosPerdidosObj.OcorrenciaObjetoPerdido;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.passageiro.adapter.ResumoHistoricoSolicitacaoAdapter;
import br.com.evtetix.passenger.drivermachine.servico.InformarObjetoPerdidoService;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;
import br.com.evtetix.passenger.drivermachine.util.ManagerUtil;
import br.com.evtetix.passenger.drivermachine.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lost objects: the client's occurrences and, unless the daily limit is reached, a report on one
 * finished ride (chosen from INTENT_HISTORICO, or fixed by SOLICITACAO_ID). It always returns
 * RESULT_OK with the occurrences in INTENT_RESULT and the limit flag in RESTRICAO_ALCANCADA.
 */
public class ObjetosPerdidosActivity extends BaseFragmentActivity {

    /**
     * Starts with the intent's occurrences and grows by one on each successful report; finish
     * returns exactly this list.
     */
    private final List<OcorrenciaObjetoPerdido> ocorrencias = new ArrayList<>();
    private boolean restricaoAlcancada;
    /**
     * Never null after onCreate: an absent extra becomes an empty array, so getCorrida can always
     * loop over it.
     */
    private CorridaFinalizadaJson[] historico;
    /**
     * Null until a ride is chosen; informar refuses to send while it is null.
     */
    private String solicitacaoId;
    private LinearLayout layOcorrencias;
    private TextView txtCorridaEscolhida;
    private EditText edtDescricao, edtTelefone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_objetos_perdidos);

        ManagerUtil.setStatusBarTransparente(this, false);

        ((TextView) findViewById(R.id.layModalTitle)).setText(R.string.objetos_perdidos_titulo);
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(view -> onBackPressed());

        // Each element is cast one by one, so an element of another type throws ClassCastException
        // here.
        Object[] recebidas = (Object[]) getIntent().getSerializableExtra("INTENT_OCORRENCIAS");
        if (recebidas != null) {
            for (Object o : recebidas) {
                ocorrencias.add((OcorrenciaObjetoPerdido) o);
            }
        }
        restricaoAlcancada = getIntent().getBooleanExtra("RESTRICAO_ALCANCADA", false);
        Object[] corridas = (Object[]) getIntent().getSerializableExtra("INTENT_HISTORICO");
        // Arrays.copyOf with a target array class builds a typed array; an element that is not a
        // CorridaFinalizadaJson throws ArrayStoreException.
        historico = corridas == null ? new CorridaFinalizadaJson[0] : Arrays.copyOf(corridas, corridas.length, CorridaFinalizadaJson[].class);
        solicitacaoId = getIntent().getStringExtra("SOLICITACAO_ID");

        layOcorrencias = findViewById(R.id.layOcorrencias);
        txtCorridaEscolhida = findViewById(R.id.txtCorridaEscolhida);
        edtDescricao = findViewById(R.id.edtDescricao);
        edtTelefone = findViewById(R.id.edtTelefone);

        Typeface fonte = Util.getCustomFontMedium(this);
        // The watcher is attached before the stored phone is set, so the prefilled text also
        // passes through it.
        edtTelefone.addTextChangedListener(new PhoneTextWatcher(edtTelefone, fonte, fonte));
        edtTelefone.setText(ClienteSetupObj.carregar(this).getTelefone());

        RecyclerView recycler = findViewById(R.id.recyclerCorridas);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        // The adapter's callback is escolherCorrida, so any ride it reports replaces solicitacaoId
        // and the chosen-ride label.
        recycler.setAdapter(new ResumoHistoricoSolicitacaoAdapter(this, historico, this::escolherCorrida));
        // A report started from a ride's detail is about that ride only.
        recycler.setVisibility(solicitacaoId == null ? View.VISIBLE : View.GONE);
        findViewById(R.id.txtEscolhaCorrida).setVisibility(solicitacaoId == null ? View.VISIBLE : View.GONE);
        // A fixed id is applied through escolherCorrida even when it is not in historico; the
        // label then shows the raw id.
        if (solicitacaoId != null) {
            escolherCorrida(solicitacaoId);
        }

        findViewById(R.id.btnInformar).setOnClickListener(v -> informar());

        atualizarView();
    }

    /**
     * Stores the id first, then labels it with the ride's request date and time, or with the id
     * itself when historico has no such ride.
     */
    private void escolherCorrida(String id) {
        solicitacaoId = id;
        CorridaFinalizadaJson corrida = getCorrida(id);
        txtCorridaEscolhida.setText(getString(R.string.objetos_perdidos_corrida_escolhida,
                corrida == null ? id : Util.formataDiaMesAnoHoraMinuto(corrida.getData_hora_solicitacao())));
        txtCorridaEscolhida.setVisibility(View.VISIBLE);
    }

    /**
     * Linear search returning the first ride whose id equals the argument, or null; id must be
     * non-null because equals is called on it.
     */
    private CorridaFinalizadaJson getCorrida(String id) {
        for (CorridaFinalizadaJson c : historico) {
            if (id.equals(c.getId())) {
                return c;
            }
        }
        return null;
    }

    /**
     * Clears the container first, so repeated calls never duplicate rows. restricaoAlcancada is
     * only read from the intent, so the form's visibility never changes while the screen is open.
     */
    private void atualizarView() {
        layOcorrencias.removeAllViews();
        for (OcorrenciaObjetoPerdido o : ocorrencias) {
            TextView txt = new TextView(this);
            // Padding values are in pixels, since setPadding takes raw pixels.
            txt.setPadding(0, 8, 0, 8);
            txt.setText(getString(R.string.objetos_perdidos_ocorrencia, o.getDescricao(), getString(o.getStatusLabel()), Util.getDataFormatada(o.getData())));
            layOcorrencias.addView(txt);
        }
        findViewById(R.id.txtLabelOcorrencias).setVisibility(ocorrencias.isEmpty() ? View.GONE : View.VISIBLE);
        findViewById(R.id.txtRestricao).setVisibility(restricaoAlcancada ? View.VISIBLE : View.GONE);
        findViewById(R.id.layInformar).setVisibility(restricaoAlcancada ? View.GONE : View.VISIBLE);
    }

    /**
     * Validation order: a ride must be chosen first, then a description; the description is
     * trimmed, so whitespace alone counts as empty.
     */
    private void informar() {
        final String descricao = edtDescricao.getText().toString().trim();
        if (solicitacaoId == null) {
            Util.showMessageAviso(this, R.string.objetos_perdidos_escolha_corrida);
            return;
        }
        if (descricao.isEmpty()) {
            Util.showMessageAviso(this, R.string.objetos_perdidos_descricao_vazia);
            return;
        }

        final CorridaFinalizadaJson corrida = getCorrida(solicitacaoId);
        final InformarObjetoPerdidoObj obj = new InformarObjetoPerdidoObj();
        obj.setCliente_id(ClienteSetupObj.carregar(this).getClienteID());
        obj.setSolicitacao_id(solicitacaoId);
        obj.setDescricao(descricao);
        // The phone is sent as the field's text, without trimming.
        obj.setTelefone_contato(edtTelefone.getText().toString());
        // The reported date is the ride's request time, or null when the ride is not in historico.
        obj.setData_informada(corrida == null ? null : corrida.getData_hora_solicitacao());

        InformarObjetoPerdidoService service = new InformarObjetoPerdidoService(this, new ICallback<InformarObjetoPerdidoObj>() {
            @Override
            public void callback(String erro, InformarObjetoPerdidoObj resposta) {
                // Only the success path acts. The occurrence comes from the response or, when it
                // carries none, is built locally with no id, STATUS_ABERTO and the fields that
                // were sent.
                if (Util.ehVazio(erro) && resposta != null) {
                    ocorrencias.add(resposta.getResponse() != null ? resposta.getResponse()
                            : new OcorrenciaObjetoPerdido(null, descricao, OcorrenciaObjetoPerdido.STATUS_ABERTO,
                            obj.getTelefone_contato(), obj.getData_informada(), obj.getSolicitacao_id()));
                    edtDescricao.setText("");
                    atualizarView();
                    // finish runs only once the notice is dismissed, so the returned list already
                    // includes the new occurrence.
                    Util.showMessageAviso(ObjetosPerdidosActivity.this, R.string.objetos_perdidos_informado, (e, o) -> finish());
                }
            }
        });

        // A false return from enviar is treated as having no connection.
        if (!service.enviar(obj)) {
            Util.showMessageAviso(this, R.string.internetNOK);
        }
    }

    /**
     * Any call to finish returns RESULT_OK with the current list and flag, whether or not a report
     * was sent.
     */
    @Override
    public void finish() {
        Intent data = new Intent();
        // toArray with a typed array, so the receiver gets an OcorrenciaObjetoPerdido[] rather
        // than an Object[].
        data.putExtra("INTENT_RESULT", ocorrencias.toArray(new OcorrenciaObjetoPerdido[0]));
        data.putExtra("RESTRICAO_ALCANCADA", restricaoAlcancada);
        setResult(RESULT_OK, data);
        super.finish();
    }
}
