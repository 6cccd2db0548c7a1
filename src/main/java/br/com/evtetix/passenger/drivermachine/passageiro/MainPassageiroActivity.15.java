package br.com.evtetix.passenger.drivermachine.passageiro;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.constraintlayout.widget.ConstraintLayout;
import br.com.evtetix.passenger.drivermachine.InAppReviewModalActivity;
import br.com.evtetix.passenger.drivermachine.MapControllerActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.GCM.IChatReceiver;
import br.com.evtetix.passenger.drivermachine.obj.GCM.IMessageReceiver;
import br.com.evtetix.passenger.drivermachine.obj.SolicitacaoParadaObj;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.InAppAcaoPendenteEnum;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.evtetix.passenger.drivermachine.obj.json.RecalculoRotaObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.servico.RecalcularRotaService;
import br.com.evtetix.passenger.drivermachine.servico.RegistrarAcaoAppReviewService;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;
import br.com.evtetix.passenger.drivermachine.util.CrashUtil;
import br.com.evtetix.passenger.drivermachine.util.LogCorrida;
import br.com.evtetix.passenger.drivermachine.util.ManagerUtil;
import br.com.evtetix.passenger.drivermachine.util.Util;
import br.com.calnovan.mapa.RotaManager;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.Serializable;

/**
 * Passenger main screen: draws the confirmed driver's marker and route on the map, schedules route
 * recalculation and runs the in-app review popups.
 */
public class MainPassageiroActivity extends MapControllerActivity implements IMessageReceiver, IChatReceiver {

    private RotaManager rotaManager;

    private ClienteSetupObj clienteObj;
    private SolicitacaoSetupObj solObj;

    private MarkerOptions taxiConfirmadoMarkerOption;
    /**
     * Origin tag of the last position applied to the marker, reused when the position is updated
     * at the end of desenharMarcadoresTaxiConfirmado.
     */
    private String taxiConfirmadoOrigemPosicao = null;
    private Marker taxiConfirmadoMarker;
    /**
     * True when the marker sits on the polyline, false when it uses the raw position.
     */
    private boolean taxiConfirmadoAlinhado;

    /**
     * Posted to the handler. iniciarRecalculoRota keeps at most one copy pending.
     */
    private Runnable recalcularRotaRunnable;

    // atributo responsavel por registrar a ação do usuário no in app review
    private boolean registrarAcao = true;

    // interface que serve para abrir um modal de popup
    interface IModalPopup {
        void onViewAdded(View layout);

    }

