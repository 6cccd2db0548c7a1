/*
 * Lists cities as single-choice rows and narrows them by a typed text. The full array is kept in
 * cidades and the rows actually shown in filtradas, which filtrar rebuilds whenever the array or
 * the filter changes, and row positions always refer to filtradas. The choice is stored as a city
 * id rather than a position, so it survives refiltering, and each tap both updates it and reports
 * the id to the callback.
 */
package br.com.evtetix.passenger.drivermachine.passageiro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.json.ObterCidadesBandeiraObj;
import br.com.evtetix.passenger.drivermachine.util.ISimpleCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Single-choice list of cities for SelecaoCidadeFragment, filtered by the typed text. A tap selects
 * the row and reports the city id.
 */
public class CidadeAdapter extends RecyclerView.Adapter<CidadeAdapter.ViewHolder> {

    private final Context ctx;
    private final ISimpleCallback<Integer> onCidadeSelecionada;
    private ObterCidadesBandeiraObj.CidadeBandeira[] cidades;
    /**
     * Rows currently shown; filtrar rebuilds this list in place and never replaces it.
     */
    private final List<ObterCidadesBandeiraObj.CidadeBandeira> filtradas = new ArrayList<>();
    private String filtro = "";
    /**
     * Id of the chosen city, -1 when none.
     */
    private int idSelecionado = -1;

    public CidadeAdapter(Context ctx, ObterCidadesBandeiraObj.CidadeBandeira[] cidades, ISimpleCallback<Integer> onCidadeSelecionada) {
        this.ctx = ctx;
        this.onCidadeSelecionada = onCidadeSelecionada;
        setCidades(cidades);
    }

    public void setCidades(ObterCidadesBandeiraObj.CidadeBandeira[] cidades) {
        this.cidades = cidades;
        filtrar();
    }

    /**
     * Keeps the cities whose "city - UF" contains the text (case ignored) and reports whether any is
     * left.
     */
    public void setFiltro(String filtro, ISimpleCallback<Boolean> onFiltrado) {
        // A null filter becomes empty and surrounding spaces are dropped, so "  sp " matches the
        // same rows as "sp".
        this.filtro = filtro == null ? "" : filtro.trim();
        filtrar();
        notifyDataSetChanged();
        if (onFiltrado != null) {
            onFiltrado.callback(!filtradas.isEmpty());
        }
    }

    /**
     * Position in the shown list; -1 clears the choice.
     */
    public void setPosItemSelecionado(int pos) {
        // Out-of-range positions also clear the choice: with three rows shown, pos 5 gives -1,
        // just like pos -1.
        idSelecionado = (pos >= 0 && pos < filtradas.size()) ? filtradas.get(pos).getId() : -1;
        notifyDataSetChanged();
    }

    private void filtrar() {
        filtradas.clear();
        if (cidades == null) return;
        // Both sides are lowercased with the default locale. With cities "Santos - SP" and "Rio -
        // RJ", the filter "sp" keeps only Santos, and an empty filter keeps both.
        String f = filtro.toLowerCase(Locale.getDefault());
        for (ObterCidadesBandeiraObj.CidadeBandeira c : cidades) {
            if (f.isEmpty() || c.getCidadeUf().toLowerCase(Locale.getDefault()).contains(f)) {
                filtradas.add(c);
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(ctx).inflate(R.layout.item_cidade, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ObterCidadesBandeiraObj.CidadeBandeira cidade = filtradas.get(position);
        holder.txtNomeCidade.setText(cidade.getCidadeUf());
        // Every row is rebound after a change, so only the row whose id equals idSelecionado shows
        // a checked radio.
        holder.radioCidade.setChecked(cidade.getId() == idSelecionado);
        // The listener captures this row's city rather than its position, so it reports the right
        // id even after the list has been refiltered.
        holder.itemView.setOnClickListener(v -> {
            idSelecionado = cidade.getId();
            notifyDataSetChanged();
            if (onCidadeSelecionada != null) {
                onCidadeSelecionada.callback(cidade.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return filtradas.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtNomeCidade;
        final RadioButton radioCidade;

        ViewHolder(View itemView) {
            super(itemView);
            txtNomeCidade = itemView.findViewById(R.id.txtNomeCidade);
            radioCidade = itemView.findViewById(R.id.radioCidade);
        }
    }
}
