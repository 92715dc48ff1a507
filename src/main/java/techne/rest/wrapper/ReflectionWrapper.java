/*
 * Turns JDK reflection objects (packages, classes, fields, methods, annotations) into the
 * serializable beans of techne.rest.model.reflection, and turns persistence annotations on entity
 * classes into techne.rest.model.db.Column rows. Every list wrapper maps each element through its
 * single-element wrapper and then sorts the result with the model's own comparator. Class, field
 * and method wrappers all embed their declared annotations, so wrapAnnotation and its string
 * parsing run for each of them. The column path goes wrapEntityClassToColumns, then
 * wrapAnnotationsToColumns, then wrapColumn, and takes SQL type names from javaTypeToSQl. The
 * class holds no state; all methods are static and independent of call order.
 */
package techne.rest.wrapper;

import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.Table;

import org.apache.commons.lang.ClassUtils;

import techne.cronos.annotation.DeleteMethod;
import techne.cronos.annotation.FillMethodColumn;
import techne.cronos.annotation.FillMethodEntity;
import techne.cronos.annotation.InsertMethod;
import techne.cronos.annotation.UpdateMethod;
import techne.data.mining.ReflectionMiner;
import techne.rest.model.db.Column;
import techne.rest.model.db.Schema;
import techne.rest.model.reflection.Annotation;
import techne.rest.model.reflection.AnnotationField;
import techne.rest.model.reflection.Field;
import techne.rest.model.reflection.Method;
import techne.rest.model.reflection.Package;

public class ReflectionWrapper {

  public static Package wrapPackage(java.lang.Package p) {
    Package model = new Package();
    model.setName(p.getName());
    // getImplementationVersion reads the package's manifest, so it is null for packages whose jar
    // declares no implementation version.
    model.setVersion(p.getImplementationVersion());
    return model;
  }

  public static List<Package> wrapPackages(List<java.lang.Package> pkgs) {
    List<Package> list = new ArrayList<Package>();
    for (java.lang.Package p : pkgs) {
      list.add(wrapPackage(p));
    }
    // The returned list is a new ArrayList, so sorting it leaves the caller's list untouched.
    Collections.sort(list, new Package.PackageComparator());
    return list;
  }

  /**
   * The order of checks matters because several predicates can hold at once. An annotation type is
   * also an interface, so it is reported as "Annotation" before the interface check is reached. A
   * nested enum is also a member class and is reported as "Enum". Labels are returned as written,
   * including "AnonimousClass".
   */
  public static String getClassType(java.lang.Class<?> c) {
    if (c.isAnnotation()) {
      return "Annotation";
    }
    if (c.isEnum()) {
      return "Enum";
    }
    if (c.isInterface()) {
      return "Interface";
    }
    if (c.isArray()) {
      return "Array";
    }
    if (c.isAnonymousClass()) {
      return "AnonimousClass";
    }
    if (c.isPrimitive()) {
      return "Primitive";
    }
    if (c.isMemberClass()) {
      return "MemberClass";
    }
    if (c.isSynthetic()) {
      return "Synthetic";
    }
    if (c.isLocalClass()) {
      return "LocalClass";
    }
    return "Class";
  }

  public static techne.rest.model.reflection.Class wrapClass(java.lang.Class<?> c) {
    techne.rest.model.reflection.Class model = new techne.rest.model.reflection.Class();
    model.setName(c.getName());
    model.setType(getClassType(c));
    model.setModifiers(Modifier.toString(c.getModifiers()));
    model.setAnnotations(wrapAnnotations(Arrays.asList(c.getDeclaredAnnotations())));
    // getPackage can return null, for example for primitives and array types, so the model then
    // gets no package instead of a NullPointerException.
    Package pkg = c.getPackage() == null ? null : wrapPackage(c.getPackage());
    model.setPkg(pkg);
    return model;
  }

  public static List<techne.rest.model.reflection.Class> wrapClasses(List<java.lang.Class<?>> cls) {
    List<techne.rest.model.reflection.Class> list = new ArrayList<techne.rest.model.reflection.Class>();
    for (java.lang.Class<?> c : cls) {
      list.add(wrapClass(c));
    }
    Collections.sort(list, new techne.rest.model.reflection.Class.ClassComparator());
    return list;
  }

