/*
 * Backs a ride details screen with observable values for the ride status, driver, addresses,
 * payment and estimate, and handles its buttons and the passenger's cancellation flow. updateData
 * reloads the stored request and client setup and republishes every value, so it must run before
 * any click handler, since those handlers read the loaded request. Cancelling runs in order:
 * onClickCancelar resets the flags, then iniciarCancelamento prepares the cancel service and
 * requests the cancellation reasons. The reasons response opens mostrarDialogoCancelamento, and
 * its OK button calls chamarServicoCancelamento. The cancel service's callback then either
 * finishes the flow, asks again for the fee to be viewed or the message confirmed, or checks the
 * server status after an incomplete send.
 */
package br.com.evtetix.passenger.drivermachine.passageiro.ui.detalhesCorrida;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import br.com.evtetix.passenger.drivermachine.BaseFragmentActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.ErrConnStatusEnum;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.RegistroCorridaEnum;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.evtetix.passenger.drivermachine.obj.json.CancelarCorridaPassageiroObj;
import br.com.evtetix.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.evtetix.passenger.drivermachine.obj.json.LigarViaIntegracaoObj;
import br.com.evtetix.passenger.drivermachine.obj.json.MotivoCancelamentoObj;
import br.com.evtetix.passenger.drivermachine.obj.json.TipoPagamentoObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.passageiro.MensagensActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.VerFotoActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.adapter.CancelamentoAdapter;
import br.com.evtetix.passenger.drivermachine.passageiro.ui.alterarPercurso.AlterarPercursoActivity;
import br.com.evtetix.passenger.drivermachine.servico.CancelarCorridaPassageiroService;
import br.com.evtetix.passenger.drivermachine.servico.LigarViaIntegracaoService;
import br.com.evtetix.passenger.drivermachine.servico.MotivoCancelamentoClienteService;
import br.com.evtetix.passenger.drivermachine.servico.ObterCorridaAtivaClienteService;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallbackIncompletePost;
import br.com.evtetix.passenger.drivermachine.util.CrashUtil;
import br.com.evtetix.passenger.drivermachine.util.LogCorrida;
import br.com.evtetix.passenger.drivermachine.util.ModalBottomSheet;
import br.com.evtetix.passenger.drivermachine.util.StyleUtil;
import br.com.evtetix.passenger.drivermachine.util.Util;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.Serializable;

/**
 * Each public LiveData field is a read-only view of the private MutableLiveData paired with it in
 * the constructor, so observers can read values but only this class can set them.
 */
public class DetalhesCorridaViewModel extends ViewModel {
    
    /**
     * These values stay null until updateData or setAdapter first sets them.
     */
    public LiveData<String> tituloBotaoMensagens;
    public LiveData<String> enderecoPartida;
    public LiveData<String> enderecoParada;
    public LiveData<String> enderecoDestino;
    public LiveData<String> numeroSolicitacao;
    public LiveData<DetalhesCorridaEnderecoAdapter> enderecosAdapter;
    public LiveData<String> formaPagamento;
    public LiveData<String> valorEstimado;
    public LiveData<String> tituloStatusCorrida;
    public LiveData<String> subtituloStatusCorrida;
    public LiveData<String> nomeTaxista;
    public LiveData<String> placaTaxista;
    public LiveData<Drawable> fotoTaxista;
    public LiveData<String> avaliacaoTaxista;
    public LiveData<Boolean> solicitacaoEmAndamento;
    public LiveData<Boolean> permiteAlterarPercurso;
    public LiveData<Boolean> permiteCompartilharLocalizacao;
    public LiveData<Boolean> trajetoAlterado;
    
