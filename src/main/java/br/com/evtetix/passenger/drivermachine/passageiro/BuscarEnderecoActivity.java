/*
 * Lets the user pick an address from Places autocomplete suggestions or from past destinations.
 * Typing goes through configurarCampo and buscar, which delay the query on handler by 400 ms and
 * show the suggestion list once the trimmed text has at least three characters; shorter text
 * brings the history back. Both lists end in onEnderecoEscolhido, which takes one of three exits:
 * a result for the calling activity, a new origin for MainPassageiroActivity, or a saved new
 * request whose stop is the chosen destination. Subclasses can change the layout and the view
 * setup through the protected methods.
 */
package br.com.evtetix.passenger.drivermachine.passageiro;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import br.com.calnovan.google.PlaceAutocompleteAdapter;
import br.com.calnovan.google.PlacesAutocompleteRequest;
import br.com.evtetix.passenger.drivermachine.BaseFragmentActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.gps.GPSDataObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteHistoricoObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.telas.DadosEnderecoObj;
import br.com.evtetix.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.evtetix.passenger.drivermachine.util.LocationGooglePlayRetriever;
import br.com.evtetix.passenger.drivermachine.util.Util;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Busca de um endereço: sugestões do Places enquanto se digita e, com o campo vazio, os destinos do
 * histórico. Aberta para resultado (AlterarPercursoActivity, ChamarTaxiActivity), devolve
 * RESULT_OK com EXTRA_ENDERECO_SERIALIZED; aberta pela tela principal, segue o pedido.
 */
public class BuscarEnderecoActivity extends BaseFragmentActivity {

    /**
     * Carries the EnderecoObj being edited in the launching intent, and the chosen one in the
     * result intent.
     */
    public static final String EXTRA_ENDERECO_SERIALIZED = "EXTRA_ENDERECO_SERIALIZED";
    /**
     * Boolean extra. When true and the screen was not started for a result, the choice becomes the
     * new origin on the main screen.
     */
    public static final String EXTRA_FROM_MAIN_ACTIVITY = "EXTRA_FROM_MAIN_ACTIVITY";
    /** Raio das sugestões, em metros. */
    private static final int RAIO_BUSCA = 50000;
    /**
     * Queries shorter than this after trimming are not sent. For example, " ab " trims to length 2
     * and shows the history instead.
     */
    private static final int TAMANHO_MINIMO_BUSCA = 3;

    protected ClienteSetupObj cliSetupObj;
    protected PlaceAutocompleteAdapter autocompleteAdapter;
    protected ListView listAutocomplete;
    protected ListView listHistorico;
    /**
     * Backs listHistorico by position. carregarHistorico builds the rows in this list's order, so
     * the click handler maps a row index straight to its entry.
     */
    private final List<ClienteHistoricoObj.HistoricoEndereco> historico = new ArrayList<>();
    /** Enquanto true, mudar o texto de um campo não dispara busca. */
    protected boolean preenchendoCampo;
    /**
     * Last query scheduled by buscar. The runnable reads it when it fires, so only the latest text
     * is searched.
     */
    private String textoBusca = "";
    /**
     * Posted with a delay and removed on every new text change, so a request goes out only after
     * 400 ms without typing.
     */
    private final Runnable buscaRunnable = new Runnable() {
        @Override
        public void run() {
            autocompleteAdapter.updateAutocompleteResults(textoBusca, RAIO_BUSCA);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses can supply another layout through getLayoutId; it must still contain the ids
        // looked up here and in the init methods.
        setContentView(getLayoutId());
        cliSetupObj = ClienteSetupObj.carregar(this);
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> onBackPressed());
        // inicializarBusca runs before inicializarView because exibirSugestoes and
        // carregarHistorico use the adapter and lists it sets up.
        inicializarBusca();
        inicializarView();
    }

    protected int getLayoutId() {
        return R.layout.activity_buscar_endereco;
    }

