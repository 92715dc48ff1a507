/*
 * Copies one component property into a JSON object that is kept as a string under a target key of
 * an attribute map, so several mappers sharing the same toNome build up one JSON object entry by
 * entry. map reads the property and skips null or empty values; commit parses any JSON already
 * stored, adds the entry under key in the form given by type, and writes the serialized object
 * back.
 */
package techne.format.ext;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import techne.control.base.Componente;

public class JsonAttributeMapper implements IAttributeMapper {

    private static Logger logger = LoggerFactory.getLogger(JsonAttributeMapper.class.getName());
    protected FieldType type;
    protected String fromNome;
    protected String toNome;
    protected String key;

    public JsonAttributeMapper(FieldType type, String fromNome, String toNome, String key) {
        logger.info("Constructor: (" + type.toString() + ") " + fromNome);
        this.type = type;
        this.fromNome = fromNome;
        this.toNome = toNome;
        this.key = key;
    }

    public void map(Componente from, Map<String, String> to) {
        String value = from.getPropriedade(fromNome);
        if ((value == null) || (value.length() == 0)) {
            return;
        }

        try {
            // A JSONException is dropped here; since the map is only written at the end of commit,
            // the earlier map content is then left as it was.
            commit(to, toNome, key, value);
        } catch (JSONException e) {
        }
    }

    protected void commit(Map<String, String> to, String toNome, String key, String value) throws JSONException {
        String currentJson = to.get(toNome);
        JSONObject s;
        if ((currentJson != null) && (currentJson.length() > 0)) {
            s = new JSONObject(new JSONTokener(currentJson));
        } else {
            s = new JSONObject();
        }

        switch (type) {
            case BOOLEAN: {
                // Only "s" or "true" in any letter case give true, e.g. "S" gives true and "N" or
                // "1" give false.
                s.put(key, ("s".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value)));
                break;
            }
            case SCALAR: {
                s.put(key, Long.valueOf(value));
                break;
            }
            case STRING: {
                s.put(key, value);
                break;
            }
        }
        // Replaces the previous string, so the stored JSON always holds every entry added so far.
        to.put(toNome, s.toString());
    }
}
