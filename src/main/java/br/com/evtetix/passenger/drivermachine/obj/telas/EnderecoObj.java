/*
 * Represents one address (departure, destination, stop or search) with text fields and nullable
 * coordinates, plus three lazily created shared instances for origin, destination and search. Each
 * object gets an internal id from a class-wide counter; the copy methods keep the target's id, and
 * clone gives the copy the same id. equals and hashCode compare location and text fields, and the
 * display helpers build text with fallbacks from apelido to endereco to logradouro.
 */
package br.com.evtetix.passenger.drivermachine.obj.telas;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteHistoricoObj;
import br.com.evtetix.passenger.drivermachine.util.Util;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/**
 * Um endereço (origem, destino ou parada). Há três instâncias do app: origem, destino e busca.
 * Os nomes dos campos são as chaves do JSON quando o endereço vai para o servidor.
 */
public class EnderecoObj implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    /**
     * Codes stored in tipoEndereco; isEnderecoOrigem checks for the origin code.
     */
    private static final String TIPO_ORIGEM = "O";
    private static final String TIPO_DESTINO = "D";

    private static EnderecoObj instanceOrigem;
    private static EnderecoObj instanceDestino;
    private static EnderecoObj instanceSearch;
    /**
     * Seeded with the current time; each constructor call takes the next value, so the first
     * object gets the seed plus 1.
     */
    private static long proximoId = System.currentTimeMillis();

    private long internal_id;
    private String tipoEndereco;
    /** Logradouro com número, ex.: "Rua A, 10". */
    private String endereco;
    /** Só o nome do logradouro. */
    private String logradouro;
    private String complemento;
    private String bairro;
    private String cidade;
    private String uf;
    private String cep;
    private String apelido;
    private Double lat;
    private Double lng;
    /** Quem produziu o endereço (geocodificador). */
    private String provider;
    private boolean fromGPS;
    /**
     * Starts true; copyDataFrom(EnderecoObj) copies it from the source, while apagar and the
     * history copy leave it unchanged.
     */
    private boolean novo = true;

    public EnderecoObj() {
        // The class lock makes increment and read one step, so objects built on different threads
        // never get the same id. Gson building an object through this constructor also advances
        // the counter before any stored internal_id overwrites the field.
        synchronized (EnderecoObj.class) {
            internal_id = ++proximoId;
        }
    }

    public static EnderecoObj getInstanceOrigem() {
        if (instanceOrigem == null) {
            // Created on first use and tagged as origin; later calls return the same object.
            instanceOrigem = new EnderecoObj();
            instanceOrigem.setTipoEnderecoOrigem();
        }
        return instanceOrigem;
    }

    public static void limparInstanceOrigem() {
        // Clears the data of the shared origin, creating it first if needed; the object, its
        // origin type and its id remain.
        getInstanceOrigem().apagar();
    }

    public static EnderecoObj getInstanceDestino() {
        if (instanceDestino == null) {
            instanceDestino = new EnderecoObj();
            instanceDestino.setTipoEnderecoDestino();
        }
        return instanceDestino;
    }

    public static EnderecoObj getInstanceSearch() {
        if (instanceSearch == null) {
            // The search instance gets no type.
            instanceSearch = new EnderecoObj();
        }
        return instanceSearch;
    }

    /** Limpa os dados do endereço (o tipo e o id interno ficam). */
    public void apagar() {
        endereco = logradouro = complemento = bairro = cidade = uf = cep = apelido = provider = null;
        lat = lng = null;
        fromGPS = false;
    }

    /** Copia os dados de outro endereço (nada se for null); o id interno fica. */
    public void copyDataFrom(EnderecoObj outro) {
        if (outro == null) {
            return;
        }
        // The shared origin keeps its own type even when copying from a destination; any other
        // object takes the source's type.
        if (this != instanceOrigem) {
            tipoEndereco = outro.tipoEndereco;
        }
        endereco = outro.endereco;
        logradouro = outro.logradouro;
        complemento = outro.complemento;
        bairro = outro.bairro;
        cidade = outro.cidade;
        uf = outro.uf;
        cep = outro.cep;
        apelido = outro.apelido;
        lat = outro.lat;
        lng = outro.lng;
        provider = outro.provider;
        fromGPS = outro.fromGPS;
        novo = outro.novo;
    }

    /** Copia os dados de um endereço do histórico. */
    public void copyDataFrom(Context ctx, ClienteHistoricoObj.HistoricoEndereco historico) {
        if (historico == null) {
            return;
        }
        // apagar first clears the fields the history entry does not provide, so complemento, cep,
        // provider and fromGPS end up null or false.
        apagar();
        endereco = historico.getEndereco();
        // The history entry's single address text fills both endereco and logradouro.
        logradouro = historico.getEndereco();
        bairro = historico.getBairro();
        cidade = historico.getNome_cidade();
        uf = historico.getNome_uf();
        apelido = historico.getApelido();
        lat = historico.getLat();
        lng = historico.getLng();
    }

    @Override
    public EnderecoObj clone() {
        try {
            // Object.clone makes a shallow copy, which is independent here because every field is
            // a String, Double, boolean or long; the copy shares internal_id with the original.
            return (EnderecoObj) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EnderecoObj)) {
            return false;
        }
        EnderecoObj e = (EnderecoObj) o;
        // Equality ignores logradouro, cep, provider, tipoEndereco, internal_id, fromGPS and novo,
        // so two objects can be equal while differing in these.
        return igual(lat, e.lat) && igual(lng, e.lng) && igual(endereco, e.endereco)
                && igual(complemento, e.complemento) && igual(apelido, e.apelido)
                && igual(bairro, e.bairro) && igual(cidade, e.cidade) && igual(uf, e.uf);
    }

    private static boolean igual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Hashes only lat, lng and endereco; all three take part in equals, so equal objects
        // always hash alike.
        int h = lat == null ? 0 : lat.hashCode();
        h = 31 * h + (lng == null ? 0 : lng.hashCode());
        h = 31 * h + (endereco == null ? 0 : endereco.hashCode());
        return h;
    }

    /** Tem coordenadas válidas. */
    public boolean isValid() {
        return !Util.invalidPosition(lat, lng);
    }

    /** Coordenadas, ou null se não houver. */
    public LatLng getLatLng() {
        return lat == null || lng == null ? null : new LatLng(lat, lng);
    }

    /** Logradouro com número ("Rua A, 10"); sem ele, só o logradouro. */
    public String recuperarLogradouroComNumero() {
        // Falls back to logradouro when endereco is empty by Util.ehVazio; when both are empty,
        // logradouro's value is returned as is.
        return !Util.ehVazio(endereco) ? endereco : logradouro;
    }

    /** Texto curto do endereço: o apelido, ou o logradouro com número. */
    public String getDisplayNameResumido() {
        return !Util.ehVazio(apelido) ? apelido : recuperarLogradouroComNumero();
    }

    /** Texto curto para listas: o apelido, ou o logradouro com número e o bairro. */
    public String recuperarEnderecoPequenoParaVisualizar() {
        if (!Util.ehVazio(apelido)) {
            return apelido;
        }
        String texto = Util.getSafeString(recuperarLogradouroComNumero());
        if (!Util.ehVazio(bairro)) {
            // The separator is added only when there is text before it: endereco "Rua A, 10" with
            // bairro "Centro" gives "Rua A, 10 - Centro", and an empty street text gives just the
            // bairro.
            texto += Util.ehVazio(texto) ? bairro : " - " + bairro;
        }
        return texto;
    }

    /**
     * Endereço completo ("Rua A, 10 - Bairro, Cidade - UF"). Lança IllegalStateException quando
     * não há logradouro.
     */
    public String recuperarMelhorEnderecoCompleto() {
        // Callers must make sure endereco or logradouro is filled, since an empty street throws.
        String rua = recuperarLogradouroComNumero();
        if (Util.ehVazio(rua)) {
            throw new IllegalStateException("endereço sem logradouro");
        }
        StringBuilder sb = new StringBuilder(rua);
        if (!Util.ehVazio(bairro)) {
            sb.append(" - ").append(bairro);
        }
        if (!Util.ehVazio(cidade)) {
            sb.append(", ").append(cidade);
            // The uf is appended only after a cidade: "Rua A, 10", bairro "Centro", cidade
            // "Cidade" and uf "UF" give "Rua A, 10 - Centro, Cidade - UF", and without cidade the
            // uf is dropped.
            if (!Util.ehVazio(uf)) {
                sb.append(" - ").append(uf);
            }
        }
        return sb.toString();
    }

    public long getInternal_id() {
        return internal_id;
    }

    public String getTipoEndereco() {
        return tipoEndereco;
    }

    public void setTipoEndereco(String tipoEndereco) {
        this.tipoEndereco = tipoEndereco;
    }

    public void setTipoEnderecoOrigem() {
        this.tipoEndereco = TIPO_ORIGEM;
    }

    public void setTipoEnderecoDestino() {
        this.tipoEndereco = TIPO_DESTINO;
    }

    public boolean isEnderecoOrigem() {
        return TIPO_ORIGEM.equals(tipoEndereco);
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public String getLogradouro() {
        return logradouro;
    }

    public void setLogradouro(String logradouro) {
        this.logradouro = logradouro;
    }

    public String getComplemento() {
        return complemento;
    }

    public String getBairro() {
        return bairro;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public String getUf() {
        return uf;
    }

    public void setUf(String uf) {
        this.uf = uf;
    }

    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public String getApelido() {
        return apelido;
    }

    public void setApelido(String apelido) {
        this.apelido = apelido;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public boolean isFromGPS() {
        return fromGPS;
    }

    public void setFromGPS(boolean fromGPS) {
        this.fromGPS = fromGPS;
    }

    public boolean isNovo() {
        return novo;
    }

    public void setNovo(boolean novo) {
        this.novo = novo;
    }
}
