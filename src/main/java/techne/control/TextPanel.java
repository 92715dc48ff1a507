/*
 * Text panel control with the fixed client type 'textpanel'. It exposes an ExecMethod built per
 * descriptor and the client references parsed from its 'parameters' property.
 */
package techne.control;

import techne.TechneException;
import techne.ValueList;
import techne.control.base.Controle;
import techne.control.description.Descriptor;
import techne.control.impl.ExecMethod;
import techne.control.impl.IClientReferenceable;
import techne.control.impl.IExecMethod;
import techne.layout.ComponenteTree;
import techne.library.sql.structure.ExpressionTerminal;
import techne.wrapper.IClientReference;
import techne.wrapper.ReferenceInfo;
import techne.wrapper.WrapLib;

/**
 * Painel de texto cujo conteúdo é obtido pela execução de um método, com os parâmetros da propriedade 'parameters'.
 */

public class TextPanel extends Controle implements IClientReferenceable, IExecMethod {

	public TextPanel() {
		this(null);
	}

	public TextPanel(String nome) {
		super(nome);
	}

	@Override
	public String getClientRefAttributeName() {
		return "follow";
	}

	@Override
	public String getXType(ComponenteTree componentes) {
		return "textpanel";
	}

	@Override
	public String getCaption(Descriptor descriptor) {
		String propCaption = getPropriedade("caption");
		// Only the literal '?' falls back to the control name; any other value, null included, is
		// returned as is.
		if (!"?".equals(propCaption)) {
			return propCaption;
		}
		return getNome();
	}

	@Override
	public ExecMethod getExecMethod(Descriptor descriptor) {
		// A new ExecMethod is built and initialized on every call; nothing is cached.
		ExecMethod execMethod = new ExecMethod(this);
		execMethod.init(descriptor);
		return execMethod;
	}

	/**
	 * Retorna as referências de cliente do atributo parameters.
	 */
	@Override
	public IClientReference[] getClientReferences(Descriptor descriptor) {
		String parameters = getPropriedade("parameters");
		if (parameters == null) {
			// A missing property is parsed as empty text rather than skipped.
			parameters = "";
		}
		ExpressionTerminal[] paramTokens = ValueList.parseToEnd(parameters);
		if (paramTokens == null) {
			// A null result from parseToEnd is treated as a failure to parse the parameter text.
			throw new TechneException("Houve um erro na passagem de parâmetros:");
		}
		ReferenceInfo referenceInfo = WrapLib.wrapAll(paramTokens, this, descriptor);
		// Wrapping resolves the tokens against this control and the descriptor; ValueList then
		// derives the client references from the wrapped references.
		return ValueList.getClientReferences(referenceInfo.getReferences());
	}
}
