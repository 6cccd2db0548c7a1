package br.com.evtetix.passenger.drivermachine.passageiro;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;

import br.com.evtetix.passenger.drivermachine.MapControllerActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.json.CategoriaObj;
import br.com.evtetix.passenger.drivermachine.obj.json.EstimativaCorridaObj;
import br.com.evtetix.passenger.drivermachine.obj.json.EstimativasCategoriasObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FiltrosSolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.evtetix.passenger.drivermachine.util.CrashUtil;
import br.com.evtetix.passenger.drivermachine.util.ModalBottomSheet;
import br.com.evtetix.passenger.drivermachine.util.Util;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import java.util.Date;
import java.util.LinkedList;

public class EstimativasCategoriasActivity extends MapControllerActivity {
    /**
     * Distance in metres, compared with calcularDistanciaMetrosByLongLat. A confirmed departure
     * within 50 m of partidaOriginalObj reuses the current estimate; anything farther triggers a
     * new one.
     */
    private static final Double DISTANCIA_PARTIDA_SEM_RECALCULAR_VALOR = 50.0;
    private int insetStatusBar = 0;
    private EstimativasCategoriasObj ultimaEstimativaAceita;
    private Date dataHoraAgendamento;
    private EnderecoObj partidaAntigaObj, destinoAntigoObj,
            partidaOriginalObj;
    private LinkedList<EnderecoObj> paradasAntigasObj;
    private int qtdTentativasErros = 0;
    private ImageButton btnVoltar;
    private Button btnConfirmar;
    private ConstraintLayout clBottomSheet, clSemDestino, clAgoraAgendar, clPontoConfirmacao, clPinConfirmarEndereco;
    private CoordinatorLayout coordBottomSheet;
    private TextView txtValorPendente, txtDinamicaAtiva, txtDataHoraAgendamento;
    private FragmentContainerView containerMapa, containerConfirmarPartida, containerDesconto;
    private DescontoFragment descontoFragment;
    private ConfirmarPartidaFragment confirmarPartidaFragment;
    private AdicionarPontoReferenciaDialog adicionarPontoReferenciaDialog;
    private ConfirmarNovoValorDialog confirmarNovoValorDialog;
    private EstimativaCorridaObj.SolicitacaoValorDetalhe[] solicitacaoValorDetalhes;
    private ActivityResultLauncher<Intent> editarPartidaResultLauncher;
    private ClienteSetupObj cliSetupObj;
    private FiltrosSolicitacaoSetupObj filtrosSetupObj;
    private NovaSolicitacaoSetupObj novaSetupObj;
    private FormaPagamentoSetupObj pagSetupObj;
    private boolean travarInteracoes = false;
    private String siglaMoeda;
    private boolean permitirReestimativaOpcionalComRetorno = false;
    private Marker markerLocalAtual;
    private Circle circleLocalAtual;
    private float alturaOriginalPin;
    private boolean precisaReestimar, primeiraVezCarregandoEndereco, permitirAgendamento, selecionarDescontoAutomaticamente, atualizouPartida = false;
    private Float estimativaKm, valorPendente;
    private Integer estimativaMinutos, estimativaId;