  public static Field wrapField(java.lang.reflect.Field f) {
    Field model = new Field();
    model.setName(f.getName());
    techne.rest.model.reflection.Class cls = wrapClass(f.getDeclaringClass());
    model.setCls(cls);
    // Class.toString prefixes the kind, so a String field gives "class java.lang.String", an
    // interface gives "interface java.util.List", and a primitive gives just "int".
    model.setType(f.getType().toString());
    model.setModifiers(Modifier.toString(f.getModifiers()));
    model.setAnnotations(wrapAnnotations(Arrays.asList(f.getDeclaredAnnotations())));
    return model;
  }

  public static List<Field> wrapFields(List<java.lang.reflect.Field> flds) {
    List<Field> list = new ArrayList<Field>();

    for (java.lang.reflect.Field f : flds) {
      list.add(wrapField(f));
    }
    Collections.sort(list, new Field.FieldComparator());
    return list;
  }

  public static Method wrapMethod(java.lang.reflect.Method m) {
    Method model = new Method();
    model.setName(m.getName());
    model.setCls(wrapClass(m.getDeclaringClass()));
    model.setSignature(m.toString());
    model.setVarArgs(m.isVarArgs());
    model.setModifiers(Modifier.toString(m.getModifiers()));
    // String concatenation calls Class.toString, so this holds the prefixed form such as "class
    // java.util.List", unlike setSimpleReturnType, which gets "List".
    model.setReturnType("" + m.getReturnType());
    model.setGenericReturnType(m.getGenericReturnType().toString());
    model.setSimpleReturnType(m.getReturnType().getSimpleName());
    // This is true for List itself and for any subtype such as ArrayList, but false for other
    // collections such as Set.
    model.setReturnTypeAList(List.class.isAssignableFrom(m.getReturnType()));

    String simpleSignature = ReflectionMiner.getSimpleSignature(m.toString());
    model.setSimpleSignature(simpleSignature);

    // The chain below works only on the type arguments. For a method returning List<Customer>
    // where Customer carries @Entity, returnTypeName is "[class x.Customer]",
    // returnTypesWithEntityClass is "x.Customer", and the superclass list is "[class
    // java.lang.Object]". A non-generic return gives "[]" and empty results.
    Type[] returnTypes = getParameterizedTypesOfGenericReturn(m.getGenericReturnType());
    model.setReturnTypeName(Arrays.toString(returnTypes));
    List<Class<?>> returnTypesClasses = typesToClasses(returnTypes);

    List<Class<?>> returnTypesClassesWithEntityClass = extractClassesWithAnnotation(returnTypesClasses, Entity.class);
    model.setReturnTypesWithEntityClass(classListToString(returnTypesClassesWithEntityClass));

    List<String> returnTypesWithEntityClassSuperClass = new ArrayList<String>();
    for (Class<?> r : returnTypesClassesWithEntityClass) {
      returnTypesWithEntityClassSuperClass.add(r.getSuperclass().toString());
    }

    model.setReturnTypesWithEntityClassSuperClass(returnTypesWithEntityClassSuperClass.toString());

    model.setExceptionsType(classArrayToString(m.getExceptionTypes()));
    model.setGenericExceptionsType(typeArrayToString(m.getGenericExceptionTypes()));
    model.setSimpleExceptionsType(classArrayToStringSimple(m.getExceptionTypes()));
    model.setParametersType(classArrayToString(m.getParameterTypes()));
    model.setGenericParametersType(typeArrayToString(m.getGenericParameterTypes()));
    model.setSimpleParametersType(classArrayToStringSimple(m.getParameterTypes()));
    model.setAnnotations(wrapAnnotations(Arrays.asList(m.getDeclaredAnnotations())));

    model.setFillMethodEntity(m.getAnnotation(FillMethodEntity.class) != null);
    model.setFillMethodColumn(m.getAnnotation(FillMethodColumn.class) != null);
    model.setInsertMethod(m.getAnnotation(InsertMethod.class) != null);
    model.setUpdateMethod(m.getAnnotation(UpdateMethod.class) != null);
    model.setDeleteMethod(m.getAnnotation(DeleteMethod.class) != null);

    return model;
  }

