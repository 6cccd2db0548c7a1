/*
 * Lets the user pick the payment method for the new request, expanding the in-app card type into
 * one row per saved card and marking the current choice. It also shows the credit wallet balance,
 * a link to the cashback rules and coupon redemption. The three setup objects are loaded once in
 * onCreate; pagSetupObj is changed in place and saved after every change. Choosing a row stores
 * the type and card, clears the discount, saves and closes. Adding or removing a coupon saves but
 * keeps the screen open.
 */
package br.com.evtetix.passenger.drivermachine.passageiro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.evtetix.passenger.drivermachine.BaseFragmentActivity;
import br.com.evtetix.passenger.drivermachine.ExtratoCreditosActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.TipoPagamentoEnum;
import br.com.evtetix.passenger.drivermachine.obj.json.CategoriaObj;
import br.com.evtetix.passenger.drivermachine.obj.json.ResgatarCupomObj;
import br.com.evtetix.passenger.drivermachine.obj.json.TipoPagamentoObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteCartoesObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.passageiro.adapter.FormaPagamentoAdapter;
import br.com.evtetix.passenger.drivermachine.passageiro.adapter.FormaPagamentoAdapter.FormaPagamentoView;
import br.com.evtetix.passenger.drivermachine.servico.ResgatarCupomService;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;
import br.com.evtetix.passenger.drivermachine.util.Util;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Escolha da forma de pagamento do pedido (guardada em FormaPagamentoSetupObj), com o cupom, a
 * carteira de créditos e as regras do cashback. Tocar numa forma de pagamento salva e fecha.
 */
public class PagamentosCategoriasActivity extends BaseFragmentActivity {

