/*
 * Plain component config that carries only a label text and declares Techne.layout.Label through
 * ExtRequire.
 */
package techne.format.ext.config;

import techne.format.ext.annotations.ExtRequire;
import techne.format.ext.pojo.ExtConfig;

@ExtRequire(classes={"Techne.layout.Label"})
public class LabelConfig extends ExtConfig {

	public String text;
	
}
