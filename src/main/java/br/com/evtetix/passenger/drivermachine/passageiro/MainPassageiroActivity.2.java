package br.com.evtetix.passenger.drivermachine.passageiro;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import br.com.evtetix.passenger.drivermachine.MapControllerActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.gps.GPSDataObj;
import br.com.evtetix.passenger.drivermachine.obj.GCM.IChatReceiver;
import br.com.evtetix.passenger.drivermachine.obj.GCM.IMessageReceiver;
import br.com.evtetix.passenger.drivermachine.obj.GCM.MessageController;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.evtetix.passenger.drivermachine.obj.json.TaxiProximoObj;
import br.com.evtetix.passenger.drivermachine.obj.json.TaxistasProximosObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.evtetix.passenger.drivermachine.servico.TaxiProximoService;
import br.com.evtetix.passenger.drivermachine.servico.TaxistasProximosService;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;
import br.com.evtetix.passenger.drivermachine.util.CrashUtil;
import br.com.evtetix.passenger.drivermachine.util.EnderecoUtil;
import br.com.evtetix.passenger.drivermachine.util.LogCorrida;
import br.com.evtetix.passenger.drivermachine.util.RefreshDataUtil;
import br.com.evtetix.passenger.drivermachine.util.Util;
import br.com.calnovan.mapa.RotaManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class MainPassageiroActivity extends MapControllerActivity implements IMessageReceiver, IChatReceiver {

    private Runnable recalcularRotaRunnable;
    private ActivityResultLauncher<Intent> adicaoFotoResultLauncher;

    private boolean jaExibiuSucessoFoto;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EnderecoUtil.setListaUFs(this);

        criandoActivity = true;
        Intent itn = this.getIntent();

        boolean chamarLogin = itn.getBooleanExtra(MessageController.CHAMAR_LOGIN, false);

        // The intent's CHAMAR_LOGIN flag triggers a refresh of the client data on creation.
        if (chamarLogin) {
            doLogin();
        }

        recalcularRotaRunnable = new Runnable() {
            @Override
            public void run() {
                boolean statusEmAndamento = StatusSolicitacaoEnum.isEmAndamento(MainPassageiroActivity.this);
                // Operator precedence groups this as (route shown when accepted AND status
                // accepted or waiting) OR (route shown in progress AND status in progress).
                if (solObj.isExibirRotaStatusAceita() &&
                        (StatusSolicitacaoEnum.isAceito(MainPassageiroActivity.this) || StatusSolicitacaoEnum.isEmEspera(MainPassageiroActivity.this)) ||
                        solObj.isExibirRotaStatusEmAndamento() && statusEmAndamento) {
                    LatLng endPartida = solObj.getLatLngTaxi();

                    // Stop markers are passed only while the trip is in progress; before that the
                    // route runs from the driver to the pickup with no stops.
                    RotaManager.PercorrerPolylineResponse response = rotaManager.percorrerPolyline(endPartida, solObj.getTempoAtualizacao(), taxiConfirmadoMarker, statusEmAndamento ? obterListaMarcadoresParadas() : null, "recalcularRotaRunnable");
                    LatLng novaPosicao = response != null ? response.posicaoAlinhada : null;
                    if (novaPosicao != null) {
                        solObj.setLat_taxi(novaPosicao.latitude);
                        solObj.setLng_taxi(novaPosicao.longitude);

                        LogCorrida.getInstance().registrarMensagem(MainPassageiroActivity.this, "recRotaRunn latlng_taxi = " + novaPosicao.latitude + "," + novaPosicao.longitude);

                        // When percorrerPolyline has already moved the marker, it is not moved a
                        // second time here.
                        if (!response.marcadorAtualizado) {
                            atualizarPosicaoCondutor(false, "recalcularRotaRunnable");
                        }

                    } else if ((!StatusSolicitacaoEnum.isEmAndamento(MainPassageiroActivity.this) && !StatusSolicitacaoEnum.isEmEspera(MainPassageiroActivity.this)) &&
                            Util.calcularDistanciaMetrosByLongLat(solObj.getEndereco_partida().getLatLng(), solObj.getLatLngTaxi()) < 25) {

                        if (RotaManager.ALLOW_DEBUG) {
                            Toast.makeText(MainPassageiroActivity.this, "Próximo da partida, não precisa da rota", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        if (solObj.podeDesenharRota()) {
                            // A cached polyline that could be drawn ends this run early, so no
                            // recalculation is requested.
                            if (rotaManager.desenharPolylineCache(endPartida, getGoogleMapController())) {
                                return;
                            }
                        }

                        // When a recalculation is not allowed, the route is disabled and replaced
                        // by a straight line from the driver.
                        if (solObj.podeSolicitarRecalculoRota(MainPassageiroActivity.this)) {
                            solicitarRecalculoRota();
                        } else {
                            solObj.setPodeDesenharRota(false);

                            if (rotaManager.possuiRota()) {
                                rotaManager.removerPolyline(getGoogleMapController(), false);
                            }

                            if (StatusSolicitacaoEnum.isEmAndamento(MainPassageiroActivity.this) && solObj.possuiParadaAtiva()) {
                                // The previous stop list is reset before the active stops are
                                // added again.
                                paradasAnteriores = new ArrayList<>();
                                inserirMarcadoresParadas(solObj.getSolicitacaoParadasAtivas());
                            }

                            // The marker's position is preferred when it is valid. Otherwise the
                            // stored driver coordinates are used.
                            LatLng posicaoTaxi = taxiConfirmadoMarker != null && !Util.invalidPosition(taxiConfirmadoMarker.getPosition()) ? taxiConfirmadoMarker.getPosition() : endPartida;
                            rotaManager.atualizarLinhaReta(getGoogleMapController(), posicaoTaxi);
                        }
                    }
                } else {
                    rotaManager.removerPolyline(getGoogleMapController(), false);
                }
            }
        };

        adicaoFotoResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // The success alert and the pending check run at most once per activity
                    // instance, even if the photo screen returns OK again.
                    if (result.getResultCode() == Activity.RESULT_OK && !jaExibiuSucessoFoto) {
                        configurarExibicaoAlertaCadastroAtualizado(true, clienteObj.possuiFotoPassageiro(), true, true);
                        jaExibiuSucessoFoto = true;
                        verificarPendentes();
                    }
                }
        );
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.mainmap);

        imgGps = (ImageView) findViewById(R.id.imgGps);
        imgPositionGps = (ImageView) findViewById(R.id.imgPositionGps);

        inicializarServicoPosicaoTaxi();
    }

    private ArrayList<LatLng> paradasAnteriores;
    private SolicitacaoSetupObj solObj;
    private EnderecoObj objEnderecoOrigem;
    private GPSDataObj gpsUsuario;
    private ClienteSetupObj clienteObj;
    private ImageView imgPositionGps;
    private ImageView imgGps;
    private Marker taxiConfirmadoMarker;
    private RotaManager rotaManager;
    private TaxiProximoService taxiProximoService;
    private TaxistasProximosService taxistasProximosService;
    private ArrayList<Integer> todosIds;
    private HashMap<Integer, MarkerOptions> todosTaxistasMarkerOptions;
    private boolean criandoActivity = true;


    @Override
    protected void inicializarMapa() {
        super.inicializarMapa();

        Util.hasLocationPermission(this, true);

        getGoogleMapController().setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition arg0) {
                // While a request is active, moving the camera never reloads the taxis around.
                if (StatusSolicitacaoEnum.isSolicitacaoAtiva(MainPassageiroActivity.this)) {
                    return;
                }

                // A rapid series of camera moves leaves only the last scheduled load pending.
                handler.removeCallbacks(carregarTaxisAoRedorRunnable);

                // Debounce. If the last load was under 5 s ago the next one waits 5000 ms,
                // otherwise 1000 ms. For example, a camera move 2 s after a load waits 5 s.
                int delayTime = (System.currentTimeMillis() - lastCallCarregarTaxisAoRedorRunnable) < 5000 ? 5000 : 1 * 1000;
                handler.postDelayed(carregarTaxisAoRedorRunnable, delayTime);
            }
        });
    }

    private void doLogin() {
        RefreshDataUtil.refreshDadosCliente(this, false, null);
    }

    private void inicializarServicoPosicaoTaxi() {

        taxiProximoService = new TaxiProximoService(this, new ICallback() {
            @Override
            public void callback(String operation, Serializable resposta) {
                try {
                    continueVerificandoTaxiEmVolta = !StatusSolicitacaoEnum.isSolicitacaoAceita(MainPassageiroActivity.this)
                            || !StatusSolicitacaoEnum.isSolicitacaoPendente(MainPassageiroActivity.this)
                            || !StatusSolicitacaoEnum.isAguardandoAceite(MainPassageiroActivity.this) && clienteObj.isLogado();
                } catch (Exception e) {
                    continueVerificandoTaxiEmVolta = true;
                }
                if (continueVerificandoTaxiEmVolta) {
                    // Marker work is posted through handler rather than done inside the service
                    // callback.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (resposta == null)
                                return;

                            TaxiProximoObj taxiProximoObj = (TaxiProximoObj) resposta;
                            TaxiProximoObj.TaxisProximosJson[] p = taxiProximoObj.getResponse();
                            if (p != null)
                                try {
                                    MarkerOptions markerOptions;
                                    final int resOcupadoId;
                                    final int resLivreId;

                                    // The drawable pair depends on the vehicle type. The reskin
                                    // branch below ignores these flags.
                                    if (isMotoTaxi) {
                                        resOcupadoId = R.drawable.pin_moto_busy;
                                        resLivreId = R.drawable.pin_moto_free;
                                    } else if (isTaxiExec) {
                                        resOcupadoId = R.drawable.ic_pin_car_busy;
                                        resLivreId = R.drawable.ic_pin_car_free;
                                    } else {
                                        resOcupadoId = R.drawable.ic_pin_cab_busy;
                                        resLivreId = R.drawable.ic_pin_cab_free;
                                    }

                                    for (final TaxiProximoObj.TaxisProximosJson tp : p) {
                                        GPSDataObj gpsData = new GPSDataObj(tp.getLng(), tp.getLat());

                                        try {
                                            if (clienteObj.isUsarReskinIconesCondutor()) {
                                                markerOptions = new MarkerOptions().position(gpsData.getLatLng());
                                                // Reskinned icons use a 0.95 vertical anchor, and
                                                // the default pins use 0.9.
                                                markerOptions.anchor(0.5f, 0.95f);
                                                markerOptions.icon(Util.getBitmapDescriptorCondutor(MainPassageiroActivity.this,
                                                        false,
                                                        StatusTaxiEnum.OCUPADO.getData().equals(tp.getStatus_taxi())
                                                ));
                                            } else {
                                                if (StatusTaxiEnum.OCUPADO.getData().equals(tp.getStatus_taxi())) {
                                                    markerOptions = new MarkerOptions().position(gpsData.getLatLng());
                                                    markerOptions.anchor(0.5f, 0.9f);
                                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(resOcupadoId));
                                                } else {
                                                    markerOptions = new MarkerOptions().position(gpsData.getLatLng());
                                                    markerOptions.anchor(0.5f, 0.9f);
                                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(resLivreId));
                                                }

                                            }
                                        } catch (Throwable ex) {
                                            CrashUtil.logException(ex);
                                            // An icon failure aborts the whole batch. Taxis
                                            // already processed are kept in the maps, but nothing
                                            // is redrawn.
                                            return;
                                        }

                                        if (!todosIds.contains(tp.getId()))
                                            todosIds.add(tp.getId());

                                        todosTaxistasMarkerOptions.put(tp.getId(), markerOptions);
                                    }

                                    redesenhaMarkers(true);
                                } catch (Exception e) {
                                    // Any failure while building markers sets
                                    // continueVerificandoTaxiEmVolta to false.
                                    continueVerificandoTaxiEmVolta = false;
                                }
                        }
                    });
                }
            }
        });

    }

    private void inicializarServicoTaxistasCategoriaProximos() {
        taxistasProximosService = new TaxistasProximosService(this, new ICallback() {
            @Override
            public void callback(String operation, Serializable resposta) {
                if (resposta == null)
                    return;

                TaxistasProximosObj taxistasProximosObj = (TaxistasProximosObj) resposta;
                TaxistasProximosObj.TaxistasProximosJson[] taxistas = taxistasProximosObj.getResponse();

                if (taxistas == null)
                    return;

                // Options are keyed by position 0..n-1 in response order, which the display loop
                // relies on.
                int cont = 0;
                for (final TaxistasProximosObj.TaxistasProximosJson t : taxistas) {
                    GPSDataObj gpsData = new GPSDataObj(t.getLng(), t.getLat());

                    despachandoMarkersOptions.put(cont, new MarkerOptions().position(gpsData.getLatLng())
                            .anchor(0.5f, clienteObj.isUsarReskinIconesCondutor() ? 0.95f : 0.9f)
                            .icon(Util.getBitmapDescriptorCondutor(MainPassageiroActivity.this, false)));
                    cont++;
                }

                // The markers are shown only if the request is still pending or distributing when
                // the response arrives.
                if (StatusSolicitacaoEnum.isSolicitacaoPendente(MainPassageiroActivity.this) || StatusSolicitacaoEnum.isDistribuindo(MainPassageiroActivity.this)) {
                    exibirTaxistasProximosCategoria();
                }

            }
        });
    }

    private void chamarServicoTaxistasCategoriaProximos() {
        FcmConfigObj fcmConfigObj = FcmConfigObj.carregar(MainPassageiroActivity.this);
        SolicitacaoSetupObj solObj = SolicitacaoSetupObj.carregar(this);
        ClienteSetupObj clienteObj = ClienteSetupObj.carregar(MainPassageiroActivity.this);

        // The request is sent only when the client ID, FCM token and request ID are all present.
        // Otherwise the call does nothing.
        if (clienteObj.getClienteID() != null && fcmConfigObj.getToken() != null && solObj.getSolicitacaoID() != null) {
            TaxistasProximosObj taxistasProximosObj = new TaxistasProximosObj();
            taxistasProximosObj.setClienteId(clienteObj.getClienteID());
            taxistasProximosObj.setUserId(fcmConfigObj.getToken());
            taxistasProximosObj.setSolicitacaoId(solObj.getSolicitacaoID());

            taxistasProximosService.enviar(taxistasProximosObj);
        }
    }

    private HashMap<Integer, Marker> despachandoMarkers;
    private HashMap<Integer, MarkerOptions> despachandoMarkersOptions;

    private void exibirTaxistasProximosCategoria() {
        // Dispatching taxis are drawn only while the request is dispatching or pending.
        if (!StatusSolicitacaoEnum.isSolicitacaoDespachando(this) && !StatusSolicitacaoEnum.isSolicitacaoPendente(MainPassageiroActivity.this)) {
            return;
        }

        if (getGoogleMapController() == null)
            return;

        removerTaxistasDespachando();

        // With no options cached, the service is called instead. Its callback calls this method
        // again if the status still allows it.
        if (despachandoMarkersOptions != null && despachandoMarkersOptions.size() > 0) {
            // Keys are read as a contiguous 0..size-1 range, matching how the callback fills them.
            for (int contador = 0; contador < despachandoMarkersOptions.size(); contador++) {
                Marker marker = getGoogleMapController().addMarker(despachandoMarkersOptions.get(contador));
                despachandoMarkers.put(contador, marker);
            }
        } else {
            chamarServicoTaxistasCategoriaProximos();
        }
    }

    private long lastCallCarregarTaxisAoRedorRunnable = 0;

    private boolean atualizaTaxisRedor = false;
    private boolean isMotoTaxi = false;
    private boolean isTaxiExec = false;
    private boolean continueVerificandoTaxiEmVolta = true;

    private Runnable chamarServicoPosicionamentoTaxiRunnable = new Runnable() {

        @Override
        public void run() {
            chamarServicoPosicionamentoTaxi();
        }
    };

    private long lastCallPosicionamentoTaxi = 0;

    private void chamarServicoPosicionamentoTaxi() {
        // Without a map the user's GPS position is used. If there is neither, nothing is sent.
        if (getGoogleMapController() == null) {
            if (gpsUsuario == null)
                return;

            chamarServicoPosicionamentoTaxi(gpsUsuario.getLatitude(), gpsUsuario.getLongitude());

        } else {
            // The camera centre is used, so taxis are loaded around the area the user is looking
            // at.
            chamarServicoPosicionamentoTaxi(getGoogleMapController().getCameraPosition().target.latitude, getGoogleMapController().getCameraPosition().target.longitude);
        }
    }

    private void chamarServicoPosicionamentoTaxi(Double latitude, Double longitude) {

        // Throttled to one request per 10 s, unless atualizaTaxisRedor forces an earlier one. That
        // flag is cleared when it is used.
        if ((System.currentTimeMillis() - lastCallPosicionamentoTaxi) > 10000 || atualizaTaxisRedor) {
            // Nearby taxis are requested only when no request ID is stored.
            if (!Util.ehVazio(solObj.getSolicitacaoID())) {
                return;
            }

            atualizaTaxisRedor = false;

            // The timestamp is taken when the request is sent, so the 10 s window counts from
            // sending, not from the response.
            lastCallPosicionamentoTaxi = System.currentTimeMillis();

            // Any pending scheduled call is dropped because a request is going out now.
            handler.removeCallbacks(chamarServicoPosicionamentoTaxiRunnable);

            TaxiProximoObj taxiProximoObj = new TaxiProximoObj();
            taxiProximoObj.setLatitude(latitude);
            taxiProximoObj.setLongitude(longitude);

            FcmConfigObj f = FcmConfigObj.carregar(this);
            taxiProximoObj.setUser_id(f.getToken());

            taxiProximoService.enviar(taxiProximoObj);
        }
    }

    Dialog alertaLocalizacaoDialog = null;

    public boolean isExibindoAlertaLocalizacaoDialog() {
        return alertaLocalizacaoDialog != null && alertaLocalizacaoDialog.isShowing();
    }

    @Override
    protected void onLocationPermissionDenied() {
        super.onLocationPermissionDenied();

        // The location alert is considered only when no valid origin address exists and no request
        // is active.
        if (Util.invalidPosition(objEnderecoOrigem)) {
            if (!StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
                if (dialogAvisoGps != null && dialogAvisoGps.isShowing()) {
                    // While the GPS warning dialog is showing, this is retried every second
                    // instead of opening a second alert on top of it.
                    handler.postDelayed(this::onLocationPermissionDenied, 1000);
                } else {
                    alertaLocalizacaoNaoDisponivel.run();
                }
            }
        }
    }
}
