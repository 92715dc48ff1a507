package techne;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;

import org.apache.commons.lang.ClassUtils;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;
import org.springframework.transaction.TransactionStatus;

/** Uma coleção de métodos sobre classes e instâncias */
public class ClassLib {
	
	private static Marker THROWING = MarkerFactory.getMarker("THROWING");
	
	public static Constructor<?> getClassConstructor(String className, Class<?>... parameters) {
		try {
			// Any lookup failure is logged and rethrown unchecked, so callers never see the
			// checked exceptions.
			return Globals.classLoader
					.loadClass(className)
					.getConstructor(parameters);
		} catch (ClassNotFoundException | SecurityException | NoSuchMethodException e) {
			
			LoggerFactory.getLogger(ClassLib.class.getName())
				.error(THROWING,  ClassLib.class.getName(), "getClassConstructor", e);
			
			throw new RuntimeException(e);
		}
	}	
	
	public static Object invoke(Method method, Object obj, 
			Object... parameters) {
		try {
			return method.invoke(obj, parameters);
		} catch (IllegalAccessException e) {
			// An access failure is wrapped without logging. IllegalArgumentException from invoke
			// is not caught.
			throw new RuntimeException(String.format("%s %s(%s)",  
					obj, 
					method.getName(), 
					StrLib.arrayToStr(parameters, ", ")), e);
		} catch (InvocationTargetException e) {
			// The exception thrown by the target is unwrapped. A TechneException passes through
			// unchanged and unlogged; any other one becomes the cause of the wrapper.
			Throwable targetException = e.getTargetException();
			
			/* Uma TechneException lançada pelo método é relançada
			 * sem encapsulamento.
			 */
			
			if (targetException instanceof TechneException)
				throw (TechneException)targetException;
			
			LoggerFactory.getLogger(ClassLib.class.getName())
				.error(THROWING,  ClassLib.class.getName(), "invoke", e);
			
			throw new RuntimeException(String.format("%s %s(%s)",  
					obj, 
					method.getName(), 
					StrLib.arrayToStr(parameters, ", ")), 
					targetException);
		}
	}
	

	public static Object newInstance(Constructor<?> ctor, 
			Object... parameters) {
		
		try {
			return ctor.newInstance(parameters);
		} catch (IllegalArgumentException | InstantiationException
				| IllegalAccessException | InvocationTargetException e) {
			
			LoggerFactory.getLogger(ClassLib.class.getName())
				.error(THROWING,  ClassLib.class.getName(), "newInstance", e);
			
			throw new RuntimeException(e);
		}
	}
	
	public static Object newInstance(Class<?> c) {
		try {
			return c.newInstance();
		} catch (InstantiationException | IllegalAccessException e) {
			
			LoggerFactory.getLogger(ClassLib.class.getName())
				.error(THROWING,  ClassLib.class.getName(), "newInstance", e);
			
			throw new RuntimeException(e);
		}
	}	
	
