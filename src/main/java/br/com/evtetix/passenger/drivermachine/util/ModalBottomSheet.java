/*
 * Builds and shows Material BottomSheetDialog sheets for messages, confirmations, a success
 * notice, a Facebook login choice and category details. Each method inflates its own layout into a
 * new dialog, looks up views by id, and fills or hides them from the arguments. It wires each
 * button to run an optional IBasicCallback and then dismiss, sets cancelability, and shows the
 * dialog. The short show and showAvisoFacebook overloads only supply default visibilities, texts
 * and nulls before delegating to the full-parameter method of the same name. No state is kept
 * between calls: every call produces a fresh dialog, and the versions that return it let callers
 * close it later.
 */
package br.com.evtetix.passenger.drivermachine.util;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.HtmlCompat;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.json.CategoriaObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class ModalBottomSheet {

  /**
   * Simplest message sheet: only the first positive button is shown, labelled with the default
   * R.string.ok text, and with no callback a tap just dismisses. The sheet stays cancelable and
   * has no dismiss listener.
   */
  public static void show(Context context,
                          String titulo,
                          String descricao) {
    show(context, titulo, descricao, null, View.VISIBLE, View.GONE, View.GONE, null, null, null, null, null, null, true, null);
  }

  /**
   * Same single-button message, but the caller decides whether back press and outside touches can
   * close it and may pass a listener; that listener also fires when the OK button dismisses the
   * sheet.
   */
  public static void show(Context context,
                          String titulo,
                          String descricao,
                          boolean cancelavel,
                          DialogInterface.OnDismissListener onDismissListener) {
    show(context, titulo, descricao, null, View.VISIBLE, View.GONE, View.GONE, null, null, null, null, null, null, cancelavel, onDismissListener);
  }

  /**
   * acao and acaoNegativa go unchanged to setVisibility, so pass View.VISIBLE, View.INVISIBLE or
   * View.GONE. Labels fall back to R.string.ok and R.string.nao, and the second positive button is
   * always GONE here.
   */
  public static void show(Context context,
                          String titulo,
                          String descricao,
                          int acao,
                          int acaoNegativa,
                          IBasicCallback onAcaoPositiva,
                          IBasicCallback onAcaoNegativa) {
    show(context, titulo, descricao, null, acao, View.GONE, acaoNegativa, null, onAcaoPositiva, null, null, null, onAcaoNegativa, true, null);
  }

  public static void show(Context context,
                          String titulo,
                          String descricao,
                          int acao,
                          int acaoNegativa,
                          String textoPositivo,
                          IBasicCallback onAcaoPositiva,
                          String textoNegativo,
                          IBasicCallback onAcaoNegativa) {
    show(context, titulo, descricao, null, acao, View.GONE, acaoNegativa, textoPositivo, onAcaoPositiva, null, null, textoNegativo, onAcaoNegativa, true, null);
  }

  /**
   * Adds a note line and cancellation control and returns the shown dialog so the caller can
   * dismiss it itself.
   */
  public static BottomSheetDialog show(Context context,
                                       String titulo,
                                       String descricao,
                                       String nota,
                                       int acao,
                                       int acaoNegativa,
                                       String textoPositivo,
                                       IBasicCallback onAcaoPositiva,
                                       String textoNegativo,
                                       IBasicCallback onAcaoNegativa,
                                       boolean cancelavel,
                                       DialogInterface.OnDismissListener onDismissListener) {
    return show(context, titulo, descricao, nota, acao, View.GONE, acaoNegativa, textoPositivo, onAcaoPositiva, null, null, textoNegativo, onAcaoNegativa, cancelavel, onDismissListener);
  }

  /**
   * Full version that every other show overload delegates to. The layout bottom_sheet_modal must
   * contain all six looked-up ids; a missing one gives null, and the first call on it throws
   * NullPointerException. Visibility ints must be View constants, texts may be null, and every
   * callback is optional.
   */
  public static BottomSheetDialog show(Context context,
                                       String titulo,
                                       String descricao,
                                       String nota,
                                       int acao,
                                       int acao2,
                                       int acaoNegativa,
                                       String textoPositivo,
                                       IBasicCallback acaoPositiva,
                                       String textoPositivo2,
                                       IBasicCallback acaoPositiva2,
                                       String textoNegativo,
                                       IBasicCallback onAcaoNegativa,
                                       boolean cancelavel,
                                       DialogInterface.OnDismissListener onDismissListener) {
    BottomSheetDialog dialog = new BottomSheetDialog(context);
    dialog.setContentView(R.layout.bottom_sheet_modal);

    TextView txtTitulo = dialog.findViewById(R.id.txtBottomSheetTitle);
    TextView txtDescricao = dialog.findViewById(R.id.txtBottomSheetDescricao);
    TextView txtNota = dialog.findViewById(R.id.txtBottomSheetNota);
    Button btnAcaoPositiva = dialog.findViewById(R.id.btnAcaoPositiva);
    Button btnAcaoPositiva2 = dialog.findViewById(R.id.btnAcaoPositiva2);
    Button btnAcaoNegativa = dialog.findViewById(R.id.btnAcaoNegativa);

    StyleUtil.corrigirContrasteTextoButton(context, btnAcaoPositiva);
    StyleUtil.corrigirContrasteTextoButton(context, btnAcaoPositiva2);

    // Emptiness is judged by Util.ehVazio, so the title is either filled and made visible or
    // removed from the layout with GONE.
    if (!Util.ehVazio(titulo)) {
      txtTitulo.setText(titulo);
      txtTitulo.setVisibility(View.VISIBLE);
    } else
      txtTitulo.setVisibility(View.GONE);

    // The description is parsed as HTML in legacy mode, so markup such as bold tags renders
    // instead of showing literally.
    if (!Util.ehVazio(descricao))
      txtDescricao.setText(HtmlCompat.fromHtml(descricao, HtmlCompat.FROM_HTML_MODE_LEGACY));
    else {
      // Without a description, the dimen_24dp resource is written into the title's existing bottom
      // margin. Writing the field directly takes effect because it happens before dialog.show()
      // lays the sheet out.
      txtDescricao.setVisibility(View.GONE);
      ((ConstraintLayout.LayoutParams) txtTitulo.getLayoutParams()).bottomMargin = (int) context.getResources().getDimension(R.dimen.dimen_24dp);
    }

    // The note is only ever made visible here, so when it is empty it keeps whatever visibility
    // the layout declares.
    if (!Util.ehVazio(nota)) {
      txtNota.setVisibility(View.VISIBLE);
      txtNota.setText(nota);
    }

    // When the sheet holds only buttons, the positive button gets the dimen_20dp top margin
    // instead. Example: show(context, null, "", null, View.VISIBLE, ...) takes this branch, while
    // the same call with View.GONE for acao does not.
    if (Util.ehVazio(titulo) && Util.ehVazio(descricao) && Util.ehVazio(nota) && acao == View.VISIBLE)
      ((ConstraintLayout.LayoutParams) btnAcaoPositiva.getLayoutParams()).topMargin = (int) context.getResources().getDimension(R.dimen.dimen_20dp);

    if (!Util.ehVazio(textoPositivo))
      btnAcaoPositiva.setText(textoPositivo);
    else
      btnAcaoPositiva.setText(R.string.ok);

    btnAcaoPositiva.setVisibility(acao);
    // The callback runs before dismiss(), so it still sees the dialog as showing. Because every
    // button dismisses, a registered onDismissListener also runs after any button tap, not only
    // after a cancel.
    btnAcaoPositiva.setOnClickListener(view -> {
      if (acaoPositiva != null)
        acaoPositiva.callback();
      dialog.dismiss();
    });

    // The second positive button mirrors the first: default label R.string.ok, visibility from
    // acao2, and dismissal after its optional callback.
    if (!Util.ehVazio(textoPositivo2))
      btnAcaoPositiva2.setText(textoPositivo2);
    else
      btnAcaoPositiva2.setText(R.string.ok);

    btnAcaoPositiva2.setVisibility(acao2);
    btnAcaoPositiva2.setOnClickListener(view -> {
      if (acaoPositiva2 != null)
        acaoPositiva2.callback();
      dialog.dismiss();
    });


    // The negative button defaults to R.string.nao when textoNegativo is null or empty.
    if (!Util.ehVazio(textoNegativo))
      btnAcaoNegativa.setText(textoNegativo);
    else
      btnAcaoNegativa.setText(R.string.nao);

    btnAcaoNegativa.setVisibility(acaoNegativa);
    btnAcaoNegativa.setOnClickListener(view -> {
      if (onAcaoNegativa != null) {
        onAcaoNegativa.callback();
      }
      dialog.dismiss();
    });

    // Both back-press cancel and outside-touch cancel follow cancelavel; with false, the buttons
    // are the on-screen way to close the sheet.
    dialog.setCancelable(cancelavel);
    dialog.setCanceledOnTouchOutside(cancelavel);
    if (onDismissListener != null)
      dialog.setOnDismissListener(onDismissListener);

    dialog.show();
    return dialog;
  }

  /**
   * Notice sheet from modal_aviso_com_dismiss with a main action button and a separate dismiss
   * button, each running its own optional callback before closing. It is never cancelable, so one
   * of the two buttons or the returned dialog must close it.
   */
  public static BottomSheetDialog showAvisoComDismiss(Context context,
                                                      String titulo,
                                                      String descricao,
                                                      String textoBotao,
                                                      IBasicCallback onAcaoPositiva,
                                                      IBasicCallback onAcaoOcultarAviso) {
    BottomSheetDialog dialog = new BottomSheetDialog(context);
    dialog.setContentView(R.layout.modal_aviso_com_dismiss);

    TextView txtTitulo = dialog.findViewById(R.id.txtBottomSheetTitle);
    TextView txtDescricao = dialog.findViewById(R.id.txtBottomSheetDescricao);
    Button btnAcaoPositiva = dialog.findViewById(R.id.btnAcaoPositiva);
    Button btnDismiss = dialog.findViewById(R.id.btnDismiss);

    // Only null skips the title, so an empty string is still set, unlike the ehVazio check used
    // for the description; a null title leaves the layout's own text.
    if (titulo != null)
      txtTitulo.setText(titulo);
    if (!Util.ehVazio(descricao))
      txtDescricao.setText(HtmlCompat.fromHtml(descricao, HtmlCompat.FROM_HTML_MODE_LEGACY));
    else
      txtDescricao.setVisibility(View.GONE);

    // There is no default label here: a null textoBotao leaves the button text empty.
    btnAcaoPositiva.setText(textoBotao);
    btnAcaoPositiva.setOnClickListener(view -> {
      if (onAcaoPositiva != null)
        onAcaoPositiva.callback();
      dialog.dismiss();
    });

    // The dismiss button reports through onAcaoOcultarAviso, letting the caller tell this choice
    // apart from the main action.
    btnDismiss.setOnClickListener(view -> {
      if (onAcaoOcultarAviso != null)
        onAcaoOcultarAviso.callback();
      dialog.dismiss();
    });

    StyleUtil.corrigirContrasteTextoButton(context, btnAcaoPositiva);
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
    return dialog;
  }

  /**
   * Success sheet from modal_success with one button whose label comes from the layout. Title and
   * description follow the same null and empty rules as showAvisoComDismiss, and the sheet cannot
   * be cancelled, so the button or the returned dialog closes it.
   */
  public static BottomSheetDialog showSucess(Context context,
                                             String titulo,
                                             String descricao,
                                             IBasicCallback onAcaoPositiva) {
    BottomSheetDialog dialog = new BottomSheetDialog(context);
    dialog.setContentView(R.layout.modal_success);

    TextView txtTitulo = dialog.findViewById(R.id.txtBottomSheetTitle);
    TextView txtDescricao = dialog.findViewById(R.id.txtBottomSheetDescricao);
    Button btnAcaoPositiva = dialog.findViewById(R.id.btnAcaoPositiva);

    if (titulo != null)
      txtTitulo.setText(titulo);
    if (!Util.ehVazio(descricao))
      txtDescricao.setText(HtmlCompat.fromHtml(descricao, HtmlCompat.FROM_HTML_MODE_LEGACY));
    else
      txtDescricao.setVisibility(View.GONE);

    btnAcaoPositiva.setOnClickListener(view -> {
      if (onAcaoPositiva != null)
        onAcaoPositiva.callback();
      dialog.dismiss();
    });


    StyleUtil.corrigirContrasteTextoButton(context, btnAcaoPositiva);
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
    return dialog;
  }

  /**
   * Shows both the Facebook entry and the create-password button, and lets the caller set the
   * cancel button's visibility and callback; no dismiss listener is attached.
   */
  public static void showAvisoFacebook(Context context,
                                       String titulo,
                                       String descricao,
                                       String textoFacebook,
                                       IBasicCallback onAcaoFacebook,
                                       String textoCriarSenha,
                                       IBasicCallback onAcaoPrimeiroAcesso,
                                       int acaoCancelar,
                                       IBasicCallback onAcaoCancelar,
                                       boolean cancelavel) {
    showAvisoFacebook(context, titulo, descricao, View.VISIBLE, View.VISIBLE, acaoCancelar, textoFacebook, onAcaoFacebook, textoCriarSenha, onAcaoPrimeiroAcesso, cancelavel, onAcaoCancelar, null);
  }

  /**
   * All three actions are visible and the sheet is cancelable; the cancel button only dismisses,
   * since its callback is null.
   */
  public static void showAvisoFacebook(Context context, String titulo, String descricao, String textoFacebook,
                                       IBasicCallback onAcaoFacebook, String textoCriarSenha, IBasicCallback onAcaoPrimeiroAcesso) {
    showAvisoFacebook(context, titulo, descricao, View.VISIBLE, View.VISIBLE, View.VISIBLE, textoFacebook, onAcaoFacebook, textoCriarSenha, onAcaoPrimeiroAcesso, true, null, null);
  }

  /**
   * Full Facebook login choice sheet built from modal_aviso_facebook. The Facebook action is the
   * clickable clFacebook container rather than a Button, and all three actions run their optional
   * callback and then dismiss.
   */
  public static BottomSheetDialog showAvisoFacebook(Context context,
                                                    String titulo,
                                                    String descricao,
                                                    int acaoFacebook,
                                                    int acaoPrimeiroAcesso,
                                                    int acaoCancelar,
                                                    String textoFacebook,
                                                    IBasicCallback onAcaoFacebook,
                                                    String textoCriarSenha,
                                                    IBasicCallback onAcaoPrimeiroAcesso,
                                                    boolean cancelavel,
                                                    IBasicCallback onAcaoCancelar,
                                                    DialogInterface.OnDismissListener onDismissListener) {
    BottomSheetDialog dialog = new BottomSheetDialog(context);
    dialog.setContentView(R.layout.modal_aviso_facebook);

    TextView txtTitulo = dialog.findViewById(R.id.txtTituloLoginFacebook);
    TextView txtDescricao = dialog.findViewById(R.id.txtDescricaoLoginFacebook);
    TextView txtFacebook = dialog.findViewById(R.id.txtFacebook);
    Button btnCriarSenha = dialog.findViewById(R.id.btnCriarSenha);
    Button btnCancelar = dialog.findViewById(R.id.btnCancelar);
    ConstraintLayout clFacebook = dialog.findViewById(R.id.clFacebook);

    if (titulo != null)
      txtTitulo.setText(titulo);

    // Unlike the other sheets, the description is set as plain text, and when empty it becomes
    // INVISIBLE, so its space in the layout is kept.
    if (!Util.ehVazio(descricao))
      txtDescricao.setText(descricao);
    else
      txtDescricao.setVisibility(View.INVISIBLE);

    if (!Util.ehVazio(textoCriarSenha))
      btnCriarSenha.setText(textoCriarSenha);

    // An empty textoCriarSenha hides the button regardless of acaoPrimeiroAcesso. Example: text ""
    // with VISIBLE gives GONE, while a non-empty text with INVISIBLE gives INVISIBLE.
    btnCriarSenha.setVisibility(Util.ehVazio(textoCriarSenha) ? View.GONE : acaoPrimeiroAcesso);
    btnCriarSenha.setOnClickListener(view -> {
      if (onAcaoPrimeiroAcesso != null)
        onAcaoPrimeiroAcesso.callback();

      dialog.dismiss();
    });
    StyleUtil.corrigirContrasteTextoButton(context, btnCriarSenha);

    // The Facebook label falls back to R.string.continuarFacebook when textoFacebook is null or
    // empty.
    if (!Util.ehVazio(textoFacebook))
      txtFacebook.setText(textoFacebook);
    else
      txtFacebook.setText(R.string.continuarFacebook);

    clFacebook.setVisibility(acaoFacebook);
    clFacebook.setOnClickListener(view -> {
      if (onAcaoFacebook != null)
        onAcaoFacebook.callback();

      dialog.dismiss();
    });

    btnCancelar.setVisibility(acaoCancelar);
    btnCancelar.setOnClickListener(view -> {
      if (onAcaoCancelar != null)
        onAcaoCancelar.callback();

      dialog.dismiss();
    });


    dialog.setCancelable(cancelavel);
    dialog.setCanceledOnTouchOutside(cancelavel);
    if (onDismissListener != null)
      dialog.setOnDismissListener(onDismissListener);

    dialog.show();
    return dialog;
  }

  /**
   * Category details sheet. ClienteSetupObj is obtained through ClienteSetupObj.carregar(context)
   * on each call and decides whether an estimate and its note appear.
   */
  public static BottomSheetDialog showDetalhesCategoria(Context context, CategoriaObj categoria) {
    final BottomSheetDialog dialog = new BottomSheetDialog(context);
    dialog.setContentView(R.layout.detalhes_categoria);
    ClienteSetupObj clienteSetupObj = ClienteSetupObj.carregar(context);

    TextView txtNome = dialog.findViewById(R.id.txtNomeCategoria);
    TextView txtDescricao = dialog.findViewById(R.id.txtDescricaoCategoria);
    TextView txtDescricaoLonga = dialog.findViewById(R.id.txtDescricaoCategoriaLonga);
    TextView txtValorSujeito = dialog.findViewById(R.id.txtValorSujeitoAlteracao);
    TextView txtValorEstimativa = dialog.findViewById(R.id.txtValorEstimativa);
    TextView txtMaximoPassageiros = dialog.findViewById(R.id.txtMaximoPassageiros);
    Button btnFechar = dialog.findViewById(R.id.btnFechar);
    ImageView imgCategoria = dialog.findViewById(R.id.imgCategoria);
    ConstraintLayout clMaximoPassageiros = dialog.findViewById(R.id.clMaximoPassageiros);

    txtNome.setText(categoria.getNome());
    txtDescricao.setText(categoria.getDescricao());
    // The long description is shown only when non-empty; its visibility is set in both branches,
    // so the layout default never decides it.
    if (Util.ehVazio(categoria.getDescricaoLonga()))
      txtDescricaoLonga.setVisibility(View.GONE);
    else {
      txtDescricaoLonga.setText(categoria.getDescricaoLonga());
      txtDescricaoLonga.setVisibility(View.VISIBLE);
    }

    // The estimate needs the setup flag and a non-null value from getValorEstimativaMaiorDesconto
    // for the current payment type; otherwise txtValorEstimativa keeps its layout visibility.
    if (clienteSetupObj.getExibir_estimativa_corrida()) {
      String tipoPagamento = FormaPagamentoSetupObj.carregar(context).getTipoPagamento().getTipo();
      Float estimativa = categoria.getValorEstimativaMaiorDesconto(tipoPagamento);
      if (estimativa != null) {
        txtValorEstimativa.setVisibility(View.VISIBLE);
        txtValorEstimativa.setText(String.format(Util.formatarMoeda(estimativa.doubleValue(), clienteSetupObj.getSiglaMoeda())));
        // txtValorSujeito appears only when an estimate is shown and getEstimativaPrefixada is
        // false.
        if (!clienteSetupObj.getEstimativaPrefixada())
          txtValorSujeito.setVisibility(View.VISIBLE);
      }
    }

    if (!Util.ehVazio(categoria.getMaximoPassageiros())) {
      clMaximoPassageiros.setVisibility(View.VISIBLE);
      txtMaximoPassageiros.setText(categoria.getMaximoPassageiros());
    } else {
      clMaximoPassageiros.setVisibility(View.GONE);
    }

    btnFechar.setOnClickListener(v -> dialog.dismiss());

    // The icon is cached under the MD5 of its URL: a cache hit is set at once, otherwise Glide
    // loads it asynchronously. An empty URL hides the image.
    String url = categoria.getUrlIcone();
    if (Util.ehVazio(url))
      imgCategoria.setVisibility(View.GONE);
    else {

      final String md5 = Util.md5(url);
      BitmapDrawableCache drawableCache = BitmapDrawableCache.getInstance(context);
      BitmapDrawable bitmapDrawable = drawableCache.getDrawable(md5);
      if (bitmapDrawable != null) {
        imgCategoria.setImageDrawable(bitmapDrawable);
      } else {
        Glide.with(context)
          .asDrawable()
          .load(Uri.parse(url))
          .into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
              // The load may finish after the sheet closed, so the image and cache are touched
              // only while the dialog is showing; the cache is written only when the key is not
              // already in memory.
              if (dialog.isShowing()) {
                imgCategoria.setImageDrawable(resource);
                if (!drawableCache.isDrawableEmMemoria(md5)) {
                  drawableCache.salvarDrawable(md5, resource);
                }
              }
            }

            // Nothing to release here: the drawable is only held by the ImageView, which keeps its
            // current image when the load is cleared.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
              super.onLoadFailed(errorDrawable);
              // A failed download hides the icon and removes any cache entry under the same key,
              // again only while the sheet is open.
              if (dialog.isShowing()) {
                imgCategoria.setVisibility(View.GONE);
                drawableCache.apagarDrawable(md5);
              }
            }
          });
      }
    }

    dialog.show();
    return dialog;
  }

}
