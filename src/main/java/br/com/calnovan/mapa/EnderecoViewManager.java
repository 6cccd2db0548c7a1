/*
 * Draws address windows as ordinary views inside a container laid over the map, one per marker,
 * and keeps each at its marker's screen position. createView inflates or updates a window and
 * places it, and reposicionarMarcadores has to be called as the camera moves so the windows follow
 * their markers. Windows stay invisible until exibirViews is called; limpar and removeMarkerView
 * take them out of the container.
 */
package br.com.calnovan.mapa;

import android.app.Activity;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.util.IBasicCallback;
import br.com.evtetix.passenger.drivermachine.util.ISimpleCallback;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Janelas de endereço desenhadas como views sobre o mapa, presas aos marcadores. A âncora diz
 * que ponto da janela (fração da largura/altura) fica sobre o marcador.
 */
public class EnderecoViewManager {

    private final Activity activity;
    private final ViewGroup container;
    private final GoogleMap map;
    /**
     * LinkedHashMap keeps the windows in creation order for repositioning and removal, with at
     * most one window per marker.
     */
    private final Map<Marker, Janela> janelas = new LinkedHashMap<>();
    /**
     * While false, every window is kept INVISIBLE; reposicionar reapplies it together with the
     * marker's own visibility.
     */
    private boolean exibindo = false;

    private static class Janela {
        View view;
        float ancoraX = 0.5f;
        /**
         * With ancoraX 0.5 and ancoraY 1.2 the window is centred horizontally on the marker, and
         * its bottom edge sits 0.2 of its height above the marker point.
         */
        float ancoraY = 1.2f;
    }

    public EnderecoViewManager(Activity activity, ViewGroup container, GoogleMap map) {
        this.activity = activity;
        this.container = container;
        this.map = map;
    }

    /**
     * Cria (ou atualiza) a janela do marcador. onClick e as estimativas podem ser null; onTamanho
     * recebe a largura/altura medidas da janela.
     */
    public void createView(Marker marker, String texto, Float estimativaKm, Integer estimativaMinutos, IBasicCallback onClick, ISimpleCallback<Point> onTamanho) {
        // Without a marker or a container nothing is created and onTamanho is not called.
        if (marker == null || container == null) {
            return;
        }
        // A second call for the same marker reuses its window, changing only the texts, the click
        // handler and the position.
        Janela janela = janelas.get(marker);
        if (janela == null) {
            janela = new Janela();
            janela.view = LayoutInflater.from(activity).inflate(R.layout.janela_endereco_mapa, container, false);
            janela.view.setVisibility(exibindo ? View.VISIBLE : View.INVISIBLE);
            container.addView(janela.view);
            janelas.put(marker, janela);
        }

        TextView txtEndereco = janela.view.findViewById(R.id.txtJanelaEndereco);
        TextView txtEstimativa = janela.view.findViewById(R.id.txtJanelaEstimativa);
        txtEndereco.setText(texto);
        // Minutes come first, then kilometres, joined by " · ". With only one of them there is no
        // separator, and with neither the estimate line is GONE.
        if (estimativaKm != null || estimativaMinutos != null) {
            StringBuilder sb = new StringBuilder();
            if (estimativaMinutos != null) {
                sb.append(activity.getString(R.string.mapa_janela_minutos, estimativaMinutos));
            }
            if (estimativaKm != null) {
                if (sb.length() > 0) {
                    sb.append(" · ");
                }
                sb.append(activity.getString(R.string.mapa_janela_km, estimativaKm));
            }
            txtEstimativa.setText(sb.toString());
            txtEstimativa.setVisibility(View.VISIBLE);
        } else {
            txtEstimativa.setVisibility(View.GONE);
        }

        if (onClick != null) {
            janela.view.setOnClickListener(v -> onClick.callback());
        } else {
            // setOnClickListener makes a view clickable even with a null listener, so clickable is
            // turned off afterwards.
            janela.view.setOnClickListener(null);
            janela.view.setClickable(false);
        }

        // Measuring with UNSPECIFIED gives the window's natural size before any layout pass;
        // reposicionar uses that size until the view has a real width and height.
        janela.view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        if (onTamanho != null) {
            onTamanho.callback(new Point(janela.view.getMeasuredWidth(), janela.view.getMeasuredHeight()));
        }
        reposicionar(marker, janela);
    }

    /** Mostra as janelas criadas. */
    public void exibirViews() {
        exibindo = true;
        reposicionarMarcadores(true);
    }

    /** Remove todas as janelas. */
    public void limpar() {
        for (Janela janela : janelas.values()) {
            container.removeView(janela.view);
        }
        janelas.clear();
    }

    public void removeMarkerView(Marker marker) {
        Janela janela = janelas.remove(marker);
        if (janela != null) {
            container.removeView(janela.view);
        }
    }

    /** Acompanha a câmera: coloca cada janela sobre o seu marcador. */
    public void reposicionarMarcadores(boolean animando) {
        for (Map.Entry<Marker, Janela> e : janelas.entrySet()) {
            reposicionar(e.getKey(), e.getValue());
        }
    }

    public void setAncoraJanela(Marker marker, float ancoraX, float ancoraY, boolean reposicionar) {
        Janela janela = janelas.get(marker);
        if (janela == null) {
            return;
        }
        janela.ancoraX = ancoraX;
        janela.ancoraY = ancoraY;
        if (reposicionar) {
            reposicionar(marker, janela);
        }
    }

    /**
     * Places the window so its anchor point lies on the marker's screen position. Example: marker
     * at (300, 500), window 200 by 100, anchor (0.5, 1.2) gives x = 300 - 0.5*200 = 200 and y =
     * 500 - 1.2*100 = 380, so the bottom edge is at 480, 20 px above the marker.
     */
    private void reposicionar(Marker marker, Janela janela) {
        if (map == null || marker.getPosition() == null) {
            return;
        }
        Point ponto = map.getProjection().toScreenLocation(marker.getPosition());
        int largura = janela.view.getWidth() > 0 ? janela.view.getWidth() : janela.view.getMeasuredWidth();
        int altura = janela.view.getHeight() > 0 ? janela.view.getHeight() : janela.view.getMeasuredHeight();
        janela.view.setX(ponto.x - janela.ancoraX * largura);
        janela.view.setY(ponto.y - janela.ancoraY * altura);
        // Shown only while exibindo is true and the marker itself is visible.
        janela.view.setVisibility(exibindo && marker.isVisible() ? View.VISIBLE : View.INVISIBLE);
    }
}