    /**
     * Copies the fields of the last accepted estimate into this screen's state. Does nothing when
     * there is no accepted estimate yet.
     */
    private void atualizarValoresUltimaEstimativa(CategoriaObj categoriaObj) {
        if (ultimaEstimativaAceita != null) {
            // Distance and time are kept only as a pair: if either is empty, both become null.
            // Non-numeric text makes parseFloat or parseInt throw NumberFormatException.
            if (!Util.ehVazio(ultimaEstimativaAceita.getResponse().getEstimativaKm()) && !Util.ehVazio(ultimaEstimativaAceita.getResponse().getEstimativaMinutos())) {
                estimativaKm = Float.parseFloat(ultimaEstimativaAceita.getResponse().getEstimativaKm());
                estimativaMinutos = Integer.parseInt(ultimaEstimativaAceita.getResponse().getEstimativaMinutos());
            } else {
                estimativaKm = null;
                estimativaMinutos = null;
            }
            if (!Util.ehVazio(ultimaEstimativaAceita.getResponse().getSolicitacaoValorDetalhes())) {
                solicitacaoValorDetalhes = ultimaEstimativaAceita.getResponse().getSolicitacaoValorDetalhes();
            } else {
                solicitacaoValorDetalhes = null;
            }
            permitirReestimativaOpcionalComRetorno = ultimaEstimativaAceita.getResponse().isPermitirReestimativaOpcionalComRetorno();
            estimativaId = ultimaEstimativaAceita.getResponse().getEstimativaId();
            valorPendente = ultimaEstimativaAceita.getResponse().getValorPendente();
            cliSetupObj.carregarFromEstimativaCategoriasObj(this, ultimaEstimativaAceita);
            filtrosSetupObj = FiltrosSolicitacaoSetupObj.carregar(this, ultimaEstimativaAceita.getResponse().getFiltrosSolicitacao());
            // A payment type differing from the default is left as the user chose it. Only a
            // missing type, or one matching the default's type, is replaced with the default
            // object just loaded.
            if (pagSetupObj.getTipoPagamento() == null || pagSetupObj.getTipoPagamento().getTipo().equals(cliSetupObj.getTipoPagamentoDefault().getTipo())) {
                pagSetupObj.setTipoPagamento(cliSetupObj.getTipoPagamentoDefault());
            }
            this.siglaMoeda = ultimaEstimativaAceita.getResponse().getSiglaMoeda();
            // Saved after the default payment type is read, so the stored setup matches this
            // estimate.
            cliSetupObj.salvar(this);
            permitirAgendamento = ultimaEstimativaAceita.getResponse().getPermiteAgendamentoApp();
            // The selected category changes only for a non-empty id; otherwise the previous
            // selection stays.
            if (categoriaObj != null && !Util.ehVazio(categoriaObj.getId())) {
                novaSetupObj.setCategoriaObj(categoriaObj);
           }
        }
    }

    private void exibirErroEstimativas(String mensagemErro, boolean tentarNovamente, int tipoErro) {
        if (Util.ehVazio(mensagemErro)) {
            mensagemErro = getString(R.string.erroObterCategoriasEstimativas);
        }
        CrashUtil.logException(new Exception("Erro ao obter estimativas: " + mensagemErro));
        // Retries come before the tipoErro check, so even a suspended account gets the retry
        // dialog while retries remain. The first error sets the counter to 1 and shows "(2)", the
        // second shows "(1)", and the third falls through.
        if (qtdTentativasErros < 2 && tentarNovamente) {
            qtdTentativasErros++;
            ModalBottomSheet.show(this, getString(R.string.aviso),
                    mensagemErro,
                    null, 0, 0,
                    getString(R.string.tentarNovamente) + " (" + (3 - qtdTentativasErros) + ")",
                    () -> enviarService(true),
                    getString(R.string.voltarParaTelaInicial),
                    EstimativasCategoriasActivity.this::finish,
                    false, null);
        } else if (1 == tipoErro) {
            // Account suspended
            if (Util.ehVazio(cliSetupObj.getUrlSobre())) {
                ModalBottomSheet.show(this, getString(R.string.conta_suspensa),
                        mensagemErro,
                        null, View.GONE, 0,
                        null, null,
                        getString(R.string.fechar),
                        EstimativasCategoriasActivity.this::finish,
                        false, null);
            } else {
                ModalBottomSheet.show(this, getString(R.string.conta_suspensa),
                        mensagemErro,
                        null, 0, 0,
                        getString(R.string.faleConosco),
                        () -> {
                            // Finished first so going back from the about screen does not return
                            // here.
                            finish();
                            startActivity(new Intent(this, SobrePassageiroActivity.class));
                            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
                        },
                        getString(R.string.fechar),
                        EstimativasCategoriasActivity.this::finish,
                        false, null);
            }
        } else {
            ModalBottomSheet.show(this, getString(R.string.aviso),
                    mensagemErro,
                    null, 0, View.GONE,
                    getString(R.string.voltarParaTelaInicial),
                    EstimativasCategoriasActivity.this::finish,
                    null, null,
                    false, null);
        }
    }

