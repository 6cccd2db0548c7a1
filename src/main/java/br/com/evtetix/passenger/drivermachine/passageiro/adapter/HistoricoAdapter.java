/*
 * Shows the passenger's past rides as cards with addresses, date, number, a status label, a price
 * and a contest-charge area, grouped under month headers. Each bind derives the status styling and
 * the price text from the ride's request status. For cancelled rides it also uses the cancellation
 * fee and the cancellation payment status. The currency symbol comes from the client setup loaded
 * once in the constructor. A month header shows on the first row and on each row whose year-month
 * prefix differs from the row above, so grouping reads correctly only when rides arrive ordered by
 * date. Taps on the card or its action area go to one listener set by the caller.
 */
package br.com.evtetix.passenger.drivermachine.passageiro.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.StatusPagamentoCancelamentoEnum;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.evtetix.passenger.drivermachine.obj.json.HistoricoCorridasFinalizadasObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.util.Util;

import java.util.List;

public class HistoricoAdapter extends RecyclerView.Adapter<HistoricoAdapter.ViewHolder> {

    /**
     * Loaded once; its currency symbol formats every row's price.
     */
    private final ClienteSetupObj mClient;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener mListener;
    private Context mContext;
    /**
     * The list object given to the constructor; addItems replaces its contents in place.
     */
    private List<HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson> mItems;

