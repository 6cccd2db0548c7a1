/*
 * Turns ride categories with price estimates into RecyclerView rows and marks the row whose id
 * matches the selected id. The selected row gets a larger name text and icon, its own height,
 * bottom padding and tint, and a cashback banner when one applies. Every other row is put back to
 * the sizes its holder recorded when it was created. For positions 0 to 2, a layout listener
 * writes each row's height into a shared three-slot array and passes the sum to the callback.
 * Icons are read from a memory cache keyed by the MD5 of their URL; on a miss Glide loads them,
 * storing the icon on success and evicting the key on failure. The setters only replace fields and
 * do not redraw anything.
 */
package br.com.evtetix.passenger.drivermachine.passageiro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.json.CategoriaObj;
import br.com.evtetix.passenger.drivermachine.obj.json.EstimativasCategoriasObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;
import br.com.evtetix.passenger.drivermachine.util.BitmapDrawableCache;
import br.com.evtetix.passenger.drivermachine.util.ISimpleCallback;
import br.com.evtetix.passenger.drivermachine.util.Util;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

public class EstimativaCategoriaAdapter extends RecyclerView.Adapter<EstimativaCategoriaAdapter.CategoriaHolder> {

    Context ctx;
    LayoutInflater mInflater;
    private ArrayList<EstimativaCategoriaView> categorias;
    private String siglaMoeda;
    private String categoriaIdSelecionada;
    private final ISimpleCallback<Integer> onLayoutItemCallback;
    /**
     * Row heights indexed by position, for the first three rows only. Slots for rows that do not
     * exist stay 0, so the sum counts only real rows. For example, with two items of heights 120
     * and 140, the callback gets 260.
     */
    private final int[] alturaViews;

    /**
     * Shared cache instance whose keys are MD5 hashes of icon URLs. Glide loads read from it and
     * write to it.
     */
    private final BitmapDrawableCache drawableCache;

    public EstimativaCategoriaAdapter(Context ctx, ArrayList<EstimativaCategoriaView> categorias, String siglaMoeda,
                                      String categoriaIdSelecionada, ISimpleCallback<Integer> onLayoutItemCallback) {
        this.ctx = ctx;
        this.mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.categorias = categorias;
        this.siglaMoeda = siglaMoeda;
        this.categoriaIdSelecionada = categoriaIdSelecionada;
        this.onLayoutItemCallback = onLayoutItemCallback;
        this.alturaViews = new int[3];

        this.drawableCache = BitmapDrawableCache.getInstance(ctx);
    }

    /**
     * Replaces the list reference without notifying the adapter. A null list is allowed, because
     * getItemCount then returns 0.
     */
    public void setCategorias(ArrayList<EstimativaCategoriaView> categorias) {
        this.categorias = categorias;
    }

    public void setSiglaMoeda(String siglaMoeda) {
        this.siglaMoeda = siglaMoeda;
    }

    public void setCategoriaIdSelecionada(String categoriaIdSelecionada) {
        this.categoriaIdSelecionada = categoriaIdSelecionada;
    }

    public String getCategoriaIdSelecionada() {
        return categoriaIdSelecionada;
    }

