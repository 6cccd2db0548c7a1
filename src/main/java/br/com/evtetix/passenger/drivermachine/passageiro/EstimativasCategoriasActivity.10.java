package br.com.evtetix.passenger.drivermachine.passageiro;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentContainerView;

import br.com.evtetix.passenger.drivermachine.MapControllerActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.gps.GPSDataObj;
import br.com.evtetix.passenger.drivermachine.mapa.ICallbackAddress;
import br.com.evtetix.passenger.drivermachine.mapa.LatLngInterpolator;
import br.com.evtetix.passenger.drivermachine.obj.rota.json.LatLongObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteHistoricoObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.evtetix.passenger.drivermachine.util.CrashUtil;
import br.com.evtetix.passenger.drivermachine.util.ISimpleCallback;
import br.com.evtetix.passenger.drivermachine.util.LocationGooglePlayRetriever;
import br.com.evtetix.passenger.drivermachine.util.ModalBottomSheet;
import br.com.evtetix.passenger.drivermachine.util.Util;
import br.com.calnovan.mapa.EnderecoViewManager;
import br.com.calnovan.mapa.RotaManager;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import java.util.ArrayList;
import java.util.Date;

public class EstimativasCategoriasActivity extends MapControllerActivity {
    private ConstraintLayout clHeader;
    private ConstraintLayout clBottomSheet;
    private ConstraintLayout clAgendamento;
    private ConstraintLayout clAgoraAgendar;
    private TextView txtAgendar;
    private TextView txtAgora;
    private TextView txtDataHoraAgendamento;
    private FragmentContainerView containerConfirmarPartida;
    private Button btnConfirmar;
    private TextView txtDinamicaAtiva;
    private TextView txtValorPendente;
    private BottomSheetBehavior bottomSheetBehavior;

    private int insetStatusBar = 0;
    private boolean dinamicaAtiva = false;
    private boolean primeiraVezCarregandoMapa = true;

    private Marker markerOrigem;
    private int alturaWindowOrigem = 0;
    private int larguraWindowOrigem = 0;
    private Marker markerDestino;
    private int alturaWindowDestino = 0;
    private int larguraWindowDestino = 0;
    private ArrayList<Marker> markerParadas;
    private Marker markerLocalAtual;
    private Circle circleLocalAtual;
    private Runnable animarPrecisaoGpsRunnable;
    private Polyline polylineRota;
    private EnderecoViewManager enderecoViewManager;

    private NovaSolicitacaoSetupObj novaSetupObj;
    private ClienteSetupObj cliSetupObj;
    private String polylineCodificada;
    private Float estimativaKm;
    private Integer estimativaMinutos;
    private boolean possuiRota;
    private boolean travarInteracoes = false;
    private boolean permitirAgendamento;
    private Date dataHoraAgendamento;
    private LatLng posicaoOriginal;
    private boolean primeiraVezCarregandoEndereco;

    /**
     * Test-and-set under the instance lock. It returns true only to the caller that moves the flag
     * from false to true, and false to every caller while it stays set.
     */
    private synchronized boolean travarInteracoes() {
        if (!travarInteracoes) {
            travarInteracoes = true;
            return true;
        }
        return false;
    }

    private synchronized void refreshMapPaddings() {
        if (!hasGoogleMapController() || clHeader == null || clBottomSheet == null || txtDinamicaAtiva == null || txtDataHoraAgendamento == null) return;
        // Bottom padding is the peek height, plus the dynamic-pricing banner when it is active,
        // otherwise plus the pending-value text when that is visible. Example: peek 200 with a 40
        // px banner gives 240.
        int bottom = (!dinamicaAtiva && txtValorPendente.getVisibility() != View.VISIBLE) ? bottomSheetBehavior.getPeekHeight() : (bottomSheetBehavior.getPeekHeight() + (dinamicaAtiva ? txtDinamicaAtiva.getHeight() : txtValorPendente.getHeight()));
        if (isFragmentosEscondidos()) {
            // Top padding stacks the header, the status bar inset and, when a schedule is shown,
            // its date line, so markers are not drawn under them.
            updateMapPadding((txtDataHoraAgendamento.getVisibility() == View.VISIBLE ? (clHeader.getHeight() + insetStatusBar + txtDataHoraAgendamento.getHeight()) : (clHeader.getHeight() + insetStatusBar)), bottom);
        } else {
            // With the confirmation fragment shown, only its height is kept clear, at the bottom.
            updateMapPadding(0, containerConfirmarPartida.getHeight());
        }
    }

