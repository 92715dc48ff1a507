package techne.control.description.parameter.event;

/**
 * Evento de closePopup chamado para desativar (inverso de abrir) uma janela de
 * grade de selecao de valor.
 */
public class ClosePopup implements Event {
    /**
     * Must match the client's _event value character for character.
     */
    public static final String NAME = "closePopup";

    /** @return o nome do evento */
    public String getName() {
        return NAME;
    }
}
