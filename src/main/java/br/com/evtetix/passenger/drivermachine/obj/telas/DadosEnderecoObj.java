/*
 * Builds the two display lines for an address entry, keeps its favorito and recente flags, and
 * holds a ListaEnderecosObj.EnderecoJson with the underlying fields. It can be filled from raw
 * fields through the seven-argument constructor, from an EnderecoJson through
 * preencherFromEnderecoJson, or from a history entry through preencherFromHistoricoObj. In each
 * path a non-empty apelido goes on line one with the street address on line two; otherwise the
 * street address comes first and bairro plus city second. The raw-field and history paths build a
 * fresh EnderecoJson through setEnderecoIncompleto, while the EnderecoJson path keeps the object
 * it is given.
 */
package br.com.evtetix.passenger.drivermachine.obj.telas;

import br.com.evtetix.passenger.drivermachine.obj.json.ListaEnderecosObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteHistoricoObj;
import br.com.evtetix.passenger.drivermachine.util.Util;

import java.io.Serializable;

public class DadosEnderecoObj implements Serializable {

    /** @serial */
    private ListaEnderecosObj.EnderecoJson enderecoCompleto;

    /** @serial */
    private boolean favorito;

    /** @serial */
    private boolean recente;

    /** @serial */
    private String primeiraLinha;

    /** @serial */
    private String segundaLinha;

    public DadosEnderecoObj() {
    }

    /**
     * Sets only the display lines, so enderecoCompleto stays null and getEnderecoCompleto returns
     * null for entries built this way.
     */
    public DadosEnderecoObj(String primeiraLinha, String segundaLinha) {
        this.primeiraLinha = primeiraLinha;
        this.segundaLinha = segundaLinha;
    }

    /**
     * Without apelido: endereco "Rua A", bairro "Centro", nomeCidade "X" gives lines "Rua A" and
     * "Centro - X". With apelido "Casa" the lines become "Casa" and "Rua A - Centro, X". An empty
     * nomeCidade drops the city suffix in both cases.
     */
    public DadosEnderecoObj(String endereco, String bairro, String nomeCidade, String nomeUf, String apelido, double lat, double lng) {
        if(Util.ehVazio(apelido)) {
            this.primeiraLinha = endereco;
            this.segundaLinha = bairro;
            if(!Util.ehVazio(nomeCidade)) {
                this.segundaLinha += " - " + nomeCidade;
            }
        } else {
            this.primeiraLinha = apelido;
            this.segundaLinha = endereco + " - " + bairro;
            if(!Util.ehVazio(nomeCidade)) {
                this.segundaLinha += ", " + nomeCidade;
            }
        }
        // lat and lng appear on neither line; they reach only the EnderecoJson built here.
        setEnderecoIncompleto(endereco, bairro, nomeCidade, nomeUf, apelido, lat, lng);
    }

    public ListaEnderecosObj.EnderecoJson getEnderecoCompleto() {
        return enderecoCompleto;
    }

    public void setEnderecoCompleto(ListaEnderecosObj.EnderecoJson enderecoCompleto) {
        this.enderecoCompleto = enderecoCompleto;
    }

    /**
     * Replaces any previous enderecoCompleto with a new EnderecoJson holding just these fields;
     * any other EnderecoJson fields keep whatever its constructor leaves.
     */
    public void setEnderecoIncompleto(String endereco, String bairro, String nomeCidade, String nomeUf, String apelido, double lat, double lng) {
        ListaEnderecosObj.EnderecoJson enderecoJson = new ListaEnderecosObj.EnderecoJson();
        enderecoJson.setNomeUf(nomeUf);
        enderecoJson.setNomeUf(nomeUf);
        enderecoJson.setNomeCidade(nomeCidade);
        enderecoJson.setBairro(bairro);
        enderecoJson.setApelido(apelido);
        enderecoJson.setEndereco(endereco);
        enderecoJson.setLat(lat);
        enderecoJson.setLng(lng);
        this.enderecoCompleto = enderecoJson;
    }

    /**
     * endereco must be non-null, because getApelido is called on it right after it is stored. It
     * is kept as the same object, not copied. Without apelido, line two joins bairro and the city
     * with " - " and skips empty parts. For example, empty bairro with city "Y" gives "Y", and
     * both empty gives "". With apelido, line two comes from getEnderecoParaVisualizar.
     */
    public void preencherFromEnderecoJson(ListaEnderecosObj.EnderecoJson endereco) {
        setEnderecoCompleto(endereco);
        if (Util.ehVazio(endereco.getApelido())) {
            setPrimeiraLinha(endereco.getEndereco());
            String linha = "";
            if (!Util.ehVazio(endereco.getBairro())) {
                linha = endereco.getBairro();
            }
            if (!Util.ehVazio(endereco.getNomeCidade())) {
                if (!Util.ehVazio(linha)) {
                    linha += " - ";
                }
                linha += endereco.getNomeCidade();
            } else if (endereco.getCidade() != null && !Util.ehVazio(endereco.getCidade().getNome_cidade())) {
                if (!Util.ehVazio(linha)) {
                    linha += " - ";
                }
                linha += endereco.getCidade().getNome_cidade();
            }
            setSegundaLinha(linha);
        } else {
            setPrimeiraLinha(endereco.getApelido());
            setSegundaLinha(endereco.getEnderecoParaVisualizar());
        }
    }

    /**
     * Unlike preencherFromEnderecoJson, this builds line two itself in both branches and then
     * replaces enderecoCompleto with a fresh EnderecoJson that also copies lat and lng. With
     * apelido "Casa", endereco "Rua A", empty bairro and city "X", the lines are "Casa" and "Rua
     * A, X".
     */
    public void preencherFromHistoricoObj(ClienteHistoricoObj.HistoricoEndereco endereco) {
        String linha;
        if (!Util.ehVazio(endereco.getApelido())) {
            setPrimeiraLinha(endereco.getApelido());

            linha = endereco.getEndereco();
            if (!Util.ehVazio(endereco.getBairro())) {
                linha += " - " + endereco.getBairro();
            }
            if (!Util.ehVazio(endereco.getNome_cidade())) {
                linha += ", " + endereco.getNome_cidade();
            }
        } else {
            setPrimeiraLinha(endereco.getEndereco());

            // Starting from "" means a missing bairro leaves no leading separator: bairro "Centro"
            // with no city gives "Centro", and city "X" alone gives "X".
            linha = "";
            if (!Util.ehVazio(endereco.getBairro())) {
                linha = endereco.getBairro();
            }
            if (!Util.ehVazio(endereco.getNome_cidade())) {
                if (!Util.ehVazio(linha)) {
                    linha += " - ";
                }
                linha += endereco.getNome_cidade();
            }
        }
        setSegundaLinha(linha);
        setEnderecoIncompleto(endereco.getEndereco(), endereco.getBairro(), endereco.getNome_cidade(),
                endereco.getNome_uf(), endereco.getApelido(), endereco.getLat(), endereco.getLng());
    }

    public boolean isFavorito() {
        return favorito;
    }

    public void setFavorito(boolean favorito) {
        this.favorito = favorito;
    }

    public String getPrimeiraLinha() {
        return primeiraLinha;
    }

    public void setPrimeiraLinha(String primeiraLinha) {
        this.primeiraLinha = primeiraLinha;
    }

    public String getSegundaLinha() {
        return segundaLinha;
    }

    public void setSegundaLinha(String segundaLinha) {
        this.segundaLinha = segundaLinha;
    }

    public boolean isRecente() {
        return recente;
    }

    public void setRecente(boolean recente) {
        this.recente = recente;
    }

}
