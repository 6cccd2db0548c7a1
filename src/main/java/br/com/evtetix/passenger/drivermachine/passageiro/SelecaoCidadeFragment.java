/*
 * Lets the user pick a city from a searchable list and hands the chosen bandeira id to the host
 * when the continue button is tapped. The host supplies the array through setCidades, which may
 * run before or after the view exists: the array is kept in a field and onViewCreated replays it.
 * setCidades sorts that array in place and then creates or refreshes the CidadeAdapter. The
 * adapter's selection callback stores the id and enables the button, and resetCidadeSelecionada
 * clears the highlight, the button and the search text.
 */
package br.com.evtetix.passenger.drivermachine.passageiro;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.json.ObterCidadesBandeiraObj;
import br.com.evtetix.passenger.drivermachine.passageiro.adapter.CidadeAdapter;
import br.com.evtetix.passenger.drivermachine.util.ISimpleCallback;
import br.com.evtetix.passenger.drivermachine.util.LocationGooglePlayRetriever;
import br.com.evtetix.passenger.drivermachine.util.StyleUtil;
import br.com.evtetix.passenger.drivermachine.util.Util;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.maps.android.SphericalUtil;

import java.util.Arrays;
import java.util.Comparator;

public class SelecaoCidadeFragment extends Fragment {

    private ISimpleCallback<Integer> onCidadeSelecionada;
    /**
     * Zero means nothing picked; the continue button forwards only ids above 0.
     */
    private int bandeiraSelecionadaId;
    /**
     * This is the caller's own array. Sorting in setCidades reorders it for the caller too, and
     * the adapter receives the same reference.
     */
    private ObterCidadesBandeiraObj.CidadeBandeira[] cidades;
    private CidadeAdapter adapter;

    private RecyclerView recyclerCidades;
    private Button btnContinuar;
    private View viewSpacing;
    private TextView txtNenhumaCidade;
    private TextInputLayout txtFieldProcurar;
    private TextInputEditText edtProcurar;

    public SelecaoCidadeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_selecao_cidade, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a context, nothing is wired and stored cities are not replayed.
        if (getContext() == null) return;

        recyclerCidades = view.findViewById(R.id.recyclerCidades);
        btnContinuar = view.findViewById(R.id.btnContinuar);
        viewSpacing = view.findViewById(R.id.viewSpacing);
        View viewShadow = view.findViewById(R.id.viewShadow);
        txtNenhumaCidade = view.findViewById(R.id.txtNenhumaCidade);
        txtFieldProcurar = view.findViewById(R.id.txtFieldProcurar);
        edtProcurar = view.findViewById(R.id.edtProcurar);

