/*
 * Converts a FileUpload component into a FileUploadConfig for the client. After the navigation
 * superclass setup, setupFileUploadPOJO fixes xtype to fileupload and reads captions, routine
 * names, CSS classes, flags, width and controller hooks from the component through a Mapper. Some
 * values land on fields inherited from the navigation config, such as toolTip and width. Follow
 * keys are the follow references themselves, so each key equals its reference.
 */
package techne.format.ext.componente;

import techne.control.FileUpload;
import techne.control.base.Componente;
import techne.control.impl.IClientReferenceable;
import techne.format.ext.IExtAttributes;
import techne.format.ext.Mapper;
import techne.format.ext.annotations.ExtRequire;
import techne.format.ext.pojo.ExtConfig;

public class FileUploadAttributes extends AbstractNavigationAttributes {

    @ExtRequire(classes = "Techne.field.FileUpload")
    public static class FileUploadConfig extends NavigationConfig implements IClientReferenceableConfig {

        public String caption;
        public String application;
        public String rotina;
        public String rotinaGrupo;
        public String browseBtnMsg;
        public String paramMensagem;
        public String cssClass;
        public String captionCssClass;

        public Boolean readOnly;
        public Boolean visible;

        public String controllerBefore;
        public String controllerAfter;
    }

    @Override
    public boolean canMap(IExtAttributes extAttributes, Componente componente) {
        return componente instanceof FileUpload;
    }

    @Override
    public ExtConfig createPOJO(IExtAttributes extAttributes, Componente componente) {
        FileUploadConfig config = new FileUploadConfig();
        setupPOJO(extAttributes, componente, config);
        return config;
    }

    @Override
    protected void setupPOJO(IExtAttributes extAttributes, Componente componente, ExtConfig config) {
        super.setupPOJO(extAttributes, componente, config);
        // The superclass setup runs first, so the values mapped below take precedence over any it
        // assigned to the same fields.
        setupFileUploadPOJO(extAttributes, componente, (FileUploadConfig)config);
    }

    private void setupFileUploadPOJO(IExtAttributes extAttributes, Componente componente, FileUploadConfig config) {
        config.xtype = "fileupload";
        Mapper fieldValueExtractor = new Mapper(componente);

        config.caption = fieldValueExtractor.getString("caption");
        config.application = fieldValueExtractor.getString("application");
        config.rotina = fieldValueExtractor.getString("rotina");
        config.rotinaGrupo = fieldValueExtractor.getString("rotinaGrupo");
        config.browseBtnMsg = fieldValueExtractor.getString("paramMensagem");
        config.paramMensagem = fieldValueExtractor.getString("");
        config.cssClass = fieldValueExtractor.getString("cssClass");
        config.captionCssClass = fieldValueExtractor.getString("captionCssClass");
        // toolTip and width are not declared in FileUploadConfig; they belong to the inherited
        // navigation config.
        config.toolTip = fieldValueExtractor.getString("toolTip");

        // readOnly and visible are read with false and true as the second argument respectively.
        config.readOnly = fieldValueExtractor.getBoolean("readOnly", false);
        config.visible = fieldValueExtractor.getBoolean("visible", true);

        config.width = fieldValueExtractor.getInteger("width");

        // The controllerBefore and controllerAfter hooks are copied as plain strings without
        // interpretation.
        config.controllerBefore = fieldValueExtractor.getString("controllerBefore");
        config.controllerAfter = fieldValueExtractor.getString("controllerAfter");
    }

    @Override
    protected String[] getFollowKeys(IExtAttributes extAttributes, IClientReferenceable componente) {
        // Returns the superclass follow references unchanged as the keys.
        return super.getFollowReferences(extAttributes, componente);
    }
}
