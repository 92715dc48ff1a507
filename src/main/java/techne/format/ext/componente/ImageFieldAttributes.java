/*
 * Maps both image field variants, the form one and the grid panel one, to an ImageFieldConfig.
 * setupPOJO runs the shared base setup and checks that the component declares a dataType of blob
 * or varchar. It then sets the label and field name from the caption and field attributes.
 */
package techne.format.ext.componente;

import techne.control.base.Componente;
import techne.control2.ImageField;
import techne.format.ext.IExtAttributes;
import techne.format.ext.Mapper;
import techne.format.ext.config.ImageFieldConfig;
import techne.format.ext.pojo.ExtConfig;

public class ImageFieldAttributes extends AbstractAttributes {

    @Override
    public boolean canMap(IExtAttributes extAttributes, Componente componente) {
    	return componente instanceof ImageField || componente instanceof techne.control2.gridPanelField.ImageField;
    }


    @Override
    public ExtConfig createPOJO(IExtAttributes extAttributes, Componente componente) {
        ImageFieldConfig config = new ImageFieldConfig();
        setupPOJO(extAttributes, componente, config);
        return config;
    }


    @Override
    protected void setupPOJO(IExtAttributes extAttributes, Componente componente, ExtConfig config) {
        super.setupPOJO(extAttributes, componente, config);

        Mapper fieldValueExtractor = new Mapper(componente);
        
        // Validation happens before any image-specific value is written. A missing dataType, or
        // any other type, aborts with an IllegalStateException. The comparison ignores case, so
        // "BLOB" and "Varchar" pass while "integer" fails.
        String dataType = fieldValueExtractor.getString("dataType");
        if (dataType == null) {
        	throw new IllegalStateException("ImageField no gridPanel deve ter dataType definido.");
        } else if (!"blob".equalsIgnoreCase(dataType) && !"varchar".equalsIgnoreCase(dataType)) {
        	throw new IllegalStateException("ImageField no gridPanel deve ser BLOB (imagem armazenada em BD) ou VARCHAR (URL)."
        			+ " DataType informado: " + dataType);
        }
        
        ImageFieldConfig imageConfig = (ImageFieldConfig) config;
        // The caption becomes the label and the bound field becomes the name.
        imageConfig.setFieldLabel(fieldValueExtractor.getString("caption"));
        imageConfig.setName(fieldValueExtractor.getString("field"));
    }
}