    protected void inicializarView() {
        ((TextView) findViewById(R.id.layModalTitle)).setText(R.string.buscar_endereco);
        EditText edtBusca = findViewById(R.id.edtBuscaEndereco);
        EnderecoObj editado = getEnderecoEditado();
        // The address being edited is only a hint, so the field starts empty and no search fires.
        if (editado != null && !Util.ehVazio(editado.getDisplayNameResumido())) {
            edtBusca.setHint(editado.getDisplayNameResumido());
        }
        configurarCampo(edtBusca);
        edtBusca.requestFocus();
        // Starts with history near the reference point; that point is null when no valid origin or
        // GPS fix exists.
        carregarHistorico(getPosicaoReferencia());
    }

    /** Liga a lista de sugestões e a do histórico. */
    protected void inicializarBusca() {
        listAutocomplete = findViewById(R.id.listAutocomplete);
        listHistorico = findViewById(R.id.listHistorico);
        autocompleteAdapter = new PlaceAutocompleteAdapter(this, R.layout.endereco_autocomplete_row, R.id.txtAutocompleteLogradouro, null, null);
        listAutocomplete.setAdapter(autocompleteAdapter);
        listAutocomplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                escolherPlace(autocompleteAdapter.getItem(position));
            }
        });
        listHistorico.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EnderecoObj e = new EnderecoObj();
                e.copyDataFrom(BuscarEnderecoActivity.this, historico.get(position));
                onEnderecoEscolhido(e);
            }
        });
        // Starts with the history visible and the suggestions hidden.
        exibirSugestoes(false);
    }

    /** Buscas a partir do texto digitado no campo. */
    protected void configurarCampo(EditText campo) {
        campo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Text changes made while preenchendoCampo is true are ignored, so filling a field
                // from code does not trigger a search.
                if (!preenchendoCampo) {
                    buscar(s.toString());
                }
            }
        });
    }

    protected void buscar(String texto) {
        // Any pending search is cancelled first, so short or newer text never lets an older query
        // run.
        handler.removeCallbacks(buscaRunnable);
        if (texto.trim().length() < TAMANHO_MINIMO_BUSCA) {
            exibirSugestoes(false);
            return;
        }
        exibirSugestoes(true);
        textoBusca = texto.trim();
        // For example, typing "Rua" and then "Ruas" within 400 ms removes the first post, and only
        // "Ruas" is searched.
        handler.postDelayed(buscaRunnable, 400);
    }

    protected void exibirSugestoes(boolean exibir) {
        // The two lists always get opposite visibility, so exactly one of them is shown.
        autocompleteAdapter.showData(exibir);
        listAutocomplete.setVisibility(exibir ? View.VISIBLE : View.GONE);
        listHistorico.setVisibility(exibir ? View.GONE : View.VISIBLE);
    }

    /** Destinos do histórico a até 100 km da referência. */
    protected void carregarHistorico(LatLng referencia) {
        historico.clear();
        LinkedList<ClienteHistoricoObj.HistoricoEndereco> lista = ClienteHistoricoObj.getInstance(this).getSugestoesEndereco(this, referencia, 100, 0);
        // A null list leaves the history empty, so an empty list is shown.
        if (lista != null) {
            historico.addAll(lista);
        }
        List<Map<String, String>> linhas = new ArrayList<>();
        for (ClienteHistoricoObj.HistoricoEndereco h : historico) {
            DadosEnderecoObj dados = new DadosEnderecoObj();
            dados.preencherFromHistoricoObj(h);
            // Each row maps the keys l1 and l2 to the two text views of the shared row layout.
            Map<String, String> linha = new HashMap<>();
            linha.put("l1", dados.getPrimeiraLinha());
            linha.put("l2", dados.getSegundaLinha());
            linhas.add(linha);
        }
        listHistorico.setAdapter(new SimpleAdapter(this, linhas, R.layout.endereco_autocomplete_row,
                new String[]{"l1", "l2"}, new int[]{R.id.txtAutocompleteLogradouro, R.id.txtComplementoEndereco}));
    }

    /** A origem do pedido em curso, ou a última posição do GPS. */
    protected LatLng getPosicaoReferencia() {
        // Order of preference: the stored request's origin, then the shared origin instance, then
        // the GPS fix. The result is null when none of them is valid.
        EnderecoObj origem = NovaSolicitacaoSetupObj.carregar(this).getEnderecoOrigem();
        if (origem != null && origem.isValid()) {
            return origem.getLatLng();
        }
        if (EnderecoObj.getInstanceOrigem().isValid()) {
            return EnderecoObj.getInstanceOrigem().getLatLng();
        }
        GPSDataObj gps = LocationGooglePlayRetriever.getInstance(this).getGPSData();
        // Missing or invalid GPS data yields null.
        return gps == null || Util.invalidPosition(gps) ? null : new LatLng(gps.getLatitude(), gps.getLongitude());
    }

    private void escolherPlace(PlaceAutocompleteAdapter.PlaceAutocomplete place) {
        if (place == null) {
            return;
        }
        // Details arrive in a callback, which returns early if the screen is already finishing.
        PlacesAutocompleteRequest.getInstance(this).getDetalhes(this, place, endereco -> {
            if (isFinishing()) {
                return;
            }
            // A null or invalid address shows a warning and keeps the screen open for another
            // choice.
            if (endereco == null || !endereco.isValid()) {
                Util.showMessageAviso(this, R.string.endereco_nao_encontrado);
                return;
            }
            onEnderecoEscolhido(endereco);
        });
    }

    private EnderecoObj getEnderecoEditado() {
        return (EnderecoObj) getIntent().getSerializableExtra(EXTRA_ENDERECO_SERIALIZED);
    }

    protected void onEnderecoEscolhido(EnderecoObj escolhido) {
        Util.hideKeyboard(listAutocomplete);
        // getCallingActivity is non-null only when the screen was started for a result, so this
        // exit takes priority over the main-screen flag.
        if (getCallingActivity() != null) {
            // Aberta para resultado: o endereço editado guarda seu internal_id e seu tipo.
            EnderecoObj resultado = getEnderecoEditado();
            if (resultado == null) {
                resultado = escolhido;
            } else {
                // The edited address's type is saved before copyDataFrom and set again afterwards,
                // so the result keeps that type whatever the chosen address carried.
                String tipo = resultado.getTipoEndereco();
                resultado.copyDataFrom(escolhido);
                resultado.setTipoEndereco(tipo);
            }
            Intent data = new Intent();
            data.putExtra(EXTRA_ENDERECO_SERIALIZED, resultado);
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        if (getIntent().getBooleanExtra(EXTRA_FROM_MAIN_ACTIVITY, false)) {
            // Nova origem digitada: a tela principal a recebe em EXTRA_GPS_USUARIO.
            escolhido.setTipoEnderecoOrigem();
            Intent intent = new Intent(this, MainPassageiroActivity.class);
            intent.putExtra(MainPassageiroActivity.EXTRA_GPS_USUARIO, escolhido);
            // CLEAR_TOP removes the activities above an existing main screen in the task.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return;
        }
        // Default exit: the choice becomes the destination of a new request.
        escolhido.setTipoEnderecoDestino();
        NovaSolicitacaoSetupObj nova = NovaSolicitacaoSetupObj.carregar(this);
        // A missing or invalid origin is filled with a clone of the shared origin, if that one is
        // valid; otherwise the origin stays as it is.
        if (nova.getEnderecoOrigem() == null || !nova.getEnderecoOrigem().isValid()) {
            if (EnderecoObj.getInstanceOrigem().isValid()) {
                nova.setEnderecoOrigem(EnderecoObj.getInstanceOrigem().clone());
            }
        }
        // Earlier stops are cleared first, so the chosen destination is the only stop added.
        nova.getListaParadas().clear();
        nova.addParada(escolhido);
        nova.salvar(this);
        Intent intent;
        // The category estimates screen is used only when the setup enables it and the origin has
        // a valid position; otherwise ChamarTaxiActivity opens.
        if (cliSetupObj.getUsarTelaEstimativasCategorias() && !Util.invalidPosition(nova.getEnderecoOrigem())) {
            intent = new Intent(this, EstimativasCategoriasActivity.class);
        } else {
            intent = new Intent(this, ChamarTaxiActivity.class);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed, so the fade-out applies to this closing screen.
        overridePendingTransition(R.anim.anim_no_slide, R.anim.anim_fade_out);
    }
}