    private void abrirTelaOpcionais() {
        // Each screen opens only when travarInteracoes() returns true.
        if (travarInteracoes()) {
            startActivity(new Intent(this, OpcionaisActivity.class));
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
        }
    }

    private void abrirTelaEnderecos() {
        if (travarInteracoes()) {
            Intent intent;
            if (cliSetupObj.isUsarReskinSelecaoEnderecos()) {
                intent = new Intent(this, SelecaoEnderecosActivity.class);
                intent.putExtra(SelecaoEnderecosActivity.INTENT_REABERTA_FROM_TELA_CATEGORIAS, true);
            } else {
                intent = new Intent(this, ChamarTaxiActivity.class);
            }
            // This extra is added for both target screens, including SelecaoEnderecosActivity.
            intent.putExtra(ChamarTaxiActivity.EXTRA_EXIBIR_SOMENTE_DESTINOS, true);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
        }
    }

    private void exibirDescontoFragment() {
        if (novaSetupObj.getCategoriaObj() != null && novaSetupObj.getCategoriaObj().getEstimativaPagamentos(pagSetupObj.getTipoPagamento().getTipo()) != null) {
            if (travarInteracoes()) {
                // The new-value dialog is closed so it does not sit over the discount screen.
                if (!isDialogNovoValorEscondido()) {
                    confirmarNovoValorDialog.dismiss();
                    confirmarNovoValorDialog = null;
                }
                // The fragment is created once with the currency, inset, original estimate and
                // pending value of that moment. Later calls only refresh it through atualizarView.
                if (descontoFragment == null) {
                    descontoFragment = DescontoFragment.newInstance(siglaMoeda, insetStatusBar, novaSetupObj.getCategoriaObj().getEstimativaOriginal(), valorPendente);
                    // First callback closes the panel; second confirms. Confirming applies the
                    // same photo rule as continuarSolicitacao before finishing.
                    descontoFragment.setCallbacks(() -> {
                        travarInteracoes = false;
                        containerDesconto.setVisibility(View.GONE);
                    }, () -> {
                        travarInteracoes = false;
                        if (cliSetupObj.isExigirFotoCliente() && !cliSetupObj.possuiFotoPassageiro()) {
                            exibirAvisoAdicionarFoto();
                        } else {
                            finalizarSolicitacao();
                        }
                    });
                    getSupportFragmentManager()
                            .beginTransaction()
                            .setReorderingAllowed(true)
                            .add(R.id.fragmentDescontos, descontoFragment)
                            .commit();
                } else {
                    descontoFragment.atualizarView();
                }
                CrashUtil.log("Exibindo fragmento de desconto");
                containerDesconto.setVisibility(View.VISIBLE);
            }
        }
    }

