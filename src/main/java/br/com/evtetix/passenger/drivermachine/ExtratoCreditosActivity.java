/*
 * Shows the user's credit balance and a paged list of credit transactions. onCreate wires up the
 * views, shows either the stored balance or a spinner, and asks for the first page. Scrolling to
 * the bottom asks for the next page, until a short page marks the end. One lazily built
 * ObterExtratoCreditosService serves every page. Its callback saves the new balance into
 * clienteSetupObj and posts the list and balance updates through handler. The adapter's item count
 * doubles as the offset of the next page.
 */
package br.com.evtetix.passenger.drivermachine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import br.com.evtetix.passenger.drivermachine.obj.json.ObterExtratoCreditoObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.passageiro.adapter.ExtratoAdapter;
import br.com.evtetix.passenger.drivermachine.servico.ObterExtratoCreditosService;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;
import br.com.evtetix.passenger.drivermachine.util.ManagerUtil;
import br.com.evtetix.passenger.drivermachine.util.ModalBottomSheet;
import br.com.evtetix.passenger.drivermachine.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class ExtratoCreditosActivity extends BaseFragmentActivity {
    public static final String INTENT_ABERTA_FROM_PAGAMENTOS = "INTENT_ABERTA_FROM_PAGAMENTOS";
    private ObterExtratoCreditosService service;
    private ExtratoAdapter extratoAdapter;
    private TextView txtSaldo, txtSemMaisTransacoes, txtNenhumaTransacao;
    private NestedScrollView scrollView;
    private ConstraintLayout clCarregandoExtrato;
    private ProgressBar pbCarregandoSaldo;
    private ImageView imgErro;
    private View viewDivisora2, viewDivisora3;

    /**
     * Set once a page shorter than the standard page size arrives. From then on, scrolling no
     * longer requests pages.
     */
    private boolean carregouExtratoCompleto = false;
    private ClienteSetupObj clienteSetupObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extrato_creditos);

        ManagerUtil.setStatusBarTransparente(this, false);

        clienteSetupObj = ClienteSetupObj.carregar(this);
        ((TextView) findViewById(R.id.layModalTitle)).setText(R.string.carteira);
        ((ImageButton) findViewById(R.id.layVoltarModalBtn)).setOnClickListener(v -> onBackPressed());

        ((TextView) findViewById(R.id.txtSiglaMoeda)).setText(clienteSetupObj.getSiglaMoeda());

        txtSaldo = findViewById(R.id.txtSaldo);
        txtSemMaisTransacoes = findViewById(R.id.txtSemMaisTransacoes);
        txtNenhumaTransacao = findViewById(R.id.txtNenhumaTransacao);
        pbCarregandoSaldo = findViewById(R.id.pbCarregandoSaldo);
        imgErro = findViewById(R.id.imgErro);
        RecyclerView recyclerExtrato = findViewById(R.id.recyclerExtrato);
        scrollView = findViewById(R.id.scrollView);
        clCarregandoExtrato = findViewById(R.id.clCarregandoExtrato);

        viewDivisora2 = findViewById(R.id.viewDivisora2);
        viewDivisora3 = findViewById(R.id.viewDivisora3);

        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Fires when the view can't scroll further down. The isRunning check stops a
                // second request for the same offset while one is in flight. service is already
                // set, because onCreate calls obterExtrato.
                if (!carregouExtratoCompleto && !scrollView.canScrollVertically(1) && !service.isRunning()) {
                    obterExtrato();
                }
            }
        });


        recyclerExtrato.setAdapter(extratoAdapter = new ExtratoAdapter(this, new ArrayList<>()));
        // When the screen opens from payments, the stored balance is shown at once. The extra is
        // removed so that later reads of this intent see false.
        if (getIntent().getBooleanExtra(INTENT_ABERTA_FROM_PAGAMENTOS, false)) {
            atualizarSaldo();
            getIntent().removeExtra(INTENT_ABERTA_FROM_PAGAMENTOS);
        } else {
            // Otherwise the balance stays hidden behind the spinner until the first callback or a
            // send failure calls atualizarSaldo.
            pbCarregandoSaldo.setVisibility(View.VISIBLE);
            txtSaldo.setVisibility(View.INVISIBLE);
        }

        obterExtrato();
    }

    private void obterExtrato() {
        if (service == null) {
            service = new ObterExtratoCreditosService(this, new ICallback() {
                @Override
                public void callback(String mensagem, Serializable response) {
                    ObterExtratoCreditoObj resultObj;
                    // On success the balance is saved into the shared setup object before the
                    // posted runnables read it back in atualizarSaldo.
                    if (response != null && (resultObj = (ObterExtratoCreditoObj) response).isSuccess() && resultObj.getResponse() != null) {
                        clienteSetupObj.setSaldoCreditos(resultObj.getResponse().getSaldo());
                        handler.post(() -> atualizarExtrato(resultObj.getResponse().getExtrato()));
                    } else {
                        // A failed page passes null, which leaves carregouExtratoCompleto false,
                        // so scrolling to the bottom can retry it. An empty message falls back to
                        // the generic error text.
                        handler.post(() -> atualizarExtrato(null));
                        ModalBottomSheet.show(ExtratoCreditosActivity.this, getString(R.string.aviso), Util.ehVazio(mensagem) ? getString(R.string.erroinesperado) : mensagem);
                    }

                    // Posted after the list update, so it runs after that update on the handler's
                    // queue, on success and failure alike.
                    handler.post(() -> {
                        atualizarSaldo();
                        clCarregandoExtrato.setVisibility(View.INVISIBLE);
                    });
                }
            });
        }

        ObterExtratoCreditoObj obj = new ObterExtratoCreditoObj();
        // The offset is the number of items already shown: 0 on the first call, 20 after one full
        // page of 20.
        obj.setPosicaoPartida(extratoAdapter.getItemCount());

        // When the request can't be sent, the screen is updated here instead of through the
        // callback: the stored balance is shown, and the empty state appears if nothing has loaded
        // yet.
        if (!service.enviar(obj)) {
            ModalBottomSheet.show(this, getString(R.string.aviso), getString(R.string.internetNOK));
            atualizarSaldo();
            atualizarExtrato(null);
        } else {
            clCarregandoExtrato.setVisibility(View.VISIBLE);
        }
    }

    private void atualizarSaldo() {
        Float saldoCreditos = clienteSetupObj.getSaldoCreditos();
        if (saldoCreditos != null) {
            // Two decimals in the device locale. For example, 12.5 becomes "12.50", or "12,50"
            // where the comma is the decimal mark.
            txtSaldo.setText(String.format(Locale.getDefault(), "%.2f", saldoCreditos));
            txtSaldo.setVisibility(View.VISIBLE);
            imgErro.setVisibility(View.GONE);
        } else {
            // A missing balance shows the error icon in place of the number.
            imgErro.setVisibility(View.VISIBLE);
            txtSaldo.setVisibility(View.INVISIBLE);
        }

        pbCarregandoSaldo.setVisibility(View.GONE);
    }

    private void atualizarExtrato(ObterExtratoCreditoObj.ExtratoItem[] extrato) {
        // Uma página com menos de 20 itens indica o fim do extrato
        if (extrato != null && extrato.length < ObterExtratoCreditoObj.QTD_ITENS_EXTRATO_PADRAO) {
            carregouExtratoCompleto = true;
            txtSemMaisTransacoes.setVisibility(View.VISIBLE);
        }

        // Example: with 20 items shown and a page of 7 arriving, the list grows to 27 and items 20
        // to 26 are reported as inserted. That 7-item page has also set the end flag above.
        if (!Util.ehVazio(extrato)) {
            extratoAdapter.getExtratoList().addAll(new ArrayList<>(Arrays.asList(extrato)));
            extratoAdapter.notifyItemRangeInserted(extratoAdapter.getItemCount() - extrato.length, extrato.length);
        } else if (extratoAdapter.getItemCount() == 0) {
            txtNenhumaTransacao.setVisibility(View.VISIBLE);
            txtSemMaisTransacoes.setVisibility(View.GONE);

            viewDivisora2.setVisibility(View.GONE);
            viewDivisora3.setVisibility(View.GONE);
        }
    }
}
