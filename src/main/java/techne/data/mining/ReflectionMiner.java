/*
 * Finds packages, classes, methods, fields and annotations by reflection, starting from the
 * package names in Globals.WIZARD_SERVICE_PACKAGES. getClassesByPackage drives class discovery. It
 * scans the context class loader's resource directory for the package and each repository URL that
 * ClassLoaderLib reports for that loader. It walks directories recursively, reads jar entries, and
 * loads every .class it finds with Class.forName. Package lookup, annotation filters and
 * signature-based method lookup are built on those lists. A static initializer passes the context
 * class loader to ClassLoaderLib.loadRepository once, when the class is initialized, so repository
 * URLs are set up before any method runs.
 */
package techne.data.mining;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import javax.persistence.Entity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

import techne.ClassLoaderLib;
import techne.Globals;
import techne.rest.wrapper.ReflectionWrapper;

public class ReflectionMiner {

	private static Logger LOGGER = LoggerFactory.getLogger(ReflectionMiner.class.getName());
	/**
	 * Scan messages are logged at info level but tagged with this marker, so logging configuration
	 * can filter them by marker.
	 */
	private static final Marker FINEST = MarkerFactory.getMarker("FINEST");


	static { //Carrega o classLoader
		// The loader used is the context loader of whichever thread first triggers initialization
		// of this class.
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		ClassLoaderLib.loadRepository(classLoader);
	}


	//Paginas de packages

	public static List<Package> getPackagesByContextXML() throws IOException {

		// Names whose scan finds no classes give null and are left out, so the list can be shorter
		// than the configured names.
		List<Package> list = new ArrayList<Package>();
		for(String pkgName:Globals.WIZARD_SERVICE_PACKAGES){
			Package p = getPackageIfExists(pkgName);
			if(p!=null)
				list.add(p);
		}
		return list;
	}

	//Todas as classes de um package

	public static List<Class<?>> getAllClassesFromPackages(List<Package> pkgs) throws ClassNotFoundException, IOException{
		List<Class<?>> list = new ArrayList<Class<?>>();

		// Results are concatenated without removing duplicates, so a class found through more than
		// one source appears more than once.
		for(Package pkg:pkgs)
			list.addAll( getClassesByPackage(pkg) );

		return list;
	}

	// Todas as classes

	public static List<Class<?>> getAllClassesOnPackagesDefinedInContextXML() throws ClassNotFoundException, IOException{
		return getAllClassesFromPackages(getPackagesByContextXML());
	}


	//Com annotation

	public static List<Class<?>> getClassesWithAnnotation(String sAnnotationClass) throws ClassNotFoundException, IOException{
		Class<?> annotationClass = loadClass( sAnnotationClass );
		return getClassesWithAnnotation( annotationClass );
	}

	public static List<Class<?>> getClassesWithAnnotation(Class<?> annotationClass) throws ClassNotFoundException, IOException{
		List<Class<?>> list = new ArrayList<Class<?>>();

		for(Package pkg:getPackagesByContextXML() )
			list.addAll( getClassesWithAnnotation(pkg,annotationClass) );

		// The set drops duplicates, which can come from nested packages or from a class seen both
		// in the resource directory and in a repository URL. As a result, the returned order is
		// not defined.
		Set<Class<?>> tmp = new HashSet<Class<?>>(list);
		return new ArrayList<Class<?>>(tmp);
	}


	public static class PackageComparator implements Comparator<Package>, Serializable {
		private static final long serialVersionUID = -4805629157379350409L;
		@Override
		public int compare(Package p1, Package p2) {
			// Sorts packages alphabetically by full name; it is Serializable so that collections
			// sorted with it can be serialized.
			return p1.getName().compareTo(p2.getName());
		}

	}

	// Iniciais

