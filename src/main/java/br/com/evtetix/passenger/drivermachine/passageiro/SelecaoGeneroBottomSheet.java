/*
 * Bottom sheet that asks for one of three genders and returns the matching SexoEnum tipo string.
 * newInstance packs the title, description, cancelable flag and preselected option into the
 * arguments. onCreate reads them, and onCreateView applies them, hides empty texts and makes each
 * option row check its radio button. Confirming maps the checked radio to a tipo, sends it to the
 * chosen-gender callback and dismisses; the dismiss callback then gets null.
 */
package br.com.evtetix.passenger.drivermachine.passageiro;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.SexoEnum;
import br.com.evtetix.passenger.drivermachine.util.ISimpleCallback;
import br.com.evtetix.passenger.drivermachine.util.StyleUtil;
import br.com.evtetix.passenger.drivermachine.util.Util;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class SelecaoGeneroBottomSheet extends BottomSheetDialogFragment {

    private final static String TITULO = "TITULO";
    private final static String DESCRICAO = "DESCRICAO";
    private final static String CANCELAVEL = "CANCELAVEL";
    /**
     * Argument keys shared by newInstance and onCreate.
     */
    private final static String OPCAO_SELECIONADA = "OPCAO_SELECIONADA";

    private TextView txtTitulo, txtDescricao;
    private RadioGroup opcoesRadioGroup;
    private Button btnConfirmar;
    private LinearLayout layOpcaoFeminino,
            layOpcaoMasculino,
            layOpcaoOutros;

    private String titulo;
    private String descricao;
    /**
     * Tipo string to preselect; null leaves every option unchecked.
     */
    private String selecionadoInicialmente;
    private boolean cancelavel;
    private ISimpleCallback<String> generoEscolhidoCallback;
    private ISimpleCallback<String> dismissCallback;

    public static SelecaoGeneroBottomSheet newInstance(final String titulo, final String descricao, final boolean exibirCancelar, final String opcaoSelecionada) {
        SelecaoGeneroBottomSheet modal = new SelecaoGeneroBottomSheet();

        Bundle args = new Bundle();

        args.putString(TITULO, titulo);
        args.putString(DESCRICAO, descricao);
        args.putBoolean(CANCELAVEL, exibirCancelar);
        args.putString(OPCAO_SELECIONADA, opcaoSelecionada);

        modal.setArguments(args);

        return modal;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            titulo = getArguments().getString(TITULO);
            descricao = getArguments().getString(DESCRICAO);
            cancelavel = getArguments().getBoolean(CANCELAVEL);
            selecionadoInicialmente = getArguments().getString(OPCAO_SELECIONADA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_selecao_genero_bottom_sheet, container, false);
        txtTitulo = view.findViewById(R.id.txtTitulo);
        txtDescricao = view.findViewById(R.id.txtDescricao);
        opcoesRadioGroup = view.findViewById(R.id.radioGroup);
        btnConfirmar = view.findViewById(R.id.btnConfirmar);

        // With false, back press and outside taps do not close the sheet, so only confirming
        // dismisses it from the UI.
        setCancelable(cancelavel);

        StyleUtil.corrigirContrasteTextoButton(getContext(), btnConfirmar);

        if (Util.ehVazio(titulo))
            txtTitulo.setVisibility(View.GONE);

        if (Util.ehVazio(descricao))
            txtDescricao.setVisibility(View.GONE);

        // Needs opcoesRadioGroup and btnConfirmar, so it must stay after their lookups. A
        // preselected option enables confirm immediately.
        selecionarOpcao(selecionadoInicialmente);

        layOpcaoFeminino = view.findViewById(R.id.layOpcaoFeminino);
        // Tapping anywhere on a row checks its radio and enables the confirm button.
        layOpcaoFeminino.setOnClickListener(v -> {
            opcoesRadioGroup.check(R.id.radioFeminino);
            validarSelecao();
        });

        layOpcaoMasculino = view.findViewById(R.id.layOpcaoMasculino);
        layOpcaoMasculino.setOnClickListener(v -> {
            opcoesRadioGroup.check(R.id.radioMasculino);
            validarSelecao();
        });

        layOpcaoOutros = view.findViewById(R.id.layOpcaoOutros);
        layOpcaoOutros.setOnClickListener(v -> {
            opcoesRadioGroup.check(R.id.radioOutros);
            validarSelecao();
        });

        btnConfirmar.setOnClickListener(v -> {
            // Masculino maps to MASCULINO, feminino to FEMININO, and any other checked radio to
            // OUTROS. With nothing checked, the button is disabled instead.
            if (validarSelecao()) {
                String genero =  (opcoesRadioGroup.getCheckedRadioButtonId() == R.id.radioMasculino)
                        ? SexoEnum.MASCULINO.tipo : (opcoesRadioGroup.getCheckedRadioButtonId() == R.id.radioFeminino)
                            ? SexoEnum.FEMININO.tipo : SexoEnum.OUTROS.tipo;

                SelecaoGeneroBottomSheet.this.finalizar(genero);
            }
            else
                btnConfirmar.setEnabled(false);
        });

        return view;
    }

    /**
     * Callbacks live only in fields, not in the arguments, so an instance recreated by the system
     * starts without them.
     */
    public void setCallbacks (final ISimpleCallback<String> generoEscolhidoCallback, final ISimpleCallback dismissCallback) {
        this.generoEscolhidoCallback = generoEscolhidoCallback;
        this.dismissCallback = dismissCallback;
    }

    private boolean validarSelecao () {
        // -1 is RadioGroup's id for no checked button.
        boolean valido = (opcoesRadioGroup.getCheckedRadioButtonId() != -1);

        // Only ever enables; disabling happens in the confirm handler when nothing is checked.
        if (valido)
            btnConfirmar.setEnabled(true);

        return valido;
    }

    private void selecionarOpcao (final String opcao) {
        if (opcao == null) return;

        // Any non-null value other than the masculino and feminino tipos, including unknown
        // strings, checks the Outros radio.
        if (opcao.equals(SexoEnum.MASCULINO.tipo))
            opcoesRadioGroup.check(R.id.radioMasculino);
        else if (opcao.equals(SexoEnum.FEMININO.tipo))
            opcoesRadioGroup.check(R.id.radioFeminino);
        else opcoesRadioGroup.check(R.id.radioOutros);

        validarSelecao();
    }

    public void finalizar (final String genero) {
        // The chosen value is delivered before dismiss, so it arrives ahead of the dismiss
        // callback's null.
        if (generoEscolhidoCallback != null)
            generoEscolhidoCallback.callback(genero);
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Runs with null on every dismissal, including right after a confirmed choice.
        if (dismissCallback != null)
            dismissCallback.callback(null);
    }
}
