package techne.format;

import techne.TextOutputStream;
import techne.control.description.Descriptor;
import techne.format.ext.pojo.LayoutConfig;

/**
 * Interface de formatação de páginas Web.
 */
public interface IPageWrapper extends IPaginaWrapper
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

    void setApplicationTitle(String applicationTitle);

    /**
     * Liga/desliga a escrita de informações de renderização.
     */
    void setRenderInfo(boolean renderInfo);

    /**
     * The block's items are handed over as the page's main content. Implementations may detach
     * them from the block.
     */
    void setMainLayoutBlock(LayoutConfig cfg);

    LayoutConfig getMainLayoutBlock();
}
