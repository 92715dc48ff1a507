/*
 * Builds the client config for a link that runs a server method. setupPOJO runs the value-control
 * base setup and then setupLinkReportPOJO, which reads display, event, message and routine
 * attributes through a Mapper. It also adds a CSS class when the link sits in a RecordPanelView
 * and resolves image paths against the application's resources folder. Finally it asks the
 * component for its ExecMethod to publish the output names. The follow overrides derive both keys
 * and references from the component's client references.
 */
package techne.format.ext.componente;

import techne.ValueList;
import techne.control.LinkMethod;
import techne.control.base.Componente;
import techne.control.impl.ExecMethod;
import techne.control.impl.IClientReferenceable;
import techne.control.impl.IExecMethod;
import techne.control2.RecordPanelView;
import techne.data.description.ApplicationDescription;
import techne.format.ext.IExtAttributes;
import techne.format.ext.Mapper;
import techne.format.ext.annotations.ExtRequire;
import techne.format.ext.config.util.FollowConfigUtil;
import techne.format.ext.pojo.ExtConfig;

public class LinkMethodAttributes extends AbstractValueControlAttributes {
    /*-[ Construtores ]---------------------------------------------------------------------------------------*/
    public LinkMethodAttributes() {
        super();
    }
    /*-[ Métodos API de IExtComponentAttributes ]-------------------------------------------------------------*/

    @Override
    public boolean canMap(IExtAttributes extAttributes, Componente componente) {
        return componente instanceof LinkMethod ;
    }

    @Override
    public ExtConfig createPOJO(IExtAttributes extAttributes, Componente componente) {
        LinkMethodConfig config = new LinkMethodConfig();
        setupPOJO(extAttributes, componente, config);
        return config;
    }


    @Override
    protected void setupPOJO(IExtAttributes extAttributes, Componente componente, ExtConfig config) {
        super.setupPOJO(extAttributes, componente, config);

        setupLinkReportPOJO(extAttributes, componente, (LinkMethodConfig)config);
    }


    private void setupLinkReportPOJO(IExtAttributes extAttributes, Componente componente, LinkMethodConfig config) {
        config.xtype = "lmethod";

        Mapper fieldValueExtractor = new Mapper(componente);
        String cls = fieldValueExtractor.getString("cls");
        // Example: cls "btn" inside a RecordPanelView becomes "btn t-lmethod-recp", and with no
        // cls it is just "t-lmethod-recp". In any other container, cls is used as read.
        if (extAttributes.getDescriptor().getComponentes().getContainer(componente) instanceof RecordPanelView)
        	cls = cls == null ? "t-lmethod-recp" : cls + " t-lmethod-recp";
        config.cls = cls;
        config.readOnly = fieldValueExtractor.getBoolean("readOnly");
        config.maskBody = fieldValueExtractor.getBoolean("maskBody", false);
        config.dataType = fieldValueExtractor.getDataType("dataType");
        config.caption = fieldValueExtractor.getString("caption");
        config.text = fieldValueExtractor.getString("label");
        config.name = fieldValueExtractor.getString("field");
        config.width = fieldValueExtractor.getInteger("width");
        Boolean visible;
        // hidden is touched only when visible is given, so an absent attribute leaves whatever the
        // base setup put there.
        if ((visible = fieldValueExtractor.getBoolean("visible")) != null) {
            config.hidden = !visible;
        }
        config.initialFocus = fieldValueExtractor.getBoolean("initialFocus");

        // The path is built from the application named by the descriptor. With resources subpath
        // "res" and image "run.png", the result is "/res/run.png".
        String imageName = fieldValueExtractor.getString("image");
        if (imageName != null) {
            ApplicationDescription applicationDescription = ApplicationDescription.getApplication(extAttributes.getDescriptor().getAplicacao());
            config.image = "/" + applicationDescription.getResourcesSubpath() + "/" + imageName;
        }
        config.labelSeparator = fieldValueExtractor.getString("labelSeparator");
        config.onClick = fieldValueExtractor.getString("onClick");
        // The onResponse attribute is published under the name afterExecute.
        config.afterExecute = fieldValueExtractor.getString("onResponse");
        config.parameters = fieldValueExtractor.getStringArray("parameters");
        config.paramMensagem = fieldValueExtractor.getString("paramMensagem");
        config.successMessage = fieldValueExtractor.getString("successMessage");

        config.rotina = fieldValueExtractor.getString("rotina");
        config.rotinaGrupo = fieldValueExtractor.getString("rotinaGrupo");
        config.application = fieldValueExtractor.getString("application");

        // Requires the component to implement IExecMethod, otherwise the cast throws a
        // ClassCastException. The output names come from the ExecMethod resolved for this
        // descriptor.
        ExecMethod execMethod = ((IExecMethod)componente).getExecMethod(extAttributes.getDescriptor());
        config.outnames = execMethod.getOutNames();
    }


    @Override
    protected String[] getFollowKeys(IExtAttributes extAttributes, IClientReferenceable componente) {
        // Both overrides take the same follow list, so the number of keys matches the number of
        // references. For example, three follow references give three keys.
        String[] list = ValueList.getFollow(componente.getClientReferences(extAttributes.getDescriptor()));
        return FollowConfigUtil.createKeys(list.length);
    }


    @Override
    protected String[] getFollowReferences(IExtAttributes extAttributes, IClientReferenceable componente) {
        return ValueList.getFollow(componente.getClientReferences(extAttributes.getDescriptor()));
    }


    @ExtRequire(classes = {"Techne.link.LinkMethod"})
    public static class LinkMethodConfig extends AbstractValueControlAttributes.ValueControlConfig {
        // Extra CSS classes for the link, including the record-panel marker added during setup.
        public String cls;
        public String caption;
        public String label;
        public String image;
        public Boolean maskBody;
        public String onClick;
        public String afterExecute;
        public String[] parameters;
        public String paramMensagem;
        public String successMessage;

        public String rotina;
        public String rotinaGrupo;
        public String application;
        public String text;
        public String[] outnames;
    }
}
