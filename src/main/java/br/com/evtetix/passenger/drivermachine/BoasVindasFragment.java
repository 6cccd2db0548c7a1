/*
 * Dialog fragment for the welcome screen: it shows the app name and logo, picks black or white
 * text from the theme's primary color, and its start button asks a hosting LoginActivity to
 * advance to login. onViewCreated binds the views, sets the colors and click handler, then calls
 * atualizarView to fill in the name and logo.
 */
package br.com.evtetix.passenger.drivermachine;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;

import br.com.evtetix.passenger.drivermachine.util.StyleUtil;

public class BoasVindasFragment extends DialogFragment {

    private Context ctx;
    private TextView txtNomeCentral;
    private ImageView imgCentral;
    private ConstraintLayout clComecar;
    private TextView txtBemVindo;
    private TextView txtMensagemBoasVindas;

    public static BoasVindasFragment newInstance() {
        return new BoasVindasFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_boas_vindas, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        clComecar = view.findViewById(R.id.layComecar);
        imgCentral = (ImageView) view.findViewById(R.id.imgCentral);
        txtNomeCentral = (TextView) view.findViewById(R.id.txtNomeCentral);
        txtBemVindo = view.findViewById(R.id.txtBemVindo);
        txtMensagemBoasVindas = view.findViewById(R.id.txtMensagemBoasVindas);
        // Without a context the method returns before coloring anything, and atualizarView is not
        // reached, since it needs ctx for the package name.
        ctx = getContext();
        if (ctx == null) {
            return;
        }

        // Contrast ratio of the primary color against white: a white primary gives 1.0, below
        // 1.75, so the text turns black; a black primary gives 21, so the text stays white.
        if (ColorUtils.calculateContrast(StyleUtil.getThemeColorPrimary(ctx), Color.WHITE) < 1.75) {
            txtNomeCentral.setTextColor(Color.BLACK);
            txtBemVindo.setTextColor(Color.BLACK);
            txtMensagemBoasVindas.setTextColor(Color.BLACK);
        }
        else {
            txtNomeCentral.setTextColor(Color.WHITE);
            txtBemVindo.setTextColor(Color.WHITE);
            txtMensagemBoasVindas.setTextColor(Color.WHITE);
        }

        clComecar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With any host other than LoginActivity the click does nothing.
                if (getActivity() instanceof LoginActivity) {
                    ((LoginActivity)getActivity()).avancarTelaLogin();
                }
            }
        });
        atualizarView();

    }

    public void atualizarView() {
        super.onResume();
        txtNomeCentral.setText(R.string.app_name);

        // Looks up a drawable named ic_logo by name at runtime; getIdentifier returns 0 when no
        // such resource exists, which falls back to the launcher icon.
        int logo = getResources().getIdentifier("ic_logo", "drawable", ctx.getPackageName());
        if (logo > 0) {
            imgCentral.setImageBitmap(BitmapFactory.decodeResource(getResources(), logo));
        }
        else {
            imgCentral.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
        }
    }

}