    /**
     * Creates the origin and destination markers once and moves them on later calls, rebuilds the
     * stop markers every call, then redraws the route or arcs and refits the camera.
     */
    public void atualizarMapa() {
        if (!hasGoogleMapController()) return;
        BitmapDescriptor iconMarker;
        MarkerOptions markerOptions;

        boolean possuiDestino = novaSetupObj.getEnderecoDestino() != null && novaSetupObj.getEnderecoDestino().getLatLng() != null;

        //Inserir marcadores
        if (novaSetupObj.getEnderecoOrigem() != null && !Util.ehVazio(novaSetupObj.getEnderecoOrigem().getEndereco()) && novaSetupObj.getEnderecoOrigem().getLatLng() != null) {
            if (markerOrigem == null) {
                iconMarker = BitmapDescriptorFactory.fromBitmap(((BitmapDrawable) Util.generateMarker(this, R.layout.item_marcador_partida)).getBitmap());
                markerOptions = new MarkerOptions()
                        .position(novaSetupObj.getEnderecoOrigem().getLatLng())
                        .anchor(0.5f, 0.85f)
                        .icon(iconMarker);
                markerOrigem = getGoogleMapController().addMarker(markerOptions);
            } else {
                markerOrigem.setPosition(novaSetupObj.getEnderecoOrigem().getLatLng());
            }
            String displayNameResumido = novaSetupObj.getEnderecoOrigem().getDisplayNameResumido();
            // Label fallback order is the short display name, then the street, then the full
            // address.
            if (Util.ehVazio(displayNameResumido)) displayNameResumido = Util.ehVazio(novaSetupObj.getEnderecoOrigem().getLogradouro()) ? novaSetupObj.getEnderecoOrigem().getEndereco() : novaSetupObj.getEnderecoOrigem().getLogradouro();
            enderecoViewManager.createView(markerOrigem, displayNameResumido, null, null, this::abrirTelaEnderecos, size -> {
                larguraWindowOrigem = size.x;
                alturaWindowOrigem = size.y;
            });
        } else if (markerOrigem != null) {
            enderecoViewManager.removeMarkerView(markerOrigem);
            markerOrigem.remove();
            markerOrigem = null;
            // Window sizes go back to 0 with the marker so the layout does not keep space for a
            // view that is gone.
            larguraWindowOrigem = 0;
            alturaWindowOrigem = 0;
        }

        if (possuiDestino) {
            if (markerDestino == null) {
                Bitmap bitmapIconeDestino = ((BitmapDrawable) Util.generateMarker(this, R.layout.item_marcador_destino)).getBitmap();
                markerOptions = new MarkerOptions()
                        .position(novaSetupObj.getEnderecoDestino().getLatLng())
                        .anchor(0.5f, 0.88f)
                        .icon(BitmapDescriptorFactory.fromBitmap(bitmapIconeDestino));
                markerDestino = getGoogleMapController().addMarker(markerOptions);
            } else {
                markerDestino.setPosition(novaSetupObj.getEnderecoDestino().getLatLng());
            }
            String displayNameResumido = novaSetupObj.getEnderecoDestino().getDisplayNameResumido();
            if (Util.ehVazio(displayNameResumido)) displayNameResumido = Util.ehVazio(novaSetupObj.getEnderecoDestino().getLogradouro()) ? novaSetupObj.getEnderecoDestino().getEndereco() : novaSetupObj.getEnderecoDestino().getLogradouro();
            enderecoViewManager.createView(markerDestino, displayNameResumido, estimativaKm, estimativaMinutos, this::abrirTelaEnderecos, size -> {
                larguraWindowDestino = size.x;
                alturaWindowDestino = size.y;
            });
        } else if (markerDestino != null) {
            enderecoViewManager.removeMarkerView(markerDestino);
            markerDestino.remove();
            markerDestino = null;
            larguraWindowDestino = 0;
            alturaWindowDestino = 0;
        }
        if (!Util.ehVazio(markerParadas)) {
            for (Marker marker : markerParadas) marker.remove();
        }
        markerParadas = new ArrayList<>();
        // The last list item never gets a stop marker. Example: 3 items mark indexes 0 and 1, and
        // 1 item marks none.
        if ((novaSetupObj.getListaParadas().size() - 1) > 0) {///Não considerar o último item da lista
            EnderecoObj enderecoObj;
            for (int i = 0; i < novaSetupObj.getListaParadas().size() - 1; i++) {
                enderecoObj = novaSetupObj.getListaParadas().get(i);
                if (enderecoObj.getLatLng() != null) {
                    Bitmap bitmapIconeParada = ((BitmapDrawable) Util.generateMarker(this, R.layout.item_marcador_parada)).getBitmap();
                    markerOptions = new MarkerOptions()
                            .position(enderecoObj.getLatLng())
                            .anchor(0.5f, 0.82f)
                            .icon(BitmapDescriptorFactory.fromBitmap(bitmapIconeParada));
                    markerParadas.add(getGoogleMapController().addMarker(markerOptions));
                } else {
                    // A stop without coordinates is logged and skipped, so the marker list can be
                    // shorter than the stop list.
                    CrashUtil.logException(new Exception("LatLng da parada " + i + " (" + enderecoObj.getEndereco() + ") é nula"));
                }
            }
        }

        // Arcs are drawn only when there is no encoded polyline, this is not the first load and no
        // route exists. Otherwise the route is drawn only while the fragments are hidden.
        if (Util.ehVazio(polylineCodificada) && !primeiraVezCarregandoMapa && !possuiRota) {
            desenharArcos();
        } else {
            if (isFragmentosEscondidos()) desenharRota();
        }

        // Runs after markers and the route are placed, because the bounds are built from them.
        atualizarCamera();

        if (primeiraVezCarregandoMapa) {
            // Posted so the views are shown on a later pass of the handler, not during this
            // update. The flag then stops it from repeating.
            handler.post(() -> enderecoViewManager.exibirViews());
            primeiraVezCarregandoMapa = false;
        }
    }