    // método responsável por atualizar o POPUP do InAppReview dependendo da ação do usuário
    private void apresentarInAppReviewPopup(final RegistrarAcaoAppReviewService.ACOES acao) {
        // Each action replaces the current popup with the next step of the review flow. Other
        // actions show nothing.
        switch (acao) {
            // primeiro estado do POPUP, deve perguntar se o usuário gostou ou não
            case PERGUNTAR: {
                apresentarModalPopup(R.string.gostando_do_aplicativo, R.layout.content_in_app_review_popup, new IModalPopup() {
                    @Override
                    public void onViewAdded(View layout) {
                        LinearLayout gostei = (LinearLayout) findViewById(R.id.layThumbsUpButton);
                        LinearLayout naoGostei = (LinearLayout) findViewById(R.id.layThumbsDownButton);

                        gostei.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // registrar pro servidor que o usuário gostou do App.
                                registrarAcao(RegistrarAcaoAppReviewService.ACOES.GOSTEI, false, new Runnable() {
                                    @Override
                                    public void run() {
                                        // a ação já foi registrada no servidor
                                        registrarAcao = false;

                                        // deve fechar esse modal que está aberto
                                        fecharModalPopup(false);

                                        // aqui abre o modal de review
                                        Intent i = new Intent(MainPassageiroActivity.this, InAppReviewModalActivity.class);
                                        startActivityForResult(i, 2);
                                        overridePendingTransition(R.anim.anim_slide_up, R.anim.anim_no_slide);
                                    }
                                }, new Runnable() {
                                    @Override
                                    public void run() {
                                        // On failure the modal closes without opening the review
                                        // screen.
                                        fecharModalPopup(true);

                                        // a ação não foi registrada no servidor, fica marcada como pendente
                                        clienteObj.setInAppAcaoPendente(MainPassageiroActivity.this, InAppAcaoPendenteEnum.LIKE);
                                    }
                                });
                            }
                        });

                        naoGostei.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // registrar pro servidor que o usuário não gostou do App
                                registrarAcao(RegistrarAcaoAppReviewService.ACOES.NAO_GOSTEI, false, new Runnable() {
                                    // Success re-enters this method, swapping the question popup
                                    // for the negative one.
                                    @Override
                                    public void run() {
                                        // no caso de ele ter respondido NAO_GOSTEI, nós devemos chamar
                                        // novamente o método para apresentar o POPUP da APP REVIEW, porém
                                        // agora com o layout de não gostei, então passamos o enum
                                        // NAO_GOSTEI.
                                        apresentarInAppReviewPopup(RegistrarAcaoAppReviewService.ACOES.NAO_GOSTEI);
                                    }
                                }, new Runnable() {
                                    @Override
                                    public void run() {
                                        // Unlike the like path, a failed dislike also clears the
                                        // flag.
                                        registrarAcao = false;
                                        // se deu erro ao registrar a ação pro servidor, apresenta o popup de não gostei mesmo assim
                                        apresentarInAppReviewPopup(RegistrarAcaoAppReviewService.ACOES.NAO_GOSTEI);
                                        // a ação não foi registrada no servidor, fica marcada como pendente
                                        clienteObj.setInAppAcaoPendente(MainPassageiroActivity.this, InAppAcaoPendenteEnum.DISLIKE);
                                    }
                                });
                            }
                        });
                    }
                }, true);

                break;
            }
            // popup que diz que sentimos muito
            case NAO_GOSTEI: {
                apresentarModalPopup(R.string.sentimos_muito, R.layout.content_in_app_review_negado_popup, new IModalPopup() {
                    @Override
                    public void onViewAdded(View layout) {
                        // Reaching the negative popup always clears the flag.
                        registrarAcao = false;
                    }
                }, true);

                break;
            }
            // popup em que o usuário pode avaliar agora ou não o aplicativo.
            // caso seja selecionado AVALIAR: registra a ação no servidor e encaminha o usuário para a loja.
            // caso seja selecionado "não, obrigado": registra NAO_OBRIGADO no servidor.
            case GOSTEI: {
                apresentarModalPopup(R.string.pronto_para_avaliar_agora, R.layout.content_in_app_review_revisar_agora_popup, new IModalPopup() {
                    @Override
                    public void onViewAdded(View layout) {
                        // Set again because the failure path of the like answer leaves it
                        // unchanged.
                        registrarAcao = true;

                        ConstraintLayout layAvaliarAgora = (ConstraintLayout) findViewById(R.id.layInAppAvaliarAgora);
                        ConstraintLayout layNaoObrigado = (ConstraintLayout) findViewById(R.id.layInAppNaoObrigado);

                        Button btnAvaliarAgora = (Button) findViewById(R.id.btnInAppAvaliarAgora);
                        TextView txtNaoObrigado = (TextView) findViewById(R.id.txtInAppNaoObrigado);

                        // runnable que fecha o modal em questão
                        final Runnable runnable = () -> fecharModalPopup(true);

                        // método onclick para abrir o review
                        View.OnClickListener avaliarClick = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // registrando no servidor que o usuário vai avaliar o app.
                                registrarAcao(RegistrarAcaoAppReviewService.ACOES.AVALIAR, true, new Runnable() {
                                    @Override
                                    public void run() {
                                        registrarAcao = false;

                                        // essa ação deve fechar o modal de avaliar agora e deve abrir a tela de avaliação
                                        // da loja.
                                        fecharModalPopup(true);
                                        ManagerUtil.abrirAvaliacaoLoja(MainPassageiroActivity.this);
                                    }
                                }, runnable);
                            }
                        };

                        // método onclick para informar ao servidor que o usuário não quer
                        // avaliar o aplicativo nesse momento.
                        View.OnClickListener naoObrigadoClick = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The same runnable serves success and failure, so the outcome
                                // only closes the modal and nothing is stored as pending.
                                registrarAcao(RegistrarAcaoAppReviewService.ACOES.NAO_OBRIGADO, false, runnable, runnable);
                            }
                        };

                        // The container and its inner control share one listener, so a tap on
                        // either registers the same action.
                        layAvaliarAgora.setOnClickListener(avaliarClick);
                        btnAvaliarAgora.setOnClickListener(avaliarClick);

                        layNaoObrigado.setOnClickListener(naoObrigadoClick);
                        txtNaoObrigado.setOnClickListener(naoObrigadoClick);
                    }
                }, true);

                break;
            }

            default: {
                break;
            }
        }
    }

    /**
     * Places the driver marker. A null position falls back to the stored taxi position, and the
     * call returns early when neither exists. The route path runs only when the point cannot be
     * aligned to the current polyline.
     */
    private void desenharMarcadoresTaxiConfirmado(LatLng LatLngCondutor, boolean atualizarRota, String origem) {
        // se não veio posição, usar a posição atual do taxi
        if (LatLngCondutor == null) {
            if (solObj.getLatLngTaxi() == null) {
                LogCorrida.getInstance().registrarMensagem(this, "desenharMarcadoresTaxiConfirmado() - sem LatLng v\u00e1lida para atualizar o marcador");
                return;
            }

            LogCorrida.getInstance().registrarMensagem(this, "desenharMarcadoresTaxiConfirmado() - LatLng nula, vamos pegar a atual");
            LatLngCondutor = solObj.getLatLngTaxi();
        }

        if (taxiConfirmadoMarkerOption == null) {
            // cria o marcador
            taxiConfirmadoMarkerOption = new MarkerOptions();

            try {
                taxiConfirmadoMarkerOption.icon(Util.getBitmapDescriptorCondutor(this,true));
                // The anchor is a fraction of the icon size. Horizontal 0.5 centres it; vertical
                // 0.95 or 0.9 puts the point near the icon's bottom on the coordinate.
                taxiConfirmadoMarkerOption.anchor(0.5f, clienteObj.isUsarReskinIconesCondutor() ? 0.95f : 0.9f);
            }
            catch (Throwable t) {
                CrashUtil.logException(t);
                return;
            }
        }

        boolean isEmAndamento = StatusSolicitacaoEnum.isEmAndamento(this);

        // The update time is passed only when atualizarRota is true, otherwise 0. Stop markers are
        // passed only while the ride is in progress.
        final RotaManager.PercorrerPolylineResponse percorrerRotaResponse = rotaManager.percorrerPolyline(
                LatLngCondutor,
                atualizarRota ? solObj.getTempoAtualizacao() : 0,
                taxiConfirmadoMarker,
                isEmAndamento ? obterListaMarcadoresParadas() : null,
                origem);

        // A null response counts the same as a failed alignment.
        final LatLng posicaoAlinhada = percorrerRotaResponse != null
                ? percorrerRotaResponse.posicaoAlinhada
                : null;

        // se a rota foi alinhada com sucesso, posicionar o marcador na nova posição
        if (posicaoAlinhada != null) {
            LogCorrida.getInstance().registrarMensagem(this, String.format("posicaoAlinhada: %1$f,%2$f virou %3$f,%4$f",LatLngCondutor.latitude,LatLngCondutor.longitude,posicaoAlinhada.latitude,posicaoAlinhada.longitude));
            // The marker goes to the point snapped onto the polyline, not to the raw position.
            taxiConfirmadoMarkerOption.position(posicaoAlinhada);
            taxiConfirmadoOrigemPosicao = origem;
            taxiConfirmadoAlinhado = true;

            // interromper recalculo de rota
            interromperRecalculoRota();
        }
        else {
            // An invalid position changes nothing here, so the marker keeps its previous position
            // and origin tag.
            if (!Util.invalidPosition(LatLngCondutor)) {
                // posicionar o marcador na posição recebida
                taxiConfirmadoMarkerOption.position(LatLngCondutor);
                taxiConfirmadoOrigemPosicao = origem;
                taxiConfirmadoAlinhado = false;

                // A route is shown only when the setup enables it for the current status, either
                // accepted or waiting, or in progress.
                if ((solObj.isExibirRotaStatusAceita() && (StatusSolicitacaoEnum.isAceito(this) || StatusSolicitacaoEnum.isEmEspera(this))) || (solObj.isExibirRotaStatusEmAndamento() && isEmAndamento)) {

                    if (solObj.podeDesenharRota()) {
                        // While only accepted, the route is skipped once the taxi is under 25 m
                        // from the pickup. For example, 18 m draws nothing and 40 m draws it. In
                        // progress or waiting always draws.
                        if (isEmAndamento || StatusSolicitacaoEnum.isEmEspera(this) || !(Util.calcularDistanciaMetrosByLongLat(solObj.getEndereco_partida().getLatLng(), solObj.getLatLngTaxi()) < 25)) {
                            // tentar ler rota do cache
                            final boolean rotaCache = rotaManager.desenharPolylineCache(solObj.getLatLngTaxi(), getGoogleMapController());

                            // se foi previamente desenhada, não tentar recalcular a rota no momento
                            if (rotaCache) {
                                // A cached polyline is on screen, so any pending recalculation is
                                // dropped.
                                interromperRecalculoRota();

                                final LatLng startPointPlyline = rotaManager.getInicioPolyline();
                                final LatLng latLngCondutor = taxiConfirmadoMarker != null ? taxiConfirmadoMarker.getPosition() : null;

                                // Se o condutor está a mais de 200 metros do início da polyline, desligar atualizarRota
                                if (!Util.invalidPosition(startPointPlyline) && !Util.invalidPosition(latLngCondutor) && Util.calcularDistanciaMetrosByLongLat(startPointPlyline, latLngCondutor) > 200.0) {
                                    // This only affects the final atualizarPosicaoCondutor call
                                    // below. For example, a driver 250 m from the cached polyline
                                    // start gets false.
                                    atualizarRota = false;
                                }
                            } else {
                                iniciarRecalculoRota();
                            }
                        }
                    }
                    else {
                        if (taxiConfirmadoMarker != null && Util.invalidPosition(taxiConfirmadoMarker.getPosition())) {
                            LatLngCondutor = taxiConfirmadoMarker.getPosition();
                            CrashUtil.logException(new Exception("MainPassageiroActivity: invalidPosition sendo usada"));
                        }

                        // Without a drawable route a straight line is used, so a scheduled
                        // recalculation has no purpose and is cancelled.
                        rotaManager.atualizarLinhaReta(getGoogleMapController(), LatLngCondutor);
                        interromperRecalculoRota();
                    }
                }
            }
        }

        // atualizar a posição do condutor se o marcador não foi atualizado e não há recálculo de rota agendado
        if ((percorrerRotaResponse == null || !percorrerRotaResponse.marcadorAtualizado) && !handler.hasCallbacks(recalcularRotaRunnable)) {
            // The origin passed may come from an earlier call if this one left the position
            // unchanged.
            atualizarPosicaoCondutor(atualizarRota, taxiConfirmadoOrigemPosicao);
        }
    }

    // esse método interrompe o recalculo de rota agendado
    private void interromperRecalculoRota() {
        if (RotaManager.ALLOW_DEBUG) {
            if (handler.hasCallbacks(recalcularRotaRunnable)) {
                Toast.makeText(this, "Cancelando recalculo", Toast.LENGTH_SHORT).show();
            }
        }

        // Removing when nothing is scheduled has no effect, so this can be called freely.
        handler.removeCallbacks(recalcularRotaRunnable);
    }

    /**
     * Keeps at most one recalculation pending. It runs after 10 s when a route already exists, and
     * at once (0 ms) when there is none yet.
     */
    private void iniciarRecalculoRota() {
        // se ja há um job de recalculo, não agendar outra vez
        if (handler.hasCallbacks(recalcularRotaRunnable)) {
            return;
        }

        if (RotaManager.ALLOW_DEBUG) {
            if (rotaManager.possuiRota()) {
                Toast.makeText(this, "Agendando recalculo de rota", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Iniciando recalculo de rota", Toast.LENGTH_SHORT).show();
            }
        }

        // se a rota ainda não foi calculada, fazer imediatamente
        handler.postDelayed(recalcularRotaRunnable, rotaManager.possuiRota() ? 10000L : 0L);
    }

    /**
     * Asks the server for a new route and applies it in the callback. Failure or no response
     * removes the drawn route instead of leaving a stale one.
     */
    private void solicitarRecalculoRota() {
        final RecalcularRotaService service = new RecalcularRotaService(this, new ICallback() {
            @Override
            public void callback(String action, Serializable param) {
                // Counted before the result is checked, so failed and empty responses are counted
                // too.
                solObj.incrementarQtdRotaRecalculada(MainPassageiroActivity.this);

                if (param == null) {
                    rotaManager.removerPolyline(getGoogleMapController(), false);
                    return;
                }

                final RecalculoRotaObj rec = (RecalculoRotaObj) param;

                if (!rec.isSuccess()) {
                    rotaManager.removerPolyline(getGoogleMapController(), false);
                    return;
                }

                final boolean isEmAndamento = StatusSolicitacaoEnum.isEmAndamento(MainPassageiroActivity.this);

                // Status is read again here because it can change while the request is in flight.
                if ((solObj.isExibirRotaStatusAceita() && (StatusSolicitacaoEnum.isAceito(MainPassageiroActivity.this) || StatusSolicitacaoEnum.isEmEspera(MainPassageiroActivity.this))) ||
                        (solObj.isExibirRotaStatusEmAndamento() && isEmAndamento)
                ) {
                    // desenhar rota
                    final String polyline = rec.getResponse().getRotaPolyline();
                    rotaManager.desenharPolyline(polyline, getGoogleMapController());

                    final LatLng latLngCondutor = rec.getResponse().getLatLngCondutor();

                    if (!Util.invalidPosition(latLngCondutor)) {
                        // The server's driver position replaces the stored taxi position, which
                        // desenharMarcadoresTaxiConfirmado later falls back on.
                        solObj.setLat_taxi(latLngCondutor.latitude);
                        solObj.setLng_taxi(latLngCondutor.longitude);

                        LogCorrida.getInstance().registrarMensagem(MainPassageiroActivity.this, "solRecRota latlng_taxi = " + latLngCondutor.latitude + "," + latLngCondutor.longitude);

                        final RotaManager.PercorrerPolylineResponse percorrerRotaResponse = rotaManager.percorrerPolyline(latLngCondutor, 0, taxiConfirmadoMarker,
                                isEmAndamento ? obterListaMarcadoresParadas() : null, "solicitarRecalculoRota");
                        final LatLng posicaoAlinhada = percorrerRotaResponse != null
                                ? percorrerRotaResponse.posicaoAlinhada
                                : null;

                        // A failed alignment is only logged; the marker is still moved below.
                        if (posicaoAlinhada == null) {
                            CrashUtil.logException(new Exception("Rec\u00e1lculo da rota com erro. Condutor: " + latLngCondutor + "\nPolyline: " + rec.getResponse().getRotaPolyline()));
                        }

                        if (percorrerRotaResponse == null || !percorrerRotaResponse.marcadorAtualizado) {
                            atualizarPosicaoCondutor(true, "solicitarRecalculoRota");
                        }
                    }

                    if (isEmAndamento && !Util.ehVazio(solObj.getSolicitacaoParadas())) {
                        final SolicitacaoParadaObj[] solParadas = solObj.getSolicitacaoParadas();
                        final LatLng[] rotaParadas = rec.getResponse().getRotaParadas();

                        // The route returns one point more than the ride has stops. For example, 2
                        // stops need 3 points. On any mismatch the stop markers are left as they
                        // are.
                        if (rotaParadas != null && solParadas.length + 1 == rotaParadas.length) {
                            verificarMarcadoresParadas(solParadas);
                        }
                        else {
                            CrashUtil.logException(new Exception("Quantidade de paradas alinhadas retornada n\u00e3o condiz com a quantidade de paradas da solicita\u00e7\u00e3o"));
                        }
                    }

                    // The camera reset and the save happen only when the route was shown for this
                    // status.
                    setupDefaultCamera(true);
                    solObj.salvar(MainPassageiroActivity.this);
                }
            }
        });

        if (RotaManager.ALLOW_DEBUG) {
            Toast.makeText(this, "Requisitando recalculo rota", Toast.LENGTH_SHORT).show();
        }

        service.enviar(new RecalculoRotaObj());
    }
}