  /**
   * Each entry is followed by a comma and the last comma is cut off, so {String.class, int.class}
   * gives "java.lang.String,int" and an empty array gives "".
   */
  public static String typeArrayToString(java.lang.reflect.Type[] types) {
    StringBuilder sb = new StringBuilder();
    for (java.lang.reflect.Type type : types) {
      sb.append(type.toString() + ",");
    }

    String s = sb.toString();
    s = s.endsWith(",") ? s.subSequence(0, s.length() - 1).toString() : s;
    return s;
  }

  /**
   * This works like classArrayToString but uses simple names, so the same input gives
   * "String,int". Nested classes lose their outer class name.
   */
  public static String classArrayToStringSimple(Class<?>[] classes) {
    StringBuilder sb = new StringBuilder();
    for (Class<?> cls : classes) {
      sb.append(cls.getSimpleName() + ",");
    }

    String s = sb.toString();
    s = s.endsWith(",") ? s.subSequence(0, s.length() - 1).toString() : s;
    return s;
  }

  public static String classArrayToString(Class<?>[] classes) {
    StringBuilder sb = new StringBuilder();
    for (Class<?> cls : classes) {
      sb.append(cls.getName() + ",");
    }

    String s = sb.toString();
    s = s.endsWith(",") ? s.subSequence(0, s.length() - 1).toString() : s;
    return s;
  }

  public static String classListToString(List<Class<?>> classes) {
    StringBuilder sb = new StringBuilder();
    for (Class<?> cls : classes) {
      sb.append(cls.getName() + ",");
    }

    String s = sb.toString();
    s = s.endsWith(",") ? s.subSequence(0, s.length() - 1).toString() : s;
    return s;
  }


  /**
   * Only directly parameterized types yield arguments. A raw List, a plain class or an array
   * return type gives a zero-length array, which downstream loops treat as no type arguments.
   */
  public static Type[] getParameterizedTypesOfGenericReturn(Type genericReturnType) {

    if (genericReturnType instanceof ParameterizedType) {
      ParameterizedType pt = (ParameterizedType) genericReturnType;
      return pt.getActualTypeArguments();
    }

    return new Type[0];
  }

  public static List<Class<?>> typesToClasses(Type[] types) {
    List<Class<?>> list = new ArrayList<Class<?>>();
    if (types != null) {
      for (Type type : types) {

        // The class name is recovered from toString by removing the "class " or "interface "
        // prefix. Wildcards such as "?", type variables such as "T" and nested generics such as
        // "java.util.List<x.A>" are not loadable names, so Class.forName fails and they are
        // silently left out of the list.
        String className = type.toString();
        className = className.replace("class ", "").replace("interface ", "");
        try {
          Class<?> c = Class.forName(className);
          list.add(c);
        } catch (ClassNotFoundException ex) {
        }
      }
    }
    return list;
  }

  public static List<Class<?>> extractClassesWithAnnotation(List<Class<?>> classes, Class< ?> annotationClass) {

    List<Class<?>> list = new ArrayList<Class<?>>();
    for (Class<?> c : classes) {
      // The raw cast lets a plain Class<?> be passed where isAnnotationPresent expects an
      // annotation type.
      if (c.isAnnotationPresent((Class) annotationClass)) {
        list.add(c);
      }
    }
    return list;
  }

  public static List<Method> wrapMethods(List<java.lang.reflect.Method> mtds) {
    List<Method> list = new ArrayList<Method>();

    for (java.lang.reflect.Method m : mtds) {
      list.add(wrapMethod(m));
    }
    Collections.sort(list, new Method.MethodComparator());
    return list;
  }

  public static Annotation wrapAnnotation(java.lang.annotation.Annotation annotation) {
    Annotation model = new Annotation();
    model.setName(annotation.annotationType().getCanonicalName());
    model.setParameters(annotationToList(annotation));
    return model;
  }

