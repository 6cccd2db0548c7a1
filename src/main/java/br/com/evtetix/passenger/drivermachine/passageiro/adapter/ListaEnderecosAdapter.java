/*
 * Shows a ride's addresses one per row, each with a coloured marker. The list given to the
 * constructor or the setter is kept as is and returned by getEnderecosList, so both references
 * point to the same list. A null list becomes an empty one.
 */
package br.com.evtetix.passenger.drivermachine.passageiro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.evtetix.passenger.drivermachine.R;

import java.util.ArrayList;

/**
 * Lista simples dos endereços da corrida (partida, paradas, destino), um por linha.
 */
public class ListaEnderecosAdapter extends RecyclerView.Adapter<ListaEnderecosAdapter.ViewHolder> {

    /**
     * Opaque ARGB colours: the first is used for row 0 and the second for every later row.
     */
    private static final int COR_PARTIDA = 0xFF43A047;
    private static final int COR_DESTINO = 0xFFE53935;

    private final Context context;
    private ArrayList<String> enderecos;

    public ListaEnderecosAdapter(Context context, ArrayList<String> enderecos) {
        this.context = context;
        this.enderecos = enderecos != null ? enderecos : new ArrayList<String>();
    }

    public ArrayList<String> getEnderecosList() {
        return enderecos;
    }

    /**
     * Swaps the backing list; rows already drawn keep their content until the adapter is notified.
     */
    public void setEnderecosList(ArrayList<String> enderecos) {
        this.enderecos = enderecos != null ? enderecos : new ArrayList<String>();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_lista_enderecos, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // With three addresses, row 0 gets COR_PARTIDA and rows 1 and 2 both get COR_DESTINO, so
        // stops and destination share one colour.
        holder.txtEndereco.setText(enderecos.get(position));
        // O primeiro é a partida; os demais, paradas e destino.
        holder.imgMarcador.setBackgroundColor(position == 0 ? COR_PARTIDA : COR_DESTINO);
    }

    @Override
    public int getItemCount() {
        return enderecos.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtEndereco;
        final View imgMarcador;

        ViewHolder(View itemView) {
            super(itemView);
            txtEndereco = itemView.findViewById(R.id.txtListaEndereco);
            imgMarcador = itemView.findViewById(R.id.viewListaEnderecoMarcador);
        }
    }
}
