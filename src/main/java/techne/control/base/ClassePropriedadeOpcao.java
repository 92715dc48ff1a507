/*
 * Holds one option as its id, stored value and display text, together with the property it belongs
 * to; all four are set once by the constructor and only read afterwards, since no setter exists.
 */
package techne.control.base;

/**
 * One option of a control class property: a row of cr_classe_prop_opcao.
 */
public class ClassePropriedadeOpcao {

    private String id;
    private String valor;
    private String descricao;
    private ClassePropriedade classePropriedade;

    public ClassePropriedadeOpcao(String id, String valor, String descricao, ClassePropriedade classePropriedade) {
        this.id = id;
        this.valor = valor;
        this.descricao = descricao;
        this.classePropriedade = classePropriedade;
    }

    public String getId() {
        return id;
    }

    public String getValor() {
        return valor;
    }

    public String getDescricao() {
        return descricao;
    }

    public ClassePropriedade getClassePropriedade() {
        return classePropriedade;
    }
}
