/*
 * Holds a description of one Java method as plain strings and flags, bound to XML through JAXB
 * field access, so every field except cls is written out: the scalar ones as attributes and the
 * annotation list as child elements. Builders fill it through the setters. Nothing here derives
 * one field from another, so each string or flag holds only what its setter was last given.
 * MethodComparator orders instances by name for sorted listings.
 */
package techne.rest.model.reflection;

import java.util.Comparator;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Because access is by field, each attribute takes its field's name, so renaming a field renames
 * it in the marshalled output even when the getter and setter keep their names. For example, the
 * setter setReturnTypeAList still writes an attribute named isReturnTypeAList.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Method {
    @XmlTransient
    private Class cls;
    @XmlAttribute
    private String name;
    @XmlAttribute
    private String signature;
    @XmlAttribute
    private String simpleSignature;
    /**
     * Primitive booleans default to false and are always written, so an unset flag appears as
     * false rather than being omitted.
     */
    @XmlAttribute
    private boolean varArgs;  
    /**
     * Modifiers are held as one string rather than the int flags of java.lang.reflect, so no bit
     * tests can be done on this value.
     */
    @XmlAttribute
    private String modifiers;
    @XmlAttribute
    private String returnType;
    @XmlAttribute
    private String genericReturnType;    
    @XmlAttribute
    private String simpleReturnType;
    @XmlAttribute
    private String returnTypeName;
    /**
     * Like the other type strings, these two are opaque here: the setters store whatever text they
     * are handed, and a null value leaves the attribute out of the output.
     */
    @XmlAttribute
    private String returnTypesWithEntityClass;
    @XmlAttribute
    private String returnTypesWithEntityClassSuperClass;
    @XmlAttribute
    private boolean isReturnTypeAList;
    @XmlAttribute
    private String parametersType;
    @XmlAttribute
    private String genericParametersType;
    @XmlAttribute
    private String simpleParametersType;
    @XmlAttribute
    private String exceptionsType;
    @XmlAttribute
    private String genericExceptionsType;
    @XmlAttribute
    private String simpleExceptionsType;            
    /**
     * The five flags from here on are independent booleans; nothing in this class stops more than
     * one of them from being true at once.
     */
    @XmlAttribute
    private boolean isFillMethodEntity;
    @XmlAttribute
    private boolean isFillMethodColumn;
    @XmlAttribute
    private boolean isInsertMethod;
    @XmlAttribute
    private boolean isUpdateMethod;
    @XmlAttribute
    private boolean isDeleteMethod;
    /**
     * Each entry is marshalled as a separate annotations child element; when the list is null no
     * such element is written.
     */
    @XmlElement
    private List<Annotation> annotations;    
    
    public String getReturnTypesWithEntityClassSuperClass() {
        return returnTypesWithEntityClassSuperClass;
    }
    
    public void setReturnTypesWithEntityClassSuperClass(String returnTypesWithEntityClassSuperClass) {
        this.returnTypesWithEntityClassSuperClass = returnTypesWithEntityClassSuperClass;
    }   
    
    public String getReturnTypesWithEntityClass() {
        return returnTypesWithEntityClass;
    }
    
    public void setReturnTypesWithEntityClass(String returnTypesWithEntityClass) {
        this.returnTypesWithEntityClass = returnTypesWithEntityClass;
    }       
    
    public Class getCls() {
        return cls;
    }       
    
    public void setCls(Class cls) {
        this.cls = cls;
    }
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSimpleSignature() {
        return simpleSignature;
    }

    public void setSimpleSignature(String simpleSignature) {
        this.simpleSignature = simpleSignature;
    }
    
    public boolean isVarArgs() {
        return varArgs;
    }

    public void setVarArgs(boolean varArgs) {
        this.varArgs = varArgs;
    }            
    
    public String getReturnType() {
        return returnType;
    }

    public void setReturnType(String returnType) {
        this.returnType = returnType;
    }
    
    public String getReturnTypeName() {
        return returnTypeName;
    }

    public void setReturnTypeName(String returnTypeName) {
        this.returnTypeName = returnTypeName;
    }
    
    public String getGenericReturnType() {
        return genericReturnType;
    }

    public void setGenericReturnType(String genericReturnType) {
        this.genericReturnType = genericReturnType;
    }
    
    public String getSimpleReturnType() {
        return simpleReturnType;
    }

    public void setSimpleReturnType(String simpleReturnType) {
        this.simpleReturnType = simpleReturnType;
    }        
    
    public String getParametersType() {
        return parametersType;
    }

    public void setParametersType(String parametersType) {
        this.parametersType = parametersType;
    }
    
    public String getGenericParametersType() {
        return genericParametersType;
    }

    public void setGenericParametersType(String genericParametersType) {
        this.genericParametersType = genericParametersType;
    }

    public String getExceptionsType() {
        return exceptionsType;
    }

    public void setExceptionsType(String exceptionsType) {
        this.exceptionsType = exceptionsType;
    }
    
    public String getGenericExceptionsType() {
        return genericExceptionsType;
    }

    public void setGenericExceptionsType(String genericExceptionsType) {
        this.genericExceptionsType = genericExceptionsType;
    }        

    public String getSimpleParametersType() {
        return simpleParametersType;
    }

    public void setSimpleParametersType(String simpleParametersType) {
        this.simpleParametersType = simpleParametersType;
    }

    public String getSimpleExceptionsType() {
        return simpleExceptionsType;
    }

    public void setSimpleExceptionsType(String simpleExceptionsType) {
        this.simpleExceptionsType = simpleExceptionsType;
    }                
    
    public boolean isFillMethodEntity() {
        return isFillMethodEntity;
    }

    public void setFillMethodEntity(boolean isFillMethodEntity) {
        this.isFillMethodEntity = isFillMethodEntity;
    }
    
    public boolean isFillMethodColumn() {
        return isFillMethodColumn;
    }

    public void setFillMethodColumn(boolean isFillMethodColumn) {
        this.isFillMethodColumn = isFillMethodColumn;
    }
    
    public boolean isInsertMethod() {
        return isInsertMethod;
    }

    public void setInsertMethod(boolean isInsertMethod) {
        this.isInsertMethod = isInsertMethod;
    }

    public boolean isUpdateMethod() {
        return isUpdateMethod;
    }

    public void setUpdateMethod(boolean isUpdateMethod) {
        this.isUpdateMethod = isUpdateMethod;
    }    
    
    public boolean isDeleteMethod() {
        return isDeleteMethod;
    }

    public void setDeleteMethod(boolean isDeleteMethod) {
        this.isDeleteMethod = isDeleteMethod;
    }    
    
    public boolean isReturnTypeAList() {
        return isReturnTypeAList;
    }
    
    public void setReturnTypeAList(boolean isReturnTypeAList) {
        this.isReturnTypeAList = isReturnTypeAList;
    }

    public String getModifiers() {
        return modifiers;
    }

    public void setModifiers(String modifiers) {
        this.modifiers = modifiers;
    } 

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this method's
     * marshalled output.
     */
    public List<Annotation> getAnnotations() {
        return annotations;
    }

    public void setAnnotations(List<Annotation> annotations) {
        this.annotations = annotations;
    }
    
    /**
     * Sorts by name using String.compareTo, which is case-sensitive and orders by UTF-16 code
     * units, so for example "Zeta" sorts before "alpha".
     */
    public static class MethodComparator implements Comparator<Method> {
        @Override
        public int compare(Method o1, Method o2) {
            // A null name on either side makes this throw NullPointerException, so every method
            // being sorted needs its name set first.
            return o1.getName().compareTo(o2.getName());
        }            
    }    
}
