package techne.control.description.parameter.event;

/**
 * Evento click (clique) que eh um dos seguintes: <pre>
 * - abrir o popup de selecao do combobox, no caso do get evento deve ter as seguintes propriedade: 
 * - nomeControle // nome do controle (Padrao: ocompboox) que abriu o popup de selecao
 * - currentValue // valor do controle</pre>
 */
public class Click implements Event {
    /**
     * EventFactory compares with equals, so the client must send exactly "click" as _event.
     */
    public static final String NAME = "click";

    /** @return o nome do evento */
    public String getName() {
        return NAME;
    }
}
