/*
 * Lets the passenger put together a ride request with departure, destination, category and
 * payment, and links to an optional-extras screen. The request is a NovaSolicitacaoSetupObj loaded
 * in onCreate. Each change, whether an address from BuscarEnderecoActivity or a category from a
 * dialog, is written back with salvar, and atualizarView then redraws the labels from it.
 * atualizarView also runs on every resume, so choices saved by the payment screen show up on
 * return. continuar checks the departure, and the destination when the client setup requires one.
 * It then saves and either closes the screen (destination-only mode) or opens
 * EstimativasCategoriasActivity and finishes.
 */
package br.com.evtetix.passenger.drivermachine.passageiro;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.evtetix.passenger.drivermachine.BaseFragmentActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.json.CategoriaObj;
import br.com.evtetix.passenger.drivermachine.obj.json.TipoPagamentoObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.evtetix.passenger.drivermachine.passageiro.adapter.CategoriaAdapter;
import br.com.evtetix.passenger.drivermachine.util.Util;

import java.util.Arrays;
import java.util.List;

/**
 * Tela simples do pedido: partida, destino, categoria, pagamento e opcionais. "Continuar" salva o
 * pedido em NovaSolicitacaoSetupObj e segue para a tela de estimativas, que envia o pedido. Com
 * EXTRA_EXIBIR_SOMENTE_DESTINOS só o destino é alterado e a tela fecha.
 */
public class ChamarTaxiActivity extends BaseFragmentActivity {

    /**
     * Not used by this screen itself; continuar copies it from the incoming intent to the
     * estimates screen, defaulting to false.
     */
    public static final String EXTRA_SOLICITAR_NAO_ATENDIDA_NOVAMENTE = "EXTRA_SOLICITAR_NAO_ATENDIDA_NOVAMENTE";
    /**
     * Boolean extra that hides the departure row and the order-options block, changes the title
     * and makes continuar close the screen instead of moving on.
     */
    public static final String EXTRA_EXIBIR_SOMENTE_DESTINOS = "EXTRA_EXIBIR_SOMENTE_DESTINOS";
    /** Paradas de um pedido, o destino incluído. */
    public static final int QUANTIDADE_MAXIMA_DESTINOS = 3;

    /**
     * The request codes let onActivityResult tell whether the address search was opened for the
     * departure or the destination.
     */
    private static final int PARTIDA_REQUEST_CODE = 1;
    private static final int DESTINO_REQUEST_CODE = 2;

