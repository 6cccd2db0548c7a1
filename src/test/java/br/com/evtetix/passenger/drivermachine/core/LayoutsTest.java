/*
 * Inflates four layouts through one LayoutInflater that carries the app theme, and checks one
 * structural fact about each. The settings screen must simply inflate. The bottom-sheet title must
 * sit directly in a ConstraintLayout. The history row's final-value view must be a TextView. The
 * address row's data binding must copy the view model's text and set an image. A single
 * FrameLayout is the parent for every inflate, but nothing is attached to it.
 */
package br.com.evtetix.passenger.drivermachine.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.databinding.DetalhesCorridaEnderecoRowBinding;
import br.com.evtetix.passenger.drivermachine.passageiro.ui.detalhesCorrida.DetalhesCorridaEnderecoViewModel;

/** A sample of the layouts inflates with the app's theme (activity, bottom sheet, list row, data binding). */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void amostraDeLayoutsInflaComOTemaDoApp() {
        // Every inflate goes through this wrapper, so theme attributes referenced inside the
        // layouts resolve against AppTheme.
        ContextThemeWrapper ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(ctx);
        // Passing a parent with attachToRoot false makes the inflater build each root's
        // LayoutParams from this FrameLayout while leaving the view detached.
        FrameLayout pai = new FrameLayout(ctx);

        // activity (ConfiguracaoActivity)
        assertNotNull(inflater.inflate(R.layout.configuracao, pai, false));

        // bottom sheet (ModalBottomSheet casts the title's layout params to ConstraintLayout's)
        View sheet = inflater.inflate(R.layout.bottom_sheet_modal, pai, false);
        // A view's layout params come from its direct parent, so this fails as soon as the title
        // is moved out of its ConstraintLayout.
        assertTrue(sheet.findViewById(R.id.txtBottomSheetTitle).getLayoutParams() instanceof ConstraintLayout.LayoutParams);

        // list row (HistoricoAdapter)
        View row = inflater.inflate(R.layout.minhas_corridas_row, pai, false);
        assertTrue(row.findViewById(R.id.txtValorFinal) instanceof TextView);

        // data binding (DetalhesCorridaEnderecoAdapter)
        DetalhesCorridaEnderecoRowBinding b = DataBindingUtil.inflate(inflater, R.layout.detalhes_corrida_endereco_row, pai, false);
        // The two booleans are passed as given; only the address text and the presence of a
        // drawable are checked, so their effect on the row is not asserted.
        b.setModel(new DetalhesCorridaEnderecoViewModel("Av. Brasil, 100", true, false));
        // Bindings are otherwise applied on the next frame; forcing them here sets the text and
        // image before the assertions read them.
        b.executePendingBindings();
        assertEquals("Av. Brasil, 100", b.txtEndereco.getText().toString());
        assertNotNull(b.imgItem.getDrawable());
    }
}
