/*
 * Carries a user id, a driver id and a status string on top of DefaultObj. Its explicit
 * serialVersionUID keeps Java serialization compatible while the field set stays unchanged.
 */
package br.com.evtetix.passenger.drivermachine.obj.json;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;

public class AlterarStatusTaxiObj extends DefaultObj {

    private static final long serialVersionUID = -8190204033125431091L;
    private String user_id;
    private String taxista_id;
    private String status;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getTaxista_id() {
        return taxista_id;
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
