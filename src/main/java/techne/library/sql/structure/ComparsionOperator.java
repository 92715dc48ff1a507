/*
 * Fixed set of six comparison operators held as single instances, so code can compare them with
 * ==. toString gives the SQL symbol, and parse maps a symbol back to its instance.
 */
package techne.library.sql.structure;

public final class ComparsionOperator {

    /**
     * Each symbol field is declared before its instance, because static initializers run in text
     * order and the constructor must receive a string that is already set.
     */
    private static String EQUAL = "=";
    public static final ComparsionOperator Equal = new ComparsionOperator(ComparsionOperator.EQUAL);

    private static String NOTEQUAL = "<>";
    public static final ComparsionOperator NotEqual = new ComparsionOperator(ComparsionOperator.NOTEQUAL);

    private static String GREATER = ">";
    public static final ComparsionOperator Greater = new ComparsionOperator(ComparsionOperator.GREATER);

    private static String GREATEROREQUAL = ">=";
    public static final ComparsionOperator GreaterOrEqual = new ComparsionOperator(ComparsionOperator.GREATEROREQUAL);

    private static String LESS = "<";
    public static final ComparsionOperator Less = new ComparsionOperator(ComparsionOperator.LESS);

    private static String LESSOREQUAL = "<=";
    public static final ComparsionOperator LessOrEqual = new ComparsionOperator(ComparsionOperator.LESSOREQUAL);

    private String comparsionOperator;

    /**
     * Private, so the six constants are the only instances.
     */
    private ComparsionOperator(String comparsionOperator) {
        super();
        this.comparsionOperator = comparsionOperator;
    }

    @Override
    public String toString() {
        return this.comparsionOperator;
    }

    /**
     * Needs an exact symbol, since case has no effect on these characters. Anything else, such as
     * != or a symbol with spaces, throws IllegalArgumentException.
     */
    public static ComparsionOperator parse(String value) {
        if (value.equalsIgnoreCase(ComparsionOperator.EQUAL))
            return ComparsionOperator.Equal;
        else if (value.equalsIgnoreCase(ComparsionOperator.NOTEQUAL))
            return ComparsionOperator.NotEqual;
        else if (value.equalsIgnoreCase(ComparsionOperator.GREATER))
            return ComparsionOperator.Greater;
        else if (value.equalsIgnoreCase(ComparsionOperator.GREATEROREQUAL))
            return ComparsionOperator.GreaterOrEqual;
        else if (value.equalsIgnoreCase(ComparsionOperator.LESS))
            return ComparsionOperator.Less;
        else if (value.equalsIgnoreCase(ComparsionOperator.LESSOREQUAL))
            return ComparsionOperator.LessOrEqual;
        else
            throw new IllegalArgumentException();
    }

}