  public static List<AnnotationField> annotationToList(java.lang.annotation.Annotation annotation) {
    List<AnnotationField> list = new ArrayList<AnnotationField>();
    String aName = annotation.annotationType().getCanonicalName();
    // Parses annotation.toString() instead of reading members: the "@Name(" prefix and every ")"
    // are stripped and the rest is split on commas. For "@a.Foo(x=1, y=2)" this yields keys
    // "x","y" and values "1","2"; the key is trimmed, the value is not. From JDK 9 on, toString
    // quotes String and char values (id="a", c='b'); the quotes are taken off so that values read
    // as in the unquoted older form.
    String params = annotation.toString().replace("@" + aName + "(", "").replace(")", "");
    // When there is no comma the whole string is one pair. An annotation with no members leaves a
    // string without "=", so it yields an empty list. A value that itself contains a comma or ")"
    // is cut up by the replace and split above, and any piece without "=" is dropped.
    String[] lkv = params.indexOf(',') > -1 ? params.split(",") : new String[]{params};
    for (String sKeyValue : lkv) {
      if (sKeyValue.indexOf('=') > -1) {
        String key = sKeyValue.substring(0, sKeyValue.indexOf('=')).trim();
        // The key ends at the first "=" but the value starts after the last one, so "a=b=c" gives
        // key "a" and value "c".
        String val = sKeyValue.substring(sKeyValue.lastIndexOf('=') + 1);
        // Quotes are removed only when the value is at least two characters long and starts and
        // ends with the same quote character, so "\"x\"" becomes "x", while a lone quote or
        // mismatched quotes are kept as they are.
        if (val.length() > 1 && (val.startsWith("\"") || val.startsWith("'")) && val.endsWith(val.substring(0, 1))) {
          val = val.substring(1, val.length() - 1);
        }
        list.add(new AnnotationField(key, val));
      }
    }
    return list;
  }

  public static List<Annotation> wrapAnnotations(List<java.lang.annotation.Annotation> annotations) {
    List<Annotation> list = new ArrayList<Annotation>();
    for (java.lang.annotation.Annotation annotation : annotations) {
      list.add(wrapAnnotation(annotation));
    }
    Collections.sort(list, new Annotation.AnnotationComparator());
    return list;
  }

  public static List<Column> wrapAnnotationsToColumns(List<java.lang.annotation.Annotation> annotations) {
    List<Column> list = new ArrayList<Column>();
    // Positions count up across every column produced, starting at 0. Annotations that are neither
    // columns nor FillMethodColumn are skipped without using up a number. For example, @Column
    // followed by @FillMethodColumn(columns={a,b}) gives positions 0, 1 and 2.
    int ordinalPosition = 0;
    for (java.lang.annotation.Annotation annotation : annotations) {

      // An annotation type has no subtypes, so isAssignableFrom here works as an equality check on
      // the annotation type.
      if (annotation.annotationType().isAssignableFrom(javax.persistence.Column.class)
              || annotation.annotationType().isAssignableFrom(JoinColumn.class)) {

        list.add(wrapColumn(annotation, ordinalPosition++));
      } else if (annotation.annotationType().isAssignableFrom(FillMethodColumn.class)) {
        FillMethodColumn fc = (FillMethodColumn) annotation;
        for (techne.cronos.annotation.Column c : fc.columns()) {

          list.add(wrapColumn(c, ordinalPosition++));
        }
      }
    }
    return list;
  }

  public static Column wrapColumn(java.lang.annotation.Annotation annotation, int ordinalPosition) {
    Column model = new Column();

    // Each branch fills only what its annotation offers. The javax Column maps length to column
    // size and precision to decimal digits, JoinColumn sets no size at all, and only the cronos
    // Column supplies a SQL type ordinal and name. Any other annotation yields a Column with just
    // its ordinal position.
    if (annotation.annotationType().isAssignableFrom(javax.persistence.Column.class)) {
      javax.persistence.Column c = (javax.persistence.Column) annotation;
      model.setName(c.name());
      model.setLabel(c.name());
      model.setNullable(c.nullable());

      model.setColumnSize(c.length());
      model.setColumnSize(c.length());
      model.setDecimalDigits(c.precision());
      // For the persistence annotations the comment is the annotation's toString, whereas the
      // cronos branch uses its own comment member.
      model.setComment(annotation.toString());
    } else if (annotation.annotationType().isAssignableFrom(JoinColumn.class)) {
      JoinColumn c = (JoinColumn) annotation;
      model.setName(c.name());
      model.setLabel(c.name());
      model.setNullable(c.nullable());
      model.setComment(annotation.toString());
    } else if (annotation.annotationType().isAssignableFrom(techne.cronos.annotation.Column.class)) {
      techne.cronos.annotation.Column c = (techne.cronos.annotation.Column) annotation;
      model.setName(c.name());
      model.setLabel(c.name());
      model.setNullable(c.nullable());
      model.setType(c.type().ordinal());
      model.setTypeName(c.type().name());
      model.setColumnSize(c.length());
      model.setDecimalDigits(c.precision());
      model.setComment(c.comment());
    }
    model.setOrdinalPosition(ordinalPosition);
    return model;
  }

