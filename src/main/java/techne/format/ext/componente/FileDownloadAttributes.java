/*
 * Converts a FileDownload component into a FileDownloadConfig sent to the client. After the
 * navigation superclass setup, setupFileDownloadPOJO fixes xtype to filedownload and copies string
 * properties from the component through a Mapper, each into the config field of the same name. No
 * value is derived or checked here, so the config mirrors the component's properties as the Mapper
 * reads them.
 */
package techne.format.ext.componente;

import techne.control.FileDownload;
import techne.control.base.Componente;
import techne.format.ext.IExtAttributes;
import techne.format.ext.Mapper;
import techne.format.ext.annotations.ExtRequire;
import techne.format.ext.pojo.ExtConfig;

public class FileDownloadAttributes extends AbstractNavigationAttributes {

    /**
     * Every field added here is a String copied from the component property of the same name.
     */
    @ExtRequire(classes = "Techne.link.FileDownload")
    public static class FileDownloadConfig extends NavigationConfig implements IClientReferenceableConfig {

        public String parameters;
        public String paramArquivo;
        public String paramNome;
        public String paramTipo;
        public String rotina;
        public String rotinaGrupo;
        public String application;
        public String onClick;
        public String onResponse;
    }

    @Override
    public boolean canMap(IExtAttributes extAttributes, Componente componente) {
        return componente instanceof FileDownload;
    }

    @Override
    public ExtConfig createPOJO(IExtAttributes extAttributes, Componente componente) {
        FileDownloadConfig config = new FileDownloadConfig();
        setupPOJO(extAttributes, componente, config);
        return config;
    }

    @Override
    protected void setupPOJO(IExtAttributes extAttributes, Componente componente, ExtConfig config) {
        // The superclass setup runs first so the fields set below take precedence over any it
        // assigned.
        super.setupPOJO(extAttributes, componente, config);
        // The cast relies on createPOJO having passed a FileDownloadConfig; any other config type
        // throws ClassCastException.
        setupFileDownloadPOJO(extAttributes, componente, (FileDownloadConfig)config);
    }

    private void setupFileDownloadPOJO(IExtAttributes extAttributes, Componente componente, FileDownloadConfig config) {
        config.xtype = "filedownload";
        Mapper fieldValueExtractor = new Mapper(componente);

        // text alone is read with an explicit empty-string fallback; every other property is read
        // with no fallback argument.
        config.text = fieldValueExtractor.getString("text", "");
        config.parameters = fieldValueExtractor.getString("parameters");
        config.paramArquivo = fieldValueExtractor.getString("paramArquivo");
        config.paramNome = fieldValueExtractor.getString("paramNome");
        config.paramTipo = fieldValueExtractor.getString("paramTipo");
        config.rotina = fieldValueExtractor.getString("rotina");
        config.rotinaGrupo = fieldValueExtractor.getString("rotinaGrupo");
        config.application = fieldValueExtractor.getString("application");
        config.onClick = fieldValueExtractor.getString("onClick");
        config.onResponse = fieldValueExtractor.getString("onResponse");
    }

}
