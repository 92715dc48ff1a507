/*
 * Writes the component and layout tree of a Descriptor as JavaScript object literals through the
 * shared TextOutputStream, one node per component or layout. Calls must follow the tree's nesting:
 * start opens a node and, when it has children, a children array; end closes that array and the
 * node; the separate methods put commas between siblings. Component nodes carry current, original
 * and event property maps, plus layout property maps when a layout matches the component name.
 * Layouts of type CTL or CTL_C get no node of their own, so their properties are written on the
 * matching component node instead.
 */
package techne.format.ext;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import techne.DataLib;
import techne.Globals;
import techne.IndexedList;
import techne.StrLib;
import techne.TextOutputStream;
import techne.control.base.ClassePropriedade;
import techne.control.base.Componente;
import techne.control.base.IPropriedade;
import techne.control.base.NivelCustom;
import techne.control.base.Pagina;
import techne.control.base.Parametro;
import techne.control.description.Descriptor;
import techne.cronos.PadTela;
import techne.format.Formatter;
import techne.format.IFormattable;
import techne.layout.Layout;
import techne.layout.LayoutProperty;
import techne.layout.ProposedSave;
import techne.security.TechnePrincipal;

public class LayoutFormatter extends Formatter {

    public void startComponente(IFormattable formattable, Descriptor descriptor) {
        TextOutputStream out = getTextOutputStream();
        
        // Only Componente nodes are handled; anything else throws before any output is written.
        if(!(formattable instanceof Componente)){
            throw new UnsupportedOperationException();
        }
        
        Componente componente = (Componente) formattable;
        // When findLayout returns null, every layout section below is skipped.
        Layout layout = Layout.findLayout(componente.getNome(), descriptor.getLayouts());
        PadTela padTela = descriptor.getPadrao();

        out.printin("{");
        out.println("id:" + ("'" + "_control_" + componente.getNome() + "'") + ",");
        out.println("name:'" + componente.getNome() + "',");
        out.println("type:'" + (componente.getClasseControle().getId()) + "',");
        // Both owner and removable compare the declaring pattern with the descriptor's pattern by
        // reference; owner is always written, removable:true only when they are the same object.
        out.println("owner:" + (padTela == componente.getPadraoDeclara()) + ",");

        boolean removable = componente.getPadraoDeclara() == padTela;
        if (removable) {
            out.println("removable:true,");
        }

        TechnePrincipal principal = Globals.getRequestPrincipal();

        // carrega icones no layout da arvore. só carrega quando o usuario pode manipular o layout
        if (principal.getAlteraLayout()) {
            String classFullName = componente.getClasseControle().getFullName();

            // Keeps the text after the last "/" and lowercases it, e.g. "pkg/TextBox" becomes
            // "textbox"; a name whose first "/" is at index 0 is kept whole.
            String className = (classFullName.indexOf("/") > 0) ? classFullName.substring(classFullName.lastIndexOf("/") + 1) : classFullName;
            className = className.toLowerCase();

            // With typeName fixed as "_control_", classes whose name contains "Block" get the
            // block icon and the others get the control icon named after className.
            String typeName = "_control_";
            if (typeName.contains("layout")) {
                out.println(String.format("icon:'../../image/icon/ext/layout/%s.gif',", className));
            } else if (componente.getClasseControle().getClassName().contains("Block")) {
                String blockName = "block";
                out.println(String.format("icon:'../../image/icon/ext/block/%s.gif',", blockName));
            } else if (typeName.contains("control")) {
                out.println(String.format("icon:'../../image/icon/ext/control/%s.gif',", className));
            }
        }

        boolean first;
        List<IPropriedade> events = new ArrayList<IPropriedade>();
        // cprops holds only overrides: events are set aside for eprops, names starting with "z~"
        // are left out, and values equal to the class default are skipped.
        out.printin("cprops:{");
        first = true;
        for (IPropriedade p : componente.getPropriedades()) {
            ClassePropriedade classePropriedade = p.getClassePropriedade();

            if (classePropriedade.isEvent()) {
                events.add(p);
            } else if (!classePropriedade.getNome().startsWith("z~")) {
                String valor = p.getValor();

                if (StrLib.equalsString(valor, classePropriedade.getValorDefault())) {
                    continue;
                }

                // The first flag puts a comma before every entry except the first.
                if (first) {
                    first = false;
                } else {
                    out.println(",");
                }

                // A null value that still differs from the default is written as an empty string.
                if (valor == null) {
                    valor = "";
                }

                out.print(DataLib.jsonQuote(classePropriedade.getNome()) + ":" + DataLib.jsonQuote(valor));
            }
        }

        // The closing newline is written only if at least one entry was printed.
        if (!first) {
            out.println();
        }
        out.printu("},");

        out.println("");
        // originalcprops lists every non-event property not starting with "z~", even unchanged
        // ones, so it can hold more entries than cprops.
        out.printin("originalcprops: {");
        first = true;
        for (IPropriedade p : componente.getPropriedades()) {

            ClassePropriedade classePropriedade = p.getClassePropriedade();

            if (classePropriedade.isEvent()) {
                continue;
            } else if (classePropriedade.getNome().startsWith("z~")) {
                continue;
            } else {
                String valor = classePropriedade.getValorDefault();

                if (first) {
                    first = false;
                } else {
                    out.println(",");
                }

                if (valor == null) {
                    valor = "";
                }

                String nome = classePropriedade.getNome();
                // Computed for every property, but written only for POR_PADRAO properties.
                String valorOriginal = ProposedSave.getPropriedadeValorDefault(classePropriedade, componente, padTela, descriptor.getComponentes(), null);
                if (valorOriginal == null) {
                    valorOriginal = "";
                }
                
                // se for por padrao entao vai para a arvore o valor original calculado para o componente
                if (classePropriedade.getNivelCustom().equals(NivelCustom.POR_PADRAO)) {
                    out.print(DataLib.jsonQuote(nome) + ":" + DataLib.jsonQuote(valorOriginal));
                } else {
                    // caso contrario vai o valor default da classe da propriedade
                    out.print(DataLib.jsonQuote(nome) + ":" + DataLib.jsonQuote(valor));
                }

            }
        }

        out.println("");
        out.printu("},");

        out.println("");
        // eprops lists the events collected above, in order, with their current values and null
        // written as "".
        out.printin("eprops: {");
        first = true;
        for (IPropriedade p : events) {
            ClassePropriedade classePropriedade = p.getClassePropriedade();
            String valor = p.getValor();

            if (first) {
                first = false;
            } else {
                out.println(",");
            }

            if (valor == null) {
                valor = "";
            }
            out.print(DataLib.jsonQuote(classePropriedade.getNome()) + ":" + DataLib.jsonQuote(valor));
        }
        out.println("");
        out.printu("}");

        // Since startLayout writes no node for CTL and CTL_C layouts, their non-default properties
        // are printed here as lprops of the component.
        if (layout != null && ("CTL".equals(layout.getTipo()) || "CTL_C".equals(layout.getTipo()))) {
            Map<LayoutProperty, String> filteredProperties = layout.getTechneNonDefaultProperties(descriptor.getComponentes(), descriptor.getLayouts());

            if (filteredProperties.size() > 0) {
                out.println(",");
                printLayoutProperties(filteredProperties);
            }
        }

        // originallprops is written for any layout type and uses the declared properties that have
        // a value in the layout's own map.
        if (layout != null) {
            Map<LayoutProperty, String> filteredProperties = getLayoutProperties(layout, descriptor);

            if (filteredProperties.size() > 0) {
                out.println(",");
                printOriginalLayoutProperties(out, filteredProperties);
            }
        }

        // Page parameters are written as [name,type] pairs, with the SQL type converted by
        // DataLib.fromSqlType.
        if (componente instanceof Pagina) {
            Pagina pagina = (Pagina) componente;

            IndexedList<String, Parametro> params = pagina.getParametros();

            if (params.size() > 0) {
                out.println(",");
                out.print("params:[");
                boolean firstp = true;
                for (Parametro p : pagina.getParametros()) {
                    if (firstp) {
                        firstp = false;
                    } else {
                        out.print(",");
                    }
                    out.print(String.format("[%s,%s]", DataLib.jsonQuote(p.getNome()), DataLib.jsonQuote(DataLib.fromSqlType(p.getTipo()))));
                }
                out.print("]");
            }
        }

        out.println(",");
        // endComponente repeats this exact test to decide whether to close a children array, so
        // the two must change together or the brackets will not balance.
        if ((layout != null && descriptor.getLayouts().getChildren(layout).size() > 0) || descriptor.getComponentes().getChildren(componente).size() > 0) {
            out.printin("children:[");
        } else {
            out.print("leaf:true");
        }
    }

