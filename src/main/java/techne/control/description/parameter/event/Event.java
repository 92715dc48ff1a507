package techne.control.description.parameter.event;

/**
 * O Event representa os eventos suportados no Techne e cuida da interpretacao
 * dos parametros do tipo evento.
 */
public interface Event {

    /** O parametro responsavel pelo evento. */
    public static final String EVENT = "_event";

    /**
     * Retorna o nome do evento
     * 
     * @return o nome
     */
    String getName();

}