    private void atualizarEnderecoOrigem() {
        EnderecoObj enderecoOrigem = novaSetupObj.getEnderecoOrigem();
        // Refills the origin only when it has a valid position but no address, neighborhood or
        // city.
        if (!Util.invalidPosition(enderecoOrigem) && Util.ehVazio(enderecoOrigem.getEndereco()) && Util.ehVazio(enderecoOrigem.getBairro()) && Util.ehVazio(enderecoOrigem.getCidade())) {///Recarregar o endereço, pois o mesmo está incompleto
            ClienteHistoricoObj.HistoricoEndereco historicoEndereco = ClienteHistoricoObj.getInstance(EstimativasCategoriasActivity.this).getEnderecoFromLatLngObj(new LatLongObj(enderecoOrigem.getLat(), enderecoOrigem.getLng()));
            if (historicoEndereco != null) {
                enderecoOrigem.copyDataFrom(EstimativasCategoriasActivity.this, historicoEndereco);
                // Runs the check again on the data copied from history.
                atualizarEnderecoOrigem();
            } else {
                // Confirm stays disabled until the geocoding callback fills the origin.
                btnConfirmar.setEnabled(false);
                LocationGooglePlayRetriever.getInstance(EstimativasCategoriasActivity.this).getEndereco(EstimativasCategoriasActivity.this, enderecoOrigem.getLat(), enderecoOrigem.getLng(), cliSetupObj.getUsar_geocode_nativo_gps(), 1, new ICallbackAddress() {
                    @Override
                    public void callback(EnderecoObj prox) {
                        enderecoOrigem.copyDataFrom(prox);
                        atualizarEnderecoOrigem();
                        btnConfirmar.setEnabled(true);
                        atualizarMapa();
                    }
                });
                // The map is refreshed now with what is known, and again inside the callback once
                // the address arrives.
                atualizarMapa();
            }
        }
    }