    /**
     * Writable backers of the public fields above; every setValue call in this class goes through
     * these.
     */
    private MutableLiveData<String> _tituloStatusCorrida;
    private MutableLiveData<String> _subtituloStatusCorrida;
    private MutableLiveData<String> _nomeTaxista;
    private MutableLiveData<String> _placaTaxista;
    private MutableLiveData<Drawable> _fotoTaxista;
    private MutableLiveData<String> _avaliacaoTaxista;
    private MutableLiveData<String> _tituloBotaoMensagens;
    private MutableLiveData<String> _enderecoPartida;
    private MutableLiveData<String> _enderecoParada;
    private MutableLiveData<String> _enderecoDestino;
    private MutableLiveData<String> _numeroSolicitacao;
    private MutableLiveData<String> _formaPagamento;
    private MutableLiveData<String> _valorEstimado;
    private MutableLiveData<DetalhesCorridaEnderecoAdapter> _enderecosAdapter;
    private MutableLiveData<Boolean> _solicitacaoEmAndamento;
    private MutableLiveData<Boolean> _permiteAlterarPercurso;
    private MutableLiveData<Boolean> _permiteCompartilharLocalizacao;
    private MutableLiveData<Boolean> _trajetoAlterado;
    
    /**
     * Snapshot of the current request, loaded from storage by updateData. The click handlers and
     * the cancellation flow dereference it without a null check, so updateData must have run at
     * least once first.
     */
    private SolicitacaoSetupObj solObj;
    private ClienteSetupObj clienteSetupObj;
    /**
     * Created lazily by iniciarCancelamento and rebuilt whenever a different Context starts a
     * cancellation.
     */
    CancelarCorridaPassageiroService cancelarService;
    MotivoCancelamentoClienteService motivoCancelamentoService;
    /**
     * Kept so that a second reasons response does not stack another dialog while one is still
     * showing.
     */
    private AlertDialog dialogCancelamento;
    /**
     * Kept so the integration call's failure callback can dismiss the "connecting" sheet it
     * opened.
     */
    private BottomSheetDialog dialogLigacaoIntegracao;
    private LigarViaIntegracaoService ligarViaIntegracaoService;
    /**
     * Latest reasons response from the server; it holds the reason list and the cancellation fee
     * shown in the dialog.
     */
    private MotivoCancelamentoObj.MotivoCancelamentoJson motivosCancelamento;
    /**
     * Set by a tap in the reasons list and reset to null each time the dialog is built, so a
     * reason from an earlier dialog is never sent.
     */
    private MotivoCancelamentoObj.MotivoCancelamento motivoEscolhido;
    /**
     * This flag and the next are sent with every cancel request. onClickCancelar resets them to
     * false, and chamarServicoCancelamento stores the values it sends so that a retry after an
     * incomplete post repeats them.
     */
    private boolean confirmouMensagemCancelamento;
    private boolean visualizouTaxaCancelamento;
    /**
     * Host hook run when the server accepts the cancellation, or when a status check shows the
     * request already changed on the server.
     */
    private OnCancelarCorridaCallback onCancelarCorridaCallback;
    /**
     * The Context the current cancel service was built with; it is compared by identity to decide
     * whether to rebuild the service.
     */
    private Context cancelarServiceContext;

    /**
     * Wires each public LiveData to its private mutable backer; no values are set here.
     */
    public DetalhesCorridaViewModel() {
        _tituloStatusCorrida = new MutableLiveData<>();
        tituloStatusCorrida = _tituloStatusCorrida;
        _subtituloStatusCorrida = new MutableLiveData<>();
        subtituloStatusCorrida = _subtituloStatusCorrida;
        _nomeTaxista = new MutableLiveData<>();
        nomeTaxista = _nomeTaxista;
        _placaTaxista = new MutableLiveData<>();
        placaTaxista = _placaTaxista;
        _fotoTaxista = new MutableLiveData<>();
        fotoTaxista = _fotoTaxista;
        _avaliacaoTaxista = new MutableLiveData<>();
        avaliacaoTaxista = _avaliacaoTaxista;
        _tituloBotaoMensagens = new MutableLiveData<>();
        tituloBotaoMensagens = _tituloBotaoMensagens;
        _enderecoPartida = new MutableLiveData<>();
        enderecoPartida = _enderecoPartida;
        _enderecoParada = new MutableLiveData<>();
        enderecoParada = _enderecoParada;
        _enderecoDestino = new MutableLiveData<>();
        enderecoDestino = _enderecoDestino;
        _numeroSolicitacao = new MutableLiveData<>();
        numeroSolicitacao = _numeroSolicitacao;
        _formaPagamento = new MutableLiveData<>();
        formaPagamento = _formaPagamento;
        _valorEstimado = new MutableLiveData<>();
        valorEstimado = _valorEstimado;
        _enderecosAdapter = new MutableLiveData<>();
        enderecosAdapter = _enderecosAdapter;
        _solicitacaoEmAndamento = new MutableLiveData<>();
        solicitacaoEmAndamento = _solicitacaoEmAndamento;
        _permiteAlterarPercurso = new MutableLiveData<>();
        permiteAlterarPercurso = _permiteAlterarPercurso;
        _permiteCompartilharLocalizacao = new MutableLiveData<>();
        permiteCompartilharLocalizacao = _permiteCompartilharLocalizacao;
        _trajetoAlterado = new MutableLiveData<>();
        trajetoAlterado = _trajetoAlterado;
    }
    
