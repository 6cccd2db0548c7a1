package br.com.evtetix.passenger.drivermachine.passageiro;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.fragment.app.FragmentContainerView;

import br.com.evtetix.passenger.drivermachine.MapControllerActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.json.CategoriaObj;
import br.com.evtetix.passenger.drivermachine.obj.json.EstimativaCorridaObj;
import br.com.evtetix.passenger.drivermachine.obj.json.EstimativasCategoriasObj;
import br.com.evtetix.passenger.drivermachine.obj.json.TipoPagamentoObj;
import br.com.evtetix.passenger.drivermachine.obj.json.ValidationErrors;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FiltrosSolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.servico.EstimativasCategoriasService;
import br.com.evtetix.passenger.drivermachine.util.CrashUtil;
import br.com.evtetix.passenger.drivermachine.util.Util;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Screen that asks the server for per-category ride estimates and keeps the payment, coupon,
 * discount and scheduling state in step with each reply.
 */
public class EstimativasCategoriasActivity extends MapControllerActivity {

    private ClienteSetupObj cliSetupObj;
    private FormaPagamentoSetupObj pagSetupObj;
    private NovaSolicitacaoSetupObj novaSetupObj;
    private FiltrosSolicitacaoSetupObj filtrosSetupObj;

    private boolean permitirAgendamento;
    private Date dataHoraAgendamento;
    private String polylineCodificada;

    private ImageButton btnVoltar;
    private Button btnConfirmar;

    private FragmentContainerView containerConfirmarPartida;
    private FragmentContainerView containerDesconto;

    private SingleDateAndTimePicker pickerAgendamento;
    private int antecedenciaMinutos;

    private EstimativasCategoriasService service;
    private DescontoFragment descontoFragment;

    private EstimativasCategoriasObj estimativaTemporaria;
    private ConfirmarNovoValorDialog confirmarNovoValorDialog;
    private EstimativasCategoriasObj ultimaEstimativaAceita;

    private CategoriaObj[] categorias;

    private Float valorPendente;
    private Integer estimativaId;
    private Float estimativaKm;
    private Integer estimativaMinutos;
    private EstimativaCorridaObj.SolicitacaoValorDetalhe[] solicitacaoValorDetalhes;
    private TextView txtValoresSujeitosAlteracao;
   
    private String siglaMoeda;
    private boolean possuiRota;

    private ConfirmarPartidaFragment confirmarPartidaFragment;
    private int qtdTentativasErros;
    private String ultimoCodCupom;
    private boolean selecionarDescontoAutomaticamente;

    private boolean erroNenhumMotorista;
    private boolean travarInteracoes = false;
    private boolean permitirReestimativaOpcionalComRetorno = false;

