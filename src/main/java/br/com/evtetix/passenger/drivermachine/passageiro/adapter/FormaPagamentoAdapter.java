/*
 * Binds payment options into selectable rows, each with a name, an optional discount note, a
 * pending-approval state and an icon fetched from a URL. The adapter holds a single selected
 * index, which drives the radio button and the semibold name font. Clicks go to a listener carried
 * by each option, so selection is changed by the caller and comes back through
 * setPosItemSelecionado. Icons are looked up first in a shared drawable cache keyed by the MD5 of
 * the URL. On a miss they are loaded with Glide into a per-holder target, which saves the result
 * to the cache on success and removes the key on failure.
 */
package br.com.evtetix.passenger.drivermachine.passageiro.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.util.BitmapDrawableCache;
import br.com.evtetix.passenger.drivermachine.util.Util;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;

public class FormaPagamentoAdapter extends RecyclerView.Adapter<FormaPagamentoAdapter.PagamentoHolder>{

    private ArrayList<FormaPagamentoView> formasPagamento;
    /**
     * Adapter position of the selected option, compared with each bound position; a value outside
     * the list selects no row.
     */
    private int posItemSelecionado;
    Context ctx;
    LayoutInflater mInflater;

    private final BitmapDrawableCache drawableCache;

    public FormaPagamentoAdapter(Context ctx, ArrayList<FormaPagamentoView> formasPagamento, int posicao) {

        this.ctx = ctx;
        mInflater = (LayoutInflater) ctx.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        this.formasPagamento = formasPagamento;
        this.posItemSelecionado = posicao;
        drawableCache = BitmapDrawableCache.getInstance(ctx);
    }

    /**
     * Replaces the backing list without notifying the RecyclerView, so the caller must trigger a
     * refresh.
     */
    public void setFormasPagamento(ArrayList<FormaPagamentoView> formasPagamento) {
        this.formasPagamento = formasPagamento;
    }

    /**
     * Also triggers no refresh; rows show the new selection only when they are rebound.
     */
    public void setPosItemSelecionado(int posItemSelecionado) {
        this.posItemSelecionado = posItemSelecionado;
    }

    public int getPosItemSelecionado() {
        return posItemSelecionado;
    }