    private void configurarPermissaoAgendamento() {
        if (permitirAgendamento) {
            clAgoraAgendar.setVisibility(View.VISIBLE);
            boolean agendadoTemData = dataHoraAgendamento != null;
            // "Now" reacts only when a schedule exists. Tapping it asks for confirmation before
            // removing the schedule.
            txtAgora.setClickable(agendadoTemData);
            txtDataHoraAgendamento.setVisibility(agendadoTemData ? View.VISIBLE : View.GONE);
            txtAgora.setOnClickListener(view -> {
                if (dataHoraAgendamento != null) {
                    ModalBottomSheet.show(
                            this,
                            getString(R.string.certezaExcluirAgendamento),
                            getString(R.string.acaoNaoPodeSerDesfeita),
                            0,
                            0,
                            getString(R.string.sim),
                            () -> {
                                removerAgendamento();
                                enviarService(false);
                            },
                            getString(R.string.nao),
                            null
                    );
                }
            });
            txtAgendar.setOnClickListener(view -> {
                // Opens the scheduling window only when nothing is scheduled yet. Editing an
                // existing date goes through the date line.
                if (dataHoraAgendamento == null) configurarJanelaAgendamento(true, true);
            });
            txtDataHoraAgendamento.setOnClickListener(view -> configurarJanelaAgendamento(true, false));
        } else {
            clAgoraAgendar.setVisibility(View.GONE);
            clAgendamento.setVisibility(View.GONE);
            txtDataHoraAgendamento.setVisibility(View.GONE);
            // With scheduling not allowed, an existing schedule date triggers a notice to the
            // user.
            if (dataHoraAgendamento != null) {
                ModalBottomSheet.show(
                        this,
                        getString(R.string.agendamentoIndisponivel),
                        getString(R.string.agendamentoFoiRemovido)
                );
            }
        }
    }