    private void enviarService(boolean showProgress) {
        EstimativasCategoriasObj objEnviar = new EstimativasCategoriasObj();
        objEnviar.setClienteId(cliSetupObj.getClienteID());
        objEnviar.setLatPartida(novaSetupObj.getEnderecoOrigem().getLat() != null ? novaSetupObj.getEnderecoOrigem().getLat().toString() : null);
        objEnviar.setLngPartida(novaSetupObj.getEnderecoOrigem().getLng() != null ? novaSetupObj.getEnderecoOrigem().getLng().toString() : null);
        objEnviar.setLatlngParadas(novaSetupObj.getListaParadas());
        objEnviar.setFiltrosSolicitacao(filtrosSetupObj.getFiltrosAtivos());

        if (dataHoraAgendamento != null) {
            objEnviar.setData(Util.getSQLDate(dataHoraAgendamento));
            objEnviar.setHora(Util.getStrTime(dataHoraAgendamento));
        }

        if (pagSetupObj.getCupom() != null) {
            objEnviar.setCodigoCupom(pagSetupObj.getCupom().getCodigo());
        }

        // The service and its callback are built once and reused for every later request. Errors
        // are shown here through exibirErroEstimativas rather than by the service.
        if (service == null) {
            service = new EstimativasCategoriasService(this, (result, response, connectionFailed) -> {
                if (response != null) {
                    EstimativasCategoriasObj estCatObj = (EstimativasCategoriasObj) response;
                    if (estCatObj.isSuccess()) {
                        CrashUtil.log("Estimativas recebidas com sucesso");

                        // With no payment type chosen, the first one listed becomes the choice.
                        // Otherwise the chosen type is replaced by the server's entry with the
                        // same id.
                        if (estCatObj.getResponse() != null && estCatObj.getResponse().getTiposPagamento() != null){
                            for (TipoPagamentoObj tipoPagamentoObj: estCatObj.getResponse().getTiposPagamento()){
                                if (pagSetupObj.getTipoPagamento() == null || tipoPagamentoObj.getId().equals(pagSetupObj.getTipoPagamento().getId())){
                                    pagSetupObj.setTipoPagamento(tipoPagamentoObj);
                                }
                            }
                        }

                        // A coupon the server applies automatically replaces any coupon already
                        // set. It is flagged as automatic and its code kept in ultimoCodCupom.
                        if (estCatObj.getResponse() != null && estCatObj.getResponse().getCupomAutomatico() != null){
                            pagSetupObj.setCupom(estCatObj.getResponse().getCupomAutomatico());
                            pagSetupObj.getCupom().setAutomatico(true);
                            ultimoCodCupom = pagSetupObj.getCupom().getCodigo();
                        }

                        selecionarDescontoAutomaticamente = estCatObj.getResponse().isSelecionarDescontoAutomaticamente();

                        //verifica se estava selecionando o desconto
                        if (descontoFragment != null && descontoFragment.isVisible() && containerDesconto.getVisibility() == View.VISIBLE) {
                            descontoFragment = null;
                            containerDesconto.setVisibility(View.GONE);
                            configurarConfirmacaoEndereco(false);

                            if (confirmarPartidaFragment != null && confirmarPartidaFragment.isVisible()) {
                                confirmarPartidaFragment.dismiss();
                                confirmarPartidaFragment = null;
                                containerConfirmarPartida.setVisibility(View.GONE);
                            }

                            ultimaEstimativaAceita = estCatObj;
                            if(ultimaEstimativaAceita.getResponse().getCashback() != null && pagSetupObj.getTipoPagamento().isPermitirCashback()) {
                                novaSetupObj.setCashback(ultimaEstimativaAceita.getResponse().getCashback());
                                novaSetupObj.salvar(EstimativasCategoriasActivity.this);
                            }

                            popularTelaCategorias(estCatObj);
                            refreshMapPaddings();
                            atualizarMapa();
                            atualizarCamera();
                            // The camera is fitted again 2000 ms later, after the first fit above.
                            handler.postDelayed(() -> atualizarCamera(), 2000);
                            travarInteracoes = false;
                        } else {
                            // When no fragment is showing, the reply only refreshes the category
                            // list. No new price needs confirming.
                            if (isFragmentosEscondidos()) {
                                ultimaEstimativaAceita = estCatObj;
                                if(ultimaEstimativaAceita.getResponse().getCashback() != null && pagSetupObj.getTipoPagamento().isPermitirCashback()) {
                                    novaSetupObj.setCashback(ultimaEstimativaAceita.getResponse().getCashback());
                                    novaSetupObj.salvar(EstimativasCategoriasActivity.this);
                                }
                                popularTelaCategorias(estCatObj);
                                return;
                            }

                            // From here a request was under way, so the selected category is
                            // re-priced with the new estimate.
                            qtdTentativasErros = 0;
                            btnConfirmar.setEnabled(true);

                            CategoriaObj[] listaCategorias = estCatObj.getResponse().getCategorias();


                            if (selecionarDescontoAutomaticamente) {
                                // Automatic discount takes the first payment estimate of the
                                // selected category for the current payment type.
                                pagSetupObj.setDesconto(novaSetupObj.getCategoriaObj().getEstimativaPagamentos(pagSetupObj.getTipoPagamento().getTipo())[0]);
                            }

                            // With no discount or no percentage, the new value is computed at 0%
                            // off.
                            Float percDescontoAplicado = 0f;
                            if (pagSetupObj.getDesconto() != null && pagSetupObj.getDesconto().getPercDesconto() != null) {
                                percDescontoAplicado = pagSetupObj.getDesconto().getPercDesconto();
                            }

                            CategoriaObj cat = new CategoriaObj();
                            boolean categoriaEncontrada = false;
                            // Categories are matched by id. cat is used only when a match was
                            // found.
                            for (CategoriaObj category : listaCategorias) {
                                if (novaSetupObj.getCategoriaObj() != null && category != null && novaSetupObj.getCategoriaObj().getId().equals(category.getId())) {
                                    cat = category;
                                    categoriaEncontrada = true;
                                }
                            }

                            if (categoriaEncontrada) {
                                CrashUtil.log("Confirmando novo valor da estimativa");

                                // Held apart from ultimaEstimativaAceita until the user confirms
                                // the new value in the dialog.
                                estimativaTemporaria = estCatObj;
                                Float novoValor = cat.getValorEstimativaPagamento(pagSetupObj.getTipoPagamento().getTipo(), percDescontoAplicado, true);
                                exibirConfirmarNovoValorFragment(novoValor, cat);
                            } else {
                                CrashUtil.log("Categoria não encontrada, exibindo as categorias novamente");

                                ultimaEstimativaAceita = estCatObj;
                                if(ultimaEstimativaAceita.getResponse().getCashback() != null && pagSetupObj.getTipoPagamento().isPermitirCashback()) {
                                    novaSetupObj.setCashback(ultimaEstimativaAceita.getResponse().getCashback());
                                    novaSetupObj.salvar(EstimativasCategoriasActivity.this);
                                }
                                if (confirmarPartidaFragment != null) {
                                    confirmarPartidaFragment.dismiss();
                                    confirmarPartidaFragment = null;
                                    containerConfirmarPartida.setVisibility(View.GONE);
                                }

                                if (confirmarNovoValorDialog != null) {
                                    confirmarNovoValorDialog.dismiss();
                                    confirmarNovoValorDialog = null;
                                    btnVoltar.setVisibility(View.VISIBLE);
                                }

                                categorias = listaCategorias;
                                atualizarCategorias();

                                popularTelaCategorias(estCatObj);
                                configurarConfirmacaoEndereco(false);
                                atualizarMapa();
                                atualizarCamera();
                                atualizarView();
                                refreshMapPaddings();
                                ajustarPosicaoBotoesMapa();
                                travarInteracoes = false;
                            }
                        }
                        return;
                    }
                }

                CrashUtil.log("Erro ao receber estimativas: " + result);

                // On failure, cached category prices, dynamic-area flags, pending value and
                // estimate id are cleared and saved, so no stale price stays on screen. This is
                // skipped when erroNenhumMotorista is set.
                if (!erroNenhumMotorista && !Util.ehVazio(cliSetupObj.getCategorias())) {
                    for (CategoriaObj categoriaObj : cliSetupObj.getCategorias()) {
                        categoriaObj.setEstimativaPagamentos(null);
                        categoriaObj.setDinamicaAreaAtiva(false);
                        categoriaObj.setEstimativaOriginal(null);
                    }
                    valorPendente = null;
                    estimativaId = null;
                    categorias = cliSetupObj.getCategorias();
                    atualizarCategorias();
                    cliSetupObj.salvar(EstimativasCategoriasActivity.this);
                }

                // Connection failures get the generic internet message with the flag true. A
                // client suspended for rating gets code 1, and other errors get code 0.
                if (connectionFailed) {
                    exibirErroEstimativas(getString(R.string.internetNOK), true, 0);
                } else {
                    ValidationErrors[] errors = ((DefaultObj) response).getValidationErrors();
                    if (errors != null && ("cliente_suspenso_nota").equalsIgnoreCase(errors[0].getField())) {
                        exibirErroEstimativas(result, false, 1);
                    } else {
                        exibirErroEstimativas(result, false, 0);
                    }
                }

                configurarConfirmacaoEndereco(false);
                atualizarView();
                atualizarMapa();

            });
            service.setShowError(false);
        }

        service.setShowProgress(showProgress);
        boolean enviou = service.enviar(objEnviar);

        // A request that could not be sent is reported like a connection failure.
        if (!enviou) {
            exibirErroEstimativas(getString(R.string.internetNOK), true, 0);
        }
    }

