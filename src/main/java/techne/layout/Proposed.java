/*
 * Base class for the proposed layouts and components built from name/value pairs and kept in a
 * ProposedList, which holds each entry's parent and order. create picks the subclass from the id's
 * prefix and applies every pair through set. It gives order 0 and a null parent when those pairs
 * are missing, and then adds the entry to the list. Besides the id, an entry holds a type, a width
 * and a map of layout properties.
 */
package techne.layout;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import techne.StrLib;
import techne.XmlLib;
import techne.cronos.PadTela;
import techne.library.IKeyed;

public abstract class Proposed implements IKeyed<String>
{
    public static final String COMPONENTE_PREFIX = "_control_";
    public static final String LAYOUT_PREFIX = "_layout_";
    /**
     * Starts with LAYOUT_PREFIX, so create sends ids with either prefix to ProposedLayout.
     */
    public static final String LAYOUT_NEW_PREFIX = "_layout_new_";

    private String id;
    private String type;
    /**
     * Stays -1 until a "w" pair is applied.
     */
    private int width = -1;
    private Map<String, String> lprops = new HashMap<String, String>();

    /**
     * Maps the pair keys "id", "p" (parent id), "t" (type), "o" (order), "w" (width) and "a"
     * (layout properties). Any other key throws UnsupportedOperationException, and a non-numeric
     * "o" or "w" throws NumberFormatException.
     */
    protected void set(String jsProperty, String value, String encoding, ProposedList proposedList)
    {
        if("id".equals(jsProperty))
            this.id = value;
        else if("p".equals(jsProperty))
            proposedList.setParent(this, value);
        else if("t".equals(jsProperty))
            this.type = value;
        else if("o".equals(jsProperty))
            {
                int order = Integer.parseInt(value);
                proposedList.setOrder(this, order);
            }
        else if("w".equals(jsProperty))
            this.width = Integer.parseInt(value);
        else if("a".equals(jsProperty))
        {
            // Replaces the whole map, which is parsed from an &- and =-separated string and then
            // decoded with the given encoding.
            this.lprops = StrLib.mapFromStr(value, "&", "=");

            StrLib.urlDecodeMap(this.lprops, encoding);
        }
        else
            throw new UnsupportedOperationException();
    }

    public String toString(boolean includeProperties, PadTela padrao)
    {
        if(!includeProperties)
            return this.toString();
        else
            return String.format("%s -- %s",  this.toString(), StrLib.mapToStr(this.debugProperties(padrao), ": ", ", "));
    }

    /**
     * Gives id, type, width and lprops in that order. An unset width shows as "-1", and the
     * properties show as "[ k=v&k2=v2 ]", or "[]" when there are none.
     */
    public Map<String, String> debugProperties(PadTela padrao)
    {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

        map.put("id", this.id);
        map.put("type", this.type);
        map.put("width", Integer.toString(this.width));
        if(this.lprops.size() > 0)
            map.put("lprops", String.format("[ %s ]", StrLib.mapToStr(this.lprops, "=", "&")));
        else
            map.put("lprops", "[]");

        return map;
    }

    /**
     * Every entry whose parent equals the current id, or that has a null parent while this id is
     * still null, is moved under newId before the id changes. This keeps children attached.
     */
    public void setId(String newId, ProposedList proposedList)
    {
        for(Proposed p : proposedList)
        {
            if((this.id != null && this.id.equals(proposedList.getParent(p))) || (this.id == null && proposedList.getParent(p) == null))
                proposedList.setParent(p, newId);
        }

        this.id = newId;
    }

    /**
     * An id "_control_x" yields a ProposedComponente, while "_layout_7" or "_layout_new_7" yields
     * a ProposedLayout. A missing id throws IllegalArgumentException, and any other prefix throws
     * UnsupportedOperationException.
     */
    public static void create(Map<String, String> properties, String encoding, ProposedList proposedList)
    {
        if(!properties.containsKey("id"))
            throw new IllegalArgumentException("A propriedade id não foi informada");

        String id = properties.get("id");

        Proposed proposed;

        if(id.startsWith(Proposed.COMPONENTE_PREFIX))
            proposed = new ProposedComponente();
        else if(id.startsWith(Proposed.LAYOUT_PREFIX))
            proposed = new ProposedLayout();
        else
            throw new UnsupportedOperationException();

        // Define as propriedades do controle
        // ----------------------------------

        for(Map.Entry<String, String> entry : properties.entrySet())
            proposed.set(entry.getKey(), entry.getValue(), encoding, proposedList);

        // Define a ordem / parent padrão
        // -------------------------------

        if(!properties.containsKey("o"))
            proposedList.setOrder(proposed, 0);

        if(!properties.containsKey("p"))
            proposedList.setParent(proposed, null);

        // Only reached when every set call has succeeded.
        proposedList.add(proposed);
    }

    /**
     * Collects the "nome" and "valor" attributes of each propriedades/propriedade element into a
     * map sorted by name. A repeated name keeps the last value, and a missing attribute gives an
     * empty string, as DOM getAttribute does.
     */
    public static Map<String, String> getLayoutProperties(Element proposedLayout)
    {
        TreeMap<String, String> map = new TreeMap<String, String>();

        NodeList it = XmlLib.selectNodeList(proposedLayout, "propriedades/propriedade");

        int len = it.getLength();

        for(int i = 0; i < len; i++)
        {
            Element elemPropriedade = (Element)it.item(i);
            map.put(elemPropriedade.getAttribute("nome"), elemPropriedade.getAttribute("valor"));
        }

        return map;
    }

    protected Proposed() { }

    public String getId() { return this.id; }
    public void setId(String id) { this.id = id; }
    public String getType() { return this.type; }
    public void setType(String type) { this.type = type; }
    public int getWidth() { return this.width; }
    public Map<String, String> getLayoutProperties() { return this.lprops; }

    @Override
    public String getKey()
    {
        return this.id;
    }
}