  public static List<Column> wrapEntityClassToColumns(Class<?> entityClassName) {
    List<Column> list = new ArrayList<Column>();

    // getAnnotation returns null when the class has no @Table, so the columns then get no
    // table.
    Table entityTable = entityClassName.getAnnotation(Table.class);
    List<java.lang.reflect.Field> fields = ReflectionMiner.getFields(entityClassName);

    for (java.lang.reflect.Field field : fields) {
      List<Column> cols = wrapAnnotationsToColumns(Arrays.asList(field.getAnnotations()));
      if (!cols.isEmpty()) {
        // Only the first column of a field is tied to that field. Its annotation name is replaced
        // by the Java field name, its comment becomes the Java type string, and its SQL type comes
        // from the field type. Any further columns, such as those expanded from FillMethodColumn,
        // keep what wrapColumn gave them and are added as they are.
        Column col = cols.get(0);
        col.setName(field.getName());
        col.setTypeName(javaTypeToSQl(field.getType()));
        col.setComment(field.getType().toString());
        if (entityTable != null) {
        Schema s = new Schema();
        // The @Table schema value is stored as the Schema's catalog; no other schema property is
        // set.
        s.setCatalog(entityTable.schema());
        techne.rest.model.db.Table t = new techne.rest.model.db.Table();
        t.setSchema(s);
        t.setName(entityTable.name());
        col.setTable(t);
        }

      }
      list.addAll(cols);
    }

    // Getter-style columns are added after all field columns. Each one starts at ordinal 0, keeps
    // the name given in the annotation, gets no table and takes its SQL type from the method's
    // return type.
    List<java.lang.reflect.Method> methodsWithCollumnAnnotation =
            ReflectionMiner.getMethodsWithAnnotation(entityClassName, javax.persistence.Column.class);
    for (java.lang.reflect.Method m : methodsWithCollumnAnnotation) {

      Class<?> returnType = m.getReturnType();
      javax.persistence.Column colAnnotation = m.getAnnotation(javax.persistence.Column.class);
      if (colAnnotation != null) {

        Column col = wrapColumn(colAnnotation, 0);
        col.setTypeName(javaTypeToSQl(returnType));
        list.add(col);

      }

    }

    return list;
  }
  
  /**
   * Checks run top to bottom and the first match wins. isAssignableFrom also matches supertypes,
   * so a field typed Number or Object gives "BIGINT". A primitive such as long is checked as its
   * wrapper.
   */
  public static String javaTypeToSQl(Class<?> type) {
    // Mapping a primitive to its wrapper first means long and Long follow the same path. Because
    // an interface type also matches, a field declared as Comparable or Serializable is assignable
    // from BigInteger and so gives "BIGINT".
    type = ClassUtils.primitiveToWrapper(type);
    if(type.isAssignableFrom(BigInteger.class))
      return "BIGINT";
    if(type.isAssignableFrom(Long.class))
      return "BIGINT";
    if(type.isAssignableFrom(Boolean.class))
      return "BIT";
    if(type.isAssignableFrom(BigDecimal.class))
      return "DECIMAL";
    if(type.isAssignableFrom(Double.class))
      return "DOUBLE";
    // Date is java.sql.Date here. A java.util.Date field matches it because java.sql.Date is a
    // subclass, so such a field gives "DATE", not "TIMESTAMP".
    if(type.isAssignableFrom(Date.class))
      return "DATE";
    if(type.isAssignableFrom(Integer.class))
      return "INTEGER";
    if(type.isAssignableFrom(Timestamp.class))
      return "TIMESTAMP";
    if(type.isAssignableFrom(Time.class))
      return "TIME";
    if(type.isAssignableFrom(byte[].class))
      return "BINARY";
    if(type.isAssignableFrom(Blob.class))
      return "BLOB";
    if(type.isAssignableFrom(Clob.class))
      return "CLOB";
    
    // Every type not matched above falls through to VARCHAR, including String, Float, Short,
    // Character and enums.
    return "VARCHAR";
  }
}
