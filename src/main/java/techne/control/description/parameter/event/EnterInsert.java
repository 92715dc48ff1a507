package techne.control.description.parameter.event;

/**
 * Evento de inclusao, o registro recebera um codigo de registro para o novo
 * registro.
 */
public class EnterInsert implements Event {
    /**
     * EventFactory builds an EnterInsert only when _event equals this exactly.
     */
    public static final String NAME = "enterInsert";

    /** @return o nome do evento */
    public String getName() {
        return NAME;
    }
}
