/*
 * A property value tied to its ClassePropriedade, with a predicate that matches by property name
 * and a converter that extracts the definition.
 */
package techne.control.base;

import techne.StrLib;
import techne.library.IKeyed;
import techne.library.Predicate;

public interface IPropriedade extends IKeyed<String> {

    ClassePropriedade getClassePropriedade();

    String getValor();

    void setValor(String valor);

    public static class Filter {
        /**
         * Compares against the definition's name. The nome captured here must not be null, or
         * apply throws NullPointerException.
         */
        public static Predicate<IPropriedade> byNome(final String nome) {
            return new Predicate<IPropriedade>() {
                @Override public boolean apply(IPropriedade p) {
                    return nome.equals(p.getClassePropriedade().getNome());
                }
            };
        }
    }

    public static class Converter {
        public static StrLib.ItemConverter<IPropriedade, ClassePropriedade> toClassePropriedade() {
            return new StrLib.ItemConverter<IPropriedade, ClassePropriedade>() {
                @Override public ClassePropriedade convert(IPropriedade item) { return item.getClassePropriedade(); }
            };
        }
    }

}
