package br.com.evtetix.passenger.drivermachine.passageiro;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.RelativeLayout;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import br.com.evtetix.passenger.drivermachine.MapControllerActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.gps.GPSDataObj;
import br.com.evtetix.passenger.drivermachine.mapa.LatLngInterpolator;
import br.com.evtetix.passenger.drivermachine.obj.GCM.IChatReceiver;
import br.com.evtetix.passenger.drivermachine.obj.GCM.IMessageReceiver;
import br.com.evtetix.passenger.drivermachine.obj.SolicitacaoParadaObj;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.RegistroCorridaEnum;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.evtetix.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.servico.LogDesenhoMarcadorService;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;
import br.com.evtetix.passenger.drivermachine.util.CrashUtil;
import br.com.evtetix.passenger.drivermachine.util.EnderecoUtil;
import br.com.evtetix.passenger.drivermachine.util.LogCorrida;
import br.com.evtetix.passenger.drivermachine.util.ManagerUtil;
import br.com.evtetix.passenger.drivermachine.util.Util;
import br.com.calnovan.mapa.EnderecoViewManager;
import br.com.calnovan.mapa.MapWrapperLayout;
import br.com.calnovan.mapa.RotaManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Passenger map screen that draws the pickup, driver, stop and destination markers for the current
 * request and receives push and chat messages.
 */
public class MainPassageiroActivity extends MapControllerActivity implements IMessageReceiver, IChatReceiver {

    private MapWrapperLayout mapWrapperLayout;

    private Marker enderecoMarker;
    private MarkerOptions enderecoMarkerOption;
    private Marker taxiConfirmadoMarker;
    private MarkerOptions taxiConfirmadoMarkerOption;
    private String taxiConfirmadoOrigemPosicao;
    private Marker destMarkerAndamento;
    private MarkerOptions destMarkerAndamentoOption;
    private Marker destinoPassageiroMarker;
    private boolean localRequisitado = true;
    private EnderecoViewManager enderecoViewManager;

    private RelativeLayout layLocationContent;
    private RelativeLayout layDadosMotorista;
    private AppCompatTextView txtCondutorNome, txtVeiculoModelo, txtPlaca, txtTitle, txtSnippet;
    private AppCompatTextView txtCondutorLabel;

    private ClienteSetupObj clienteObj;
    private SolicitacaoSetupObj solObj;
    private HashMap<Integer, Marker> despachandoMarkers;

    // ROTA
    private LatLng ultimaLatLngDestino;
    private RotaManager rotaManager;

    // MARCADORES DE PARADAS
    List<Marker> listaParadas = new ArrayList<>();
    private ArrayList<LatLng> paradasAnteriores;

    private void dinamizarEnderecosETaxistasProximos() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        boolean possuiCoordenada = false;

        if (enderecoMarker != null && !Util.invalidPosition(enderecoMarker.getPosition())) {
            builder.include(enderecoMarker.getPosition());
            possuiCoordenada = true;
        }

        if (destinoPassageiroMarker != null && !Util.invalidPosition(destinoPassageiroMarker.getPosition())) {
            builder.include(destinoPassageiroMarker.getPosition());
            possuiCoordenada = true;
        }

        // despachandoMarkers must be non-null here; markers with invalid positions are skipped
        // rather than widening the bounds.
        for (Marker marker : despachandoMarkers.values()) {
            if (!Util.invalidPosition(marker.getPosition())) {
                builder.include(marker.getPosition());
                possuiCoordenada = true;
            }
        }