    private void exibirConfirmarPartidaFragment(boolean centralizarEndereco, boolean carregarEndereco) {
        apagarRotas();
        containerConfirmarPartida.setVisibility(View.VISIBLE);
        configurarSaldoDisponivel(false);
        if (centralizarEndereco) {
            getGoogleMapController().stopAnimation();
            LatLng latLng = novaSetupObj.getEnderecoOrigem().getLatLng();
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 18);
            getGoogleMapController().animateCamera(cameraUpdate, 400, null);
            // The 450 ms delay lands just after the 400 ms animation and snaps to the same point.
            // Setting the flag again makes the check below skip carregarEndereco.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    primeiraVezCarregandoEndereco = true;
                    getGoogleMapController().animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
                }
            }, 450);
        }
        atualizarMapaConfirmarPartida();
        configurarConfirmacaoEndereco(true);
        if (confirmarPartidaFragment == null) {
            CrashUtil.log("Exibindo fragmento de confirmação de partida");
            primeiraVezCarregandoEndereco = true;
            confirmarPartidaFragment = ConfirmarPartidaFragment.newInstance(novaSetupObj.getEnderecoOrigem());
            // commitNow runs the transaction at once, so getView() and setCallbacks below see the
            // attached fragment.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragmentConfirmarPartida, confirmarPartidaFragment).commitNow();
        } else {
            if (carregarEndereco && confirmarPartidaFragment.isVisible()) {
                if (!primeiraVezCarregandoEndereco) {
                    carregarEndereco();
                }
            }
        }
        // Callbacks are set on every call and replace the previous ones.
        confirmarPartidaFragment.setCallbacks(() -> {
            // Snapshot of the departure taken before the pin position overwrites it, together with
            // destination and stops, before the editor opens.
            partidaAntigaObj = novaSetupObj.getEnderecoOrigem().clone();
            novaSetupObj.setEnderecoOrigem(confirmarPartidaFragment.getEnderecoAtualObj());
            destinoAntigoObj = novaSetupObj.getEnderecoDestino().clone();
            // LinkedList.clone is shallow: the list is new but the EnderecoObj items are shared.
            paradasAntigasObj = (LinkedList<EnderecoObj>) novaSetupObj.getListaParadas().clone();
            Intent intent = new Intent(this, SelecaoEnderecosActivity.class);
            intent.putExtra(SelecaoEnderecosActivity.INTENT_REABERTA_FROM_TELA_CATEGORIAS, true);
            intent.putExtra("intent_editar_partida", true);
            editarPartidaResultLauncher.launch(intent);
            }, EstimativasCategoriasActivity.this::exibirAdicionarPontoReferenciaFragment, endereco -> {
                // A null address or invalid pin position keeps the user on this step with a
                // warning.
                if (endereco == null || Util.invalidPosition(confirmarPartidaFragment.getEnderecoAtualObj())) {
                    ModalBottomSheet.show(EstimativasCategoriasActivity.this, getString(R.string.aviso), getString(R.string.impossivelFazerTrajeto));
                    return;
                }
                // A new estimate is requested only when estimates are shown and the destination is
                // valid. It also needs one of: no original departure, a pending re-estimate, a
                // move over 50 m, or an updated departure. With flags false, a 30 m move continues
                // and a 60 m move re-estimates.
                if (cliSetupObj.getExibir_estimativa_corrida() && (partidaOriginalObj == null || precisaReestimar || Util.calcularDistanciaMetrosByLongLat(endereco.getLatLng(), partidaOriginalObj.getLatLng()) > DISTANCIA_PARTIDA_SEM_RECALCULAR_VALOR || atualizouPartida) && novaSetupObj.getEnderecoDestino().isValid()) {
                    // Cleared before the request so the next confirmation is judged on distance
                    // alone.
                    precisaReestimar = false;
                    partidaAntigaObj = partidaOriginalObj.clone();
                    novaSetupObj.setEnderecoOrigem(endereco);
                    enviarService(true);
                } else {
                    novaSetupObj.setEnderecoOrigem(endereco);
                    continuarSolicitacao();
                }
            }
        );

        View view = confirmarPartidaFragment.getView();
        if (view != null) {
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // The map's bottom padding follows the panel height so the map centre stays
                    // above it.
                    if (!isConfirmarPartidaEscondido()) {
                        int paddingTop = 0;
                        int paddingBottom = containerConfirmarPartida.getHeight();
                        updateMapPadding(paddingTop, paddingBottom);
                        ajustarPosicaoBotoesMapa();
                        ajustarPosicaoPinEndereco();
                    }
                }
            });
        }
        confirmarPartidaFragment.atualizarPontoReferencia();
    }

    private void ajustarPosicaoPinEndereco() {
        // Applied only while the pin has no offset. Example: map 1600 px and panel 400 px give
        // -(2000/2) = -1000. Before layout both heights are 0, the result is 0, and the next
        // layout tries again.
        if (clPinConfirmarEndereco.getTranslationY() == 0) {
            alturaOriginalPin = -((containerMapa.getHeight() + containerConfirmarPartida.getHeight())/2);
            clPinConfirmarEndereco.setTranslationY(alturaOriginalPin);
            clPontoConfirmacao.setTranslationY(alturaOriginalPin);
        }
    }

    private void continuarSolicitacao() {
        atualizarUltimosEnderecos();
        // With a discount, the photo rule is applied in the discount fragment's confirm callback
        // instead of here.
        if (pagSetupObj.getTipoPagamento() != null && pagSetupObj.getTipoPagamento().hasDesconto()) {
            if (selecionarDescontoAutomaticamente) {
                finalizarSolicitacao();
            } else {
                exibirDescontoFragment();
            }
        } else {
            if (cliSetupObj.isExigirFotoCliente() && !cliSetupObj.possuiFotoPassageiro()) {
                exibirAvisoAdicionarFoto();
            } else {
                finalizarSolicitacao();
            }
        }
    }

    /**
     * true switches to pin confirmation (bottom sheet, button and payment hidden); false restores
     * the selection view.
     */
    private void configurarConfirmacaoEndereco(boolean confirmar) {
        if (confirmar) {
            clSemDestino.setVisibility(View.GONE);
        }
        // Scheduling is offered only outside confirmation and when the estimate allows it.
        clAgoraAgendar.setVisibility(confirmar || !permitirAgendamento ? View.GONE : View.VISIBLE);
        coordBottomSheet.setVisibility(confirmar ? View.GONE : View.VISIBLE);
        clBottomSheet.setVisibility(confirmar ? View.GONE : View.VISIBLE);
        btnConfirmar.setVisibility(confirmar ? View.GONE : View.VISIBLE);
        findViewById(R.id.viewSpacing2).setVisibility(confirmar ? View.GONE : View.VISIBLE);
        findViewById(R.id.clMetodoPagamento).setVisibility(confirmar ? View.GONE : View.VISIBLE);
        // The confirm panel stays hidden while either dialog is open, even in confirmation mode.
        if (isDialogNovoValorEscondido() && isDialogPontoReferenciaEscondido()) {
            containerConfirmarPartida.setVisibility(confirmar ? View.VISIBLE : View.GONE);
        } else {
            containerConfirmarPartida.setVisibility(View.GONE);
        }
        if (confirmar) {
            txtDataHoraAgendamento.setVisibility(View.GONE);
            txtDinamicaAtiva.setVisibility(View.GONE);
            txtValorPendente.setVisibility(View.GONE);
        } else {
            txtDataHoraAgendamento.setVisibility(dataHoraAgendamento != null ? View.VISIBLE : View.GONE);
            // Leaving confirmation closes open dialogs and clears them so the null checks skip
            // them next time.
            if (adicionarPontoReferenciaDialog != null) {
                adicionarPontoReferenciaDialog.dismiss();
                adicionarPontoReferenciaDialog = null;
                btnVoltar.setVisibility(View.VISIBLE);
            }
            if (confirmarNovoValorDialog != null) {
                confirmarNovoValorDialog.dismiss();
                confirmarNovoValorDialog = null;
            }
        }
        clPinConfirmarEndereco.setVisibility(confirmar ? View.VISIBLE : View.GONE);
        clPontoConfirmacao.setVisibility(confirmar ? View.VISIBLE : View.GONE);
        configurarViewDinamicaAtiva(!confirmar);
        configurarViewValorPendente(!confirmar);
        configurarExibicaoMarcadores(!confirmar);
        // The current-location marker and circle are shown in both modes.
        if (circleLocalAtual != null && markerLocalAtual != null) {
            circleLocalAtual.setVisible(true);
            markerLocalAtual.setVisible(true);
        }
        ajustarPosicaoBotoesMapa();
    }

}
