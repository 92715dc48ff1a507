/*
 * Builds the client config for a link that produces a report. setupPOJO runs the navigation base
 * setup, and setupLinkReportPOJO then sets the widget type. It also copies the display, click,
 * parameter and report attributes straight from the component through a Mapper. The config also
 * implements the client-referenceable config interface declared in AbstractAttributes.
 */
package techne.format.ext.componente;

import techne.control.LinkReport;
import techne.control.base.Componente;
import techne.format.ext.IExtAttributes;
import techne.format.ext.Mapper;
import techne.format.ext.annotations.ExtRequire;
import techne.format.ext.pojo.ExtConfig;

public class LinkReportAttributes extends AbstractNavigationAttributes {
    /*-[ Construtores ]---------------------------------------------------------------------------------------*/
    public LinkReportAttributes() {
        super();
    }
    /*-[ Métodos API de IExtComponentAttributes ]-------------------------------------------------------------*/

    @Override
    public boolean canMap(IExtAttributes extAttributes, Componente componente) {
        return componente instanceof LinkReport ;
    }

    @Override
    public ExtConfig createPOJO(IExtAttributes extAttributes, Componente componente) {
        LinkReportConfig config = new LinkReportConfig();
        setupPOJO(extAttributes, componente, config);
        return config;
    }


    @Override
    protected void setupPOJO(IExtAttributes extAttributes, Componente componente, ExtConfig config) {
        super.setupPOJO(extAttributes, componente, config);

        setupLinkReportPOJO(extAttributes, componente, (LinkReportConfig)config);
    }


    private void setupLinkReportPOJO(IExtAttributes extAttributes, Componente componente, LinkReportConfig config) {
        config.xtype = "lreport";

        Mapper fieldValueExtractor = new Mapper(componente);
        // The data type is read as a typed value, while the remaining attributes are copied as
        // strings or string arrays.
        config.dataType = fieldValueExtractor.getDataType("dataType");
        config.caption = fieldValueExtractor.getString("caption");
        config.label = fieldValueExtractor.getString("label");
        config.image = fieldValueExtractor.getString("image");
        // The empty default means an absent onClick attribute yields an empty string rather than
        // null.
        config.onClick = fieldValueExtractor.getString("onClick", "");
        // parameters and parameterNames are read as two independent arrays from separate
        // attributes.
        config.parameters = fieldValueExtractor.getStringArray("parameters");
        config.parameterNames = fieldValueExtractor.getStringArray("parameterNames");

        // The report attributes are copied as given, with no defaults applied here.
        config.relatorio = fieldValueExtractor.getString("relatorio");
        config.relatorioApplication = fieldValueExtractor.getString("relatorioApplication");
        config.relatorioGrupo = fieldValueExtractor.getString("relatorioGrupo");
        config.reportFormat = fieldValueExtractor.getString("reportFormat");
        config.reportParamInjector = fieldValueExtractor.getString("reportParamInjector");
    }


    @ExtRequire(classes = {"Techne.link.LinkReport"})
    public static class LinkReportConfig extends AbstractNavigationAttributes.NavigationConfig implements AbstractAttributes.IClientReferenceableConfig {
        public String caption;
        public String label;
        public String image;
        public String onClick;
        public String[] parameters;
        public String[] parameterNames;

        public String relatorio;
        public String relatorioApplication;
        public String relatorioGrupo;
        public String reportFormat;
        public String reportParamInjector;
    }
}