    @Override
    public CategoriaHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with attachToRoot false, because RecyclerView attaches the row itself.
        View itemLayoutView = mInflater.inflate(R.layout.estimativa_categoria_item, parent, false);
        return new CategoriaHolder(itemLayoutView);
    }

    /**
     * Captures the default text size, icon size, row height, bottom padding and tint from the
     * freshly inflated view. An unselected bind restores these on a recycled holder that was last
     * styled as selected.
     */
    public static class CategoriaHolder extends RecyclerView.ViewHolder {

        private View view;

        private ConstraintLayout clContainerIcone;
        private TextView txtNomeCategoria;
        private TextView txtDescricaoCategoria;
        private TextView txtValorEstimativa;
        private TextView txtValorOriginal;
        private ImageView imgCategoria;
        private ImageView imgAbrirDetalhes;
        private ConstraintLayout clMaximoPassageiros;
        private TextView txtMaximoPassageiros;
        private LinearLayout layCashback;
        private TextView txtCashback;
        private View.OnLayoutChangeListener ouvinteLayout;
        private CustomTarget<Drawable> alvoIcone;
        private float tamanhoNomeOriginal;
        private int larguraIconeOriginal;
        private int alturaIconeOriginal;
        private int alturaOriginal;
        private int paddingInferiorOriginal;
        private ColorStateList tintOriginal;

        public CategoriaHolder(View view) {
            super(view);

            this.view = view;
            this.clContainerIcone = view.findViewById(R.id.clContainerIcone);
            this.txtNomeCategoria = view.findViewById(R.id.txtNomeCategoria);
            this.txtDescricaoCategoria = view.findViewById(R.id.txtDescricaoCategoria);
            this.txtValorEstimativa = view.findViewById(R.id.txtValorEstimativa);
            this.txtValorOriginal = view.findViewById(R.id.txtValorOriginal);
            this.imgCategoria = view.findViewById(R.id.imgCategoria);
            this.imgAbrirDetalhes = view.findViewById(R.id.imgAbrirDetalhes);
            this.clMaximoPassageiros = this.view.findViewById(R.id.clMaximoPassageiros);
            this.txtMaximoPassageiros = this.view.findViewById(R.id.txtMaximoPassageiros);
            this.layCashback = this.view.findViewById(R.id.layCashback);
            this.txtCashback = this.view.findViewById(R.id.txtCashback);
            // Read in the constructor, before any bind has changed them, so they hold the layout's
            // own values.
            this.tamanhoNomeOriginal = this.txtNomeCategoria.getTextSize();
            this.larguraIconeOriginal = this.imgCategoria.getLayoutParams().width;
            this.alturaIconeOriginal = this.imgCategoria.getLayoutParams().height;
            this.alturaOriginal = this.view.getLayoutParams().height;
            this.paddingInferiorOriginal = this.view.getPaddingBottom();
            this.tintOriginal = this.view.getBackgroundTintList();
        }
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onBindViewHolder(CategoriaHolder holder, final int position) {

        final CategoriaHolder categoriaHolder = holder;
        final EstimativaCategoriaView categoria = categorias.get(position);

        // A recycled holder may still carry the listener from its previous position. Left in
        // place, it would keep writing that old position's height into alturaViews.
        if(categoriaHolder.ouvinteLayout != null) {
            holder.view.removeOnLayoutChangeListener(categoriaHolder.ouvinteLayout);
            categoriaHolder.ouvinteLayout = null;
        }

        // The array has three slots, so only positions 0, 1 and 2 are tracked.
        if(position < 3) {
            // soma a altura dos tres primeiros itens e informa ao callback
            categoriaHolder.ouvinteLayout = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    alturaViews[position] = v.getHeight();
                    // Reports on each layout change of position 2, or of the last item when the
                    // list is shorter than three. Rows that have not been laid out yet add their
                    // current slot value, which starts at 0.
                    if(onLayoutItemCallback != null && (position == categorias.size() - 1 || position == 2)) {
                        int totalAltura = 0;
                        for(int altura : alturaViews) {
                            totalAltura += altura;
                        }

                        onLayoutItemCallback.callback(totalAltura);
                    }
                }
            };
            holder.view.addOnLayoutChangeListener(categoriaHolder.ouvinteLayout);
        }

        categoriaHolder.txtNomeCategoria.setText(categoria.nome);

        if (!Util.ehVazio(categoria.descricao)) {
            categoriaHolder.txtDescricaoCategoria.setVisibility(View.VISIBLE);
            categoriaHolder.txtDescricaoCategoria.setText(categoria.descricao);
        } else {
            categoriaHolder.txtDescricaoCategoria.setVisibility(View.GONE);
        }

        // maximo_passageiros is a string shown as is. Its badge is GONE when Util.ehVazio reports
        // it empty.
        if(!Util.ehVazio(categoria.maximo_passageiros)) {
            categoriaHolder.clMaximoPassageiros.setVisibility(View.VISIBLE);
            categoriaHolder.txtMaximoPassageiros.setText(categoria.maximo_passageiros);
        }
        else {
            categoriaHolder.clMaximoPassageiros.setVisibility(View.GONE);
        }

        // Prices show only when the client setup enables estimates and this row has an estimate.
        // The "%s %.2f" format uses the default locale, so "R$" and 12.5 give "R$ 12.50", or "R$
        // 12,50" where the comma is the decimal separator.
        if (ClienteSetupObj.carregar(ctx).getExibir_estimativa_corrida() && categorias.get(position).valorEstimativa != null) {
            categoriaHolder.txtValorEstimativa.setVisibility(View.VISIBLE);
            categoriaHolder.txtValorEstimativa.setText(String.format(Locale.getDefault(), "%s %.2f", siglaMoeda, categorias.get(position).valorEstimativa));
            if (categorias.get(position).valorOriginal != null) {
                categoriaHolder.txtValorOriginal.setVisibility(View.VISIBLE);
                categoriaHolder.txtValorOriginal.setText(String.format(Locale.getDefault(), "%s %.2f", siglaMoeda, categorias.get(position).valorOriginal));
            } else {
                // With no original price, the view keeps its space (INVISIBLE) when a description
                // is shown and collapses (GONE) otherwise.
                categoriaHolder.txtValorOriginal.setVisibility(Util.ehVazio(categoria.descricao) ? View.GONE : View.INVISIBLE);
            }
        } else {
            categoriaHolder.txtValorOriginal.setVisibility(View.GONE);
            categoriaHolder.txtValorEstimativa.setVisibility(View.GONE);
        }

        // categoriaIdSelecionada must be non-null here. A row whose id is null simply counts as
        // unselected.
        if (categoriaIdSelecionada.equals(categoria.id)) {

            final EstimativasCategoriasObj.Cashback cashback = categoria.cashback;

            categoriaHolder.txtNomeCategoria.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources().getDimension(R.dimen.categoria_selecionada_text_size));

            ViewGroup.LayoutParams params = categoriaHolder.imgCategoria.getLayoutParams();
            // The selected icon is a square whose side is the selected-icon dimension.
            params.width = params.height = (int) ctx.getResources().getDimension(R.dimen.categoria_selecionada_icone_size);
            categoriaHolder.imgCategoria.setLayoutParams(params);

            ViewGroup.LayoutParams layoutParams = categoriaHolder.view.getLayoutParams();
            if(categorias.size() > 1) {
                if(!podeExibirCashback(categoria)) {
                    layoutParams.height = (int) ctx.getResources().getDimension(R.dimen.categoria_selecionada_altura);
                }
                categoriaHolder.view.setPadding(categoriaHolder.view.getPaddingStart(), categoriaHolder.view.getPaddingTop(),
                        categoriaHolder.view.getPaddingRight(), 0);
                categoriaHolder.view.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(ctx, R.color.categoria_selecionada_background)));
            }
            else {
                // A single row uses the single-item height and 10dp bottom padding, and keeps its
                // tint.
                layoutParams.height = (int) ctx.getResources().getDimension(R.dimen.categoria_selecionada_cashback_altura_unica);
                categoriaHolder.view.setPadding(categoriaHolder.view.getPaddingStart(), categoriaHolder.view.getPaddingTop(),
                        categoriaHolder.view.getPaddingRight(), (int) ctx.getResources().getDimension(R.dimen.dimen_10dp));
                categoriaHolder.view.setLayoutParams(layoutParams);
            }

            categoriaHolder.imgAbrirDetalhes.setVisibility(View.VISIBLE);

            if(podeExibirCashback(categoria)) {
                categoriaHolder.layCashback.setVisibility(View.VISIBLE);

                String textoCashback = "";

                // A percentage wins over a fixed amount. DecimalFormat "#.##" drops trailing zeros
                // and uses the locale's separator, so 5.0 becomes "5%" and 7.25 becomes "7.25%".
                if(cashback.getPercentualCashback() != null && cashback.getPercentualCashback() > 0) {
                    DecimalFormat decimalFormat = new DecimalFormat("#.##");
                    String percentualFormatado = decimalFormat.format(cashback.getPercentualCashback());
                    textoCashback = percentualFormatado + "%";
                }
                else if(cashback.getValorCashback() != null && cashback.getValorCashback() > 0) {
                    // The fixed amount uses the currency symbol from the client setup, not the
                    // adapter's siglaMoeda. For example, 3.0 becomes "R$ 3.00".
                    textoCashback = String.format(Locale.getDefault(), "%s %.2f", ClienteSetupObj.carregar(ctx).getSiglaMoeda(), cashback.getValorCashback());
                }

                categoriaHolder.txtCashback.setText(String.format(ctx.getString(R.string.ganhe_ate_de_cashback), textoCashback));

                // Replaces any height set above, so a row showing cashback always gets the
                // cashback height.
                layoutParams.height = (int) ctx.getResources().getDimension(R.dimen.categoria_selecionada_cashback_altura);
            }
            else {
                categoriaHolder.layCashback.setVisibility(View.GONE);
            }
        }
        else {
            // Undoes every selection change using the values the holder captured. Without this, a
            // recycled row would keep the enlarged icon, the tint or the cashback banner.
            categoriaHolder.imgAbrirDetalhes.setVisibility(View.INVISIBLE);

            categoriaHolder.txtNomeCategoria.setTextSize(TypedValue.COMPLEX_UNIT_PX, categoriaHolder.tamanhoNomeOriginal);

            ViewGroup.LayoutParams params = categoriaHolder.imgCategoria.getLayoutParams();
            params.width = categoriaHolder.larguraIconeOriginal;
            params.height = categoriaHolder.alturaIconeOriginal;
            categoriaHolder.imgCategoria.setLayoutParams(params);

            ViewGroup.LayoutParams layoutParams = categoriaHolder.view.getLayoutParams();
            layoutParams.height = categoriaHolder.alturaOriginal;
            categoriaHolder.view.setLayoutParams(layoutParams);
            categoriaHolder.view.setPadding(categoriaHolder.view.getPaddingStart(), categoriaHolder.view.getPaddingTop(),
                    categoriaHolder.view.getPaddingRight(), categoriaHolder.paddingInferiorOriginal);
            categoriaHolder.view.setBackgroundTintList(categoriaHolder.tintOriginal);

            categoriaHolder.layCashback.setVisibility(View.GONE);
        }

        // The click listener comes from the row data, so the caller decides what a tap does.
        categoriaHolder.view.setOnClickListener(categorias.get(position).getOnClickListener());

        // Cancels any Glide load still pending for this holder. Otherwise a slow icon from the
        // previous position could land on this row.
        if(categoriaHolder.alvoIcone != null) {
            Glide.with(ctx).clear(categoriaHolder.alvoIcone);
            categoriaHolder.alvoIcone = null;
        }

        final String urlIcone = categorias.get(position).getUrlIcone();

        if(Util.ehVazio(urlIcone)) {
            categoriaHolder.clContainerIcone.setVisibility(View.GONE);
        }
        else {
            // The cache key is the MD5 hash of the URL string, so identical URLs share one cached
            // drawable.
            final String md5Url = Util.md5(urlIcone);
            final BitmapDrawable drawable = drawableCache.getDrawable(md5Url);

            if(drawable != null) {
                categoriaHolder.clContainerIcone.setVisibility(View.VISIBLE);
                categoriaHolder.imgCategoria.setImageDrawable(drawable);
            }
            else {
                // Clears the recycled image while loading. The container keeps whatever visibility
                // it had until the load succeeds or fails.
                categoriaHolder.imgCategoria.setImageDrawable(null);
                categoriaHolder.alvoIcone = Glide.with(ctx)
                        .asDrawable()
                        .load(Uri.parse(urlIcone))
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                categoriaHolder.clContainerIcone.setVisibility(View.VISIBLE);
                                categoriaHolder.imgCategoria.setImageDrawable(resource);

                                // Stores the icon only if the key is not already in memory, so an
                                // entry cached by an earlier load is not overwritten.
                                if(!drawableCache.isDrawableEmMemoria(md5Url)) {
                                    drawableCache.salvarDrawable(md5Url, resource);
                                }
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                categoriaHolder.clContainerIcone.setVisibility(View.GONE);

                                // Removes any entry under this key, so a later bind misses the
                                // cache and tries Glide again.
                                drawableCache.apagarDrawable(md5Url);
                            }
                        });
            }
        }
    }

    /**
     * True only when cashback exists and its value or its percentage is above 0. A null and a zero
     * both count as absent.
     */
    private boolean podeExibirCashback(EstimativaCategoriaView categoria) {
        if(categoria.cashback == null) {
            return false;
        }

        boolean exibirComValor = categoria.cashback.getValorCashback() != null && categoria.cashback.getValorCashback() > 0;
        boolean exibirComPercentual = categoria.cashback.getPercentualCashback() != null && categoria.cashback.getPercentualCashback() > 0;

        return exibirComValor || exibirComPercentual;
    }

    @Override
    public int getItemCount() {
        if (categorias == null) {
            return 0;
        }

        return categorias.size();
    }

    /**
     * Row data built from a CategoriaObj for the selected payment method. It holds the prices, the
     * optional cashback and the click action.
     */
    public static class EstimativaCategoriaView {
        private String id;
        private String nome;
        private String descricao;
        private String urlIcone;
        private String maximo_passageiros;
        private Float valorEstimativa;
        private Float valorOriginal;
        private EstimativasCategoriasObj.Cashback cashback;
        private View.OnClickListener onClickListener;

        public EstimativaCategoriaView(CategoriaObj categoriaObj, String formaPagamentoSelecionada, View.OnClickListener
                                       onClickListener, EstimativasCategoriasObj.Cashback cashback, Context context) {
            this.nome = categoriaObj.getNome();
            this.descricao = categoriaObj.getDescricao();
            this.urlIcone = categoriaObj.getUrlIcone();
            this.maximo_passageiros = categoriaObj.getMaximoPassageiros();

            if (categoriaObj.getEstimativaPagamentos() != null) {

                // The estimate is the first entry for the chosen payment method, or null if that
                // method has none.
                Float valorEstimativa = !Util.ehVazio(categoriaObj.getEstimativaPagamentos(formaPagamentoSelecionada)) ?
                        categoriaObj.getEstimativaPagamentos(formaPagamentoSelecionada)[0].getValorEstimativa()
                        : null;

                Float valorOriginal = categoriaObj.getEstimativaOriginal();

                // valores praticamente iguais: exibe apenas o original
                if (valorEstimativa != null && valorOriginal != null && Math.abs(valorEstimativa - valorOriginal) < 0.01f) {
                    this.valorEstimativa = valorOriginal;
                    this.valorOriginal = null;
                } else {
                    // Otherwise both values are kept, and either may be null. For example, 18.00
                    // against 20.00 shows 18.00 with 20.00 as the original price, while 19.995
                    // against 20.00 would have taken the branch above and shown only 20.00.
                    this.valorEstimativa = valorEstimativa;
                    this.valorOriginal = valorOriginal;
                }

                FormaPagamentoSetupObj.carregar(context);

                // Cashback is kept only when the category allows it and the cashback has an id.
                // Categories without payment estimates never carry one.
                if(categoriaObj.getPermitirCashback() && cashback != null && cashback.getId() != null) {
                    this.cashback = cashback;
                }

            } else {
                // With no payment estimates, the original estimate is shown alone.
                this.valorEstimativa = categoriaObj.getEstimativaOriginal();
                this.valorOriginal = null;
            }

            this.id = categoriaObj.getId();
            this.onClickListener = onClickListener;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public String getDescricao() {
            return descricao;
        }

        public void setDescricao(String descricao) {
            this.descricao = descricao;
        }

        public String getUrlIcone() {
            return urlIcone;
        }

        public void setUrlIcone(String urlIcone) {
            this.urlIcone = urlIcone;
        }

        public String getMaximo_passageiros() {
            return maximo_passageiros;
        }

        public void setMaximo_passageiros(String maximo_passageiros) {
            this.maximo_passageiros = maximo_passageiros;
        }

        public Float getValorEstimativa() {
            return valorEstimativa;
        }

        public void setValorEstimativa(Float valorEstimativa) {
            this.valorEstimativa = valorEstimativa;
        }

        public Float getValorOriginal() {
            return valorOriginal;
        }

        public void setValorOriginal(Float valorOriginal) {
            this.valorOriginal = valorOriginal;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }
    }
}
