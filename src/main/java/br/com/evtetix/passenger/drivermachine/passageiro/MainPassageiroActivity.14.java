package br.com.evtetix.passenger.drivermachine.passageiro;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import br.com.evtetix.passenger.drivermachine.MapControllerActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.GCM.IChatReceiver;
import br.com.evtetix.passenger.drivermachine.obj.GCM.IMessageReceiver;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.InAppAcaoPendenteEnum;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.NPSAcaoPendenteEnum;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.RegistroCorridaEnum;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.TipoPagamentoEnum;
import br.com.evtetix.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.evtetix.passenger.drivermachine.obj.json.EnviarAvaliacaoNPSObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.servico.EnviarAvaliacaoNPSService;
import br.com.evtetix.passenger.drivermachine.servico.RegistrarAcaoAppReviewService;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;
import br.com.evtetix.passenger.drivermachine.util.BitmapDrawableCache;
import br.com.evtetix.passenger.drivermachine.util.IBasicCallback;
import br.com.evtetix.passenger.drivermachine.util.ISimpleCallback;
import br.com.evtetix.passenger.drivermachine.util.Util;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.Serializable;
import java.util.ArrayList;

public class MainPassageiroActivity extends MapControllerActivity implements IMessageReceiver, IChatReceiver {
    private ClienteSetupObj clienteObj;

    private SolicitacaoSetupObj solObj;

    private boolean isPaused = false;

    private boolean registrarAcao = true;

    private BottomSheetBehavior behaviorAcoes;
    private ConstraintLayout clBottomSheetAcoes;
    private ImageButton imgCancelarSolicitacao;
    private RelativeLayout layGps, laySugestaoPrimaria, laySugestaoSecundaria;
    private ConstraintLayout clTabBar, clAnuncio;
    private CoordinatorLayout coordAcoes;

    private BitmapDrawableCache drawableCache;

    private ImageView imgAnuncio;
    private BottomSheetBehavior behaviorAguardandoAceite;
    private CoordinatorLayout coordAguardandoAceite;
    private RelativeLayout layAcoes, layLocationContent;
    private boolean ultimoEstadoMinimizado = false;
    private RelativeLayout layCancelamentoButton;

    private AguardandoAceiteBottomSheetFragment aguardandoAceiteFragment;

    private boolean exibindoAguardandoAceite = false;

    private DadosCorridaBottomSheetFragment dadosCorridaFragment;

    private ConstraintLayout clTelaEscura;

    private PagamentoPixFragment pagamentoPixFragment;
    private Integer ultimoStatusFragmentPix;

    private void verificarInAppAcaoPendenteMostrarPopup() {
        InAppAcaoPendenteEnum inAppAcaoPendenteEnum = clienteObj.getInAppAcaoPendente(this);

        // LIKE or DISLIKE is recorded first. The flag is reset to NONE only inside the Runnable
        // given to registrarAcao, and only a like leads on to the PERGUNTAR_DEPOIS popup. Any
        // other value shows the PERGUNTAR popup directly.
        if (inAppAcaoPendenteEnum == InAppAcaoPendenteEnum.DISLIKE || inAppAcaoPendenteEnum == InAppAcaoPendenteEnum.LIKE) {
            Boolean gostou = inAppAcaoPendenteEnum == InAppAcaoPendenteEnum.LIKE ? Boolean.valueOf(true) : Boolean.valueOf(false);

            registrarAcao(gostou ? RegistrarAcaoAppReviewService.ACOES.GOSTEI : RegistrarAcaoAppReviewService.ACOES.NAO_GOSTEI, false, new Runnable() {
                @Override
                public void run() {
                    clienteObj.setInAppAcaoPendente(MainPassageiroActivity.this, InAppAcaoPendenteEnum.NONE);

                    if (gostou) {
                        apresentarInAppReviewPopup(RegistrarAcaoAppReviewService.ACOES.PERGUNTAR_DEPOIS);
                    }
                }
            }, null);

        } else {
            apresentarInAppReviewPopup(RegistrarAcaoAppReviewService.ACOES.PERGUNTAR);
        }
    }

