package techne.control.description.parameter.event;

/**
 * Representa o evento change (mudanca). Ha tres tipos de mudancas:
 * 
 * <pre>
 * - controle modificado 
 * - controle selecionado
 * - atributo de um controle modificado</pre>
 */
public class Change implements Event {
    /**
     * Matched exactly, case-sensitive, against the client's _event value in EventFactory.
     */
    public static final String NAME = "change";

    /** @return change */
    public String getName() {
        return NAME;
    }
}
