package br.com.evtetix.passenger.drivermachine.passageiro;

import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import br.com.evtetix.passenger.drivermachine.MapControllerActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.gps.GPSDataObj;
import br.com.evtetix.passenger.drivermachine.mapa.LatLngInterpolator;
import br.com.evtetix.passenger.drivermachine.obj.GCM.IChatReceiver;
import br.com.evtetix.passenger.drivermachine.obj.GCM.IMessageReceiver;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.evtetix.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.servico.LogDesenhoMarcadorService;
import br.com.evtetix.passenger.drivermachine.util.CrashUtil;
import br.com.evtetix.passenger.drivermachine.util.ISimpleCallback;
import br.com.evtetix.passenger.drivermachine.util.LogCorrida;
import br.com.calnovan.mapa.EnderecoViewManager;
import br.com.calnovan.mapa.RotaManager;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import java.util.ArrayList;
import java.util.List;

// Passenger main screen activity: driver marker animation, map markers and their info-window anchors,
// the GPS accuracy circle and the bottom-sheet map padding.
public class MainPassageiroActivity
    extends MapControllerActivity
    implements IMessageReceiver, IChatReceiver {

  private EnderecoViewManager enderecoViewManager;
  private ConstraintLayout clBottomSheetAcoes;
  private PagamentoPixFragment pagamentoPixFragment;
  private FrameLayout containerMapa;
  private SolicitacaoSetupObj solObj;

  private Marker enderecoMarker;
  private MarkerOptions enderecoMarkerOption;
  private Marker taxiConfirmadoMarker;
  private MarkerOptions taxiConfirmadoMarkerOption;
  private boolean taxiConfirmadoAlinhado;
  private Marker destinoTaxiMarker;
  private MarkerOptions destinoTaxiMarkerOption;
  private Marker destinoPassageiroMarker;
  private Marker destMarkerAndamento;

  private LatLng latLngMotoristaMaisProximo;

  private RotaManager rotaManager;

  List<Marker> listaParadas = new ArrayList<>();

  private int alturaWindowOrigem = 0, larguraWindowOrigem = 0;
  private int alturaWindowDestino = 0, larguraWindowDestino = 0;

  private static class StatusAnimacaoDinamizar {
    public static final int PRONTA = 0, ANIMOU_PARTIDA = 1, ANIMOU_DESTINO = 2, PRONTA_PENDENTE = 3;
  }

  private RelativeLayout layGps;
  private BottomSheetBehavior behaviorAcoes;

  private void atualizarPosicaoCondutor(boolean animarIcone, String origem) {
    if (null != taxiConfirmadoMarkerOption && getGoogleMapController() != null) {
      if (taxiConfirmadoMarker != null) {
        taxiConfirmadoMarker.setVisible(true);
        if (animarIcone) {
          // While the route is in transition the new position is dropped. The marker stays where
          // it is and only the log records it.
          if (!rotaManager.isAnimandoTransicao()) {
            ISimpleCallback callback = new ISimpleCallback<LatLng>() {
              @Override
              public void callback(LatLng latLngAtual) {
                rotaManager.atualizarLinhaReta(getGoogleMapController(), latLngAtual);
              }
            };
            // The callback redraws the straight line at each animated position, so the line
            // follows the moving marker.
            animateMarkerToGB(taxiConfirmadoMarker, taxiConfirmadoMarkerOption.getPosition(), new LatLngInterpolator.LinearFixed(), solObj.getTempoAtualizacaoMillis(), callback);
            String log = taxiConfirmadoMarker.getPosition() + " -> " + taxiConfirmadoMarkerOption.getPosition();
            LogCorrida.getInstance().registrarMensagem(this, "Animando marcador:" + log);
            // A1, A2 and A3 tell the animated, jump and create paths apart in the drawing log.
            LogDesenhoMarcadorService.log(this, solObj.getSolicitacaoID(), taxiConfirmadoMarkerOption.getPosition().latitude, taxiConfirmadoMarkerOption.getPosition().longitude, true, taxiConfirmadoAlinhado, "A1", origem);
          } else {
            LogCorrida.getInstance().registrarMensagem(this, "Ignorando posição, rota em transição: " + taxiConfirmadoMarkerOption.getPosition());
          }
        } else {
          // The pending route animation is cancelled first so it cannot move the marker after this
          // jump.
          rotaManager.cancelarAnimacaoPendente();
          String log = taxiConfirmadoMarker.getPosition() + " -> " + taxiConfirmadoMarkerOption.getPosition();
          taxiConfirmadoMarker.setTag(null);
          taxiConfirmadoMarker.setPosition(taxiConfirmadoMarkerOption.getPosition());
          LogCorrida.getInstance().registrarMensagem(this, "Movendo marcador:" + log);
          LogDesenhoMarcadorService.log(this, solObj.getSolicitacaoID(), taxiConfirmadoMarkerOption.getPosition().latitude, taxiConfirmadoMarkerOption.getPosition().longitude, false, taxiConfirmadoAlinhado,"A2", origem);
        }
        taxiConfirmadoMarker.setTitle(taxiConfirmadoMarkerOption.getTitle());
        taxiConfirmadoMarker.setSnippet(taxiConfirmadoMarkerOption.getSnippet());
      } else if (getGoogleMapController() != null) {
        taxiConfirmadoMarker = getGoogleMapController().addMarker(taxiConfirmadoMarkerOption);
        LogCorrida.getInstance().registrarMensagem(this, "Criando marcador: " + taxiConfirmadoMarker.getPosition());
        LogDesenhoMarcadorService.log(this, solObj.getSolicitacaoID(), taxiConfirmadoMarkerOption.getPosition().latitude, taxiConfirmadoMarkerOption.getPosition().longitude, false, taxiConfirmadoAlinhado,"A3", origem);
      }
      // In the animated path this uses the marker's position before the animation ends; the
      // callback keeps the line updated afterwards.
      rotaManager.atualizarLinhaReta(getGoogleMapController(), taxiConfirmadoMarker.getPosition());
    } else {
      LogCorrida.getInstance().registrarMensagem(this, "Desistindo de animar marcador por conta de nulos - mo:" + (taxiConfirmadoMarkerOption != null ? 1 : 0) + " gmc:" + (getGoogleMapController() != null ? 1 : 0));
    }
  }

  /**
   * Returns null when there is no in-progress destination marker. Otherwise stops come first and
   * the destination last.
   */
  private ArrayList<Marker> obterListaMarcadoresParadas() {
    ArrayList<Marker> list = null;
    if (destMarkerAndamento != null) {
      list = new ArrayList<>();
      list.add(destMarkerAndamento);
      if (listaParadas != null) {
        list.addAll(0, listaParadas);
      }
    }
    return list;
  }

  /**
   * Existing markers are moved and retitled instead of recreated. New ones are added only when the
   * map controller exists, and nothing is removed when an option is null.
   */
  private void desenharMarcadoresEnderecos() {
    if (null != enderecoMarkerOption) {
      if (enderecoMarker != null) {
        enderecoMarker.setPosition(enderecoMarkerOption.getPosition());
        enderecoMarker.setTitle(enderecoMarkerOption.getTitle());
        enderecoMarker.setSnippet(enderecoMarkerOption.getSnippet());
      } else if (getGoogleMapController() != null) {
        enderecoMarker = getGoogleMapController().addMarker(enderecoMarkerOption);
      }
    }

    if (null != destinoTaxiMarkerOption) {
      if (destinoTaxiMarker != null) {
        destinoTaxiMarker.setPosition(destinoTaxiMarkerOption.getPosition());
        destinoTaxiMarker.setTitle(destinoTaxiMarkerOption.getTitle());
        destinoTaxiMarker.setSnippet(destinoTaxiMarkerOption.getSnippet());
      } else if (getGoogleMapController() != null) {
        destinoTaxiMarker = getGoogleMapController().addMarker(destinoTaxiMarkerOption);
      }
    }
  }

  private float[] obterAncorasMarcadores(Marker enderecoMarker, Marker destinoPassageiroMarker, int larguraWindowOrigem, int alturaWindowOrigem, int larguraWindowDestino, int alturaWindowDestino) {
    if (!hasGoogleMapController() || containerMapa == null) {
      return null;
    }
    // A container that has not been laid out yet gives zero size and no usable projection bounds,
    // so no anchors are computed.
    if (containerMapa.getWidth() == 0 || containerMapa.getHeight() == 0) {
      return null;
    }

    Projection projection = getGoogleMapController().getProjection();

    Point originP = projection.toScreenLocation(enderecoMarker.getPosition());
    Point destP = projection.toScreenLocation(destinoPassageiroMarker.getPosition());

    int padHorizontal = 10;
    int screenW = containerMapa.getWidth() - padHorizontal;
    int screenH = containerMapa.getHeight() - mapTopPadding - mapBottomPadding;

    // This only logs; the computation still runs with the non-positive height.
    if (screenH <= 0) {
      CrashUtil.log("Altura do mapa menor ou igual a zero.");
    }

    Point mapEnd = new Point(screenW, screenH);
    Point mapStart = new Point(0, 0);

    // Moves the marker points into the padded map area so they share the origin of
    // mapStart/mapEnd. The x shift is half of padHorizontal, matching the width trimmed from
    // screenW.
    originP.y -= mapTopPadding;
    destP.y -= mapTopPadding;
    originP.x -= padHorizontal / 2;
    destP.x -= padHorizontal / 2;

    int widthMarker = (int) getResources().getDimension(R.dimen.map_dot_marker_size);
    int heightMarker = (int) getResources().getDimension(R.dimen.map_dot_marker_size);

    // Candidate anchors for an info window, grouped by the side of the marker they place it on.
    // Values outside 0..1 put the window beside the marker rather than over it.
    float[][] ancoraJanelas = new float[][]{
        // Lado esquerdo
        {-0.10f, 1.05f}, {-0.10f, 0.90f}, {-0.10f, 0.70f}, {-0.10f, 0.50f}, {-0.10f, 0.30f}, {-0.10f, 0.10f},
        // Cima
        {-0.10f, -0.05f}, {0.15f, -0.05f}, {0.35f, -0.05f}, {0.55f, -0.05f}, {0.75f, -0.05f}, {0.95f, -0.05f},
        // Lado direito
        {1.05f, -0.05f}, {1.05f, 0.10f}, {1.10f, 0.30f}, {1.10f, 0.50f}, {1.10f, 0.70f}, {1.10f, 0.90f}, {1.10f, 1.10f},
        // Lado baixo
        {-0.10f, 1.10f}, {0.70f, 1.80f}, {0.50f, 1.80f}, {0.30f, 1.80f}, {0.10f, 1.80f}
    };

    List<float[]> ancoraOrigem = new ArrayList<>();
    List<float[]> ancoraDestino = new ArrayList<>();

    for (int i = 0; i < ancoraJanelas.length; i++) {
      float fl = ancoraJanelas[i][0];
      float ft = ancoraJanelas[i][1];
      // Turns an anchor into the window's reference point: marker point plus (0.5 - anchor) times
      // window size. For example, anchor {-0.10, 0.50} with a 200 px wide window shifts x by 0.6 *
      // 200 = 120 px.
      float xOrigem = 0.5f - fl;
      float yOrigem = 0.5f - ft;

      Point pontoEsquerdaOrigem = new Point((int) (originP.x + (xOrigem * larguraWindowOrigem)), (int) (originP.y + (yOrigem * alturaWindowOrigem)));
      Point pontoEsquerdaDestino = new Point((int) (destP.x + (xOrigem * larguraWindowDestino)), (int) (destP.y + (yOrigem * alturaWindowDestino)));

      int overlapOrigem = (int) (EstimativasCategoriasActivity.calcularOverlapJanelas(pontoEsquerdaOrigem, destP, larguraWindowOrigem, alturaWindowOrigem, widthMarker, heightMarker));
      int proximidadeOrigem = (int) (EstimativasCategoriasActivity.calcularDistanciaMarcadores(pontoEsquerdaOrigem, originP, destP, larguraWindowOrigem, alturaWindowOrigem));
      // A candidate is kept only when both helper scores are exactly 100. Anything less drops it
      // for this marker.
      if (overlapOrigem == 100 && proximidadeOrigem == 100) {
        ancoraOrigem.add(ancoraJanelas[i]);
      }

      int overlapDestino = (int) (EstimativasCategoriasActivity.calcularOverlapJanelas(pontoEsquerdaDestino, originP, larguraWindowDestino, alturaWindowDestino, widthMarker, heightMarker));
      int proximidadeDestino = (int) (EstimativasCategoriasActivity.calcularDistanciaMarcadores(pontoEsquerdaDestino, destP, originP, larguraWindowDestino, alturaWindowDestino));
      if (overlapDestino == 100 && proximidadeDestino == 100) {
        ancoraDestino.add(ancoraJanelas[i]);
      }
    }

    float[] melhorAncoraOrigem = null, melhorAncoraDestino = null;
    int maiorPontuacao = 0;
    // Tries every pair of surviving origin and destination anchors. Destination is the outer loop,
    // so on equal scores the first pair found stays.
    for (int iAncoraDestino = 0; iAncoraDestino < ancoraDestino.size(); iAncoraDestino++) {
      for (int iAncoraOrigem = 0; iAncoraOrigem < ancoraOrigem.size(); iAncoraOrigem++) {
        float ox = 0.5f - ancoraOrigem.get(iAncoraOrigem)[0];
        float oy = 0.5f - ancoraOrigem.get(iAncoraOrigem)[1];
        float dx = 0.5f - ancoraDestino.get(iAncoraDestino)[0];
        float dy = 0.5f - ancoraDestino.get(iAncoraDestino)[1];
        Point pe = new Point((int) (originP.x + (ox * larguraWindowOrigem)), (int) (originP.y + (oy * alturaWindowOrigem)));
        Point De = new Point((int) (destP.x + (dx * larguraWindowDestino)), (int) (destP.y + (dy * alturaWindowDestino)));

        int ge = (int) (EstimativasCategoriasActivity.calcularVisibilidadeJanela(pe, larguraWindowOrigem, alturaWindowOrigem, mapStart, mapEnd));
        // Each window's overlap score is scaled by how visible it is inside mapStart..mapEnd. For
        // example, overlap 100 and visibility 80 gives 80.
        int ed = (int) (EstimativasCategoriasActivity.calcularOverlapJanelas(pe, De, larguraWindowOrigem, alturaWindowOrigem, larguraWindowDestino, alturaWindowDestino) * ge / 100.0f);
        int gd = (int) (EstimativasCategoriasActivity.calcularVisibilidadeJanela(De, larguraWindowDestino, alturaWindowDestino, mapStart, mapEnd));
        int de = (int) (EstimativasCategoriasActivity.calcularOverlapJanelas(De, pe, larguraWindowDestino, alturaWindowDestino, larguraWindowOrigem, alturaWindowOrigem) * gd / 100.0f);
        // The pair score multiplies both sides on the same 100 scale. For example, 80 and 50 give
        // 40; int truncation can round small products down to 0.
        int er = (int) (ed * de / 100.0f);

        // A pair scoring 0 is never chosen, so if every pair scores 0 the method returns null and
        // callers fall back to fixed anchors.
        if (er > 0 && er > maiorPontuacao) {
          maiorPontuacao = er;
          melhorAncoraOrigem = ancoraOrigem.get(iAncoraOrigem);
          melhorAncoraDestino = ancoraDestino.get(iAncoraDestino);
        }
      }
    }
    if (melhorAncoraOrigem != null && melhorAncoraDestino != null) {
      return new float[]{melhorAncoraOrigem[0], melhorAncoraOrigem[1], melhorAncoraDestino[0], melhorAncoraDestino[1]};
    }
    return null;
  }

  private void configurarAncorasMarcadores() {
    if (hasGoogleMapController() && enderecoMarker != null && enderecoViewManager != null) {
      boolean ancorasConfiguradas = false;
      if (destinoPassageiroMarker != null && null != solObj.getEndereco_desejado() && null != solObj.getEndereco_desejado().getLatLng()
          && alturaWindowOrigem > 0 && alturaWindowDestino > 0) {
        float[] ancoras = obterAncorasMarcadores(enderecoMarker, destinoPassageiroMarker, larguraWindowOrigem, alturaWindowOrigem, larguraWindowDestino, alturaWindowDestino);
        if (ancoras != null) {
          enderecoViewManager.setAncoraJanela(enderecoMarker, ancoras[0], ancoras[1], true);
          enderecoViewManager.setAncoraJanela(destinoPassageiroMarker, ancoras[2], ancoras[3], true);
          ancorasConfiguradas = true;
        }
      }
      if (!ancorasConfiguradas) {
        float ancoraX;
        float ancoraY;
        boolean endereco1Enderecos2 = solObj.getEndereco().getLatLng() != null && solObj.getEndereco_desejado().getLatLng() != null;
        if (enderecoMarker != null) {
          if (destinoPassageiroMarker != null && endereco1Enderecos2) {
            // Fallback: the origin window's anchor flips on which side of the origin the
            // destination lies, by longitude for x and latitude for y.
            ancoraX = solObj.getEndereco_desejado().getLng() < solObj.getEndereco().getLng() ? 0.45f : 0.55f;
            ancoraY = solObj.getEndereco_desejado().getLat() < solObj.getEndereco().getLat() ? 1.70f : -0.70000005f;
          } else if (latLngMotoristaMaisProximo != null && solObj.getEndereco().getLatLng() != null) {
            ancoraX = latLngMotoristaMaisProximo.longitude < solObj.getEndereco().getLng() ? 0.45f : 0.55f;
            ancoraY = latLngMotoristaMaisProximo.latitude < solObj.getEndereco().getLat() ? 1.70f : -0.70000005f;
          } else {
            ancoraX = -0.05f;
            ancoraY = 0.5f;
          }
          enderecoViewManager.setAncoraJanela(enderecoMarker, ancoraX, ancoraY, true);
        }
        if (destinoPassageiroMarker != null) {
          if (enderecoMarker != null && endereco1Enderecos2) {
            // The comparisons are mirrored from the origin case, so the two windows take opposite
            // anchors.
            ancoraX = solObj.getEndereco().getLng() < solObj.getEndereco_desejado().getLng() ? 0.45f : 0.55f;
            ancoraY = solObj.getEndereco().getLat() < solObj.getEndereco_desejado().getLat() ? 1.70f : -0.70000005f;
          } else {
            ancoraX = 0.55f;
            ancoraY = -0.70000005f;
          }
          enderecoViewManager.setAncoraJanela(destinoPassageiroMarker, ancoraX, ancoraY, true);
        }
      }
    }
  }


  private Runnable animarPrecisaoGpsRunnable;
  private Circle circleLocalAtual;

  @Override
  public void measurementTaken(GPSDataObj dados, boolean validarMovimento) {
    super.measurementTaken(dados, validarMovimento);

    if (hasGoogleMapController() && circleLocalAtual != null) {
      // Drops any step still queued from the previous reading, so only one radius animation runs
      // at a time.
      handler.removeCallbacks(animarPrecisaoGpsRunnable);

      double targetRadius = dados.getAcuracia();
      // The radius moves in about 30 equal steps, posted every 16 ms. For example, going from 10
      // to 40 gives a step of 1 and takes 30 ticks. When the radius already equals the target, the
      // step is 0 and the first tick just sets it.
      double velocity = Math.abs(targetRadius - circleLocalAtual.getRadius()) / 30d;

      animarPrecisaoGpsRunnable =
          new Runnable() {
            @Override
            public void run() {
              if (circleLocalAtual == null) return;

              double currentRadius = circleLocalAtual.getRadius();
              double diff = Math.abs(currentRadius - targetRadius);

              if (diff <= velocity) {
                circleLocalAtual.setRadius(targetRadius);
              } else {
                double newRadius = currentRadius < targetRadius ? currentRadius + velocity : currentRadius - velocity;
                circleLocalAtual.setRadius(newRadius);
                // Reposts through the field, which holds this runnable until the next reading
                // replaces it.
                handler.postDelayed(animarPrecisaoGpsRunnable, 16);
              }
            }
          };
      handler.post(animarPrecisaoGpsRunnable);
    }
  }

  private void exibirCirculoLocalAtual(LatLng localizacaoAtual) {
    if (circleLocalAtual == null) {
      CircleOptions options =
          new CircleOptions()
              .center(localizacaoAtual)
              .radius(0d)
              .fillColor(ContextCompat.getColor(this, R.color.azul_marcador_local_transparente))
              .strokeWidth(2f)
              .strokeColor(ContextCompat.getColor(this, R.color.azul_marcador_local));

      circleLocalAtual = getGoogleMapController().addCircle(options);
    } else {
      circleLocalAtual.setCenter(localizacaoAtual);
    }
  }

  @Override
  public void updateMapPadding(int topPadding) {
    if (clBottomSheetAcoes.getVisibility() == View.VISIBLE) {
      // A topPadding of 0 or less means the bottom sheet's own height is used as the occupied
      // height.
      int alturaOcupada = (topPadding <= 0 ? clBottomSheetAcoes.getHeight() : topPadding) + getAlturaLayGps();
      int areaVisivelMapa = getAreaVisivelMapa();

      // When the sheet plus the GPS button would not fit, the button is hidden and the padding is
      // capped 20dp below the visible map height.
      if (alturaOcupada > areaVisivelMapa) {
        layGps.setVisibility(View.GONE);
        topPadding = areaVisivelMapa - (int) (getResources().getDimension(R.dimen.dimen_20dp)) ;
      } else {
        // While the sheet is being dragged or settling its height is not final, so GPS visibility
        // is only rechecked once it is still, after 200 ms.
        if (BottomSheetBehavior.STATE_DRAGGING != behaviorAcoes.getState()
            && BottomSheetBehavior.STATE_SETTLING != behaviorAcoes.getState()) {
          handler.postDelayed(
              () -> {
                int aSomar = getAlturaLayGps() + (clBottomSheetAcoes.getHeight());
                int areaVisivelAtual = getAreaVisivelMapa();
                aSomar = areaVisivelAtual - aSomar;
                // The GPS button is shown again only if more than 20dp of map stays free under it.
                if (aSomar > ((int)getResources().getDimension(R.dimen.dimen_20dp))) {
                  layGps.setVisibility(View.VISIBLE);
                } else {
                  layGps.setVisibility(View.GONE);
                }
              },
              200);
        }
      }
    } else {
      layGps.setVisibility(View.VISIBLE);
    }
    // While a Pix payment is awaited with its fragment visible, the map gets no padding at all.
    if (pagamentoPixFragment != null && pagamentoPixFragment.isVisible() && StatusSolicitacaoEnum.isAguardandoPagamento(this)) {
      super.updateMapPadding(0, 0);
    } else {
      super.updateMapPadding(topPadding);
    }
  }

  private int getAreaVisivelMapa() {
    // Height of the main content below the header space.
    return findViewById(R.id.main_content).getHeight() - findViewById(R.id.layHeaderSpace).getHeight();
  }

  private int getAlturaLayGps() {
    return (int) (layGps.getHeight() + getResources().getDimension(R.dimen.dimen_12dp));
  }

  @Override
  protected void doCalculadoraPressed() {}

  interface IModalPopup {
    void onViewAdded(View view);
  }
}
