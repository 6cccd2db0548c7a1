/*
 * Lists the login methods with one-letter codes; the is* helpers test whether a given code belongs
 * to a particular method.
 */
package br.com.evtetix.passenger.drivermachine.obj.enumerator;

public enum TipoLoginEnum {

    SENHA("S"),
    SMS("M"),
    CADASTRO("C"),
    FACEBOOK("F");

    private final String tipoLogin;

    TipoLoginEnum(String tipo) {
        this.tipoLogin = tipo;
    }

    public String getData() {
        return tipoLogin;
    }

    /**
     * Calls equals on the constant's code, so a null argument returns false instead of throwing;
     * the same holds for the three helpers below.
     */
    public static boolean isSenha(String data){
        return SENHA.getData().equals(data);
    }

    public static boolean isSms(String data){
        return SMS.getData().equals(data);
    }

    public static boolean isCadastro(String data){
        return CADASTRO.getData().equals(data);
    }

    public static boolean isFacebook(String data){
        return FACEBOOK.getData().equals(data);
    }
}
