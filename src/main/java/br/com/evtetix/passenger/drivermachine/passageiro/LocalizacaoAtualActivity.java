/*
 * Lets the user set the pickup point by dragging the map under a fixed center pin. onCreate resets
 * the shared search address to the current origin, so leaving without confirming changes nothing.
 * onMapReady centers the camera and hooks buscarEndereco to every camera stop; each stop
 * reverse-geocodes the map center. confirmar copies the last result, or the bare center, into the
 * shared search address and returns RESULT_OK. The buscaAtual counter discards replies from
 * lookups that a newer drag has overtaken.
 */
package br.com.evtetix.passenger.drivermachine.passageiro;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.evtetix.passenger.drivermachine.BaseFragmentActivity;
import br.com.evtetix.passenger.drivermachine.MapControllerActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.gps.GPSDataObj;
import br.com.evtetix.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.evtetix.passenger.drivermachine.util.LocationGooglePlayRetriever;
import br.com.evtetix.passenger.drivermachine.util.Util;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

/**
 * Posicionar a partida no mapa: o usuário arrasta o mapa até o pino central e confirma. O ponto
 * escolhido (com o endereço achado) fica em EnderecoObj.getInstanceSearch(), que a tela
 * principal copia para a origem ao voltar. Sem confirmar, a busca fica com a origem atual.
 */
public class LocalizacaoAtualActivity extends BaseFragmentActivity {

    private GoogleMap mapa;
    /**
     * Result of the last lookup for the current center. It is null while a lookup is pending, and
     * before the first one.
     */
    private EnderecoObj enderecoEscolhido;
    private TextView txtEndereco;
    /** Incrementado a cada busca, para ignorar respostas antigas. */
    private int buscaAtual = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_localizacao_atual);

        // Cancelar deixa a origem como estava (a tela principal sempre copia a busca).
        EnderecoObj busca = EnderecoObj.getInstanceSearch();
        // The search's address type is saved before the origin is copied in and set back
        // afterwards, so only the location data comes from the origin.
        String tipo = busca.getTipoEndereco();
        busca.copyDataFrom(EnderecoObj.getInstanceOrigem());
        busca.setTipoEndereco(tipo);

        txtEndereco = findViewById(R.id.txtLocalizacaoAtualEndereco);
        findViewById(R.id.btnLocalizacaoAtualVoltar).setOnClickListener(v -> finish());
        findViewById(R.id.btnLocalizacaoAtualConfirmar).setOnClickListener(v -> confirmar());

        Fragment f = getSupportFragmentManager().findFragmentById(R.id.mapLocalizacaoAtual);
        if (f instanceof SupportMapFragment) {
            ((SupportMapFragment) f).getMapAsync(this::onMapReady);
        }
    }

    private void onMapReady(GoogleMap googleMap) {
        mapa = googleMap;

        LatLng inicio = null;
        EnderecoObj origem = EnderecoObj.getInstanceOrigem();
        // The origin is used when it has a valid position; otherwise the retriever's current GPS
        // fix. With neither, the camera stays at the map's default position.
        if (!Util.invalidPosition(origem)) {
            inicio = origem.getLatLng();
        } else {
            GPSDataObj gps = LocationGooglePlayRetriever.getInstance(this).getCurrentGPSData(true);
            if (gps != null) {
                inicio = gps.getLatLng();
            }
        }
        if (inicio != null) {
            mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(inicio, MapControllerActivity.DEFAULT_INITIAL_ZOOM));
        }
        // The idle listener runs after every drag or camera move. The direct call covers the
        // starting position, including the moveCamera above.
        mapa.setOnCameraIdleListener(this::buscarEndereco);
        buscarEndereco();
    }

    /** Endereço do ponto sob o pino (centro do mapa). */
    private void buscarEndereco() {
        // Before onMapReady there is no camera to read the center from.
        if (mapa == null) {
            return;
        }
        final LatLng centro = mapa.getCameraPosition().target;
        // Example: two quick drags start lookups 1 and 2. If reply 1 arrives after that, busca (1)
        // differs from buscaAtual (2) and the reply is dropped, so the text always matches the
        // latest center.
        final int busca = ++buscaAtual;
        // Cleared so that a confirm during a pending lookup falls back to the bare center instead
        // of keeping the previous point's address.
        enderecoEscolhido = null;
        txtEndereco.setText(R.string.localizacao_atual_buscando);
        LocationGooglePlayRetriever.getInstance(this).getEndereco(this, centro.latitude, centro.longitude, false, 1, endereco -> {
            if (busca != buscaAtual || isDestroyed()) {
                return;
            }
            // A failed lookup still yields an address holding the coordinates, so confirm keeps
            // the exact point.
            if (endereco == null) {
                endereco = new EnderecoObj();
            }
            // The coordinates are forced to the pin center, whatever position the geocoder gave
            // the address it found.
            endereco.setLat(centro.latitude);
            endereco.setLng(centro.longitude);
            enderecoEscolhido = endereco;
            String texto = endereco.recuperarMelhorEnderecoCompleto();
            txtEndereco.setText(Util.ehVazio(texto) ? getString(R.string.localizacao_atual_sem_endereco) : texto);
        });
    }

    private void confirmar() {
        if (mapa == null) {
            return;
        }
        EnderecoObj escolhido = enderecoEscolhido;
        // A confirm before any lookup has finished builds an address that holds only the center
        // coordinates.
        if (escolhido == null) {
            LatLng centro = mapa.getCameraPosition().target;
            escolhido = new EnderecoObj();
            escolhido.setLat(centro.latitude);
            escolhido.setLng(centro.longitude);
        }
        EnderecoObj busca = EnderecoObj.getInstanceSearch();
        // As in onCreate, the address type survives the copy.
        String tipo = busca.getTipoEndereco();
        busca.copyDataFrom(escolhido);
        busca.setTipoEndereco(tipo);
        // The point was placed on the map by hand, so the GPS flag is cleared.
        busca.setFromGPS(false);

        setResult(RESULT_OK);
        finish();
    }
}
