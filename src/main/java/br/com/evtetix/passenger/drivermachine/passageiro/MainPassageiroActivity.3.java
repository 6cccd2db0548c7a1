package br.com.evtetix.passenger.drivermachine.passageiro;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import br.com.evtetix.passenger.drivermachine.MapControllerActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.gps.GPSDataObj;
import br.com.evtetix.passenger.drivermachine.mapa.LatLngInterpolator;
import br.com.evtetix.passenger.drivermachine.obj.GCM.IChatReceiver;
import br.com.evtetix.passenger.drivermachine.obj.GCM.IMessageReceiver;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.RegistroCorridaEnum;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.evtetix.passenger.drivermachine.util.CheckApp;
import br.com.evtetix.passenger.drivermachine.util.CrashUtil;
import br.com.evtetix.passenger.drivermachine.util.EnderecoUtil;
import br.com.evtetix.passenger.drivermachine.util.ISimpleCallback;
import br.com.evtetix.passenger.drivermachine.util.RefreshDataUtil;
import br.com.evtetix.passenger.drivermachine.util.Util;
import br.com.calnovan.mapa.EnderecoViewManager;
import br.com.calnovan.mapa.MapWrapperLayout;
import br.com.calnovan.mapa.RotaManager;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import java.util.ArrayList;
import java.util.HashMap;