    public void endComponente(IFormattable formattable, Descriptor descriptor) {
        TextOutputStream out = this.getTextOutputStream();
        
        Componente componente = (Componente) formattable;
        // Repeats the lookup and children test of startComponente so that "]" is written only when
        // startComponente opened "children:[".
        Layout layout = Layout.findLayout(componente.getNome(), descriptor.getLayouts());
        // end children
        if ((layout != null && descriptor.getLayouts().getChildren(layout).size() > 0) || descriptor.getComponentes().getChildren(componente).size() > 0) {
            out.println();
            out.printun("]");
        } else {
            out.println();
        }

        out.printu("}");
    }

    /**
     * Siblings are separated by a comma only; the next start call supplies the rest of the node.
     */
    public void separateComponente(IFormattable last) {
        TextOutputStream out = getTextOutputStream();
        out.println(",");
    }

    public void startLayout(Layout layout, Descriptor descriptor) {
        TextOutputStream out = getTextOutputStream();

        String tipo = layout.getTipo();
        
        // CTL and CTL_C layouts produce no output, and endLayout skips them the same way, so no
        // empty node is left.
        if (!"CTL".equals(tipo) && !"CTL_C".equals(tipo)) {
            out.printin("{");
            out.println("id:" + ("'" + "_layout_" + layout.getId() + "'") + ",");
            out.print("type:" + ("'" + tipo + "'") + "");

            Map<LayoutProperty, String> filteredProperties = layout.getTechneNonDefaultProperties(descriptor.getComponentes(), descriptor.getLayouts());

            if (filteredProperties.size() > 0) {
                out.println(",");
                printLayoutProperties(filteredProperties);
            }

            out.println(",");
            // Only layout children count here, unlike component nodes, which also count child
            // components.
            if (descriptor.getLayouts().getChildren(layout).size() > 0) {
                    out.printin("children:[");
            } else {
                    out.print("leaf:true");
            }
        }
    }

