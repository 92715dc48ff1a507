/*
 * Serialises one transaction's layout into a new DOM document. The root "transacao" element
 * carries the version, an optional date and optional "parametros", followed by recursive "layout"
 * elements with their component, their properties and their child layouts. createDocument is the
 * public entry point and uses the constructor that takes a TransacaoDescription; layoutToXml reads
 * transacaoDescription, which only that constructor sets. Output depends on PadTela: FABRICA
 * writes its own values, while any other pattern marks inherited items with ancest="true" and
 * writes only the properties that differ from the ancestor pattern. elemComponenteBloco is shared
 * state: it is set when a block layout is reached and then filled by
 * createComponenteBlocoElementChildren and createBlocoControle.
 */
package techne.cronos.xml;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import techne.DataLib;
import techne.Globals;
import techne.IndexedList;
import techne.XmlLib;
import techne.control.Block;
import techne.control.base.ClasseBloco;
import techne.control.base.ClasseControle;
import techne.control.base.Componente;
import techne.control.base.IPropriedade;
import techne.control.base.Pagina;
import techne.control.base.Parametro;
import techne.control.description.TransacaoDescription;
import techne.cronos.PadTela;
import techne.layout.ComponenteTree;
import techne.layout.Layout;
import techne.layout.LayoutProperty;
import techne.layout.LayoutTree;

public class TransacaoLayoutXmlWriter {
    private Document doc;
    private PadTela padTela;

    private LayoutTree layouts;
    private ComponenteTree componentes;
    private ComponenteTree ancestComponentes;
    private TransacaoDescription transacaoDescription;
    /**
     * The "bloco" element currently being filled. createBlocoControle appends to whichever block
     * was set last, so it must be assigned before that block's children are processed.
     */
    private Element elemComponenteBloco;

    /**
     * Leaves transacaoDescription and ancestComponentes unset.
     */
    private TransacaoLayoutXmlWriter(Document doc, PadTela padTela, LayoutTree layouts, ComponenteTree componentes) {
        this.doc = doc;
        this.padTela = padTela;
        this.layouts = layouts;
        this.componentes = componentes;
    }

    private TransacaoLayoutXmlWriter(Document doc, TransacaoDescription transacaoDescription) {
        this.doc = doc;
        this.transacaoDescription = transacaoDescription;
        this.padTela = transacaoDescription.getPadrao();
        this.layouts = transacaoDescription.getLayouts();
        this.componentes = transacaoDescription.getComponentes();
        this.ancestComponentes = transacaoDescription.getAncestorComponentes();
    }

    public static Document createDocument(TransacaoDescription transacaoDescription) {
        Document doc = XmlLib.newDocument();

        TransacaoLayoutXmlWriter writer = new TransacaoLayoutXmlWriter(doc, transacaoDescription);

        // The parameters passed here come from the root page of the description.
        writer.layoutToXml(transacaoDescription.getNome(), transacaoDescription.getStamp(),
                           transacaoDescription.getRoot().getParametros());

        return (doc);
    }