    @Override
    public void measurementTaken(GPSDataObj gpsDataObj, boolean repeatedMeasurement) {
        super.measurementTaken(gpsDataObj, repeatedMeasurement);

        if (!hasGoogleMapController()) return;
        if (markerLocalAtual == null) {
            Bitmap bitmapIconeChegada = ((BitmapDrawable) Util.generateMarker(this, R.layout.item_marcador_local_atual)).getBitmap();
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(gpsDataObj.getLatLng())
                    .anchor(0.5f, 0.5f)
                    .zIndex(-1f)
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmapIconeChegada));
            markerLocalAtual = getGoogleMapController().addMarker(markerOptions);
        } else {
            // Moves the marker linearly over 1000 ms. The accuracy circle follows each step
            // through the callback.
            animateMarkerToGB(markerLocalAtual, gpsDataObj.getLatLng(), new LatLngInterpolator.Linear(), 1000, new ISimpleCallback<LatLng>() {
                @Override
                public void callback(LatLng obj) {
                    if (circleLocalAtual != null) circleLocalAtual.setCenter(obj);
                }
            });
        }
        if (circleLocalAtual == null) {
            CircleOptions circleOptions = new CircleOptions()
                    .center(gpsDataObj.getLatLng())
                    .radius(gpsDataObj.getAcuracia())
                    .fillColor(ContextCompat.getColor(this, R.color.azul_marcador_local_transparente))
                    .strokeWidth(2)
                    .strokeColor(ContextCompat.getColor(this, R.color.azul_marcador_local));
            circleLocalAtual = getGoogleMapController().addCircle(circleOptions);
        } else {
            circleLocalAtual.setCenter(gpsDataObj.getLatLng());
            // Cancels a radius animation still running, so only one runnable changes the circle at
            // a time.
            this.handler.removeCallbacks(animarPrecisaoGpsRunnable);
            double targetRadius = gpsDataObj.getAcuracia();///Raio em metros
            double currentRadius = circleLocalAtual.getRadius();
            // Step size for about 30 frames. Example: 10 m to 40 m moves 1 m per frame, about 480
            // ms at 16 ms per frame.
            double velocidade = Math.abs(targetRadius - currentRadius) / 30;

            animarPrecisaoGpsRunnable = new Runnable() {
                @Override
                public void run() {
                    if (circleLocalAtual == null) return;
                    double currentRadius = circleLocalAtual.getRadius();
                    // Verificar se a diferença é pequena o suficiente para parar a animação
                    if (Math.abs(currentRadius - targetRadius) <= velocidade) {
                        circleLocalAtual.setRadius(targetRadius);
                        return;
                    }
                    // Ajustar o raio gradualmente em direção ao targetRadius
                    double newRadius = currentRadius < targetRadius ? currentRadius + velocidade : currentRadius - velocidade;
                    circleLocalAtual.setRadius(newRadius);
                    // Reposts through the field, which always holds the latest runnable, so
                    // cancelling that field stops the loop.
                    handler.postDelayed(animarPrecisaoGpsRunnable, 16); // Chama novamente em ~60 FPS
                }
            };
            this.handler.post(animarPrecisaoGpsRunnable);
        }
    }

    /**
     * Fits the origin, the route points, the stops and either the destination or the current
     * location. It does nothing until the origin marker exists and the fragments are hidden.
     */
    private void atualizarCamera() {
        if (hasGoogleMapController() && markerOrigem != null && isFragmentosEscondidos()) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(markerOrigem.getPosition());

            int padding = (int) getResources().getDimension(R.dimen.dimen_50dp);

            if (polylineRota != null) for (LatLng point : polylineRota.getPoints()) {
                builder.include(point);
            }
            if (markerDestino != null) {
                builder.include(markerDestino.getPosition());
            } else {
                if (markerLocalAtual != null) {
                    builder.include(markerLocalAtual.getPosition());
                }
            }
            for (Marker parada : markerParadas) builder.include(parada.getPosition());

            // newLatLngBounds with padding throws IllegalStateException if the map has not been
            // laid out yet. That case is logged, and the camera is left as it is.
            try {
                CameraUpdate cameraUpdate;
                cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
                getGoogleMapController().animateCamera(cameraUpdate);
            } catch (IllegalStateException e) {
                CrashUtil.logException(e);
            }
        }
    }

    /**
     * Used only while the fragments are shown. It zooms to 18 over 400 ms on the current location,
     * or on the original position when there is no valid location.
     */
    private void atualizarCameraFocarPassageiro() {
        if (hasGoogleMapController() && !Util.invalidPosition(posicaoOriginal) && !isFragmentosEscondidos()) {

            LatLng posicao = posicaoOriginal;
            if (markerLocalAtual == null || Util.invalidPosition(markerLocalAtual.getPosition())) {
                posicao = posicaoOriginal;
                // Records that the camera fell back to the original position.
                primeiraVezCarregandoEndereco = true;
            } else {
                posicao = markerLocalAtual.getPosition();
            }
            try {
                CameraUpdate cameraUpdate;
                cameraUpdate = CameraUpdateFactory.newLatLngZoom(posicao, 18);
                getGoogleMapController().animateCamera(cameraUpdate, 400, null);
            } catch (IllegalStateException e) {
                CrashUtil.logException(e);
            }
        }
    }

    private void desenharRota() {
        if (!hasGoogleMapController()) return;
        // Old lines are erased before the destination check, so with no destination the map keeps
        // no route.
        apagarRotas();
        if (markerDestino == null) return;

        PolylineOptions polylineOptions = RotaManager.carregar(EstimativasCategoriasActivity.this).obterPolyline(polylineCodificada);
        // An encoded polyline that yields no options leaves the map without a route line.
        if (polylineOptions != null) {
            polylineRota = getGoogleMapController().addPolyline(polylineOptions);
        }
    }
}