    private void configurarValoresSujeitosAlteracao() {
        // The "values subject to change" note shows only when the estimate is not prefixed,
        // estimates are displayed and the destination is valid.
        if (!cliSetupObj.getEstimativaPrefixada() && cliSetupObj.getExibir_estimativa_corrida() && novaSetupObj.getEnderecoDestino().isValid()) {
            txtValoresSujeitosAlteracao.setVisibility(View.VISIBLE);
        } else {
            txtValoresSujeitosAlteracao.setVisibility(View.GONE);
        }
    }

    private void popularTelaCategorias(EstimativasCategoriasObj estCatObj) {
        // Failed or empty replies leave the screen as it is.
        if (estCatObj == null || estCatObj.getResponse() == null || !estCatObj.isSuccess()) {
            return;
        }

        configurarValoresSujeitosAlteracao();
        qtdTentativasErros = 0;
        btnConfirmar.setEnabled(true);

        // Distance and time are kept only when both are present, for example "12.5" becomes 12.5f
        // and "18" becomes 18. If either is missing, both become null.
        if (!Util.ehVazio(estCatObj.getResponse().getEstimativaKm()) && !Util.ehVazio(estCatObj.getResponse().getEstimativaMinutos())) {
            estimativaKm = Float.parseFloat(estCatObj.getResponse().getEstimativaKm());
            estimativaMinutos = Integer.parseInt(estCatObj.getResponse().getEstimativaMinutos());
        } else {
            estimativaKm = null;
            estimativaMinutos = null;
        }

        if (!Util.ehVazio(estCatObj.getResponse().getSolicitacaoValorDetalhes())) {
            solicitacaoValorDetalhes = estCatObj.getResponse().getSolicitacaoValorDetalhes();
        } else {
            solicitacaoValorDetalhes = null;
        }


        permitirReestimativaOpcionalComRetorno = estCatObj.getResponse().isPermitirReestimativaOpcionalComRetorno();
        estimativaId = estCatObj.getResponse().getEstimativaId();
        valorPendente = estCatObj.getResponse().getValorPendente();

        cliSetupObj.carregarFromEstimativaCategoriasObj(this, estCatObj);
        filtrosSetupObj = FiltrosSolicitacaoSetupObj.carregar(this, estCatObj.getResponse().getFiltrosSolicitacao());

        // The default payment type is applied when none is chosen, or when the chosen one has the
        // same tipo as the default, so the default's object is used.
        if (pagSetupObj.getTipoPagamento() == null || pagSetupObj.getTipoPagamento().getTipo().equals(cliSetupObj.getTipoPagamentoDefault().getTipo())) {
            pagSetupObj.setTipoPagamento(cliSetupObj.getTipoPagamentoDefault());
        }

        siglaMoeda = estCatObj.getResponse().getSiglaMoeda();
        categorias = estCatObj.getResponse().getCategorias();

        // Scheduling is allowed when at least one category permits scheduled requests.
        permitirAgendamento = false;
        for (CategoriaObj categoria : categorias) {
            if (categoria.isPermitirSolicitacaoProgramada()) {
                permitirAgendamento = true;
                break;
            }
        }

        antecedenciaMinutos = estCatObj.getResponse().getAntecedenciaMinutosAgendamento();
        // Only when a lead time is set and no schedule date is chosen yet. The picker's default
        // and minimum become now plus that lead time, for example 14:00 with 30 minutes gives
        // 14:30.
        if (antecedenciaMinutos > 0 && dataHoraAgendamento == null) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.MINUTE, antecedenciaMinutos);
            pickerAgendamento.setDefaultDate(c.getTime());
            pickerAgendamento.setMinDate(c.getTime());
        }

        polylineCodificada = estCatObj.getResponse().getRotaPolyline();
        // Any non-empty encoded polyline counts as a route.
        possuiRota = !Util.ehVazio(polylineCodificada);

        // The flag is changed only when it differs, but the setup is saved on every call.
        if (cliSetupObj.isPermitidoAgendarCorrida() != permitirAgendamento) {
            cliSetupObj.setPermitidoAgendarCorrida(permitirAgendamento);
        }
        cliSetupObj.salvar(EstimativasCategoriasActivity.this);

        configurarPermissaoAgendamento();
        atualizarUltimosEnderecos();

        atualizarView();
        configurarViewDinamicaAtiva(true);
        configurarViewValorPendente(true);
    }
}