        StyleUtil.corrigirContrasteTextoButton(getContext(), btnContinuar);

        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both a registered listener and a positive selected id are needed before the
                // choice is forwarded.
                if ((onCidadeSelecionada != null) && (bandeiraSelecionadaId > 0))
                    onCidadeSelecionada.callback(bandeiraSelecionadaId);
            }
        });

        edtProcurar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing before any cities arrive is ignored, and adapter creation later does not
                // read the field, so that text is not applied as a filter.
                if (adapter == null) return;

                // The adapter reports whether the filter matched anything: on a match the spacer
                // shows, otherwise the empty-state message replaces it.
                adapter.setFiltro(s.toString(), new ISimpleCallback<Boolean>() {
                    @Override
                    public void callback(Boolean encontrou) {
                        viewSpacing.setVisibility(encontrou ? View.VISIBLE : View.GONE);
                        txtNenhumaCidade.setVisibility(encontrou ? View.GONE : View.VISIBLE);
                    }
                });
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        edtProcurar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v.getContext() == null) return;
                // A drawable id of 0 removes the end icon while the field has focus; the search
                // icon returns when focus leaves.
                txtFieldProcurar.setEndIconDrawable(hasFocus ? 0 : R.drawable.ic_search);
            }
        });

        recyclerCidades.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // canScrollVertically(-1) is true once the list is no longer at its top, so the
                // shadow appears only when content has scrolled under the header.
                viewShadow.setVisibility(recyclerView.canScrollVertically(-1) ? View.VISIBLE : View.GONE);
            }
        });

        // Replays cities received before this view existed. On a recreated view, the existing
        // adapter is attached by the branch where the new RecyclerView has no adapter.
        if (this.cidades != null)
            setCidades(this.cidades);
    }

    public void setCidades (ObterCidadesBandeiraObj.CidadeBandeira[] cidades) {
        this.cidades = cidades;

        // Without a context the array is only stored, unsorted, for onViewCreated to process.
        if (getContext() == null) return;

        Location myLoc = LocationGooglePlayRetriever.getInstance(getContext()).getCurrentLocation();
        // With a usable current location, the list is ordered nearest first; otherwise it is
        // ordered alphabetically by city name below.
        if (!Util.invalidPosition(myLoc)) {
            final LatLng myLatLng = new LatLng(myLoc.getLatitude(), myLoc.getLongitude());
            Arrays.sort(this.cidades, new Comparator<ObterCidadesBandeiraObj.CidadeBandeira>() {
                @Override
                public int compare(ObterCidadesBandeiraObj.CidadeBandeira o1, ObterCidadesBandeiraObj.CidadeBandeira o2) {
                    // Cities without coordinates sort ahead of all located ones, and two without
                    // coordinates compare equal. Example: missing, 2 km and 10 km end up in that
                    // order.
                    if (o1.getLatLng() == null) return (o2.getLatLng() == null) ? 0 : -1;
                    if (o2.getLatLng() == null) return 1;

                    // computeDistanceBetween returns the great-circle distance in meters from the
                    // device to each city.
                    return Double.compare(SphericalUtil.computeDistanceBetween(myLatLng, o1.getLatLng()), SphericalUtil.computeDistanceBetween(myLatLng, o2.getLatLng()));
                }
            });
        }
        else
            Arrays.sort(this.cidades, new Comparator<ObterCidadesBandeiraObj.CidadeBandeira>() {
                @Override
                public int compare(ObterCidadesBandeiraObj.CidadeBandeira o1, ObterCidadesBandeiraObj.CidadeBandeira o2) {
                    // Plain String.compareTo ordering, which is case-sensitive and not
                    // locale-aware.
                    return o1.getCidadeUf().compareTo(o2.getCidadeUf());
                }
            });

        if (this.adapter == null) {
            // Picking a row stores its bandeira id and enables the continue button; the adapter is
            // created once and reused afterwards.
            this.adapter = new CidadeAdapter(getContext(), this.cidades,  new ISimpleCallback<Integer>() {
                @Override
                public void callback(Integer bandeiraId) {
                    bandeiraSelecionadaId = bandeiraId;
                    btnContinuar.setEnabled(true);
                }
            });
            if (recyclerCidades != null)
                recyclerCidades.setAdapter(adapter);
        }
        else {
            // Reuses the existing adapter, replacing its data and refreshing every row.
            this.adapter.setCidades(this.cidades);
            this.adapter.notifyDataSetChanged();
            if (recyclerCidades != null) {
                // A RecyclerView without an adapter, as after view recreation, gets this one.
                // Otherwise, while the fragment is visible, a scroll to the top is posted to the
                // current thread's looper so it runs after this data change.
                if (recyclerCidades.getAdapter() == null)
                    recyclerCidades.setAdapter(adapter);
                else if (isVisible())
                    new Handler().post(() -> recyclerCidades.smoothScrollToPosition(0));
            }
        }
    }

    /**
     * bandeiraSelecionadaId keeps its last value here; the disabled button prevents sending it
     * until a new pick enables it again.
     */
    public void resetCidadeSelecionada () {
        // -1 is passed to clear the adapter's highlighted row.
        if (adapter != null)
            adapter.setPosItemSelecionado(-1);

        if (btnContinuar != null)
            btnContinuar.setEnabled(false);

        if (edtProcurar != null) {
            // Clearing the text fires the TextWatcher, which re-filters with an empty string when
            // an adapter exists. The empty-state message is then hidden directly.
            edtProcurar.setText("");
            txtNenhumaCidade.setVisibility(View.GONE);
        }
    }

    public void setOnCidadeSelecionadaCallback (ISimpleCallback<Integer> onCidadeSelecionada) {
        this.onCidadeSelecionada = onCidadeSelecionada;
    }
}
