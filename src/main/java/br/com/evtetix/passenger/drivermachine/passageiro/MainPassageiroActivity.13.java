package br.com.evtetix.passenger.drivermachine.passageiro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.transition.Slide;
import androidx.transition.TransitionManager;
import br.com.evtetix.passenger.drivermachine.MapControllerActivity;
import br.com.evtetix.passenger.drivermachine.NPSReviewModalActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.GCM.IChatReceiver;
import br.com.evtetix.passenger.drivermachine.obj.GCM.IMessageReceiver;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.evtetix.passenger.drivermachine.obj.json.EnviarAvaliacaoNPSObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteHistoricoObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.evtetix.passenger.drivermachine.servico.EnviarAvaliacaoNPSService;
import br.com.evtetix.passenger.drivermachine.servico.RegistrarAcaoAppReviewService;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;
import br.com.evtetix.passenger.drivermachine.util.EnderecoUtil;
import br.com.evtetix.passenger.drivermachine.util.Util;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.Serializable;
import java.util.LinkedList;

public class MainPassageiroActivity extends MapControllerActivity implements IMessageReceiver, IChatReceiver {
    
    /**
     * Set when the NPS popup opens. It decides what fecharModalPopup records.
     */
    private boolean isNPSAberto = false;
    private AlertDialog dialogCobrancaPendente;

    private ConstraintLayout clBottomSheetAcoes;
    private CoordinatorLayout coordAguardandoAceite;

    private BottomSheetBehavior behaviorAcoes;
    private BottomSheetBehavior behaviorAguardandoAceite;

    private int alturaAtualMinimizada;

    private RelativeLayout layLocationContent;
    private Button[] npsDigits;

    private ConstraintLayout clTelaEscura;
    private RelativeLayout layCancelamentoButton;
    private ImageButton imgCancelarSolicitacao;

    private SolicitacaoSetupObj solObj;

    private ClienteSetupObj clienteObj;

    private EnderecoObj objEnderecoOrigem;

    private ImageView imgSugestaoPrimaria;
    private ImageView imgSugestaoSecundaria;
    private View viewSugestaoSeparator;



    private RelativeLayout laySugestaoPrimaria;
    private RelativeLayout laySugestaoSecundaria;

    private AppCompatTextView txtSugestaoPrimariaEndereco;
    private AppCompatTextView txtSugestaoPrimariaComplemento;


    private AppCompatTextView txtSugestaoSecundariaEndereco;
    private AppCompatTextView txtSugestaoSecundariaComplemento;

    /**
     * Refreshes the two address-suggestion rows from the client history near the origin. With no
     * origin set, both rows and the separator are hidden.
     */
    private void updateSugestoes() {
        ClienteHistoricoObj.HistoricoEndereco primario = null;
        ClienteHistoricoObj.HistoricoEndereco secundario = null;

        ClienteHistoricoObj obj = ClienteHistoricoObj.getInstance(this);

        if(objEnderecoOrigem != null) {
            // Only the first two entries of the returned list are used. Fewer than two simply hide
            // the matching rows, and a null list is handled the same as an empty one.
            LinkedList<ClienteHistoricoObj.HistoricoEndereco> enderecos = obj.getSugestoesEndereco(this, objEnderecoOrigem.getLatLng(), 100, 50);
            if(enderecos != null && enderecos.size() > 0) {
                primario = enderecos.get(0);
            }
            if(enderecos != null && enderecos.size() > 1) {
                secundario = enderecos.get(1);
            }
        }

        if(primario == null) {
            laySugestaoPrimaria.setVisibility(View.GONE);
        } else {
            laySugestaoPrimaria.setVisibility(View.VISIBLE);

            txtSugestaoPrimariaEndereco.setText(primario.getEnderecoPrincipal());
            txtSugestaoPrimariaComplemento.setText(primario.getEnderecoComplemento());

            // The history entry rides on the row's tag, so it is available wherever the row is
            // later read.
            laySugestaoPrimaria.setTag(primario);

            imgSugestaoPrimaria.setImageResource(R.drawable.ic_relogio);
        }


        // The separator is shown only when a second suggestion exists. With one suggestion there
        // is nothing to separate.
        if(secundario == null) {
            viewSugestaoSeparator.setVisibility(View.GONE);

            laySugestaoSecundaria.setVisibility(View.GONE);    
        } else {
            viewSugestaoSeparator.setVisibility(View.VISIBLE);
            laySugestaoSecundaria.setVisibility(View.VISIBLE);

            txtSugestaoSecundariaEndereco.setText(secundario.getEnderecoPrincipal());
            txtSugestaoSecundariaComplemento.setText(secundario.getEnderecoComplemento());

            laySugestaoSecundaria.setTag(secundario);

            imgSugestaoSecundaria.setImageResource(R.drawable.ic_relogio);
        }
    }


