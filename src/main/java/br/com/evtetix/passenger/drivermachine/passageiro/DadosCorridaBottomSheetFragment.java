/*
 * Shows the passenger the state of the current ride: a status title and description, the estimated
 * minutes until pickup, the driver's name, plate, vehicle model and colour, photo and rating, and
 * an unread-message indicator. Ride state comes from a SolicitacaoSetupObj loaded in onCreate, and
 * the time estimate comes from the static response held by DetalhesCorridaClienteObj.
 * onViewCreated binds every view and then calls atualizarDados. That method picks the title and
 * description, passes them to configurarStatus (which also sets the click handlers), fills the
 * driver fields and finishes with atualizarMensagens. The public refresh methods touch the bound
 * views, so they must only run after onViewCreated.
 */
package br.com.evtetix.passenger.drivermachine.passageiro;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.RegistroCorridaEnum;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.evtetix.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.evtetix.passenger.drivermachine.obj.json.LigarViaIntegracaoObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.passageiro.ui.detalhesCorrida.DetalhesCorridaActivity;
import br.com.evtetix.passenger.drivermachine.servico.LigarViaIntegracaoService;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;
import br.com.evtetix.passenger.drivermachine.util.BitmapDrawableCache;
import br.com.evtetix.passenger.drivermachine.util.CrashUtil;
import br.com.evtetix.passenger.drivermachine.util.ManagerUtil;
import br.com.evtetix.passenger.drivermachine.util.ModalBottomSheet;
import br.com.evtetix.passenger.drivermachine.util.Util;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.Serializable;

public class DadosCorridaBottomSheetFragment extends Fragment {

    private ConstraintLayout clTempo, clAvaliacaoMotorista, clVerDetalhes, clMensagens, clComponentesMensagens;
    private ImageView imgFotoMotorista;
    private TextView txtAvaliacao, txtPlaca, txtModeloCor, txtNomeCondutor, txtMensagensButton, txtDigiteSuaMensagem, txtMsgTitulo, txtMsgDescricao, txtTempo;
    private View viewMensagensBtn;
    private ImageButton btnLigar;
    private BitmapDrawableCache drawableCache;
    private SolicitacaoSetupObj solicitacaoSetupObj;
    /**
     * Created on the first call tap when calls go through the integration, then reused by later
     * taps, so its isRunning flag can block a second request while one is pending.
     */
    private LigarViaIntegracaoService ligarViaIntegracaoService;
    /**
     * The "connecting" sheet shown after a call request is sent; the service callback dismisses it
     * only when the request fails.
     */
    private BottomSheetDialog dialogLigacaoIntegracao;

