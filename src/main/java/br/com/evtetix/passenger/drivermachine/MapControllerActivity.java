/*
 * Base activity for map screens: it requests the Google map from the R.id.map fragment, keeps a
 * once-per-second location poll running between onResume and onPause, and adds a popup menu button
 * over the layout. Readings flow from locRet through lerLocalizacao into the measurementTaken and
 * refreshLocalizacao hooks, which subclasses override. refreshLocalizacao also runs right after
 * the map becomes ready and after location permission is granted. Padding and gesture settings go
 * through the googleMap field, which stays null until onMapReady. The GPS-off dialog is shown only
 * on screens that set needGPS.
 */
package br.com.evtetix.passenger.drivermachine;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import br.com.evtetix.passenger.drivermachine.gps.GPSDataObj;
import br.com.evtetix.passenger.drivermachine.mapa.LatLngInterpolator;
import br.com.evtetix.passenger.drivermachine.obj.GCM.MessageController;
import br.com.evtetix.passenger.drivermachine.util.ISimpleCallback;
import br.com.evtetix.passenger.drivermachine.util.LocationGooglePlayRetriever;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Base das telas com mapa (MainPassageiroActivity, EstimativasCategoriasActivity): o mapa
 * (R.id.map), a localização (locRet), o MessageController (mc) e o menu principal.
 * As subclasses definem o layout nos ganchos setContentView()/inicializarView() ou depois de
 * super.onCreate; o mapa é pedido assim que o fragmento R.id.map existe.
 */
public class MapControllerActivity extends FooterControllerActivity implements OnMapReadyCallback {

    /**
     * Zoom level used by setupDefaultCamera when it centers the map on the device.
     */
    public static final float DEFAULT_INITIAL_ZOOM = 16f;

    /** Intervalo em que a posição do LocationGooglePlayRetriever é lida. */
    private static final long INTERVALO_LOCALIZACAO = 1000;

    protected LocationGooglePlayRetriever locRet;
    protected MessageController mc;

    /** Aviso "localização desligada" (só quando needGPS). */
    protected Dialog dialogAvisoGps;
    /** Permissão de localização concedida. */
    protected boolean permissaoGPS;
    /** A tela precisa da localização do aparelho: avisa quando ela está desligada. */
    protected boolean needGPS = false;
    protected boolean firstRefreshLocationDone = false;

    /**
     * Last padding passed to updateMapPadding, kept so onMapReady can apply it when the padding
     * was set before the map existed.
     */
    protected int mapTopPadding = 0;
    protected int mapBottomPadding = 0;

    /** Indicador de mensagem nova no botão do menu. */
    protected ImageView imgNovaMensagem;

    /**
     * Null until onMapReady; every map helper below checks hasGoogleMapController before touching
     * it.
     */
    private GoogleMap googleMap;
    /**
     * Set once getMapAsync has been called, so later calls to solicitarMapa do nothing; it stays
     * false while the fragment is absent, so onResume can try again.
     */
    private boolean mapaSolicitado = false;
    /**
     * Last reading passed on to the hooks; lerLocalizacao compares each new reading against it to
     * skip unchanged ones.
     */
    private GPSDataObj ultimaMedicao;

