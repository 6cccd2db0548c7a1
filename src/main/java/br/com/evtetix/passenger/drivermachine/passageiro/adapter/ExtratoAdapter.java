/*
 * Shows a credit statement as rows, each with a name, a formatted date and time, a signed amount
 * and a divider. The amount is parsed from a string, and a value above 0 counts as an entry.
 * Reversed items are struck through, and items of type "estorno_evento_mpay" show a reversal icon.
 * Only a positive amount that is neither reversed nor of that type is prefixed with "+" and
 * coloured green.
 */
package br.com.evtetix.passenger.drivermachine.passageiro.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.json.ObterExtratoCreditoObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.util.Util;

import java.util.ArrayList;
import java.util.Locale;

public class ExtratoAdapter extends RecyclerView.Adapter<ExtratoAdapter.ExtratoHolder> {

    private Context ctx;
    private LayoutInflater layoutInflater;
    private ArrayList<ObterExtratoCreditoObj.ExtratoItem> extratoList;
    private String siglaMoeda;

    public ExtratoAdapter(Context context, ArrayList<ObterExtratoCreditoObj.ExtratoItem> creditList) {
        this.ctx = context;
        this.extratoList = creditList;
        this.layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The currency symbol is read once, so changes to the client setup after construction do
        // not show here.
        this.siglaMoeda = ClienteSetupObj.carregar(context).getSiglaMoeda();
    }

    public ArrayList<ObterExtratoCreditoObj.ExtratoItem> getExtratoList() {
        return extratoList;
    }

    @Override
    public int getItemCount() {
        // Expects a non-null list.
        return extratoList.size();
    }

    @NonNull
    @Override
    public ExtratoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.extrato_credito_item, parent, false);

        return new ExtratoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ExtratoHolder holder, int position) {

        ObterExtratoCreditoObj.ExtratoItem item = extratoList.get(position);

        holder.txtNomeExtrato.setText(item.getNome());
        holder.txtDataExtrato.setText(Util.getDataDiaMesHora(ctx, Util.getDateFromString(item.getDataHora())));

        String valorStr = item.getValor();
        // An empty value becomes 0, which is not an entry, so it shows as "- " plus the symbol and
        // 0.00. A non-numeric string makes Float.parseFloat throw NumberFormatException.
        float valor = !Util.ehVazio(valorStr) ? Float.parseFloat(valorStr) : 0f;
        boolean entrada = (valor > 0);

        boolean todoVerde = entrada;

        // The strike flag is set or cleared on every bind because holders are recycled, and the
        // other paint flags are kept.
        if(item.isEstornado()) {
            holder.txtValor.setPaintFlags(holder.txtValor.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.txtDataExtrato.setPaintFlags(holder.txtDataExtrato.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.txtNomeExtrato.setPaintFlags(holder.txtNomeExtrato.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            todoVerde = false;
        }
        else {
            holder.txtValor.setPaintFlags(holder.txtValor.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            holder.txtDataExtrato.setPaintFlags(holder.txtDataExtrato.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            holder.txtNomeExtrato.setPaintFlags(holder.txtNomeExtrato.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }

        if("estorno_evento_mpay".equals(item.getTipoFatoGerador())) {
            holder.imgEstorno.setVisibility(View.VISIBLE);
            todoVerde = false;
        }
        else {
            holder.imgEstorno.setVisibility(View.GONE);
        }

        // No space separates the symbol from the number. For example, 15.5 gives green "+
        // R$15.50", the same value reversed gives black "R$15.50", and -8 gives black "- R$8.00".
        if(entrada) {
            if(todoVerde) {
                holder.txtValor.setText(String.format(Locale.getDefault(), "+ %s%.2f", siglaMoeda, valor));
            }
            else {
                holder.txtValor.setText(String.format(Locale.getDefault(), "%s%.2f", siglaMoeda, valor));
            }
        }
        else {
            holder.txtValor.setText(String.format(Locale.getDefault(), "- %s%.2f", siglaMoeda, Math.abs(valor)));
        }
        holder.txtValor.setTextColor(ContextCompat.getColor(ctx, todoVerde ? R.color.green_success : R.color.solid_black));

        holder.viewDivisora.setVisibility(position == extratoList.size() - 1 ? View.GONE : View.VISIBLE); // nao exibe no ultimo item
    }

    /**
     * Holds the row's views, looked up once when the holder is created.
     */
    public static class ExtratoHolder extends RecyclerView.ViewHolder {

        private final ImageView imgEstorno;
        private final TextView txtNomeExtrato;
        private final TextView txtDataExtrato;
        private final TextView txtValor;
        private final View viewDivisora;

        public ExtratoHolder(@NonNull View itemView) {
            super(itemView);

            this.imgEstorno = itemView.findViewById(R.id.imgEstorno);
            this.txtNomeExtrato = itemView.findViewById(R.id.txtNomeExtrato);
            this.txtDataExtrato = itemView.findViewById(R.id.txtDataExtrato);
            this.txtValor = itemView.findViewById(R.id.txtValor);
            this.viewDivisora = itemView.findViewById(R.id.viewDivisora);
        }
    }
}
