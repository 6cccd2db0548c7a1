package br.com.evtetix.passenger.drivermachine.passageiro;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentContainerView;

import br.com.evtetix.passenger.drivermachine.MapControllerActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.util.CrashUtil;
import br.com.evtetix.passenger.drivermachine.util.Util;
import br.com.calnovan.mapa.EnderecoViewManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;
import com.google.maps.android.SphericalUtil;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Map screen showing the origin, stops and destination joined by animated arcs, with address
 * windows anchored beside the origin and destination markers.
 */
public class EstimativasCategoriasActivity extends MapControllerActivity {
    private LinkedList<Polyline> polylineList;
    private Polyline polylineRota;
    private ArrayList<Marker> markerParadas;
    private Marker markerLocalAtual, markerOrigem, markerDestino;
    private Circle circleLocalAtual;
    private NovaSolicitacaoSetupObj novaSetupObj;
    private EnderecoViewManager enderecoViewManager;
    private ImageView imgGps;
    boolean localizandoVisivel = false;
    private FragmentContainerView containerMapa;
    private ConstraintLayout clEnderecoViews;
    private ImageView imgPositionGps;
    /**
     * Window sizes in pixels. 0 means not yet measured.
     */
    private int alturaWindowOrigem = 0, larguraWindowOrigem = 0;
    private int alturaWindowDestino = 0, larguraWindowDestino = 0;

