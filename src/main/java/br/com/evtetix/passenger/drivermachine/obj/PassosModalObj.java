/*
 * Carries the text for a step-by-step modal: a title, two descriptions, labels for the positive
 * and negative actions, and an ordered list of steps. Steps are appended with addPasso and read
 * back in insertion order through getPassos. Both the modal and its nested step type implement
 * Serializable, so an instance can be passed whole, steps included.
 */
package br.com.evtetix.passenger.drivermachine.obj;

import java.io.Serializable;
import java.util.ArrayList;

public class PassosModalObj implements Serializable {
    private String titulo;
    private String descricaoPrimaria;
    private String descricaoSecundaria;
    private String acaoPositivaTitulo;
    private String acaoNegativaTitulo;

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getDescricaoPrimaria() {
        return descricaoPrimaria;
    }

    public void setDescricaoPrimaria(String descricaoPrimaria) {
        this.descricaoPrimaria = descricaoPrimaria;
    }

    public String getDescricaoSecundaria() {
        return descricaoSecundaria;
    }

    public void setDescricaoSecundaria(String descricaoSecundaria) {
        this.descricaoSecundaria = descricaoSecundaria;
    }

    public String getAcaoPositivaTitulo() {
        return acaoPositivaTitulo;
    }

    public void setAcaoPositivaTitulo(String acaoPositivaTitulo) {
        this.acaoPositivaTitulo = acaoPositivaTitulo;
    }

    public String getAcaoNegativaTitulo() {
        return acaoNegativaTitulo;
    }

    public void setAcaoNegativaTitulo(String acaoNegativaTitulo) {
        this.acaoNegativaTitulo = acaoNegativaTitulo;
    }

    /**
     * The list is created along with the object, so addPasso works at once and getPassos never
     * returns null. getPassos returns this same list, so changes made to it by a caller change the
     * modal's steps.
     */
    private ArrayList<PassosObj> passos = new ArrayList<>();

    /**
     * Each call appends a new step at the end. Duplicates are kept, and null arguments are stored
     * unchanged.
     */
    public void addPasso(String descricao, String subdescricao) {
        this.passos.add(new PassosObj(descricao, subdescricao));
    }

    public ArrayList<PassosObj> getPassos() { return this.passos;}

    /**
     * Static nested type, so a step holds no reference to its modal. It implements Serializable so
     * the list of steps can be serialized with the modal.
     */
    public static class PassosObj implements Serializable {
        private String descricao;
        private String subdescricao;

        public PassosObj(String descricao,  String subdescricao) {
            this.descricao = descricao;
            this.subdescricao = subdescricao;
        }

        public String getDescricao() {
            return descricao;
        }

        public void setDescricao(String descricao) {
            this.descricao = descricao;
        }

        public String getSubdescricao() {
            return subdescricao;
        }

        public void setSubdescricao(String subdescricao) {
            this.subdescricao = subdescricao;
        }


    }
}
