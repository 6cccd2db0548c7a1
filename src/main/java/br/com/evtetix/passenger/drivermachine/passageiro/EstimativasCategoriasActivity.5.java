package br.com.evtetix.passenger.drivermachine.passageiro;

import android.animation.Animator;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.Slide;
import androidx.transition.TransitionManager;

import br.com.evtetix.passenger.drivermachine.MapControllerActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.json.CategoriaObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.passageiro.ui.ScrollTravavelLayoutManager;
import br.com.evtetix.passenger.drivermachine.util.StyleUtil;
import br.com.evtetix.passenger.drivermachine.util.Util;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import java.util.Date;

/**
 * Exibe as categorias disponíveis e suas estimativas de valor.
 */
public class EstimativasCategoriasActivity extends MapControllerActivity {

    private int insetStatusBar = 0;

    // layouts
    private ConstraintLayout clRoot;
    private ConstraintLayout clHeader;
    private CoordinatorLayout coordBottomSheet;
    private ConstraintLayout clBottomSheet;
    private ConstraintLayout clAgendamento;

    // components topo
    private ImageButton bsBtnVoltar;
    private TextView txtValoresSujeitosAlteracao;
    private ConstraintLayout clBottomSheetHeader;
    private TextView txtTitleBottomSheet;
    private ConstraintLayout clOpcionais;
    private ConstraintLayout clOpcionaisHeader;
    private View viewSpacingOpcionais;
    private View viewBottomSheetHandler;
    private TextView txtDinamicaAtiva;
    private TextView txtValorPendente;
    private ConstraintLayout clSaldoDisponivel;

    private boolean dinamicaAtiva = false;

    private TextView txtAgendar;
    private ConstraintLayout clGps;
    private ConstraintLayout clSemDestino;

    // components agendamento
    private boolean agendamentoAberto = false;
    private ImageView imgSeletorAgendamento;
    private TextView txtAgora;
    private TextView txtAgendamento;
    private TextView txtDataHoraAgendamento;

    // components alerta pilula
    private ConstraintLayout clAlertaPilula;
    private TextView txtAlertTitle;
    private ImageView imgAlertConfirmar;

    private boolean exibindoAlertaCupom = false;
    private boolean exibindoAlertaFoto = false;

    // botao confirmar
    private Button btnConfirmar;

    // categorias adapter
    private RecyclerView recyclerCategorias;

    // categorias recebidas
    private CategoriaObj[] categorias;

    // fragment confirmar partida
    private ConfirmarPartidaFragment confirmarPartidaFragment;
    private FragmentContainerView containerConfirmarPartida;

    // bottom sheet behavior
    private BottomSheetBehavior bottomSheetBehavior;
    // scroll travavel
    private ScrollTravavelLayoutManager scrollTravavelLayoutManager;

    private NovaSolicitacaoSetupObj novaSetupObj;

    private Float valorPendente;

    private Date dataHoraAgendamento;

    /**
     * Switches the sheet header between the expanded layout (aumentar true) and the collapsed one.
     * Without categories nothing is changed.
     */
    private synchronized void configurarBottomSheetHeader(boolean aumentar){

    if(categorias == null || categorias.length < 1) {
      return;
    }

    int bottomSheetMargin = (int)getResources().getDimension(R.dimen.categorias_margin);
    int margin8dp = (int)getResources().getDimension(R.dimen.dimen_8dp);
    int margin12dp = (int)getResources().getDimension(R.dimen.dimen_12dp);

    bsBtnVoltar.setVisibility(aumentar ? View.VISIBLE:View.GONE);
    clOpcionaisHeader.setVisibility(aumentar ? View.GONE:View.VISIBLE);
    // When collapsed with three or fewer categories, the handle is INVISIBLE rather than GONE, so
    // it still takes up its space in the header.
    viewBottomSheetHandler.setVisibility(aumentar ? View.GONE:(categorias.length <= 3 ? View.INVISIBLE:View.VISIBLE));
    viewSpacingOpcionais.setVisibility(aumentar ? View.VISIBLE:View.GONE);
    clOpcionais.setVisibility(aumentar ? View.VISIBLE:View.GONE);

    if(aumentar) {
      // The expanded sheet reaches the top of the screen, so the status bar inset is added to the
      // top padding to keep the header below it.
      clBottomSheetHeader.setPadding(bottomSheetMargin, bottomSheetMargin + insetStatusBar, bottomSheetMargin, margin12dp);
      txtValoresSujeitosAlteracao.setVisibility(View.GONE);
    } else {
      clBottomSheetHeader.setPadding(bottomSheetMargin, margin8dp, bottomSheetMargin, (int)getResources().getDimension(R.dimen.dimen_8dp));
      configurarValoresSujeitosAlteracao();
    }

    // title bottom sheet
    txtTitleBottomSheet.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(aumentar ? R.dimen.modal_header_title_size:R.dimen.categoria_main_text_size));
    txtTitleBottomSheet.setPadding(0,0,0,aumentar ? 0:(int)getResources().getDimension(R.dimen.dimen_4dp));