    private void verificarNPSAcaoPendenteMostrarPopup() {
        if (clienteObj.getNPSAcaoPendente(this) == NPSAcaoPendenteEnum.PENDING) {
            // With no client ID nothing is sent and the answer stays pending.
            if (!Util.ehVazio(clienteObj.getClienteID())) {
                String[] notaJustificativaNPSPendente = clienteObj.getNPSRespostaPendente(this);

                EnviarAvaliacaoNPSObj enviarAvaliacaoNPSObj = new EnviarAvaliacaoNPSObj();
                enviarAvaliacaoNPSObj.setCliente_id(clienteObj.getClienteID());
                enviarAvaliacaoNPSObj.setNegado(false);
                // Index 0 of the stored pair is the score and index 1 is the justification.
                enviarAvaliacaoNPSObj.setNota(Integer.parseInt(notaJustificativaNPSPendente[0]));
                enviarAvaliacaoNPSObj.setJustificativa(notaJustificativaNPSPendente[1]);

                EnviarAvaliacaoNPSService svc = new EnviarAvaliacaoNPSService(MainPassageiroActivity.this, new ICallback() {
                    @Override
                    public void callback(String mensagem, Serializable resposta) {
                        // The pending flag is cleared only on a successful response. A null or
                        // failed response leaves it PENDING, so the next call sends the same
                        // answer again.
                        if ((resposta != null ? ((EnviarAvaliacaoNPSObj) resposta).isSuccess() : false)) {
                            clienteObj.setNPSAcaoPendente(MainPassageiroActivity.this, NPSAcaoPendenteEnum.NONE);
                        }
                    }
                });

                svc.setShowError(false);

                svc.enviar(enviarAvaliacaoNPSObj);
            }

        } else {
            apresentarNPSReviewPopup();
        }
    }

