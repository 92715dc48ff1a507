package techne.format;

import techne.control.description.Descriptor;

/**
 * Interface para identificação de componentes formatáveis.
 */
public interface IFormattable
{
    /**
     * Prepara o objeto para formatação.
     * <br/>Se o objeto possuir subobjetos, este método deverá chamar a formatação em cada subobjeto.
     *
     * @param formatter Objeto de formatação para construção dos <i>Stubs</i>.
     * @param descriptor Objeto com as informações da aplicação, da página e da transação.
     */
    void format(Formatter formatter, Descriptor descriptor);
}
