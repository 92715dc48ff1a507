/*
 * Describes an annotation as XML: its type name is an attribute, and its parameters are a list of
 * AnnotationField elements. The nested comparator orders annotations by name.
 */
package techne.rest.model.reflection;

import java.util.Comparator;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Annotation {
    /**
     * The canonical name of the annotation type.
     */
    @XmlAttribute
    private String name;
    /**
     * A null list is left out of the XML, while an empty list produces no parameter elements.
     */
    @XmlElement
    private List<AnnotationField> parameters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<AnnotationField> getParameters() {
        return parameters;
    }

    public void setParameters(List<AnnotationField> parameters) {
        this.parameters = parameters;
    }

    /**
     * This comparator is case-sensitive, unlike the uppercasing name comparators of the db model.
     * An annotation with a null name makes compare throw a NullPointerException.
     */
    public static class AnnotationComparator implements Comparator<Annotation> {
        @Override
        public int compare(Annotation o1, Annotation o2) {
            return o1.getName().compareTo(o2.getName());
        }
    }
}