    @NonNull
    @Override
    public FormaPagamentoAdapter.PagamentoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PagamentoHolder(
                mInflater.inflate(R.layout.forma_pagamento_item, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(@NonNull FormaPagamentoAdapter.PagamentoHolder holder, int position) {
        holder.txtMetodoPagamento.setText(formasPagamento.get(position).getNome());
        // Pending cards show the approval text, hide the radio button (set below) and get a null
        // click listener, so tapping them does nothing.
        if(formasPagamento.get(position).cartaoPendente){
            holder.txtDescontoMaximo.setText(R.string.aprovacaoPendente);
            holder.txtDescontoMaximo.setVisibility(View.VISIBLE);
            holder.view.setOnClickListener(null);
        }else{
            // The note appears only for a non-null, positive value. For 15, the resource string is
            // formatted with 15, lowercased and wrapped in parentheses. Null or 0 hides the note.
            if(formasPagamento.get(position).getDescontoMaximo() != null && formasPagamento.get(position).getDescontoMaximo() > 0){
                String desconto = ctx
                        .getString(R.string.atePorcentoDeDesconto, formasPagamento.get(position).getDescontoMaximo()).toLowerCase();
                desconto = "("+desconto+")";
                holder.txtDescontoMaximo.setText(desconto);
                holder.txtDescontoMaximo.setVisibility(View.VISIBLE);
            }else{
                holder.txtDescontoMaximo.setVisibility(View.GONE);
            }

            holder.radioBtn.setChecked(posItemSelecionado == position);
            // The selected row gets the semibold font and every other row the regular one, so
            // recycled holders never keep a stale weight.
            holder.txtMetodoPagamento.setTypeface(ResourcesCompat.getFont(ctx, posItemSelecionado == position ? R.font.source_sans_pro_semibold : R.font.source_sans_pro));
            holder.view.setOnClickListener(formasPagamento.get(position).getOnClickListener());
        }

        final String urlIcone = formasPagamento.get(position).getUrlIcone();

        holder.txtPendente.setVisibility(formasPagamento.get(position).cartaoPendente ? View.VISIBLE : View.GONE);
        holder.radioBtn.setVisibility(formasPagamento.get(position).cartaoPendente ? View.GONE : View.VISIBLE);

        // Clearing the previous Glide target before rebinding stops a load started for an earlier
        // item from landing on this recycled holder's image.
        if (holder.alvoIcone != null) {
            Glide.with(ctx).clear(holder.alvoIcone);
            holder.alvoIcone = null;
        }

        // An empty URL hides the icon and starts no load, leaving alvoIcone null.
        if (Util.ehVazio(urlIcone)) {
            holder.imgMetodoPagamento.setVisibility(View.GONE);

        } else {
            // Icons are cached by the MD5 of their URL
            final String md5Url = Util.md5(urlIcone);
            final BitmapDrawable drawable = drawableCache.getDrawable(md5Url);
            // A cache hit shows the drawable at once and leaves alvoIcone null, because no request
            // is running.
            if (drawable != null) {
                holder.imgMetodoPagamento.setVisibility(View.VISIBLE);
                holder.imgMetodoPagamento.setImageDrawable(drawable);

            } else {
                // Keeping the target on the holder lets the next bind of this holder clear it.
                holder.alvoIcone = Glide.with(ctx)
                        .asDrawable()
                        .load(Uri.parse(urlIcone))
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                holder.imgMetodoPagamento.setVisibility(View.VISIBLE);
                                holder.imgMetodoPagamento.setImageDrawable(resource);
                                // Storing under the URL's MD5 lets later binds of the same URL
                                // take the cache path above.
                                drawableCache.salvarDrawable(md5Url, resource);
                            }
                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                holder.imgMetodoPagamento.setVisibility(View.GONE);
                                // Removing the key means the next bind of this URL misses the
                                // cache and asks Glide again.
                                drawableCache.apagarDrawable(md5Url);
                            }
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) { }
                        });
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (formasPagamento == null) ? 0 : formasPagamento.size();
    }

    public static class PagamentoHolder extends RecyclerView.ViewHolder {

        View view;
        TextView txtMetodoPagamento, txtDescontoMaximo, txtPendente;
        RadioButton radioBtn;
        ImageView imgMetodoPagamento;
        /**
         * Glide target of this holder's last network icon request, or null when the icon came from
         * the cache or there is none.
         */
        CustomTarget<Drawable> alvoIcone;

        public PagamentoHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView;
            txtMetodoPagamento = itemView.findViewById(R.id.txtMetodoPagamento);
            txtDescontoMaximo = itemView.findViewById(R.id.txtDescontoMaximo);
            txtPendente = itemView.findViewById(R.id.txtPendente);
            radioBtn = itemView.findViewById(R.id.radioBtnPagamento);
            imgMetodoPagamento = itemView.findViewById(R.id.imgMetodoPagamento);
        }
    }

    /**
     * Row model. cartaoPendente has no accessor; the adapter reads it directly, which the
     * enclosing class may do with a nested class's private field.
     */
    public static class FormaPagamentoView {

        private String nome;
        private String urlIcone;
        private Integer descontoMaximo;
        private View.OnClickListener onClickListener;
        private boolean cartaoPendente;

        public FormaPagamentoView(String nome, String urlIcone, Integer descontoMaximo, boolean cartaoPendente, View.OnClickListener onClickListener) {
            this.nome = nome;
            this.urlIcone = urlIcone;
            this.descontoMaximo = descontoMaximo;
            this.cartaoPendente = cartaoPendente;
            this.onClickListener = onClickListener;
        }

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public String getUrlIcone() {
            return urlIcone;
        }

        public void setUrlIcone(String urlIcone) {
            this.urlIcone = urlIcone;
        }

        public Integer getDescontoMaximo() {
            return descontoMaximo;
        }

        public void setDescontoMaximo(Integer descontoMaximo) {
            this.descontoMaximo = descontoMaximo;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }
    }
}
