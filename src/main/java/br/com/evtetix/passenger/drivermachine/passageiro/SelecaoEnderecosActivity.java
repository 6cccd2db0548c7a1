/*
 * Extends the address search screen by supplying its layout, view setup and onEnderecoEscolhido.
 * State is partida, the paradas list whose last entry is the destination, camposParadas holding
 * one field per entry, and campoAtivo, which tells which field receives the next chosen address.
 * The origin comes from the saved request, else the shared origin, else a reverse-geocoded GPS
 * fix. Each chosen address fills the active field, then focus moves to the next empty one or the
 * request is completed. concluir validates, saves to NovaSolicitacaoSetupObj, then either returns
 * a result or opens the next screen.
 */
package br.com.evtetix.passenger.drivermachine.passageiro;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.gps.GPSDataObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.evtetix.passenger.drivermachine.util.LocationGooglePlayRetriever;
import br.com.evtetix.passenger.drivermachine.util.Util;

import java.util.ArrayList;

/**
 * Escolha da partida, das paradas e do destino do pedido (o último campo é o destino). O campo em
 * foco recebe o endereço escolhido na busca; com todos preenchidos, o pedido é salvo em
 * NovaSolicitacaoSetupObj. Reaberta pela tela de categorias, devolve RESULT_OK; aberta pela tela
 * principal, segue para a tela de estimativas.
 */
public class SelecaoEnderecosActivity extends BuscarEnderecoActivity {

    public static final String INTENT_REABERTA_FROM_TELA_CATEGORIAS = "INTENT_REABERTA_FROM_TELA_CATEGORIAS";
    public static final String EXTRA_ESCOLHER_ENDERECO_ATUAL = "EXTRA_ESCOLHER_ENDERECO_ATUAL";
    public static final String INTENT_EDITAR_PARTIDA = "intent_editar_partida";

