/*
 * Links each gender option to a display-name string resource and a one-letter code, and converts
 * between the localized display text and the code in both directions.
 */
package br.com.evtetix.passenger.drivermachine.obj.enumerator;

import android.content.Context;
import android.content.res.Resources;

import br.com.evtetix.passenger.drivermachine.R;

public enum SexoEnum {

    MASCULINO(R.string.masculino,"M"),
    FEMININO(R.string.feminino,"F"),
    OUTROS(R.string.outros,"O");

    private int nome;
    public String tipo;

    SexoEnum(int nome, String tipo){
        this.nome = nome;
        this.tipo = tipo;
    }

    /**
     * Loads each resource string through context and compares it exactly with fullName in the
     * order M, F, O; text in another locale, different casing or null returns null.
     */
    public static String getTipo(String fullName, Context context) {
        if (context.getResources().getString(MASCULINO.nome).equals(fullName)) {
            return MASCULINO.tipo;
        }

        if (context.getResources().getString(FEMININO.nome).equals(fullName)) {
            return FEMININO.tipo;
        }

        if (context.getResources().getString(OUTROS.nome).equals(fullName)) {
            return OUTROS.tipo;
        }

        return null;
    }

    /**
     * Inverse of getTipo; an unknown or null tipo leaves sexo null, and no resource is loaded.
     */
    public static String getNome(Context context, String tipo){
        String sexo = null;

        if (MASCULINO.tipo.equals(tipo)) {
            sexo = context.getString(MASCULINO.nome);

        } else if (FEMININO.tipo.equals(tipo)) {
            sexo = context.getString(FEMININO.nome);

        } else if (OUTROS.tipo.equals(tipo)) {
            sexo = context.getString(OUTROS.nome);

        }

        return sexo;
    }

    public static boolean isFeminino(String value){
        return FEMININO.tipo.equals(value);
    }

    public static boolean isMasculino(String value){
        return MASCULINO.tipo.equals(value);
    }

    public static boolean isOutros(String value){
        return OUTROS.tipo.equals(value);
    }

}
