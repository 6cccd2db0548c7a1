/*
 * Static helpers shared across screens: checks for blank text, CPF, phones, e-mail and
 * coordinates; pt-BR formatting of money, distances, durations and dates parsed from the server's
 * date strings; app-flavor checks on the package id that choose wording and map icons; server URLs
 * from the "servidor" preferences with resource fallbacks; and alert dialogs that report button
 * presses through ICallback. The dialog helpers share one guard built on getActivity: a dialog is
 * shown when the context unwraps to no Activity, or to one that is neither finishing nor
 * destroyed. The date helpers share one path: getDateFromString tries patterns in a fixed order,
 * then formatar turns a null Date into an empty string.
 */
package br.com.evtetix.passenger.drivermachine.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.evtetix.passenger.drivermachine.BuildConfig;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.gps.GPSDataObj;
import br.com.evtetix.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.maps.android.SphericalUtil;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Ajudas gerais: validação, formatação (pt-BR), datas, diálogos, servidor, fontes e marcadores.
 */
public final class Util {

    private static final String TAG = "Util";
    /**
     * Gives comma decimals and dot grouping in numbers, Portuguese month and weekday names in
     * dates, and correct upper-casing of accented letters in the term substitutions.
     */
    private static final Locale PT_BR = new Locale("pt", "BR");
    /**
     * Tried first by getDateFromString, so server timestamps in this exact shape win over the
     * looser patterns after it.
     */
    private static final String FORMATO_DATA_SERVIDOR = "yyyy-MM-dd HH:mm:ss";
    /** Código do pedido de permissão de localização (onRequestPermissionsResult). */
    public static final int PERMISSAO_LOCALIZACAO_REQUEST_CODE = 1001;
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    /**
     * Only static members; no instances are made.
     */
    private Util() {
    }

    // ------------------------------------------------------------------ vazio / validação

    public static boolean ehVazio(String s) {
        // Whitespace-only text counts as empty, so "   " returns true.
        return s == null || s.trim().isEmpty();
    }

    public static boolean ehVazio(Object[] a) {
        return a == null || a.length == 0;
    }