    /**
     * Opens the chat screen with no extras.
     */
    public void onClickMensagens(View view) {
        Intent intent = new Intent(view.getContext(), MensagensActivity.class);
        view.getContext().startActivity(intent);
    }
    
    /**
     * Places a call to the driver in one of two ways. When the request uses integration calling,
     * the server is asked to connect the call. Otherwise the driver's phone number is dialled
     * directly.
     */
    public void onClickLigar(View view) {
        final Context ctx = view.getContext();
        if (solObj.isLigacaoViaIntegracao()) {
            if (ligarViaIntegracaoService == null) {
                // The service and this callback are built once, so the captured ctx is the one
                // from the first tap, even for later taps.
                ligarViaIntegracaoService = new LigarViaIntegracaoService(ctx, new ICallback() {
                    @Override
                    public void callback(String errorMessage, Serializable serializable) {
                        if (ctx == null)
                            return;
                        DefaultObj obj = serializable != null ? (DefaultObj) serializable : null;
                        // A missing response or one without success closes the connecting sheet
                        // and shows the server's message, or a default text when that message is
                        // empty.
                        if (obj == null || !obj.isSuccess()) {
                            if (dialogLigacaoIntegracao != null)
                                dialogLigacaoIntegracao.dismiss();
                            ModalBottomSheet.show(ctx, ctx.getString(R.string.aviso), Util.ehVazio(errorMessage) ? ctx.getString(R.string.erroAoLigarIntegracao) : errorMessage);
                        }
                    }
                });
            }
            // Repeated taps while a request is still running send nothing more and open no new
            // sheet.
            if (!ligarViaIntegracaoService.isRunning()) {
                LigarViaIntegracaoObj obj = new LigarViaIntegracaoObj();
                obj.setSolicitacaoId(solObj.getSolicitacaoID());
                ligarViaIntegracaoService.enviar(obj);

                // The returned sheet is stored so that the failure callback above can dismiss it.
                dialogLigacaoIntegracao = ModalBottomSheet.show(ctx, Util.getStringSubstituida(ctx, R.string.voceReceberaLigacaoTaxista),
                        Util.getStringSubstituida(ctx, R.string.conectandoComTaxista), null, 4, 0, null,
                        null, ctx.getString(R.string.ok), null, true, null);

            }


        } else {
            // Direct dialling needs both a driver and a phone number; if either is missing, the
            // case is logged instead of calling.
            if (solObj.getTaxista() != null && solObj.getTaxista().getTelefone() != null) {
                String telefoneTaxista = solObj.getTaxista().getTelefone();
                // The number is reduced by Util.apenasAlfanumericos before validation. If it fails
                // validation, nothing happens and the user gets no feedback.
                if (Util.validarTelefone(Util.apenasAlfanumericos(telefoneTaxista))) {
                    String uri = "tel:" + Util.apenasAlfanumericos(telefoneTaxista);
                    // ACTION_VIEW with a tel: URI opens the dialer with the number filled in
                    // rather than placing the call.
                    ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                }
            } else {
                // The exception text records whether the driver or only the phone was null, and it
                // is reported without being thrown.
                CrashUtil.logException(new Exception("Tentativa de ligação para " + (solObj.getTaxista() != null ? "telefone" : "taxista") + "nulo"));
            }
        }
    }
    
