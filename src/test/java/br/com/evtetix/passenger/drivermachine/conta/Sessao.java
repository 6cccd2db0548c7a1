package br.com.evtetix.passenger.drivermachine.conta;

import android.app.Dialog;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowDialog;

import standin.BackendServer;

/** Test setup of this area: finished rides made on the stand-in. */
final class Sessao {
    private Sessao() {}

    /** A ride of client 501 requested, accepted by a driver, in progress and finished (status F); returns its id. */
    static String corridaFinalizada(BackendServer server) throws Exception {
        String id = pedir(server, "");
        server.state().status(id, "A", null, null);
        server.state().status(id, "E", null, null);
        server.state().status(id, "F", null, null);
        return id;
    }

    /** Asks the stand-in for a ride of client 501 (bus station to cathedral); extra = more JSON fields. */
    static String pedir(BackendServer server, String extra) throws Exception {
        String sol = "{\"cliente_id\":\"501\",\"categoria_id\":\"1\",\"tipo_pagamento\":\"D\",\"lat_partida\":-22.9107,\"lng_partida\":-47.0733,"
                + "\"endereco_partida\":\"Rua Dr. Pereira Lima, 85\",\"lat_desejado\":-22.9033,\"lng_desejado\":-47.0597,"
                + "\"endereco_desejado\":\"Praça José Bonifácio\"" + extra + "}";
        JsonObject r = post(server, "api/solicitacao20/" + (extra.contains("\"data\"") ? "agendar" : "solicitar"), "solicitacao", sol);
        return r.getAsJsonObject("response").get("id").getAsString();
    }

    /** A form POST to the stand-in (as another client of the backend would send it); returns the reply envelope. */
    static JsonObject post(BackendServer server, String caminho, String... kv) throws Exception {
        StringBuilder corpo = new StringBuilder();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            corpo.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + caminho).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(corpo.toString().getBytes("UTF-8"));
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return JsonParser.parseString(in.useDelimiter("\\A").next()).getAsJsonObject();
        }
    }

    /** Text of the message in the dialog shown last (null if none). */
    static String dialogo() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        TextView t = d.findViewById(android.R.id.message);
        return t == null ? null : t.getText().toString();
    }
}
