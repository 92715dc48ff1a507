package techne.control.description.parameter.event;

import techne.control.description.parameter.EventParameters;

/**
 * Esta classe eh responsavel por montar o eventos;
 */
public class EventFactory {

    /**
     * Cria e carrega os dados em um evento a partir do parametro
     * 
     * @param params
     *            parametros
     * @return evento
     */
    public static Event build(EventParameters params) {
        Event e;
        // Any value matching none of the seven names, null included, reaches the exception below.
        String name = params.get(Event.EVENT);
        if (Change.NAME.equals(name)) {
            e = new Change();
        } else if (Click.NAME.equals(name)) {
            e = new Click();
        } else if (ClosePopup.NAME.equals(name)) {
            e = new ClosePopup();
        } else if (Commit.NAME.equals(name)) {
            e = new Commit();
        } else if (Response.NAME.equals(name)) {
            e = new Response();
        } else if (EnterEdit.NAME.equals(name)) {
            e = new EnterEdit();
        } else if (EnterInsert.NAME.equals(name)) {
            e = new EnterInsert();
        } else {
            // A new Event type needs its own branch here, or it is rejected as unknown.
            throw new RuntimeException("Evento desconhecido");
        }
        return e;
    }
}
