/*
 * Writes component and layout trees as JavaScript object-literal text for ExtJS, directly onto the
 * text output stream. Callers drive it with start, separate and end calls for each node: start
 * opens "{" and, for nodes with children, a children array; separate writes the comma between
 * siblings; end closes what start opened. Block components produce no output at all, and Pagina
 * and Bloco components are surrounded by the page wrapper's renderStart and renderEnd. Layout
 * xtypes and attributes come from an IExtAttributes that is created once and cached.
 */
package techne.format.ext;

import java.util.Map;

import techne.StrLib;
import techne.TextOutputStream;
import techne.control.Block;
import techne.control.GridPanelSelect;
import techne.control.base.Bloco;
import techne.control.base.Componente;
import techne.control.base.Pagina;
import techne.control.description.Descriptor;
import techne.control2.DataPanel;
import techne.control2.EditorGrid;
import techne.control2.FormPanel;
import techne.control2.GridPanel;
import techne.data.description.ApplicationDescription;
import techne.format.HtmlFormatterBase;
import techne.format.IFormattable;
import techne.format.IPaginaWrapper;
import techne.layout.Layout;

/**
 * Classe que implementa um formatador para ser utilizado pelo ExtJS
 *
 *
 */
public class ExtFormatter extends HtmlFormatterBase {
    
    /**
     * Filled lazily by getExtAttributes and used only by the layout methods. startComponente
     * builds a fresh instance on every call instead.
     */
    private IExtAttributes extAttributes;
    
    /**
     * Inicia a formatação de um componente
     *
     * @param formattable objeto que está sendo formatado
     * @param descriptor o descritor da aplicação
     */
    @Override
    public void startComponente(IFormattable formattable, Descriptor descriptor) {
        TextOutputStream out = getTextOutputStream();
        Componente componente = (Componente) formattable;
        
        // A Block writes nothing here, nor in endComponente or separateComponente, so it adds no
        // braces or commas.
        if (componente instanceof Block) {
            // do nothing
        } else {
            // se possui wrapper, comeca a escrever
            if (componente instanceof Pagina) {
                // formatando a pagina
                IPaginaWrapper paginaWrapper = getPaginaWrapper();
                if (paginaWrapper != null) {
                    paginaWrapper.renderStart(descriptor, out);
                }
            } else if (componente instanceof Bloco) {
                // formatando um bloco
                IPaginaWrapper blocoWrapper = getPaginaWrapper();
                if (blocoWrapper != null) {
                    blocoWrapper.renderStart(descriptor, out);
                }
            }
            
            Map<String, String> attributes = createExtAttributes(descriptor).createAttributes(componente);
            // Must match the same test in endComponente. Otherwise the braces and brackets written
            // by start and end would not balance.
            final boolean hasChildren = componente.getClasseControle().getTemFilhos() || (componente instanceof Bloco);
            
            // Leaf example: attributes a=1 and b='x' give {a:1,b:'x' here, and endComponente adds
            // the closing "}".
            if (!hasChildren) {
                out.print("{");
                out.print(StrLib.mapToStr(attributes, ":", ","));
            } else {
                out.printin("{");
                // Each attribute after the first is preceded by a comma, a newline and
                // out.spaces(). The children array opened below is closed by endComponente with
                // "]" and "}".
                out.print(StrLib.mapToStr(attributes, ":", ",\n" + out.spaces()));
                out.println(",");
                out.printin(getChildrenPropertyName(componente) + ":[");
            }
        }
    }
    
    /**
     * Finaliza a formatação de um componente
     *
     * @param formattable objeto que está sendo formatado
     * @param descriptor o descritor da aplicação
     */
    @Override
    public void endComponente(IFormattable formattable, Descriptor descriptor) {
        TextOutputStream out = getTextOutputStream();
        Componente componente = (Componente) formattable;
        
        if (componente instanceof Block) {
            // do nothing
        } else {
            // Recomputed with the same rule as startComponente, so the closers match the openers.
            final boolean hasChildren = componente.getClasseControle().getTemFilhos() || (componente instanceof Bloco);
            if (!hasChildren) {
                out.print("}");
            } else {
                out.println();
                out.printun("]");
                out.printu("}");
            }
            // The wrapper's end part is written only after the component's own closing brace.
            if (componente instanceof Pagina) {
                // formatando o final de uma pagina
                out.println();
                IPaginaWrapper paginaWrapper = getPaginaWrapper();
                if (paginaWrapper != null) {
                    paginaWrapper.renderEnd(descriptor, out);
                }
            } else if (componente instanceof Bloco) {
                // formatando o final de um bloco
                out.println();
                IPaginaWrapper blocoWrapper = getPaginaWrapper();
                if (blocoWrapper != null) {
                    blocoWrapper.renderEnd(descriptor, out);
                }
            }
        }
    }
    
