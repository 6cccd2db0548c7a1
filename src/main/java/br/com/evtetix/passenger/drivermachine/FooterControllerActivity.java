/*
 * Base activity that sets up an optional map and lets subclasses fill in the screen. onCreate
 * calls the overridable setContentView(), then looks for a SupportMapFragment with id R.id.map,
 * then calls inicializarView(). The layout therefore has to be set before the map lookup. The map
 * arrives asynchronously, and getGoogleMapController returns null until onMapReady runs. onResume
 * reloads the request setup into solObj and retries the map lookup while no map is held.
 */
package br.com.evtetix.passenger.drivermachine;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewTreeObserver;

import br.com.evtetix.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

public class FooterControllerActivity extends BaseFragmentActivity implements ViewTreeObserver.OnGlobalLayoutListener{

    protected SupportMapFragment mapView;
    private GoogleMap mMap;

    /**
     * Flag de views
     */
    private boolean layoutAjustado = false;

    private boolean buttonDelay = false;

    private Intent intent;
    SolicitacaoSetupObj solObj;

    protected void inicializarView(){}

    protected void setContentView(){}

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.setContentView();

        setUpMapIfNeeded();

        this.inicializarView();

    }

    @Override
    protected void onResume() {
        super.onResume();

        solObj = SolicitacaoSetupObj.carregar(this);

        setUpMapIfNeeded();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onGlobalLayout() {

        // Only the first layout pass gets past this check. Later calls return at once.
        if (this.layoutAjustado)
            return;

        this.layoutAjustado = true;

    }

    protected void doMainButtonPressed() {}

    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
        	mapView = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
        	
            if(mapView != null) {
                mapView.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(final GoogleMap googleMap) {
                        // Once this is stored, setUpMapIfNeeded skips the fragment lookup.
                        mMap = googleMap;
                        
                    }
                });
            	
            }

        }
    }

    protected GoogleMap getGoogleMapController(){
        return this.mMap;
    }

}
