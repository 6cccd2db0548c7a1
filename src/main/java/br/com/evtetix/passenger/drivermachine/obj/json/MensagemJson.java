/*
 * Message record with public fields; dt is parsed as "yyyy-MM-dd HH:mm:ss" by getData and
 * formatted by getDataStr.
 */
package br.com.evtetix.passenger.drivermachine.obj.json;

import br.com.evtetix.passenger.drivermachine.util.Util;

import java.util.Date;

public class MensagemJson implements Comparable<MensagemJson> {

    public String sq;
    public boolean eu;
    public String tu;
    public String au;
    public String dt;
    public String tx;

    public MensagemJson() {
        super();
    }

    public String getDataStr() {
        return Util.getDataExtenso(dt);
    }

    public Date getData() {
        return Util.getDateFromString(dt, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Sorts by sq as text, in descending order, so "9" precedes "10"; sq must be non-null.
     */
    @Override
    public int compareTo(MensagemJson mensagemJson) {
        return sq.compareTo(mensagemJson.sq) * -1;
    }

}
