/*
 * Exposes reflection data about the running application's classes over REST. It lists classes
 * carrying Spring's Service annotation, the methods of a named class, those methods filtered by an
 * annotation parameter named id, and the columns a method's result would produce. ReflectionMiner
 * does the lookups and ReflectionWrapper turns the results into model objects, and every endpoint
 * converts exceptions into an error ResponseList.
 */
package techne.rest.service;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

import org.springframework.stereotype.Service;

import techne.cronos.annotation.FillMethodEntity;
import techne.data.mining.ReflectionMiner;
import techne.rest.model.reflection.Annotation;
import techne.rest.model.reflection.AnnotationField;
import techne.rest.model.reflection.Method;
import techne.rest.response.ResponseList;
import techne.rest.wrapper.ReflectionWrapper;

@Path("/java/reflection")
@Produces("application/json;charset=utf-8")
public class ReflectionService {
	
	@GET
	@Path("/services")
	public ResponseList getAllServices() {
		try {
			return new ResponseList(ReflectionWrapper.wrapClasses(ReflectionMiner.getClassesWithAnnotation(Service.class)));
		} catch (Exception e) {
			return new ResponseList(e);
		}
	}
	
	@GET
    @Path("/{class}/methods")
	public ResponseList getMethods(@PathParam(value = "class") String sClass) {
		try {
			return new ResponseList(ReflectionWrapper.wrapMethods(ReflectionMiner.getMethods(sClass)));
		} catch (Exception e) {
			return new ResponseList(e);
		}
	}
	
	/**
	 * A method is kept when any parameter of any of its annotations has the key "id"
	 * (case-sensitive) and a value equal to annotationId ignoring case. For example, annotationId
	 * "save" matches id="SAVE".
	 */
	@GET
    @Path("/{class}/methods/{annotationId}/@id")
	public ResponseList getMethods(@PathParam(value = "class") String sClass, @PathParam(value = "annotationId") String annotationId) {
		try {
			List<Method> list = new ArrayList<>();
			List<Method> methods = ReflectionWrapper.wrapMethods(ReflectionMiner.getMethods(sClass));
			boolean found = false;
			for (Method m : methods) {
				// The flag is reset for each method, so a match on one method never carries over
				// to the next.
				found = false;
				for (Annotation a : m.getAnnotations()) {
					for (AnnotationField af : a.getParameters()) {
						if (af.getKey().equals("id") && af.getValue().equalsIgnoreCase(annotationId)) {
							found = true;
							// The break leaves only the parameter loop; the remaining annotations
							// are still scanned, but found stays true, so the result is unchanged.
							break;							
						}
					}					
				}
				if (found) {
					list.add(m);
				}
			}			
			return new ResponseList(list);
		} catch (Exception e) {
			return new ResponseList(e);
		}
	}	
	
	/**
	 * Resolves columns in three steps, stopping at the first that applies. First the entity class
	 * the method returns, then the entity class named by a FillMethodEntity annotation, and
	 * finally columns derived from the method's annotations themselves.
	 */
	@GET
    @Path("/{class}/{methodSignature}/columns")
	public ResponseList getMethodColumns(@PathParam(value = "class") String className, @PathParam(value = "methodSignature") String methodSignature) {
		try {
			Class<?> entityReturnClass = ReflectionMiner.getFirstReturnEntityClassOfMethod(className, methodSignature);
			if (entityReturnClass != null) {
				return new ResponseList(ReflectionWrapper.wrapEntityClassToColumns(entityReturnClass));
			}
			
			List<java.lang.annotation.Annotation> annotations = ReflectionMiner.getMethodAnnotations(className, methodSignature);			
			java.lang.annotation.Annotation a = ReflectionMiner.searchAnnotationOnList(annotations, FillMethodEntity.class);
			if (a != null) {
				// The cast holds because searchAnnotationOnList was asked for FillMethodEntity and
				// a non-null result is used only here.
				FillMethodEntity entityClassName = (FillMethodEntity)a;
				return new ResponseList(ReflectionWrapper.wrapEntityClassToColumns(entityClassName.entityClass()));
			}
			return new ResponseList(ReflectionWrapper.wrapAnnotationsToColumns(annotations));
		} catch (Exception e) {
			return new ResponseList(e);
		}
	}
}