    /**
     * The visibility guard is checked when the method is called, but the view only becomes visible
     * 300 ms later, inside the posted runnable.
     */
    private void enableEnderecosButtons(boolean animar) {
        if(layAcoes.getVisibility() == View.VISIBLE) {
            return;
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                layAcoes.setVisibility(View.VISIBLE);

                clBottomSheetAcoes.setVisibility(View.VISIBLE);

                coordAguardandoAceite.setVisibility(View.GONE);
                clTelaEscura.setVisibility(View.GONE);

                imgCancelarSolicitacao.setVisibility(View.GONE);

                // The GPS button is revealed only while the action sheet is at rest. During a drag
                // or settle it stays as it was.
                if (BottomSheetBehavior.STATE_DRAGGING != behaviorAcoes.getState() && BottomSheetBehavior.STATE_SETTLING != behaviorAcoes.getState()) {
                    layGps.setVisibility(View.VISIBLE);
                }

                if(animar) {
                    Animation animation = AnimationUtils.loadAnimation(MainPassageiroActivity.this, R.anim.anim_slide_up);
                    animation.setInterpolator(new AccelerateDecelerateInterpolator());
                    animation.setDuration(700);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Pending items are checked only on the animated path, once the
                            // slide-up has finished.
                            verificarPendentes();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    layAcoes.startAnimation(animation);

                    // An expanded sheet pads the map by the full sheet height. Otherwise the
                    // padding is the minimized height plus the tab bar.
                    boolean animarCamera = false;
                    if(BottomSheetBehavior.STATE_EXPANDED == behaviorAcoes.getState()) {
                        animarCamera = true;
                    }

                    updateMapPadding(animarCamera ? getBottomSheetHeight() : alturaAtualMinimizada + clTabBar.getHeight());

                    if(!StatusSolicitacaoEnum.isSolicitacaoAtiva(MainPassageiroActivity.this)) {
                        updateCameraOnRefresh(true, true);
                    }
                } else {
                    updateMapPadding(getBottomSheetHeight());
                }


                updateCameraOnRefresh(true, true);
            }
        }, 300);
    }

    /**
     * With animation, GONE is applied after 700 ms, matching the slide duration, so the view stays
     * visible while it slides out. The map padding is updated right away in both paths.
     */
    private void disableEnderecosButtons(boolean animar) {
        if(layAcoes.getVisibility() == View.GONE) {
            return;
        }

        if(animar) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_slide_down);

            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setDuration(700);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    layAcoes.setVisibility(View.GONE);
                }
            }, 700);
            layAcoes.startAnimation(animation);
        } else {
            layAcoes.setVisibility(View.GONE);
        }

        updateMapPadding(getBottomSheetHeight());
    }

    /**
     * Consulted only when the NPS popup is not the one being closed.
     */
    private boolean registrarAcao = true;

    /**
     * The map padding is first set to the button's own height. The posted call then runs after the
     * pending layout pass and switches to the bottom-sheet height. Right after leaving GONE, the
     * measured height may still be 0.
     */
    private void enableCancelamentoButton(boolean animar) {
        if(layCancelamentoButton.getVisibility() == View.VISIBLE) {
            return;
        }

        layCancelamentoButton.setVisibility(View.VISIBLE);

        updateMapPadding(layCancelamentoButton.getHeight());

        if(animar) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_fade_in);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setDuration(300);
            layCancelamentoButton.startAnimation(animation);
        }

        handler.post(() -> updateMapPadding(getBottomSheetHeight()));
    }

    /**
     * The padding drops to 0 immediately, while GONE waits 300 ms for the fade-out to finish.
     */
    private void disableCancelamentoButton(boolean animar) {
        if(layCancelamentoButton.getVisibility() == View.GONE) {
            return;
        }

        if(animar) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setDuration(300);
            updateMapPadding(0);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    layCancelamentoButton.setVisibility(View.GONE);
                }
            }, 300);

            layCancelamentoButton.startAnimation(animation);
        } else {
            layCancelamentoButton.setVisibility(View.GONE);
            updateMapPadding(0);
        }
    }

    /**
     * Like the address buttons, this is delayed 300 ms, and the visibility guard only sees the
     * state at call time.
     */
    private void enableInfoCorrida(boolean animar) {
        if(layLocationContent.getVisibility() == View.VISIBLE) {
            return;
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                layLocationContent.setVisibility(View.VISIBLE);

                if(animar) {
                    Animation animation = AnimationUtils.loadAnimation(MainPassageiroActivity.this, R.anim.anim_slide_up);
                    animation.setInterpolator(new AccelerateDecelerateInterpolator());
                    animation.setDuration(700);
                    updateMapPadding(layLocationContent.getHeight());
                    layLocationContent.startAnimation(animation);
                } else {
                    updateMapPadding(layLocationContent.getHeight());
                }
            }
        }, 300);
    }

    private void disableInfoCorrida(boolean animar) {
        if(layLocationContent.getVisibility() == View.GONE) {
            return;
        }

        if(animar) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_slide_down);

            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setDuration(700);
            updateMapPadding(getBottomSheetHeight());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    layLocationContent.setVisibility(View.GONE);
                }
            }, 700);

            layLocationContent.startAnimation(animation);
        } else {
            layLocationContent.setVisibility(View.GONE);

            updateMapPadding(getBottomSheetHeight());
        }
    }

    /**
     * The sheet is hidden first so that the Slide transition sees a GONE-to-VISIBLE change and
     * animates it.
     */
    private void animarBottomSheetAguardandoAceite() {
        //Avisa que estou aguardando alguma ação do motorista
        coordAguardandoAceite.setVisibility(View.GONE);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Slide slideTransition = new Slide(Gravity.BOTTOM);
                slideTransition.setDuration(700);
                TransitionManager.beginDelayedTransition(layRoot, slideTransition);
                coordAguardandoAceite.setVisibility(View.VISIBLE);

                // The map padding follows the peek height, because the sheet is forced to
                // collapsed.
                behaviorAguardandoAceite.setState(BottomSheetBehavior.STATE_COLLAPSED);
                updateMapPadding(behaviorAguardandoAceite.getPeekHeight());

                // Aguarda o fim da transição de 700 ms antes de ajustar a câmera
                handler.postDelayed(() -> setupDefaultCamera(true), 701);
            }
        }, 300);
    }


    private void atualizarNovaMensagemAlert() {
        if(solObj != null && solObj.temConversaNaoLida()) {
            imgNovaMensagem.setVisibility(View.VISIBLE);
        } else {
            imgNovaMensagem.setVisibility(View.GONE);
        }
    }

    /**
     * An address counts as a favorite when the lookup returns a non-empty value.
     */
    private boolean isFavorite(EnderecoObj enderecoObj) {
        return !Util.ehVazio(EnderecoUtil.isMeuEndereco(this, enderecoObj));
    }

    /**
     * Revalida as informações do CPF, caso seja necessário, um popup é apresentado para coletar esta informação.
     * Também interrompe a solicitação quando há cobrança pendente.
     * @return true - continua o processo de solicitação, false - processo é interrompido
     */
    private boolean validarInicioSolicitacao(Runnable runnable) {
        if(clienteObj.getExigirCpfPassageiroExistente() && Util.ehVazio(clienteObj.getCpf())) {
            mostrarDialogoCpf(null, runnable);
            return false;
        }

        if(clienteObj.getPossui_cobranca_pendente()) {
            // The notice is not shown again while an earlier one is still on screen. The runnable
            // is posted only after the user answers it.
            if(dialogCobrancaPendente == null || !dialogCobrancaPendente.isShowing()) {
                dialogCobrancaPendente = Util.showMessageAviso(MainPassageiroActivity.this, R.string.cobranca_solicitacao_pendente, new ICallback() {
                    @Override
                    public void callback(String status, Serializable obj) {
                        handler.post(runnable);
                    }
                });
            }
            return false;
        }

        return true;
    }


    /**
     * Receives the inflated root after it has been attached to the popup content, so lookups
     * inside it already succeed.
     */
    interface IModalPopup {
        public void onViewAdded(View view);
    }

    /**
     * Previous content is always replaced. The fade-in runs only when the popup was hidden; if it
     * was already visible, only the content and title change.
     */
    private void apresentarModalPopup(final int tituloResId, final int layoutViewId, final IModalPopup iModalPopup, Boolean animar) {

        View root = View.inflate(this, layoutViewId, null);

        layPopupContent.removeAllViews();
        layPopupContent.addView(root);

        iModalPopup.onViewAdded(root);

        layPopupTitle.setText(getResources().getString(tituloResId));

        if(layPopup.getVisibility() == View.GONE || layPopup.getVisibility() == View.INVISIBLE) {
            // Alpha starts at 0 so the fade animates from transparent.
            layPopup.setAlpha(0f);
            layPopup.setVisibility(View.VISIBLE);

            //Aplica a animação
            if(animar) {
                layPopup.animate()
                        .alpha(1f)
                        .setDuration(300)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                            }
                        });
            }
        }

        layPopupContent.setVisibility(View.VISIBLE);
    }

    private void fecharModalPopup(Boolean animar) {
        // While the NPS invite is open, closing it sends a refusal instead of recording a regular
        // close action. The refusal is skipped when there is no client id.
        if(isNPSAberto) {
            //Usuário fechou o popup, registra a negação
            if(!Util.ehVazio(clienteObj.getClienteID())) {
                EnviarAvaliacaoNPSObj json = new EnviarAvaliacaoNPSObj();
                json.setCliente_id(clienteObj.getClienteID());
                json.setNegado(true);
                EnviarAvaliacaoNPSService service = new EnviarAvaliacaoNPSService(this, null);
                service.setShowError(false);
                service.enviar(json);
            }
        } else if(registrarAcao) {
            registrarAcao(RegistrarAcaoAppReviewService.ACOES.FECHAR, false, null, null); 
        }

        if(animar) {
            layPopup.animate()
                    .alpha(0f)
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            layPopup.setVisibility(View.GONE);
                            // Alpha is reset to 0 so the next fade-in starts from transparent.
                            layPopup.setAlpha(0f);
                        }
                    });
        } else {
            layPopup.setVisibility(View.GONE);
        }
    }

    /**
     * Shows an NPS keypad with 11 buttons, scores 0 to 10. The selected score is passed to
     * NPSReviewModalActivity with request code 2.
     */
    private void apresentarNPSReviewPopup() {
        isNPSAberto = true;

        apresentarModalPopup(R.string.nps_convite, R.layout.teclado_numerico_avaliacao, new IModalPopup() {
            @Override
            public void onViewAdded(View view) {

                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

                View npsTecladoLayout = findViewById(R.id.layTecladoNumericoAvaliacao);

                // The keypad stays invisible until the button widths are computed, so it never
                // appears at its initial size.
                npsTecladoLayout.setVisibility(View.INVISIBLE);

                // The top and bottom padding of 15 dp and 20 dp are converted to pixels. At
                // density 2.0 this gives 30 px and 40 px.
                npsTecladoLayout.setPadding(0, (int)(15 * displayMetrics.density), 0, (int)(20 * displayMetrics.density));

                //Teclado numerico
                Button b0 = findViewById(R.id.btnTecladoNumericoDigito0);
                Button b1 = findViewById(R.id.btnTecladoNumericoDigito1);
                Button b2 = findViewById(R.id.btnTecladoNumericoDigito2);
                Button b3 = findViewById(R.id.btnTecladoNumericoDigito3);
                Button b4 = findViewById(R.id.btnTecladoNumericoDigito4);
                Button b5 = findViewById(R.id.btnTecladoNumericoDigito5);
                Button b6 = findViewById(R.id.btnTecladoNumericoDigito6);
                Button b7 = findViewById(R.id.btnTecladoNumericoDigito7);
                Button b8 = findViewById(R.id.btnTecladoNumericoDigito8);
                Button b9 = findViewById(R.id.btnTecladoNumericoDigito9);
                Button b10 = findViewById(R.id.btnTecladoNumericoDigito10);

                final View finalTecladoNumerico = npsTecladoLayout;

                npsDigits = new Button[] {b0,b1,b2,b3,b4,b5,b6,b7,b8,b9,b10};

                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tag holds the button's index, which is also its score. This relies
                        // on the setTag loop below having run.
                        int digito = (int)view.getTag();

                        // Selection is exclusive: only the tapped score stays highlighted.
                        for(int i = 0; i < npsDigits.length; i++) {
                            npsDigits[i].setSelected((i == digito));
                        }

                        Intent intent = new Intent(MainPassageiroActivity.this, NPSReviewModalActivity.class);
                        intent.putExtra("NPS_DIGITO_SELECIONADO", digito);

                        startActivityForResult(intent, 2);
                        overridePendingTransition(R.anim.anim_slide_up, R.anim.anim_no_slide);
                    }
                };

                // The loop bound of 11 must match the length of npsDigits, otherwise the array
                // access fails or buttons are left without a tag and listener.
                for(int i = 0; i < 11; i++) {
                    npsDigits[i].setTag(i);

                    npsDigits[i].setOnClickListener(listener);
                }

                // This is deferred until the view has been attached and laid out, so that layout
                // params exist.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        //Calcula o tamanho do botão layout

                        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                        // Example: a 411 dp wide screen gives 411 - 24 - 65 - 50 = 272, and 272 /
                        // 6 = 45.3 dp. At density 2.625 that is 119 px. A 480 dp screen gives 56.8
                        // dp, which is capped at 46.
                        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;

                        dpWidth -= 24;
                        dpWidth -= 65;
                        dpWidth -= 50;

                        dpWidth = dpWidth / 6;

                        // Button width never exceeds 46 dp. There is no lower bound, so a very
                        // narrow screen could make it zero or negative.
                        dpWidth = Math.min(dpWidth, 46);

                        for(Button btn: npsDigits) {
                            ViewGroup.LayoutParams params = btn.getLayoutParams();

                            params.width = (int)(displayMetrics.density * dpWidth);

                            btn.setLayoutParams(params);
                        }

                        finalTecladoNumerico.setVisibility(View.VISIBLE);
                    }
                });
            }
        }, true);
    }

    private RelativeLayout layAcoes;
    private RelativeLayout layGps;
    private ConstraintLayout clTabBar;
    private RelativeLayout layRoot;

    private View layPopup;
    private FrameLayout layPopupContent;
    private TextView layPopupTitle;
}