    /**
     * Takes no arguments, because everything displayed is read from the stored setup object and
     * the static ride-details response.
     */
    public static DadosCorridaBottomSheetFragment newInstance() { return new DadosCorridaBottomSheetFragment(); }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded once here; atualizarDados and configurarStatus read this same instance and do not
        // reload it.
        solicitacaoSetupObj = SolicitacaoSetupObj.carregar(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_detalhes_corrida, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        clTempo = view.findViewById(R.id.clTempo);
        clAvaliacaoMotorista = view.findViewById(R.id.clAvaliacaoMotorista);
        clVerDetalhes = view.findViewById(R.id.clVerDetalhes);
        clMensagens = view.findViewById(R.id.clMensagens);
        clComponentesMensagens = view.findViewById(R.id.clComponentesMensagens);
        imgFotoMotorista = view.findViewById(R.id.imgFotoMotorista);
        txtAvaliacao = view.findViewById(R.id.txtAvaliacao);
        txtPlaca = view.findViewById(R.id.txtPlaca);
        txtModeloCor = view.findViewById(R.id.txtModeloCor);
        txtNomeCondutor = view.findViewById(R.id.txtNomeCondutor);
        txtMensagensButton = view.findViewById(R.id.txtMensagensButton);
        txtDigiteSuaMensagem = view.findViewById(R.id.txtDigiteSuaMensagem);
        txtMsgTitulo = view.findViewById(R.id.txtMsgTitulo);
        txtMsgDescricao = view.findViewById(R.id.txtMsgDescricao);
        txtTempo = view.findViewById(R.id.txtTempo);
        btnLigar = view.findViewById(R.id.btnLigar);
        viewMensagensBtn = view.findViewById(R.id.viewMensagensBtn);

        drawableCache = BitmapDrawableCache.getInstance(getContext());

        // Remove a escuta após a primeira mudança.
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });

        // Must stay after the findViewById calls above, since atualizarDados writes straight into
        // those fields.
        atualizarDados();
    }

    /**
     * Hides the title or description when it is empty, and shows the minutes box unless the ride
     * record says the driver reached the pickup point. Each call replaces the click listeners on
     * the messages button, the call button and the details area.
     */
    public void configurarStatus(String titulo, String descricao, int tempo) {

        if(!Util.ehVazio(titulo)) {
            txtMsgTitulo.setVisibility(View.VISIBLE);
            txtMsgTitulo.setText(titulo);
        } else {
            txtMsgTitulo.setVisibility(View.GONE);
        }

        if(!Util.ehVazio(descricao)) {
            txtMsgDescricao.setVisibility(View.VISIBLE);
            txtMsgDescricao.setText(descricao);
        } else {
            txtMsgDescricao.setVisibility(View.GONE);
        }

        // Example: with no ride record, or a record other than arrival, the box shows tempo (such
        // as "4") and the text is start-aligned. On arrival the box is hidden and both texts are
        // centred.
        if (solicitacaoSetupObj.getRegistroCorrida() == null || !RegistroCorridaEnum.CHEGADA_AO_LOCAL.getData().equals(solicitacaoSetupObj.getRegistroCorrida().getRegistro())) {
            this.clTempo.setVisibility(View.VISIBLE);
            txtTempo.setText(String.valueOf(tempo));
            txtMsgTitulo.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            txtMsgDescricao.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        } else {
            this.clTempo.setVisibility(View.GONE);
            txtMsgTitulo.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            txtMsgDescricao.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }

        viewMensagensBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent telaMensagens = new Intent(getContext(), MensagensActivity.class);
                // Uses the context's startActivity, so the messages screen opens with no result
                // returned to this fragment.
                getContext().startActivity(telaMensagens);
            }
        });

        this.btnLigar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Two call modes: request a call through the integration service, or dial the
                // driver's number directly on the device.
                if (solicitacaoSetupObj.isLigacaoViaIntegracao()) {
                    if (ligarViaIntegracaoService == null) {
                        ligarViaIntegracaoService = new LigarViaIntegracaoService(getContext(), new ICallback() {
                            @Override
                            public void callback(String mensagem, Serializable resposta) {
                                // The response can arrive after the fragment has detached; with no
                                // context there is nothing to show, so it is ignored.
                                if (getContext() == null) {
                                    return;
                                }

                                // A null response or one whose isSuccess is false closes the
                                // connecting sheet and shows a warning with the server message, or
                                // a default text when that message is empty. On success nothing
                                // happens here and the sheet stays open for the user to dismiss.
                                if (resposta == null || !((DefaultObj) resposta).isSuccess()) {
                                    if (dialogLigacaoIntegracao != null) {
                                        dialogLigacaoIntegracao.dismiss();
                                    }

                                    ModalBottomSheet.show(getContext(),
                                            getContext().getString(R.string.aviso),
                                            Util.ehVazio(mensagem) ? getContext().getString(R.string.erroAoLigarIntegracao) : mensagem);
                                }
                            }
                        });
                    }
                    // Skipped while a previous request is still running, so repeated taps do not
                    // send duplicates. The request carries only the ride request id, and the
                    // connecting sheet is kept so the callback can dismiss it.
                    if (!ligarViaIntegracaoService.isRunning() && getContext() != null) {
                        LigarViaIntegracaoObj obj = new LigarViaIntegracaoObj();
                        obj.setSolicitacaoId(solicitacaoSetupObj.getSolicitacaoID());
                        ligarViaIntegracaoService.enviar(obj);
                        dialogLigacaoIntegracao = ModalBottomSheet.show(
                                getContext(),
                                Util.getStringSubstituida(getContext(), R.string.voceReceberaLigacaoTaxista),
                                Util.getStringSubstituida(getContext(), R.string.conectandoComTaxista),
                                null,
                                4,
                                0,
                                null,
                                null,
                                getContext().getString(R.string.ok),
                                null,
                                true,
                                null);
                    }
                } else {
                    // No driver or no phone means the button does nothing.
                    if (solicitacaoSetupObj.getTaxista() == null || solicitacaoSetupObj.getTaxista().getTelefone() == null) {
                        return;
                    }

                    String telefone = solicitacaoSetupObj.getTaxista().getTelefone();
                    // The number is stripped to alphanumerics before validation and dialling. An
                    // invalid number makes the tap do nothing, and the ACTION_VIEW tel: intent
                    // opens the dialer rather than placing the call.
                    if (getContext() != null && Util.validarTelefone(Util.apenasAlfanumericos(telefone))) {
                        String uri = "tel:" + Util.apenasAlfanumericos(telefone);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                        getContext().startActivity(intent);
                    }
                }
            }

        });

        clVerDetalhes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            /*
            Exibe os detalhes da corrida caso o motorista tenha aceitado a solicitação.
            */
                if(StatusSolicitacaoEnum.isSolicitacaoAceita(getContext())) {
                    Intent telaDetalhes = new Intent(getContext(), DetalhesCorridaActivity.class);
                    startActivity(telaDetalhes);
                }
            }
        });

    }

    /**
     * Rebuilds the whole panel from the stored ride state. It does nothing when detached, logs and
     * returns early when the request status is missing, and otherwise ends by refreshing the
     * message indicator.
     */
    public void atualizarDados() {
        if (getContext() == null) {
            return;
        }

        int tempo = 0;
        String segundosEstimados;

        if(DetalhesCorridaClienteObj.getStaticResponse() != null && !Util.ehVazio((segundosEstimados = DetalhesCorridaClienteObj.getStaticResponse().getEstimativa_segundos_passageiro()))) {
            // Seconds are turned into whole minutes by truncation: "250" gives 4.17, which becomes
            // 4, and "179" gives 2. When there is no estimate, tempo stays 0.
            tempo = (int) (Double.parseDouble(segundosEstimados)/60);
        }
        String titulo;
        String descricao = "";

        // This early return skips every later update, so the driver fields and message indicator
        // keep whatever they showed before.
        if(solicitacaoSetupObj.getSolicitacao() == null || solicitacaoSetupObj.getSolicitacao().getStatusSolicitacao() == null) {
            CrashUtil.logException(new Exception("Status da solicitação nulo"));
            return;
        }

        // Title choice. If the ride is not accepted or has no record, the server's status message
        // is used. On arrival at the pickup, fixed arrival texts are used. With 3 minutes or less,
        // the "arriving" texts are used, and a missing estimate (tempo 0) also lands here.
        // Otherwise the server message is used with an empty description, which configurarStatus
        // then hides.
        if (!StatusSolicitacaoEnum.isAceito(getContext()) || solicitacaoSetupObj.getRegistroCorrida() == null) {
            titulo = solicitacaoSetupObj.getSolicitacao().getStatusSolicitacao().getMensagem_clienteCorreta();
        } else if (RegistroCorridaEnum.CHEGADA_AO_LOCAL.getData().equals(solicitacaoSetupObj.getRegistroCorrida().getRegistro())) {
            titulo = Util.getStringSubstituida(getContext(), R.string.titulo_status_chegou_local);
            descricao = Util.getStringSubstituida(getContext(), R.string.encontre_o_motorista);
        } else if (tempo <= 3) {
            titulo = ManagerUtil.capitalize(Util.getStringSubstituida(getContext(), R.string.motoristaChegando));
            descricao = Util.getStringSubstituida(getContext(), R.string.aguarde_local_embarque);
        } else {
            titulo = solicitacaoSetupObj.getSolicitacao().getStatusSolicitacao().getMensagem_clienteCorreta();
        }

        configurarStatus(titulo, descricao, tempo);

        // With no driver assigned, the name, plate, photo and rating views are left unchanged.
        if (solicitacaoSetupObj.getTaxista() != null) {
            txtNomeCondutor.setText(solicitacaoSetupObj.getTaxista().getNome());
            txtPlaca.setText(solicitacaoSetupObj.getTaxista().getVeiculo().getPlaca());
            String modelo = solicitacaoSetupObj.getTaxista().getVeiculo().getModelo();
            // The colour is appended only when present, so model "Onix" with colour "Prata" shows
            // "ONIX - PRATA", and with no colour it shows "ONIX".
            if(solicitacaoSetupObj.getTaxista().getVeiculo().getNome_cor() != null) {
                modelo += " - " + solicitacaoSetupObj.getTaxista().getVeiculo().getNome_cor();
            }
            txtModeloCor.setText(modelo.toUpperCase());

            if (!Util.ehVazio(solicitacaoSetupObj.getTaxista().getFoto_rosto_url())) {
                preencherFoto();
            } else {
                imgFotoMotorista.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_user_novo));
            }

            // INVISIBLE rather than GONE, so the rating area keeps its space in the layout when
            // the driver has no average.
            if (solicitacaoSetupObj.getTaxista().getAvaliacao_media() != null) {
                this.clAvaliacaoMotorista.setVisibility(View.VISIBLE);
                txtAvaliacao.setText(Double.toString(solicitacaoSetupObj.getTaxista().getAvaliacao_media()));
            }else {
                this.clAvaliacaoMotorista.setVisibility(View.INVISIBLE);
            }
        }

        atualizarMensagens();
    }

    /**
     * Public so it can refresh the unread indicator on its own. It reloads the setup object only
     * when none has been loaded yet, and otherwise reads the instance already held.
     */
    public void atualizarMensagens() {
        if (getContext() == null) {
            return;
        }

        if (solicitacaoSetupObj == null) {
            solicitacaoSetupObj = SolicitacaoSetupObj.carregar(getContext());
        }
        // With unread messages, the button gets the coloured background and a label with the count
        // (3 unread shows "<label> (3)"), and the typing hint is hidden. With zero, the grey
        // background and the hint return.
        if (solicitacaoSetupObj.getNaoLidas() > 0) {
            clMensagens.setBackground(AppCompatResources.getDrawable(getContext(), R.drawable.bg_fundo_arredondado_5dp_colored));
            clComponentesMensagens.setVisibility(View.VISIBLE);
            txtMensagensButton.setText(String.format("%1$s (%2$d)", getContext().getString(R.string.novasMensagens), solicitacaoSetupObj.getNaoLidas()));
            txtDigiteSuaMensagem.setVisibility(View.GONE);
        } else {
            clMensagens.setBackground(AppCompatResources.getDrawable(getContext(), R.drawable.bg_fundo_arredondado_5dp_cinza));
            clComponentesMensagens.setVisibility(View.GONE);
            txtDigiteSuaMensagem.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the driver photo. It looks in the drawable cache first and downloads with Glide only on
     * a miss, and it falls back to the default user icon when there is no URL or the download
     * fails.
     */
    private void preencherFoto() {
        if (getContext() == null) {
            return;
        }

        if(Util.ehVazio(solicitacaoSetupObj.getTaxista().getFoto_rosto_url())) {
            // Usar a imagem padrão para fotos não encontradas.
            imgFotoMotorista.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_user_novo));
            return;
        }

        String url = solicitacaoSetupObj.getTaxista().getFoto_rosto_url();
        // The MD5 of the URL is the cache key, so the same URL always maps to the same entry and a
        // changed URL misses the cache.
        final String md5FotoUrl = Util.md5(url);
        BitmapDrawable bitmapCache = drawableCache.getDrawable(md5FotoUrl);
        if (bitmapCache != null) {
            imgFotoMotorista.setImageDrawable(bitmapCache);
            return;
        }

        // A imagem não está no cache devemos baixar a imagem no servidor.
        Glide.with(getContext()).asDrawable().load(Uri.parse(url)).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                imgFotoMotorista.setImageDrawable(resource);
                drawableCache.salvarDrawable(md5FotoUrl, resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);

                // A failed load can finish after the fragment has detached; the context check
                // skips the fallback icon in that case.
                if (getContext() != null) {
                    // Usar a imagem padrão para fotos não encontradas.
                    imgFotoMotorista.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_user_novo));
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });
    }
}
