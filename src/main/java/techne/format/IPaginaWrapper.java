package techne.format;

import techne.TextOutputStream;
import techne.control.description.Descriptor;

/**
 * Interface de formatação de páginas Web.
 */
@Deprecated
public interface IPaginaWrapper
{
    /**
     * Renderiza o inicio da página.
     */
    void renderStart(Descriptor descriptor, TextOutputStream out);

    /**
     * Renderiza o fim da página.
     */
    void renderEnd(Descriptor descriptor, TextOutputStream out);

    /**
     * Renderiza bloco de configurações de objetos não-cacheáveis de uma página Web.
     */
    void renderNoncached(Descriptor descriptor, TextOutputStream out);

    /**
     * Define o caminho base para chamadas dentro da aplicação Web.
     */
    void setContextPath(String contextPath);
    /**
     * Returns the path last given to setContextPath.
     */
    String getContextPath();

    /**
     * Sets the title kept for the application; null is accepted as given.
     */
    void setApplicationTitle(String applicationTitle);

    /**
     * Liga/desliga a escrita de informações de renderização.
     */
    void setRenderInfo(boolean renderInfo);

}//IPaginaWrapper