    private void desenharArcos(){
        if (!hasGoogleMapController() || markerOrigem == null){
            return;
        }

        GoogleMap map = getGoogleMapController();
        apagarRotas();

        if(markerDestino == null){
            return;
        }

        // Carregando as polylines
        LatLng[] n_endCords = new LatLng[markerParadas.size() + 2];
        LatLng beg = markerOrigem.getPosition(),
                end = null;

        n_endCords[0] = beg; // origem
        LinkedList<LatLng> polylineCoordinates = new LinkedList<>();
        for (int i = 0; i < markerParadas.size() + 1; i++){
            end = i == markerParadas.size() ? markerDestino.getPosition() : markerParadas.get(i).getPosition();
            n_endCords[i + 1] = end;
            // Each leg is prepended, and each leg already runs end to beg, so the whole list runs
            // from the destination back to the origin.
            polylineCoordinates.addAll(0, getPolyline(beg, end).getPoints());
            beg = end;
        }

        // Desenhando os arcos
        polylineList = new LinkedList<>();
        PolylineOptions polylineOptions = new PolylineOptions();
        // Colour 0 is fully transparent ARGB, so every piece is drawn invisible. The animator
        // below paints them gray one by one.
        int colorCinza = 0;
        float pxlDens = 4f * getResources().getDisplayMetrics().density;
        for (LatLng c_m : polylineCoordinates){
            // Cuts the route into short polylines of five points each. The point that closes one
            // piece is added again below to start the next, so adjacent pieces share an endpoint
            // and leave no gap.
            if (polylineOptions.getPoints().size() >= 4){
                polylineOptions.add(c_m);
                polylineOptions.width(pxlDens);
                polylineOptions.color(colorCinza);
                polylineOptions.startCap(new RoundCap())
                        .endCap(new RoundCap());

                polylineList.add(map.addPolyline(polylineOptions));
                polylineOptions = new PolylineOptions();
            }
            polylineOptions.add(c_m);
        }
        polylineOptions.width(5f);
        polylineOptions.color(colorCinza);
        polylineOptions.startCap(new RoundCap())
                .endCap(new RoundCap());
        polylineList.add(map.addPolyline(polylineOptions));

        ValueAnimator colorAnimation = ValueAnimator.ofFloat(0f, 1f);
        // With one stop the cycle lasts 1200 ms and repeats twice, three runs in total.
        // lastFractionIndex is kept across runs, so painting continues from where the previous run
        // stopped.
        colorAnimation.setRepeatCount(markerParadas.size() + 1);
        colorAnimation.setDuration((markerParadas.size() + 1)* 600);
        colorAnimation.setStartDelay(600);
        colorAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public int lastFractionIndex = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float f_fract = animator.getAnimatedFraction();

                // Pieces are painted from the end of polylineList, which is nearest the origin,
                // towards its start, so the gray grows from the origin to the destination as the
                // fraction rises.
                for(int sindexPlys = lastFractionIndex; sindexPlys < polylineList.size() * f_fract; sindexPlys++){
                    polylineList.get(polylineList.size() - 1 - sindexPlys)
                            .setColor(ContextCompat.getColor(EstimativasCategoriasActivity.this, R.color.polyline_cinza));
                    lastFractionIndex = sindexPlys;
                }
            }

        });
        colorAnimation.start();
    }

    private void apagarRotas(){
        if (polylineRota != null){
            polylineRota.remove();
        }
        if (!Util.ehVazio(polylineList)){
            for (Polyline p : polylineList){
                p.remove();
            }
        }
    }

    private PolylineOptions getPolyline(LatLng beg, LatLng end){
        PolylineOptions polylineOptions = new PolylineOptions();

        // Calculando o vértice
        double inc = Math.PI / 4;
        // The arc's centre sits on the perpendicular through the chord's midpoint, at a distance
        // equal to half the chord (cos 45° times the radius). The radius is half the chord divided
        // by sin 45°, so the arc spans exactly 90°. For a 2000 m chord: half chord 1000 m, radius
        // about 1414 m, centre 1000 m off the midpoint.
        double dist = SphericalUtil.computeDistanceBetween(beg, end) / 2;
        double some = dist / Math.sin(inc);
        double hip = Math.cos(inc) * some;
        double ang = SphericalUtil.computeHeading(beg, end);
        // Chooses the side of the chord the centre lies on. When beg is east of end, the centre
        // goes to the left of the heading, otherwise to the right, so the arc bulges the same way
        // on screen regardless of travel direction.
        int dir = beg.longitude - end.longitude > 0 ? -1 : 1;

        LatLng vertice_centro = SphericalUtil.computeOffset(SphericalUtil.computeOffset(beg, dist, ang), hip, ang + (dir * 90));

        // Calculando os pontos para compor o arco
        polylineOptions.add(end);
        double beg_ang_a = SphericalUtil.computeHeading(vertice_centro, end);
        int points = 100;
        // Starts at end and steps 0.9° per point (90 / 100), sweeping up to 89.1°. The closing add
        // of beg finishes the quarter circle, so the points run from end back to beg.
        for(int n_aux = 0 ; n_aux <  points ; n_aux++){
            double vvrt_dist = n_aux * (90 / (double) points);
            polylineOptions.add(SphericalUtil.computeOffset(vertice_centro, some, dir * -1 * vvrt_dist + beg_ang_a));
        }

        polylineOptions.add(beg);

        return polylineOptions;
    }

    /**
     * Mostra as vizibilidades
     *
     * @param show Para mostrar ou não.
     */
    private void mostrarLocalizando(boolean show){
        // localizandoVisivel blocks a second post before the posted Runnable has made imgGps
        // visible. The indicator hides itself after 2000 ms.
        if (show && !imgGps.isShown() && !localizandoVisivel) {
            localizandoVisivel = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    imgGps.setVisibility(View.VISIBLE);
                    imgPositionGps.setVisibility(View.GONE);
                    Animation animation = AnimationUtils.loadAnimation(EstimativasCategoriasActivity.this, R.anim.anim_rot_clock);
                    animation.setInterpolator(new AccelerateDecelerateInterpolator());
                    imgGps.startAnimation(animation);
                    handler.postDelayed(()-> mostrarLocalizando(false), 2000);
                }
            });
        }

        if (!show & imgGps.isShown() && localizandoVisivel) {
            localizandoVisivel = false;
            imgGps.clearAnimation();
            imgGps.setVisibility(View.GONE);
            imgPositionGps.setVisibility(View.VISIBLE);
        }
    }

    private void configurarExibicaoMarcadores(boolean mostrar) {
        if(!hasGoogleMapController()) return;

        if(markerOrigem != null) {
            markerOrigem.setVisible(mostrar);
        }
        if(markerDestino != null) {
            markerDestino.setVisible(mostrar);
        }
        clEnderecoViews.setVisibility(mostrar ? View.VISIBLE : View.GONE);
        if(!Util.ehVazio(markerParadas)) {
            for (Marker p : markerParadas) {
                p.setVisible(mostrar);
            }
        }
        if(!Util.ehVazio(polylineList)){
            for (Polyline p : polylineList){
                p.setVisible(mostrar);
            }
        }
        if(polylineRota != null) {
            polylineRota.setVisible(mostrar);
        }

        if(markerLocalAtual != null) markerLocalAtual.setVisible(mostrar);
        if(circleLocalAtual != null) circleLocalAtual.setVisible(mostrar);
    }

    private void configurarAncorasMarcadores() {
        if(!hasGoogleMapController() || markerOrigem == null) return;

        // verificando se os marcadores coidem
        boolean daoPraColar = false;
        // Fitted anchors are tried only once both windows have a measured height. Until then
        // alturaWindow fields stay 0 and the defaults below are used.
        if(markerDestino != null && novaSetupObj.getEnderecoDestino().getLatLng() != null
                && alturaWindowOrigem > 0
                && alturaWindowDestino > 0) {

            float[] ancoras = obterAncorasMarcadores(markerOrigem, markerDestino, larguraWindowOrigem, alturaWindowOrigem, larguraWindowDestino, alturaWindowDestino);
            if(ancoras != null) {
                enderecoViewManager.setAncoraJanela(markerOrigem, ancoras[0], ancoras[1], true);
                enderecoViewManager.setAncoraJanela(markerDestino, ancoras[2], ancoras[3], true);
                daoPraColar = true;
            }
        }

        if (!daoPraColar) {
            // Âncoras padrão, pela posição relativa entre origem e destino

            boolean setParaColar = novaSetupObj.getEnderecoOrigem().getLatLng() != null && novaSetupObj.getEnderecoDestino().getLatLng() != null;

            float anchorX = -0.1f;
            float anchorY = 0.5f;

            if(markerOrigem != null) {
                if(markerDestino != null && setParaColar) {
                    anchorX = novaSetupObj.getEnderecoDestino().getLng() < novaSetupObj.getEnderecoOrigem().getLng() ? 0.45f : 0.55f;
                    // Anchor Y above 1 puts the window above the marker and below 0 puts it under.
                    // Each window is placed on the side facing away from the other marker.
                    anchorY = novaSetupObj.getEnderecoDestino().getLat() < novaSetupObj.getEnderecoOrigem().getLat() ? 1.7f : -0.70000005f;
                }
                enderecoViewManager.setAncoraJanela(markerOrigem, anchorX, anchorY, true);
            }

            anchorX = 0.55f;
            anchorY = -0.70000005f;

            if(markerDestino != null) {
                if(markerOrigem != null && setParaColar) {
                    anchorX = novaSetupObj.getEnderecoOrigem().getLng() < novaSetupObj.getEnderecoDestino().getLng() ? 0.45f : 0.55f;
                    anchorY = novaSetupObj.getEnderecoOrigem().getLat() < novaSetupObj.getEnderecoDestino().getLat() ? 1.7f : -0.70000005f;
                }
                enderecoViewManager.setAncoraJanela(markerDestino, anchorX, anchorY, true);
            }
        }
    }

    private float[] obterAncorasMarcadores(Marker markerOrigem, Marker markerDestino, int larguraJanelaOrigem, int alturaJanelaOrigem, int larguraJanelaDestino, int alturaJanelaDestino) {
        // Null means no layout size is known yet; the caller then falls back to the default
        // anchors.
        if(!hasGoogleMapController() || containerMapa == null || containerMapa.getWidth() == 0 || containerMapa.getHeight() == 0) return null;

        Projection projection = getGoogleMapController().getProjection();
        Point ponto1 = projection.toScreenLocation(markerOrigem.getPosition());
        Point ponto2 = projection.toScreenLocation(markerDestino.getPosition());

        // Definir limites
        int larguraMapa = containerMapa.getWidth() - 10;
        int alturaMapa = containerMapa.getHeight() - mapTopPadding - mapBottomPadding;

        if(alturaMapa <= 0) {
            CrashUtil.log("Altura do mapa menor ou igual a zero.");
        }

        Point limiteMinimo = new Point(0, 0);
        Point limiteMaximo = new Point(larguraMapa, alturaMapa);

        // Ajustar tamanho encontrado
        ponto1.y -= mapTopPadding;
        ponto2.y -= mapTopPadding;
        ponto1.x -= 5;
        ponto2.x -= 5;

        int tamanhoMarcador = (int) getResources().getDimension(R.dimen.map_dot_marker_size);
        int anguloMarcador = (int) getResources().getDimension(R.dimen.map_dot_marker_size);

        float[][] proporcoes = {
                { -0.1f, 1.05f }, { -0.1f, 0.9f }, { -0.1f, 0.7f },
                { -0.1f, 0.5f }, { -0.1f, 0.3f }, { -0.1f, 0.1f },
                { -0.1f, -0.05f }, { 0.15f, -0.05f }, { 0.35f, -0.05f },
                { 0.55f, -0.05f }, { 0.75f, -0.05f }, { 0.95f, -0.05f },
                { 1.05f, -0.05f }, { 1.05f, 0.1f }, { 1.1f, 0.3f },
                { 1.1f, 0.5f }, { 1.1f, 0.7f }, { 1.1f, 0.9f },
                { 1.1f, 1.1f }, { -0.1f, 1.1f }, { 0.7f, 1.8f },
                { 0.5f, 1.8f }, { 0.3f, 1.8f }, { 0.1f, 1.8f }
        };

        ArrayList<float[]> proposicoesA = new ArrayList<>();
        ArrayList<float[]> proposicoesB = new ArrayList<>();


        int tmAuxIterator = 24;
        for(int i = 0; i < tmAuxIterator; i++) {
            // Window centre = marker point + size * (0.5 - anchor). For anchor (-0.1, 0.5) and a
            // 200 px wide window, the centre is 120 px right of the marker at the same height, so
            // the window sits to its right.
            Point janelaOrigem = new Point((int) (ponto1.x + larguraJanelaOrigem * (0.5f - proporcoes[i][0])), (int) (ponto1.y + alturaJanelaOrigem * (0.5f - proporcoes[i][1])));
            Point janelaDestino = new Point((int) (ponto2.x + larguraJanelaDestino * (0.5f - proporcoes[i][0])), (int) (ponto2.y + alturaJanelaDestino * (0.5f - proporcoes[i][1])));

            // A candidate is kept only if it does not touch the other marker's dot, treated as a
            // square of the dot size, and is strictly closer to its own marker than to the other
            // one.
            if(100 == calcularOverlapJanelas(janelaOrigem, ponto2, larguraJanelaOrigem, alturaJanelaOrigem, tamanhoMarcador, anguloMarcador)) {
                if(100 == calcularDistanciaMarcadores(janelaOrigem, ponto1, ponto2, larguraJanelaOrigem, alturaJanelaOrigem)) {
                    proposicoesA.add(proporcoes[i]);
                }
            }
            if(100 == calcularOverlapJanelas(janelaDestino, ponto1, larguraJanelaDestino, alturaJanelaDestino,  tamanhoMarcador, anguloMarcador)) {
                if(100 == calcularDistanciaMarcadores(janelaDestino, ponto2, ponto1, larguraJanelaDestino, alturaJanelaDestino)) {
                    proposicoesB.add(proporcoes[i]);
                }
            }
        }

        // calcular melhores prporcaos
        float[] melhorOrigem = null, melhorDestino = null;
        int melhorValor = 0;
        for(int i = 0; i < proposicoesB.size(); i++) {
            float aux1 = proposicoesB.get(i)[0];
            float aux2 = proposicoesB.get(i)[1];

            for (int i2 = 0; i2 < proposicoesA.size(); i2++) {
                float auxA = proposicoesA.get(i2)[0];
                float aux2A = proposicoesA.get(i2)[1];
                Point janelaOrigem = new Point((int) (ponto1.x + larguraJanelaOrigem * (0.5f - auxA)), (int) (ponto1.y + alturaJanelaOrigem * (0.5f - aux2A)));

                Point janelaDestino = new Point((int) (ponto2.x + larguraJanelaDestino * (0.5f - aux1)), (int) (ponto2.y + alturaJanelaDestino * (0.5f - aux2)));

                int dentroNaTelaOrig = calcularVisibilidadeJanela(janelaOrigem, larguraJanelaOrigem, alturaJanelaOrigem, limiteMinimo, limiteMaximo);
                int dentroNaTelaDest = calcularVisibilidadeJanela(janelaDestino, larguraJanelaDestino, alturaJanelaDestino, limiteMinimo, limiteMaximo);

                int overLapOrigem = calcularOverlapJanelas(janelaOrigem, janelaDestino, larguraJanelaOrigem, alturaJanelaOrigem, larguraJanelaDestino, alturaJanelaDestino);
                int overLapDestino = calcularOverlapJanelas(janelaDestino, janelaOrigem, larguraJanelaDestino, alturaJanelaDestino, larguraJanelaOrigem, alturaJanelaOrigem);

                // (sobreposição * visibilidade) da origem vezes (sobreposição * visibilidade) do destino
                int orig = (int) (overLapOrigem * dentroNaTelaOrig / 100.0f);
                int dest = (int) (overLapDestino * dentroNaTelaDest / 100.0f);

                // Each factor is 0 to 100, so the product is rescaled back to 0 to 100. Any factor
                // of 0 rejects the pair. Only a strictly greater score replaces the best, so ties
                // keep the earliest pair.
                int valorFinal = (int) (orig * dest / 100.0f);

                if(valorFinal > 0) {
                    if(valorFinal > melhorValor) {
                        melhorOrigem = proposicoesA.get(i2);
                        melhorDestino = proposicoesB.get(i);
                        melhorValor = valorFinal;
                    }
                }
            }
        }

        if(melhorOrigem != null && melhorDestino != null) {
            return new float[] {
                    melhorOrigem[0], melhorOrigem[1],
                    melhorDestino[0], melhorDestino[1]
            };
        }
        else {
            // utilizar padrão
            return null;
        }
    }

    /**
     *  Calcula a visibilidade da janela em porcentagem, sendo 100 para totalmente dentro e 0 para fora.
     *        (Retorna a visibilidade da jnaela dentro de 'limiteMin' e 'limiteMax'.
     *
     * @param ponto Centro geométrico da janela
     * @param largura Largura em pixel da janela
     * @param altura Altura em pixel da janela
     * @param limiteMin Menor eixo X, Y
     * @param limiteMax Maior eixo X, Y
     * @return Porcentagem de visibilidade da janela entre os limites.
     */
    public static int calcularVisibilidadeJanela(Point ponto, int largura, int altura, Point limiteMin, Point limiteMax) {
        int xMin = ponto.x - largura / 2;
        int xMax = ponto.x + largura / 2;
        int yMin = ponto.y - altura / 2;
        int yMax = ponto.y + altura / 2;

        // Strict comparisons: a window touching a limit is not counted as fully inside and goes
        // through the partial calculation.
        if (
            xMin > limiteMin.x &&
            xMax < limiteMax.x &&
            yMin > limiteMin.y &&
            yMax < limiteMax.y
        ) {
            return 100;
        }

        int visibleWidth = largura;
        int visibleHeight = altura;

        if (xMin <= limiteMin.x) {
            visibleWidth = largura - (limiteMin.x - xMin);
        }
        if (xMax >= limiteMax.x) {
            visibleWidth = visibleWidth - (xMax - limiteMax.x);
        }

        if (yMin <= limiteMin.y) {
            visibleHeight = altura - (limiteMin.y - yMin);
        }
        if (yMax >= limiteMax.y) {
            visibleHeight = visibleHeight - (yMax - limiteMax.y);
        }

        // Visible area over total area. A 100 px wide window 20 px past the left edge, with full
        // height inside, gives 80. Windows entirely outside give negative values, clamped to 0.
        float aux = (float) visibleWidth / largura * visibleHeight / altura;

        // Garantir que seja 0 o mínimo
        return Math.max((int) (aux * 100), 0);
    }


    /**
     * Calcula o overlap de duas janelas em porcentagem, 100 para nenhuma sobreposição e 0 para sobreposição total.
     *
     * @param a Ponto central da janela A
     * @param b Ponto central da janela B
     * @param largA Largura da janela A
     * @param altA Altura da janela A
     * @param largB Largura da janela B
     * @param altB Altura da janela B
     * @return Porcentagem de sobrepsoisão de a em b
     */
    public static int calcularOverlapJanelas(Point a, Point b, int largA, int altA, int largB, int altB) {
        Point aMin = new Point(a.x - largA / 2, a.y - altA / 2);
        Point aMax = new Point(a.x + largA / 2, a.y + altA / 2);

        Point bMin = new Point(b.x - largB / 2, b.y - altB / 2);
        Point bMax = new Point(b.x + largB / 2, b.y + altB / 2);

        if(!(aMin.x > bMax.x || aMax.x < bMin.x || aMin.y > bMax.y || aMax.y < bMin.y)) {
            // Existe overlap

            float area = (Math.min(aMax.x, bMax.x) - Math.max(aMin.x, bMin.x)) * (Math.min(aMax.y, bMax.y) - Math.max(aMin.y, bMin.y)); // em px^2

            // Normalised by A's area only, so the result is not symmetric. For A 100x50 overlapped
            // by a 20x50 strip: 1000 / 5000 = 0.2, giving 80. Edges that only touch give zero area
            // and so 100.
            float aux = area / (largA * altA); // nornamizando a área entre 0 e 1

            // Invertendo. Quanto maior a área maior o overlap (overlap (0, 1) = aux * 100; 0 para nenhum overlap, 1 para total)
            return Math.max(100 - (int) (aux * 100), 0);
        }
        else {
            // OverLapping nulo
            return 100;
        }
    }

    /**
     * Compara a distância da janela ao marcador A com a distância da janela ao marcador B.
     * Retorna 100 se A estiver mais perto, 99 se as distâncias forem iguais, e um valor menor
     * quanto mais longe A estiver em relação a B (mínimo 0).
     *
     * @param marker   A - Ponto central da janela
     * @param pointA   B - Posição em pixel do marker A
     * @param pointB   C - Posição em pixel do marcker B
     * @param altWindow Largura da janela
     * @param lagWindow Altura da janela
     * @return Porcetagem em que se enconrtra o marcadorA em relação a B
     */
    public static int calcularDistanciaMarcadores(Point marker, Point pointA, Point pointB, int altWindow, int lagWindow) {

        int xMin = marker.x - altWindow / 2;
        int xMax = marker.x + altWindow / 2;
        int yMin = marker.y - lagWindow / 2;
        int yMax = marker.y + lagWindow / 2;

        int xA, yA, xB, yB;
        // Gap from the point to the rectangle on each axis, 0 when the point is inside. a and b
        // are squared distances from the window rectangle. altWindow spans x and lagWindow spans
        // y, matching the caller passing width then height.
        xA = Math.max(xMin - pointA.x, pointA.x - xMax);
        yA = Math.max(yMin - pointA.y, pointA.y - yMax);
        xB = Math.max(xMin - pointB.x, pointB.x - xMax);
        yB = Math.max(yMin - pointB.y, pointB.y - yMax);

        // Vai negativar quando os pontos estiverem dentro
        xA = xA < 0 ? 0 : xA;
        yA = yA < 0 ? 0 : yA;
        xB = xB < 0 ? 0 : xB;
        yB = yB < 0 ? 0 : yB;

        int a = (xA * xA) + (yA * yA);
        int b = (xB * xB) + (yB * yB);

        if (a < b) return 100;
        else if (a == b) return 99;

        // Reached only when a > b, so the ratio exceeds 1 and this is always clamped to 0. The
        // method returns only 100, 99 or 0, and both points inside the window give 99.
        return Math.max((99 - (int) (((float) a / b) * 100)), 0);
    }
}
