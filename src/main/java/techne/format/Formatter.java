/*
 * Provides hooks that formattable components call while a layout tree is traversed. By default the
 * only effect is indentation: each start call indents the shared output, each end call unindents
 * it, and the leaf variants call start then end. The separate and error hooks do nothing, for
 * subclasses to override. The output stays null until setPrintStream receives a stream, and start
 * or end calls before that throw NullPointerException.
 */
package techne.format;

import java.io.PrintStream;

import techne.TextOutputStream;
import techne.control.description.Descriptor;
import techne.layout.Layout;

/**
 * Facilitador de formatação de formulários
 */
public class Formatter
{
    public void leafLayout(Layout layout, Descriptor descriptor)
    {
        this.startLayout(layout, descriptor);
        this.endLayout(layout, descriptor);
    }

    public void startLayout(Layout layout, Descriptor descriptor)
    {
        this.out.indent();
    }

    public void endLayout(Layout layout, Descriptor descriptor)
    {
        this.out.unindent();
    }

    public void separateLayout(Layout lastLayout)
    {
    }

    public void leafComponente(IFormattable componente, Descriptor descriptor)
    {
        this.startComponente(componente, descriptor);
        this.endComponente(componente, descriptor);
    }

    public void startComponente(IFormattable componente, Descriptor descriptor)
    {
        this.out.indent();
    }

    public void endComponente(IFormattable componente, Descriptor descriptor)
    {
        this.out.unindent();
    }

    public void separateComponente(IFormattable last)
    {
    }

    public void errorComponente(IFormattable componente, String mensagem)
    {
    }

    private TextOutputStream out = null;

    public TextOutputStream getTextOutputStream()
    {
        return this.out;
    }

    public void setPrintStream(PrintStream printStream)
    {
        // Each call wraps the stream in a new TextOutputStream and drops the previous wrapper;
        // null clears the output.
        if(printStream != null)
            this.out = new TextOutputStream(printStream);
        else
            this.out = null;
    }
}
