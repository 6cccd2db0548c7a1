/*
 * A fragment shown while a ride request waits for a driver to accept it. It reads the persisted
 * request, client and payment setups. From them it shows the status message, the ordered list of
 * addresses (start, stops, destination), the payment method with an estimated value and icon, and
 * the order number. atualizarDados can be called again from outside to refresh everything from
 * storage, and it does nothing until the views exist. The cancel button forwards to the callback
 * given to setCallbacks.
 */
package br.com.evtetix.passenger.drivermachine.passageiro;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.json.TipoPagamentoObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.passageiro.adapter.ListaEnderecosAdapter;
import br.com.evtetix.passenger.drivermachine.util.BitmapDrawableCache;
import br.com.evtetix.passenger.drivermachine.util.CrashUtil;
import br.com.evtetix.passenger.drivermachine.util.EnderecoUtil;
import br.com.evtetix.passenger.drivermachine.util.IBasicCallback;
import br.com.evtetix.passenger.drivermachine.util.Util;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.Locale;

public class AguardandoAceiteBottomSheetFragment extends Fragment {
    private Context ctx;
    private SolicitacaoSetupObj solObj;
    private IBasicCallback cancelarCorridaCallback;
    private TextView txtMensagemStatus, txtNomeMetodoPagamento, txtNumeroOS;
    private ClienteSetupObj clienteObj;
    private FormaPagamentoSetupObj pagSetupObj;
    private ListaEnderecosAdapter enderecosAdapter;
    private ImageView imgMetodoPagamento;
    private BitmapDrawableCache drawableCache;

    public AguardandoAceiteBottomSheetFragment() { }

