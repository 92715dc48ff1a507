package techne.wrapper;

/**
 * Interface marcadora para referências de cliente e de servidor.
 */
public interface IReference {
}
