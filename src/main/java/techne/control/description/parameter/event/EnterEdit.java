package techne.control.description.parameter.event;

/**
 * Evento enterEdit, deve ser disparado quando o usuario muda a visao para o
 * registro.
 */
public class EnterEdit implements Event {
    /**
     * EventFactory builds an EnterEdit only when _event equals this exactly.
     */
    public static final String NAME = "enterEdit";

    /** @return o nome do evento */
    public String getName() {
        return NAME;
    }
}
