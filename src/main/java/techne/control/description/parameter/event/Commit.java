package techne.control.description.parameter.event;

/**
 * Evento Commit, notifica o servidor que os dados estao sendo enviados
 * basicamente apenas mostra ao usuario que o mesmo devem aguardar.
 */
public class Commit implements Event {
    /**
     * EventFactory builds a Commit only when _event equals this exactly.
     */
    public static final String NAME = "commit";

    /** @return o nome do evento */
    public String getName() {
        return NAME;
    }
}
