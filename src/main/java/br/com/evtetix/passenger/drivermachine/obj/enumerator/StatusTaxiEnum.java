/*
 * Represents a taxi's two statuses by one-letter codes, with lookups from a code to its constant
 * and to its localized label.
 */
package br.com.evtetix.passenger.drivermachine.obj.enumerator;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.R;

public enum StatusTaxiEnum {

    OCUPADO("O"),
    LIVRE("L");

    private String status;

    StatusTaxiEnum(String status) {
        this.status = status;
    }

    public String getData() {
        return status;
    }

    /**
     * A null or unknown code gives null.
     */
    public static StatusTaxiEnum getEnumData(String status) {
        if (OCUPADO.getData().equals(status)) {
            return OCUPADO;
        }
        if (LIVRE.getData().equals(status)) {
            return LIVRE;
        }

        return null;
    }


    /**
     * Unlike getEnumData, an unmatched or null code gives an empty string rather than null, so the
     * result can be displayed directly.
     */
    public static String getText(String status, Context contexto) {
        if (StatusTaxiEnum.OCUPADO.getData().equals(status)){
            return contexto.getResources().getString(R.string.ocupado);

        } else if (StatusTaxiEnum.LIVRE.getData().equals(status)){
            return contexto.getResources().getString(R.string.livre);
        }
        return "";
    }
}