    private void layoutToXml(String transacao, Date stamp, IndexedList<String, Parametro> parametros) {
        Element elemTransacao = doc.createElement("transacao");
        elemTransacao.setAttribute("nome", transacao);
        elemTransacao.setAttribute(Globals.CRONOS_VERSION_ATTRIBUTE, Globals.CRONOS_VERSION.toString());

        if (stamp != null) {
            // Written month first, with a 24-hour clock and minutes.
            SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm");
            elemTransacao.setAttribute("data", formatter.format(stamp));
        }

        doc.appendChild(elemTransacao);

        // For FABRICA the root parameters are written. For any other pattern the list is replaced
        // by a fresh query, and only the emptiness of the root list decides whether that query
        // runs at all.
        if (parametros.size() > 0) {
            if (PadTela.FABRICA.equals(padTela)) {
                Element elemParametros = doc.createElement("parametros");

                elemTransacao.appendChild(elemParametros);

                for (Parametro p : parametros) {
                    Element elemParametro = doc.createElement("parametro");

                    elemParametro.setAttribute("id", p.getNome());

                    // "tipo" is omitted for VARCHAR, which makes VARCHAR the implied default.
                    String type = DataLib.fromSqlType(p.getTipo());
                    if (!"VARCHAR".equals(type))
                        elemParametro.setAttribute("tipo", type);

                    elemParametros.appendChild(elemParametro);
                }
            } else {
                try {
                    parametros = Pagina.queryParametros(transacaoDescription.getAplicacao(),
                                                        transacaoDescription.getModulo(),
                                                        transacao, transacaoDescription.getPadrao());
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }

                Element elemParametros = doc.createElement("parametros");

                elemTransacao.appendChild(elemParametros);

                for (Parametro p : parametros) {
                    Element elemParametro = doc.createElement("parametro");

                    // A parameter whose padrao is null is marked ancest="true".
                    if (p.getPadrao() == null)
                        elemParametro.setAttribute("ancest", "true");
                    elemParametro.setAttribute("id", p.getNome());

                    String type = DataLib.fromSqlType(p.getTipo());
                    if (!"VARCHAR".equals(type))
                        elemParametro.setAttribute("tipo", type);

                    elemParametros.appendChild(elemParametro);
                }
            }
        }

        layoutToXml(layouts.getRoot(), elemTransacao);
    }