    public HistoricoAdapter(Context context, List<HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson> items) {
        mContext = context;
        mItems = items;
        mClient = ClienteSetupObj.carregar(mContext);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.minhas_corridas_row, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Holders are recycled, so the bind first resets fonts, click flags and the action text. The
     * status branches below then change what differs per status.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson obj = this.getItem(position);
        HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson previousObj = this.getPreviousItem(position);

        final Typeface customFont = Util.getCustomFontMedium(mContext);
        final int font_bold_style = Util.getCustomFontBold(mContext).getStyle();

        holder.mTxtLabelMesAno.setTypeface(Util.getCustomFontNextHeavy(mContext));
        holder.mTxtLabelOrigem.setTypeface(Util.getCustomFontNextCondensedHeavy(mContext));
        holder.mTxtLabelDestino.setTypeface(Util.getCustomFontNextCondensedHeavy(mContext));
        holder.mTxtEnderecoOrigem.setTypeface(customFont);
        holder.mTxtEnderecoDestino.setTypeface(customFont);
        holder.mTxtData.setTypeface(customFont, font_bold_style);
        holder.mTxtNumOS.setTypeface(customFont, font_bold_style);
        holder.mTxtStatus.setTypeface(customFont, font_bold_style);
        holder.mTxtValor.setTypeface(customFont, font_bold_style);
        holder.mTxtValorRasurado.setTypeface(customFont, font_bold_style);
        holder.mTxtEnderecoOrigem.setText(obj.getEndereco_partida());
        holder.mTxtAcao.setTypeface(customFont);
        holder.mLayAcao.setClickable(false);
        holder.itemView.setClickable(true);
        holder.itemView.setFocusable(true);
        holder.mTxtAcao.setText(R.string.detalhes);

        // Only a null destination hides both the divider and the destination block; an empty
        // string still shows them.
        if (obj.getEndereco_destino() != null) {
            holder.mTxtEnderecoDestino.setText(obj.getEndereco_destino());
            setVisibility(true, holder.mDivider, holder.mLayDestino);
        } else {
            setVisibility(false, holder.mDivider, holder.mLayDestino);
        }

        String dataHoraSolicitacao = obj.getData_hora_solicitacao();

        holder.mTxtData.setText(Util.formataDiaMesAnoHoraMinuto(dataHoraSolicitacao));
        holder.mTxtNumOS.setText(obj.getId());

        // FINALIZADO keeps the card clickable. CANCELADO makes the card unclickable, makes the
        // action area clickable and relabels it as contesting the charge. Any status not matched
        // here is shown as in progress.
        String statusSolicitacao = obj.getStatus_solicitacao();
        if (StatusSolicitacaoEnum.FINALIZADO.getData().equals(statusSolicitacao)) {
            holder.mTxtStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_text_status_ok_historico));
            holder.mTxtStatus.setText(R.string.status_corrida_finalizada);
            holder.mTxtAcao.setText(R.string.detalhes);
            holder.mTxtValorRasurado.setVisibility(View.GONE);
            holder.itemView.setClickable(true);
            holder.itemView.setFocusable(true);
        } else if (StatusSolicitacaoEnum.NAO_ATENDIDO.getData().equals(statusSolicitacao)) {
            holder.mTxtStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_text_status_ok_historico));
            holder.mTxtStatus.setText(R.string.status_corrida_nao_atendida);
            holder.mTxtValor.setVisibility(View.GONE);
            holder.mTxtValorRasurado.setVisibility(View.GONE);
            holder.mLayContestarCobranca.setVisibility(View.GONE);
        } else if (StatusSolicitacaoEnum.CANCELADO.getData().equals(statusSolicitacao)) {
            holder.mTxtStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_text_status_cancelado_historico));
            holder.mTxtStatus.setText(R.string.status_corrida_cancelada);
            holder.mTxtAcao.setText(R.string.contestar_cobranca_title);
            holder.itemView.setClickable(false);
            holder.itemView.setFocusable(false);
            holder.mLayAcao.setClickable(true);
            holder.mLayAcao.setFocusable(true);

            // The struck-through value shows only when the cancellation charge has the DESCARTADO
            // payment status; its text is set in the price logic below.
            if(StatusPagamentoCancelamentoEnum.DESCARTADO.getData().equals(obj.getStatusPagamentoCancelamento())){
                holder.mTxtValorRasurado.setVisibility(View.VISIBLE);
              holder.mTxtValorRasurado.setPaintFlags(holder.mTxtValorRasurado.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }else{
                holder.mTxtValorRasurado.setVisibility(View.GONE);
            }
        }else{
            holder.mTxtStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_text_status_ok_historico));
            holder.mTxtStatus.setText(R.string.status_corrida_em_andamento);
            holder.mLayContestarCobranca.setVisibility(View.GONE);
            holder.mTxtValorRasurado.setVisibility(View.GONE);
        }

        String currencySymbol = mClient.getSiglaMoeda();
        Double valor = obj.getValor_corrida();
        String labelValor = null;
        boolean exibirBtnContestar = false;

        // Cancelled rides price the cancellation fee instead of the ride fare.
        if(StatusSolicitacaoEnum.CANCELADO.getData().equals(statusSolicitacao)){
            valor = obj.getValorCancelamento();
        }

        if(valor != null){
            labelValor = Util.getCurrencyValue(String.valueOf(valor), currencySymbol, false);

            if (StatusSolicitacaoEnum.FINALIZADO.getData().equals(statusSolicitacao)) {
                exibirBtnContestar = true;

            } else if (StatusSolicitacaoEnum.CANCELADO.getData().equals(statusSolicitacao)) {
                exibirBtnContestar = true;
                labelValor = Util.formatarMoeda(valor, currencySymbol);

                // Example: a cancelled ride with fee 0 shows the no-charge text in regular weight
                // and no contest area. With fee 12.5 and status DESCARTADO, it shows 12.5 struck
                // through, a zero price and no contest area.
                if(valor == 0){
                    labelValor = mContext.getString(R.string.cancelamento_sem_cobranca);
                    holder.mTxtValor.setTypeface(customFont);
                    exibirBtnContestar = false;

                } else if(StatusPagamentoCancelamentoEnum.DESCARTADO.getData().equals(obj.getStatusPagamentoCancelamento())){
                    holder.mTxtValorRasurado.setText(labelValor);
                    labelValor = Util.getCurrencyValue("0", currencySymbol, false);
                    exibirBtnContestar = false;
                }

            }else if (StatusSolicitacaoEnum.NAO_ATENDIDO.getData().equals(statusSolicitacao)){
                // Rides that were not served show zero even when a fare exists, and
                // exibirBtnContestar stays false.
                labelValor = Util.getCurrencyValue("0", currencySymbol, false);
            }else{
                // Any other status with a value, such as a ride in progress, shows the value and
                // the contest area.
                exibirBtnContestar = true;
            }
            // Every non-null value makes the price view visible, including for not-served rides
            // whose branch above had hidden it.
            setVisibility(true, holder.mTxtValor);
        }else{
            // Without a value the price reads zero, and it is hidden only for rides that were not
            // served.
            labelValor = Util.getCurrencyValue("0", currencySymbol, false);
            setVisibility(!StatusSolicitacaoEnum.NAO_ATENDIDO.getData().equals(statusSolicitacao), holder.mTxtValor);
        }
        holder.mTxtValor.setText(labelValor);
        setVisibility(exibirBtnContestar, holder.mLayContestarCobranca);

        // The first row always opens a month group; later rows open one only when their year-month
        // prefix differs from the previous row's.
        if (position == 0) {
            setupMonth(holder.mTxtLabelMesAno, dataHoraSolicitacao);
        } else {
            if (previousObj != null) {
                boolean isNew = isDifferentMonth(previousObj.getData_hora_solicitacao(), dataHoraSolicitacao);
                if (isNew) {
                    setupMonth(holder.mTxtLabelMesAno, dataHoraSolicitacao);
                } else {
                    holder.mTxtLabelMesAno.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Clears and refills the held list, then redraws every row.
     */
    public void addItems(List<HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson getItem(int position) {
        return mItems.get(position);
    }

    /**
     * Returns null for position 0, which has no previous row.
     */
    private HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson getPreviousItem(int position) {
        return position > 0 ? mItems.get(position - 1) : null;
    }

    private void setupMonth(TextView monthTextView, String historicoStr) {
        // Uses the first seven characters of the request date as the year-month part; a shorter
        // string makes substring throw StringIndexOutOfBoundsException.
        monthTextView.setText(Util.formataMesAno(historicoStr.substring(0, 7)));
        monthTextView.setVisibility(View.VISIBLE);
    }

    // Compares the year-month prefix of both dates
    private boolean isDifferentMonth(String aPreviousHistoricoStr, String aHistoricoStr) {
        String x = aPreviousHistoricoStr.substring(0, 7);
        String y = aHistoricoStr.substring(0, 7);
        return !x.equals(y);
    }

    /**
     * Applies one visibility to each view passed; false means GONE, so hidden views take no layout
     * space.
     */
    private void setVisibility(boolean visible, View... view) {
        for (View item : view) {
            item.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Inner rather than static so that onClick can read the adapter's mListener. Both the card and
     * the action area route clicks here, and the tapped view is passed on so the listener can tell
     * which one it was.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mTxtLabelMesAno;
        private TextView mTxtLabelOrigem;
        private TextView mTxtLabelDestino;
        private TextView mTxtEnderecoOrigem;
        private TextView mTxtEnderecoDestino;
        private TextView mTxtData;
        private TextView mTxtNumOS;
        private TextView mTxtStatus;
        private TextView mTxtValor;
        private TextView mTxtValorRasurado;
        private View mDivider;
        private View mLayDestino;
        private View mLayContestarCobranca;
        private View mLayAcao;
        private TextView mTxtAcao;

        public ViewHolder(View itemView) {
            super(itemView);
            mTxtLabelMesAno = (TextView) itemView.findViewById(R.id.txtLabelMesAno);
            mTxtLabelOrigem = (TextView) itemView.findViewById(R.id.txtLabelOrigem);
            mTxtLabelDestino = (TextView) itemView.findViewById(R.id.txtLabelDestino);
            mTxtEnderecoOrigem = (TextView) itemView.findViewById(R.id.txtEnderecoOrigem);
            mTxtEnderecoDestino = (TextView) itemView.findViewById(R.id.txtEnderecoDestino);
            mTxtData = (TextView) itemView.findViewById(R.id.txtData);
            mTxtNumOS = (TextView) itemView.findViewById(R.id.txtNumOS);
            mTxtStatus = (TextView) itemView.findViewById(R.id.txtStatus);
            mTxtValor = (TextView) itemView.findViewById(R.id.txtValorFinal);
            mTxtValorRasurado = (TextView) itemView.findViewById(R.id.txtValorRasurado);
            mDivider = itemView.findViewById(R.id.divider_one);
            mLayDestino = itemView.findViewById(R.id.layDestino);
            mLayContestarCobranca = itemView.findViewById(R.id.layContestarCobranca);
            mLayAcao = itemView.findViewById(R.id.layAcao);
            mTxtAcao = (TextView) itemView.findViewById(R.id.txtAcao);
            itemView.setOnClickListener(this);
            mLayAcao.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Taps before a listener is set are ignored.
            if (mListener == null) {
                return;
            }
            mListener.onItemClick(view, getAdapterPosition());
        }
    }
}