    public static AguardandoAceiteBottomSheetFragment newInstance() {
        return new AguardandoAceiteBottomSheetFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_aguardando_aceite, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        txtMensagemStatus = view.findViewById(R.id.txtMensagemStatus);
        txtNomeMetodoPagamento = view.findViewById(R.id.txtNomeMetodoPagamento);
        txtNumeroOS = view.findViewById(R.id.txtNumeroOS);

        final RecyclerView listaEnderecos = view.findViewById(R.id.recyclerEnderecos);
        imgMetodoPagamento = view.findViewById(R.id.imgMetodoPagamento);

        final Button btnCancelarCorrida = view.findViewById(R.id.btnCancelarCorrida);

        ctx = getContext();

        listaEnderecos.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false));

        // The adapter is reused when the view is recreated, so it keeps the list already shown and
        // exibirEnderecos can compare against it.
        if(enderecosAdapter == null)
            enderecosAdapter = new ListaEnderecosAdapter(ctx, new ArrayList<>(0));

        listaEnderecos.setAdapter(enderecosAdapter);

        solObj = SolicitacaoSetupObj.carregar(ctx);
        clienteObj = ClienteSetupObj.carregar(ctx);
        pagSetupObj = FormaPagamentoSetupObj.carregar(ctx);
        drawableCache = BitmapDrawableCache.getInstance(ctx);

        // Relies on setCallbacks having been called before the user can tap cancel.
        btnCancelarCorrida.setOnClickListener(v -> cancelarCorridaCallback.callback());

        // Fills the screen once with the data just loaded.
        atualizarDados();
    }

    /**
     * Reloads the request from storage on every call, then returns before touching any view if
     * onViewCreated has not yet run. The status text is replaced only when a status exists;
     * otherwise the previous message stays.
     */
    public void atualizarDados() {
        solObj = SolicitacaoSetupObj.carregar(ctx);

        if(txtMensagemStatus == null)
            return;

        if(solObj.getSolicitacao() != null && solObj.getSolicitacao().getStatusSolicitacao() != null)
            txtMensagemStatus.setText(solObj.getSolicitacao().getStatusSolicitacao().getMensagem_clienteCorreta());

        exibirEnderecos();
        exibirFormaPagamento();

        txtNumeroOS.setText(String.format(getString(R.string.numeroOS), solObj.getSolicitacaoID()));
    }

    public void setCallbacks(IBasicCallback cancelarCorrida) {
        cancelarCorridaCallback = cancelarCorrida;
    }

    /**
     * Addresses are collected in ride order: start, each stop in array order, then destination. A
     * missing start is logged and left out, and the destination is added only when EnderecoUtil
     * does not consider it empty.
     */
    private void exibirEnderecos() {
        final ArrayList<String> enderecos = new ArrayList<>();

        if(solObj.getEndereco_partida() != null)
            enderecos.add(solObj.getEndereco_partida().getDisplayNameResumido());
        else
            CrashUtil.logException(new Exception("Endereço de partida nulo"));

        if(solObj.getSolicitacaoParadas() != null) {
            for (int i = 0; i < solObj.getSolicitacaoParadas().length; i++)
                enderecos.add(solObj.getSolicitacaoParadas()[i].getDisplayNameResumido());
        }

        if(!EnderecoUtil.ehVazio(solObj.getEndereco_desejado()))
            enderecos.add(solObj.getEndereco_desejado().getDisplayNameResumido());

        //otimizar lista -- evitar troca desnecessária de endereços
        if(enderecosAdapter.getItemCount() == enderecos.size()) {
            final ArrayList<String> enderecosAtuais = enderecosAdapter.getEnderecosList();

            // When the sizes match, items are compared by position, and the first mismatch
            // replaces the whole list and notifies once before breaking. For example, shown [A, B]
            // and new [A, C] refresh at index 1, while [A, B] against [A, B] triggers no refresh
            // at all. A size change always replaces the list.
            for(int i = 0; i < enderecosAtuais.size(); i++) {
                final String endereco = enderecosAtuais.get(i);

                if(endereco == null || !endereco.equals(enderecos.get(i))) {
                    enderecosAdapter.setEnderecosList(enderecos);
                    enderecosAdapter.notifyDataSetChanged();

                    break;
                }
            }
        } else {
            enderecosAdapter.setEnderecosList(enderecos);
            enderecosAdapter.notifyDataSetChanged();
        }
    }

    private void exibirEstimativaChegada() {
    }

    private void exibirFormaPagamento() {
        // Nothing is updated without a payment type or when the fragment is detached, so the
        // previous label and icon remain.
        if(pagSetupObj.getTipoPagamento() == null || getContext() == null)
            return;

        String nomePagamento = pagSetupObj.getTipoPagamento().getNome();

        // The estimate is appended only when both a value and a destination exist. For example,
        // "Cash" with currency "BRL" and value "12.5" becomes "Cash · BRL 12.50", and the decimal
        // separator follows the default locale.
        if(!Util.ehVazio(solObj.getEstimativa_valor()) && !EnderecoUtil.ehVazio(solObj.getEndereco_desejado())) {
            nomePagamento += String.format(Locale.getDefault(),
                    " · %s %.2f",
                    clienteObj.getSiglaMoeda(),
                    Double.parseDouble(solObj.getEstimativa_valor()));
        }

        // The wallet flag decides both the label formatting and the icon, and the wallet icon
        // takes precedence over any URL icon.
        final boolean ehTipoPagamentoCarteira = solObj.isUtilizarCarteiraCreditos();
        final String nomePagamentoCarteira = ehTipoPagamentoCarteira ?
                TipoPagamentoObj.formatarPagamentoComSaldo(getContext(), nomePagamento) : nomePagamento;

        txtNomeMetodoPagamento.setText(nomePagamentoCarteira);

        if(ehTipoPagamentoCarteira) {
            imgMetodoPagamento.setVisibility(View.VISIBLE);
            imgMetodoPagamento.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_carteira));
        } else if(!Util.ehVazio(solObj.getTipoPagamentoUrl())) {
            // Cached drawables are keyed by the MD5 of the icon URL, so the same URL reuses the
            // image across screens without downloading it again.
            final String md5Url = Util.md5(solObj.getTipoPagamentoUrl());
            final BitmapDrawable dr = drawableCache.getDrawable(md5Url);

            if(dr != null) {
                imgMetodoPagamento.setVisibility(View.VISIBLE);
                imgMetodoPagamento.setImageDrawable(dr);
            } else {
                // On a cache miss, Glide loads the image tied to this fragment's lifecycle.
                // Success shows the image and stores it under the MD5 key, and failure hides the
                // image and removes that key from the cache. Clearing the target leaves the
                // current image in place.
                Glide.with(this)
                        .asDrawable()
                        .load(Uri.parse(solObj.getTipoPagamentoUrl()))
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                imgMetodoPagamento.setVisibility(View.VISIBLE);
                                imgMetodoPagamento.setImageDrawable(resource);
                                drawableCache.salvarDrawable(md5Url, resource);
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);

                                imgMetodoPagamento.setVisibility(View.GONE);
                                drawableCache.apagarDrawable(md5Url);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) { }
                        });
            }
        } else
            imgMetodoPagamento.setVisibility(View.GONE);
    }
}
