/*
 * Holder for the user name taken from the usuario key of a string map; a missing key leaves it
 * null.
 */
package techne.format.ext.pojo;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserInfoConfig {

    protected transient Logger logger = LoggerFactory.getLogger(this.getClass().getName());

	public String usuario;
	
	
	public void setValues(Map<String,String> map){
		this.usuario = map.get("usuario");		
	}

}