    /**
     * Opens the route-change screen; the new screen gets no extras.
     */
    public void onClickAlterarPercurso(View view) {
        Context ctx = view.getContext();
        ctx.startActivity(new Intent(ctx, AlterarPercursoActivity.class));
    }
    
    /**
     * A request already in progress cannot be cancelled here. Otherwise both confirmation flags
     * start false, so each new attempt begins unconfirmed.
     */
    public void onClickCancelar(View view) {
        if (!StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus())) {
            confirmouMensagemCancelamento = false;
            visualizouTaxaCancelamento = false;
            iniciarCancelamento(view.getContext());
        }
    }
    
    /**
     * Passes the driver's face photo URL to the full-screen viewer; it needs a loaded request with
     * a driver.
     */
    public void onClickVerFoto(View view) {
        Intent intent = new Intent(view.getContext(), VerFotoActivity.class);
        intent.putExtra(VerFotoActivity.INTENT_URL_IMAGEM, solObj.getTaxista().getFoto_rosto_url());
        view.getContext().startActivity(intent);
    }
    
    /**
     * Shares a localized message built around the tracking URL through the system chooser, which
     * is given a null title.
     */
    public void onClickCompartilharLocalizacao(View view) {
        String msg = view.getContext().getString(R.string.acompanhe_minha_viagem, solObj.getUrlCompartilhamento());
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, msg);
        view.getContext().startActivity(Intent.createChooser(sharingIntent, null));
    }
    
    /**
     * Lets the screen hand in its address list adapter so views can bind to it through
     * enderecosAdapter.
     */
    public void setAdapter(DetalhesCorridaEnderecoAdapter adapter) {
        _enderecosAdapter.setValue(adapter);
    }
    
    /**
     * Reloads both setups from storage on every call and republishes every value derived from
     * them.
     */
    public void updateData(final Context ctx) {
        
        clienteSetupObj = ClienteSetupObj.carregar(ctx);
        
        solObj = SolicitacaoSetupObj.carregar(ctx);
        
        // With no driver, only the name and plate are cleared before returning early, so status,
        // payment and the other values keep what they last held.
        if (solObj.getTaxista() == null) {
            _placaTaxista.setValue("");
            _nomeTaxista.setValue("");
            return;
        }
        
        _nomeTaxista.setValue(solObj.getTaxista().getNome());
        
        // The plate text is the plate, a dash, then the model plus the colour when one exists. For
        // example, plate XYZ, model M and colour C give "XYZ - M C", and with no colour "XYZ - M".
        DetalhesCorridaClienteObj.Veiculo veiculo = solObj.getTaxista().getVeiculo();
        if (veiculo != null) {
            String modelo = veiculo.getModelo();
            if (!Util.ehVazio(veiculo.getNome_cor())) {
                modelo += " " + veiculo.getNome_cor();
            }
            _placaTaxista.setValue(veiculo.getPlaca() + " - " + modelo);
        } else {
            _placaTaxista.setValue("");
        }
        // The title comes from the status object's customer message getter.
        _tituloStatusCorrida.setValue(solObj.getSolicitacao().getStatusSolicitacao().getMensagem_clienteCorreta());
        // Accepted ride: when the last recorded event is arrival at or near the pickup, the
        // subtitle says the driver arrived. Otherwise, if the static response has both an ETA in
        // seconds and a distance in km, the subtitle shows them.
        if (StatusSolicitacaoEnum.isAceito(ctx)) {
            if (solObj.getRegistroCorrida() != null
                    && (RegistroCorridaEnum.CHEGADA_AO_LOCAL.getData().equals(solObj.getRegistroCorrida().getRegistro())
                    || RegistroCorridaEnum.ARREDORES_DO_LOCAL.getData().equals(solObj.getRegistroCorrida().getRegistro()))) {
                _subtituloStatusCorrida.setValue(ctx.getString(R.string.mensagem_status_chegou_local));
            } else if (DetalhesCorridaClienteObj.getStaticResponse() != null) {
                String estSegs = DetalhesCorridaClienteObj.getStaticResponse().getEstimativa_segundos_passageiro();
                String estKm = DetalhesCorridaClienteObj.getStaticResponse().getEstimativa_km_passageiro();
                if (!Util.ehVazio(estKm) && !Util.ehVazio(estSegs)) {
                    String txtTempoDistancia;
                    // The localized prefix gets two placeholders that String.format fills with the
                    // formatted time and distance.
                    txtTempoDistancia = ctx.getResources().getString(R.string.previsao) + " %1$s - %2$s";
                    String txtTempo = Util.formataTempo(ctx, estSegs);
                    // The distance is given in km and converted to metres for the formatter; for
                    // example, "2.5" becomes 2500.0.
                    String txtDistancia = Util.getDistanciaFormatada(Double.parseDouble(estKm) * 1000);
                    txtTempoDistancia = String.format(txtTempoDistancia, txtTempo, txtDistancia);
                    _subtituloStatusCorrida.setValue(txtTempoDistancia);
                }
            }
        } else if (StatusSolicitacaoEnum.isEmAndamento(ctx)) {
            _subtituloStatusCorrida.setValue(ctx.getString(R.string.mensagem_status_em_andamento));
        }
        
        _numeroSolicitacao.setValue(solObj.getSolicitacaoID());
        // Looks up the configured payment type by its stored key and shows its name, falling back
        // to the raw key when no type matches.
        TipoPagamentoObj tipoPagamento = clienteSetupObj.getTipoPagamento(solObj.getTipo_pagamento());
        String strPagamento = tipoPagamento != null ? tipoPagamento.getNome() : solObj.getTipo_pagamento();
        // When wallet credits are used, the lower-cased payment name is wrapped in the
        // balance-aware wording.
        if (solObj.isUtilizarCarteiraCreditos()) {
            strPagamento = TipoPagamentoObj.formatarPagamentoComSaldo(ctx, strPagamento.toLowerCase());
        }
        _formaPagamento.setValue(strPagamento);
        
        // Average rating formatted with one decimal place.
        _avaliacaoTaxista.setValue(Util.getNumberFormattedValue(solObj.getTaxista().getAvaliacao_media(), 1, true));

        // Shown only when an estimate string exists and parses to zero or more; otherwise the
        // previous value stays.
        if (!Util.ehVazio(solObj.getEstimativa_valor())) {
            double valor = Double.parseDouble(solObj.getEstimativa_valor());
            if (valor >= 0.0)
                _valorEstimado.setValue(Util.formatarMoeda(valor, clienteSetupObj.getSiglaMoeda()));
        }
        
        // Button label with the unread count; for example, a "Chat" string and 3 unread messages
        // give "Chat (3)".
        _tituloBotaoMensagens.setValue(String.format("%1$s (%2$d)", ctx.getString(R.string.conversas), solObj.getNaoLidas()));
        
        _solicitacaoEmAndamento.setValue(StatusSolicitacaoEnum.isEmAndamento(solObj));
        
        // partida + paradas + destino (quando válido)
        int totalPontos = 1 + (solObj.getSolicitacaoParadas() != null ? solObj.getSolicitacaoParadas().length : 0) + (solObj.getEndereco_desejado() != null && solObj.getEndereco_desejado().isValid() ? 1 : 0);
        
        // A route change needs both the server's permission flag and at least two points, so a
        // pickup-only request never allows it.
        _permiteAlterarPercurso.setValue(solObj.getPermite_alterar_destino() && totalPontos > 1);
        
        _trajetoAlterado.setValue(solObj.getTrajeto_alterado());
        
        // The share button depends only on a tracking URL being present.
        _permiteCompartilharLocalizacao.setValue(!Util.ehVazio(solObj.getUrlCompartilhamento()));
        
        // Glide loads the photo asynchronously, and the LiveData changes only when the image is
        // ready. When the load is cleared, or when there is no URL, the default user icon is used.
        if (!Util.ehVazio(solObj.getTaxista().getFoto_rosto_url())) {
            Glide.with(ctx).asDrawable().load(solObj.getTaxista().getFoto_rosto_url()).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    _fotoTaxista.setValue(resource);
                }
    
                @Override
                public void onLoadCleared(Drawable placeholder) {
                    _fotoTaxista.setValue(ContextCompat.getDrawable(ctx, R.drawable.ic_user_novo));
                }
            });
        } else {
            _fotoTaxista.setValue(ContextCompat.getDrawable(ctx, R.drawable.ic_user_novo));
        }
    }
    
    /**
     * Stores the flags it is given so that a retry after an incomplete post resends the same
     * values. It then builds the request from the request id, the FCM token as user id, the client
     * id and the chosen reason's id.
     */
    private void chamarServicoCancelamento(Context ctx, boolean visualizouTaxaCancelamento, boolean confirmouMensagemCancelamento) {
        this.visualizouTaxaCancelamento = visualizouTaxaCancelamento;
        this.confirmouMensagemCancelamento = confirmouMensagemCancelamento;
        FcmConfigObj fcmObj = FcmConfigObj.carregar(ctx);
        CancelarCorridaPassageiroObj obj = new CancelarCorridaPassageiroObj();
        obj.setId(solObj.getSolicitacaoID());
        obj.setUser_id(fcmObj.getToken());
        obj.setCliente_id(clienteSetupObj.getClienteID());
        obj.setMotivo_cancelamento_id(motivoEscolhido.getId());
        obj.setVisualizouTaxaCancelamento(visualizouTaxaCancelamento);
        obj.setConfirmouMensagem(confirmouMensagemCancelamento);
        cancelarService.enviar(obj);
    }
    
    /**
     * The cancel service is rebuilt when the Context differs, so its callbacks use the current
     * screen. The reasons service is made only once. Every call ends by requesting the reasons
     * again, and the dialog opens only when that response arrives.
     */
    private void iniciarCancelamento(final Context ctx) {
        if (cancelarService == null || cancelarServiceContext != ctx) {
            cancelarServiceContext = ctx;
            cancelarService = new CancelarCorridaPassageiroService(ctx, new ICallbackIncompletePost() {
                @Override
                public void callback(String errorMessage, Serializable serializable) {
                    DefaultObj obj = serializable != null ? (DefaultObj) serializable : null;
                    if (obj != null) {
                        if (obj.isSuccess()) {
                            // On success the local copy is marked cancelled, its three stored
                            // customer messages are cleared and it is saved. The chosen reason (or
                            // "vazio") is logged and the host is notified.
                            solObj.getSolicitacao().getStatusSolicitacao().setStatus(StatusSolicitacaoEnum.CANCELADO.getData());
                            solObj.getSolicitacao().getStatusSolicitacao().setMensagem_cliente(null);
                            solObj.getSolicitacao().getStatusSolicitacao().setMensagem_cliente_en(null);
                            solObj.getSolicitacao().getStatusSolicitacao().setMensagem_cliente_es(null);
                            solObj.salvar(ctx);
                            String strMotivo = "vazio";
                            if (motivoEscolhido != null)
                                strMotivo = motivoEscolhido.getMotivo();
                            LogCorrida.getInstance().registrarMensagem(ctx, "Solicitação cancelada pelo passageiro - " + strMotivo);
                            onCancelarCorridaCallback.onCancelarCorrida();
                            return;
                        } else if (obj.getValidationErrors() != null && obj.getValidationErrors().length > 0
                                && "visualizou_taxa_cancelamento".equals(obj.getValidationErrors()[0].getField())) {
                            iniciarCancelamento(ctx);
                            return;
                        } else if (obj.getValidationErrors() != null && obj.getValidationErrors().length > 0
                                && "confirmou_mensagem_cancelamento".equals(obj.getValidationErrors()[0].getField())) {
                            // The server wants its message confirmed. Confirming resends with
                            // confirmation set to true and the fee flag kept, while going back
                            // resets both flags.
                            Util.showMessage(ctx, obj.getValidationErrors()[0].getMessage(), 0, ctx.getString(R.string.aviso), false, ctx.getString(R.string.confirmar), new ICallback() {
                                @Override
                                public void callback(String errorMessage, Serializable serializable) {
                                    chamarServicoCancelamento(ctx, visualizouTaxaCancelamento, true);
                                }
                            }, ctx.getString(R.string.voltar), new ICallback() {
                                @Override
                                public void callback(String errorMessage, Serializable serializable) {
                                    confirmouMensagemCancelamento = false;
                                    visualizouTaxaCancelamento = false;
                                }
                            });
                            return;
                        }
                    }
                    // Any other failure, including a null response, shows the error text when
                    // there is one.
                    if (!Util.ehVazio(errorMessage))
                        Util.showMessageAviso(ctx, errorMessage);
                }
    
                @Override
                public void onIncompletePost(Throwable t) {
                    // Se o status mudou no servidor a corrida já foi cancelada; senão reenvia
                    ObterCorridaAtivaClienteService.checkStatusSolicitacao(ctx, new ICallback() {
                        @Override
                        public void callback(String errorMessage, Serializable serializable) {
                            try {
                                if (serializable == ErrConnStatusEnum.DIFF_STATUS) {
                                    if (onCancelarCorridaCallback != null)
                                        onCancelarCorridaCallback.onCancelarCorrida();
                                } else {
                                    chamarServicoCancelamento(ctx, visualizouTaxaCancelamento, confirmouMensagemCancelamento);
                                }
                            } catch (Exception e) {}
                        }
                    });
                }
            });
        }
        // Set on every call, including when an existing service is reused.
        cancelarService.setShowError(false);
        if (motivoCancelamentoService == null) {
            // Created once, so this callback keeps the Context of the first cancellation. A
            // non-null error wins, and a successful response stores the reasons and opens the
            // dialog.
            motivoCancelamentoService = new MotivoCancelamentoClienteService(ctx, new ICallback() {
                @Override
                public void callback(String errorMessage, Serializable serializable) {
                    if (errorMessage != null) {
                        Util.showMessageAviso(ctx, errorMessage);
                    } else if (serializable != null) {
                        MotivoCancelamentoObj obj = (MotivoCancelamentoObj) serializable;
                        if (obj.isSuccess()) {
                            motivosCancelamento = obj.getResponse();
                            mostrarDialogoCancelamento(ctx);
                        }
                    }
                }
            });
        }
        // A new request for the current client and request is sent on each cancellation attempt.
        MotivoCancelamentoObj motivoCancelamentoObj = new MotivoCancelamentoObj();
        motivoCancelamentoObj.setCliente_id(clienteSetupObj.getClienteID());
        motivoCancelamentoObj.setSolicitacao_id(solObj.getSolicitacaoID());
        motivoCancelamentoService.enviar(motivoCancelamentoObj);
        
    }
    
    /**
     * Does nothing without a Context or when the host activity is destroyed, and does not build a
     * second dialog while one is showing.
     */
    private void mostrarDialogoCancelamento(final Context context) {
        if (context == null)
            return;
        if (context instanceof BaseFragmentActivity && ((BaseFragmentActivity) context).isDestroyed())
            return;
    
        if (dialogCancelamento == null || !dialogCancelamento.isShowing()) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.AppTheme_CustomDialogTxm);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.cancelamento_dialog, null);
            TextView title = dialogView.findViewById(R.id.title);
            title.setTypeface(Util.getCustomFontNextHeavy(context));
            TextView subtitle = dialogView.findViewById(R.id.subtitle);
            subtitle.setTypeface(Util.getCustomFontMedium(context));
            Button btnOk = dialogView.findViewById(R.id.btnOK);
            btnOk.setTypeface(Util.getCustomFontBold(context));
            StyleUtil.drawThemeColoredButton(context, btnOk);
            boolean mostrarTaxaCancelamento = false;
            // OK stays disabled until a reason is tapped.
            btnOk.setEnabled(false);
            try {
                // Only a fee above 0.001 counts. For example, 5.0 puts the formatted amount in the
                // subtitle and marks the fee as shown, while a zero fee while waiting for payment
                // hides the subtitle. Errors here leave the subtitle as inflated.
                if (motivosCancelamento.getTaxa_cancelamento() != null && motivosCancelamento.getTaxa_cancelamento() > 0.001) {
                    subtitle.setText(context.getString(R.string.cancelamento_com_cobranca, Util.formatarMoeda(motivosCancelamento.getTaxa_cancelamento(), clienteSetupObj.getSiglaMoeda())));
                    mostrarTaxaCancelamento = true;
                } else if (StatusSolicitacaoEnum.isAguardandoPagamento(context)) {
                    subtitle.setVisibility(View.GONE);
                }
            } catch (Throwable t) {
                ;
            }
            dialogBuilder.setView(dialogView);
            dialogCancelamento = dialogBuilder.create();
            
            // Single-choice list over the reasons array; the adapter tracks the highlighted row.
            final CancelamentoAdapter listAdapter = new CancelamentoAdapter(context, motivosCancelamento.getMotivos());
            ListView motivosListView = dialogView.findViewById(R.id.list);
            motivosListView.setAdapter(listAdapter);
            motivosListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            motivoEscolhido = null;
            motivosListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    btnOk.setEnabled(true);
                    // The reason is looked up by the row id reported by the list, and the adapter
                    // is refreshed to move the highlight.
                    motivoEscolhido = motivosCancelamento.getMotivos()[(int)id];
                    listAdapter.setSelectedItemPosition(position);
                    listAdapter.notifyDataSetChanged();
                }
            });
            
            Button btnCancelar = dialogView.findViewById(R.id.btnCancelar);
            btnCancelar.setTypeface(Util.getCustomFontBold(context));
            // Final copy for the lambda; it is sent as the fee-viewed flag, so the server learns
            // whether this dialog displayed the fee.
            final boolean taxaCancelamentoExibida = mostrarTaxaCancelamento;
            btnOk.setOnClickListener(v -> {
                if (motivoEscolhido == null)
                    return;
    
                // For the reason with id "12", a warning first offers either opening chat with an
                // automatic message to the driver or cancelling anyway. Every other reason sends
                // the request at once.
                if ("12".equals(motivoEscolhido.getId())) {
                    String msg = context.getString(R.string.mapaPodeEstarDesatualizado);
                    msg += " " + Util.getStringSubstituida(context, R.string.motoristaPodeEstarProximo);
                    ICallback onFalarCallback = (String errorMessage, Serializable serializable) -> {
                        Intent msgIntent = new Intent(context, MensagensActivity.class);
                        msgIntent.putExtra(MensagensActivity.INTENT_MSG_AUTOMATICA, context.getString(R.string.olaEstaACaminho));
                        context.startActivity(msgIntent);
                    };
                    ICallback onContinuarCallback = (String errorMessage, Serializable serializable) -> {
                        chamarServicoCancelamento(context, taxaCancelamentoExibida, confirmouMensagemCancelamento);
                    };
                    Util.showMessage(
                        context,
                        msg,
                        0,
                        context.getString(R.string.aviso),
                        false,
                        Util.getStringSubstituida(context, R.string.falarComMotorista),
                        onFalarCallback,
                        context.getString(R.string.cancelarMesmoAssim),
                        onContinuarCallback
                    );
                } else {
                    chamarServicoCancelamento(context, taxaCancelamentoExibida, confirmouMensagemCancelamento);
                }
                // The reasons dialog closes after OK in both branches, so the warning appears on
                // its own.
                dialogCancelamento.dismiss();
            });
            btnCancelar.setOnClickListener(v -> {
                dialogCancelamento.dismiss();
            });
            // The dialog is shown only when Util.isRunning accepts the Context.
            if (Util.isRunning(context))
                dialogCancelamento.show();
        }
    }
    
    /**
     * Returns the hook set by the host, or null if none was set.
     */
    public OnCancelarCorridaCallback getOnCancelarCorridaCallback() {
        return onCancelarCorridaCallback;
    }
    
    /**
     * The host sets this to react when a cancellation completes.
     */
    public void setOnCancelarCorridaCallback(OnCancelarCorridaCallback onCancelarCorridaCallback) {
        this.onCancelarCorridaCallback = onCancelarCorridaCallback;
    }
    
    /**
     * Single-method hook the view model calls after a cancellation is confirmed or detected.
     */
    public interface OnCancelarCorridaCallback {
        void onCancelarCorrida();
    }
    
    /**
     * Sets or clears only the strike-through bit with OR or AND-NOT, so the TextView's other paint
     * flags are kept.
     */
    public static void strikeThrough(TextView tv, boolean option) {
        if (option)
            tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        else
            tv.setPaintFlags(tv.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
    }
}
