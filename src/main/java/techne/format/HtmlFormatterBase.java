/*
 * Keeps the context path and the page wrapper in step: whichever setter runs second pushes the
 * stored path to the wrapper, so the two can be set in either order. Setting the wrapper first
 * passes it a null path, which BasePageWrapper turns into "". createExtAttributes delegates to
 * ApplicationDescription.
 */
package techne.format;

import techne.control.description.Descriptor;
import techne.data.description.ApplicationDescription;
import techne.format.ext.IExtAttributes;

/**
 * Classe de suporte à formatação de páginas em <i>HTML</i>.
 */
public class HtmlFormatterBase extends Formatter
{
    private String contextPath;

    public String getContextPath()
    {
        return contextPath;
    }

    public void setContextPath(String contextPath)
    {
        this.contextPath = contextPath;

        if(paginaWrapper != null)
            paginaWrapper.setContextPath(this.contextPath);
    }

    private IPaginaWrapper paginaWrapper = null;

    public IPaginaWrapper getPaginaWrapper()
    {
        return paginaWrapper;
    }

    public void setPaginaWrapper(IPaginaWrapper paginaWrapper)
    {
        this.paginaWrapper = paginaWrapper;

        if(this.paginaWrapper != null)
            this.paginaWrapper.setContextPath(this.contextPath);
    }

    public IExtAttributes createExtAttributes(Descriptor descriptor)
    {
        return ApplicationDescription.staticCreateExtAttributes(descriptor);
    }
}