    if(categorias.length == 1) {
      txtTitleBottomSheet.setText(R.string.confirmeSuaViagem);
    } else {
      txtTitleBottomSheet.setText((aumentar ? R.string.escolhaSuaViagem:R.string.escolhaTipoViagem));
    }

    // The confirm button is only toggled while the fragments are hidden; otherwise its current
    // visibility is kept.
    if(isFragmentosEscondidos()) {
      btnConfirmar.setVisibility(aumentar ? View.GONE:View.VISIBLE);
    }

    // List scrolling is allowed only when expanded. The list always returns to the first item, so
    // the collapsed sheet shows the top categories.
    scrollTravavelLayoutManager.setScrollAtivoY(aumentar);
    recyclerCategorias.setNestedScrollingEnabled(aumentar);

    scrollTravavelLayoutManager.scrollToPositionWithOffset(0,0);

    clBottomSheet.setPadding(0,0,0,aumentar ? (int)getResources().getDimension(R.dimen.categorias_bottom_sheet_padding_expandida):0);

  }

    private void configurarSaldoDisponivel(boolean exibir) {
      int expectedVisibility = exibir ? View.VISIBLE:View.GONE;

      // Returns early when the visibility already matches, so the margins below are only
      // recomputed when the balance row actually appears or disappears.
      if(clSaldoDisponivel.getVisibility() == expectedVisibility) {
          return;
    }

    clSaldoDisponivel.setVisibility(expectedVisibility);

    ConstraintLayout.LayoutParams bottomSheetLp, dinamicaAtivaLp, valorPendenteLp;

    bottomSheetLp = (ConstraintLayout.LayoutParams)coordBottomSheet.getLayoutParams();
    dinamicaAtivaLp = (ConstraintLayout.LayoutParams)txtDinamicaAtiva.getLayoutParams();
    valorPendenteLp = (ConstraintLayout.LayoutParams)txtValorPendente.getLayoutParams();

    // The same bottom margin goes to the sheet and to both alert labels, so they move up together
    // when the balance row is shown.
    int bottomMargin = (int)getResources().getDimension(exibir ? R.dimen.categorias_bottom_sheet_margin_com_saldo_creditos:R.dimen.categorias_bottom_sheet_margin);

    bottomSheetLp.bottomMargin = bottomMargin;
    dinamicaAtivaLp.bottomMargin = bottomMargin;
    valorPendenteLp.bottomMargin = bottomMargin;

  }

  private synchronized void configurarJanelaAgendamento(boolean abrir, boolean agendar) {
    this.configurarJanelaAgendamento(abrir, agendar, false);
  }

  /**
   * Opens or closes the scheduling panel. agendar selects which of the two options, now or
   * scheduled, is highlighted.
   */
  private synchronized void configurarJanelaAgendamento(boolean abrir, boolean agendar, boolean somentePraAgendamento) {

      agendamentoAberto = abrir;

      clBottomSheet.setVisibility(abrir ? View.GONE:View.VISIBLE);
      btnConfirmar.setVisibility(abrir ? View.INVISIBLE:View.VISIBLE);

      androidx.transition.Transition t = new Slide(Gravity.BOTTOM);
      t.setDuration(400);
      t.addTarget(clAgendamento);

      // beginDelayedTransition must run before the visibility change so that the change animates
      // as a 400 ms slide from the bottom.
      TransitionManager.beginDelayedTransition(clRoot, t);
      clAgendamento.setVisibility(abrir ? View.VISIBLE:View.GONE);

      txtAgora.setTypeface(ResourcesCompat.getFont(this, (agendar ? R.font.source_sans_pro:R.font.source_sans_pro_semibold)));
      txtAgendar.setTypeface(ResourcesCompat.getFont(this, (agendar ? R.font.source_sans_pro_semibold:R.font.source_sans_pro)));

      // A contrast below 1.75 against white means the primary color is too light for white text,
      // so black is used on the selected option as well.
      double contrast = ColorUtils.calculateContrast(StyleUtil.getThemeColorPrimary(this), Color.WHITE);
      boolean primaryColorMuitoClara = contrast < 1.75;
      txtAgora.setTextColor(ContextCompat.getColor(this, (!agendar && !primaryColorMuitoClara ? R.color.white:R.color.solid_black)));
      txtAgendar.setTextColor(ContextCompat.getColor(this, ((agendar && !primaryColorMuitoClara) ? R.color.white:R.color.solid_black)));
      // The selector moves by its own width to sit under the scheduled option. Before layout the
      // width is 0, so it does not move.
      imgSeletorAgendamento.animate().translationX(agendar ? imgSeletorAgendamento.getWidth() : 0);

      // Only the option that is not currently selected is clickable.
      txtAgora.setClickable(agendar);
      txtAgendar.setClickable(!agendar);

      configurarViewDinamicaAtiva(!abrir);
      configurarViewValorPendente(!abrir);

      // The two label calls above can leave the labels visible, so they are hidden explicitly
      // while the panel is open.
      if(abrir) {
        txtDinamicaAtiva.setVisibility(View.GONE);
        txtValorPendente.setVisibility(View.GONE);

        txtAgendamento.setText(somentePraAgendamento ? R.string.categoria_somente_agendamento:R.string.agendar_viagem);
      }

      if(agendar && dataHoraAgendamento != null) {
          txtDataHoraAgendamento.setVisibility(View.VISIBLE);
          txtDataHoraAgendamento.setText(Util.getDataSemanaDiaMesHora(this, dataHoraAgendamento));
      } else {
          txtDataHoraAgendamento.setVisibility(View.GONE);
      }

      clHeader.setVisibility(abrir ? View.INVISIBLE:View.VISIBLE);
      clGps.setVisibility(abrir ? View.INVISIBLE:View.VISIBLE);
      // The no-destination notice is shown only when the panel is closed and the destination or
      // its LatLng is null.
      clSemDestino.setVisibility(!abrir && (novaSetupObj.getEnderecoDestino() == null || novaSetupObj.getEnderecoDestino().getLatLng() == null) ? View.VISIBLE:View.GONE);

      getGoogleMapController().getUiSettings().setAllGesturesEnabled(!abrir);

      mostrarLocalizando(false);
      configurarExibicaoMarcadores(!abrir);

  }


    /**
     * When atrasado is true, the move is animated over 1000 ms. Otherwise it jumps at once. The
     * pill rises by twice modal_notificacao_alerta.
     */
    private synchronized void configurarExibicaoAlertaPilula(boolean exibir, boolean sucesso, boolean atrasado, boolean cupom) {

      clAlertaPilula.setElevation(getResources().getDimension(R.dimen.dimen_20dp));

      if(atrasado) {
          clAlertaPilula.animate()
                  .translationY(exibir ? (int)(getResources().getDimension(R.dimen.modal_notificacao_alerta)*2f):0f)
                  .setDuration(1000)
                  .setListener(null);
      } else {
          clAlertaPilula.setTranslationY(exibir ? (int)(getResources().getDimension(R.dimen.modal_notificacao_alerta)*2f):0f);
      }

      if(exibir) {

          clHeader.setVisibility(View.GONE);
          clAlertaPilula.setVisibility(View.VISIBLE);

          if(cupom) {

              exibindoAlertaCupom = true;

              txtAlertTitle.setText(sucesso ? R.string.cupomAdicionado:R.string.cupomExcluido);

          } else {

              txtAlertTitle.setText((sucesso ? R.string.fotoAdicionada:R.string.erroAoAdicionarFoto));

          }

          imgAlertConfirmar.setVisibility(sucesso ? View.VISIBLE:View.GONE);
          clAlertaPilula.setBackground(ContextCompat.getDrawable(this, (sucesso ? R.drawable.bg_fundo_arredondado_verde:R.drawable.bg_fundo_arredondado_cinza)));
          // After 3000 ms the pill is hidden again through the delayed path, which fades it out.
          // The cupom value is passed through.
          handler.postDelayed(() -> configurarExibicaoAlertaPilula(false, false, true, cupom), 3000);

      } else {

          if(!atrasado) {

              ocultarAlertaPilula();

          } else {

              // The fade runs only while the pill is visible. Otherwise this call changes nothing
              // more.
              if(clAlertaPilula.getVisibility() == View.VISIBLE) {
                  clAlertaPilula.animate().alpha(0f).setDuration(1000).setListener(new Animator.AnimatorListener() {
                      @Override
                      public void onAnimationStart(Animator animator) {

                      }

                      @Override
                      public void onAnimationEnd(Animator animator) {

                          // The activity may be destroyed during the one-second fade, so the views
                          // are left alone in that case.
                          if(isDestroyed()) { return; }

                          ocultarAlertaPilula();

                      }

                      @Override
                      public void onAnimationCancel(Animator animator) {

                          if(isDestroyed()) { return; }

                          ocultarAlertaPilula();

                      }

                      @Override
                      public void onAnimationRepeat(Animator animator) {

                      }
                  });
              }

          }

      }

  }

    /**
     * Translation and alpha are reset so the next display starts fully opaque from its base
     * position.
     */
    private void ocultarAlertaPilula() {
        exibindoAlertaCupom = false;
        exibindoAlertaFoto = false;

        clHeader.setVisibility(View.VISIBLE);
        clAlertaPilula.setVisibility(View.GONE);
        clAlertaPilula.setTranslationY(0f);
        clAlertaPilula.setAlpha(1f);
    }

  private synchronized void ajustarPosicaoBotoesMapa() {

    // The checks are in priority order: a visible confirm fragment comes first, then the fare or
    // pending-balance labels, then the case with no fragment.
    if(confirmarPartidaFragment != null && confirmarPartidaFragment.isVisible() && (confirmarPartidaFragment.getView() != null) && containerConfirmarPartida.getVisibility() == View.VISIBLE) {

        clGps.animate()
                .translationY(-confirmarPartidaFragment.getView().getHeight());

    } else if(dinamicaAtiva || (valorPendente != null && valorPendente > 0f)) {

        // Example: a peek height of 300 px and a label height of 40 px give a translation of -340
        // px.
        int translationY = -bottomSheetBehavior.getPeekHeight();
        // When both labels apply, the fare label's height is used.
        TextView txtHeight = (dinamicaAtiva ? txtDinamicaAtiva:txtValorPendente);

        translationY -= txtHeight.getHeight();

        clGps.animate().translationY(translationY);

        if(clSemDestino.getVisibility() == View.VISIBLE) {
            clSemDestino.animate().translationY(translationY);
        }

    } else if(confirmarPartidaFragment == null) {

        // When a fragment exists but is hidden and no label applies, the buttons keep their
        // current position.
        clGps.animate().translationY(-bottomSheetBehavior.getPeekHeight());

        if(clSemDestino.getVisibility() == View.VISIBLE) {
            clSemDestino.animate().translationY(-bottomSheetBehavior.getPeekHeight());
        }

    }

  }

}
