package br.com.calnovan.mapa;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import br.com.evtetix.passenger.drivermachine.util.PolylineUtil;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Rota da corrida no mapa (polyline codificada vinda do servidor). O trecho que falta percorrer
 * fica guardado (carregar/salvar), e o condutor é alinhado sobre ele a cada posição recebida.
 * Sem rota, a "linha reta" liga o condutor ao início da rota (ou ao fim da última rota).
 */
public class RotaManager {

    /** Mostra avisos (Toast) de depuração do recálculo de rota. */
    public static boolean ALLOW_DEBUG = false;

    private static final String PREFS = "rota_manager";
    private static final String CHAVE_ROTA = "rota";
    private static final String CHAVE_FIM = "fim";
    /** Distância máxima (m) do condutor à rota para ser alinhado sobre ela. */
    private static final double TOLERANCIA_METROS = 50.0;
    private static final int COR_ROTA = Color.rgb(30, 136, 229);
    private static final int COR_LINHA_RETA = Color.GRAY;

    private final Context context;
    /** Trecho da rota que falta percorrer. */
    private List<LatLng> pontos = new ArrayList<>();
    /** Último ponto da última rota recebida (alvo da linha reta quando não há rota). */
    private LatLng fimRota;

    private Polyline polyline;
    private Polyline linhaReta;
    private ValueAnimator animacao;

    public static class PercorrerPolylineResponse {
        /** O marcador do condutor já foi movido (animado) sobre a rota. */
        public boolean marcadorAtualizado;
        /** Posição do condutor alinhada sobre a rota; null quando não foi possível alinhar. */
        public LatLng posicaoAlinhada;
    }

    private RotaManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static RotaManager carregar(Context context) {
        RotaManager rm = new RotaManager(context);
        SharedPreferences prefs = rm.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String rota = prefs.getString(CHAVE_ROTA, null);
        if (rota != null && !rota.isEmpty()) {
            rm.pontos = new ArrayList<>(PolyUtil.decode(rota));
        }
        String fim = prefs.getString(CHAVE_FIM, null);
        if (fim != null && !fim.isEmpty()) {
            List<LatLng> p = PolyUtil.decode(fim);
            rm.fimRota = p.isEmpty() ? null : p.get(0);
        }
        return rm;
    }

    private void salvar() {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(CHAVE_ROTA, pontos.isEmpty() ? null : PolyUtil.encode(pontos));
        ArrayList<LatLng> fim = new ArrayList<>();
        if (fimRota != null) {
            fim.add(fimRota);
        }
        editor.putString(CHAVE_FIM, fim.isEmpty() ? null : PolyUtil.encode(fim));
        editor.apply();
    }

    /** Decodifica a polyline; null quando vazia. */
    public PolylineOptions obterPolyline(String polylineCodificada) {
        if (polylineCodificada == null || polylineCodificada.isEmpty()) {
            return null;
        }
        List<LatLng> decodificados = PolyUtil.decode(polylineCodificada);
        if (decodificados.isEmpty()) {
            return null;
        }
        return opcoesRota(decodificados);
    }

    private static PolylineOptions opcoesRota(List<LatLng> lista) {
        return new PolylineOptions().addAll(lista).width(12f).color(COR_ROTA);
    }

    /** Desenha (e guarda) a rota recebida. */
    public void desenharPolyline(String polylineCodificada, GoogleMap map) {
        cancelarAnimacaoPendente();
        List<LatLng> decodificados = polylineCodificada == null || polylineCodificada.isEmpty() ? new ArrayList<LatLng>() : PolyUtil.decode(polylineCodificada);
        pontos = new ArrayList<>(decodificados);
        if (!pontos.isEmpty()) {
            fimRota = pontos.get(pontos.size() - 1);
        }
        salvar();
        redesenhar(map);
    }

    /**
     * Redesenha a rota guardada a partir da posição do condutor. false quando não há rota ou o
     * condutor está fora dela (precisa de uma nova rota).
     */
    public boolean desenharPolylineCache(LatLng posicaoTaxi, GoogleMap map) {
        if (map == null || pontos.isEmpty()) {
            return false;
        }
        if (posicaoTaxi != null && !(posicaoTaxi.latitude == 0 && posicaoTaxi.longitude == 0)) {
            int idx = PolylineUtil.indexOnPath(posicaoTaxi, pontos, true, TOLERANCIA_METROS);
            if (idx < 0) {
                return false;
            }
            cortar(idx, projetar(posicaoTaxi, idx));
        }
        redesenhar(map);
        return true;
    }

