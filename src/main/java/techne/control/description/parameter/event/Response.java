package techne.control.description.parameter.event;

/**
 * Evento que produz uma resposta em JSON para o cliente e avisa o servido que
 * os dados terminaram de ser enviados.
 */
public class Response implements Event {
    /**
     * Matched exactly, case-sensitive, against the client's _event value in EventFactory.
     */
    public static final String NAME = "response";

    /** {@inheritDoc} */
    public String getName() {
        return NAME;
    }
}
