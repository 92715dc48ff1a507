/*
 * Turns a proposed screen component, sent either as XML elements or as short keyed string values,
 * into names, control properties and parameters. The static helpers work on XML: findCurrent
 * matches a proposed element to an existing component by name, class and parent chain, and
 * getComponenteClasse resolves its class. getComponenteProperties renames some legacy property
 * names by component class. set fills the instance fields from single-letter keys, and
 * debugProperties reports them, mapping property indexes to names.
 */
package techne.layout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import techne.StrLib;
import techne.XmlLib;
import techne.control.base.ClasseBloco;
import techne.control.base.ClasseControle;
import techne.control.base.ClassePropriedade;
import techne.control.base.Classes;
import techne.control.base.ClassesTrees;
import techne.control.base.Componente;
import techne.control.base.Parametro;
import techne.cronos.PadTela;
import techne.library.TechneCollections;

public class ProposedComponente extends Proposed {

    /**
     * Returns the existing component only if the name matches, the full class names match, and the
     * parent matches at every level; the parent check recurses up the proposed element's
     * ancestors, so one mismatch anywhere returns null.
     */
    public static Componente findCurrent(Element proposedComponente, ComponenteTree currentComponentes, PadTela padrao, ClassesTrees classest) {
        Componente currentComponente = currentComponentes.find(proposedComponente.getAttribute("nome"));
        if (currentComponente == null)
            return null;
        ClasseControle currentClasseControle = currentComponente.getClasseControle();
        String currentFullName = currentClasseControle.getFullName();
        ClasseControle proposedComponenteClasse = getComponenteClasse(proposedComponente, padrao, classest);
        String proposedFullName = proposedComponenteClasse.getFullName();
        if (!currentFullName.equals(proposedFullName))
            return null;
        Element proposedParent = ProposedList.findParentComponente(proposedComponente);
        if (proposedParent != null && findCurrent(proposedParent, currentComponentes, padrao, classest)==null)
            return null;
        String currentParentNome = currentComponentes.getParent(currentComponente);
        // A top-level current component matches only a top-level proposed one, and a nested one
        // only a proposed element whose parent has the same nome.
        if (currentParentNome==null) {
            if (proposedParent != null)
                return null;
        } else {
            if (proposedParent == null)
                return null;
            Componente currentParent = currentComponentes.find(currentParentNome);
            if (!currentParent.getNome().equals(proposedParent.getAttribute("nome")))
                return null;
        }
        return currentComponente;
    }

    public static ClasseControle getComponenteClasse(Element proposedComponente, PadTela padrao, ClassesTrees classest) {
        String fullName = proposedComponente.getAttribute("classe");
        // The class is looked up first in the class trees of the pattern, then among the pattern's
        // blocks by full name; when neither lookup finds it, a RuntimeException names the missing
        // class.
        ClasseControle classeControle = classest.find(padrao, fullName);
        if (classeControle == null)
            classeControle = TechneCollections.find(classest.getBlocos(padrao), ClasseBloco.Filter.byFullName(fullName));
        if (classeControle == null)
            throw new RuntimeException(String.format("Classe não encontrada: %s", fullName));
        return classeControle;
    }

    public UUID getComponenteClasse() {
        // The type holds a class id as text, as create stores it, so getType must be a valid UUID
        // string.
        return UUID.fromString(getType());
    }

    @Override
    protected void set(String jsProperty, String value, String encoding, ProposedList proposedList) {
        // Key c holds ampersand-separated index=value pairs that are URL-decoded and keyed by
        // integer property index; key i is true only for the exact string "true".
        if ("n".equals(jsProperty)) {
            this.name = value;
        } else if ("c".equals(jsProperty)) {
            Map<String, String> map = StrLib.mapFromStr(value, "&", "=");
            StrLib.urlDecodeMap(map, encoding);
            cprops = convertMapKey(map);
        } else if ("r".equals(jsProperty)) {
            Map<String, String> map = StrLib.mapFromStr(value, "&", "=");
            StrLib.urlDecodeMap(map, encoding);
            // For key r, an entry keyed 0 whose decoded value is id=INTEGER becomes parameters[0]
            // = Parametro("id", "INTEGER", 0, null).
            parameters = mapToParametroArray(map);
        } else if ("i".equals(jsProperty)) {
            ancestor = "true".equals(value);
        } else {
            super.set(jsProperty, value, encoding, proposedList);
        }
    }

    private static Map<Integer,String> convertMapKey(Map<String, String> map) {
        HashMap<Integer,String> aux = new HashMap<Integer,String>();
        for (String k: map.keySet()) {
            // Every key must be a decimal integer, or Integer.parseInt throws
            // NumberFormatException.
            aux.put(Integer.parseInt(k), map.get(k));
        }
        return aux;
    }

