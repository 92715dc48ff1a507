/*
 * Defines the contract for copying component properties into a string attribute map, and the field
 * types that decide how each value is written.
 */
package techne.format.ext;

import java.util.Map;

import techne.control.base.Componente;

public interface IAttributeMapper {
    
    enum FieldType {
        STRING, BOOLEAN, SCALAR;
    }
    
    void map(Componente from, Map<String, String> to);
}
