/*
 * Holder that stores the given session references map itself as values, not a copy.
 */
package techne.format.ext.pojo;

import java.util.Map;

public class SessionReferencesConfig {
    public Map<String, Object> values;

    public void setValues(Map<String, Object> sessionReferences) {
        this.values = sessionReferences;
    }
}