    private EditText edtPartida;
    private LinearLayout llParadas;
    /**
     * Index-aligned with paradas after every montarParadas; the code indexes both lists with the
     * same index.
     */
    private final ArrayList<EditText> camposParadas = new ArrayList<>();
    private EnderecoObj partida;
    /** Paradas; a última é o destino (null enquanto não escolhida). */
    private final ArrayList<EnderecoObj> paradas = new ArrayList<>();
    /** -1 = partida; senão o índice em paradas. */
    private int campoAtivo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_selecao_enderecos;
    }

    @Override
    protected void inicializarView() {
        ((TextView) findViewById(R.id.layModalTitle)).setText(R.string.selecione_enderecos);
        edtPartida = findViewById(R.id.edtPartida);
        llParadas = findViewById(R.id.llParadas);

        NovaSolicitacaoSetupObj nova = NovaSolicitacaoSetupObj.carregar(this);
        partida = nova.getEnderecoOrigem();
        // Falls back to the shared origin only when it is valid and the saved one is missing or
        // invalid.
        if ((partida == null || !partida.isValid()) && EnderecoObj.getInstanceOrigem().isValid()) {
            partida = EnderecoObj.getInstanceOrigem().clone();
        }
        paradas.addAll(nova.getListaParadas());
        // Guarantees a destination slot, so paradas.size() - 1 is always a valid index; the
        // destination row has no remove button, so the list never empties.
        if (paradas.isEmpty()) {
            paradas.add(null);
        }

        configurarCampo(edtPartida);
        // Focusing a field is what sets campoAtivo; -1 stands for the origin.
        edtPartida.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) ativarCampo(-1);
        });
        preencherCampo(edtPartida, partida);
        // The GPS lookup runs only when no valid origin was found.
        if (partida == null || !partida.isValid()) {
            buscarPartidaAtual();
        }

        boolean editarPartida = getIntent().getBooleanExtra(INTENT_EDITAR_PARTIDA, false);
        // In destinations-only mode the origin row is hidden, unless the caller asked to edit the
        // origin.
        if (getIntent().getBooleanExtra(ChamarTaxiActivity.EXTRA_EXIBIR_SOMENTE_DESTINOS, false) && !editarPartida) {
            findViewById(R.id.llPartida).setVisibility(View.GONE);
        }

        View btnAdicionarParada = findViewById(R.id.btnAdicionarParada);
        btnAdicionarParada.setVisibility(cliSetupObj.getPermitirMultidestinos() ? View.VISIBLE : View.GONE);
        btnAdicionarParada.setOnClickListener(v -> {
            // The limit counts the destination too, so stops plus destination never exceed
            // QUANTIDADE_MAXIMA_DESTINOS through this button.
            if (paradas.size() < ChamarTaxiActivity.QUANTIDADE_MAXIMA_DESTINOS) {
                // A nova parada entra antes do destino.
                paradas.add(paradas.size() - 1, null);
                // Rows are rebuilt before focusing, so camposParadas already has the new field.
                // For example, [A, D] becomes [A, null, D] and index 1, the empty slot, gets
                // focus.
                montarParadas();
                camposParadas.get(paradas.size() - 2).requestFocus();
            }
        });
        findViewById(R.id.btnConfirmarEnderecos).setOnClickListener(v -> concluir());

        montarParadas();

        // campoAtivo is also set directly here rather than left only to the focus listeners.
        if (editarPartida || getIntent().getBooleanExtra(EXTRA_ESCOLHER_ENDERECO_ATUAL, false)) {
            edtPartida.requestFocus();
            ativarCampo(-1);
        } else {
            camposParadas.get(camposParadas.size() - 1).requestFocus();
            ativarCampo(paradas.size() - 1);
        }
        carregarHistorico(getPosicaoReferencia());
    }

    /** Um campo por parada; as intermediárias podem ser removidas. */
    private void montarParadas() {
        // Rebuilds every row from paradas, so text typed but not chosen is replaced by the stored
        // address text.
        llParadas.removeAllViews();
        camposParadas.clear();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < paradas.size(); i++) {
            final int indice = i;
            View linha = inflater.inflate(R.layout.selecao_endereco_parada_row, llParadas, false);
            EditText campo = linha.findViewById(R.id.edtParada);
            boolean destino = i == paradas.size() - 1;
            campo.setHint(destino ? R.string.para_onde : R.string.adicionar_parada);
            preencherCampo(campo, paradas.get(i));
            configurarCampo(campo);
            campo.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) ativarCampo(indice);
            });
            View btnRemover = linha.findViewById(R.id.btnRemoverParada);
            btnRemover.setVisibility(destino ? View.GONE : View.VISIBLE);
            btnRemover.setOnClickListener(v -> {
                paradas.remove(indice);
                // Keeps campoAtivo on the same stop: with active 2 and stop 0 removed, it becomes
                // 1. When the active stop itself is removed, the index now points at the entry
                // that followed it.
                if (campoAtivo > indice) campoAtivo--;
                montarParadas();
            });
            camposParadas.add(campo);
            llParadas.addView(linha);
        }
        // The add button is disabled once the limit is reached.
        findViewById(R.id.btnAdicionarParada).setEnabled(paradas.size() < ChamarTaxiActivity.QUANTIDADE_MAXIMA_DESTINOS);
    }

    private void ativarCampo(int indice) {
        campoAtivo = indice;
        exibirSugestoes(false);
    }

    private void preencherCampo(EditText campo, EnderecoObj endereco) {
        // The flag is raised only while text is set programmatically and lowered right after.
        preenchendoCampo = true;
        // A null or invalid address shows an empty field.
        campo.setText(endereco == null || !endereco.isValid() ? "" : Util.getSafeString(endereco.getDisplayNameResumido()));
        preenchendoCampo = false;
    }

    /** Sem partida, usa o endereço da última posição do GPS. */
    private void buscarPartidaAtual() {
        GPSDataObj gps = LocationGooglePlayRetriever.getInstance(this).getGPSData();
        // With no fix or an invalid position, the origin stays empty.
        if (gps == null || Util.invalidPosition(gps)) {
            return;
        }
        LocationGooglePlayRetriever.getInstance(this).getEndereco(this, gps.getLatitude(), gps.getLongitude(),
                cliSetupObj.getUsar_geocode_nativo_gps(), 1, enderecoObj -> {
                    // The answer arrives later and is applied only if there is still no valid
                    // origin, so a choice the user made in the meantime is kept.
                    if (enderecoObj != null && enderecoObj.isValid() && (partida == null || !partida.isValid())) {
                        partida = enderecoObj;
                        preencherCampo(edtPartida, partida);
                    }
                });
    }

    @Override
    protected void onEnderecoEscolhido(EnderecoObj escolhido) {
        // A negative campoAtivo means the origin field is the target.
        if (campoAtivo < 0) {
            partida = escolhido;
            preencherCampo(edtPartida, partida);
        } else {
            paradas.set(campoAtivo, escolhido);
            preencherCampo(camposParadas.get(campoAtivo), escolhido);
        }
        exibirSugestoes(false);
        // Segue para o próximo campo vazio; sem nenhum, conclui.
        if (partida == null || !partida.isValid()) {
            edtPartida.requestFocus();
            return;
        }
        for (int i = 0; i < paradas.size(); i++) {
            if (paradas.get(i) == null || !paradas.get(i).isValid()) {
                camposParadas.get(i).requestFocus();
                return;
            }
        }
        // Completion is automatic once the origin and every slot hold valid addresses.
        concluir();
    }

    private void concluir() {
        if (partida == null || !partida.isValid()) {
            Util.showMessageAviso(this, R.string.informe_partida);
            return;
        }
        // Paradas vazias ficam de fora; o destino é obrigatório.
        ArrayList<EnderecoObj> escolhidas = new ArrayList<>();
        for (EnderecoObj e : paradas) {
            if (e != null && e.isValid()) escolhidas.add(e);
        }
        // Because the destination is the last entry, a valid destination also ends escolhidas.
        if (paradas.get(paradas.size() - 1) == null || !paradas.get(paradas.size() - 1).isValid()) {
            Util.showMessageAviso(this, R.string.informe_destino);
            return;
        }
        Util.hideKeyboard(edtPartida);
        NovaSolicitacaoSetupObj nova = NovaSolicitacaoSetupObj.carregar(this);
        // The origin and each stop are tagged with their address type before they are stored.
        partida.setTipoEnderecoOrigem();
        nova.setEnderecoOrigem(partida);
        // The saved stop list is cleared first, so it ends up holding exactly the chosen stops in
        // order.
        nova.getListaParadas().clear();
        for (EnderecoObj e : escolhidas) {
            e.setTipoEnderecoDestino();
            nova.addParada(e);
        }
        nova.salvar(this);

        // When reopened from the categories screen, it only returns RESULT_OK and opens nothing
        // new.
        if (getIntent().getBooleanExtra(INTENT_REABERTA_FROM_TELA_CATEGORIAS, false)) {
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.anim_no_slide, R.anim.anim_fade_out);
            return;
        }
        Intent intent;
        // The next screen depends on the client setting for the estimates-by-category screen.
        if (cliSetupObj.getUsarTelaEstimativasCategorias()) {
            intent = new Intent(this, EstimativasCategoriasActivity.class);
        } else {
            intent = new Intent(this, ChamarTaxiActivity.class);
        }
        // O condutor escolhido (tela de favoritos) segue para a tela do pedido, que o lê como texto.
        if (getIntent().getExtras() != null && getIntent().getExtras().get(Intent.EXTRA_INITIAL_INTENTS) != null) {
            intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, String.valueOf(getIntent().getExtras().get(Intent.EXTRA_INITIAL_INTENTS)));
        }
        startActivity(intent);
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
        // Finishes after starting the next screen, so this one is not left on the back stack.
        finish();
    }
}
