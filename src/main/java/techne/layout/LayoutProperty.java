/*
 * Loads the layout properties listed in the ExtLayout.properties resource beside this class, once,
 * when the class is initialized, and groups them by layout type in the static All map. Each key is
 * split into a layout type and a property name, and each value into a data type, a default value
 * and a Techne default value. An IOException while reading makes initialization fail with a
 * RuntimeException, and a malformed entry stops it with an IllegalStateException.
 */
package techne.layout;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import techne.IndexedList;
import techne.library.IKeyed;

public class LayoutProperty implements IKeyed<String>, Comparable<LayoutProperty>
{
    public static final String LAYOUT_PROPERTIES_FILE = "ExtLayout.properties";

    private String nome;
    private String layoutTipo;
    private String dataType;
    private String defaultValue;
    private String techneDefaultValue;

    /**
     * Keyed by layout type. Each list holds that type's properties, keyed by name through getKey.
     * printClasses reads this map.
     */
    public static final Map<String, IndexedList<String, LayoutProperty>> All;

    static
    {
        try(InputStream stream = LayoutProperty.class.getResourceAsStream(LAYOUT_PROPERTIES_FILE))
        {
            All = read(stream);
        }
        catch(IOException ioe)
        {
            throw new RuntimeException(ioe);
        }
    }

    /**
     * For example, name "border" with default "1" prints as "border(def:1)". Without a default,
     * only the name is printed.
     */
    @Override public String toString()
    {
        if(this.defaultValue != null)
            return this.nome + "(def:" + this.defaultValue + ")";
        else
            return this.nome;
    }

    public String getNome() { return this.nome; }
    public String getLayoutTipo() { return this.layoutTipo; }
    public String getDataType() { return this.dataType; }
    public String getDefaultValue() { return this.defaultValue; }
    public String getTechneDefaultValue() { return this.techneDefaultValue;   }

    @Override public String getKey()
    {
        return getNome();
    }

    /**
     * Example: key "TAB.border" with value "int,,1" gives type "TAB", name "border", data type
     * "int", no default and Techne default "1".
     */
    private static Map<String, IndexedList<String, LayoutProperty>> read(InputStream stream) throws IOException
    {
        Map<String, IndexedList<String, LayoutProperty>> map = new HashMap<String, IndexedList<String, LayoutProperty>>();
        Properties properties = new Properties();

        properties.load(stream);

        for(Map.Entry<Object, Object> e : properties.entrySet())
        {
            String propertyName = (String)e.getKey();
            String propertyValue = (String)e.getValue();

            // The split uses the last dot, so "A.B.c" gives type "A.B" and name "c". A key with no
            // dot is rejected.
            int dotIndex = propertyName.lastIndexOf('.');
            if(dotIndex < 0) throw new IllegalStateException();

            String layoutTipo = propertyName.substring(0, dotIndex);
            String nome = propertyName.substring(dotIndex + 1);

            int firstComma = propertyValue.indexOf(',');
            if(firstComma < 0) throw new IllegalStateException();

            // The value needs at least two commas. Anything after the second comma, further commas
            // included, becomes the Techne default.
            int secondComma = propertyValue.indexOf(',', firstComma + 1);
            if(secondComma < 0) throw new IllegalStateException();

            // Valor no formato: <dataType>,<defaultValue>,<techneDefaultValue>
            // ----------------------------------------------------------------------------

            String dataType = propertyValue.substring(0, firstComma);
            String defaultValue = propertyValue.substring(firstComma + 1, secondComma);
            String techneDefaultValue = propertyValue.substring(secondComma + 1);

            LayoutProperty layoutProperty = new LayoutProperty();
            layoutProperty.layoutTipo = layoutTipo;
            layoutProperty.nome = nome;
            layoutProperty.dataType = dataType;
            // Empty fields become null, so a value such as "int,," leaves both defaults null.
            layoutProperty.defaultValue = "".equals(defaultValue) ? null : defaultValue;
            layoutProperty.techneDefaultValue = "".equals(techneDefaultValue) ? null : techneDefaultValue;

            IndexedList<String, LayoutProperty> layoutProperties = map.get(layoutTipo);

            if(layoutProperties == null)
            {
                layoutProperties = new IndexedList<String, LayoutProperty>();
                map.put(layoutTipo, layoutProperties);
            }

            // Properties keys are unique, so each type and name pair is added once.
            layoutProperties.add(layoutProperty);
        }

        return map;
    }

    /**
     * Compares by name only, so properties of different types with the same name compare as equal.
     */
    @Override public int compareTo(LayoutProperty other)
    {
        return this.nome.compareTo(other.nome);
    }

}
