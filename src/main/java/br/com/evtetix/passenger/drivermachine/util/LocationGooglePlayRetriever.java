/*
 * Keeps one listener on the GPS and network providers and stores the newest fix in
 * ultimaLocalizacao, which the getters return and can first refresh from each provider's last
 * known fix. The listener is registered in the constructor and again by checkGeoLocalization, the
 * interval setters and onProviderEnabled, and each registration first removes the previous one.
 * getEndereco does reverse geocoding on a new thread, trying the web geocoding endpoint and the
 * device Geocoder in an order set by usarGeocodeNativo, then posts the result through the
 * main-thread handler. ParserJson does the HTTP GET and turns address_components into an
 * EnderecoObj.
 */
package br.com.evtetix.passenger.drivermachine.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.gps.GPSDataObj;
import br.com.evtetix.passenger.drivermachine.mapa.ICallbackAddress;
import br.com.evtetix.passenger.drivermachine.obj.telas.EnderecoObj;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

/**
 * Localização do aparelho. O Google Play services não roda aqui: as posições vêm do
 * LocationManager da plataforma (requestLocationUpdates / getLastKnownLocation), e quem usa lê a
 * última com getCurrentGPSData. Também faz a geocodificação reversa (getEndereco).
 */
public class LocationGooglePlayRetriever implements LocationListener {

    /**
     * Passed as minTime to requestLocationUpdates; with minDistance 0, only this time limits how
     * often fixes arrive.
     */
    private static final long INTERVALO_ONLINE_MS = 5000;
    private static final long INTERVALO_BACKGROUND_MS = 60000;
    /**
     * Order matters in atualizarUltimaConhecida: a later provider replaces the fix only when
     * strictly newer, so on equal timestamps the GPS fix is kept.
     */
    private static final String[] PROVEDORES = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    /**
     * Replaced by getInstance whenever the caller's application context differs from the stored
     * one.
     */
    private static LocationGooglePlayRetriever instance;

    private final Context ctx;
    private final LocationManager lm;
    /**
     * Main-looper handler used only to deliver getEndereco results on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null until the first fix; written both by onLocationChanged and by atualizarUltimaConhecida.
     */
    private Location ultimaLocalizacao;
    /**
     * minTime for the next registrar call; changed only by setBackgroundInterval and
     * setOnlineInterval.
     */
    private long intervalo = INTERVALO_ONLINE_MS;

    private LocationGooglePlayRetriever(Context ctx) {
        // The application context is kept so the singleton holds no Activity, and getInstance
        // compares against it.
        this.ctx = ctx.getApplicationContext();
        this.lm = (LocationManager) this.ctx.getSystemService(Context.LOCATION_SERVICE);
        // Without permission at this point nothing is registered until checkGeoLocalization or an
        // interval setter calls registrar again.
        registrar();
    }

    public static synchronized LocationGooglePlayRetriever getInstance(Context ctx) {
        if (instance == null || instance.ctx != ctx.getApplicationContext()) {
            instance = new LocationGooglePlayRetriever(ctx);
        }
        return instance;
    }