    private void layoutToXml(Layout layout, Element parent) {
        Element elemLayout = doc.createElement("layout");

        String tipo = layout.getTipo();
        // "tipo" is omitted for CTL and CTL_C layouts.
        if (!("CTL".equals(tipo) || "CTL_C".equals(tipo)))
            elemLayout.setAttribute("tipo", tipo);

        Componente componente = layout.getComponente(componentes);

        if (componente != null) {
            ClasseControle classe = componente.getClasseControle();
            // A Block component becomes a "bloco" element whose children are written through
            // createComponenteBlocoElementChildren. Any other component is built by
            // LayoutXmlWriter, and outside FABRICA ancestComponentes is passed as well.
            if (classe.getClassName().equals(Block.class.getName())) {
                elemComponenteBloco = doc.createElement("bloco");
                ClasseBloco classeControle = (ClasseBloco)componente.getClasseControle();
                elemComponenteBloco.setAttribute("nome", componente.getNome());
                elemComponenteBloco.setAttribute("classe", classeControle.getFullName());
                // "ancest" is set when a component with the same name exists in the ancestor tree.
                if (!PadTela.FABRICA.equals(padTela) && ancestComponentes.find(componente.getNome()) != null)
                    elemComponenteBloco.setAttribute("ancest", "true");
                elemLayout.appendChild(elemComponenteBloco);
                createComponenteBlocoElementChildren(componente);
            } else {
                if (!PadTela.FABRICA.equals(padTela)) {
                    Element elemComponente = LayoutXmlWriter
                        .createComponenteElement(doc, componente, componentes, padTela, ancestComponentes);
                    elemLayout.appendChild(elemComponente);
                } else {
                    Element elemComponente = LayoutXmlWriter
                        .createComponenteElement(doc, componente, componentes, padTela);

                    elemLayout.appendChild(elemComponente);
                }
            }
        }

        parent.appendChild(elemLayout);

        Map<LayoutProperty, String> properties = new HashMap<LayoutProperty, String>();

        TransacaoDescription ancestor;

        // The ancestor description is looked up again for every layout node. FABRICA has none. An
        // SQLException is wrapped in a RuntimeException.
        try {
            ancestor = PadTela.FABRICA.equals(transacaoDescription.getPadrao()) ?
                null :
                TransacaoDescription.getTransacaoDescription(transacaoDescription.getAplicacao(),
                                                             transacaoDescription.getModulo(),
                                                             transacaoDescription.getNome(),
                                                             Pagina.queryPadraoAncest
                                                             (transacaoDescription.getPadrao()));
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

        // With an ancestor of a different pattern, only the properties that differ from it are
        // written. Otherwise the properties that differ from the defaults are written. The result
        // is a HashMap, so the order of the "propriedade" elements is not fixed.
        if (ancestor != null && !ancestor.getPadrao().equals(transacaoDescription.getPadrao())) {
            properties = layout.getNonParentProperties(transacaoDescription, ancestor);
        } else {
            properties = layout.getTechneNonDefaultProperties(componentes, layouts);
        }

        if (properties.size() > 0) {
            Element elemPropriedades = doc.createElement("propriedades");
            elemLayout.appendChild(elemPropriedades);

            for (Map.Entry<LayoutProperty, String> entry : properties.entrySet()) {
                Element elemPropriedade = doc.createElement("propriedade");
                elemPropriedade.setAttribute("nome", entry.getKey().getNome());
                elemPropriedade.setAttribute("valor", entry.getValue());
                elemPropriedades.appendChild(elemPropriedade);
            }
        }

        List<Layout> children = layouts.getChildren(layout);

        if (children.size() > 0) {
            ClasseControle classeControle = componente != null ?
                componente.getClasseControle() :
                null;

            // Child layouts are written only when the component is not a Block, since block
            // contents live under "bloco", and when there is no class, the class has no children,
            // or the class has its own layout.
            if ((classeControle == null || !classeControle.getClassName().equals(Block.class.getName())) &&
                ((classeControle == null || !classeControle.getTemFilhos() || classeControle.getTemLayout()))) {
                Element elemLayouts = doc.createElement("layouts");
                elemLayout.appendChild(elemLayouts);

                for (Layout ch : children)
                    layoutToXml(ch, elemLayouts);
            }
        }
    }

    /**
     * Walks the component tree, not the layout tree, depth first. A component's descendants are
     * appended to the block before the component itself.
     */
    private void createComponenteBlocoElementChildren(Componente componente) {
        if (componentes.getChildren(componente).size() > 0) {
            for (Componente childCmp : componentes.getChildren(componente)) {
                createComponenteBlocoElementChildren(childCmp);
                List<IPropriedade> properties;

                properties = Componente.getNonParentProperties(childCmp, componentes, ancestComponentes, padTela);

                // A component with no properties left after the comparison produces no
                // "blocoComponente".
                if (properties.size() > 0)
                    createBlocoControle(childCmp, properties);
            }
        }
    }

    private void createBlocoControle(Componente childCmp, List<IPropriedade> properties) {
        ClasseControle classeControleBloco = childCmp.getClasseControle();
        Element blocoCmpElement = doc.createElement("blocoComponente");
        blocoCmpElement.setAttribute("nome", childCmp.getNome());
        blocoCmpElement.setAttribute("classe", classeControleBloco.getFullName());

        // The ancestor is found by childCmp.toString().
        Componente ancestor = ancestComponentes.find(childCmp.toString());
        if (ancestor != null)
            blocoCmpElement.setAttribute("ancest", "true");

        Element elemPropriedades = doc.createElement("propriedades");
        blocoCmpElement.appendChild(elemPropriedades);

        // Sorts the caller's list in place by key, so properties come out in a stable order.
        Collections.sort(properties, new Comparator<IPropriedade>() {
                @Override
                public int compare(IPropriedade p1, IPropriedade p2) {
                    return p1.getKey().compareTo(p2.getKey());
                }
            });

        for (IPropriedade p : properties) {
            String nome = p.getKey();

            // Keys starting with "z~" and text-class properties are skipped. If every property is
            // skipped, an empty "propriedades" element remains.
            if (nome.startsWith("z~") || p.getClassePropriedade().isText())
                continue;

            Element elemPropriedade = doc.createElement("propriedade");
            elemPropriedade.setAttribute("nome", nome);
            elemPropriedade.setAttribute("valor", p.getValor());
            elemPropriedades.appendChild(elemPropriedade);
        }

        // Appended to the shared block element set in layoutToXml.
        elemComponenteBloco.appendChild(blocoCmpElement);
    }
}
