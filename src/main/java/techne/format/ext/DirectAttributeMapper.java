/*
 * Copies one named property of a component into a string attribute map, writing it as a quoted
 * string, as a "true"/"false" literal, or as the raw value, according to the field type given at
 * construction. map reads the property and skips missing or empty values, then commit does the
 * type-specific write. lowerValue and the three-argument constructor change how strings and
 * booleans are written. The static helpers do similar copies from a Controle, optionally under a
 * different target key.
 */
package techne.format.ext;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import techne.StrLib;
import techne.control.base.Componente;
import techne.control.base.Controle;

public class DirectAttributeMapper implements IAttributeMapper {
    private static Logger logger = LoggerFactory.getLogger(DirectAttributeMapper.class.getName());
    
    /**
     * Name of the property read from the component, and also the key written into the target map
     * by map.
     */
    protected String nome;
    protected FieldType type;
    /**
     * When true, the BOOLEAN output is flipped, so a "yes" value is written as "false".
     */
    protected boolean invertIfBool = false;
    protected boolean isLower = false;
    
    public DirectAttributeMapper(FieldType type, String nome) {
        logger.info("Constructor: ("+type.toString()+") "+nome);
        this.type = type;
        this.nome = nome;
    }
    
    public DirectAttributeMapper(FieldType type, String nome, boolean invertIfBool) {
        logger.info("Constructor: ("+type.toString()+") "+nome+" - "+(invertIfBool ? "inverting boolean value" : "preserving boolean value"));
        this.type = type;
        this.nome = nome;
        this.invertIfBool = invertIfBool;
    }
    
    /**
     * Affects only STRING fields. It returns this so it can be chained right after construction,
     * e.g. new DirectAttributeMapper(FieldType.STRING, "x").lowerValue().
     */
    public IAttributeMapper lowerValue() {
        isLower = true;
        return this;
    }
    
    @Override
    public void map(Componente from, Map<String, String> to) {
        String value = from.getPropriedade(nome);
        // Null or empty values write nothing, so the key stays absent from the map instead of
        // being set to an empty value.
        if (value != null && value.length() > 0) {
            commit(to, nome, value);
        }
    }
    
    protected void commit(Map<String, String> to, String name, String value) {
        switch (type) {
            case STRING:
                if (isLower) {
                    Ext4Attributes.putAttributeQuoted(to, name, value.toLowerCase());
                } else {
                    Ext4Attributes.putAttributeQuoted(to, name, value);
                }
                break;
            case BOOLEAN:
                // Only "s" or "true", in any letter case, count as true. Any other text, e.g. "N"
                // or "1", counts as false.
                if (invertIfBool) {
                    // Example with inversion: "S" becomes "false" and "N" becomes "true".
                    to.put(name, "s".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value) ? "false" : "true");
                } else {
                    to.put(name, "s".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value) ? "true" : "false");
                }
                break;
            case SCALAR:
                // Written without quotes, so the value goes out as it is (e.g. a number).
                to.put(name, value);
                break;
        }
    }
    
    public static void putAttribute(Controle from, Map<String, String> attributes, String nome) {
        putAttribute(from, attributes, nome, nome);
    }
    
    /**
     * Unlike map, only null is skipped here, so an empty property is still written as a quoted
     * empty value.
     */
    public static void putAttribute(Controle from, Map<String, String> attributes, String fromNome, String toNome) {
        String propriedade = from.getPropriedade(fromNome);
        if (propriedade != null) {
            putAttributeQuoted(attributes, toNome, propriedade);
        }
    }
    
    public static void putAttributeBoolean(Controle from, Map<String, String> attributes, String nome) {
        putAttributeBoolean(from, attributes, nome, nome);
    }
    
    public static void putAttributeBoolean(Controle from, Map<String, String> attributes, String fromNome, String toNome) {
        String propriedade = from.getPropriedade(fromNome);
        // Both null and empty values are skipped. Any other text maps to "true" only for "s" or
        // "true", ignoring letter case.
        if (propriedade != null && !"".equals(propriedade)) {
            attributes.put(toNome, propriedade.equalsIgnoreCase("s") || propriedade.equalsIgnoreCase("true") ? "true" : "false");
        }
    }
    
    public static void putAttributeQuoted(Map<String, String> attributes, String key, String value) {
        attributes.put(key, StrLib.quoteString(value, true));
    }
}
