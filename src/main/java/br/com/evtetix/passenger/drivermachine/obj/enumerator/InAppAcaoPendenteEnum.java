/*
 * Holds three pending actions; fromString parses an exact constant name and returns NONE for null
 * or unknown text.
 */
package br.com.evtetix.passenger.drivermachine.obj.enumerator;

public enum InAppAcaoPendenteEnum {
    NONE,
    LIKE,
    DISLIKE;

    public static InAppAcaoPendenteEnum fromString(String value){
        try {
            return valueOf(value);
        } catch(Exception e){
            return NONE;
        }
    }
}
