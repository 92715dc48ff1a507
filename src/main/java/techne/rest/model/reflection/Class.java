/*
 * Describes a class for XML output: its name, kind and modifiers as attributes, and its
 * annotations and package as child elements. Instances are filled through the setters. Lists of
 * them can be ordered by name with the nested comparator.
 */
package techne.rest.model.reflection;

import java.util.Comparator;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A java.lang.Class as the REST resources return it; inside this package the name shadows
 * java.lang.Class on purpose.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Class {
    @XmlAttribute
    private String name;
    /**
     * The kind from ReflectionWrapper.getClassType, e.g. "Class", "Interface", "Enum".
     */
    @XmlAttribute
    private String type;
    /**
     * Modifiers kept as one preformatted string, not as the int bit mask of
     * java.lang.reflect.Modifier.
     */
    @XmlAttribute
    private String modifiers;
    @XmlElement
    private List<Annotation> annotations;
    /**
     * Refers to the package type in this package, not java.lang.Package.
     */
    @XmlElement
    private Package pkg;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getModifiers() {
        return modifiers;
    }

    public void setModifiers(String modifiers) {
        this.modifiers = modifiers;
    }

    public List<Annotation> getAnnotations() {
        return annotations;
    }

    public void setAnnotations(List<Annotation> annotations) {
        this.annotations = annotations;
    }

    public Package getPkg() {
        return pkg;
    }

    public void setPkg(Package pkg) {
        this.pkg = pkg;
    }

    /**
     * Orders by name using String.compareTo, which compares UTF-16 code units, so "Zeta" sorts
     * before "alpha". A null name on either side throws NullPointerException.
     */
    public static class ClassComparator implements Comparator<Class> {
        @Override
        public int compare(Class o1, Class o2) {
            return o1.getName().compareTo(o2.getName());
        }
    }
}
