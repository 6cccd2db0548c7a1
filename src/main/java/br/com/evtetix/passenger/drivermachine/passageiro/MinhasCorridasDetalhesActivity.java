/*
 * Shows the details of one past ride. This screen builds on a ratings-detail screen and hides that
 * screen's rating widgets. The ride arrives through setExternalData and fills the status, fare,
 * wallet-balance, payment, discount, coupon, cashback and itemized-charge rows. The origin and
 * destination stars save those places as favorite addresses. A receipt overlay fragment starts a
 * DownloadManager download, which is tracked two ways: by a completion broadcast receiver and by a
 * polling runnable on a shared Handler. Both share service and pdBaixandoRecibo. The lost-items
 * entry first fetches this ride's lost-item occurrences, then the finished-ride history, caching
 * each, before opening the lost-items screen.
 */
package br.com.evtetix.passenger.drivermachine.passageiro;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentContainerView;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.TipoPagamentoEnum;
import br.com.evtetix.passenger.drivermachine.obj.json.HistoricoCorridasFinalizadasObj;
import br.com.evtetix.passenger.drivermachine.obj.json.OcorrenciasObjetosPerdidosObj;
import br.com.evtetix.passenger.drivermachine.obj.json.TipoPagamentoObj;
import br.com.evtetix.passenger.drivermachine.obj.json.TratarEnderecoObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.evtetix.passenger.drivermachine.servico.BaixarReciboCorridaService;
import br.com.evtetix.passenger.drivermachine.servico.HistoricoCorridasFinalizadasService;
import br.com.evtetix.passenger.drivermachine.servico.OcorrenciasObjetosPerdidosService;
import br.com.evtetix.passenger.drivermachine.servico.TratarEnderecoService;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;
import br.com.evtetix.passenger.drivermachine.util.CrashUtil;
import br.com.evtetix.passenger.drivermachine.util.EnderecoUtil;
import br.com.evtetix.passenger.drivermachine.util.ManagerUtil;
import br.com.evtetix.passenger.drivermachine.util.ModalBottomSheet;
import br.com.evtetix.passenger.drivermachine.util.StyleUtil;
import br.com.evtetix.passenger.drivermachine.util.Util;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MinhasCorridasDetalhesActivity extends MinhasAvaliacoesDetalheActivity {

    /**
     * Delay in milliseconds between download status polls; 10000 is ten seconds before the first
     * check and between later checks.
     */
    private static final int DOWNLOAD_RETRY_TIMEOUT = 10000;
    /**
     * Both are loaded in onCreate. The config token is sent as user_id, and the client setup
     * supplies the currency code, the client id and the lost-item permission.
     */
    private FcmConfigObj configObj;
    private ClienteSetupObj clienteObj;
    private TextView txtStatus, txtValorFinal, txtTipoPagamento, txtDesconto,
            txtLabelDesconto, txtCupom, txtLabelCupom, txtLabelRecibo, txtVerRecibo,
            txtLabelSaldoUtilizado, txtValorSaldoUtilizado, txtAjuda, txtCashback;

    /**
     * Created lazily on the first receipt download tap and reused afterwards; onDestroy treats a
     * download id of zero or more as a sign that the receiver was registered.
     */
    private BaixarReciboCorridaService service;
    private ImageView imgEstrelaOrigem, imgEstrelaDestino;
    private TratarEnderecoService tratarEnderecoService;
    private View dividerTipoPagamento, dividerDesconto, dividerSaldoUtilizado, dividerCupom;
    /**
     * Shown while the receipt downloads. It is dismissed and nulled either by the completion
     * receiver or by the polling step when it cancels a stalled download.
     */
    private ProgressDialog pdBaixandoRecibo;
    private FragmentContainerView containerVerRecibo;
    private RelativeLayout laySaldoUtilizado;

    private HistoricoCorridasFinalizadasService historicoService;
    private OcorrenciasObjetosPerdidosService objetosPerdidosService;

    private ConstraintLayout clObjetosPerdidos, clGanhoCashback;

    private ProgressDialog pdCarregando;

    /**
     * Caches for the lost-items flow: once non-null, the server is not asked again.
     * objetosPerdidos is also replaced by whatever the lost-items screen returns.
     */
    private OcorrenciasObjetosPerdidosObj.OcorrenciaObjetoPerdido[] objetosPerdidos;
    private HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson[] historicoCorridas;

    /**
     * Listens for DownloadManager completion broadcasts; created in onCreate but registered only
     * when a receipt download is requested.
     */
    private BroadcastReceiver onReciboBaixado;

    /**
     * Kept as fields so that postDelayed and removeCallbacks refer to the same Runnable instance;
     * a new lambda each time could not be removed.
     */
    private Handler handler;
    private Runnable verificarDownloadRunnable;
    private HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson corrida;
    /**
     * Created on the first exibirReciboFragment call and reused afterwards, so its callbacks are
     * set only once.
     */
    private VisualizacaoReciboFragment reciboFragment;

    private ActivityResultLauncher<Intent> objetosPerdidosResultLauncher;

    /**
     * One listener shared by the two stars and the action button, dispatched on the clicked view's
     * id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int id = v.getId();
            if (id == R.id.imgEstrelaOrigem) {
                // favoritarEndereco calls back with a non-null response only when the save
                // succeeded. On an error it passes null, so the star keeps its empty, enabled look
                // and can be tapped again.
                favoritarEndereco(corrida, true, new ICallback() {
                    @Override
                    public void callback(String msgErro, Serializable resposta) {

                        if (resposta != null) {
                            setAddressView(imgEstrelaOrigem, true);

                        }

                    }
                });

            } else if (id == R.id.imgEstrelaDestino) {
                // A ride without destination coordinates has no destination to save, so the tap is
                // ignored.
                if (corrida.getLat_destino() == null || corrida.getLng_destino() == null) {
                    return;
                }
                favoritarEndereco(corrida, false, new ICallback() {
                    @Override
                    public void callback(String msgErro, Serializable resposta) {

                        if (resposta != null) {
                            setAddressView(imgEstrelaDestino, true);
                        }

                    }
                });


            } else if (id == R.id.btnAcaoMinhasCorridas) {

                contestarCobranca();

            }

        }
    };

    /**
     * Delegates to the shared static helper in MinhasCorridasActivity, passing only this ride's
     * id.
     */
    private void contestarCobranca() {
        MinhasCorridasActivity.contestarCobranca(this, corrida.getId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded before anything else here because the click, download and fill paths all read
        // these two objects.
        configObj = FcmConfigObj.carregar(this);
        clienteObj = ClienteSetupObj.carregar(this);

        // Created now but not registered; registration happens in the receipt download callback.
        onReciboBaixado = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // After download complete this method will call
                verificarReciboBaixado(intent);
            }
        };

        verificarDownloadRunnable = this::verificarDownload;
        // Created on the main thread, so the posted polling runnable runs on the UI thread and may
        // touch the progress dialog.
        handler = new Handler();
        // Activity result launchers must be registered before the activity is started, which is
        // why this happens in onCreate rather than on the lost-items tap.
        objetosPerdidosResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK
                            && result.getData() != null) {

                        // The lost-items screen returns its updated occurrence array under
                        // "INTENT_RESULT". Caching it here means the next opening passes it back
                        // instead of fetching again.
                        objetosPerdidos = (OcorrenciasObjetosPerdidosObj.OcorrenciaObjetoPerdido[]) result.getData().getSerializableExtra("INTENT_RESULT");
                    }
                });



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops any pending poll so verificarDownload cannot run after the activity is gone.
        handler.removeCallbacks(verificarDownloadRunnable);

        // Undoes the transparent status bar that exibirReciboFragment may have set.
        ManagerUtil.setStatusBarColorida(this);

        // The receiver is registered only inside the download callback, so it is unregistered only
        // when the service reports a download id of zero or more.
        if (service != null && service.getDownloadId() >= 0) {
            unregisterReceiver(onReciboBaixado);
        }

    }

    @Override
    public void onBackPressed() {
        // Back first closes the receipt overlay and restores the colored status bar. The fragment
        // stays attached so it can be shown again without being re-added.
        if (containerVerRecibo.getVisibility() == View.VISIBLE) {
            containerVerRecibo.setVisibility(View.GONE);
            ManagerUtil.setStatusBarColorida(this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void inicializarView() {
        // The superclass runs first so the inherited layout exists; the rating-related views it
        // sets up are then hidden because a ride detail shows no rating form.
        super.inicializarView();

        // avaliacao corrida
        findViewById(R.id.txtLabelMensagem).setVisibility(View.GONE);
        findViewById(R.id.txtMensagem).setVisibility(View.GONE);
        findViewById(R.id.imgCheckAval).setVisibility(View.GONE);
        findViewById(R.id.txtCheckAval).setVisibility(View.GONE);
        findViewById(R.id.txtCheckAval).setVisibility(View.GONE);
        findViewById(R.id.btnChamar).setVisibility(View.GONE);

        TextView txtLabelStatus = findViewById(R.id.txtLabelStatus);
        TextView txtLabelValorFinal = findViewById(R.id.txtLabelValorFinal);
        TextView txtLabelTipoPagamento = findViewById(R.id.txtLabelTipoPagamento);

        txtStatus = findViewById(R.id.txtStatus);
        txtValorFinal = findViewById(R.id.txtValorFinal);
        txtTipoPagamento = findViewById(R.id.txtTipoPagamento);

        txtLabelDesconto = findViewById(R.id.txtLabelDesconto);
        txtDesconto = findViewById(R.id.txtDesconto);

        txtLabelCupom = findViewById(R.id.txtLabelCupom);
        txtCupom = findViewById(R.id.txtCupom);

        txtLabelRecibo = findViewById(R.id.txtLabelRecibo);
        txtVerRecibo = findViewById(R.id.txtVerRecibo);

        txtLabelSaldoUtilizado = findViewById(R.id.txtLabelSaldoUtilizado);
        txtValorSaldoUtilizado = findViewById(R.id.txtValorSaldoUtilizado);

        txtAjuda = findViewById(R.id.txtAjuda);

        dividerTipoPagamento = findViewById(R.id.divider_tipo_pagamento);
        dividerDesconto = findViewById(R.id.divider_desconto);
        dividerSaldoUtilizado = findViewById(R.id.dividerSaldoUtilizado);
        dividerCupom = findViewById(R.id.dividerCupom);

        imgEstrelaOrigem = findViewById(R.id.imgEstrelaOrigem);
        imgEstrelaDestino = findViewById(R.id.imgEstrelaDestino);

        laySaldoUtilizado = findViewById(R.id.laySaldoUtilizado);

        clObjetosPerdidos = findViewById(R.id.clObjetosPerdidos);

        containerVerRecibo = findViewById(R.id.containerVerRecibo);

        clGanhoCashback = findViewById(R.id.clGanhoCashback);
        txtCashback = findViewById(R.id.txtCashback);

        // Labels use the plain medium typeface, while values use the medium typeface with the bold
        // font's style flag applied on top.
        int fontStyle = Util.getCustomFontBold(this).getStyle();
        Typeface tf = Util.getCustomFontMedium(this);

        txtLabelStatus.setTypeface(tf);
        txtStatus.setTypeface(tf, fontStyle);

        txtLabelValorFinal.setTypeface(tf);
        txtValorFinal.setTypeface(tf, fontStyle);

        txtLabelTipoPagamento.setTypeface(tf);
        txtTipoPagamento.setTypeface(tf, fontStyle);

        txtLabelDesconto.setTypeface(tf);
        txtDesconto.setTypeface(tf, fontStyle);

        txtLabelCupom.setTypeface(tf);
        txtCupom.setTypeface(tf, fontStyle);

        txtLabelSaldoUtilizado.setTypeface(tf);
        txtValorSaldoUtilizado.setTypeface(tf, fontStyle);

        txtLabelRecibo.setTypeface(tf);
        // The underline flag is OR-ed into the existing paint flags so other flags already set are
        // kept.
        txtVerRecibo.setPaintFlags(txtVerRecibo.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txtVerRecibo.setTypeface(tf, fontStyle);
        StyleUtil.corrigirContrasteTexto(this, txtVerRecibo);

        imgEstrelaOrigem.setOnClickListener(onClickListener);
        imgEstrelaDestino.setOnClickListener(onClickListener);

        txtVerRecibo.setOnClickListener(v -> exibirReciboFragment());
        // The action button goes through the shared listener, which routes it to
        // contestarCobranca.
        findViewById(R.id.btnAcaoMinhasCorridas).setOnClickListener(onClickListener);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // When returning, for example from the share sheet, with the overlay still open, this
        // pushes the current ride to the existing fragment again. Because reciboFragment is
        // already set, only setCorrida, the visibility change and the status bar change run.
        if (containerVerRecibo.getVisibility() == View.VISIBLE
                && corrida != null) {

            // atualiza corrida no fragment
            exibirReciboFragment();
        }

    }

    @Override
    protected void setExternalData(Serializable data) {

        // The incoming data must be a CorridaFinalizadaJson, or the cast throws
        // ClassCastException.
        this.corrida = (HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson) data;
    }

    @Override
    protected String getSolicitacaoId() {

        // Reads corrida directly, so it relies on setExternalData having run first.
        return this.corrida.getId();
    }

    @Override
    public void preencherTela() {
        // The superclass fills its part first; everything below runs only when a ride was
        // supplied.
        super.preencherTela();

        if (corrida != null) {

            // The status string is compared with each enum's data value; any value that matches
            // none of the three is shown as in progress.
            String status = corrida.getStatus_solicitacao();

            if (status.equals(StatusSolicitacaoEnum.FINALIZADO.getData())) {

                txtStatus.setText(R.string.status_corrida_finalizada);
                // The dispute-charge button and the lost-items entry appear only for finished
                // rides, and the lost-items entry also needs the client setup flag.
                findViewById(R.id.btnAcaoMinhasCorridas).setVisibility(View.VISIBLE);

                if (clienteObj.isPermitirInformarObjetoPerdido()) {
                    txtAjuda.setVisibility(View.VISIBLE);
                    clObjetosPerdidos.setVisibility(View.VISIBLE);
                    clObjetosPerdidos.setOnClickListener(v -> obterObjetosPerdidos());
                }
            } else if (status.equals(StatusSolicitacaoEnum.NAO_ATENDIDO.getData())) {

                txtStatus.setText(R.string.status_corrida_nao_atendida);

            } else if (status.equals(StatusSolicitacaoEnum.CANCELADO.getData())) {

                txtStatus.setText(R.string.status_corrida_cancelada);
            } else {
                txtStatus.setText(R.string.status_corrida_em_andamento);
            }

            // A missing fare hides the whole final value row together with its divider rather than
            // showing an empty value.
            Double valorCorrida = corrida.getValor_corrida();

            if (valorCorrida != null) {
                String valorFinal = Util.getCurrencyValue(String.valueOf(valorCorrida), clienteObj.getSiglaMoeda(), false);
                txtValorFinal.setText(valorFinal);
            } else {
                findViewById(R.id.layValorFinal).setVisibility(View.GONE);
                findViewById(R.id.divider_valor_final).setVisibility(View.GONE);
            }

            // The wallet credit amount arrives as a string; an empty value hides its row and
            // divider.
            String valorUtilizado = corrida.getValorCarteiraCreditos();

            if (!Util.ehVazio(valorUtilizado)) {
                String valorSaldo = Util.getCurrencyValue(valorUtilizado, clienteObj.getSiglaMoeda(), false);
                txtValorSaldoUtilizado.setText(valorSaldo);
            } else {
                laySaldoUtilizado.setVisibility(View.GONE);
                dividerSaldoUtilizado.setVisibility(View.GONE);
            }

            String pagamento;
            if (corrida.getTipo_pagamento() != null) {
                // The card label is used only when the type is in-app card and the card info has
                // both a brand and last digits. For example, brand "ABC" with digits "1234" gives
                // "ABC ···· 1234"; any other case uses the payment type's display name.
                if (TipoPagamentoEnum.CARTAO_APP.getData().equals(corrida.getTipo_pagamento()) && corrida.getCartaoInfo() != null && !Util.ehVazio(corrida.getCartaoInfo().getUltimosDigitos()) && !Util.ehVazio(corrida.getCartaoInfo().getOperadora())) {

                    pagamento = corrida.getCartaoInfo().getOperadora() + " ···· " + corrida.getCartaoInfo().getUltimosDigitos();
                } else {
                    pagamento = TipoPagamentoEnum.getNomeForTipoPag(this, corrida.getTipo_pagamento());
                }
            } else {
                // A ride with no payment type is reported as a non-fatal exception and shown with
                // an empty payment label.
                String log = "OS " + corrida.getId() + "com tipo_pagamento nulo";
                CrashUtil.log(log);
                CrashUtil.logException(new Exception("OS do histórico com tipo_pagamento nulo"));
                pagamento = "";
            }

            // When wallet credit was used, a wallet amount equal to the whole fare replaces the
            // label with the balance text. For example, a fare of 25.0 and a wallet value of "25"
            // gives the balance text. A wallet value of "10" instead combines the lowercased
            // payment label with the balance. A wallet string that is not a number makes
            // parseDouble throw NumberFormatException.
            if (!Util.ehVazio(valorUtilizado) && valorCorrida != null ) {

                if (valorCorrida == Double.parseDouble(valorUtilizado)) {

                    pagamento = getString(R.string.saldo);

                } else {
                    pagamento = TipoPagamentoObj.formatarPagamentoComSaldo(this, pagamento.toLowerCase());
                }

            }

            txtTipoPagamento.setText(pagamento);

            // A null discount hides the divider above it along with the discount label and value.
            if (corrida.getValor_desconto() != null) {
                String valorDesconto = Util.getCurrencyValue(String.valueOf(corrida.getValor_desconto()), clienteObj.getSiglaMoeda(), false);
                txtDesconto.setText(valorDesconto);
            } else {
                setVisibility(false, dividerTipoPagamento, txtLabelDesconto, txtDesconto);
            }

            if (corrida.getValor_cupom() != null) {
                // The coupon text is the formatted amount, a space, then the coupon code.
                String valorCupom = Util.getCurrencyValue(String.valueOf(corrida.getValor_cupom()), clienteObj.getSiglaMoeda(), false)
                        + " " + corrida.getCodigo_cupom();
                txtCupom.setText(valorCupom);
            } else {
                setVisibility(false, dividerDesconto, txtLabelCupom, txtCupom);
            }

            // FINALIZADA
            final boolean showReciboButton = StatusSolicitacaoEnum.FINALIZADO.getData().equals(corrida.getStatus_solicitacao());
            // The receipt link and its divider are shown only for finished rides.
            setVisibility(showReciboButton, dividerCupom, txtLabelRecibo, txtVerRecibo);

            // A star is filled and disabled when a saved favorite matches the ride's coordinates.
            setAddressView(imgEstrelaOrigem, isFavorite(corrida.getLat_partida(), corrida.getLng_partida()));

            // The destination star keeps its layout default unless both destination coordinates
            // exist.
            if (corrida.getLat_destino() != null && corrida.getLng_destino() != null) {
                setAddressView(imgEstrelaDestino, isFavorite(corrida.getLat_destino(), corrida.getLng_destino()));
            }

            // detalhes de cobrança
            if (corrida.getSolicitacaoValorDetalhes() != null && corrida.getSolicitacaoValorDetalhes().length > 0) {
                exibirDetalhesSolicitacao(corrida.getSolicitacaoValorDetalhes());
            }

            // Cashback shows only for a positive amount. The text is the currency code followed by
            // the value with two decimals in the default locale; for example, code "X$" and 3.5
            // give "X$3.50" in a locale that uses a dot separator.
            if (corrida.getValorCashback() != null && corrida.getValorCashback() > 0d) {
                clGanhoCashback.setVisibility(View.VISIBLE);
                String moeda = clienteObj.getSiglaMoeda();
                String valorCashback = String.format("%s%.2f", moeda, corrida.getValorCashback());
                String msgCashback = String.format(getString(R.string.voce_ganhou_na_carteira), valorCashback);
                txtCashback.setText(msgCashback);
            } else {
                clGanhoCashback.setVisibility(View.GONE);
            }

        }
    }

    /**
     * GONE rather than INVISIBLE is used, so hidden rows take no space in the layout.
     */
    private void setVisibility(boolean isVisible, View... views) {

        int value = isVisible ? View.VISIBLE : View.GONE;

        for (View view : views) {

            view.setVisibility(value);
        }
    }

    /**
     * An address counts as a favorite when EnderecoUtil finds a saved favorite for these
     * coordinates.
     */
    private boolean isFavorite(double lat, double lng) {

        return EnderecoUtil.getFavoritoPeloLatLng(this, lat, lng) != null;
    }

    /**
     * A favorite star is disabled, so an address that is already saved cannot be submitted a
     * second time.
     */
    private void setAddressView(ImageView image, boolean isFavorite) {

        int img = isFavorite ? R.drawable.ic_favorite_full : R.drawable.ic_favorite;
        image.setImageResource(img);
        image.setEnabled(!isFavorite);

    }

    /**
     * Builds the address payload from either the origin or the destination fields, sends it with a
     * new TratarEnderecoService, and reports back on the caller's thread: callback(null, true) on
     * success, and callback(null, null) after showing the server message.
     */
    private void favoritarEndereco(final HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson corrida,
                                   final boolean isOrigem, final ICallback callback) {

        TratarEnderecoObj endereco = new TratarEnderecoObj();
        TratarEnderecoObj.MeuEnderecoObj addressJson = endereco.new MeuEnderecoObj();

        // Posting through this handler runs the response handling on the thread that called
        // favoritarEndereco, which here is the UI thread of the click.
        final Handler handler = new Handler();

        ICallback<TratarEnderecoObj> responseCallback = new ICallback<TratarEnderecoObj>() {
            @Override
            public void callback(String msgErro, TratarEnderecoObj resposta) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        // A save counts as successful only when a response arrived and it reports
                        // success.
                        boolean isSalvo = resposta != null ? resposta.isSuccess() : false;

                        if (isSalvo) {
                            callback.callback(null, true);
                        } else if (!Util.ehVazio(msgErro)) {
                            Util.showMessageAviso(MinhasCorridasDetalhesActivity.this, msgErro);
                            callback.callback(null, null);
                        }

                    }

                });

            }
        };

        // The field is replaced on each call; each save gets its own service bound to this call's
        // callback.
        tratarEnderecoService = new TratarEnderecoService(this, responseCallback);

        TratarEnderecoObj parametros = new TratarEnderecoObj();
        // The user id sent is the token from the loaded config object.
        parametros.setUser_id(configObj.getToken());
        // enviar apelido e id como null
        addressJson.setApelido(null);
        addressJson.setId(null);
        addressJson.setBairro(isOrigem ? corrida.getBairro_partida() : corrida.getBairro_destino());
        // CEP and complemento are sent only for the origin; the destination sends null for both.
        addressJson.setCep(isOrigem ? corrida.getCep_partida() : null);
        addressJson.setCliente_id(clienteObj.getClienteID());
        addressJson.setComplemento(isOrigem ? corrida.getComplemento_partida() : null);
        addressJson.setEndereco(isOrigem ? corrida.getEndereco_partida() : corrida.getEndereco_destino());
        addressJson.setLat(isOrigem ? corrida.getLat_partida() : corrida.getLat_destino());
        addressJson.setLng(isOrigem ? corrida.getLng_partida() : corrida.getLng_destino());

        // MeuEnderecoObj and Cidade are inner classes, so they are created through the endereco
        // instance.
        TratarEnderecoObj.Cidade cidade = endereco.new Cidade();
        HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson.Cidade cidadeCorrida = isOrigem ? corrida.getCidadePartida() : corrida.getCidadeDestino();

        // The request is sent only when the ride has the city of that address. Otherwise nothing
        // is sent and the callback never fires.
        if (cidadeCorrida != null) {
            cidade.setNome_cidade(cidadeCorrida.getNome_cidade());
            addressJson.setCidade(cidade);

            parametros.setEndereco(addressJson);

            tratarEnderecoService.enviar(parametros);

        }

    }

    /**
     * Inflates one name-and-value row per charge detail and inserts it into the payment section.
     */
    private void exibirDetalhesSolicitacao(HistoricoCorridasFinalizadasObj.SolicitacaoValorDetalhe... solicitacaoValorDetalhes) {

        ViewGroup layDadosPagamento = findViewById(R.id.layDadosPagamento);

        Typeface tf = Util.getCustomFontMedium(this);
        int fontStyle = Util.getCustomFontBold(this).getStyle();

        String moeda = clienteObj.getSiglaMoeda();

        LayoutInflater mInflater = LayoutInflater.from(this);

        for (HistoricoCorridasFinalizadasObj.SolicitacaoValorDetalhe detalheValor : solicitacaoValorDetalhes) {

            View view = mInflater.inflate(R.layout.item_solicitacao_valor_detalhe_historico, layDadosPagamento, false);

            TextView txtNome = view.findViewById(R.id.txtNome);
            TextView txtValor = view.findViewById(R.id.txtValor);

            txtNome.setTypeface(tf);
            txtValor.setTypeface(tf, fontStyle);

            txtNome.setText(detalheValor.getNome());
            // The detail value is converted to a boxed Double and formatted with the client's
            // currency code.
            txtValor.setText(Util.formatarMoeda(Double.valueOf(detalheValor.getValor().doubleValue()), moeda));

            // Each row goes before the last two children, so the layout needs at least two. With 5
            // children, the first row lands at index 3; the layout then has 6, and the next lands
            // at 4, so rows keep their array order above those two.
            layDadosPagamento.addView(view, layDadosPagamento.getChildCount() - 2);

        }
    }

    /**
     * On the first call, creates the fragment with a back callback and a download callback, then
     * adds it to the container. Every call then refreshes the ride, shows the overlay and makes
     * the status bar transparent.
     */
    private void exibirReciboFragment() {

        if (reciboFragment == null) {
            reciboFragment = new VisualizacaoReciboFragment();
            reciboFragment.setCallbacks(
                    this::onBackPressed,
                    () -> {
                        // One download service is kept for the activity's life and pointed at the
                        // current ride each time.
                        if (service == null) {
                            service = new BaixarReciboCorridaService(this);
                        }

                        service.setSolicitacaoId(corrida.getId());

                        // Register receiver to be notified when the download completes
                        ContextCompat.registerReceiver(
                                this,
                                onReciboBaixado,
                                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                                ContextCompat.RECEIVER_EXPORTED);

                        // When enviar reports the request as sent, the blocking dialog is shown
                        // and the first status poll is scheduled. When it does not, a no-internet
                        // notice is shown and nothing is scheduled.
                        if (service.enviar()) {
                            if (pdBaixandoRecibo == null) {
                                pdBaixandoRecibo = Util.getProgressDialog(this);
                                pdBaixandoRecibo.setCancelable(false);
                                pdBaixandoRecibo.setMessage(getString(R.string.loading));
                            }
                            pdBaixandoRecibo.show();
                            handler.postDelayed(verificarDownloadRunnable, DOWNLOAD_RETRY_TIMEOUT);
                        } else {
                            String title = getString(R.string.aviso);
                            String msg = getString(R.string.internetNOK);
                            ModalBottomSheet.show(this, title, msg);
                        }

                    }
            );

            // The fragment is added only once, so later calls just reuse it inside the same
            // container.
            getSupportFragmentManager()
                    .beginTransaction()
                    .setReorderingAllowed(true)
                    .add(R.id.containerVerRecibo, reciboFragment)
                    .commit();
        }
        reciboFragment.setCorrida(corrida);

        containerVerRecibo.setVisibility(View.VISIBLE);

        ManagerUtil.setStatusBarTransparente(this, false);
    }

    /**
     * Handles a completion broadcast. isError stays true unless the downloaded PDF is handed to
     * the share chooser, so every other outcome ends in the receipt error sheet.
     */
    private void verificarReciboBaixado(Intent intent) {

        boolean isError = true;

        // The dialog is dismissed for any completion broadcast, including one for an unrelated
        // download.
        if (pdBaixandoRecibo != null) {
            pdBaixandoRecibo.dismiss();
            pdBaixandoRecibo = null;
        }
        Bundle extras = intent.getExtras();
        if (extras != null && service.getDownloadManager() != null) {
            DownloadManager.Query q = new DownloadManager.Query();
            long id = extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID);

            // Broadcasts for other downloads return here without showing an error.
            if (id != service.getDownloadId()) {
                return;
            }

            q.setFilterById(id);
            Cursor c = service.getDownloadManager().query(q);

            int statusColumnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
            // The status is read only when getColumnIndex returns a positive index and the cursor
            // has a row.
            if (statusColumnIndex > 0) {
                if (c.moveToFirst()) {
                    int status = c.getInt(statusColumnIndex);

                    if (status == DownloadManager.STATUS_SUCCESSFUL) {

                        // A successful download stops the polling, since the result has already
                        // arrived.
                        handler.removeCallbacks(verificarDownloadRunnable);

                        // Math.max turns a missing column (-1) into index 0, so getString is never
                        // called with a negative index.
                        int uriColumnIndex = Math.max(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI), 0);
                        String path = c.getString(uriColumnIndex);

                        // The local URI string is parsed so getPath can yield the file system path
                        // of the downloaded file.
                        Uri uriDownload = Uri.parse(path);

                        String filePath = uriDownload.getPath();

                        if (filePath != null) {
                            File file = new File(filePath);

                            // The file is exposed through a content URI from the FileProvider
                            // whose authority is the package name plus ".provider"; this must
                            // match the provider declared for the app.
                            Uri uri = FileProvider.getUriForFile(this, getPackageName()
                                            + ".provider",
                                    file);

                            Intent intentCompartilhar = new Intent();
                            intentCompartilhar.putExtra(Intent.EXTRA_TITLE, service.getFileName());
                            intentCompartilhar.setAction(Intent.ACTION_SEND);
                            intentCompartilhar.setType("application/pdf");
                            intentCompartilhar.putExtra(Intent.EXTRA_STREAM, uri);
                            MinhasCorridasDetalhesActivity.this.startActivity(intentCompartilhar);

                            isError = false;

                        }

                    }

                }

            }
            // The cursor is closed on every path that opened it; the early return for a different
            // id happens before the query.
            c.close();
        }
        if (isError) {
            String title = getString(R.string.aviso);
            String msg = getString(R.string.erro_download_recibo);
            ModalBottomSheet.show(this, title, msg);
        }
    }

    /**
     * Polling fallback run every 10 seconds. It reads the status and reason of the current
     * download and decides whether to stop, cancel or check again.
     */
    private void verificarDownload() {

        if (service != null && service.getDownloadId() >= 0) {
            DownloadManager.Query q = new DownloadManager.Query();
            q.setFilterById(service.getDownloadId());

            Cursor c = service.getDownloadManager().query(q);

            int statusColumnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int reasonColumnIndex = c.getColumnIndex(DownloadManager.COLUMN_REASON);

            // Both the status and reason columns must have positive indexes and a row must exist;
            // otherwise nothing is rescheduled and polling ends.
            if (statusColumnIndex > 0 && reasonColumnIndex > 0) {
                if (c.moveToFirst()) {
                    int status = c.getInt(statusColumnIndex);
                    int reason = c.getInt(reasonColumnIndex);

                    boolean cancelar = false;


                    if (status == DownloadManager.STATUS_PAUSED) {

                        // Only the waiting-to-retry and waiting-for-network pause reasons mark the
                        // download for cancelling; other pause reasons keep the polling going.
                        switch (reason) {
                            case DownloadManager.PAUSED_WAITING_TO_RETRY:
                            case DownloadManager.PAUSED_WAITING_FOR_NETWORK:

                                cancelar = true;

                        }

                    }

                    // A cancelled download is removed from DownloadManager and the dialog closed,
                    // without a message and without further polls.
                    if (cancelar) {
                        service.getDownloadManager().remove(service.getDownloadId());
                        if (pdBaixandoRecibo != null) {
                            pdBaixandoRecibo.dismiss();
                            pdBaixandoRecibo = null;
                        }

                    } else if (status != DownloadManager.STATUS_SUCCESSFUL
                            && status != DownloadManager.STATUS_FAILED) {

                        handler.postDelayed(verificarDownloadRunnable, DOWNLOAD_RETRY_TIMEOUT);
                    }

                }

            }
            c.close();
        }
    }


    /**
     * Passes this ride's id and both cached arrays, and launches through the registered launcher
     * so the returned occurrences update the cache.
     */
    private void abrirTelaObjetosPerdidos() {
        Intent intent = new Intent(this, ObjetosPerdidosActivity.class);

        intent.putExtra("SOLICITACAO_ID", this.corrida.getId());
        intent.putExtra("INTENT_OCORRENCIAS", this.objetosPerdidos);
        intent.putExtra("INTENT_HISTORICO", this.historicoCorridas);

        objetosPerdidosResultLauncher.launch(intent);
    }

    /**
     * First step of the lost-items flow. It fetches occurrences unless they are cached, keeps
     * those for this ride, then hands off to obterHistoricoCorridas, which opens the screen.
     */
    private void obterObjetosPerdidos() {

        // The service and its callback are created once and reused on later taps.
        if (objetosPerdidosService == null) {
            objetosPerdidosService = new OcorrenciasObjetosPerdidosService(this, new ICallback<OcorrenciasObjetosPerdidosObj>() {
                @Override
                public void callback(String msgErro, OcorrenciasObjetosPerdidosObj resposta) {

                    if (Util.ehVazio(msgErro) && resposta != null) {

                        OcorrenciasObjetosPerdidosObj.OcorrenciasObjetosPerdidosJson response = resposta.getResponse();

                        if (response != null) {

                            OcorrenciasObjetosPerdidosObj.OcorrenciaObjetoPerdido[] result = response.getObjetosPerdidos();
                            List<OcorrenciasObjetosPerdidosObj.OcorrenciaObjetoPerdido> lista = new ArrayList<>();

                            if (result != null) {

                                for (OcorrenciasObjetosPerdidosObj.OcorrenciaObjetoPerdido ocorrencia : result) {
                                    // Only occurrences whose request id equals this ride's id are
                                    // kept.
                                    if (corrida.getId().equals(ocorrencia.getSolicitacaoId())) {
                                        lista.add(ocorrencia);
                                    }
                                }

                            }

                            // Even with no matches, this stores an empty non-null array, which
                            // marks the occurrences as fetched for later taps.
                            objetosPerdidos = lista.toArray(new OcorrenciasObjetosPerdidosObj.OcorrenciaObjetoPerdido[]{});

                            if (historicoCorridas == null) {
                                obterHistoricoCorridas();
                            } else {
                                ocultarProgressDialog();
                                abrirTelaObjetosPerdidos();
                            }

                            // The return skips the shared error path below, which handles both an
                            // error message and a missing or empty response.
                            return;

                        }

                    }

                    String mensagem = Util.ehVazio(msgErro) ? getString(R.string.erroinesperado) : msgErro;
                    ModalBottomSheet.show(
                            MinhasCorridasDetalhesActivity.this,
                            getString(R.string.aviso),
                            mensagem
                    );

                    ocultarProgressDialog();

                }
            });

            // The service's own progress indicator is off; pdCarregando is used so one dialog can
            // span both requests.
            objetosPerdidosService.setShowProgress(false);
        }

        // With occurrences already cached, the flow moves straight to the history step.
        if (objetosPerdidos != null) {
            // Nao atualizar a lista na volta
            obterHistoricoCorridas();
        } else if (!objetosPerdidosService.isRunning()) {
            OcorrenciasObjetosPerdidosObj input = new OcorrenciasObjetosPerdidosObj();
            boolean sucesso = objetosPerdidosService.enviar(input);

            // On success the dialog is shown; on failure the user is told there is no connection.
            if (sucesso) {
                exibirProgressDialog();
            } else {
                String title = getString(R.string.aviso);
                String message = getString(R.string.internetNOK);
                ModalBottomSheet.show(this, title, message);
                ocultarProgressDialog();
            }
        }

    }

    /**
     * Second step of the lost-items flow. It fetches the finished-ride history unless it is
     * cached, then opens the lost-items screen.
     */
    private void obterHistoricoCorridas() {

        if (historicoService == null) {
            historicoService = new HistoricoCorridasFinalizadasService(this, new ICallback<HistoricoCorridasFinalizadasObj>() {
                @Override
                public void callback(String msgErro, HistoricoCorridasFinalizadasObj resposta) {

                    if (Util.ehVazio(msgErro) && resposta != null) {

                        // A response without an error message must also report success before its
                        // data is cached.
                        if (resposta.isSuccess()) {

                            historicoCorridas = resposta.getResponse();
                            ocultarProgressDialog();
                            abrirTelaObjetosPerdidos();

                            return;

                        }

                    }

                    String mensagem = Util.ehVazio(msgErro) ? getString(R.string.erroinesperado) : msgErro;
                    ModalBottomSheet.show(
                            MinhasCorridasDetalhesActivity.this,
                            getString(R.string.aviso),
                            mensagem
                    );

                    ocultarProgressDialog();

                }
            });

            // Progress and error display are left to this activity, so the user sees at most one
            // error sheet per failure.
            historicoService.setShowProgress(false);
            historicoService.setShowError(false);
        }

        if (historicoCorridas != null) {
            // Nao atualizar a lista na volta

            abrirTelaObjetosPerdidos();
        } else if (!historicoService.isRunning()) {
            HistoricoCorridasFinalizadasObj obj = new HistoricoCorridasFinalizadasObj();
            // Client id and token are read from freshly loaded setup objects rather than the
            // fields loaded in onCreate.
            obj.setCliente_id(ClienteSetupObj.carregar(this).getClienteID());
            obj.setUser_id(FcmConfigObj.carregar(this).getToken());
            // Only finished rides are requested for the history.
            obj.setApenasFinalizadas(true);

            boolean sucesso = historicoService.enviar(obj);

            if (sucesso) {
                exibirProgressDialog();
            } else {
                String title = getString(R.string.aviso);
                String message = getString(R.string.internetNOK);
                ModalBottomSheet.show(this, title, message);
                ocultarProgressDialog();
            }
        }

    }

    /**
     * A new dialog is created only when none is showing, so the occurrences and history requests
     * share one visible dialog.
     */
    private void exibirProgressDialog() {

        if (pdCarregando == null || !pdCarregando.isShowing()) {

            pdCarregando = Util.getProgressDialog(this);
            pdCarregando.setMessage(getString(R.string.carregando));
            pdCarregando.setCancelable(false);
            pdCarregando.show();

        }

    }

    private void ocultarProgressDialog() {

        // The dialog is nulled after dismissing so the next exibirProgressDialog call creates a
        // fresh one.
        if (pdCarregando != null) {
            pdCarregando.dismiss();
            pdCarregando = null;
        }
    }

}
