/*
 * Supplies name and value rows to an AdapterView from a list of ValorDetalheItem. That list can be
 * passed in directly or built from either of two SolicitacaoValorDetalhe array types. getView
 * recycles row views through a tagged ViewHolder. It formats each value with the currency code
 * given at construction and shows an empty string when formatting yields null. setListValores
 * swaps the whole list and notifies observers so the view redraws.
 */
package br.com.evtetix.passenger.drivermachine.passageiro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.json.EstimativaCorridaObj;
import br.com.evtetix.passenger.drivermachine.obj.json.HistoricoCorridasFinalizadasObj.SolicitacaoValorDetalhe;
import br.com.evtetix.passenger.drivermachine.util.Util;

import java.util.ArrayList;

public class ValorDetalheAdapter extends BaseAdapter {
    private final Context ctx;
    private ArrayList<ValorDetalheItem> listValores;
    private final String siglaMoeda;

    public ValorDetalheAdapter(Context ctx, String siglaMoeda, ArrayList<ValorDetalheItem> listValores) {
        this.ctx = ctx;
        this.siglaMoeda = siglaMoeda;
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        this.listValores = listValores == null ? new ArrayList<>() : listValores;
    }

    /**
     * The array is iterated without a null check, so callers must pass a non-null array; an empty
     * array gives an empty adapter.
     */
    public ValorDetalheAdapter(Context ctx, String siglaMoeda, SolicitacaoValorDetalhe[] valores) {
        this.ctx = ctx;
        this.siglaMoeda = siglaMoeda;
        listValores = new ArrayList<>();
        for (SolicitacaoValorDetalhe val : valores) {
            listValores.add(new ValorDetalheItem(val));
        }
    }

    /**
     * Same conversion as the previous constructor, for the estimate's detail type.
     */
    public ValorDetalheAdapter(Context ctx, String siglaMoeda, EstimativaCorridaObj.SolicitacaoValorDetalhe[] valores) {
        this.ctx = ctx;
        this.siglaMoeda = siglaMoeda;
        listValores = new ArrayList<>();
        for (EstimativaCorridaObj.SolicitacaoValorDetalhe val : valores) {
            listValores.add(new ValorDetalheItem(val));
        }
    }

    @Override
    public int getCount() {
        return listValores.size();
    }

    @Override
    public ValorDetalheItem getItem(int position) {
        // Out-of-range positions, negative or past the end, return null instead of throwing.
        return position >= 0 && position < listValores.size() ? listValores.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ValorDetalheItem valorDetalheItem = listValores.get(position);

        ViewHolder holder;
        // A fresh row is inflated only when no recycled view is offered; the holder is stored as
        // the view's tag so the else branch can reuse its lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.valor_detalhe_item, parent,false);

            holder = new ViewHolder();
            holder.txtNomeItem = convertView.findViewById(R.id.txtNomeItem);
            holder.txtValorItem = convertView.findViewById(R.id.txtValorItem);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txtNomeItem.setText(valorDetalheItem.getNomeItem());
        // The Float value is widened to Double before formatting, and a null value is passed
        // through as null. Util.formatarMoeda decides how a null is rendered. A null result then
        // shows as an empty string.
        String valorItem = Util.formatarMoeda(valorDetalheItem.getValorItem() != null ? Double.valueOf(valorDetalheItem.getValorItem().doubleValue()) : null, siglaMoeda);
        holder.txtValorItem.setText(valorItem == null ? "" : valorItem);
        return convertView;
    }

    /**
     * Replaces the list reference rather than copying it, then calls notifyDataSetChanged so
     * getCount and getView read the new list.
     */
    public void setListValores(ArrayList<ValorDetalheItem> listValores) {
        this.listValores = listValores;
        notifyDataSetChanged();
    }

    /**
     * One row's data: a display name and a nullable Float value, copied from either detail type by
     * its constructors.
     */
    public static class ValorDetalheItem {
        private String nomeItem;
        private Float valorItem;

        public ValorDetalheItem(String nomeItem, Float valorItem) {
            this.nomeItem = nomeItem;
            this.valorItem = valorItem;
        }

        public ValorDetalheItem(SolicitacaoValorDetalhe valorDetalhe) {
            this.nomeItem = valorDetalhe.getNome();
            this.valorItem = valorDetalhe.getValor();
        }

        public ValorDetalheItem(EstimativaCorridaObj.SolicitacaoValorDetalhe valorDetalhe) {
            this.nomeItem = valorDetalhe.getNome();
            this.valorItem = valorDetalhe.getValor();
        }

        public String getNomeItem() {
            return nomeItem;
        }

        public void setNomeItem(String nomeItem) {
            this.nomeItem = nomeItem;
        }

        public Float getValorItem() {
            return valorItem;
        }

        public void setValorItem(Float valorItem) {
            this.valorItem = valorItem;
        }
    }

    private static class ViewHolder {
        private TextView txtNomeItem;
        private TextView txtValorItem;
    }
}