        // LatLngBounds.Builder.build() throws IllegalStateException when nothing was included, so
        // the camera is moved only if at least one valid position was added.
        if (possuiCoordenada) {
            int padding = (int) getResources().getDimension(R.dimen.dimen_50dp);
            getGoogleMapController().animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding));
        } else {
            CrashUtil.logException(new Exception("Tentativa de construir LatLngBounds sem coordenada"));
        }
    }

    /**
     * Same as the three-argument form with useLastAsFixed set to false.
     */
    private void zoomSpan(int delay, final LatLng positions[]) {
        zoomSpan(delay, positions, false);
    }

    /**
     * Retries on any exception with a growing delay and gives up once the delay passes 400 ms.
     * Starting at 0 the attempts run at 0, 300, 330, 363 and 399 ms; the next delay, 438, returns
     * without posting.
     */
    private synchronized void zoomSpan(final int delay, final LatLng positions[], final boolean useLastAsFixed) {
        if (delay > 400) return;
        final Runnable r = new Runnable() {

            @Override
            public void run() {
                try {
                    GPSDataObj.zoomSpan(positions, getGoogleMapController(), 70, 200, true, useLastAsFixed);
                } catch (Exception e) {
                    int nextDelay;
                    if (delay == 0)
                        nextDelay = 300;
                    else
                        nextDelay = (int) (delay * 1.1);

                    zoomSpan(nextDelay, positions, useLastAsFixed);
                }
            }
        };
        handler.postDelayed(r, delay);
    }

    private void taxiAcaminho(DetalhesCorridaClienteObj.DetalhesCorridaJson jsonCorridaObj) {
        if (enderecoMarker != null && enderecoViewManager != null) {
            enderecoViewManager.removeMarkerView(enderecoMarker);
            enderecoMarker.hideInfoWindow();
        } else
            CrashUtil.logException(new Exception("enderecoViewManager ou enderecoMarker não inicializados ainda"));

        Double latTaxi = jsonCorridaObj.getLat_taxi();
        Double lngTaxi = jsonCorridaObj.getLng_taxi();
        // Both coordinates must be present because the posted drawing unboxes them into a LatLng.
        // Returning here also leaves the location panel clickable.
        if (latTaxi == null || lngTaxi == null) {
            LogDesenhoMarcadorService.log(this, jsonCorridaObj, "latlng nulas");
            return;
        }

        layLocationContent.setClickable(false);

        // Drawing is deferred to the handler, so it runs after this method has returned.
        handler.post(() -> desenharTaxiChegando(jsonCorridaObj, true));

        atualizarNovaMensagemAlert();
    }

    private void desenharTaxiChegando(DetalhesCorridaClienteObj.DetalhesCorridaJson jsonCorridaObj, boolean forcarOrigemTaxista) {
        if (!hasGoogleMapController()) return;

        // Cleared first so that, when the request address has no latitude, no pickup marker option
        // is left over from earlier.
        enderecoMarkerOption = null;
        if (solObj.getEndereco().getLat() != null) {
            GPSDataObj solGps = new GPSDataObj(solObj.getEndereco().getLng(), solObj.getEndereco().getLat());
            LatLng endereco = new LatLng(solObj.getEndereco().getLat(), solObj.getEndereco().getLng());

            float anchorX = 0.5f;
            float anchorY = 0.5f;
            BitmapDescriptor image;
            // The pickup layout icon points at its lower part, hence anchorY 0.85. The user pin is
            // centred.
            if (StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
                BitmapDrawable localMarker = (BitmapDrawable) Util.generateMarker(this, R.layout.item_marcador_partida);
                image = BitmapDescriptorFactory.fromBitmap(localMarker.getBitmap());
                anchorY = 0.85f;
            } else {
                image = ManagerUtil.getUserPinMarkerIcon(this);
            }

            try {
                enderecoMarkerOption = new MarkerOptions().position(solGps.getLatLng()).anchor(anchorX, anchorY).icon(image);
            } catch (Throwable t) {
                LogDesenhoMarcadorService.log(this, jsonCorridaObj, "exception");
                CrashUtil.logException(t);
                // A failed icon or option skips the driver and address markers and the camera
                // update as well.
                return;
            }
        }

        desenharMarcadoresTaxiConfirmado(new LatLng(jsonCorridaObj.getLat_taxi(), jsonCorridaObj.getLng_taxi()), true, jsonCorridaObj.getApiOrigem());
        // Desenha marcador
        desenharMarcadoresEnderecos();

        // The camera is reset only while the ride has no registro yet, so a progress record keeps
        // the current view.
        if (solObj.getRegistroCorrida() == null || Util.ehVazio(solObj.getRegistroCorrida().getRegistro())) {
            setupDefaultCamera(true);
        }
    }

    private void updateInfoCorrida() {
        if (!StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) return;

        // Apenas no caso de estar aguardando ou em carro inicializar os campos de informacao
        String modelo = "";
        String placa = "";
        String nomeCondutor = "";
        // Without a driver or vehicle, the fields are set to empty strings so earlier values are
        // cleared.
        if (solObj.getTaxista() != null && solObj.getTaxista().getVeiculo() != null) {
            DetalhesCorridaClienteObj.Veiculo veiculo = solObj.getTaxista().getVeiculo();
            modelo = veiculo.getModelo();
            if (!Util.ehVazio(veiculo.getNome_cor()))
                modelo += " (" + veiculo.getNome_cor() + ")";

            placa = veiculo.getPlaca();
            nomeCondutor = solObj.getTaxista().getNomeReduzido();
        }

        layDadosMotorista.setVisibility(View.VISIBLE);
        txtVeiculoModelo.setText(modelo);

        layLocationContent.setClickable(true);

        // The driver label depends on the service type: moto, executive car, or taxi by default.
        if(Util.isMotoTaxi(this))
            txtCondutorLabel.setText(R.string.moto_condutor);
        else if(Util.isTaxiExecutivo(this))
            txtCondutorLabel.setText(R.string.carro_condutor);
        else
            txtCondutorLabel.setText(R.string.taxi_condutor);

        txtCondutorNome.setText(nomeCondutor);
        txtPlaca.setText(placa);

        txtSnippet.setVisibility(View.VISIBLE);

        //tratando dados da action bar
        if (StatusSolicitacaoEnum.isAceito(this)) {

            // The arrived and nearby records share the arrival text in light gray. Any other
            // accepted state shows the status message and the ETA in dark gray.
            if (solObj.getRegistroCorrida() != null && (RegistroCorridaEnum.CHEGADA_AO_LOCAL.getData().equals(
                    solObj.getRegistroCorrida().getRegistro()) || RegistroCorridaEnum.ARREDORES_DO_LOCAL.getData().equals(solObj.getRegistroCorrida().getRegistro()))) {

                // The title changes only when the backend status name matches the local string,
                // ignoring case.
                if (getString(R.string.titulo_status_chegou_local_backend).equalsIgnoreCase(solObj.getRegistroCorrida().getNomeCorreto()))
                    txtTitle.setText(Util.getStringSubstituida(this, R.string.titulo_status_chegou_local));

                txtSnippet.setTypeface(Util.getCustomFontNextRegular(this));
                txtSnippet.setTextColor(ContextCompat.getColor(this, R.color.color_text_corrida_light_gray));

                txtSnippet.setText(R.string.mensagem_status_chegou_local);
            } else {
                // Mensagem de aceito
                txtTitle.setText(solObj.getSolicitacao().getStatusSolicitacao().getMensagem_clienteCorreta());
                txtSnippet.setTypeface(Util.getCustomFontNextDemiBold(this));
                txtSnippet.setTextColor(ContextCompat.getColor(this, R.color.color_text_corrida_dark_gray));

                DetalhesCorridaClienteObj corridaObj = DetalhesCorridaClienteObj.getStaticResponse();

                if (corridaObj != null) {
                    String distanciaKM = corridaObj.getEstimativa_km_passageiro();
                    String distanciaSeg = corridaObj.getEstimativa_segundos_passageiro();
                    if (!Util.ehVazio(distanciaKM) && !Util.ehVazio(distanciaSeg)) {
                        String previsao = getResources().getString(R.string.previsao) + " %1$s - %2$s";
                        // Kilometres are converted to metres for formatting, so "2.5" becomes
                        // 2500. parseDouble throws on a non-numeric value.
                        previsao = String.format(previsao, Util.formataTempo(this, String.valueOf(distanciaSeg)), Util.getDistanciaFormatada(Double.parseDouble(distanciaKM) * 1000));
                        txtSnippet.setText(previsao);
                    }
                }
            }
        } else if(StatusSolicitacaoEnum.isEmAndamento(this)) {
            txtTitle.setText(solObj.getSolicitacao().getStatusSolicitacao().getMensagem_clienteCorreta());
            txtSnippet.setTypeface(Util.getCustomFontNextRegular(this));
            txtSnippet.setTextColor(ContextCompat.getColor(this, R.color.color_text_corrida_light_gray));
            txtSnippet.setText(R.string.mensagem_status_em_andamento);
        } else if(StatusSolicitacaoEnum.isEmEspera(this)) {
            txtTitle.setText(solObj.getSolicitacao().getStatusSolicitacao().getMensagem_clienteCorreta());
            txtSnippet.setTypeface(Util.getCustomFontNextDemiBold(this));
            txtSnippet.setTextColor(ContextCompat.getColor(this, R.color.color_text_corrida_dark_gray));

            DetalhesCorridaClienteObj corridaObj = DetalhesCorridaClienteObj.getStaticResponse();

            if (corridaObj != null) {
                String distanciaKM = corridaObj.getEstimativa_km_passageiro();
                String distanciaSeg = corridaObj.getEstimativa_segundos_passageiro();
                if (!Util.ehVazio(distanciaKM) && !Util.ehVazio(distanciaSeg)) {
                    String previsao = getResources().getString(R.string.previsao) + " %1$s - %2$s";
                    previsao = String.format(previsao, Util.formataTempo(this, String.valueOf(distanciaSeg)), Util.getDistanciaFormatada(Double.parseDouble(distanciaKM) * 1000));
                    txtSnippet.setText(previsao);
                }
            }
        } else {
            txtSnippet.setVisibility(View.GONE);
        }
    }

    private void inserirMarcadoresParadas(List<SolicitacaoParadaObj> paradas) {
        // Old markers are removed and paradasAnteriores is rebuilt in the same order as the drawn
        // markers. That order is what verificarMarcadoresParadas compares against.
        limparMarcadoresParadas();

        for (SolicitacaoParadaObj parada : paradas) {
            if (parada.isStatusAtiva()) {
                LatLng latLng = new LatLng(parada.getLat_parada(), parada.getLng_parada());
                listaParadas.add(getGoogleMapController().addMarker(configurarMarkerOptionsParadas(latLng)));
                paradasAnteriores.add(latLng);
            }
        }
        // When the stops change during an in-progress ride that has a destination, the current
        // route line is dropped.
        if (rotaManager.possuiRota() && StatusSolicitacaoEnum.isEmAndamento(this) && !EnderecoUtil.ehVazio(solObj.getEndereco_desejado())) {
            rotaManager.removerPolyline(getGoogleMapController(), true);
        }
    }

    /**
     * Resets paradasAnteriores as well, so the next check compares against an empty list.
     */
    private void limparMarcadoresParadas() {
        for (Marker marker : listaParadas) {
            marker.remove();
        }

        listaParadas.clear();
        paradasAnteriores = new ArrayList<>();
    }

    /**
     * paradas must be non-null. Only active stops are kept, matching what inserirMarcadoresParadas
     * draws and records.
     */
    private void verificarMarcadoresParadas(SolicitacaoParadaObj[] paradas) {
        List<SolicitacaoParadaObj> paradasAtivas = new ArrayList<>();

        //verifico se são paradas ativas
        for (SolicitacaoParadaObj parada : paradas) {
            if (parada.isStatusAtiva()) {
                paradasAtivas.add(parada);
            }
        }

        //se alguma parada foi alterada eu redesenho os marcadores
        if (paradasAnteriores == null) {
            paradasAnteriores = new ArrayList<>();
        }

        // Stops are compared by index with exact double equality, so a changed count, a moved stop
        // or a reordering all trigger a redraw. Going from some stops to none also redraws, which
        // leaves the map with no stop markers.
        if (paradasAnteriores.size() == paradasAtivas.size()) {
            for (int i = 0; i < paradasAtivas.size(); i++) {
                if (paradasAnteriores.get(i).latitude != paradasAtivas.get(i).getLat_parada() ||
                        paradasAnteriores.get(i).longitude != paradasAtivas.get(i).getLng_parada()) {

                    inserirMarcadoresParadas(paradasAtivas);
                    break;
                }
            }
        } else {
            inserirMarcadoresParadas(paradasAtivas);
        }
    }

    private MarkerOptions configurarMarkerOptionsParadas(LatLng mark) {
        BitmapDrawable localMarker = (BitmapDrawable) Util.generateMarker(this, R.layout.item_marcador_parada);
        Bitmap markerImage = localMarker.getBitmap();
        return new MarkerOptions().position(mark).anchor(0.5f, 0.82f).icon(BitmapDescriptorFactory.fromBitmap(markerImage));
    }

    private boolean primeiraVezEmAndamento = true;

    private void corridaEmAndamento(DetalhesCorridaClienteObj.DetalhesCorridaJson jsonCorridaObj) {
        Double lat = jsonCorridaObj.getLat_taxi();
        Double lng = jsonCorridaObj.getLng_taxi();

        verificarMarcadoresParadas(jsonCorridaObj.getSolicitacaoParadas());

        // The stop markers above are checked on every update, even when the driver position is
        // missing.
        if (lat != null && lng != null) {

            final GPSDataObj gps = new GPSDataObj(lng, lat);

            // This flag is cleared only inside the address callback, so until the first lookup
            // answers, every update repeats this first-time setup, including marker animation and
            // the camera move.
            if (primeiraVezEmAndamento) {
                final String title = getResources().getString(R.string.localizacaoAtual);
                final String description = getResources().getString(R.string.atualizando);

                desenharMarcadoresTaxiConfirmado(gps.getLatLng(), true, jsonCorridaObj.getApiOrigem());

                if (taxiConfirmadoMarkerOption == null) {
                    taxiConfirmadoMarkerOption = new MarkerOptions();
                }

                taxiConfirmadoMarkerOption.position(gps.getLatLng())
                        .title(title).snippet(description);

                taxiConfirmadoOrigemPosicao = jsonCorridaObj.getApiOrigem();

                try {
                    taxiConfirmadoMarkerOption.icon(Util.getBitmapDescriptorCondutor(this, true));
                    // The icon's tip sits near its bottom, and the reskin icons need a slightly
                    // lower anchor, 0.95 instead of 0.9.
                    taxiConfirmadoMarkerOption.anchor(0.5f, clienteObj.isUsarReskinIconesCondutor() ? 0.95f : 0.9f);
                } catch (Throwable t) {
                    CrashUtil.logException(t);
                    // Returning here also skips the destination marker, the camera move and the
                    // address lookup for this update.
                    return;
                }

                if (taxiConfirmadoMarker != null) {
                    // The animation lasts one update interval, so the marker should reach its new
                    // position about when the next update arrives.
                    animateMarkerToGB(taxiConfirmadoMarker, gps.getLatLng(), new LatLngInterpolator.Linear(), solObj.getTempoAtualizacaoMillis(), null);
                    LogDesenhoMarcadorService.log(this, solObj.getSolicitacaoID(), gps.getLatitude(), gps.getLongitude(), true, false,  "E1", jsonCorridaObj.getApiOrigem());
                    taxiConfirmadoMarker.setTitle(title);
                    taxiConfirmadoMarker.setSnippet(description);

                    String logMessage = "Animando marcador: " + taxiConfirmadoMarker.getPosition() + " -> " + taxiConfirmadoMarkerOption.getPosition();
                    LogCorrida.getInstance().registrarMensagem(this, logMessage);
                } else {
                    taxiConfirmadoMarker = getGoogleMapController().addMarker(taxiConfirmadoMarkerOption);
                    LogDesenhoMarcadorService.log(this, solObj.getSolicitacaoID(), taxiConfirmadoMarker.getPosition().latitude, taxiConfirmadoMarker.getPosition().longitude, false, false, "E2", taxiConfirmadoOrigemPosicao);
                    LogCorrida.getInstance().registrarMensagem(this, "Criando marcador: " + taxiConfirmadoMarker.getPosition());
                }

                // Desenha marcador de destino - ultimaPosicao sendo usada para usar a posicao desejada
                if (jsonCorridaObj.getLat_desejado() != null && jsonCorridaObj.getLng_desejado() != null) {

                    LatLng latLng = new LatLng(jsonCorridaObj.getLat_desejado(), jsonCorridaObj.getLng_desejado());
                    // Remove a linha de rota se o destino mudou
                    if (ultimaLatLngDestino != null && (ultimaLatLngDestino.latitude != latLng.latitude || ultimaLatLngDestino.longitude != latLng.longitude)) {
                        if (rotaManager.possuiRota())
                            rotaManager.removerPolyline(getGoogleMapController(), true);
                    }

                    ultimaLatLngDestino = latLng;

                    if (destMarkerAndamento != null) {
                        // The stored option is kept in step with the live marker position.
                        destMarkerAndamentoOption.position(latLng);
                        destMarkerAndamento.setPosition(latLng);
                    } else {
                        BitmapDrawable destMarkerImage = (BitmapDrawable) Util.generateMarker(this, R.layout.item_marcador_destino);
                        BitmapDescriptor destMarkerDescriptor = BitmapDescriptorFactory.fromBitmap(destMarkerImage.getBitmap());
                        destMarkerAndamentoOption = new MarkerOptions().position(latLng).anchor(0.5f, 0.88f).icon(destMarkerDescriptor);
                        destMarkerAndamento = getGoogleMapController().addMarker(destMarkerAndamentoOption);
                    }
                } else {
                    // Cleared so that the next destination is treated as new and does not remove
                    // the route.
                    ultimaLatLngDestino = null;
                }

                // Keeps the current zoom but resets bearing and tilt to 0 while centring on the
                // driver.
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(gps.getLatLng()).zoom(mapWrapperLayout.getMap().getCameraPosition().zoom).bearing(0).tilt(0).build();
                getGoogleMapController().animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }

            buscarEndereco(gps, new ICallback() {
                @Override
                public void callback(String chave, final Serializable endereco) {

                    // Map and view work is posted to the handler because the callback thread is
                    // not known here.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            final String title = getResources().getString(R.string.localizacaoAtual);
                            final String text = (String) endereco;

                            desenharMarcadoresTaxiConfirmado(gps.getLatLng(), true, jsonCorridaObj.getApiOrigem());

                            primeiraVezEmAndamento = false;

                            // The camera is reset after every address result while in progress, or
                            // when localRequisitado is set.
                            if (localRequisitado || StatusSolicitacaoEnum.isEmAndamento(MainPassageiroActivity.this)) {
                                setupDefaultCamera(true);
                            }
                        }
                    });
                }
            });
        }
    }
}