    private boolean temPermissao() {
        return ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** (Re)pede atualizações de posição aos provedores ligados, no intervalo atual. */
    @SuppressLint("MissingPermission")
    private void registrar() {
        // lm is null when the system gives no location service.
        if (lm == null || !temPermissao()) {
            return;
        }
        // Removing first keeps repeated calls from stacking registrations and lets a new interval
        // replace the old one.
        lm.removeUpdates(this);
        // Each provider is tried on its own, so an exception from one (such as a provider the
        // device lacks) is logged and the other is still registered; providers that are off now
        // are skipped.
        for (String p : PROVEDORES) {
            try {
                if (lm.isProviderEnabled(p)) {
                    // The main looper is passed so fixes arrive on the main thread whatever thread
                    // called registrar.
                    lm.requestLocationUpdates(p, intervalo, 0, this, Looper.getMainLooper());
                }
            } catch (RuntimeException e) {
                CrashUtil.logException(e);
            }
        }
    }

    /** Pega a última posição conhecida dos provedores, se for mais nova que a atual. */
    @SuppressLint("MissingPermission")
    private void atualizarUltimaConhecida() {
        if (lm == null || !temPermissao()) {
            return;
        }
        for (String p : PROVEDORES) {
            try {
                Location l = lm.getLastKnownLocation(p);
                // Example: with no current fix, GPS last known at time 1000 and network at 1500,
                // GPS is taken first and network then replaces it because 1500 > 1000; a current
                // fix newer than both stays.
                if (l != null && (ultimaLocalizacao == null || l.getTime() > ultimaLocalizacao.getTime())) {
                    ultimaLocalizacao = l;
                }
            } catch (RuntimeException e) {
                CrashUtil.logException(e);
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            // A delivered fix replaces the stored one without a timestamp check.
            ultimaLocalizacao = location;
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Re-registers so the provider that just came on starts delivering; registrar skipped it
        // while it was off.
        registrar();
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /** Quantos provedores de localização estão ligados. */
    public int getActiveProviders() {
        // Result ranges from 0 to 2; 0 also when lm is null.
        int n = 0;
        if (lm != null) {
            for (String p : PROVEDORES) {
                try {
                    if (lm.isProviderEnabled(p)) {
                        n++;
                    }
                } catch (RuntimeException ignored) {
                    // provedor inexistente no aparelho
                }
            }
        }
        return n;
    }

    /** Há permissão e uma posição conhecida (também volta a pedir atualizações). */
    public boolean checkGeoLocalization() {
        // Without permission the answer is false without touching the providers.
        if (!temPermissao()) {
            return false;
        }
        registrar();
        atualizarUltimaConhecida();
        // Any stored fix counts, whatever its age.
        return ultimaLocalizacao != null;
    }

    /** A posição atual, ou null; com atualizar, consulta antes a última conhecida dos provedores. */
    public GPSDataObj getCurrentGPSData(boolean atualizar) {
        if (atualizar) {
            atualizarUltimaConhecida();
        }
        // A new GPSDataObj is built from the stored Location on each call.
        return ultimaLocalizacao == null ? null : toGPSData(ultimaLocalizacao);
    }

    /** A posição atual (0,0 se nenhuma). */
    public GPSDataObj getGPSData() {
        GPSDataObj g = getCurrentGPSData(true);
        // Callers of this method never get null.
        return g == null ? new GPSDataObj() : g;
    }

    public Location getCurrentLocation() {
        // Always refreshes from the providers first; the stored Location object itself is
        // returned, possibly null.
        atualizarUltimaConhecida();
        return ultimaLocalizacao;
    }

    /** Esquece a posição atual (a próxima vem dos provedores). */
    public void resetGPSData() {
        // After this, getCurrentGPSData(false) gives null until the listener delivers, while the
        // refreshing getters may fill it again at once from a last known fix.
        ultimaLocalizacao = null;
    }

    /** Atualizações espaçadas (app em segundo plano). */
    public void setBackgroundInterval() {
        // 60000 ms between fixes, against 5000 ms online.
        intervalo = INTERVALO_BACKGROUND_MS;
        registrar();
    }

    /** Atualizações frequentes (tela do mapa aberta). */
    public void setOnlineInterval() {
        intervalo = INTERVALO_ONLINE_MS;
        registrar();
    }

    private static GPSDataObj toGPSData(Location l) {
        // The constructor takes longitude first, then latitude.
        GPSDataObj g = new GPSDataObj(l.getLongitude(), l.getLatitude());
        // A Location without accuracy is stored as accuracy 0.
        g.setAcuracia(l.hasAccuracy() ? l.getAccuracy() : 0);
        return g;
    }

    /** Pede para ligar a localização; o resultado volta em onActivityResult(requestCode). */
    public void showDialog(final Activity activity, final int requestCode) {
        // No dialog is built for an activity that is already finishing.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.aviso)
                .setMessage(R.string.habilitarGps)
                .setPositiveButton(android.R.string.ok, (d, w) ->
                        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Geocodificação reversa em segundo plano; o callback roda na thread principal. Sem
     * usarGeocodeNativo tenta antes a API web de geocodificação (Util.getURLGoogle); depois o
     * Geocoder do aparelho, e com usarGeocodeNativo a API web se ele nada achar. Se nada for
     * achado, entrega um endereço só com as coordenadas.
     */
    public void getEndereco(final Context context, final double lat, final double lng, final boolean usarGeocodeNativo,
                            final int maxResultados, final ICallbackAddress cb) {
        // Only the application context goes into the thread, so it keeps no reference to the
        // caller's Activity.
        final Context app = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                EnderecoObj e = null;
                // Trace: with usarGeocodeNativo false, web runs first and the Geocoder only if web
                // found nothing; with true, the Geocoder runs first and web only if it found
                // nothing. Each source runs at most once.
                if (!usarGeocodeNativo) {
                    e = geocodeWeb(app, lat, lng);
                }
                if (e == null) {
                    e = geocodeNativo(app, lat, lng, maxResultados);
                }
                if (e == null && usarGeocodeNativo) {
                    e = geocodeWeb(app, lat, lng);
                }
                if (e == null) {
                    e = new EnderecoObj();
                }
                // The requested coordinates overwrite whatever the found address carried, so the
                // callback always sees the input lat/lng.
                e.setLat(lat);
                e.setLng(lng);
                final EnderecoObj resultado = e;
                // Posted to the main-thread handler; a null cb is allowed and simply skipped.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cb != null) {
                            cb.callback(resultado);
                        }
                    }
                });
            }
        }, "getEndereco").start();
    }

    private static EnderecoObj geocodeNativo(Context ctx, double lat, double lng, int maxResultados) {
        // Without a Geocoder backend this returns null so getEndereco moves on to its next source.
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            // Results come in pt-BR; maxResultados of 0 or less is raised to 1, and only the first
            // address is used.
            List<Address> lista = new Geocoder(ctx, new Locale("pt", "BR")).getFromLocation(lat, lng, Math.max(1, maxResultados));
            if (lista == null || lista.isEmpty()) {
                return null;
            }
            Address a = lista.get(0);
            EnderecoObj e = new EnderecoObj();
            e.setLogradouro(a.getThoroughfare());
            // Example: thoroughfare "Rua A" with sub-thoroughfare "10" gives "Rua A, 10"; with no
            // thoroughfare the first address line is used whole.
            e.setEndereco(a.getThoroughfare() == null ? a.getAddressLine(0)
                    : a.getThoroughfare() + (a.getSubThoroughfare() == null ? "" : ", " + a.getSubThoroughfare()));
            e.setBairro(a.getSubLocality());
            // When there is no locality, the sub-admin area stands in as the city.
            e.setCidade(a.getLocality() != null ? a.getLocality() : a.getSubAdminArea());
            EnderecoUtil.setListaUFs(ctx);
            e.setUf(EnderecoUtil.getSiglaUF(a.getAdminArea()));
            e.setCep(a.getPostalCode());
            e.setProvider("geocoder");
            return e;
        } catch (Exception ex) {
            CrashUtil.logException(ex);
            return null;
        }
    }

    private static EnderecoObj geocodeWeb(Context ctx, double lat, double lng) {
        // Coordinates are appended as Java double text and the language is fixed to pt-BR.
        JSONObject json = ParserJson.getJSONfromURL(ctx, Util.getURLGoogle(ctx) + "maps/api/geocode/json?language=pt-BR&latlng="
                + lat + "," + lng);
        // A failed request (null JSON) and an empty results array both end in null.
        JSONArray results = json == null ? null : json.optJSONArray("results");
        if (results == null || results.length() == 0) {
            return null;
        }
        // Only the first result is read; ruaPadrao is null, so a result without a route gives null
        // and lets getEndereco try its next source.
        EnderecoObj e = ParserJson.getEnderecoFromComponents(results.optJSONObject(0).optJSONArray("address_components"), null);
        if (e == null) {
            return null;
        }
        // Marks the source, against "geocoder" from the device path.
        e.setProvider("google");
        return e;
    }

    /** Busca JSON por HTTP. */
    public static class ParserJson {

        /**
         * Applied separately to connecting and to reading, so one request can take up to about 30
         * s.
         */
        private static final int TIMEOUT_MS = 15000;

        /**
         * Endereço a partir das address_components de uma resposta do Google (rua, número, bairro,
         * cidade, UF, CEP). Sem rua nas partes, usa ruaPadrao; se também for null, devolve null.
         */
        public static EnderecoObj getEnderecoFromComponents(JSONArray comps, String ruaPadrao) {
            EnderecoObj e = new EnderecoObj();
            String rua = null, numero = null;
            for (int i = 0; comps != null && i < comps.length(); i++) {
                JSONObject c = comps.optJSONObject(i);
                // The types array is matched as its JSON text, and the first matching branch wins
                // for each component; a later component of the same kind overwrites an earlier
                // one, so whichever of locality or administrative_area_level_2 comes last sets the
                // city.
                String tipos = String.valueOf(c.optJSONArray("types"));
                // The quotes make this match only the exact type "route".
                if (tipos.contains("\"route\"")) {
                    rua = c.optString("long_name");
                } else if (tipos.contains("\"street_number\"")) {
                    numero = c.optString("long_name");
                } else if (tipos.contains("sublocality")) {
                    e.setBairro(c.optString("long_name"));
                } else if (tipos.contains("administrative_area_level_2") || tipos.contains("\"locality\"")) {
                    e.setCidade(c.optString("long_name"));
                } else if (tipos.contains("administrative_area_level_1")) {
                    // The state uses short_name, the abbreviation, unlike the other fields.
                    e.setUf(c.optString("short_name"));
                } else if (tipos.contains("postal_code")) {
                    e.setCep(c.optString("long_name"));
                }
            }
            if (rua == null) {
                rua = ruaPadrao;
            }
            // With neither a route nor ruaPadrao, the whole result is null even if city or CEP
            // were found.
            if (rua == null) {
                return null;
            }
            e.setLogradouro(rua);
            // Example: route "Rua A", street number "10" gives "Rua A, 10"; without a number only
            // "Rua A".
            e.setEndereco(numero == null ? rua : rua + ", " + numero);
            return e;
        }

        /** GET da URL; o corpo como JSONObject, ou null em qualquer falha. */
        public static JSONObject getJSONfromURL(Context ctx, String url) {
            HttpURLConnection con = null;
            try {
                con = (HttpURLConnection) new URL(url).openConnection();
                con.setConnectTimeout(TIMEOUT_MS);
                con.setReadTimeout(TIMEOUT_MS);
                con.setRequestProperty("Accept", "application/json");
                // Any status outside 200–299 is a failure; for example 301 / 100 = 3.
                if (con.getResponseCode() / 100 != 2) {
                    return null;
                }
                StringBuilder sb = new StringBuilder();
                // The body is read as UTF-8; the newlines added between lines are plain whitespace
                // to the JSON parser.
                try (BufferedReader r = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"))) {
                    String linha;
                    while ((linha = r.readLine()) != null) {
                        sb.append(linha).append('\n');
                    }
                }
                // The body must be a JSON object; a top-level array throws and ends up as null
                // below.
                return new JSONObject(sb.toString());
            } catch (Exception e) {
                CrashUtil.logException(e);
                return null;
            } finally {
                if (con != null) {
                    // Runs on every path, including the early return for a non-2xx status.
                    con.disconnect();
                }
            }
        }
    }
}
