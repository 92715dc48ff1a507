/*
 * Describes a package for XML output as two attributes, name and version, set through setters. The
 * nested comparator sorts lists of these by name.
 */
package techne.rest.model.reflection;

import java.util.Comparator;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A java.lang.Package as the REST resources return it; inside this package the name shadows
 * java.lang.Package on purpose.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Package {
    @XmlAttribute
    private String name;
    @XmlAttribute
    private String version;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Case-sensitive name order by String.compareTo; a null name throws NullPointerException.
     */
    public static class PackageComparator implements Comparator<Package> {
        @Override
        public int compare(Package o1, Package o2) {
            return o1.getName().compareTo(o2.getName());
        }
    }
}
