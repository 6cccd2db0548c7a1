/*
 * Screen that lists the request filters offered in the stored client setup and lets the user
 * toggle them. On save it writes each filter's checked state into FiltrosSolicitacaoSetupObj,
 * keyed by the filter's identifier, and closes. When the setup has no filter array, a bottom sheet
 * reports the error and closes the screen when dismissed. When the array is empty, an empty view
 * replaces the list and the save button is hidden.
 */
package br.com.evtetix.passenger.drivermachine.passageiro;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import br.com.evtetix.passenger.drivermachine.BaseFragmentActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.json.EstimativasCategoriasObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FiltrosSolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.passageiro.adapter.FiltrosAdapter;
import br.com.evtetix.passenger.drivermachine.util.ModalBottomSheet;
import br.com.evtetix.passenger.drivermachine.util.StyleUtil;
import br.com.evtetix.passenger.drivermachine.util.Util;

public class FiltrosActivity extends BaseFragmentActivity{
    private FiltrosSolicitacaoSetupObj filtrosSetup;
    private FiltrosAdapter adapter;
    private ClienteSetupObj clienteObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filtros_dialog);
        inicializarView();
    }

    private void inicializarView() {
        clienteObj = ClienteSetupObj.carregar(this);
        // The filter state is loaded against the same option array that later feeds the adapter,
        // so keys and list rows refer to the same filters.
        filtrosSetup = FiltrosSolicitacaoSetupObj.carregar(this, clienteObj.getFiltros_solicitacao());
        final ListView listFiltros = (ListView) findViewById(R.id.listFiltros);

        TextView titulo = (TextView) findViewById(R.id.txtHeader);
        titulo.setText(getResources().getString(R.string.filtroLabel));

        Button btnBackHeader = (Button) findViewById(R.id.btnBackHeader);
        btnBackHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        Button btnSalvar = (Button) findViewById(R.id.btnSalvarFiltros);
        StyleUtil.drawThemeColoredButton(this, btnSalvar);
        btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pairs the adapter's checked flags with the options by index, so the check array
                // must follow the order and length of the array the adapter was built from.
                Boolean[] isFiltroMarcadoArray = adapter.getCheckArray();
                EstimativasCategoriasObj.FiltroSolicitacao[] allOpcoes = clienteObj.getFiltros_solicitacao();
                //pegar o estado em adapter para cada um dos allOpcoes
                for (int i = 0; i < allOpcoes.length; i++) {
                    String key = allOpcoes[i].getStringIdentifier();
                    // Each option's identifier is the key, so a filter's checked flag overwrites
                    // whatever value that key held before.
                    filtrosSetup.setValue(key, isFiltroMarcadoArray[i]);
                }
                back();
            }
        });

        EstimativasCategoriasObj.FiltroSolicitacao[] allOpcoes = clienteObj.getFiltros_solicitacao();
        // Returns before the adapter and fonts are set, leaving the list unfilled while the sheet
        // is shown; finishing happens only on dismiss.
        if (allOpcoes == null) {

            ModalBottomSheet.show(this,
                    getString(R.string.aviso),
                    getString(R.string.erroObterFiltros),
                    false,
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            FiltrosActivity.this.finish();
                        }
                    });


            return;
        }

        adapter = new FiltrosAdapter(this, allOpcoes);
        listFiltros.setAdapter(adapter);

        btnSalvar.setTypeface(Util.getCustomFontBold(this));
        final TextView emptyView = (TextView) findViewById(R.id.empty_view);
        emptyView.setTypeface(Util.getCustomFontNextHeavy(this));

        // With zero filters the list and save button are hidden and only the empty view remains.
        if (adapter.getCount() == 0) {
            listFiltros.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            btnSalvar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            event.startTracking();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // After back() the event still goes to the superclass, whose return value is passed on.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.isTracking() && !event.isCanceled()) {
            back();
        }

        return super.onKeyUp(keyCode, event);
    }

    public void back() {
        finish();
        // Keeps the underlying screen still and fades this one out.
        overridePendingTransition(R.anim.anim_no_slide, R.anim.anim_fade_out);
    }
}
