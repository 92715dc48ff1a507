/*
 * Holds one property definition of a control class, built either from explicit values or from a
 * database row array. The constructor normalizes its input: the default and the description pass
 * through Decoder, an empty dbaccess becomes null, and ALTERAVEL is folded into POR_PADRAO.
 * Equality combines the owning class UUID with compara, and hashCode mixes the same fields, so
 * equal properties hash alike. getKey returns the name as the IKeyed key.
 */
package techne.control.base;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import techne.DataLib;
import techne.StrLib;
import techne.layout.propriedade.Decoder;
import techne.library.IKeyed;
import techne.library.Predicate;

public class ClassePropriedade implements IKeyed<String> {

    /**
     * UUID of the owning control class. It takes part in equals and hashCode.
     */
    private UUID classe;
    /**
     * id comes from the row's first column. dbId is set separately, and it is dbId that
     * Filter.byDbId matches.
     */
    private int id;
    private int dbId;
    private String nome;
    private String tipo;
    private boolean requerido;
    private String valorDefault;
    private NivelCustom nivelCustom;
    private boolean multiline;
    private boolean text;
    private boolean persistInFile;
    private String dbaccess;
    private boolean event;
    private String descricao;
    private List<ClassePropriedadeOpcao> opcoes = new ArrayList<ClassePropriedadeOpcao>();

    public ClassePropriedade(UUID classe, int id, String nome, String tipo, boolean requerido, String valorDefault, String nivelCustom, boolean multiline,boolean text,boolean persistInFile, String dbaccess, boolean event, String descricao){

        this.classe = classe;
        this.id = id;
        this.nome = nome;
        this.tipo = tipo;
        this.requerido = requerido;
        this.valorDefault = Decoder.decode(valorDefault);
        this.nivelCustom = NivelCustom.valueOf(nivelCustom);
        this.multiline = multiline;
        this.text = text;
        this.persistInFile = persistInFile;
        this.dbaccess = StrLib.isEmpty(dbaccess) ? null : dbaccess;
        this.event = event;
        if (this.nivelCustom == NivelCustom.ALTERAVEL) {this.nivelCustom = NivelCustom.POR_PADRAO;}
        this.descricao = Decoder.decode(descricao);

    }

    /**
     * Column layout: 0 id, 1 owning class UUID as text, 2 name, 3 required flag, 4 type, 5
     * default, 6 customization level, 7 multiline, 8 text, 9 persistInFile, 10 dbaccess, 11 event,
     * 12 description. Flag columns are true only for "S" in any letter case, and null or any other
     * value gives false. Type and required appear in the opposite order from the constructor
     * parameters.
     */
    public ClassePropriedade(Object[] rec) {
        this(
            UUID.fromString((String)rec[1]),
            DataLib.fixType(rec[0], Integer.class),
            DataLib.fixType(rec[2], String.class),
            DataLib.fixType(rec[4], String.class),
            (rec[3] != null && ((String)rec[3]).equalsIgnoreCase("S")),
            DataLib.fixType(rec[5], String.class),
            DataLib.fixType(rec[6], String.class),
            (rec[7] != null && ((String)rec[7]).equalsIgnoreCase("S")),
            (rec[8] != null && ((String)rec[8]).equalsIgnoreCase("S")),
            (rec[9] != null && ((String)rec[9]).equalsIgnoreCase("S")),
            (String)rec[10],
            (rec[11] != null && ((String)rec[11]).equalsIgnoreCase("S")),
            DataLib.fixType(rec[12], String.class)
        );
    }

    public UUID getClasse() {
        return classe;
    }

    public void setClasse(UUID classe) {
        this.classe = classe;
    }

    public int getId() {
        return id;
    }

    public int getDbId() {
        return dbId;
    }

    public void setDbId(int dbId) {
        this.dbId = dbId;
    }

    public String getNome() {
        return nome;
    }

    public String getTipo() {
        return tipo;
    }

    public boolean isRequerido() {
        return requerido;
    }

    public String getValorDefault() {
        return valorDefault;
    }

    public NivelCustom getNivelCustom() {
        return nivelCustom;
    }

    /**
     * Compares against the default after Decoder has decoded it, so the caller must pass the
     * decoded form.
     */
    public boolean isDefault(String valor) {
        return StrLib.equalsString(valorDefault, valor);
    }

    public boolean hasMultipleLines() {
        return multiline;
    }

    public boolean isText() {
        return text;
    }

    public boolean isPersistInFile() {
        return persistInFile;
    }

    public String getDbaccess() {
        return dbaccess;
    }

    public boolean isEvent() {
        return event;
    }

    @Override
    public String toString() {
        return nome + " (" + id + ")";
    }

    @Override
    public boolean equals(Object obj) {
        // Any other type, null included, returns false.
        if (!(obj instanceof ClassePropriedade)) { return false; }
        ClassePropriedade prop = (ClassePropriedade) obj;
        return (classe != null ? classe.equals(prop.getClasse()) : prop.getClasse() == null) && compara(prop);
    }

    @Override
    public int hashCode() {
        // Mixes the same eight fields that equals compares, which keeps hashCode consistent with
        // equals.
        int hash = 17 + (nome != null ? nome.hashCode() : 0);
        hash =     hash * 17 + (nivelCustom != null ? nivelCustom.hashCode() : 0);
        hash =     hash * 17 + (tipo != null ? tipo.hashCode() : 0);
        hash =     hash * 17 + (classe != null ? classe.hashCode() : 0);
        hash =     hash * 17 + (valorDefault != null ? valorDefault.hashCode() : 0);
        hash =     hash * 17 + (requerido ?            1 : 0);
        hash =     hash * 17 + (multiline ?            1 : 0);
        return     hash * 17 + (text ?                  1 : 0);
    }

    public String getKey() {
        return nome;
    }

    /**
     * Looks up the property named "title" among the page class's properties. getProprierty does
     * the same for any name.
     */
    public static ClassePropriedade getPageTitle(ClassesTree classes) {
        return (ClassePropriedade) Classes.getPagina(classes).getPropriedades(classes).find("title");
    }

    public static ClassePropriedade getProprierty(ClassesTree classes, String property) {
        return (ClassePropriedade) Classes.getPagina(classes).getPropriedades(classes).find(property);
    }

    /**
     * Compares every attribute except the owning class: the three flags, the level, the name, the
     * type and the default. id, dbId, dbaccess, event, description and options are ignored, so two
     * rows that differ only in those fields compare equal.
     */
    public boolean compara(ClassePropriedade prop) {
        return multiline    == prop.hasMultipleLines() &&
                text        == prop.isText() &&
                requerido   == prop.isRequerido() &&
                nivelCustom == prop.getNivelCustom() &&
                //outros atributos comparar strings com cuidado
                (nome != null ? nome.equals(prop.getNome()) : prop.getNome() == null) &&
                (tipo != null ? tipo.equals(prop.getTipo()) : prop.getTipo() == null) &&
                (valorDefault != null ? valorDefault.equals(prop.getValorDefault()) : prop.getValorDefault() == null);
    }

    public List<ClassePropriedadeOpcao> getOpcoes() {
        return opcoes;
    }

    public void setOpcoes(List<ClassePropriedadeOpcao> opcoes) {
        this.opcoes = opcoes;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    /**
     * Factory for predicates that select a property by its dbId rather than by its row id.
     */
    public static class Filter {
        public static Predicate<ClassePropriedade> byDbId(final int dbId) {
            return new Predicate<ClassePropriedade>() {
                public boolean apply(ClassePropriedade item) {
                    return dbId == item.getDbId();
                }
            };
        }
    }

}