    /**
     * Client settings: the category list, the default payment type and whether a destination is
     * required.
     */
    private ClienteSetupObj cliSetupObj;
    /**
     * The draft request shared with other screens through carregar/salvar; every change made here
     * is saved so those screens load it.
     */
    private NovaSolicitacaoSetupObj novaSetupObj;
    private TextView txtPartida, txtDestino, txtCategoria, txtPagamento;
    private boolean somenteDestinos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chamar_taxi);
        cliSetupObj = ClienteSetupObj.carregar(this);
        novaSetupObj = NovaSolicitacaoSetupObj.carregar(this);
        somenteDestinos = getIntent().getBooleanExtra(EXTRA_EXIBIR_SOMENTE_DESTINOS, false);

        // An empty or invalid departure is filled with a clone of the shared origin instance, but
        // only when that instance is valid; otherwise the departure stays as loaded.
        if ((novaSetupObj.getEnderecoOrigem() == null || !novaSetupObj.getEnderecoOrigem().isValid())
                && EnderecoObj.getInstanceOrigem().isValid()) {
            novaSetupObj.setEnderecoOrigem(EnderecoObj.getInstanceOrigem().clone());
        }

        ((TextView) findViewById(R.id.layModalTitle)).setText(somenteDestinos ? R.string.alterar_destino : R.string.solicitar_viagem);
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> onBackPressed());

        txtPartida = findViewById(R.id.txtPartida);
        txtDestino = findViewById(R.id.txtDestino);
        txtCategoria = findViewById(R.id.txtCategoria);
        txtPagamento = findViewById(R.id.txtPagamento);

        // Each address field opens the search with its current address as a starting point when
        // there is one.
        txtPartida.setOnClickListener(v -> abrirBusca(novaSetupObj.getEnderecoOrigem(), PARTIDA_REQUEST_CODE));
        txtDestino.setOnClickListener(v -> abrirBusca(novaSetupObj.getEnderecoDestino(), DESTINO_REQUEST_CODE));
        txtCategoria.setOnClickListener(v -> escolherCategoria());
        // The payment screen is started without a result; its choice is read back from
        // FormaPagamentoSetupObj by atualizarView in onResume.
        txtPagamento.setOnClickListener(v -> {
            startActivity(new Intent(this, PagamentosCategoriasActivity.class));
            overridePendingTransition(R.anim.anim_slide_up, R.anim.anim_no_slide);
        });
        findViewById(R.id.txtOpcionais).setOnClickListener(v -> {
            startActivity(new Intent(this, OpcionaisActivity.class));
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
        });
        findViewById(R.id.btnChamar).setOnClickListener(v -> continuar());

        if (somenteDestinos) {
            findViewById(R.id.llPartida).setVisibility(View.GONE);
            findViewById(R.id.llOpcoesPedido).setVisibility(View.GONE);
        }
        // With no categories the row is hidden, so the category dialog is never opened without
        // choices.
        if (Util.ehVazio(cliSetupObj.getCategorias())) {
            txtCategoria.setVisibility(View.GONE);
        }
        atualizarView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        atualizarView();
    }

    /**
     * Fills each label from the saved state and shows a prompt text for a missing or invalid
     * value. Payment falls back from the type chosen in FormaPagamentoSetupObj, to the client's
     * default, then to a generic label.
     */
    private void atualizarView() {
        EnderecoObj partida = novaSetupObj.getEnderecoOrigem();
        EnderecoObj destino = novaSetupObj.getEnderecoDestino();
        txtPartida.setText(partida != null && partida.isValid() ? partida.getDisplayNameResumido() : getString(R.string.informe_partida));
        txtDestino.setText(destino != null && destino.isValid() ? destino.getDisplayNameResumido() : getString(R.string.para_onde));
        txtCategoria.setText(novaSetupObj.getCategoriaObj() != null ? novaSetupObj.getCategoriaObj().getNome() : getString(R.string.escolha_categoria));
        TipoPagamentoObj tipo = FormaPagamentoSetupObj.carregar(this).getTipoPagamento();
        if (tipo == null) {
            tipo = cliSetupObj.getTipoPagamentoDefault();
        }
        txtPagamento.setText(tipo != null ? tipo.getNome() : getString(R.string.forma_pagamento));
    }

    private void abrirBusca(EnderecoObj atual, int requestCode) {
        Intent intent = new Intent(this, BuscarEnderecoActivity.class);
        if (atual != null) {
            intent.putExtra(BuscarEnderecoActivity.EXTRA_ENDERECO_SERIALIZED, atual);
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled searches, or results without an address extra, leave the draft untouched.
        if (resultCode != RESULT_OK || data == null || !data.hasExtra(BuscarEnderecoActivity.EXTRA_ENDERECO_SERIALIZED)) {
            return;
        }
        EnderecoObj escolhido = (EnderecoObj) data.getSerializableExtra(BuscarEnderecoActivity.EXTRA_ENDERECO_SERIALIZED);
        if (requestCode == PARTIDA_REQUEST_CODE) {
            // The address is marked as origin or destination type before it is stored.
            escolhido.setTipoEnderecoOrigem();
            novaSetupObj.setEnderecoOrigem(escolhido);
        } else if (requestCode == DESTINO_REQUEST_CODE) {
            // Trocar o destino substitui o último endereço; as paradas antes dele ficam.
            escolhido.setTipoEnderecoDestino();
            // Example: with stops [A, B], a new destination C gives [A, C]; with an empty list, C
            // becomes the only entry.
            if (!novaSetupObj.getListaParadas().isEmpty()) {
                novaSetupObj.getListaParadas().removeLast();
            }
            novaSetupObj.addParada(escolhido);
        }
        // Saved before the labels are redrawn, so screens that load the draft later get the new
        // address.
        novaSetupObj.salvar(this);
        atualizarView();
    }

    /**
     * Shows the client's categories in a list dialog with the draft's current one preselected.
     * Tapping one stores it in the draft, saves, redraws the labels and closes the dialog.
     */
    private void escolherCategoria() {
        final List<CategoriaObj> categorias = Arrays.asList(cliSetupObj.getCategorias());
        final CategoriaAdapter adapter = new CategoriaAdapter(this, categorias);
        for (int i = 0; i < categorias.size(); i++) {
            // Matching is by id: entries with a null id never match, and if ids repeat, the last
            // match is the one selected.
            if (novaSetupObj.getCategoriaObj() != null && categorias.get(i).getId() != null
                    && categorias.get(i).getId().equals(novaSetupObj.getCategoriaObj().getId())) {
                adapter.setSelectedItemPosition(i);
            }
        }
        ListView lista = new ListView(this);
        lista.setAdapter(adapter);
        // The dialog is built before the click listener is set, so the listener can dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.escolha_categoria)
                .setView(lista)
                .create();
        lista.setOnItemClickListener((parent, view, position, id) -> {
            adapter.setSelectedItemPosition(position);
            novaSetupObj.setCategoriaObj(adapter.getItem(position));
            novaSetupObj.salvar(this);
            atualizarView();
            dialog.dismiss();
        });
        dialog.show();
    }

    private void continuar() {
        EnderecoObj partida = novaSetupObj.getEnderecoOrigem();
        // The departure is always required; the destination only when getExigir_endereco_desejado
        // is true.
        if (partida == null || !partida.isValid()) {
            Util.showMessageAviso(this, R.string.informe_partida);
            return;
        }
        if (cliSetupObj.getExigir_endereco_desejado()
                && (novaSetupObj.getEnderecoDestino() == null || !novaSetupObj.getEnderecoDestino().isValid())) {
            Util.showMessageAviso(this, R.string.informe_destino);
            return;
        }
        // Saved before both exits, so the caller in destination-only mode or the estimates screen
        // loads the final draft.
        novaSetupObj.salvar(this);
        if (somenteDestinos) {
            finish();
            overridePendingTransition(R.anim.anim_no_slide, R.anim.anim_fade_out);
            return;
        }
        Intent intent = new Intent(this, EstimativasCategoriasActivity.class);
        intent.putExtra(EXTRA_SOLICITAR_NAO_ATENDIDA_NOVAMENTE, getIntent().getBooleanExtra(EXTRA_SOLICITAR_NAO_ATENDIDA_NOVAMENTE, false));
        // EXTRA_INITIAL_INTENTS is passed on in its String form, whatever type it arrived as.
        if (getIntent().getExtras() != null && getIntent().getExtras().get(Intent.EXTRA_INITIAL_INTENTS) != null) {
            intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, String.valueOf(getIntent().getExtras().get(Intent.EXTRA_INITIAL_INTENTS)));
        }
        startActivity(intent);
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
        // Finished after starting the estimates screen, so going back from there does not return
        // here.
        finish();
    }
}
