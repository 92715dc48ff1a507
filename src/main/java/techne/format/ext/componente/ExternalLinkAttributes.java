/*
 * Converts an ExternalLink component into an ExternalLinkConfig, reusing the hyperlink mapping of
 * its superclass and then overriding link-specific fields. setupPOJO runs the HyperLinkAttributes
 * setup first, so setupExternalLinkPOJO sees the text and href it produced and treats them as
 * fallbacks. Follow keys are derived from the superclass follow references rather than read
 * separately.
 */
package techne.format.ext.componente;

import techne.control.ExternalLink;
import techne.control.base.Componente;
import techne.control.impl.IClientReferenceable;
import techne.format.ext.IExtAttributes;
import techne.format.ext.Mapper;
import techne.format.ext.annotations.ExtRequire;
import techne.format.ext.pojo.ExtConfig;

public class ExternalLinkAttributes extends HyperLinkAttributes {

    /**
     * Representa o que será convertido em JSON
     */
    @ExtRequire(classes = "Techne.link.ExternalLink")
    public static class ExternalLinkConfig extends HyperLinkConfig implements IClientReferenceableConfig {

        /**
         * Autoriza links javascript: para links externos. O default é TRUE.
         */
        public boolean allowJavaScript = true;
    }

    @Override
    public boolean canMap(IExtAttributes extAttributes, Componente componente) {
        return componente instanceof ExternalLink;
    }

    @Override
    public ExtConfig createPOJO(IExtAttributes extAttributes, Componente componente) {
        ExternalLinkConfig config = new ExternalLinkConfig();
        setupPOJO(extAttributes, componente, config);
        return config;
    }

    @Override
    protected void setupPOJO(IExtAttributes extAttributes, Componente componente, ExtConfig config) {
        super.setupPOJO(extAttributes, componente, config);
        setupExternalLinkPOJO(extAttributes, componente, (ExternalLinkConfig)config);
    }

    protected void setupExternalLinkPOJO(IExtAttributes extAttributes, Componente componente, ExternalLinkConfig config) {
        Mapper fieldValueExtractor = new Mapper(componente);

        config.xtype = "elink";

        // Text from the component is used only when the superclass left it null.
        if (config.text == null) {
            config.text = fieldValueExtractor.getString("text");
        }

        // The url property overrides href, and without it the superclass href stays; target falls
        // back to _blank.
        config.href = fieldValueExtractor.getString("url", config.href);
        config.target = fieldValueExtractor.getString("target", "_blank");
    }

    @Override
    protected String[] getFollowKeys(IExtAttributes extAttributes, IClientReferenceable componente) {
        String[] references = super.getFollowReferences(extAttributes, componente);
        String[] keys = new String[references.length];
        for (int referenceIndex = 0; referenceIndex < references.length; referenceIndex++) {
            // Each key is its reference with the first and last character removed, so a
            // five-character reference yields its middle three; each reference needs at least two
            // characters or substring throws.
            keys[referenceIndex] = references[referenceIndex].substring(1, references[referenceIndex].length() - 1);
        }
        return keys;
    }
}