    private void configurarBottomSheets() {
        // Nothing is reconfigured while paused, because the commitNow calls below throw
        // IllegalStateException once the activity state has been saved.
        if (isPaused) {
            return;
        }

        // Despite the name, this holds whole minutes: an estimate of "185" seconds gives 185 /
        // 60.0 = 3.08, truncated to 3, which still passes the "<= 3" test below. A missing
        // response or an empty estimate gives Integer.MAX_VALUE, so that test can only pass
        // through CHEGADA_AO_LOCAL.
        int segundosParaFinal = DetalhesCorridaClienteObj.getStaticResponse() != null && !Util.ehVazio(DetalhesCorridaClienteObj.getStaticResponse().getEstimativa_segundos_passageiro()) ? (int) (Double.parseDouble(DetalhesCorridaClienteObj.getStaticResponse().getEstimativa_segundos_passageiro()) / 60.0) : Integer.MAX_VALUE;

        boolean atualizarFragmentos = true;

        // The branches are checked in priority order. The first three share the
        // R.id.fragmentAguardandoAceite container and behaviorAguardandoAceite, so showing one
        // fragment replaces whichever of the others was there.
        if (clienteObj.isDinamizarBuscaPorMotoristas() && StatusSolicitacaoEnum.isSolicitacaoDespachando(this)) {
            if (aguardandoAceiteFragment == null) {
                aguardandoAceiteFragment = AguardandoAceiteBottomSheetFragment.newInstance();

                aguardandoAceiteFragment.setCallbacks(() -> {
                    behaviorAguardandoAceite.setState(BottomSheetBehavior.STATE_COLLAPSED);

                    doCancelamentoButtonPressed();
                });
            }

            // Replace, collapse and animate only when this fragment is not already on screen, so
            // repeated refreshes just update its data.
            if (aguardandoAceiteFragment.isVisible() && coordAguardandoAceite.getVisibility() == View.VISIBLE) {

            } else {
                behaviorAguardandoAceite.setState(BottomSheetBehavior.STATE_COLLAPSED);

                // commitNow, not commit, so the fragment's view exists before atualizarDados runs
                // below.
                getSupportFragmentManager().beginTransaction().replace(R.id.fragmentAguardandoAceite, aguardandoAceiteFragment).commitNow();

                int alturaBottomSheet = (int) getResources().getDimension(R.dimen.aguardando_aceite_peek_height);
                behaviorAguardandoAceite.setPeekHeight(alturaBottomSheet);
                behaviorAguardandoAceite.setDraggable(true);

                animarBottomSheetAguardandoAceite();
            }

            aguardandoAceiteFragment.atualizarDados();
            exibindoAguardandoAceite = true;

            clBottomSheetAcoes.setVisibility(View.GONE);
            layCancelamentoButton.setVisibility(View.GONE);
            layGps.setVisibility(View.VISIBLE);
            imgCancelarSolicitacao.setVisibility(View.GONE);

            // Keeps the cleanup at the end of this method from removing the fragment that was just
            // shown.
            atualizarFragmentos = false;
            updateMapPadding(behaviorAguardandoAceite.getPeekHeight());

        } else if (clienteObj.isDestacarVeiculoCondutor() && StatusSolicitacaoEnum.isAceito(this) && (RegistroCorridaEnum.CHEGADA_AO_LOCAL.getData().equals(solObj.getRegistroCorrida().getRegistro()) || segundosParaFinal <= 3)) {

            super.enabledGesture();

            if (dadosCorridaFragment == null) {
                dadosCorridaFragment = DadosCorridaBottomSheetFragment.newInstance();
            }

            if (dadosCorridaFragment.isVisible() && coordAguardandoAceite.getVisibility() == View.VISIBLE) {

            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.fragmentAguardandoAceite, dadosCorridaFragment).commitNow();

                behaviorAguardandoAceite.setDraggable(false);

                animarBottomSheetAguardandoAceite();
            }

            View dadosCorridaFragmentView = dadosCorridaFragment.getView();
            if (dadosCorridaFragmentView != null) {
                // The height is only known after layout, so the peek height is set from this
                // listener. The listener removes itself, so each call to this method resizes the
                // sheet once.
                dadosCorridaFragmentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        dadosCorridaFragmentView.removeOnLayoutChangeListener(this);
                        behaviorAguardandoAceite.setPeekHeight(dadosCorridaFragmentView.getHeight());

                        handler.postDelayed(() -> {
                            setupDefaultCamera(true);
                        }, 701);
                    }
                });
            }

            dadosCorridaFragment.atualizarDados();
            exibindoAguardandoAceite = false;

            clBottomSheetAcoes.setVisibility(View.GONE);
            layGps.setVisibility(View.VISIBLE);
            imgCancelarSolicitacao.setVisibility(View.GONE);
            travarClTelaEscura(false);

            atualizarFragmentos = false;
            updateMapPadding(behaviorAguardandoAceite.getPeekHeight());

        } else if (StatusSolicitacaoEnum.isAguardandoPagamento(this) && TipoPagamentoEnum.PIX_AUTOMATICO.getData().equals(solObj.getTipo_pagamento())) {

            if (pagamentoPixFragment == null) {
                pagamentoPixFragment = PagamentoPixFragment.newInstance();

                pagamentoPixFragment.setCallbacks(new IBasicCallback() {
                    @Override
                    public void callback() {
                        doCancelamentoButtonPressed();
                    }

                }, new ISimpleCallback<Integer>() {
                    @Override
                    public void callback(Integer object) {
                        // Only VISIBLE shows the cancel button. Any other value maps to GONE,
                        // never INVISIBLE.
                        imgCancelarSolicitacao.setVisibility(object == View.VISIBLE ? View.VISIBLE : View.GONE);
                    }
                });
            }

            if (pagamentoPixFragment.isVisible() && coordAguardandoAceite.getVisibility() == View.VISIBLE) {
                //Nao fazer nada por enquanto
            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.fragmentAguardandoAceite, pagamentoPixFragment).commitNow();

                behaviorAguardandoAceite.setDraggable(false);

                animarBottomSheetAguardandoAceite();

                // Status 0 is set only when the fragment is freshly attached. Status 0 is also
                // what shows the cancel button below.
                pagamentoPixFragment.setStatus(0);
            }

            View pagamentoPixFragmentView = pagamentoPixFragment.getView();
            if (pagamentoPixFragmentView != null) {
                pagamentoPixFragmentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        pagamentoPixFragmentView.removeOnLayoutChangeListener(this);

                        // The peek height follows the fragment's height on the first layout, or
                        // when the previous or current status is 1. Otherwise the earlier height
                        // is kept.
                        if (ultimoStatusFragmentPix == null || ultimoStatusFragmentPix == 1 || pagamentoPixFragment.getStatus() == 1){
                            behaviorAguardandoAceite.setPeekHeight(pagamentoPixFragmentView.getHeight());
                            ultimoStatusFragmentPix = pagamentoPixFragment.getStatus();
                        }
                    }
                });
            }

            exibindoAguardandoAceite = false;

            clBottomSheetAcoes.setVisibility(View.GONE);
            imgCancelarSolicitacao.setVisibility(pagamentoPixFragment.getStatus() == 0 ? View.VISIBLE : View.GONE);
            clTelaEscura.setVisibility(View.VISIBLE);
            layGps.setVisibility(View.GONE);
            travarClTelaEscura(true);

            atualizarFragmentos = false;
            updateMapPadding(getBottomSheetHeight());
            registrarAcao = false;

            fecharModalPopup(false);

        } else {
            behaviorAcoes.setState(BottomSheetBehavior.STATE_EXPANDED);
            behaviorAcoes.setDraggable(true);
            behaviorAcoes.setHideable(false);
            ultimoEstadoMinimizado = false;

            if (!Util.ehVazio(clienteObj.getUrlFotoAnuncio())) {
                ativarBottomSheetAcoes(true);

                carregarAnuncio();

            } else {
                ativarBottomSheetAcoes(false);
            }

            super.enabledGesture();

            exibindoAguardandoAceite = false;
            clBottomSheetAcoes.setVisibility(View.VISIBLE);
            coordAguardandoAceite.setVisibility(View.GONE);
            imgCancelarSolicitacao.setVisibility(View.GONE);

            int alturaVisivelSemBottomSheet = getAlturaLayGps() + clBottomSheetAcoes.getHeight();
            int areaVisivelMapa = getAreaVisivelMapa();

            // The GPS button is shown only when the free map area exceeds the button plus the
            // sheet by more than 20dp. At density 2, 20dp is 40px, so an area of 1000 against 950
            // gives 50 > 40 and shows it. This branch never hides it.
            if (areaVisivelMapa - alturaVisivelSemBottomSheet > (int) getResources().getDimension(R.dimen.dimen_20dp)) {
                layGps.setVisibility(View.VISIBLE);
            }

            updateMapPadding(getBottomSheetHeight());
            updateActions();
        }

        // The dark overlay is kept only while payment is awaited; in every other state it is
        // hidden and unlocked.
        if (!StatusSolicitacaoEnum.isAguardandoPagamento(this)) {
            clTelaEscura.setVisibility(View.GONE);
            travarClTelaEscura(false);
        }

        // Only the default branch reaches here. It removes any leftover sheet fragment, then
        // recomputes the padding, because the fragment is no longer on screen.
        if (atualizarFragmentos) {
            ArrayList<Fragment> fragmentos = new ArrayList<>();

            if (pagamentoPixFragment != null && pagamentoPixFragment.isVisible()) {
                fragmentos.add(pagamentoPixFragment);
            }

            if (aguardandoAceiteFragment != null && aguardandoAceiteFragment.isVisible()) {
                fragmentos.add(aguardandoAceiteFragment);
            }

            if (dadosCorridaFragment != null && dadosCorridaFragment.isVisible()) {
                fragmentos.add(dadosCorridaFragment);
            }

            if (!fragmentos.isEmpty()) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                for (Fragment v : fragmentos) {
                    transaction = transaction.remove(v);
                }

                transaction.commit();

                updateMapPadding(getBottomSheetHeight());
            }
        }
    }

    private void carregarAnuncio() {
        // The cache key is the MD5 of the ad URL. The same key is used to store the image on load
        // and to drop it on failure.
        String md5Url = Util.md5(clienteObj.getUrlFotoAnuncio());
        Drawable drawable = drawableCache.getDrawable(md5Url);

        if (drawable != null) {
            clAnuncio.setVisibility(View.VISIBLE);
            // Cached entries are cast to BitmapDrawable, as are freshly loaded ones.
            imgAnuncio.setImageDrawable(getDrawableArredondado(((BitmapDrawable) drawable).getBitmap()));

        } else {
            // The ad stays hidden until the image arrives. The sheet is then expanded again and
            // the padding recomputed, because the ad changes its height.
            clAnuncio.setVisibility(View.GONE);

            Glide.with(this).asDrawable().load(Uri.parse(clienteObj.getUrlFotoAnuncio())).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    clAnuncio.setVisibility(View.VISIBLE);
                    Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();

                    imgAnuncio.setImageDrawable(getDrawableArredondado(bitmap));
                    drawableCache.salvarDrawable(md5Url, resource);

                    behaviorAcoes.setState(BottomSheetBehavior.STATE_EXPANDED);
                    updateMapPadding(getBottomSheetHeight());
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);

                    clAnuncio.setVisibility(View.GONE);
                    drawableCache.apagarDrawable(md5Url);

                    updateMapPadding(getBottomSheetHeight());
                }
            });
        }
    }

    /**
     * Dragging and the handle are enabled only when there is an ad. The sheet always stays
     * expanded and cannot be hidden.
     */
    private void ativarBottomSheetAcoes(boolean tem_anuncio) {
        clAnuncio.setVisibility(tem_anuncio ? View.VISIBLE : View.GONE);

        behaviorAcoes.setState(BottomSheetBehavior.STATE_EXPANDED);
        behaviorAcoes.setDraggable(tem_anuncio);
        behaviorAcoes.setHideable(false);

        findViewById(R.id.viewBottomSheetHandler).setVisibility(tem_anuncio ? View.VISIBLE : View.GONE);

        updateMapPadding(getBottomSheetHeight());
    }

    private Drawable getDrawableArredondado(Bitmap bitmap) {
        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
        roundedBitmapDrawable.setCornerRadius(getResources().getDimension(R.dimen.dimen_8dp));

        return roundedBitmapDrawable;
    }

    /**
     * The minimized height is the container height minus 24dp, the ad, and each visible suggestion
     * row. For example, 600 - (48 + 200 + 80) = 272 with only the primary row visible and 24dp =
     * 48px.
     */
    private int getBottomSheetAcoesMinimizadaHeight() {
        int padding = (int) getResources().getDimension(R.dimen.dimen_24dp) + clAnuncio.getHeight();

        return coordAcoes.getHeight() - (padding + (laySugestaoPrimaria.getVisibility() == View.VISIBLE ? laySugestaoPrimaria.getHeight() : 0) + (laySugestaoSecundaria.getVisibility() == View.VISIBLE ? laySugestaoSecundaria.getHeight() : 0));
    }

    /**
     * This sums only views that are visible and already laid out; a view with height 0 adds
     * nothing. For example, layAcoes 300 + clTabBar 120 with layLocationContent GONE gives 420.
     */
    private int getBottomSheetHeight() {
        int result = 0;

        if (layAcoes.getVisibility() == View.VISIBLE && layAcoes.getHeight() > 0) {
            result = layAcoes.getHeight();
        }

        if (clTabBar.getVisibility() == View.VISIBLE && clTabBar.getHeight() > 0) {
            result += clTabBar.getHeight();
        }

        if (layLocationContent.getVisibility() == View.VISIBLE && layLocationContent.getHeight() > 0) {
            result += layLocationContent.getHeight();
        }

        return result;
    }
}
