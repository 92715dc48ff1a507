/*
 * A gauge whose client references come from parsing its value property; they are computed on the
 * first request and kept for the life of the instance.
 */
package techne.control2;

import techne.TechneException;
import techne.ValueList;
import techne.control.base.Controle;
import techne.control.description.Descriptor;
import techne.control.impl.IClientReferenceable;
import techne.layout.ComponenteTree;
import techne.library.sql.structure.ExpressionTerminal;
import techne.wrapper.IClientReference;
import techne.wrapper.ReferenceInfo;
import techne.wrapper.WrapLib;

public class Gauge extends Controle implements IClientReferenceable {

    private IClientReference[] clientReferences = null;

    public Gauge() {
        this(null);
    }

    public Gauge(String nome) {
        super(nome);
    }

    @Override
    public String getXType(ComponenteTree componentes) {
        return "gauge";
    }

    @Override
    public String getClientRefAttributeName() {
        return "follow";
    }

    @Override
    public IClientReference[] getClientReferences(Descriptor descriptor) {
        // After the first call the cached array is returned, so a later change to value or a
        // different descriptor is not reflected.
        if (clientReferences == null) {
            String parameters = getPropriedade("value");
            if (parameters == null) {
                // An absent value is parsed as empty text.
                parameters = "";
            }
            ExpressionTerminal[] paramTokens =
                    ValueList.parseToEnd(parameters);
            // A null result from the parser is treated as a parameter parsing error and stops the
            // build.
            if (paramTokens == null) {
                throw new TechneException("Houve um erro na passagem de parâmetros:");
            }
            ReferenceInfo referenceInfo =
                    WrapLib.wrapAll(paramTokens, this, descriptor);
            clientReferences = ValueList.getClientReferences(referenceInfo.getReferences());
        }
        return clientReferences;
    }
}