	/*
	 * cria uma nova instancia a partir de um nome quilificado de classe 
	 */
	public static Object newInstance(String className){
		try {
			// ClassNotFoundException is wrapped without logging.
			return newInstance(Globals.classLoader.loadClass(className));
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
	
	/*
	 * cria uma nova instancia a partir de um metodo
	 */
	public static Object newInstance(Method method) {
		// This needs a no-argument constructor on the method's declaring class.
		return newInstance(method.getDeclaringClass());
	}
	
	/**
	 * Cria um bean para a aplicação específica e bean específicado.
	 * @param applicationName nome da aplicação onde procurar pelo bean
	 * @param beanName Nome do bean a ser carregado
	 * @return instância do bean
	 */
	public static Object createBean(String applicationName, String beanName) throws IBeanContainer.BeanNotFoundException {
		return BeanFactory.createBean(applicationName, beanName);
	}
	
	/*
	 * Usada para retornar o nome de um dado método e seus parâmetros 
	 */
	public static String getMethodSignature(Method method){

		List<String> parameterTypes = new ArrayList<>();
		
		for (Class<?> c : method.getParameterTypes()){
			parameterTypes.add(c.getName());
		}

		return String.format("%s(%s)", method.getName(), StrLib.listToStr( parameterTypes, ", "));
	}
	
	/** Tratamento de recursos para plataformas jar ou file 
	 * @throws IOException */
	public static InputStream openResourceStream(String resourcePath) throws IOException {
		URL url = Globals.classLoader.getResource(resourcePath);
		
		// Null means the resource was not found. Directories also return null below, so callers
		// must check for null and close the stream.
		if (url == null) return null; 

		URLConnection cn = url.openConnection();

		if (cn instanceof JarURLConnection)
			return openJarFile((JarURLConnection) cn);
		return openFile(url);

	}
	
	private static InputStream openJarFile(JarURLConnection cn) throws IOException {
		
		JarEntry jarEntry = cn.getJarEntry();
		if (jarEntry.isDirectory()) return null;
		
		return cn.getInputStream();
		
	}

	private static InputStream openFile(URL url) throws FileNotFoundException {

		try {
			// new File(URI) accepts only "file" URIs; any other non-jar scheme throws
			// IllegalArgumentException.
			URI uri = url.toURI();
			File file = new File(uri);
			
			if (file.isDirectory()) return null;
			
			return new FileInputStream(file);
			
		} catch (URISyntaxException e) {
			throw new RuntimeException(e);
		}
		
	}
	
    /** Gerenciador de expressoes de metodo 
    */
   public static class TechneEL{
       
	   /** Propriedades em camelCase, separadas por pontos */
	   private final String REGEX = "([a-z][a-zA-Z0-9]+(\\.[a-z][a-zA-Z0-9]+)*)";

       private String className;
       private Class<?> clazz;
       private Object pojo;
       
       /** Verifica se a string é uma expressão válida 
    	*
    	* @param expr
    	* @return true se está no formato camelCase.xxx...
        */
       public boolean isExpressaoValida(String expr){
           
    	   // Each segment needs a lowercase letter plus at least one more character:
    	   // "cliente.endereco" matches, "a.b" does not.
    	   boolean matchRegex = expr.matches(REGEX);
           // Accessor names are rejected, so "getNome" and "isAtivo" fail while "nome" passes.
           boolean doesNotBeginsWithGet = ! expr.matches("^get[A-Z].+");
           boolean doesNotBeginsWithIs = ! expr.matches("^is[A-Z].+");
           
           return matchRegex && doesNotBeginsWithGet && doesNotBeginsWithIs;
       }
       
       /** Verifica e retorna o conteudo da expressão analisada 
    	* 
    	* @param expr
    	* @return lista de propriedades
        * @throws IllegalArgumentException se objeto inválido
        */
       private String[] propriedades(String expr) throws IllegalArgumentException{
           if(isExpressaoValida(expr)){
               return expr.split("\\.");
           }else{
               throw new IllegalArgumentException(
            		   		"A propriedade acessada deve estar no formato camelCase: \"" 
            		   		+ expr + "\" não é um formato válido.");
           }
       }
   	
       /** Retorna o valor de uma propriedade   
        * 
    	* Propriedades podem ser acessadas pelo método <code>isXxxx()</code> caso sejam atributos boolean ou 
    	* pelo método <code>getXxxx()</code> caso sejam de qualquer outro tipo.<br>
    	* A recuperação de atributos embebbed é feita pela propriedade composta, separadas por pontos. Por exemplo:
    	* propriedade.embebbed.embebbed1;
    	*
    	* @param pojo instância alvo
    	* @param expr nome da propriedade
    	* @return valor da propriedade
    	* @throws IllegalArgumentException se objeto inválido
    	* @throws RuntimeException se qualquer tipo de exception for lançada não pela reflexão da expressão, mas
    	* 						   por problemas no sistema
        */
       public Object getValor(Object pojo, String expr){
           // Each call overwrites the pojo, className and clazz fields of the instance. A null
           // pojo yields "" rather than null.
           this.pojo = pojo;
           if(this.pojo == null) {
        	   return "";
           }
           className = pojo.getClass().getName();
           clazz = pojo.getClass();

           // A Map skips expression validation. expr is used as one whole key, dots included, and
           // a missing key returns null.
           if(pojo instanceof Map){
        	   // It is a Map, not a POJO
        	   if( ((Map<String, Object>)pojo).containsKey(expr)){
        		   return ((Map<String, Object>)pojo).get(expr);
        	   }else{
        		   return null;
        	   }
           }
           
           String[] props = null;
           try{
               props = propriedades(expr);
           }catch(IllegalArgumentException e){
               throw e;
           }
           String exec = className;
           Method metodo = null;
           Object retorno = null;

           Object objeto = this.pojo;
           Class<?> classe = this.clazz;
           
           HashMap<String,String> atributos = new HashMap<>();
           HashMap<String,String> metodos = new HashMap<>();
           
           for(int i = 0; i < props.length; i++){            
               atributos.clear();
               metodos.clear();
               // getMethods lists the public methods of this class, inherited ones included.
               for (Method m : classe.getMethods()) {
            	   if(m.getName().startsWith("is") || 
	            	   m.getName().startsWith("get")) {
	            	   
	            	   // The prefix is stripped and the first character lowered: getNome becomes
	            	   // nome and isAtivo becomes ativo.
	            	   String attrName = StrLib.lowerFirstChar(m.getName().startsWith("is") ? 
	            			   m.getName().substring(2) :
	 	                     m.getName().substring(3));
	
	            		   atributos.put(attrName, m.getReturnType().getName());
	            		   metodos.put(m.getName(), m.getReturnType().getName());
            	   }
               }
               String prefixo;
               
               // Only a primitive boolean with an is-prefixed getter uses the is prefix.
               if("boolean".equalsIgnoreCase(atributos.get(props[i]))
                       && metodos.containsKey("is" + props[i].substring(0, 1).toUpperCase() + props[i].substring(1))){
                   prefixo = "is";
               }else{
                   prefixo = "get";
               }

               // Se o atributo informado não for encontrado dispara uma exceção
               if( !atributos.containsKey(props[i])){
                   throw new RuntimeException("Atributo " + props[i] +" não existe na classe " + className);
               }
               
               String nomeDoMetodo = prefixo + props[i].substring(0, 1).toUpperCase() + props[i].substring(1);
               
               // Problema apresentado se o getter for para boolean tendo como resposta Boolean
               if(atributos.get(props[i]).equalsIgnoreCase("java.lang.Boolean")){
                    if(!metodos.containsKey(nomeDoMetodo)){
                        prefixo = "is";
                        nomeDoMetodo = prefixo + props[i].substring(0, 1).toUpperCase() + props[i].substring(1);
                    }
               }

               exec += "." + nomeDoMetodo + "()";
               
               try{
                   // getMethod finds only public methods, including inherited ones.
                   metodo = classe.getMethod(nomeDoMetodo);
                   retorno = metodo.invoke(objeto);
               }catch(SecurityException e){
                   throw new SecurityException( "Você não tem permissão para executar " + exec + ";"
                           + "\n" + (e.getCause()==null?"":e.getCause()));
               }catch(NoSuchMethodException e){
                   throw new RuntimeException(
                           "Propriedade ou método acessor para " + props[i] + " não existe. "
                           + "Erro ao tentar executar " + exec + ";"
                           + "\n" + (e.getCause()==null?"":e.getCause()), e);
               }catch(IllegalArgumentException e){
                   throw new RuntimeException(
                           "Argumento ilegal ao acessar a propriedade "+ props[i] + ". "
                           + "Erro ao tentar executar " + exec + ";"
                           + "\n" + (e.getCause()==null?"":e.getCause()), e);
               }catch(IllegalAccessException e){
                   throw new RuntimeException(
                           "Acesso ilegal ao acessar a propriedade " + props[i] + ". "
                           + "Erro ao tentar executar " + exec + ";"
                           + "\n" + (e.getCause()==null?"":e.getCause()), e);
               }catch(InvocationTargetException e){
                   throw new RuntimeException(
                           "Erro ao executar o método para acessar a propriedade "+ props[i] + ". "
                           + "Chamada " + exec + ";"
                           + "\n" + (e.getCause()==null?"":e.getCause()), e);
               }
               // A null value stops the walk and is returned; later segments are not checked.
               // Otherwise the next segment inspects the runtime class of the value.
               if(retorno==null){
                   break;
               }else{
                   classe = retorno.getClass();
                   objeto = retorno;
               }
           }
           exec += ";";
           return retorno;
       }
       
       /** Localiza um setter público de um parâmetro que aceite o valor */
       private static Method findSetter(Class<?> c, String name, Object valor) throws NoSuchMethodException{
           try{
               return c.getMethod(name, valor.getClass());
           }catch(NoSuchMethodException e){
               for (Method m : c.getMethods()) {
                   if(m.getName().equals(name) && m.getParameterTypes().length == 1){
                       Class<?> p = m.getParameterTypes()[0];
                       if(ClassUtils.primitiveToWrapper(p).isInstance(valor)){
                           return m;
                       }
                   }
               }
               throw e;
           }
       }
       
       
	   /** Define um valor para um atributo embebbed 
	    * 
	    * @param className tipo da classe
	    * @param pojo instância
	    * @param expr nome da propriedade
	    * @param valor valor para o atributo
	    * @throws IllegalArgumentException se objeto inválido
	    * @throws RuntimeException se qualquer tipo de exception for lançada não pela reflexão da expressão, mas
    	* 						   por problemas no sistema
	    */
	   public void setValorEmbebbed(String className, Object pojo, String expr,
			   								Object valor){
	       
	       String[] props = null;
	       Object currentPojo = pojo;
	       
		   try{
		       props = propriedades(expr);
		   }catch(IllegalArgumentException e){
		       throw e;
		   }
	       
		   // An intermediate segment that is null gets a new instance of the declared field type,
		   // which must have a no-argument constructor. The field must be declared in the object's
		   // own runtime class.
		   for (int i = 0; i < props.length; i++) {
			   if (i == props.length - 1) {
				   String setterName = "set"
						   + props[i].substring(0, 1).toUpperCase() +  props[i].substring(1);
				   
			       try {
			    	   // A null valor leaves the current value unchanged. The setter is looked up
			    	   // by valor's runtime class first, then by a parameter type that accepts
			    	   // valor, including the matching primitive.
			    	   if(valor!=null){
    			           Method method = findSetter(currentPojo.getClass(), setterName, valor);
    			           method.invoke(currentPojo, valor);
			    	   }
		       } catch (Exception e) {
		           e.printStackTrace();
		           throw new RuntimeException(e);
		       }
			   } else {
				   String getterName = "get"
						   + props[i].substring(0, 1).toUpperCase() +  props[i].substring(1);
				   
				   try {
					   Method method = currentPojo.getClass().getMethod(getterName);
					   
					   Object newInstance = method.invoke(currentPojo);
					   
					   if (newInstance == null) {
						   String setterName = "set"
								   + props[i].substring(0, 1).toUpperCase() +  props[i].substring(1);
						   
						   Field field = currentPojo.getClass().getDeclaredField(props[i]);
						   Method setterMethod = 
								   currentPojo.getClass().getMethod(setterName, field.getType());
	
						   newInstance = field.getType().newInstance();
						   
						   setterMethod.invoke(currentPojo, newInstance);
					   }

				   currentPojo = newInstance;

			       } catch (Exception e) {
				       e.printStackTrace();
				       throw new RuntimeException(e);
				   }
			   }
		   }
	   }
   }
   
   
    /* Container de beans simples: instancia o bean pelo nome da classe
     */
    public static class BeanContainer implements IBeanContainer {

		/**
		 * Sessions and transactions do nothing here. getEntity and beginTransaction return null.
		 */
		@Override
		public void openCurrentSession() {
		}

		@Override
		public void closeCurrentSession() {
		}

		@Override
		public Object getEntity(Class<?> classe, Serializable ID) {
			return null;
		}

		@Override
		public TransactionStatus beginTransaction() {
			return null;
		}

		@Override
		public void commitOrRollback(TransactionStatus transactionStatus) {
		}

		@Override
		public Object getBean(String beanName) throws BeanNotFoundException {
			Class<?> c;
 	        try {
	            // beanName is a fully qualified class name, and every call returns a new instance.
	            // A missing class raises BeanNotFoundException, which lets BeanFactory try the
	            // parent; an instantiation failure is unchecked and gets no fallback.
	            c = Globals.classLoader.loadClass(beanName);
	            return c.newInstance();
	        
		        } catch (ClassNotFoundException e) {
		        	throw new BeanNotFoundException(e);
		        } catch (InstantiationException | IllegalAccessException e) {
		        	throw new RuntimeException(e);
		        }

		}
    	
    }

}
