package br.com.evtetix.passenger.drivermachine.passageiro;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import br.com.evtetix.passenger.drivermachine.ExtratoCreditosActivity;
import br.com.evtetix.passenger.drivermachine.MapControllerActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.GCM.IChatReceiver;
import br.com.evtetix.passenger.drivermachine.obj.GCM.IMessageReceiver;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.evtetix.passenger.drivermachine.obj.json.TratarPassageiroObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.evtetix.passenger.drivermachine.passageiro.ui.detalhesCorrida.DetalhesCorridaActivity;
import br.com.evtetix.passenger.drivermachine.servico.AtualizarDadosPessoaisService;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;
import br.com.evtetix.passenger.drivermachine.util.IBasicCallback;
import br.com.evtetix.passenger.drivermachine.util.ISimpleCallback;
import br.com.evtetix.passenger.drivermachine.util.ModalBottomSheet;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class MainPassageiroActivity extends MapControllerActivity implements IMessageReceiver, IChatReceiver {
    private SelecaoGeneroBottomSheet dialogGenero;
    private BottomSheetDialog dialogFoto;

    private ClienteSetupObj clienteObj;
    private SolicitacaoSetupObj solObj;
    private FcmConfigObj configObj;
    private boolean isPaused = false;
    private boolean erroAtualizacaoGenero;

    private ActivityResultLauncher<Intent> adicaoFotoResultLauncher;

    private ConstraintLayout clAlertaAtualizacaoCadastro;
    private TextView txtAlertTitle;
    private ImageView imgAlertConfirmar;
    private TextView txtSemInternet;

    private boolean exibiuModalGenero;
    private boolean exibiuModalFoto;
    private boolean exibiuModalCupom;
    private AlertDialog dialogCreditoAdicionado;
    private AlertDialog dialogCupomPrimeiraSolicitacao;
    private boolean verificarExibicaoAvisoCreditoPrimeiroLogin() {
        // Null is checked before the numeric comparison, because unboxing a null Float would
        // throw.
        return clienteObj.getValorRecargaPrimeiroLogin() != null &&
                clienteObj.getValorRecargaPrimeiroLogin() > 0 &&
                clienteObj.isPermitirCarteiraCreditos() &&
                clienteObj.isPrimeiraVezExibindoAvisoCredito(this);
    }

    private boolean verificarExibicaoAvisoCupomPrimeiraSolicitacao() {
        return clienteObj.getDescontoCupomPrimeiraSolicitacao() != null && clienteObj.getDescontoCupomPrimeiraSolicitacao() > 0;
    }

    private void abrirAtualizacaoGenero() {
        // Prevents stacking a second gender sheet, and skips it entirely when the gender option is
        // disabled for this client.
        if ((dialogGenero != null && dialogGenero.isVisible()) || !clienteObj.isExibirOpcaoGeneroCadastro())
            return;

        ISimpleCallback callbackGenero = new ISimpleCallback<String>() {
            @Override
            public void callback(String genero) {
                AtualizarDadosPessoaisService service = new AtualizarDadosPessoaisService(MainPassageiroActivity.this, new ICallback() {
                    @Override
                    public void callback(String msg, Serializable serial) {
                        // A null result counts as a failure. A non-null one must be a
                        // TratarPassageiroObj or the cast throws.
                        if (serial != null && ((TratarPassageiroObj) serial).isSuccess()) {
                            erroAtualizacaoGenero = false;
                            configurarExibicaoAlertaCadastroAtualizado(true, true, true, false);

                            // The new gender is stored locally only after the server reports
                            // success.
                            clienteObj.setGenero(genero);
                            clienteObj.salvar(MainPassageiroActivity.this);

                            exibiuModalGenero = true;

                            verificarPendentes();
                        } else {
                            // On failure exibiuModalGenero stays false; only the error alert is
                            // shown before rechecking pending items.
                            erroAtualizacaoGenero = true;
                            configurarExibicaoAlertaCadastroAtualizado(true, false, true, false);
                            verificarPendentes();
                        }
                    }
                });

                TratarPassageiroObj obj = new TratarPassageiroObj();
                obj.setUser_id(configObj.getToken());
                obj.setLogin(clienteObj.getEmail());
                obj.setGenero(genero);
                obj.setOp("update");

                service.enviar(obj);
            }
        };

        dialogGenero = SelecaoGeneroBottomSheet.newInstance(
                getResources().getString(R.string.bottom_sheet_genero_titulo),
                getResources().getString(R.string.bottom_sheet_genero_descricao),
                false, null
        );
        dialogGenero.setCallbacks(callbackGenero, null);
        dialogGenero.show(getSupportFragmentManager(), "dialogGenero");
    }

    private void abrirAtualizacaoFoto() {
        if (dialogFoto != null && dialogFoto.isShowing()) return;

        // Clears the first-request flag the first time the photo prompt opens.
        if (clienteObj.isPrimeiraVezSolicitandoFoto(this)) {
            clienteObj.setPrimeiraVezSolicitandoFoto(this, false);
        }

        String titulo;
        String descricao;
        if (clienteObj.isFotoRemovida()) {
            titulo = getString(R.string.adicioneNovaFotoPerfil);
            descricao = getString(R.string.descricaoFotoRemovida);
        } else {
            titulo = getString(R.string.adicioneFotoPerfil);
            descricao = getString(R.string.descricaoAdicioneFotoPerfil);
        }

        dialogFoto =  ModalBottomSheet.showAvisoComDismiss(
            this,
            titulo,
            descricao,
            getString(R.string.adicionarFoto),
            () -> {
                Intent i = new Intent(this, AdicionarFotoPassageiroActivity.class);
                i.putExtra("FLUXO_LOGADO", true);
                adicaoFotoResultLauncher.launch(i);
                // Both the add and the dismiss paths mark the photo prompt as shown. Only
                // dismissal rechecks pending items here.
                exibiuModalFoto = true;
            },
            () -> {
                exibiuModalFoto = true;
                verificarPendentes();
            }
        );
    }

    private void abrirModalCreditoAdicionado(Float valorCredito) {
        if (dialogCreditoAdicionado != null && dialogCreditoAdicionado.isShowing()) return;

        dialogCreditoAdicionado = showCreditoRecebidoDialog(
                this,
                valorCredito,
                () -> {
                    // Every exit from the credit dialog calls setPrimeiraVezExibindoAvisoCredito
                    // first.
                    clienteObj.setPrimeiraVezExibindoAvisoCredito(this);
                    // Other pending items take precedence; the address search opens only when none
                    // remain.
                    if (existemPendencias()) return;

                    // Clears any previous destination before opening the address search.
                    EnderecoObj.getInstanceDestino().apagar();
                    // The same address-search action is handed to the validation. It runs here
                    // directly only when the validation returns true.
                    if (validarInicioSolicitacao(() -> carregarBuscarEnderecoActivity(EnderecoObj.getInstanceDestino()))) {
                        carregarBuscarEnderecoActivity(EnderecoObj.getInstanceDestino());
                    }
                },
                () -> {
                    clienteObj.setPrimeiraVezExibindoAvisoCredito(this);
                    startActivity(new Intent(this, ExtratoCreditosActivity.class));
                },
                () -> {
                    clienteObj.setPrimeiraVezExibindoAvisoCredito(this);
                    verificarPendentes();
                }
        );
    }

    public AlertDialog showCreditoRecebidoDialog(
            Context context,
            Float valorCredito,
            IBasicCallback callbackSolicitarCorrida,
            IBasicCallback callbackVerCarteira,
            IBasicCallback callbackCancelar
    ) {
        // Null or non-positive credit returns null without a dialog. The isShowing() guards in the
        // callers accept a null field.
        if (valorCredito == null || valorCredito <= 0) return null;

        AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.AppTheme_CustomDialogTxm);
        LayoutInflater inflater  = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout              = inflater.inflate(R.layout.modal_credito_recebido, null);

        alert.setView(layout);
        // Back press and outside taps cannot close it; every exit goes through a button, each with
        // its callback.
        alert.setCancelable(false);
        AlertDialog dialog = alert.create();

        RelativeLayout layFechar = layout.findViewById(R.id.layFechar);
        layFechar.setOnClickListener((view) -> {
            dialog.dismiss();
            callbackCancelar.callback();
        });

        TextView txtCreditoRecebido = layout.findViewById(R.id.txtCreditoRecebido);
        // Formats with the default locale and two decimals. Symbol "R$" and 12.5 give "R$12.50",
        // or "R$12,50" where comma is the decimal separator.
        String valorFormatado = String.format("%s%.2f",
                ClienteSetupObj.carregar(context).getSiglaMoeda(),
                valorCredito
        );
        txtCreditoRecebido.setText(String.format(context.getResources().getString(R.string.parabens_voce_ganhou), valorFormatado));

        Button btnSolicitarCorrida = layout.findViewById(R.id.btnSolicitarCorrida);
        btnSolicitarCorrida.setOnClickListener((view) -> {
            dialog.dismiss();
            callbackSolicitarCorrida.callback();
        });

        Button btnVerCarteira = layout.findViewById(R.id.btnVerCarteira);
        btnVerCarteira.setOnClickListener((view) -> {
            dialog.dismiss();
            callbackVerCarteira.callback();
        });

        dialog.setOnCancelListener(DialogInterface::dismiss);
        // The cast requires an Activity context. A finishing activity gets the dialog built but
        // never shown.
        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }

        return dialog;
    }

    private void abrirModalCupomPrimeiraSolicitacao(Float valor, Float descontoLimite) {
        if (dialogCupomPrimeiraSolicitacao != null && dialogCupomPrimeiraSolicitacao.isShowing()) return;

        dialogCupomPrimeiraSolicitacao = showCupomRecebidoDialog(
                this, valor, descontoLimite,
                () -> {
                    // All three exits mark the coupon modal as shown; only the request button goes
                    // on to start a search.
                    exibiuModalCupom = true;
                    if (existemPendencias()) return;

                    EnderecoObj.getInstanceDestino().apagar();
                    if (validarInicioSolicitacao(() -> carregarBuscarEnderecoActivity(EnderecoObj.getInstanceDestino()))) {
                        carregarBuscarEnderecoActivity(EnderecoObj.getInstanceDestino());
                    }
                },
                () -> exibiuModalCupom = true,
                () -> exibiuModalCupom = true
        );
    }

    public AlertDialog showCupomRecebidoDialog(Context context, Float valor, Float descontoMaximo,
        IBasicCallback callbackSolicitarCorrida, IBasicCallback callbackVerCarteira, IBasicCallback callbackCancelar)
    {
        if (valor == null || valor <= 0) return null;

        AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.AppTheme_CustomDialogTxm);
        LayoutInflater inflater  = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout              = inflater.inflate(R.layout.modal_credito_recebido, null);

        alert.setView(layout);
        alert.setCancelable(false);
        AlertDialog dialog = alert.create();

        RelativeLayout layFechar = layout.findViewById(R.id.layFechar);
        layFechar.setOnClickListener((view) -> {
            dialog.dismiss();
            if (callbackCancelar != null) callbackCancelar.callback();
        });

        ImageView imgPresente = layout.findViewById(R.id.imgPresente);
        imgPresente.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_presente_cupom));

        TextView txtCreditoRecebido = layout.findViewById(R.id.txtCreditoRecebido);
        // Allows zero fraction digits, so 10 shows as "10" and 12.5 as "12.5", with grouping and
        // separators from the default locale.
        NumberFormat df = DecimalFormat.getNumberInstance();
        df.setMinimumFractionDigits(0);

        String valorFormatado = df.format(valor);
        txtCreditoRecebido.setText(context.getResources().getString(R.string.aviso_ganhou_cupom_titulo, valorFormatado));

        TextView txtAdicionamosASuaCarteira = layout.findViewById(R.id.txtAdicionamosASuaCarteira);
        txtAdicionamosASuaCarteira.setText(R.string.aviso_ganhou_cupom_mensagem);

        TextView txtLimitacaoDesconto = layout.findViewById(R.id.txtLimitacaoDesconto);
        // The limit line appears only for a positive maximum discount; null or zero hides it.
        if (descontoMaximo != null && descontoMaximo > 0) {
            String valorMaximoFormatado = String.format("%s%.2f",
                    ClienteSetupObj.carregar(context).getSiglaMoeda(),
                    descontoMaximo
            );
            txtLimitacaoDesconto.setText(String.format(context.getResources().getString(R.string.desconto_limitado_a), valorMaximoFormatado));
            txtLimitacaoDesconto.setVisibility(View.VISIBLE);
        } else {
            txtLimitacaoDesconto.setVisibility(View.GONE);
        }

        Button btnSolicitarCorrida = layout.findViewById(R.id.btnSolicitarCorrida);
        btnSolicitarCorrida.setOnClickListener((view) -> {
            dialog.dismiss();
            if (callbackSolicitarCorrida != null) callbackSolicitarCorrida.callback();
        });

        Button btnVerCarteira = layout.findViewById(R.id.btnVerCarteira);
        // A null wallet callback removes the button instead of leaving it without an action.
        if (callbackVerCarteira != null) {
            btnVerCarteira.setOnClickListener((view) -> {
                dialog.dismiss();
                callbackVerCarteira.callback();
            });
        } else {
            btnVerCarteira.setVisibility(View.GONE);
        }

        dialog.setOnCancelListener(DialogInterface::dismiss);
        // Also skips showing while paused. The dialog is still returned unshown, so isShowing() is
        // false and the next call builds a new one.
        if (!((Activity) context).isFinishing() && !isPaused) {
            dialog.show();
        }
        return dialog;
    }

    private synchronized void configurarExibicaoAlertaCadastroAtualizado(
        boolean exibir,
        boolean sucesso,
        boolean animar,
        boolean foto
    ) {
        // Target offset is twice the alert dimension when showing and 0 when hiding. For example,
        // a 40 px dimension gives 80 px.
        int yAtual = exibir ? (int) (getResources().getDimension(R.dimen.modal_notificacao_alerta_com_header) * 2) : 0;

        // exibir ou ocultar com animação
        if (animar) {
            // ajustar a altura se estiver visível o aviso de queda de conexão
            if (txtSemInternet.getVisibility() == View.VISIBLE) {
                // Pushes the alert further down by the banner height so it is not covered by the
                // no-connection notice. A 48 px banner turns 80 into 128.
                yAtual += txtSemInternet.getHeight();
            }

            clAlertaAtualizacaoCadastro
                .animate()
                .translationY(yAtual)
                .setDuration(1000)
                .setListener(null);
        } else {
            clAlertaAtualizacaoCadastro.setTranslationY(yAtual);
        }

        if (exibir) {
            // definir o texto e ícone do modal de cadastro atualizado
            if (foto) {
                txtAlertTitle.setText(sucesso ? R.string.fotoAdicionada : R.string.erroAoAdicionarFoto);
            } else {
                txtAlertTitle.setText(sucesso ? R.string.cadastro_atualizado : R.string.erro_atualizacao_cadastro);
            }

            clAlertaAtualizacaoCadastro.setVisibility(View.VISIBLE);
            imgAlertConfirmar.setVisibility(sucesso ? View.VISIBLE : View.GONE);
            clAlertaAtualizacaoCadastro.setBackground(
                ContextCompat.getDrawable(this,
                    sucesso ? R.drawable.bg_fundo_arredondado_verde : R.drawable.bg_fundo_arredondado_cinza
                )
            );

            // Schedules its own hide after 3000 ms. It passes foto through, although the hide path
            // never reads the texts.
            handler.postDelayed(() -> configurarExibicaoAlertaCadastroAtualizado(false, false, true, foto), 3000);
        } else {
            if (!animar) {
                ocultarAlertaCadastroAtualizado();
            } else if (clAlertaAtualizacaoCadastro.getVisibility() == View.VISIBLE) {
                clAlertaAtualizacaoCadastro.animate()
                    .alpha(0f)
                    .setDuration(1000)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {}

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // The listener can fire after the activity is destroyed, so the views
                            // are left untouched then.
                            if (isDestroyed()) return;
                            ocultarAlertaCadastroAtualizado();
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                            if (isDestroyed()) return;
                            ocultarAlertaCadastroAtualizado();
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {}
                    });
            }
        }
    }

    /**
     * Resets translation and alpha so the next show starts from the top and fully opaque instead
     * of from the faded end state.
     */
    private void ocultarAlertaCadastroAtualizado() {
        clAlertaAtualizacaoCadastro.setVisibility(View.GONE);
        clAlertaAtualizacaoCadastro.setTranslationY(0f);
        clAlertaAtualizacaoCadastro.setAlpha(1f);
    }

    protected void doCancelamentoButtonPressed() {
        doCancelamentoButtonPressed(false);
    }

    /**
     * Cancellation starts only while dispatching, awaiting release or awaiting payment. Other
     * states ignore the press.
     */
    protected void doCancelamentoButtonPressed(boolean confirmado) {
        if (StatusSolicitacaoEnum.isSolicitacaoDespachando(this)
                || StatusSolicitacaoEnum.isAguardandoLiberacao(solObj)
                || StatusSolicitacaoEnum.isAguardandoPagamento(this)) {
            iniciarCancelamento();
        }
    }

    protected void doDetalhesButtonPressed() {

        // Ride details open only for an accepted request.
        if (StatusSolicitacaoEnum.isSolicitacaoAceita(this)) {
            Intent i = new Intent(this, DetalhesCorridaActivity.class);
            overridePendingTransition(R.anim.anim_slide_up, R.anim.anim_no_slide);
            startActivity(i);
        }

    }

    private ImageView imgGps;
    private ImageView imgPositionGps;
    private void mostrarLocalizando(boolean localizando) {
        // Both checks use the non-short-circuit `&`, so every operand is evaluated. The isShown
        // flag blocks a second post while the first runnable has not yet made imgGps visible.
        if (localizando & !imgGps.isShown() & !isShown) {
            isShown = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    imgGps.setVisibility(View.VISIBLE);
                    imgPositionGps.setVisibility(View.GONE);
                    Animation animacao = AnimationUtils.loadAnimation(MainPassageiroActivity.this, R.anim.anim_rot_clock);
                    animacao.setInterpolator(new AccelerateDecelerateInterpolator());
                    imgGps.startAnimation(animacao);
                }
            });
        }

        // Hiding waits 1500 ms, so the spinner stays up at least that long after the location
        // arrives, even when it was just started.
        if (!localizando & imgGps.isShown() & isShown) {
            isShown = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imgGps.clearAnimation();
                    imgGps.setVisibility(View.GONE);
                    imgPositionGps.setVisibility(View.VISIBLE);
                }
            }, 1500);
        }
    }

    /**
     * Tracks the requested spinner state apart from view visibility, which only changes once the
     * posted runnables run.
     */
    boolean isShown = false;

}