    private ClienteSetupObj cliSetupObj;
    private FormaPagamentoSetupObj pagSetupObj;
    private NovaSolicitacaoSetupObj novaSetupObj;
    private FormaPagamentoAdapter adapter;
    private EditText edtCupom;
    private TextView txtCupomAtivo;
    private View llCupomAtivo;
    private View llAdicionarCupom;
    /**
     * Created on the first redemption and then reused for later attempts.
     */
    private ResgatarCupomService cupomService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pagamentos_categorias);
        cliSetupObj = ClienteSetupObj.carregar(this);
        pagSetupObj = FormaPagamentoSetupObj.carregar(this);
        novaSetupObj = NovaSolicitacaoSetupObj.carregar(this);

        ((TextView) findViewById(R.id.layModalTitle)).setText(R.string.forma_pagamento);
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> onBackPressed());

        RecyclerView recycler = findViewById(R.id.recyclerFormasPagamento);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        // Starts empty with -1, meaning no row selected; montarFormasPagamento fills it right
        // after.
        adapter = new FormaPagamentoAdapter(this, new ArrayList<>(), -1);
        recycler.setAdapter(adapter);
        montarFormasPagamento();

        // Carteira de créditos
        View llCarteira = findViewById(R.id.llCarteira);
        if (cliSetupObj.isPermitirCarteiraCreditos()) {
            Float saldo = cliSetupObj.getSaldoCreditos();
            ((TextView) findViewById(R.id.txtSaldoCarteira)).setText(Util.formatarMoeda(saldo == null ? 0d : saldo.doubleValue(), cliSetupObj.getSiglaMoeda()));
            llCarteira.setOnClickListener(v -> {
                Intent intent = new Intent(this, ExtratoCreditosActivity.class);
                intent.putExtra(ExtratoCreditosActivity.INTENT_ABERTA_FROM_PAGAMENTOS, true);
                startActivity(intent);
            });
        } else {
            llCarteira.setVisibility(View.GONE);
        }

        // Cashback
        View txtRegrasCashback = findViewById(R.id.txtRegrasCashback);
        // The rules link appears only when the new request carries cashback.
        txtRegrasCashback.setVisibility(novaSetupObj.getCashback() != null ? View.VISIBLE : View.GONE);
        txtRegrasCashback.setOnClickListener(v -> startActivity(new Intent(this, RegrasCashbackActivity.class)));

        // Cupom
        edtCupom = findViewById(R.id.edtCupom);
        txtCupomAtivo = findViewById(R.id.txtCupomAtivo);
        llCupomAtivo = findViewById(R.id.llCupomAtivo);
        llAdicionarCupom = findViewById(R.id.llAdicionarCupom);
        findViewById(R.id.btnAdicionarCupom).setOnClickListener(v -> resgatarCupom());
        findViewById(R.id.btnRemoverCupom).setOnClickListener(v -> {
            // Removing sets the coupon to null and saves at once, then the panels switch back to
            // the input.
            pagSetupObj.setCupom(null);
            pagSetupObj.salvar(this);
            atualizarCupom();
        });
        atualizarCupom();
    }

    /** Uma linha por forma de pagamento; o cartão do app vira uma linha por cartão salvo. */
    private void montarFormasPagamento() {
        ArrayList<FormaPagamentoView> linhas = new ArrayList<>();
        // Stays -1 when neither the current type nor the current card matches any row, so nothing
        // is marked.
        int selecionada = -1;
        // The stored choice wins; without one, the client's default type is treated as current.
        TipoPagamentoObj atual = pagSetupObj.getTipoPagamento() != null ? pagSetupObj.getTipoPagamento() : cliSetupObj.getTipoPagamentoDefault();
        TipoPagamentoObj[] tipos = cliSetupObj.getTiposPagamento();
        ClienteCartoesObj.CartaoObj[] cartoes = ClienteCartoesObj.getInstance(this).getCartoes();
        // A null type list yields no rows.
        for (int i = 0; tipos != null && i < tipos.length; i++) {
            final TipoPagamentoObj tipo = tipos[i];
            Integer descontoMaximo = getDescontoMaximo(tipo);
            // Only an in-app card type with saved cards is expanded. With no saved cards it falls
            // to the single generic row, whose choice stores a null card.
            if (tipo.isTipo(TipoPagamentoEnum.CARTAO_APP.getData()) && !Util.ehVazio(cartoes)) {
                for (final ClienteCartoesObj.CartaoObj cartao : cartoes) {
                    // A card row is marked only when its type is current and its id matches the
                    // stored card's id. A card with a null id is never marked, and if several rows
                    // match, the last one wins.
                    if (tipo.equals(atual) && pagSetupObj.getCartao() != null && cartao.getId() != null
                            && cartao.getId().equals(pagSetupObj.getCartao().getId())) {
                        selecionada = linhas.size();
                    }
                    // For example, operator "X" and last digits "1234" give "X •••• 1234"; null
                    // parts become whatever getSafeString returns.
                    String nome = Util.getSafeString(cartao.getOperadora()) + " •••• " + Util.getSafeString(cartao.getUltimos_digitos());
                    // Each row's click captures its own final tipo and cartao, so every row saves
                    // its own pair.
                    linhas.add(new FormaPagamentoView(nome, cartao.getUrlIcone(), descontoMaximo, cartao.isPendente(),
                            v -> escolher(tipo, cartao)));
                }
            } else {
                // Matching relies on TipoPagamentoObj.equals against the current type.
                if (tipo.equals(atual)) {
                    selecionada = linhas.size();
                }
                linhas.add(new FormaPagamentoView(tipo.getNome(), tipo.getUrlIcone(), descontoMaximo, false,
                        v -> escolher(tipo, null)));
            }
        }
        // The row list is replaced wholesale and then fully redrawn.
        adapter.setFormasPagamento(linhas);
        adapter.setPosItemSelecionado(selecionada);
        adapter.notifyDataSetChanged();
    }

    /** Maior desconto (%) da categoria escolhida para esta forma de pagamento, ou null. */
    private Integer getDescontoMaximo(TipoPagamentoObj tipo) {
        // No badge when no category is chosen yet or the type has no discount.
        CategoriaObj categoria = novaSetupObj.getCategoriaObj();
        if (categoria == null || !tipo.hasDesconto()) {
            return null;
        }
        CategoriaObj.EstimativaPagamento[] estimativas = categoria.getEstimativaPagamentos(tipo.getTipo());
        Float maximo = null;
        // Keeps the largest non-null percentage. For example, 5.0, null and 12.5 give 12.5, and
        // Math.round of the float 12.5 returns 13.
        for (int i = 0; estimativas != null && i < estimativas.length; i++) {
            Float perc = estimativas[i].getPercDesconto();
            if (perc != null && (maximo == null || perc > maximo)) {
                maximo = perc;
            }
        }
        return maximo == null ? null : Math.round(maximo);
    }

    /**
     * cartao is null for non-card rows, which also clears any previously stored card.
     */
    private void escolher(TipoPagamentoObj tipo, ClienteCartoesObj.CartaoObj cartao) {
        pagSetupObj.setTipoPagamento(tipo);
        pagSetupObj.setCartaoObj(cartao);
        // O desconto escolhido valia para a forma anterior.
        pagSetupObj.setDesconto(null);
        pagSetupObj.salvar(this);
        finish();
        overridePendingTransition(R.anim.anim_no_slide, R.anim.anim_slide_down);
    }

    private void atualizarCupom() {
        // A coupon counts as active only when it exists and has a non-empty code.
        boolean temCupom = pagSetupObj.getCupom() != null && !Util.ehVazio(pagSetupObj.getCupom().getCodigo());
        llCupomAtivo.setVisibility(temCupom ? View.VISIBLE : View.GONE);
        llAdicionarCupom.setVisibility(temCupom ? View.GONE : View.VISIBLE);
        if (temCupom) {
            txtCupomAtivo.setText(pagSetupObj.getCupom().getCodigo());
        }
    }

    private void resgatarCupom() {
        // The code is trimmed; an empty code shows a warning and sends nothing.
        String codigo = edtCupom.getText().toString().trim();
        if (Util.ehVazio(codigo)) {
            Util.showMessageAviso(this, R.string.informe_cupom);
            return;
        }
        Util.hideKeyboard(edtCupom);
        if (cupomService == null) {
            cupomService = new ResgatarCupomService(this, new ICallback() {
                @Override
                public void callback(String erro, Serializable obj) {
                    ResgatarCupomObj resposta = (ResgatarCupomObj) obj;
                    // Success needs a non-null object, isSuccess and a payload; anything else goes
                    // to the error message.
                    if (resposta != null && resposta.isSuccess() && resposta.getResponse() != null) {
                        ResgatarCupomObj.ResgatarCupomJson cupom = resposta.getResponse();
                        // A payload without a code takes the codigoCupom of the returned object,
                        // so atualizarCupom has a code to show.
                        if (Util.ehVazio(cupom.getCodigo())) {
                            cupom.setCodigo(resposta.getCodigoCupom());
                        }
                        pagSetupObj.setCupom(cupom);
                        pagSetupObj.salvar(PagamentosCategoriasActivity.this);
                        edtCupom.setText("");
                        atualizarCupom();
                    } else {
                        // The message shown is the response's error message, then the callback's
                        // erro, then the generic invalid-coupon text when both are empty.
                        String msg = resposta != null ? resposta.getErrorMessage() : erro;
                        Util.showMessageAviso(PagamentosCategoriasActivity.this,
                                Util.ehVazio(msg) ? getString(R.string.cupom_invalido) : msg);
                    }
                }
            });
        }
        ResgatarCupomObj obj = new ResgatarCupomObj();
        obj.setCodigoCupom(codigo);
        // The user id sent is the stored FCM token.
        obj.setUser_id(FcmConfigObj.carregar(this).getToken());
        // A false return from enviar is treated as having no connection.
        if (!cupomService.enviar(obj)) {
            Util.showMessageAviso(this, R.string.internetNOK);
        }
    }

    @Override
    public void onBackPressed() {
        // Backing out uses the same slide-down animation as choosing a method.
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_no_slide, R.anim.anim_slide_down);
    }
}
