package techne.control.base;

import techne.cronos.PadTela;
import techne.layout.propriedade.Context;

/**
 * Each constant decides whether the context's property holds the default value. A FABRICA pattern
 * always yields false.
 */
public enum NivelCustom {
	ALTERAVEL("ALTERAVEL") {
		public boolean isPadrao(Context context) {
			if (context.getPadComponente() == PadTela.FABRICA) {
				return false;
			}
			return true;
		}
	},
	POR_PADRAO("POR_PADRAO") {
		public boolean isPadrao(Context context) {
			
			// Reports non-default when the component pattern or the consolidated pattern is
			// FABRICA.
			if (context.getPadComponente() == PadTela.FABRICA	|| context.getPadrao() == PadTela.FABRICA) {
				return false;
			}
			return true;
		}
	},
	NAO_ALTERAVEL("NAO_ALTERAVEL") {
		/**
		 * Retorna 'true' ou 'false' se a propriedade do contexto está marcada como o valor padrão
		 * 
		 * @return 'true' ou 'false' se o valor da propriedade atualmente é o valor padrão
		 * @throws IllegalStateException
		 *             se o valor consolidado do padrão não é igual ao padrão
		 */
		public boolean isPadrao(Context context) {
			// The component pattern must equal the consolidated pattern. A mismatch throws rather
			// than returning a result.
			if (context.getPadComponente() != context.getPadrao()) {
				throw new IllegalStateException("Não é permitida a alteração do valor da propriedade '" + context.getPropriedadeNome() + "' "
				+ "do controle '" + context.getNomeComponente() + "'");
			}
			if (context.getPadrao() == PadTela.FABRICA) {
				return false;
			}
			return true;
		}
	},
	;
	private final String nivelCustom;

	NivelCustom(String nivelCustom) {
		this.nivelCustom = nivelCustom;
	}

	public String getNivelCustom() {
		return nivelCustom;
	}

	/**
	 * Retorna 'true' ou 'false' se a propriedade do contexto está marcada como o valor padrão
	 * 
	 * @return 'true' ou 'false' se o valor da propriedade atualmente é o valor padrão
	 * @throws IllegalStateException
	 *             se o valor consolidado do padrão é inválido
	 */
	abstract public boolean isPadrao(Context context);
}