    private final Runnable atualizarLocalizacaoRunnable = new Runnable() {
        @Override
        public void run() {
            lerLocalizacao();
            // Re-posts itself, so a reading is taken every INTERVALO_LOCALIZACAO ms (1000) until
            // onPause removes it.
            handler.postDelayed(this, INTERVALO_LOCALIZACAO);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Permission is read before the GPS check because verificarGpsLigado shows nothing without
        // it.
        permissaoGPS = temPermissaoLocalizacao();
        if (needGPS) {
            verificarGpsLigado();
        }
        // Only works if the layout already holds R.id.map; otherwise the flag stays false and
        // onResume tries again.
        solicitarMapa();
    }

    @Override
    protected void inicializarView() {
        super.inicializarView();

        locRet = LocationGooglePlayRetriever.getInstance(this);
        mc = MessageController.getInstance(this);

        inicializarMenu();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-read on each resume because the user may have changed the permission in system
        // settings while the screen was paused.
        permissaoGPS = temPermissaoLocalizacao();
        solicitarMapa();
        if (needGPS) {
            verificarGpsLigado();
        }

        // Removing any pending run first keeps a single polling loop queued.
        handler.removeCallbacks(atualizarLocalizacaoRunnable);
        handler.post(atualizarLocalizacaoRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the polling loop, so no readings are taken while the screen is paused.
        handler.removeCallbacks(atualizarLocalizacaoRunnable);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog's window does not outlive the activity.
        if (dialogAvisoGps != null && dialogAvisoGps.isShowing()) {
            dialogAvisoGps.dismiss();
        }
        super.onDestroy();
    }

    // region mapa

    /** Pede o mapa ao fragmento R.id.map (o layout pode ser definido depois de onCreate). */
    private void solicitarMapa() {
        if (mapaSolicitado) {
            return;
        }
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.map);
        if (f instanceof SupportMapFragment) {
            mapaSolicitado = true;
            ((SupportMapFragment) f).getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        inicializarMapa();
        // Applies padding saved by any updateMapPadding call made before the map existed.
        updateMapPadding(mapTopPadding, mapBottomPadding);

        // Depois que a subclasse terminar o seu onMapReady.
        handler.post(() -> {
            // The activity may have been destroyed between posting and running this.
            if (!isDestroyed()) {
                refreshLocalizacao(true);
            }
        });
    }

    /** Configuração do mapa assim que ele fica pronto. */
    protected void inicializarMapa() {
        enabledGesture();
    }

    /**
     * Null até onMapReady.
     */
    @Override
    protected GoogleMap getGoogleMapController() {
        return googleMap;
    }

    protected boolean hasGoogleMapController() {
        return getGoogleMapController() != null;
    }

    public void enabledGesture() {
        if (hasGoogleMapController()) {
            getGoogleMapController().getUiSettings().setAllGesturesEnabled(true);
        }
    }

    public void disabledGesture() {
        if (hasGoogleMapController()) {
            getGoogleMapController().getUiSettings().setAllGesturesEnabled(false);
        }
    }

    /** Espaço ocupado embaixo do mapa (ex.: altura da folha de ações); o de cima fica como está. */
    public void updateMapPadding(int padding) {
        // Example: with mapTopPadding 40, updateMapPadding(300) sets top 40 and bottom 300.
        updateMapPadding(mapTopPadding, padding);
    }

    public void updateMapPadding(int top, int bottom) {
        // Values are saved even when there is no map yet, so onMapReady can apply them later.
        mapTopPadding = top;
        mapBottomPadding = bottom;
        if (hasGoogleMapController()) {
            getGoogleMapController().setPadding(0, top, 0, bottom);
        }
    }

    /** Centraliza o mapa na posição atual do aparelho. */
    public void setupDefaultCamera(boolean animate) {
        // Does nothing before the map is ready or the retriever exists, and the call is not
        // retried.
        if (!hasGoogleMapController() || locRet == null) {
            return;
        }
        GPSDataObj gps = locRet.getCurrentGPSData(true);
        // A 0,0 position is treated as no fix yet, so the camera is left where it is.
        if (gps == null || (gps.getLatitude() == 0 && gps.getLongitude() == 0)) {
            return;
        }
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(gps.getLatLng(), DEFAULT_INITIAL_ZOOM);
        // animateCamera moves smoothly; moveCamera jumps at once.
        if (animate) {
            getGoogleMapController().animateCamera(cameraUpdate);
        } else {
            getGoogleMapController().moveCamera(cameraUpdate);
        }
    }

    /**
     * Move o marcador até destino em duracao ms; onStep (pode ser null) recebe cada posição
     * intermediária.
     */
    public void animateMarkerToGB(final Marker marker, final LatLng destino, final LatLngInterpolator interpolator, long duracao, final ISimpleCallback<LatLng> onStep) {
        if (marker == null || destino == null) {
            return;
        }
        // The start is captured once, so every frame interpolates between the same two points even
        // though the marker itself moves.
        final LatLng inicio = marker.getPosition();
        // With no current position there is nothing to animate from, so the marker jumps to
        // destino and onStep is called once.
        if (inicio == null) {
            marker.setPosition(destino);
            if (onStep != null) {
                onStep.callback(destino);
            }
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        // A negative duration is clamped to 0.
        animator.setDuration(Math.max(0, duracao));
        animator.addUpdateListener(animation -> {
            // The animated fraction runs from 0 to 1 through the animator's own timing curve;
            // interpolator must not be null, since it is called on every frame.
            LatLng posicao = interpolator.interpolate(animation.getAnimatedFraction(), inicio, destino);
            marker.setPosition(posicao);
            if (onStep != null) {
                onStep.callback(posicao);
            }
        });
        animator.start();
    }

    // endregion

    // region localização

    private boolean temPermissaoLocalizacao() {
        // Either fine or coarse location permission counts as having location.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** Lê a posição atual e, se for nova, avisa measurementTaken e refreshLocalizacao. */
    private void lerLocalizacao() {
        // Without the retriever or the permission nothing is read; the loop keeps running and
        // tries again on the next tick.
        if (locRet == null || !permissaoGPS) {
            return;
        }
        GPSDataObj dados = locRet.getCurrentGPSData(true);
        if (dados == null || (dados.getLatitude() == 0 && dados.getLongitude() == 0)) {
            return;
        }
        // A reading with the same position and the same accuracy as the last one is ignored, so
        // the hooks run only on change; a change in accuracy alone counts as new.
        if (ultimaMedicao != null && ultimaMedicao.equalsLatLng(dados.getLatLng()) && ultimaMedicao.getAcuracia() == dados.getAcuracia()) {
            return;
        }
        ultimaMedicao = dados;
        // validarMovimento is false and calledFromMap is false because this is the periodic poll,
        // not a map-ready or permission event.
        measurementTaken(dados, false);
        refreshLocalizacao(false);
    }

    /** Nova posição do aparelho. */
    public void measurementTaken(GPSDataObj dados, boolean validarMovimento) {
        // Stores the reading again; this matters when a caller outside the poll passes in a
        // reading.
        ultimaMedicao = dados;
    }

    /** Chamado a cada atualização da localização (calledFromMap: logo que o mapa fica pronto). */
    public void refreshLocalizacao(boolean calledFromMap) {
    }

    /** O usuário negou a permissão de localização. */
    protected void onLocationPermissionDenied() {
        permissaoGPS = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results for other permissions are ignored; only a request that included fine or coarse
        // location goes on.
        boolean pediuLocalizacao = false;
        for (String p : permissions) {
            if (Manifest.permission.ACCESS_FINE_LOCATION.equals(p) || Manifest.permission.ACCESS_COARSE_LOCATION.equals(p)) {
                pediuLocalizacao = true;
            }
        }
        if (!pediuLocalizacao) {
            return;
        }
        // Status is re-read from the system rather than taken from grantResults, so holding either
        // location permission counts.
        permissaoGPS = temPermissaoLocalizacao();
        if (permissaoGPS) {
            if (needGPS) {
                verificarGpsLigado();
            }
            // Passes true, the same flag used right after onMapReady.
            refreshLocalizacao(true);
        } else {
            onLocationPermissionDenied();
        }
    }

    /** Mostra dialogAvisoGps quando há permissão mas nenhum provedor de localização ligado. */
    private void verificarGpsLigado() {
        // When a provider is active, permission is missing or there is no retriever, any dialog
        // already showing is closed instead of a new one being shown.
        if (!permissaoGPS || locRet == null || locRet.getActiveProviders() > 0) {
            if (dialogAvisoGps != null && dialogAvisoGps.isShowing()) {
                dialogAvisoGps.dismiss();
            }
            return;
        }
        // Only one dialog at a time: a dialog already on screen is kept.
        if (dialogAvisoGps != null && dialogAvisoGps.isShowing()) {
            return;
        }
        // The positive button opens the system location settings; the negative button only closes
        // the dialog.
        dialogAvisoGps = new AlertDialog.Builder(this)
                .setTitle(R.string.mapa_gps_desligado_titulo)
                .setMessage(R.string.mapa_gps_desligado_mensagem)
                .setPositiveButton(R.string.mapa_gps_abrir_configuracoes, (dialog, which) ->
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton(R.string.mapa_agora_nao, null)
                .create();
        dialogAvisoGps.show();
    }

    // endregion

    // region menu

    private static final int MENU_HISTORICO = 1;
    private static final int MENU_FAVORITOS = 2;
    private static final int MENU_CONVERSAS = 3;
    private static final int MENU_CONFIG = 4;

    /** Botão do menu sobre o mapa (telas cujo layout tem R.id.layRoot). */
    private void inicializarMenu() {
        // Screens without a ViewGroup R.id.layRoot get no menu button, and imgNovaMensagem stays
        // null.
        View raiz = findViewById(R.id.layRoot);
        if (!(raiz instanceof ViewGroup)) {
            return;
        }
        // Inflated with the root for its layout params but not attached, then added as the root's
        // last child.
        View menu = getLayoutInflater().inflate(R.layout.menu_mapa, (ViewGroup) raiz, false);
        ((ViewGroup) raiz).addView(menu);
        imgNovaMensagem = menu.findViewById(R.id.imgNovaMensagem);
        menu.findViewById(R.id.btnMenuMapa).setOnClickListener(this::abrirMenu);
    }

    private void abrirMenu(View ancora) {
        // A new popup is built on each click, anchored to the tapped button.
        PopupMenu popup = new PopupMenu(this, ancora);
        Menu menu = popup.getMenu();
        // The order argument, 1 to 4, fixes the display order of the items.
        menu.add(Menu.NONE, MENU_HISTORICO, 1, R.string.mapa_menu_minhas_corridas);
        menu.add(Menu.NONE, MENU_FAVORITOS, 2, R.string.mapa_menu_favoritos);
        menu.add(Menu.NONE, MENU_CONVERSAS, 3, R.string.mapa_menu_mensagens);
        menu.add(Menu.NONE, MENU_CONFIG, 4, R.string.mapa_menu_configuracoes);
        popup.setOnMenuItemClickListener(item -> {
            // Item ids map to the do...Pressed hooks, which are empty here and overridden by
            // subclasses; an unknown id returns false, so the click is not consumed.
            switch (item.getItemId()) {
                case MENU_HISTORICO:
                    doHistoricoPressed();
                    return true;
                case MENU_FAVORITOS:
                    doFavoritosPressed();
                    return true;
                case MENU_CONVERSAS:
                    doConversasPressed();
                    return true;
                case MENU_CONFIG:
                    doConfigPressed();
                    return true;
                default:
                    return false;
            }
        });
        popup.show();
    }

    protected void doConfigPressed() {
    }

    protected void doHistoricoPressed() {
    }

    protected void doFavoritosPressed() {
    }

    protected void doConversasPressed() {
    }

    protected void doCalculadoraPressed() {
    }

    // endregion
}