public class MainPassageiroActivity extends MapControllerActivity

        implements IMessageReceiver, IChatReceiver {

    private SolicitacaoSetupObj solObj;
    private ClienteSetupObj clienteObj;

    private EnderecoObj objEnderecoOrigem;

    private Marker enderecoMarker;
    private Marker passageiroMarker;
    private MarkerOptions passageiroMarkerOption;

    private Circle circleLocalAtual;
    private Polyline polyline;
    private HashMap<Integer, Marker> despachandoMarkers;
    private HashMap<Integer, Marker> aguardandoAceiteMarkers;
    private Marker destinoPassageiroMarker;

    private Marker taxiConfirmadoMarker;
    private HashMap<Integer, MarkerOptions> todosTaxistasMarkerOptions;
    private ArrayList<Integer> todosIds;
    private Polyline polylineEmEspera;
    private Marker destinoTaxiMarker;
    private Marker destMarkerAndamento;

    private EnderecoViewManager enderecoViewManager;
    private GPSDataObj gpsUsuario;
    private HashMap<Integer, Marker> todosTaxistasMarker;

    private boolean evitarAtualizarConfiguracoes;
    private boolean localRequisitado = true;
    private int ultimoPaddingMapa = 0;

    private MapWrapperLayout mapWrapperLayout;

    private StatusSolicitacaoEnum currentStatus;
    private boolean isPaused = false;

    private boolean continueVerificandoTaxiEmVolta = true;

    Dialog alertaLocalizacaoDialog = null;

    private boolean hasMovedMap = false;

    private boolean firstTimeBeforeRelocationInBackground = true;

    private boolean obtendoConfiguracao = false;
    private boolean orientarNorte = false;
    private RotaManager rotaManager;

    private RegistroCorridaEnum registroEnum = null;

    /**
     * Runs on each location update. Background updates only store the GPS fix, while foreground
     * updates also drive the config refresh, nearby-driver polling and the map.
     */
    @Override
    public void refreshLocalizacao(boolean calledFromMap) {
        // A paused activity ignores location updates entirely.
        if (this.isPaused) {
            return;
        }

        Util.log("REFRESHLOCALIZACAO --- " + calledFromMap);

        if (!CheckApp.isRunning()) {
            // The first background update keeps the online interval. Only later background updates
            // switch to the slower interval and mark the camera to be turned north on return.
            if (firstTimeBeforeRelocationInBackground) {
                firstTimeBeforeRelocationInBackground = false;
            } else {
                locRet.setBackgroundInterval();
                orientarNorte = true;
            }

            if (locRet != null && locRet.checkGeoLocalization()) {
                gpsUsuario = locRet.getCurrentGPSData(true);
            }

            return;
        } else {
            // Coming back to the foreground re-arms the skip above, so the next stay in the
            // background again waits one update before slowing down.
            firstTimeBeforeRelocationInBackground = true;
            locRet.setOnlineInterval();
        }

        // A new GPS fix is read only while no origin address is set or a request is active. A
        // user-chosen origin therefore stops this method from replacing gpsUsuario.
        if (!isEnderecoDefinido() || StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
            if (localRequisitado && !StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
                // The "location unavailable" alert fires after 5 s unless the delayed block below
                // cancels it first.
                handler.postDelayed(alertaLocalizacaoNaoDisponivel, 5 * 1000L);
            }

            final GPSDataObj temp = locRet.getCurrentGPSData(true);

            if (temp != null) {
                gpsUsuario = temp;
            }
        }

        // With an active request, the camera is set up once and the method returns. Nearby-driver
        // polling, config refresh and origin updates are all skipped.
        if (StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
            obtendoConfiguracao = false;
            mostrarLocalizando(false);
            updateActions();

            try {
                if (localRequisitado || !firstRefreshLocationDone) {
                    setupDefaultCamera(localRequisitado);
                    localRequisitado = false;
                    firstRefreshLocationDone = true;
                }
            } catch (Exception e) {
                CrashUtil.logException(e);
            }

            return;
        }

        if (localRequisitado) {
            Util.log("LOCAL REQUISITADO --- ");
            this.orientarNorte = true;
            locRet.setOnlineInterval();
        }

        if (!StatusSolicitacaoEnum.isSolicitacaoAtiva(this) && continueVerificandoTaxiEmVolta) {
            chamarServicoPosicionamentoTaxi();
        }

        // Config is fetched when it is not suppressed and not already in flight, and when one of
        // these holds: the per-area flag is still unknown, the config came from before login, or
        // it is per-area and either has no position or the user is now farther than
        // MIN_DISTANCE_CONFIG from it.
        if (!evitarAtualizarConfiguracoes
                && !this.obtendoConfiguracao
                && (
                        clienteObj.getConfiguracao_por_area() == null

                        || clienteObj.isConfigBeforeLogin()

                        ||

                            (
                                    clienteObj.getConfiguracao_por_area()

                                    &&
                                    (
                                            clienteObj.getConfigPosition() == null
                                            || (
                                                Util.calcularDistanciaMetrosByLongLat(
                                                    clienteObj.getConfigPosition(),
                                                    gpsUsuario
                                                ) > RefreshDataUtil.MIN_DISTANCE_CONFIG
                                            )
                                    )
                            )
                    )
        ) {
            // Set before the async call so later location updates don't start a second request
            // while this one is pending.
            this.obtendoConfiguracao = true;
            updateActions();

            RefreshDataUtil.refreshConfigData(
                    this,
                    gpsUsuario,
                    false,
                    (configuracao, atualizou) -> {
                        this.obtendoConfiguracao = false;
                        // A refresh that changed nothing suppresses further config refreshes from
                        // this method.
                        this.evitarAtualizarConfiguracoes = !atualizou;

                        updateActions();

                        contextualizarAmbiente();
                    });
        }

        // Checked again before the map work below.
        if (isPaused) {
            mostrarLocalizando(false);
            return;
        }

        EnderecoUtil.setListaUFs(this);
        firstRefreshLocationDone = true;

        // The map work is delayed 100 ms. An invalid fix drops the pending north-orientation
        // instead of keeping it for a later update.
        handler.postDelayed(() -> {
            if (gpsUsuario == null || Util.invalidPosition(gpsUsuario)) {
                this.orientarNorte = false;
                return;
            }

            // The origin is replaced by the GPS fix when the origin came from GPS and the fix
            // moved, when the user asked for their location, or when the origin is invalid. A
            // valid address the user picked is kept.
            if ((objEnderecoOrigem.isFromGPS() && !gpsUsuario.equalsLatLng(objEnderecoOrigem.getLatLng()))

                    || localRequisitado || !objEnderecoOrigem.isValid()) {
                updateActions();
                objEnderecoOrigem.apagar();

                objEnderecoOrigem.setLat(gpsUsuario.getLatitude());
                objEnderecoOrigem.setLng(gpsUsuario.getLongitude());

                objEnderecoOrigem.setFromGPS(true);
            }

            mostrarPassageiroMarker(true);

            // && binds tighter than ||, so the active-request check applies only to the GPS or
            // requested case, not to the first-refresh case.
            if (!firstRefreshLocationDone
                    || ((objEnderecoOrigem.isFromGPS() || localRequisitado))
                        && !StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
                updateCameraOnRefresh(false, false);
            }

            updateActions();
            localRequisitado = false;

            // A usable fix arrived, so the pending alert is cancelled and any alert already on
            // screen is closed.
            handler.removeCallbacks(alertaLocalizacaoNaoDisponivel);

            if (alertaLocalizacaoDialog != null && alertaLocalizacaoDialog.isShowing()) {
                firstRefreshLocationDone = true;
                alertaLocalizacaoDialog.dismiss();
                alertaLocalizacaoDialog = null;
            }
        }, 100);
    }

    /**
     * Recentres on the user unless they have panned away. Zoom, a padding change or a location
     * request force the recentre anyway.
     */
    private void updateCameraOnRefresh(boolean forceZoom, boolean animatingCamera) {
        GoogleMap googleMap = getGoogleMapController();

        if (googleMap == null) {
            return;
        }

        try {
            float zoom = DEFAULT_INITIAL_ZOOM;

            // Before the first refresh the current zoom is kept; afterwards every recentre resets
            // it to DEFAULT_INITIAL_ZOOM.
            if (!firstRefreshLocationDone) {
                zoom = mapWrapperLayout.getMap().getCameraPosition().zoom;
            }

            boolean paddingUpdated = false;
            Projection projection = googleMap.getProjection();

            if (passageiroMarker != null) {
                Point point = projection.toScreenLocation(passageiroMarker.getPosition());
                // A change in bottom padding, for example a panel opening, shifts the visible
                // centre, so it forces a recentre with animation.
                paddingUpdated = mapBottomPadding != ultimoPaddingMapa;
                ultimoPaddingMapa = mapBottomPadding;

                // A marker more than 10 m from the fix is moved to the fix and recentring is
                // forced. Only a marker already at the fix is used to detect panning.
                if (passageiroMarker.getPosition() != null
                        &&
                        Util.calcularDistanciaMetrosByLongLat(passageiroMarker.getPosition().longitude,
                                gpsUsuario.getLongitude(),
                                passageiroMarker.getPosition().latitude,
                                gpsUsuario.getLatitude()) > 10) {
                    mostrarPassageiroMarker(false);
                    paddingUpdated = true;
                } else {
                    // Panning check: the marker's screen distance from the centre of the visible
                    // area, relative to the visible height. Example: height 1000 with padding 100
                    // + 300 gives 600 px visible and centre y 300. A marker at the centre x and y
                    // 390 gives 90 / 600 = 0.15, which is above 0.10, so the map counts as moved.
                    Point markerCenter = new Point(
                            mapWrapperLayout.getWidth() / 2,
                            (mapWrapperLayout.getHeight() - (mapTopPadding + mapBottomPadding)) / 2);

                    double distancePoints = Math.hypot(
                            Math.abs(point.x - markerCenter.x),
                            Math.abs(point.y - markerCenter.y));

                    double maxDistancePoints = (mapWrapperLayout.getHeight() - (mapTopPadding + mapBottomPadding));

                    hasMovedMap = (distancePoints / maxDistancePoints) > 0.10;
                }
            }

            if (forceZoom || !hasMovedMap || localRequisitado || paddingUpdated) {
                LatLng target = gpsUsuario.getLatLng();

                // Bearing and tilt are reset to 0, so every recentre leaves the map facing north
                // and flat.
                CameraPosition.Builder cameraPositionBuilder = new CameraPosition.Builder()
                    .target(target)
                    .zoom(zoom)
                    .bearing(0)
                    .tilt(0);

                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPositionBuilder.build());

                // Animate for user-visible causes (request, padding change). Plain refreshes jump
                // without animation.
                if (animatingCamera || localRequisitado || paddingUpdated) {
                    googleMap.animateCamera(cameraUpdate);
                } else {
                    googleMap.moveCamera(cameraUpdate);
                }
            }
        } catch (Exception e) {
            // If anything above throws, fall back to a plain move to the fix at zoom 16.
            if (gpsUsuario != null) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(gpsUsuario.getLatLng(), 16f));
            }
        }
    }

    /**
     * Builds the options for the user's marker from the GPS fix. The origin address is used only
     * when there is no fix, tentarEndereco is set and no request is active.
     */
    private void mostrarPassageiroMarker(boolean tentarEndereco) {
        mostrarLocalizando(false);

        final LatLng position;

        if (gpsUsuario != null) {
            position = gpsUsuario.getLatLng();
        } else {
            if (!tentarEndereco || objEnderecoOrigem == null) {
                return;
            }

            if (StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
                return;
            }

            position = objEnderecoOrigem.getLatLng();
        }

        try {
            Drawable icone = Util.generateMarker(this, R.layout.item_marcador_local_atual);

            // A drawable that is not a BitmapDrawable throws ClassCastException here. The
            // Throwable catch logs it and leaves the previous options in place.
            Bitmap bitmap = ((BitmapDrawable) icone).getBitmap();

            passageiroMarkerOption = new MarkerOptions()
                    .position(position)
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        } catch (Throwable e) {
            CrashUtil.logException(e);

            return;
        }

        redesenhaMarkers();
    }

    /**
     * Turns the camera north once, keeping the current zoom, and then clears the flag.
     */
    private void orientarNorte(final LatLng targetCamera) {
        if (this.orientarNorte && hasGoogleMapController()) {
            Util.log("BEARING = " + getGoogleMapController().getCameraPosition().bearing);
            final CameraPosition cp = new CameraPosition(targetCamera, mapWrapperLayout.getMap().getCameraPosition().zoom, 0, 0);

            GoogleMap googleMap = getGoogleMapController();

            if (googleMap != null) {
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cp));
            }

            this.orientarNorte = false;
        }
    }

    public synchronized void redesenhaMarkers() {
        redesenhaMarkers(false);
    }

    /**
     * The lock covers only scheduling; the clearing and drawing run later on the handler.
     */
    public synchronized void redesenhaMarkers(final boolean recentering) {
        final GoogleMap googleMap = getGoogleMapController();

        limparMapa(true, new Runnable() {

            @Override
            public void run() {
                // taxistas
                if (!StatusSolicitacaoEnum.isSolicitacaoAtiva(MainPassageiroActivity.this)) {
                    // The cleanup pass just removed every driver marker, so in this path each
                    // driver is added again. Driver markers are keyed by list position i, while
                    // their options are keyed by driver id.
                    if (todosTaxistasMarkerOptions != null) {
                        try {
                            for (int i = 0; i < todosIds.size(); i++) {
                                MarkerOptions options = todosTaxistasMarkerOptions.get(todosIds.get(i));

                                if (!todosTaxistasMarker.containsKey(i)) {
                                    Marker motoristaMarker = googleMap.addMarker(options);
                                    todosTaxistasMarker.put(i, motoristaMarker);
                                } else {
                                    Marker motoristaMarker = todosTaxistasMarker.get(i);
                                    motoristaMarker.setPosition(options.getPosition());
                                }
                            }
                        } catch (Exception e) {
                            CrashUtil.logException(e);

                            return;
                        }
                    }
                }

                // localização do usuário
                if (!StatusSolicitacaoEnum.isEmAndamento(MainPassageiroActivity.this)) {
                    try {
                        if (passageiroMarkerOption != null) {
                            if (passageiroMarker != null) {
                                // An existing marker slides to the new position over 1000 ms, and
                                // the accuracy circle follows each step.
                                animateMarkerToGB(passageiroMarker, passageiroMarkerOption.getPosition(), new LatLngInterpolator.Linear(), 1000, new ISimpleCallback<LatLng>() {

                                    @Override
                                    public void callback(LatLng position) {
                                        if (circleLocalAtual != null) {
                                            circleLocalAtual.setCenter(position);
                                        }
                                    }

                                });
                            } else {
                                passageiroMarker = googleMap.addMarker(passageiroMarkerOption);
                                exibirCirculoLocalAtual(passageiroMarkerOption.getPosition());
                            }
                        }
                    } catch (Exception e) {
                        CrashUtil.logException(e);
                    }
                }
            }

        });
    }

    /**
     * Posted to the handler so map objects are changed on the handler thread. doAfter runs in the
     * same pass, after every removal, so redrawing never races the cleanup.
     */
    private void limparMapa(boolean refreshing, Runnable doAfter) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (refreshing || currentStatus != null) {
                    removerTaxistasDoMapa();
                }

                if (polyline != null) {
                    // The request polyline is kept only while the request is accepted and the
                    // driver has not reached the pickup.
                    if (currentStatus != StatusSolicitacaoEnum.ACEITO || registroEnum == RegistroCorridaEnum.CHEGADA_AO_LOCAL) {
                        polyline.remove();
                        polyline = null;
                    }
                }

                if (aguardandoAceiteMarkers != null) {
                    if (currentStatus != StatusSolicitacaoEnum.AGUARDANDO_ACEITE) {
                        if (aguardandoAceiteMarkers.size() > 0) {
                            removerTaxistasAguardandoAceite();
                        }
                    }
                }

                if (!StatusSolicitacaoEnum.isSolicitacaoDespachando(MainPassageiroActivity.this)) {
                    if (enderecoViewManager != null) {
                        enderecoViewManager.limpar();
                    }
                }

                if (despachandoMarkers != null) {
                    if ((!StatusSolicitacaoEnum.isDistribuindo(MainPassageiroActivity.this))
                        && (!StatusSolicitacaoEnum.isSolicitacaoPendente(MainPassageiroActivity.this))) {
                        if (despachandoMarkers.size() > 0) {
                            removerTaxistasDespachando();
                        }
                    }
                }

                if (enderecoMarker != null) {
                    if (currentStatus == null || currentStatus == StatusSolicitacaoEnum.EM_ANDAMENTO
                        || !StatusSolicitacaoEnum.isSolicitacaoAtiva(MainPassageiroActivity.this)) {
                        enderecoMarker.remove();
                        enderecoMarker = null;
                    }
                }

                if (currentStatus == StatusSolicitacaoEnum.EM_ANDAMENTO) {
                    if (passageiroMarker != null) {
                        passageiroMarker.remove();
                        passageiroMarker = null;
                    }

                    if (circleLocalAtual != null) {
                        circleLocalAtual.remove();
                        circleLocalAtual = null;
                    }
                }

                if (taxiConfirmadoMarker != null) {
                    if (currentStatus != StatusSolicitacaoEnum.ACEITO
                        && currentStatus != StatusSolicitacaoEnum.EM_ESPERA
                        && currentStatus != StatusSolicitacaoEnum.EM_ANDAMENTO) {
                        taxiConfirmadoMarker.remove();
                        taxiConfirmadoMarker = null;
                    }
                }

                if (destinoTaxiMarker != null) {
                    if (currentStatus != StatusSolicitacaoEnum.EM_ESPERA) {
                        // When leaving the waiting state on an accepted request, a route whose end
                        // point is more than 50 m from the confirmed driver is dropped, and its
                        // recalculation is stopped.
                        if (StatusSolicitacaoEnum.isSolicitacaoAceita(MainPassageiroActivity.this)) {
                            if (rotaManager.possuiRota()) {
                                if (!Util.invalidPosition(destinoTaxiMarker.getPosition())) {
                                    double distancia = Util.calcularDistanciaMetrosByLongLat(destinoTaxiMarker.getPosition(), taxiConfirmadoMarker.getPosition());

                                    if (distancia > 50.0) {
                                        rotaManager.removerPolyline(getGoogleMapController(), true);
                                        interromperRecalculoRota();
                                    }
                                }
                            }
                        }

                        destinoTaxiMarker.remove();
                        destinoTaxiMarker = null;
                    }
                }

                if (polylineEmEspera != null) {
                    if (currentStatus != StatusSolicitacaoEnum.EM_ESPERA) {
                        polylineEmEspera.remove();
                        polylineEmEspera = null;
                    }
                }

                if (destMarkerAndamento != null) {
                    if (currentStatus != StatusSolicitacaoEnum.EM_ANDAMENTO) {
                        destMarkerAndamento.remove();
                        destMarkerAndamento = null;
                    }
                }

                if (destinoPassageiroMarker != null) {
                    if (!StatusSolicitacaoEnum.isSolicitacaoDespachando(MainPassageiroActivity.this)) {
                        destinoPassageiroMarker.remove();
                        destinoPassageiroMarker = null;
                    }
                }

                // The route polyline survives only where solObj enables it: accepted or waiting,
                // or in progress.
                if (!((solObj.isExibirRotaStatusAceita() && (currentStatus == StatusSolicitacaoEnum.ACEITO || currentStatus == StatusSolicitacaoEnum.EM_ESPERA))

                        || (solObj.isExibirRotaStatusEmAndamento() && (currentStatus == StatusSolicitacaoEnum.EM_ANDAMENTO)))) {
                    rotaManager.removerPolyline(getGoogleMapController(), false);
                }

                if (doAfter != null) {
                    doAfter.run();
                }
            }
        });
    }

    private void removerTaxistasDoMapa() {
        // Iterates over a copy of the keys so that removing entries does not invalidate the loop.
        for (Integer id : new ArrayList<>(todosTaxistasMarker.keySet())) {
            Marker marker = todosTaxistasMarker.remove(id);
            marker.remove();
        }
    }

    private void removerTaxistasAguardandoAceite() {
        for (Integer id : new ArrayList<>(aguardandoAceiteMarkers.keySet())) {
            Marker marker = aguardandoAceiteMarkers.remove(id);
            marker.remove();
        }
    }

    private void removerTaxistasDespachando() {
        for (Integer id : new ArrayList<>(despachandoMarkers.keySet())) {
            Marker marker = despachandoMarkers.remove(id);
            marker.remove();
        }
    }
}
