/*
 * A bottom sheet in which the passenger types a reference point for the pickup address. It
 * prefills the field from the stored new-request setup and caps input at 70 characters. On save it
 * hands the trimmed text to the callback registered through setCallbacks. The back key and the
 * back button both go through confirmarVoltar, which asks for confirmation only when the typed
 * text differs from the stored value.
 */
package br.com.evtetix.passenger.drivermachine.passageiro;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.evtetix.passenger.drivermachine.InputFilterRemoverQuebraLinhas;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.util.IBasicCallback;
import br.com.evtetix.passenger.drivermachine.util.ISimpleCallback;
import br.com.evtetix.passenger.drivermachine.util.ModalBottomSheet;
import br.com.evtetix.passenger.drivermachine.util.StyleUtil;
import br.com.evtetix.passenger.drivermachine.util.Util;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class AdicionarPontoReferenciaDialog extends BottomSheetDialogFragment {
    private ISimpleCallback<String> onSalvarPontoDeReferencia;
    private Button btnSalvar;
    private Context ctx;
    private TextView txtTitulo;
    private ImageButton btnVoltar;
    private EditText edtPontoReferencia;
    private NovaSolicitacaoSetupObj novaObj;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The key is handled on release only, so one press runs confirmarVoltar once instead of
        // once for the down event and once for the up event. Returning true consumes the key so
        // the dialog does nothing else with it.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                confirmarVoltar();
                return true;
            }
            return false;
        });

        return dialog;
    }

    public static AdicionarPontoReferenciaDialog newInstance() {
        AdicionarPontoReferenciaDialog fragment = new AdicionarPontoReferenciaDialog();

        // Because the sheet is not cancelable, neither an outside tap nor the back key dismisses
        // it on its own, so leaving always goes through confirmarVoltar.
        fragment.setCancelable(false);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_adicionar_ponto_referencia, container, false);

        //redimensionar conteudo quando teclado abre
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        txtTitulo = view.findViewById(R.id.layModalTitle);
        btnVoltar = view.findViewById(R.id.layVoltarModalBtn);
        edtPontoReferencia = view.findViewById(R.id.edtPontoReferencia);
        btnSalvar = view.findViewById(R.id.btnSalvar);
        ctx = getContext();

        // Without an attached context the rest of the setup is skipped, so the views keep no
        // listeners, hint, limit or prefilled text.
        if(ctx == null)
            return;

        txtTitulo.setText(R.string.ponto_de_referencia);
        btnVoltar.setOnClickListener(v -> confirmarVoltar());

        StyleUtil.corrigirContrasteTextoButton(ctx, btnSalvar);

        // The sheet does not close itself on save; the registered callback receives the trimmed
        // text, which may be empty, and decides what happens next. With no callback set, tapping
        // does nothing.
        btnSalvar.setOnClickListener(v -> {
            if(onSalvarPontoDeReferencia != null)
                onSalvarPontoDeReferencia.callback(edtPontoReferencia.getText().toString().trim());
        });

        edtPontoReferencia.setHint(Util.getStringSubstituida(ctx, R.string.adicione_ponto_referencia));
        // setFilters replaces any filters already on the field, so this filter is the only one
        // applied.
        edtPontoReferencia.setFilters(new InputFilter[]{
                new InputFilterRemoverQuebraLinhas()
        });

        edtPontoReferencia.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Extra text is cut from the end, so pasting 100 characters keeps the first 70
                // through delete(70, 100). The delete triggers the watcher again, but the length
                // is then 70, so it stops.
                if(s.length() > 70)
                    s.delete(70, s.length());
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        });

        // novaObj is also read later by confirmarVoltar, which compares the field against its
        // stored reference.
        novaObj = NovaSolicitacaoSetupObj.carregar(ctx);

        //preencher campo com texto já existente
        if(!Util.ehVazio(novaObj.getReferenciaPartida()))
            edtPontoReferencia.setText(novaObj.getReferenciaPartida());

        // Focus goes to the field so typing can start at once; the resize mode set in onCreateView
        // keeps the content visible above the keyboard.
        edtPontoReferencia.requestFocus();
    }

    /**
     * The confirmation appears only when the field or the stored value is non-empty and the
     * trimmed field text differs from the stored value. For example, stored "Near bakery" and
     * typed "Near bakery " trim to equal strings, so the sheet leaves at once. Both empty also
     * leaves at once. With no context, it leaves without asking.
     */
    private void confirmarVoltar() {
        if ((!Util.ehVazio(edtPontoReferencia.getText().toString().trim()) || !Util.ehVazio(novaObj.getReferenciaPartida()))
                && !edtPontoReferencia.getText().toString().trim().equals(novaObj.getReferenciaPartida())
                && ctx != null) {
            ModalBottomSheet.show(ctx,
                    getString(R.string.temCertezaDesejaVoltar),
                    getString(R.string.pontoReferenciaSeraPerdido),
                    0,
                    0,
                    getString(R.string.sim),
                    new IBasicCallback() {
                        @Override
                        public void callback() {
                            // Answering yes clears the field before leaving; answering no only
                            // closes the modal.
                            edtPontoReferencia.setText("");

                            requireActivity().onBackPressed();
                        }
                    },
                    getString(R.string.nao),
                    null);
        } else
            requireActivity().onBackPressed();
    }

    /**
     * Must be set before the user taps save for the text to reach the caller.
     */
    public void setCallbacks(ISimpleCallback<String> onSalvarPontoDeReferencia) {
        this.onSalvarPontoDeReferencia = onSalvarPontoDeReferencia;
    }
}