    public void endLayout(Layout layout, Descriptor descriptor) {
        TextOutputStream out = getTextOutputStream();

        String tipo = layout.getTipo();
        
        // Mirrors the type and children tests of startLayout so the brackets opened there are
        // closed.
        if (!"CTL".equals(tipo) && !"CTL_C".equals(tipo)) {
            out.println();
            // end children
            if (descriptor.getLayouts().getChildren(layout).size() > 0) {
                out.printun("]");
            } else {
                out.println();
            }

            out.printu("}");
        }
    }

    public void separateLayout(Layout lastLayout) {
        TextOutputStream out = this.getTextOutputStream();
        out.println(",");
    }

    /**
     * Keeps only declared properties that also have an entry in the layout's own property map; the
     * LinkedHashMap keeps the order returned by findDeclaredProperties.
     */
    public Map<LayoutProperty, String> getLayoutProperties(Layout layout, Descriptor descriptor){
        Map<LayoutProperty, String> list = new LinkedHashMap<LayoutProperty, String>();
        
        Map<String, String> properties = layout.getProperties();
        
        for(LayoutProperty declaredProperty : layout.findDeclaredProperties(descriptor.getComponentes(), descriptor.getLayouts())){
            String nome = declaredProperty.getNome();
            
            if (properties.containsKey(nome)) { 
                String valor = properties.get(nome);
                list.put(declaredProperty, valor);
            }            
        }
        return list;
    }

    private void printLayoutProperties(Map<LayoutProperty, String> properties) {
        TextOutputStream out = getTextOutputStream();
        out.print("lprops:");
        printLayoutProperties(out, properties);
    }

    /**
     * Each value is URL-decoded as UTF-8, quoted for varchar and object types, and normalized for
     * boolean; any value still empty becomes the null literal. For example, a boolean "TRUE"
     * becomes true, a boolean "x" becomes false, and an empty numeric value becomes null.
     */
    public static void printLayoutProperties(TextOutputStream out, Map<LayoutProperty, String> properties) {
        out.print("{");
        boolean first = true;
        for (LayoutProperty declaredProperty : properties.keySet()) {

            String valor = properties.get(declaredProperty);
                
            if(valor == null) {
                valor = "";
            }

            try {
                valor = URLDecoder.decode(valor, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this wrapping should not
                // be reached.
                throw new RuntimeException(e);
            }

            if("varchar".equals(declaredProperty.getDataType()) || "object".equals(declaredProperty.getDataType())){
                valor = DataLib.jsonQuote(valor);
            }
                
            if ("boolean".equals(declaredProperty.getDataType())) {
                if("true".equalsIgnoreCase(valor)){
                    valor = "true";
                } else {
                    valor = "false";
                }
            }

            // Numeric and other unquoted types are written as raw literals, so an empty value
            // needs null to keep the object valid.
            if(valor.length() == 0)
                valor = "null";

            if (first) {
                first = false;
            } else {
                out.print(",");
            }
            
            // Keys are written in single quotes without escaping, so a property name must not
            // contain a quote.
            out.print("'"+declaredProperty.getNome()+"':"+valor+"");
        }
        out.print("}");
    }

    /**
     * Uses the same keys as printLayoutProperties but writes each property's default value instead
     * of the map's value; booleans are not normalized here, so a default is written as it reads
     * after decoding.
     */
    public static void printOriginalLayoutProperties(TextOutputStream out, Map<LayoutProperty, String> properties) {
        out.print("originallprops:");
        out.print("{");
        boolean first = true;
        for (LayoutProperty declaredProperty : properties.keySet()) {

            String valor = declaredProperty.getTechneDefaultValue();
                
            if(valor == null) {
                valor = "";
            }

            try {
                valor = URLDecoder.decode(valor, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }

            if("varchar".equals(declaredProperty.getDataType()) || "object".equals(declaredProperty.getDataType())){
                valor = DataLib.jsonQuote(valor);
            }

            if(valor.length() == 0)
                valor = "null";

            if (first) {
                first = false;
            } else {
                out.print(",");
            }
            
            out.print("'"+declaredProperty.getNome()+"':"+valor+"");
        }
        out.print("}");
    }
}
