/*
 * Binds an array of finished-ride records to a RecyclerView as summary rows and reports row taps
 * through a callback. The constructor stores the array and callback, and resolves the inflater
 * once. onCreateViewHolder inflates a row and caches its three TextViews in the holder.
 * onBindViewHolder fills those TextViews from the record at that position and attaches the click
 * listener.
 */
package br.com.evtetix.passenger.drivermachine.passageiro.adapter;

import static br.com.evtetix.passenger.drivermachine.util.Util.getDataDiaMesExtensoHora;
import static br.com.evtetix.passenger.drivermachine.util.Util.getDateFromString;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.json.HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson;
import br.com.evtetix.passenger.drivermachine.util.ISimpleCallback;

public class ResumoHistoricoSolicitacaoAdapter extends RecyclerView.Adapter<ResumoHistoricoSolicitacaoAdapter.ResumoHistoricoHolder> {

    private Context ctx;
    private CorridaFinalizadaJson[] historicoCorridas;
    private ISimpleCallback<String> onItemClick;
    private LayoutInflater layoutInflater;

    public ResumoHistoricoSolicitacaoAdapter(
        Context ctx,
        CorridaFinalizadaJson[] historicoCorridas,
        ISimpleCallback<String> onItemClick
    ) {
        this.ctx = ctx;
        this.historicoCorridas = historicoCorridas;
        this.onItemClick = onItemClick;
        // The inflater is resolved once from the constructor's context and reused for every row
        // that onCreateViewHolder builds.
        this.layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public CorridaFinalizadaJson[] getHistoricoCorridas() {
        return historicoCorridas;
    }

    @Override
    public int getItemCount() {
        // A null array is treated as an empty list, so the RecyclerView shows no rows instead of
        // failing.
        return historicoCorridas != null ? historicoCorridas.length : 0;
    }

    @NonNull
    @Override
    public ResumoHistoricoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing false for attachToRoot leaves attaching the row to the RecyclerView.
        return new ResumoHistoricoHolder(layoutInflater.inflate(R.layout.item_historico_solicitacao_resumido, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ResumoHistoricoHolder holder, int position) {
        final CorridaFinalizadaJson reg = historicoCorridas[position];
        // The request timestamp string is first parsed into a date and then formatted for display,
        // both by Util helpers.
        holder.txtDataHora.setText(getDataDiaMesExtensoHora(ctx, getDateFromString(reg.getData_hora_solicitacao())));
        holder.txtEndereco.setText(reg.getEndereco_destino());
        holder.txtNomeCondutor.setText(reg.getNomeTaxista());

        if (onItemClick != null) {
            // The lambda captures this position's record, so a tap sends that record's id to the
            // callback.
            holder.itemView.setOnClickListener(v -> onItemClick.callback(reg.getId()));
        }
    }

    public static class ResumoHistoricoHolder extends RecyclerView.ViewHolder {

        TextView txtDataHora, txtEndereco, txtNomeCondutor;

        /**
         * The three TextViews are looked up once per inflated row, so binding never repeats
         * findViewById.
         */
        public ResumoHistoricoHolder(@NonNull View itemView) {
            super(itemView);
            txtDataHora = itemView.findViewById(R.id.txtDataHora);
            txtEndereco = itemView.findViewById(R.id.txtEndereco);
            txtNomeCondutor = itemView.findViewById(R.id.txtNomeCondutor);
        }
    }
}