	public static Package getPackageIfExists(String packageName){
		Package p = null;
		try {
			// Classes are scanned before asking for the Package object; a name with no classes
			// found returns null.
			List<Class<?>> classesInPackage = getClassesByPackage(packageName);
			if(classesInPackage.size()<=0)
				return null;
			p=Package.getPackage(packageName);
		} catch (ClassNotFoundException e) {
			// Both checked exceptions are wrapped as RuntimeException, so this method declares
			// none.
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return p;
	}

	public static List<Package> getPackages(){
		// Package.getPackages returns only packages already defined by the caller's class loader
		// and its ancestors; Arrays.asList gives a fixed-size list over the sorted array.
		Package[] packages = Package.getPackages();
		Arrays.sort(packages, new PackageComparator());
		return Arrays.asList(packages);
	}



	// CLASS
	public static Class<?> loadClass(String className) throws ClassNotFoundException  {
		// Class.forName initializes the class and resolves it through the loader that defined
		// ReflectionMiner, not the context loader.
		return Class.forName(className);
	}

	// TODAS AS CLASSES POR PACKAGE

	public static List<Class<?>> getClassesByPackage(final Package pkg) throws ClassNotFoundException, IOException{
		return getClassesByPackage(pkg.getName());
	}

	public static List<Class<?>> getClassesByPackage(final String packageName) throws ClassNotFoundException, IOException{
		ArrayList<Class<?>> classes = new ArrayList<Class<?>>();

		if(packageName==null)
			return classes;

		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

		// Dots become slashes to form a resource path, e.g. "a.b" becomes "a/b".
		String path = packageName.replace('.', '/');
		URL resource = classLoader.getResource(path);
		if (resource != null) {
			// Only a resource that resolves to a filesystem directory is scanned here; jars are
			// handled through the repository URLs below.
			File directory = new File(resource.getFile());
			if (directory.isDirectory() ){
				classes.addAll( getClassesOnDirectoryByPackageName( directory,packageName ));
			}
		}

		// No check prevents scanning the same directory twice if the resource directory is also a
		// repository URL.
		List<URL> urls = ClassLoaderLib.getRepositoryURLs(classLoader);


		for(URL url  : urls ){
			File file = new File( url.getFile() );
			if(file.isDirectory()){
				classes.addAll( getClassesOnDirectoryByPackageName( file,packageName ));
			} else if(file.isFile() && file.getName().endsWith(".jar")) {
				classes.addAll( getClassesOnJarByPackageName( file.getAbsolutePath(),packageName ));
			}
		}

		return classes;
	}

	public static List<Class<?>> getClassesOnJarByPackageName(String jarName,String packageName){
		ArrayList<Class<?>> classes = new ArrayList<Class<?>>();
		// Entries are matched by name prefix, so subpackages and packages whose name merely starts
		// with the same text, such as "a/bc" for "a/b", are included.
		packageName 				= packageName.replaceAll("\\.", "/");

		LOGGER.info(FINEST, String.format("Buscando por %s em biblioteca %s.%n", packageName,jarName));
		try(FileInputStream fis = new FileInputStream(jarName);	JarInputStream jarFile = new JarInputStream(fis) ){
			JarEntry jarEntry;

			while(true) {
				jarEntry=jarFile.getNextJarEntry();
				if(jarEntry == null)
					break;
				if( jarEntry.getName().startsWith(packageName) && jarEntry.getName().endsWith(".class")) {
					// "a/b/C.class" becomes "a.b.C.class", and removing ".class" below gives
					// "a.b.C".
					String jarEntryClass = jarEntry.getName().replaceAll("/", "\\.");
					LOGGER.info(FINEST, String.format("%s encontrado.%n",jarEntryClass));
					classes.add(loadClass(jarEntryClass.replace(".class", "")));
				}
			}
		} catch (ClassNotFoundException | IOException e) {
			// The catch is outside the loop, so the first class that fails to load ends the jar
			// scan and the classes found so far are returned.
			e.printStackTrace();
		}
		return classes;

	}

	private static List<Class<?>> getClassesOnDirectoryByPackageName(File directory, String packageName){
		List<Class<?>> classes = new ArrayList<Class<?>>();
		if (!directory.exists())
			return classes;

		File[] files = directory.listFiles();
		for (File file : files) {
			if (file.isDirectory()) {
				// Recursion appends the subdirectory name, so classes in "dir/sub" are loaded as
				// packageName.sub.X.
				classes.addAll(  getClassesOnDirectoryByPackageName( file ,packageName + "." + file.getName() ));
			} else if (file.getName().endsWith(".class")) {
				try {
					// Six characters are cut for ".class", so "Outer$Inner.class" becomes
					// "Outer$Inner", which Class.forName accepts; classes that fail to load are
					// skipped silently.
					classes.add(Class.forName( packageName + '.' + file.getName().substring(0, file.getName().length() - 6)));
				} catch (ClassNotFoundException e) {
				}
			}
		}
		return classes;
	}

	@SuppressWarnings("unchecked")
	public static List<Class<?>> getClassesWithAnnotation(Package pkg, Class<?> annotationClass) throws ClassNotFoundException, IOException{
		List<Class<?>> list = new ArrayList<Class<?>>();
		// isAnnotationPresent sees only annotations retained at runtime, so annotations with other
		// retention never match.
		for(Class<?> c: getClassesByPackage(pkg) )
			if( c.isAnnotationPresent( ((Class<Annotation>)annotationClass) ))
				list.add(c);
		return list;
	}

	public static List<Class<?>> getClassesWithAnnotation(String spkg, String sannotationClass) throws ClassNotFoundException, IOException{
		Package pkg									= getPackageIfExists(spkg);
		Class<?> annotationClass					= loadClass(sannotationClass);

		return getClassesWithAnnotation(pkg, annotationClass);
	}

	//METHOD

	public static List<Method> getMethodsWithAnnotation(String className, String annotationClassName) throws ClassNotFoundException{
		Class<?> cls 				= loadClass(className);
		Class<?> annotationClass 	= loadClass(annotationClassName);

		return getMethodsWithAnnotation(cls, annotationClass);
	}

	@SuppressWarnings("unchecked")
	public static List<Method> getMethodsWithAnnotation(Class<?> className, Class<?> annotationClass){
		List<Method> list = new ArrayList<Method>();
		// Only methods declared directly on the class are checked; inherited ones are not.
		for(Method m:getMethods(className))
			if( m.isAnnotationPresent( ((Class<Annotation>)annotationClass) ))
				list.add(m);
		return list;
	}

	public static List<Method> getMethods(String sCls) throws ClassNotFoundException{
		Class<?> cls=loadClass(sCls);
		return getMethods(cls);
	}

	public static List<Method> getMethods(Class<?> cls){
		List<Method> list 		= new ArrayList<Method>();
		// getDeclaredMethods includes private methods and excludes inherited ones, in no
		// guaranteed order.
		for(Method m:cls.getDeclaredMethods())
			list.add(m);
		return list;
	}

	public static Method getMethod(Class<?> cls, String sMethod, Class<?>[] parameterTypes) throws NoSuchMethodException, SecurityException{
		return cls.getDeclaredMethod(sMethod, parameterTypes);
	}




	//FIELDS

	public static List<Field> getFields(String className) throws ClassNotFoundException{
		Class<?> cls=loadClass(className);
		return getFields(cls);
	}

	public static List<Field> getFields(Class<?> cls){
		List<Field> list 		= new ArrayList<Field>();
		// Declared fields of any visibility are included, and inherited fields are not.
		for(Field f:cls.getDeclaredFields())
			list.add(f);
		return list;
	}

	@SuppressWarnings("unchecked")
	public static List<Field> getFieldsWithAnnotation(Class<?> cls, Class<?> annotationClass){
		List<Field> list = new ArrayList<Field>();
		for(Field f:getFields(cls))
			if( f.isAnnotationPresent( ((Class<Annotation>)annotationClass) ))
				list.add(f);
		return list;
	}
	

	//ANNOTATION

	public static List<Annotation> getAnnotations(String className) throws ClassNotFoundException{
		Class<?> c	= loadClass(className);
		return getAnnotations(c);
	}

	public static List<Annotation> getAnnotations(Class<?> c){
		return Arrays.asList(c.getDeclaredAnnotations());
	}

	public static List<Annotation> getAnnotations(String className, String fieldName) throws ClassNotFoundException, NoSuchFieldException, SecurityException {
		Class<?> c	= loadClass(className);
		// Unlike getFields above, getField finds only public fields, including inherited ones.
		Field f		= c.getField(fieldName);

		return getAnnotations(f);
	}

	public static List<Annotation> getAnnotations(Field f){
		return Arrays.asList(f.getDeclaredAnnotations());
	}



	//Método annotations

	public static Method getMethodBySignature(String className, String methodSignature) throws ClassNotFoundException{
		Class<?> c	= loadClass(className);

		Method found			= null;

		// The signature must equal Method.toString exactly, e.g. "public java.lang.String
		// a.B.name(int)"; the first match wins and null is returned if none matches.
		Method[] ms 			= c.getDeclaredMethods();
		for (Method m:ms){
			if (m.toString().equals(methodSignature)) {
				found = m;
				break;
			}
		}
		return found;
	}
	
	
	public static Class<?> getFirstReturnEntityClassOfMethod(String className, String methodSignature) throws ClassNotFoundException{
		Class<?> cls = null;
		Method m =getMethodBySignature(className,methodSignature);
		if(m!=null){
			// The classes derived by ReflectionWrapper from the generic return type are tried in
			// order, and the first one annotated with Entity is returned; otherwise the result is
			// null.
			Type[] types = ReflectionWrapper.getParameterizedTypesOfGenericReturn(m.getGenericReturnType());
			
			for(Class<?> c:ReflectionWrapper.typesToClasses(types)){
				if( c.isAnnotationPresent(Entity.class)){
					cls =c;
					break;
				}
			}
		}
		return cls;		
	}

	public static List<Annotation> getMethodAnnotations(String className, String methodSignature) throws ClassNotFoundException{
		
		Method m 				= getMethodBySignature(className,methodSignature);

		return getAnnotations( m );
	}

	public static List<Annotation> getAnnotations(String className, String methodName, String... parameterTypesClassName) throws ClassNotFoundException, NoSuchMethodException, SecurityException {
		Class<?> c						= loadClass(className);
		Class<?>[] parameterTypes 		= stringsToArrayClass(parameterTypesClassName);

		// getMethod searches public methods including inherited ones, whereas getMethodBySignature
		// searches only declared methods.
		Method m 						= c.getMethod(methodName,parameterTypes);

		return getAnnotations(m);		
	}

	public static List<Annotation> getAnnotations(Method method){
		return Arrays.asList( method.getDeclaredAnnotations());
	}

	public static Class<?>[] stringsToArrayClass( String ...strings ) throws ClassNotFoundException{

		int i	= 0;
		// The array has one slot per name and keeps the argument order, matching the parameter
		// order getMethod expects.
		Class<?>[] classes = new Class<?>[strings.length];

		for( String s: strings)
			classes[i++] = loadClass(s);

		return classes;
	}


	public static String getSimpleSignature(String longSignature){
		// Every run of word characters followed by a dot is removed: "public java.lang.String
		// a.B.name(int)" becomes "public String name(int)".
		return longSignature.replaceAll("[a-zA-Z0-9_]+\\.", "");
	}
	
	public static Annotation searchAnnotationOnList(List<Annotation> annotations,Class<?> annotationClassSearched){
		Annotation found=null;

		// A match means the searched class is the annotation type itself or a subtype of it; the
		// first match is returned, and null if there is none.
		for(Annotation a:annotations) if( a.annotationType().isAssignableFrom( annotationClassSearched) ) { found=a;break; }

		return found;
	}

}
