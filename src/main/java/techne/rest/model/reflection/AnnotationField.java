/*
 * Holds one key/value pair of an annotation as two XML attributes; values are set only by the
 * two-argument constructor or, when unmarshalling, by JAXB through field access, since there are
 * no setters.
 */
package techne.rest.model.reflection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One member of an annotation, e.g. key "id" and value "clientes" for @FillMethodEntity(id="clientes").
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class AnnotationField {
    @XmlAttribute
    private String key;
    @XmlAttribute
    private String value;

    /**
     * JAXB needs this no-argument constructor to create instances when unmarshalling.
     */
    public AnnotationField() {
    }

    public AnnotationField(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