    /**
     * Tira a rota do mapa e a esquece. esquecerFim também esquece o fim da rota (o destino mudou)
     * e tira a linha reta.
     */
    public void removerPolyline(GoogleMap map, boolean esquecerFim) {
        cancelarAnimacaoPendente();
        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }
        pontos = new ArrayList<>();
        if (esquecerFim) {
            fimRota = null;
            if (linhaReta != null) {
                linhaReta.remove();
                linhaReta = null;
            }
        }
        salvar();
    }

    /** Linha reta do condutor até o início da rota (ou até o fim da última rota, sem rota). */
    public void atualizarLinhaReta(GoogleMap map, LatLng posicaoTaxi) {
        LatLng alvo = !pontos.isEmpty() ? pontos.get(0) : fimRota;
        if (map == null || alvo == null || posicaoTaxi == null || (posicaoTaxi.latitude == 0 && posicaoTaxi.longitude == 0)) {
            if (linhaReta != null) {
                linhaReta.remove();
                linhaReta = null;
            }
            return;
        }
        List<LatLng> segmento = new ArrayList<>();
        segmento.add(posicaoTaxi);
        segmento.add(alvo);
        if (linhaReta == null) {
            linhaReta = map.addPolyline(new PolylineOptions().addAll(segmento).width(6f).color(COR_LINHA_RETA));
        } else {
            linhaReta.setPoints(segmento);
        }
    }

    public boolean possuiRota() {
        return !pontos.isEmpty();
    }

    public boolean possuiLinha() {
        return linhaReta != null;
    }

    public LatLng getInicioPolyline() {
        return pontos.isEmpty() ? null : pontos.get(0);
    }

    public boolean isAnimandoTransicao() {
        return animacao != null && animacao.isRunning();
    }

    public void cancelarAnimacaoPendente() {
        if (animacao != null) {
            animacao.cancel();
            animacao = null;
        }
    }

    public void setupPolylineBounds(LatLngBounds.Builder builder) {
        for (LatLng p : pontos) {
            builder.include(p);
        }
    }

    public void setupPolylineBounds(LatLngBounds.Builder builder, LatLng destino) {
        setupPolylineBounds(builder);
        if (destino != null) {
            builder.include(destino);
        }
    }

    /**
     * Alinha o condutor sobre a rota e corta o trecho já percorrido. Com tempoAtualizacao (s) > 0
     * e o marcador, o marcador anda sobre a rota até a posição alinhada nesse tempo.
     * Retorna null quando não há rota; posicaoAlinhada null quando o condutor está fora da rota.
     */
    public PercorrerPolylineResponse percorrerPolyline(LatLng posicaoCondutor, long tempoAtualizacao, final Marker marcadorTaxi, ArrayList<Marker> paradas, String origem) {
        if (pontos.isEmpty()) {
            return null;
        }
        PercorrerPolylineResponse resposta = new PercorrerPolylineResponse();
        if (posicaoCondutor == null || (posicaoCondutor.latitude == 0 && posicaoCondutor.longitude == 0)) {
            return resposta;
        }
        int idx = PolylineUtil.indexOnPath(posicaoCondutor, pontos, true, TOLERANCIA_METROS);
        if (idx < 0) {
            return resposta;
        }
        LatLng alinhada = projetar(posicaoCondutor, idx);

        // Caminho do marcador: da posição atual pelos vértices já passados até a alinhada.
        final List<LatLng> caminho = new ArrayList<>();
        if (marcadorTaxi != null && marcadorTaxi.getPosition() != null) {
            caminho.add(marcadorTaxi.getPosition());
        }
        for (int i = 1; i <= idx && i < pontos.size(); i++) {
            caminho.add(pontos.get(i));
        }
        caminho.add(alinhada);

        cortar(idx, alinhada);
        salvar();
        if (polyline != null) {
            polyline.setPoints(pontos);
        }
        resposta.posicaoAlinhada = alinhada;

        if (marcadorTaxi != null && tempoAtualizacao > 0 && caminho.size() > 1) {
            cancelarAnimacaoPendente();
            final double total = comprimento(caminho);
            animacao = ValueAnimator.ofFloat(0f, 1f);
            animacao.setDuration(tempoAtualizacao * 1000L);
            animacao.addUpdateListener(a -> marcadorTaxi.setPosition(pontoNaDistancia(caminho, total * a.getAnimatedFraction())));
            animacao.start();
            resposta.marcadorAtualizado = true;
        }
        return resposta;
    }

    private void redesenhar(GoogleMap map) {
        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }
        if (map != null && !pontos.isEmpty()) {
            polyline = map.addPolyline(opcoesRota(pontos));
        }
    }

    /** Mantém a rota a partir de novoInicio (sobre o segmento idx → idx+1). */
    private void cortar(int idx, LatLng novoInicio) {
        List<LatLng> novos = new ArrayList<>();
        novos.add(novoInicio);
        for (int i = idx + 1; i < pontos.size(); i++) {
            novos.add(pontos.get(i));
        }
        pontos = novos;
    }

    /** Ponto do segmento idx → idx+1 mais perto de p (plano lat/lng, segmentos curtos). */
    private LatLng projetar(LatLng p, int idx) {
        LatLng a = pontos.get(idx);
        if (idx + 1 >= pontos.size()) {
            return a;
        }
        LatLng b = pontos.get(idx + 1);
        double dx = b.longitude - a.longitude;
        double dy = b.latitude - a.latitude;
        double len = dx * dx + dy * dy;
        if (len == 0) {
            return a;
        }
        double t = ((p.longitude - a.longitude) * dx + (p.latitude - a.latitude) * dy) / len;
        t = Math.max(0, Math.min(1, t));
        return new LatLng(a.latitude + t * dy, a.longitude + t * dx);
    }

    private static double comprimento(List<LatLng> caminho) {
        double total = 0;
        for (int i = 0; i + 1 < caminho.size(); i++) {
            total += SphericalUtil.computeDistanceBetween(caminho.get(i), caminho.get(i + 1));
        }
        return total;
    }

    private static LatLng pontoNaDistancia(List<LatLng> caminho, double distancia) {
        for (int i = 0; i + 1 < caminho.size(); i++) {
            double trecho = SphericalUtil.computeDistanceBetween(caminho.get(i), caminho.get(i + 1));
            if (distancia <= trecho && trecho > 0) {
                return SphericalUtil.interpolate(caminho.get(i), caminho.get(i + 1), distancia / trecho);
            }
            distancia -= trecho;
        }
        return caminho.get(caminho.size() - 1);
    }
}