    private static Parametro[] mapToParametroArray(Map<String,String> map) {
        // Each key is used as the array slot, so the keys must run from 0 to size-1 and each
        // decoded value must contain a second part after "=".
        Parametro[] parametros = new Parametro[map.size()];
        for (Map.Entry<String, String> e: map.entrySet()) {
            int index = Integer.valueOf(e.getKey());
            String[] pair = e.getValue().split("=");
            parametros[index] = new Parametro(pair[0], pair[1], index, null);
        }
        return parametros;
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public Map<String, String> debugProperties(PadTela padrao) {
        Map<String, String> map = super.debugProperties(padrao);
        map.put("name", this.name);
        // Property indexes are shown by property name in sorted order; ancestor is listed only
        // when it is true.
        if (this.cprops.size()>0)
            map.put("cprops", String.format("[ %s ]", StrLib.mapToStr(debugControlePropriedades(padrao), "=", ", ")));
        else
            map.put("cprops", "[]");
        if (this.parameters.length > 0)
            map.put("parameters", String.format("[ %s ]", StrLib.arrayToStr(this.parameters, ", ")));
        else
            map.put("parameters", "[]");
        if (this.ancestor)
            map.put("ancestor", Boolean.toString(this.ancestor));
        return map;
    }

    private Map<String,String> debugControlePropriedades(PadTela padrao) {
        TreeMap<String,String> map = new TreeMap<String, String>();
        UUID type = UUID.fromString(getType());
        // The class from getType supplies the names of the property indexes in cprops.
        ClasseControle classeControle = Classes.get(padrao, type);
        ClassePropriedade classePropriedade;
        for (Map.Entry<Integer,String> en: cprops.entrySet()) {
            classePropriedade = classeControle.findPropriedade(en.getKey());
            map.put(classePropriedade.getNome(), en.getValue());
        }
        return map;
    }

    public static ProposedComponente create(String name, ClasseControle classe) {
        ProposedComponente p = new ProposedComponente();
        p.setId( getControlId(name) );
        p.setType( classe.getId().toString() );
        p.setName(name);
        return p;
    }

    public static String getControlId(String name) {
        // For example, name btn gives the id _control_btn.
        return String.format("%s%s", "_control_", name);
    }

    public static Map<String,String> getComponenteProperties(Element proposedComponente) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        NodeList it = XmlLib.selectNodeList(proposedComponente, "propriedades/propriedade");
        int len = it.getLength();
        Element elemPropriedade;
        String nome, valor;
        for (int i=0; i<len; i++) {
            elemPropriedade = (Element) it.item(i);
            nome = elemPropriedade.getAttribute("nome");
            valor = elemPropriedade.getAttribute("valor");

            // Names are renamed before being stored, so a renamed key can overwrite an entry
            // already read under that name.
            nome = updatePropertyName(proposedComponente, nome);
            map.put(nome, valor);
        }
        updatePropertiesMap(map);
        return map;
    }

    private static String updatePropertyName(Element proposedComponente, String name) {
        String classe;
        // commands becomes onClosePopup only for hyperLink; linkCommands becomes onClosePopup
        // except on gridPanelField, where its target depends on linkPopup and is settled in
        // updatePropertiesMap; afterExecute becomes onResponse only for linkMethod.
        if (name.equals("commands")) {
            classe = getTailName(proposedComponente);
            if (classe.equals("hyperLink"))
                return "onClosePopup";
        } else
        if (name.equals("linkCommands")) {
            classe = getTailName(proposedComponente);
            if (classe.equals("gridPanelField"))
                return "UNKNOWN";
            return "onClosePopup";
        } else
        if (name.equals("afterExecute")) {
            classe = getTailName(proposedComponente);
            if (classe.equals("linkMethod"))
                return "onResponse";
        }
        return name;
    }

    // Resolves the "UNKNOWN" placeholder once all properties are known, based on linkPopup
    private static void updatePropertiesMap(Map<String, String> map) {
        if (map.containsKey("UNKNOWN")) {
            String valor = map.get("UNKNOWN");
            map.remove("UNKNOWN");
            // For example, with linkPopup "s" the value goes to onClosePopup, and with linkPopup
            // missing it goes to onResponse.
            if (map.containsKey("linkPopup") && "S".equalsIgnoreCase(map.get("linkPopup")))
                map.put("onClosePopup", valor);
            else
                map.put("onResponse", valor);
        }
    }

    private static String getTailName(Element proposedComponente) {
        // The tail is the text after the last slash of the classe attribute, or the whole
        // attribute when it has no slash.
        String classe = proposedComponente.getAttribute("classe");
        int tailSlash = classe.lastIndexOf('/')+1;
        return tailSlash==-1 ? classe : classe.substring(tailSlash);
    }

    public static List<Parametro> getParameters(Document doc) {
        ArrayList<Parametro> list = new ArrayList<Parametro>();
        NodeList it = XmlLib.selectNodeList(doc, "/transacao/parametros/parametro");
        Element elemParametro;
        String nome, tipo;
        int len = it.getLength();
        for (int i=0; i < len; i++) {
            elemParametro = (Element) it.item(i);
            nome = (elemParametro.getAttribute("id"));
            tipo = elemParametro.getAttribute("tipo");
            // An empty or missing tipo attribute defaults to VARCHAR, and the order comes from
            // XmlLib.indexOf on the element.
            if (tipo==null || tipo.length()==0)
                tipo = "VARCHAR";
            int ordem = XmlLib.indexOf(elemParametro, "parametro");
            Parametro p = new Parametro(nome, tipo, ordem, null);
            list.add(p);
        }
        return list;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private Map<Integer,String> cprops = new HashMap<Integer, String>();

    public Map<Integer, String> getComponenteProperties() {
        return cprops;
    }

    private Parametro[] parameters = new Parametro[]{};

    public Parametro[] getParameters() {
        return parameters;
    }

    private boolean ancestor = false;

    public boolean isAncestor() {
        return ancestor;
    }

}