    public static boolean ehVazio(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean ehVazio(Map<?, ?> m) {
        return m == null || m.isEmpty();
    }

    /** Para qualquer outro valor: null ou texto vazio. */
    public static boolean ehVazio(Object o) {
        // The String, array, Collection and Map overloads are picked at compile time from the
        // static type, so an empty List passed as Object lands here, and its text "[]" makes it
        // non-empty.
        return o == null || o.toString().trim().isEmpty();
    }

    public static boolean ehEmailValido(String email) {
        // The address is trimmed before matching, so surrounding spaces are accepted.
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    /** Só dígitos (ao menos um). */
    public static boolean ehNumeroValido(String s) {
        // String.matches must cover the whole text, so "", "-5", "1.5" and "12a" all return false.
        return s != null && s.matches("\\d+");
    }

    /** O texto é um telefone (com ou sem máscara) e não um e-mail. */
    public static boolean isTelefoneComMascara(String s) {
        // Only digits, parentheses, whitespace, plus and hyphen are allowed; the mask is then
        // stripped to count digits, so "(11) 9999-0000" has 10 and passes the minimum of 8.
        return s != null && !s.contains("@") && s.matches("[\\d()\\s+-]+") && apenasAlfanumericos(s).length() >= 8;
    }

    /** Telefone só com dígitos: DDD + 8 ou 9 dígitos (com ou sem 0 na frente). */
    public static boolean validarTelefone(String soDigitos) {
        if (soDigitos == null) {
            return false;
        }
        // At most one leading zero is dropped: "011999990000" becomes "11999990000", 11 digits, so
        // it passes; null returns false above.
        String d = soDigitos.startsWith("0") ? soDigitos.substring(1) : soDigitos;
        return d.matches("\\d{10,11}");
    }

    /** Telefone com máscara "(99) 99999-9999" ou "(99) 9999-9999". */
    public static boolean validarTelefoneFormatado(String s) {
        // Spacing is exact: one space after the closing parenthesis and no spaces around the
        // hyphen.
        return s != null && s.matches("\\(\\d{2}\\) \\d{4,5}-\\d{4}");
    }

    /** CPF com dígitos verificadores válidos. */
    public static boolean validarCpf(Context ctx, String cpf) {
        if (cpf == null) {
            return false;
        }
        // Non-digits are stripped first, so both masked "999.999.999-99" and bare input are
        // accepted.
        String d = cpf.replaceAll("\\D", "");
        // Rejects wrong lengths and runs of one repeated digit such as "00000000000", which would
        // otherwise satisfy the check-digit arithmetic.
        if (d.length() != 11 || d.matches("(\\d)\\1{10}")) {
            return false;
        }
        // t = 9 computes the first check digit from digits 0..8 with weights 10 down to 2; t = 10
        // computes the second from digits 0..9 with weights 11 down to 2.
        for (int t = 9; t < 11; t++) {
            int soma = 0;
            for (int i = 0; i < t; i++) {
                soma += (d.charAt(i) - '0') * (t + 1 - i);
            }
            // Remainder of soma*10 by 11, with 10 folded to 0 by the final % 10; for a weighted
            // sum of 295, 2950 % 11 = 2, so the digit at position t must be 2.
            int dv = (soma * 10) % 11 % 10;
            if (dv != d.charAt(t) - '0') {
                return false;
            }
        }
        return true;
    }

    private static boolean invalida(double lat, double lng) {
        // Also rejects the exact point (0, 0), along with NaN and values past ±90 latitude or ±180
        // longitude.
        return Double.isNaN(lat) || Double.isNaN(lng) || Math.abs(lat) > 90 || Math.abs(lng) > 180 || (lat == 0 && lng == 0);
    }

    public static boolean invalidPosition(EnderecoObj e) {
        // The two values reach the public two-argument Double overload, so addresses get its
        // order-free check rather than the strict latitude/longitude one.
        return e == null || invalidPosition(e.getLat(), e.getLng());
    }

    public static boolean invalidPosition(LatLng l) {
        return l == null || invalida(l.latitude, l.longitude);
    }

    public static boolean invalidPosition(GPSDataObj g) {
        return g == null || invalida(g.getLatitude(), g.getLongitude());
    }

    public static boolean invalidPosition(Location l) {
        return l == null || invalida(l.getLatitude(), l.getLongitude());
    }

    /** As duas coordenadas (em qualquer ordem) presentes, dentro dos limites e não ambas 0. */
    public static boolean invalidPosition(Double a, Double b) {
        if (a == null || b == null) {
            return true;
        }
        // Accepts either order: at least one value within ±90 and both within ±180, so (-46.6,
        // -23.5) passes as (lng, lat) while (100, 100) fails; a NaN makes the comparisons false
        // and ok false.
        boolean ok = (Math.abs(a) <= 90 || Math.abs(b) <= 90) && Math.abs(a) <= 180 && Math.abs(b) <= 180;
        return !ok || Double.isNaN(a) || Double.isNaN(b) || (a == 0 && b == 0);
    }

    /** Permissão de localização precisa; com solicitar, pede-a se faltar. */
    public static boolean hasLocationPermission(Activity activity, boolean solicitar) {
        // Only the fine permission decides the result; the request also asks for coarse, and its
        // outcome arrives later in onRequestPermissionsResult with
        // PERMISSAO_LOCALIZACAO_REQUEST_CODE.
        boolean tem = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!tem && solicitar) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSAO_LOCALIZACAO_REQUEST_CODE);
        }
        // Reports the state before any request, so a first call that triggers the prompt still
        // returns false.
        return tem;
    }

    /** Versão mototáxi do app (pelo id do pacote). */
    public static boolean isMotoTaxi(Context ctx) {
        // Decided from BuildConfig.APPLICATION_ID alone, so the answer is fixed for a given build.
        return BuildConfig.APPLICATION_ID.contains("moto");
    }

    /** Versão de carro executivo (motorista, não táxi) do app, pelo id do pacote. */
    public static boolean isTaxiExecutivo(Context ctx) {
        // An id containing both "moto" and "drivermachine" counts as moto-taxi, because that check
        // runs first and is negated here.
        return !isMotoTaxi(ctx) && BuildConfig.APPLICATION_ID.contains("drivermachine");
    }

    /** A tela está ativa (não terminando nem destruída). */
    public static boolean isRunning(Context ctx) {
        Activity a = getActivity(ctx);
        // A context with no Activity behind it returns false.
        return a != null && !a.isFinishing() && !a.isDestroyed();
    }

    private static Activity getActivity(Context ctx) {
        // Walks the ContextWrapper chain through getBaseContext until an Activity appears; when
        // the chain ends without one, null is returned.
        while (ctx instanceof ContextWrapper) {
            if (ctx instanceof Activity) {
                return (Activity) ctx;
            }
            ctx = ((ContextWrapper) ctx).getBaseContext();
        }
        return null;
    }

    // ------------------------------------------------------------------ textos e números

    public static String apenasAlfanumericos(String s) {
        // Keeps only ASCII letters and digits, so accented letters are dropped too; null gives "".
        return s == null ? "" : s.replaceAll("[^A-Za-z0-9]", "");
    }

    /** Aplica a máscara "(99) 99999-9999" / "(99) 9999-9999" no texto. */
    public static void aplicarMascaraTelefone(Editable s) {
        // The mask is rebuilt from the digits alone on every call, so running it over its own
        // output gives the same text.
        String d = s.toString().replaceAll("\\D", "");
        if (d.length() > 11) {
            d = d.substring(0, 11);
        }
        StringBuilder f = new StringBuilder();
        for (int i = 0; i < d.length(); i++) {
            if (i == 0) {
                f.append('(');
            }
            if (i == 2) {
                f.append(") ");
            }
            // Hyphen position follows the digit count: with 11 digits it goes before index 7, as
            // in "(11) 99999-0000"; with fewer it goes before index 6, as in "(11) 9999-0000".
            if ((d.length() == 11 && i == 7) || (d.length() < 11 && i == 6)) {
                f.append('-');
            }
            f.append(d.charAt(i));
        }
        // Writing only when the text differs means a watcher that calls this on each change stops
        // after one round instead of editing its own result again.
        if (!f.toString().equals(s.toString())) {
            s.replace(0, s.length(), f.toString());
        }
    }

    /** Telefone do login só com dígitos e com 0 na frente ("(11) 99999-0000" -> "011999990000"). */
    public static String obterTelefoneFormatadoComZero(String telefone) {
        String d = telefone == null ? "" : telefone.replaceAll("\\D", "");
        // Empty or null input becomes "0".
        return d.startsWith("0") ? d : "0" + d;
    }

    /** Máscara de CPF "999.999.999-99" enquanto o texto é digitado. */
    public static void formatarEditTextCpf(CharSequence s, int start, int before, int count, EditText input, Context ctx) {
        // Same digit-rebuild approach as the phone mask: dots before indexes 3 and 6 and a hyphen
        // before 9, so "12345678901" becomes "123.456.789-01".
        String d = s.toString().replaceAll("\\D", "");
        if (d.length() > 11) {
            d = d.substring(0, 11);
        }
        StringBuilder f = new StringBuilder();
        for (int i = 0; i < d.length(); i++) {
            if (i == 3 || i == 6) {
                f.append('.');
            }
            if (i == 9) {
                f.append('-');
            }
            f.append(d.charAt(i));
        }
        if (!f.toString().equals(s.toString())) {
            // setText is only called when the text differs, which keeps a text-change listener
            // calling this from looping; the cursor is then moved to the end.
            input.setText(f.toString());
            input.setSelection(f.length());
        }
    }

    public static String md5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // String.valueOf turns null into the text "null", which is then hashed.
            byte[] b = md.digest(String.valueOf(s).getBytes("UTF-8"));
            // Signum 1 keeps the digest positive, and %032x pads leading zeros so the result is
            // always 32 hex characters.
            return String.format("%032x", new BigInteger(1, b));
        } catch (Exception e) {
            // On any failure the result is a decimal hashCode, not a hex digest, so its length and
            // format differ.
            return String.valueOf(String.valueOf(s).hashCode());
        }
    }

    public static String getSafeString(String s) {
        return s == null ? "" : s;
    }

    public static CharSequence getSpannedStringFromHtml(String html) {
        if (html == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FROM_HTML_MODE_LEGACY exists from API 24; older devices use the one-argument call.
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    /**
     * O texto do recurso com os termos da versão do app: em carro executivo "taxista" vira
     * "motorista" e "táxi" vira "carro"; em mototáxi, "mototaxista" e "moto".
     */
    public static String getStringSubstituida(Context ctx, int idString) {
        String texto = ctx.getString(idString);
        if (isMotoTaxi(ctx)) {
            // Every occurrence is replaced, including inside longer words, so "taxistas" becomes
            // "mototaxistas".
            return substituir(substituir(texto, "taxista", "mototaxista"), "táxi", "moto");
        } else if (isTaxiExecutivo(ctx)) {
            return substituir(substituir(texto, "taxista", "motorista"), "táxi", "carro");
        }
        return texto;
    }

    private static String substituir(String texto, String de, String para) {
        // Three case forms are handled: all caps, capitalized and lower case; "TÁXI" becomes
        // "CARRO" and "Táxi" becomes "Carro", while mixed forms such as "tÁxi" stay unchanged.
        String deMai = de.substring(0, 1).toUpperCase(PT_BR) + de.substring(1);
        String paraMai = para.substring(0, 1).toUpperCase(PT_BR) + para.substring(1);
        return texto.replace(de.toUpperCase(PT_BR), para.toUpperCase(PT_BR)).replace(deMai, paraMai).replace(de, para);
    }

    /** O texto no idioma do aparelho (português se não houver). */
    public static String getMessageFromIdioma(String pt, String en, String es) {
        // Only the language code is compared; with English selected and a blank en text the result
        // falls back to pt, not es.
        String idioma = Locale.getDefault().getLanguage();
        if ("en".equals(idioma) && !ehVazio(en)) {
            return en;
        }
        if ("es".equals(idioma) && !ehVazio(es)) {
            return es;
        }
        return pt;
    }

    private static NumberFormat formatoNumero(int casas) {
        // A new formatter on each call, with fixed decimals: 1234.5 with 2 places gives
        // "1.234,50".
        NumberFormat nf = NumberFormat.getNumberInstance(PT_BR);
        nf.setMinimumFractionDigits(casas);
        nf.setMaximumFractionDigits(casas);
        return nf;
    }

    /** "R$ 12,50" (null vale 0). */
    public static String formatarMoeda(Double valor, String siglaMoeda) {
        // A blank symbol falls back to "R$".
        String sigla = ehVazio(siglaMoeda) ? "R$" : siglaMoeda;
        return sigla + " " + formatoNumero(2).format(valor == null ? 0 : valor);
    }

    /** Valor em texto formatado como moeda; semSigla omite o símbolo. */
    public static String getCurrencyValue(String valor, String siglaMoeda, boolean semSigla) {
        double v;
        try {
            // A comma becomes a dot so "12,50" parses; text with grouping such as "1.234,50" or
            // null fails and is shown as 0.
            v = Double.parseDouble(valor.replace(",", "."));
        } catch (Exception e) {
            v = 0;
        }
        return semSigla ? formatoNumero(2).format(v) : formatarMoeda(v, siglaMoeda);
    }

    /** Número com casasDecimais casas; semZerosFinais tira zeros à direita ("4,0" -> "4"). */
    public static String getNumberFormattedValue(Object valor, int casasDecimais, boolean semZerosFinais) {
        double v;
        try {
            // Numbers are used directly; anything else is parsed from its text with comma as
            // decimal, and null or unparseable values return "".
            v = valor instanceof Number ? ((Number) valor).doubleValue() : Double.parseDouble(String.valueOf(valor).replace(",", "."));
        } catch (Exception e) {
            return "";
        }
        NumberFormat nf = formatoNumero(casasDecimais);
        if (semZerosFinais) {
            // Lowering the minimum to 0 keeps up to casasDecimais places: 4.0 with 2 gives "4" and
            // 4.5 gives "4,5".
            nf.setMinimumFractionDigits(0);
        }
        return nf.format(v);
    }

    /** Só o número, a unidade fica com quem chama: metros abaixo de 1 km ("600"), senão km ("12,3"). null vale 0. */
    public static String formatarKilometragem(Double km) {
        double v = km == null ? 0 : km;
        // The threshold is on km but rounding is on metres, so 0.6 gives "600", 12.34 gives "12,3"
        // and 0.9996 gives "1000".
        return v < 1 ? String.valueOf(Math.round(v * 1000)) : formatoNumero(1).format(v);
    }

    /** "850 m" abaixo de 1 km, senão "1,2 km". */
    public static String getDistanciaFormatada(double metros) {
        if (metros < 1000) {
            // Below 1000 the metres are rounded to whole numbers, so 999.6 shows "1000 m".
            return Math.round(metros) + " m";
        }
        // One decimal with a comma: 12345 metres gives "12,3 km".
        return formatoNumero(1).format(metros / 1000.0) + " km";
    }

    /** Duração: "45 s", "5 min", "1 h 05 min". */
    public static String formataTempo(Context ctx, String segundos) {
        long s;
        try {
            // Decimal text is accepted and rounded to whole seconds; null or unparseable input
            // returns "".
            s = Math.round(Double.parseDouble(segundos));
        } catch (Exception e) {
            return "";
        }
        if (s < 60) {
            return s + " s";
        }
        // Minutes are rounded, not truncated: 89 s gives "1 min" and 90 s gives "2 min".
        long min = Math.round(s / 60.0);
        if (min < 60) {
            return min + " min";
        }
        // 3900 s is 65 min, giving "1 h 05 min"; 3570 s rounds to 60 min and gives "1 h 00 min".
        return (min / 60) + " h " + String.format(Locale.US, "%02d", min % 60) + " min";
    }

    /** Duração entre duas datas do servidor ("" se alguma faltar). */
    public static String calcularTempoTotal(Context ctx, String inicio, String fim) {
        Date i = getDateFromString(inicio);
        Date f = getDateFromString(fim);
        // An end before the start also returns "".
        if (i == null || f == null || f.before(i)) {
            return "";
        }
        // Milliseconds are cut to whole seconds before formataTempo rounds again to minutes.
        return formataTempo(ctx, String.valueOf((f.getTime() - i.getTime()) / 1000));
    }

    /** Segundos passados desde a data/hora do servidor (0 se não der para ler). */
    public static long calcularIntervaloTempo(String dataHora) {
        Date d = getDateFromString(dataHora);
        // A date in the future gives a negative count.
        return d == null ? 0 : (System.currentTimeMillis() - d.getTime()) / 1000;
    }

    public static double calcularDistanciaMetrosByLongLat(LatLng a, LatLng b) {
        // Great-circle distance in metres from the maps utility library.
        return SphericalUtil.computeDistanceBetween(a, b);
    }

    public static double calcularDistanciaMetrosByLongLat(GPSDataObj a, GPSDataObj b) {
        return SphericalUtil.computeDistanceBetween(a.getLatLng(), b.getLatLng());
    }

    /**
     * Longitudes come first, then latitudes, which is the reverse of LatLng's order.
     */
    public static double calcularDistanciaMetrosByLongLat(double lng1, double lng2, double lat1, double lat2) {
        return SphericalUtil.computeDistanceBetween(new LatLng(lat1, lng1), new LatLng(lat2, lng2));
    }

    // ------------------------------------------------------------------ datas

    /** Data do servidor ("yyyy-MM-dd HH:mm:ss", também ISO ou só a data); null se não der. */
    public static Date getDateFromString(String data) {
        if (ehVazio(data)) {
            return null;
        }
        // Order matters because parse(String) may stop before the end of the text: "yyyy-MM-dd"
        // would also accept a full timestamp and drop its time, so the longer patterns are tried
        // first.
        for (String p : new String[]{FORMATO_DATA_SERVIDOR, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy"}) {
            Date d = getDateFromString(data, p);
            if (d != null) {
                return d;
            }
        }
        return null;
    }

    public static Date getDateFromString(String data, String formato) {
        if (ehVazio(data)) {
            return null;
        }
        try {
            // Locale.US keeps digit parsing stable, and non-lenient parsing rejects values such as
            // month 13 instead of rolling them over; the device's default time zone applies.
            SimpleDateFormat f = new SimpleDateFormat(formato, Locale.US);
            f.setLenient(false);
            return f.parse(data.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    private static String formatar(Date d, String formato) {
        // pt-BR gives Portuguese month and weekday names; a null date yields "".
        return d == null ? "" : new SimpleDateFormat(formato, PT_BR).format(d);
    }

    /** "12/03/2024 14:30". */
    public static String getDataDiaMesAnoHora(Context ctx, Date d) {
        return formatar(d, "dd/MM/yyyy HH:mm");
    }

    /** "12/03 14:30". */
    public static String getDataDiaMesHora(Context ctx, Date d) {
        return formatar(d, "dd/MM HH:mm");
    }

    /** "12 de março, 14:30". */
    public static String getDataDiaMesExtensoHora(Context ctx, Date d) {
        return formatar(d, "dd 'de' MMMM, HH:mm");
    }

    /** "ter, 12/03 às 14:30". */
    public static String getDataSemanaDiaMesHora(Context ctx, Date d) {
        return formatar(d, "EEE, dd/MM 'às' HH:mm");
    }

    /** "12/03/2024 às 14:30". */
    public static String getDataHoraFormatada(Context ctx, Date d) {
        return formatar(d, "dd/MM/yyyy 'às' HH:mm");
    }

    /** "12 de março de 2024, 14:30" a partir da data do servidor. */
    public static String getDataExtenso(String data) {
        return formatar(getDateFromString(data), "dd 'de' MMMM 'de' yyyy, HH:mm");
    }

    /** "12/03/2024 14:30" a partir da data do servidor ("" se não der para ler). */
    public static String getDataFormatada(String data) {
        return formatar(getDateFromString(data), "dd/MM/yyyy HH:mm");
    }

    /** "12/03/2024 - 14:30" a partir da data do servidor. */
    public static String formataDiaMesAnoHoraMinuto(String data) {
        return formatar(getDateFromString(data), "dd/MM/yyyy - HH:mm");
    }

    /** "Março de 2024" a partir de "2024-03" (ou "202403"). */
    public static String formataMesAno(String anoMes) {
        // "yyyy-MM" is tried first; since parsing may stop early, "2024-03-15" is also read as
        // March 2024.
        Date d = getDateFromString(anoMes, "yyyy-MM");
        if (d == null) {
            d = getDateFromString(anoMes, "yyyyMM");
        }
        String s = formatar(d, "MMMM 'de' yyyy");
        // pt-BR month names come out lower case, so the first letter is raised: "março de 2024"
        // becomes "Março de 2024".
        return s.isEmpty() ? s : s.substring(0, 1).toUpperCase(PT_BR) + s.substring(1);
    }

    /** "yyyy-MM-dd". */
    public static String getSQLDate(Date d) {
        // Unlike the pt-BR formatters above, null gives null here rather than "".
        return d == null ? null : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(d);
    }

    /** "HH:mm". */
    public static String getStrTime(Date d) {
        return d == null ? null : new SimpleDateFormat("HH:mm", Locale.US).format(d);
    }

    // ------------------------------------------------------------------ app e servidor

    /** Chave do app: "PA" + nome do app + "-" + versão (ex.: "PAdrivermachine-18.4"). */
    public static String getAppKey(Context ctx) {
        String pacote = ctx.getPackageName();
        // Takes the last package segment; a package name without dots is used whole because
        // lastIndexOf returns -1.
        return "PA" + pacote.substring(pacote.lastIndexOf('.') + 1) + "-" + ManagerUtil.getAppVersion(ctx);
    }

    private static SharedPreferences prefsServidor(Context ctx) {
        // One private preferences file holds all three server overrides; a stored key replaces the
        // resource default.
        return ctx.getSharedPreferences("servidor", Context.MODE_PRIVATE);
    }

    /** URL base da API (termina em "api/"): preferência "servidor"/"url", senão R.string.url_servidor. */
    public static String getURL(Context ctx) {
        // The resource default is read on every call, even when the preference is set.
        return prefsServidor(ctx).getString("url", ctx.getString(R.string.url_servidor));
    }

    /** URL base da API de SMS: preferência "servidor"/"url_sms", senão R.string.url_servidor_sms. */
    public static String getURLSMS(Context ctx) {
        return prefsServidor(ctx).getString("url_sms", ctx.getString(R.string.url_servidor_sms));
    }

    /**
     * Base que substitui "https://maps.googleapis.com/" nas APIs web do Google: preferência
     * "servidor"/"url_google", senão R.string.url_google_apis.
     */
    public static String getURLGoogle(Context ctx) {
        return prefsServidor(ctx).getString("url_google", ctx.getString(R.string.url_google_apis));
    }

    /** URL da foto do condutor pelo id (GET <api>taxista/foto?id=…). */
    public static String getFotoUrlPeloId(Context ctx, String fotoId) {
        if (ehVazio(fotoId)) {
            return null;
        }
        // Uri.encode escapes the id so special characters cannot break the query; the path is
        // appended directly to getURL's result.
        return getURL(ctx) + "taxista/foto?id=" + android.net.Uri.encode(fotoId);
    }

    /** Id do recurso de cor ao qual o atributo do tema aponta. */
    public static int getAttributeColor(Context ctx, int attr) {
        TypedValue tv = new TypedValue();
        // resolveRefs is false, so the raw attribute value is inspected and a reference stays a
        // reference.
        if (!ctx.getTheme().resolveAttribute(attr, tv, false)) {
            throw new Resources.NotFoundException("atributo sem valor: " + attr);
        }
        // A reference carries the resource id in data, otherwise resourceId is used; a literal
        // color has neither and throws. The result is a resource id, not an ARGB value, and must
        // still be resolved to a color.
        if (tv.type == TypedValue.TYPE_REFERENCE || tv.resourceId != 0) {
            return tv.type == TypedValue.TYPE_REFERENCE ? tv.data : tv.resourceId;
        }
        throw new Resources.NotFoundException("atributo não é um recurso de cor: " + attr);
    }

    public static void log(String mensagem) {
        // String.valueOf logs null as "null".
        Log.d(TAG, String.valueOf(mensagem));
    }

    /** Evento no Firebase Analytics (nome = categoria; ação, rótulo e valor como parâmetros). */
    public static void logFAEvent(FirebaseAnalytics fa, String categoria, String acao, String rotulo, Number valor) {
        if (fa == null || ehVazio(categoria)) {
            return;
        }
        // Event names are normalized: characters outside [A-Za-z0-9_] become "_", a name not
        // starting with a letter gets "e_", and it is cut to 40 characters; "1 toque" becomes
        // "e_1_toque".
        String nome = categoria.replaceAll("[^A-Za-z0-9_]", "_");
        if (!Character.isLetter(nome.charAt(0))) {
            nome = "e_" + nome;
        }
        if (nome.length() > 40) {
            nome = nome.substring(0, 40);
        }
        Bundle b = new Bundle();
        if (acao != null) {
            b.putString("acao", acao);
        }
        if (rotulo != null) {
            b.putString("rotulo", rotulo);
        }
        if (valor != null) {
            // The value is truncated to a long, so 12.9 is sent as 12.
            b.putLong(FirebaseAnalytics.Param.VALUE, valor.longValue());
        }
        fa.logEvent(nome, b);
    }

    // ------------------------------------------------------------------ fontes e imagens

    private static Typeface fonte(String familia, int estilo) {
        // Each font getter maps to a system family through Typeface.create, and some share a
        // result: bold and next-bold both give sans-serif bold.
        return Typeface.create(familia, estilo);
    }

    public static Typeface getCustomFontBold(Context ctx) {
        return fonte("sans-serif", Typeface.BOLD);
    }

    public static Typeface getCustomFontMedium(Context ctx) {
        return fonte("sans-serif-medium", Typeface.NORMAL);
    }

    public static Typeface getCustomFontNextBold(Context ctx) {
        return fonte("sans-serif", Typeface.BOLD);
    }

    public static Typeface getCustomFontNextCondensedHeavy(Context ctx) {
        return fonte("sans-serif-condensed", Typeface.BOLD);
    }

    public static Typeface getCustomFontNextDemiBold(Context ctx) {
        return fonte("sans-serif-medium", Typeface.NORMAL);
    }

    public static Typeface getCustomFontNextHeavy(Context ctx) {
        return fonte("sans-serif-black", Typeface.NORMAL);
    }

    public static Typeface getCustomFontNextRegular(Context ctx) {
        return fonte("sans-serif", Typeface.NORMAL);
    }

    /** Desenha o layout de marcador num bitmap. */
    public static Drawable generateMarker(Context ctx, int layoutId) {
        // Inflating with a null parent ignores the root's layout params, and the unspecified
        // measure spec gives the view its natural size.
        View v = LayoutInflater.from(ctx).inflate(layoutId, null);
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(spec, spec);
        // At least one pixel each way, because Bitmap.createBitmap rejects a zero width or height.
        int w = Math.max(1, v.getMeasuredWidth());
        int h = Math.max(1, v.getMeasuredHeight());
        v.layout(0, 0, w, h);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bmp));
        return new BitmapDrawable(ctx.getResources(), bmp);
    }

    public static BitmapDescriptor getBitmapDescriptorCondutor(Context ctx, boolean destacado) {
        // Shorthand for the free (not busy) icon.
        return getBitmapDescriptorCondutor(ctx, destacado, false);
    }

    /**
     * Ícone do condutor (moto, carro ou táxi conforme a versão do app; livre ou ocupado). O
     * condutor destacado (da corrida) sai 30% maior.
     */
    public static BitmapDescriptor getBitmapDescriptorCondutor(Context ctx, boolean destacado, boolean ocupado) {
        int id;
        if (isMotoTaxi(ctx)) {
            id = ocupado ? R.drawable.pin_moto_busy : R.drawable.pin_moto_free;
        } else if (isTaxiExecutivo(ctx)) {
            id = ocupado ? R.drawable.ic_pin_car_busy : R.drawable.ic_pin_car_free;
        } else {
            id = ocupado ? R.drawable.ic_pin_cab_busy : R.drawable.ic_pin_cab_free;
        }
        Bitmap bmp = BitmapFactory.decodeResource(ctx.getResources(), id);
        if (bmp == null) {
            // Drawables that decode to no bitmap, such as vectors, are passed by resource id, and
            // the 30% enlargement is skipped for them.
            return BitmapDescriptorFactory.fromResource(id);
        }
        if (destacado) {
            // Filtered scaling by 1.3: a 40×60 icon becomes 52×78.
            bmp = Bitmap.createScaledBitmap(bmp, Math.round(bmp.getWidth() * 1.3f), Math.round(bmp.getHeight() * 1.3f), true);
        }
        return BitmapDescriptorFactory.fromBitmap(bmp);
    }

    /** Inverte a caixa de seleção (estado na tag Boolean da imagem). */
    public static void atualizarCheckbox(Context ctx, ImageView img) {
        // Any tag other than Boolean.TRUE, including null, counts as unchecked, so the first
        // toggle checks the box.
        definirCheckbox(ctx, img, !Boolean.TRUE.equals(img.getTag()));
    }

    public static void definirCheckbox(Context ctx, ImageView img, boolean marcado) {
        // The tag stores the state that atualizarCheckbox reads back.
        img.setTag(marcado);
        img.setImageResource(marcado ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
    }

    public static void hideKeyboard(View v) {
        if (v == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the view's window token; a view not attached to a window has no token to hide
            // from.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    // ------------------------------------------------------------------ diálogos

    public static ProgressDialog getProgressDialog(Context ctx) {
        ProgressDialog pd = new ProgressDialog(ctx);
        pd.setMessage(ctx.getString(R.string.carregando));
        // Neither back nor an outside touch closes it, so the caller must dismiss it.
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        return pd;
    }

    private static AlertDialog mostrar(Context ctx, AlertDialog.Builder b) {
        AlertDialog d = b.create();
        Activity a = getActivity(ctx);
        // With no Activity in the chain the dialog is still shown; in every case it is created and
        // returned even when not shown.
        if (a == null || (!a.isFinishing() && !a.isDestroyed())) {
            d.show();
        }
        return d;
    }

    private static void chamar(ICallback cb, Object valor) {
        if (cb != null) {
            // The value is cast to Serializable; callers here pass null, a String or a boxed int,
            // and the first argument is always null.
            cb.callback(null, (java.io.Serializable) valor);
        }
    }

    public static AlertDialog showMessageAviso(Context ctx, String msg) {
        return showMessageAviso(ctx, msg, false, null, null);
    }

    public static AlertDialog showMessageAviso(Context ctx, int msg) {
        return showMessageAviso(ctx, ctx.getString(msg), false, null, null);
    }

    public static AlertDialog showMessageAviso(Context ctx, String msg, ICallback onOk) {
        return showMessageAviso(ctx, msg, false, onOk, null);
    }

    public static AlertDialog showMessageAviso(Context ctx, int msg, ICallback onOk) {
        return showMessageAviso(ctx, ctx.getString(msg), false, onOk, null);
    }

    /** Aviso com OK (e Cancelar, se comCancelar); cada botão chama o seu callback. */
    public static AlertDialog showMessageAviso(Context ctx, String msg, boolean comCancelar, final ICallback onOk, final ICallback onCancel) {
        // Not cancelable, so only the buttons close it and each close runs one callback.
        AlertDialog.Builder b = new AlertDialog.Builder(ctx)
                .setTitle(R.string.aviso)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> chamar(onOk, null));
        if (comCancelar) {
            b.setNegativeButton(android.R.string.cancel, (dialog, which) -> chamar(onCancel, null));
        }
        return mostrar(ctx, b);
    }

    public static void showMessage(Context ctx, String msg, int icone, String titulo) {
        // Cancelable, with a single OK button and no callbacks.
        showMessage(ctx, msg, icone, titulo, true, ctx.getString(android.R.string.ok), null, null, null);
    }

    public static void showMessage(Context ctx, String msg, int icone, String titulo, boolean cancelavel, String txtPositivo,
                                   final ICallback onPositivo, String txtNegativo, final ICallback onNegativo) {
        AlertDialog.Builder b = new AlertDialog.Builder(ctx)
                .setTitle(titulo)
                .setMessage(msg)
                .setCancelable(cancelavel)
                .setPositiveButton(txtPositivo, (dialog, which) -> chamar(onPositivo, null));
        // 0 means no icon.
        if (icone != 0) {
            b.setIcon(icone);
        }
        // A null text leaves out the negative button.
        if (txtNegativo != null) {
            b.setNegativeButton(txtNegativo, (dialog, which) -> chamar(onNegativo, null));
        }
        mostrar(ctx, b);
    }

    /**
     * Diálogo com um campo de texto (@id/editText); o botão positivo entrega o texto digitado, o
     * negativo entrega null.
     */
    public static AlertDialog showEditTextDialog(Context ctx, int titulo, int mensagem, String valorInicial, int txtPositivo,
                                                 final ICallback onPositivo, int txtNegativo, final ICallback onNegativo) {
        View box = LayoutInflater.from(ctx).inflate(R.layout.edit_text_dialog, null);
        final EditText edit = box.findViewById(R.id.editText);
        if (valorInicial != null) {
            edit.setText(valorInicial);
            edit.setSelection(valorInicial.length());
        }
        AlertDialog.Builder b = new AlertDialog.Builder(ctx)
                .setTitle(titulo)
                .setMessage(mensagem)
                .setView(box)
                .setCancelable(false)
                .setPositiveButton(txtPositivo, (dialog, which) -> chamar(onPositivo, edit.getText().toString()))
                .setNegativeButton(txtNegativo, (dialog, which) -> chamar(onNegativo, null));
        return mostrar(ctx, b);
    }

    /** Mensagem com uma lista de opções; devolve o índice escolhido (-1 se fechado sem escolha). */
    public static Dialog showMultipleOptionsDialogWithMessage(Context ctx, String titulo, String mensagem, Object[] opcoes, final ICallback onEscolha) {
        ListView lista = new ListView(ctx);
        // Null options become an empty list; each option is shown through its toString.
        lista.setAdapter(new ArrayAdapter<>(ctx, android.R.layout.simple_list_item_1, opcoes == null ? new Object[0] : opcoes));
        // A one-element array lets the click lambda store the choice that the dismiss listener
        // reads.
        final int[] escolha = {-1};
        AlertDialog.Builder b = new AlertDialog.Builder(ctx)
                .setTitle(titulo)
                .setMessage(mensagem)
                .setView(lista);
        // Built here instead of through mostrar because the item listener must hold the dialog
        // before it is shown.
        final AlertDialog d = b.create();
        lista.setOnItemClickListener((parent, view, position, id) -> {
            escolha[0] = position;
            d.dismiss();
        });
        // The callback runs on every dismissal, after an item click or after back or an outside
        // touch, since the dialog stays cancelable; in the latter cases it receives -1.
        d.setOnDismissListener(dialog -> chamar(onEscolha, escolha[0]));
        Activity a = getActivity(ctx);
        if (a == null || (!a.isFinishing() && !a.isDestroyed())) {
            d.show();
        }
        return d;
    }

    /** Aviso de que o app precisa ser atualizado: OK abre a loja; onFechar (se houver) é chamado ao fechar. */
    public static void atualizacaoDialog(final Context ctx, String msg, final ICallback onFechar) {
        AlertDialog.Builder b = new AlertDialog.Builder(ctx)
                .setTitle(R.string.aviso)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    Activity a = getActivity(ctx);
                    if (a != null) {
                        // The store opens only when an Activity is found, while onFechar runs
                        // either way; as the dialog is not cancelable, OK is the only way to close
                        // it.
                        ManagerUtil.abrirAvaliacaoLoja(a);
                    }
                    chamar(onFechar, null);
                });
        mostrar(ctx, b);
    }
}
