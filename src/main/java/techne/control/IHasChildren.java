package techne.control;

/**
 * Indica que um controle terá '.Caption', '.Icon" e '.Text' como atributos filhos, que receberão o conteúdo do
 * arquivo de textos carregado para o controle.
 */
@Deprecated
public interface IHasChildren {
}