    /**
     * Caso um componente contenha outros componentes e precise de separação
     * (por exemplo, tags adicionais), este método é invocado
     */
    @Override
    public void separateComponente(IFormattable last) {
        TextOutputStream out = getTextOutputStream();
        
        if (last instanceof Block) {
            // do nothing
        } else {
            // Adds a comma between siblings. Only the previous node is checked, so the comma is
            // left out only when that node was a Block.
            out.println(",");
        }
    }
    
    /**
     * Método chamado na ocorrencia de um erro durante a formatação de um
     * componente
     */
    @Override
    public void errorComponente(IFormattable componente, String mensagem) {
        TextOutputStream out = getTextOutputStream();
        
        // Writes an HTML span holding the component name and the message, not an object literal.
        out.println("<span class='merr' title='" + mensagem
                    + "'>[" + ((Componente) componente).getNome() + "]</span>");
    }
    
    /**
     * Inicia a formatação do layout
     *
     * @param layout o layout
     * @param descriptor o descritor da aplicação
     */
    @Override
    public void startLayout(Layout layout, Descriptor descriptor) {
        TextOutputStream out = getTextOutputStream();
        IExtAttributes extAttr = getExtAttributes(descriptor);
        
        // A null xtype makes this layout write nothing. endLayout applies the same test, so
        // nothing is closed for it either.
        String panelLayout = extAttr.getXType(layout, descriptor.getComponentes());
        if (panelLayout != null) {
            out.printin("{");
            // A non-empty cssClass is appended after the t-layout class. The attribute loop below
            // skips cssClass so it is not written twice.
            if (layout.getProperties().get("cssClass") != null && !layout.getProperties().get("cssClass").equals("")) {
                out.println("cls:'t-layout " + layout.getProperties().get("cssClass") + "' ,");
            } else {
                out.println("cls:'t-layout',");
            }
            
            // A layout with no child layouts and no component name becomes an error node, and no
            // items array is opened. endLayout checks the same condition so it does not write the
            // "]" in that case.
            if (descriptor.getLayouts().getChildren(layout).size() <= 0 && layout.getComponenteNome() == null) {
                out.println("xtype:'compError',");
                out.printin("errors:[");
                extAttr.jsonPrintThrowable(new Exception("Layout vazio"), out);
                out.printu("]");
            } else {
                out.println(panelLayout + ",");
                // When no activeTab is set, this stores "0" in the layout's own properties before
                // they are written, so the first tab is selected. The change stays on the layout
                // object.
                if (panelLayout.equals("xtype:'tabpanel'") && layout.getProperties().get("activeTab") == null) {
                    layout.getProperties().put("activeTab", "0");
                }
                for (Map.Entry<String, String> e : extAttr.getLayoutAttributesAsJson(layout, descriptor.getComponentes(), descriptor.getLayouts()).entrySet()) {
                    if (!"cssClass".equals(e.getKey())) {
                        out.println(e.getKey() + ":" + e.getValue() + ",");
                    }
                }
                out.printin("items:[");
            }
        }
    }
    
    /**
     * Finaliza a formatação do layout
     *
     * @param layout o layout
     * @param descriptor o descritor da aplicação
     */
    @Override
    public void endLayout(Layout layout, Descriptor descriptor) {
        TextOutputStream out = getTextOutputStream();
        String panelLayout = getExtAttributes(descriptor).getXType(layout, descriptor.getComponentes());
        if (panelLayout != null) {
            out.println();
            // This is the inverse of the test in startLayout, so "]" is written only when
            // "items:[" was opened.
            if (descriptor.getLayouts().getChildren(layout).size() > 0 || layout.getComponenteNome() != null) {
                out.printun("]");
            }
            out.printu("}");
            
        }
    }
    
    /**
     *
     * @param lastLayout
     */
    @Override
    public void separateLayout(techne.layout.Layout lastLayout) {
        TextOutputStream out = getTextOutputStream();
        out.println(",");
    }
    
    private String getChildrenPropertyName(Componente componente) {
        // Example: a GridPanel or EditorGrid lists its children under "fields", and a FormPanel
        // lists them under "itemConfig". The instanceof checks run in this order, and any class
        // not listed falls back to "items".
        if ((componente instanceof GridPanel) || (componente instanceof GridPanelSelect)) {
            return "fields";
        } else if (componente instanceof EditorGrid) {
            return "fields";
        } else if (componente instanceof DataPanel) {
            return "itemConfig";
        } else if (componente instanceof FormPanel) {
            return "itemConfig";
        } else {
            return "items";
        }
    }
    
    /**
     * Created from the first descriptor passed in. Later calls return the cached instance, even if
     * a different descriptor is given.
     */
    protected IExtAttributes getExtAttributes(Descriptor descriptor) {
        if (extAttributes == null) {
            extAttributes = ApplicationDescription.staticCreateExtAttributes(descriptor);
        }
        return extAttributes;
    }
    
}
