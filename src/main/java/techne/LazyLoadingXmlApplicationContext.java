/*
 * Loads bean definitions from a classpath XML file like its superclass, then marks every loaded
 * definition lazy-init. Singletons are therefore created on their first lookup instead of all at
 * once when the context starts.
 */
package techne;

import java.io.IOException;

import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class LazyLoadingXmlApplicationContext extends  ClassPathXmlApplicationContext {

	public LazyLoadingXmlApplicationContext(String configLocation) {
		    super(configLocation);
		  }
		 
		  @Override
		  protected void loadBeanDefinitions(XmlBeanDefinitionReader reader) throws IOException {
		    super.loadBeanDefinitions(reader);         
		    // This runs after super.loadBeanDefinitions, so every definition the reader has
		    // registered is already in the factory.
		    for(String name : reader.getBeanFactory().getBeanDefinitionNames()) {            
		      AbstractBeanDefinition beanDefinition = (AbstractBeanDefinition)reader.getBeanFactory().getBeanDefinition(name);        
		      beanDefinition.setLazyInit(true);                                         
		    }
		  }

		}
