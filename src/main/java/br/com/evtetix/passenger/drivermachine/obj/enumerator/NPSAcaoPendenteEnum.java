/*
 * Holds two states; toNPSAcaoPendenteEnum parses an exact constant name and yields NONE for null
 * or unrecognized text.
 */
package br.com.evtetix.passenger.drivermachine.obj.enumerator;

public enum NPSAcaoPendenteEnum {
    NONE, PENDING;

    public static NPSAcaoPendenteEnum toNPSAcaoPendenteEnum(String value){
        try {
            return valueOf(value);
        } catch(Exception e){
            return NONE;
        }
    }
}
