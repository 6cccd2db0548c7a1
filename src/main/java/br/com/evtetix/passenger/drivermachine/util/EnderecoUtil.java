package br.com.evtetix.passenger.drivermachine.util;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.telas.EnderecoObj;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Ajudas de endereço: endereços salvos do cliente (favoritos) e siglas das UFs.
 */
public class EnderecoUtil {

    private static final String PREFS = "EnderecoUtil";
    private static final String CHAVE_MEUS_ENDERECOS = "meus_enderecos";
    /** Distância (graus) até a qual um endereço conta como o mesmo lugar de um favorito (~10 m). */
    private static final double TOLERANCIA_GRAUS = 0.0001;
    private static final String[][] UFS = {{"AC", "Acre"}, {"AL", "Alagoas"}, {"AP", "Amapá"}, {"AM", "Amazonas"},
            {"BA", "Bahia"}, {"CE", "Ceará"}, {"DF", "Distrito Federal"}, {"ES", "Espírito Santo"}, {"GO", "Goiás"},
            {"MA", "Maranhão"}, {"MT", "Mato Grosso"}, {"MS", "Mato Grosso do Sul"}, {"MG", "Minas Gerais"},
            {"PA", "Pará"}, {"PB", "Paraíba"}, {"PR", "Paraná"}, {"PE", "Pernambuco"}, {"PI", "Piauí"},
            {"RJ", "Rio de Janeiro"}, {"RN", "Rio Grande do Norte"}, {"RS", "Rio Grande do Sul"}, {"RO", "Rondônia"},
            {"RR", "Roraima"}, {"SC", "Santa Catarina"}, {"SP", "São Paulo"}, {"SE", "Sergipe"}, {"TO", "Tocantins"}};

    /** Nome da UF (minúsculo) -> sigla. */
    private static final Map<String, String> siglasUF = new HashMap<>();

    private EnderecoUtil() {
    }

    /** Sem coordenadas válidas nem texto. */
    public static boolean ehVazio(EnderecoObj endereco) {
        return endereco == null || (Util.invalidPosition(endereco.getLat(), endereco.getLng()) && Util.ehVazio(endereco.getEndereco()));
    }

    /** Prepara a tabela de siglas das UFs (nome -> sigla). */
    public static synchronized void setListaUFs(Context ctx) {
        if (siglasUF.isEmpty()) {
            for (String[] uf : UFS) {
                siglasUF.put(uf[1].toLowerCase(Locale.ROOT), uf[0]);
            }
        }
    }

    /** Sigla da UF pelo nome (ou o próprio texto, se já for sigla ou não for conhecido). */
    static synchronized String getSiglaUF(String nomeOuSigla) {
        if (nomeOuSigla == null) {
            return null;
        }
        String sigla = siglasUF.get(nomeOuSigla.toLowerCase(Locale.ROOT));
        return sigla != null ? sigla : nomeOuSigla;
    }

    /**
     * Baixa os endereços salvos do cliente (GET endereco/meusEnderecos?cliente_id=…) e os guarda;
     * roda em segundo plano.
     */
    public static void setMeusEnderecos(final Context ctx) {
        final Context app = ctx.getApplicationContext();
        final String clienteId = ClienteSetupObj.carregar(app).getClienteID();
        if (Util.ehVazio(clienteId)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = LocationGooglePlayRetriever.ParserJson.getJSONfromURL(app,
                        Util.getURL(app) + "endereco/meusEnderecos?cliente_id=" + android.net.Uri.encode(clienteId));
                if (json != null && json.optBoolean("success") && json.optJSONArray("response") != null) {
                    prefs(app).edit().putString(CHAVE_MEUS_ENDERECOS, json.optJSONArray("response").toString()).apply();
                }
            }
        }, "setMeusEnderecos").start();
    }

    /** Nome (apelido ou endereço) do endereço salvo neste lugar, ou null. */
    public static String getNomeMeuEndereco(Context ctx, EnderecoObj endereco) {
        if (endereco == null || endereco.getLat() == null || endereco.getLng() == null) {
            return null;
        }
        return procurarFavorito(ctx, endereco.getLat(), endereco.getLng(), TOLERANCIA_GRAUS);
    }

    /** Nome do endereço salvo exatamente nestas coordenadas, ou null. */
    public static String getFavoritoPeloLatLng(Context ctx, double lat, double lng) {
        return procurarFavorito(ctx, lat, lng, 0);
    }

    private static String procurarFavorito(Context ctx, double lat, double lng, double tolerancia) {
        try {
            JSONArray lista = new JSONArray(prefs(ctx).getString(CHAVE_MEUS_ENDERECOS, "[]"));
            for (int i = 0; i < lista.length(); i++) {
                JSONObject e = lista.getJSONObject(i);
                if (Math.abs(e.optDouble("lat", Double.NaN) - lat) <= tolerancia
                        && Math.abs(e.optDouble("lng", Double.NaN) - lng) <= tolerancia) {
                    String nome = e.optString("apelido", "");
                    return !Util.ehVazio(nome) && !"null".equals(nome) ? nome : e.optString("endereco", "");
                }
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
