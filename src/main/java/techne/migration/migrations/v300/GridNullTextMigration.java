package techne.migration.migrations.v300;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import techne.control.base.ClasseControle;
import techne.control.base.ClassesTree;
import techne.control2.GridPanelFieldBase;
import techne.migration.IMigration;
import techne.migration.annotations.ApplyFor;
import techne.migration.annotations.ClasseControleNotNull;
import techne.migration.annotations.RequirePropriedades;

/**
 * Esta migração remove as aspas ("" ou '') que envolvem o valor da propriedade <b>nullText</b> das classes derivadas de GridPanelFieldBase.
 *
 * Exemplo: valor <code>"exemplo"</code> deve ser trocado para <code>exemplo</code>; sendo "" similar a '' para este caso.
 *
 */
@ClasseControleNotNull
@ApplyFor(controles = { GridPanelFieldBase.class })
@RequirePropriedades(propriedades = { "nullText" })
public class GridNullTextMigration implements IMigration {
	private static Logger logger = LoggerFactory.getLogger(GridNullTextMigration.class.getName());
	private static String key = "nullText";

	/** {@inheritDoc} */
	@Override
	public void apply(Map<String, String> propriedades, ClassesTree classes, ClasseControle classeControle) {
		// Must not be null, since applyFor dereferences it.
		String p = propriedades.get(key);

		// Both ends must be the same quote character; mixed quotes such as 'x" are left unchanged.
		if(applyFor(p, '\'') || applyFor(p, '"')) {
			// "" becomes an empty string; only one pair of quotes is stripped, so ""x"" gives "x".
			String newP = p.substring(1, p.length() - 1);

			logger.info(String.format("Aplicando para [%s] => [%s]", p, newP));

			propriedades.put(key, newP);
		} else {
			logger.info(String.format("Não aplicando para [%s]", p));
		}
	}

	private boolean applyFor(String p, char limit) {
		// The length check keeps charAt and substring in range; a lone quote character is left as
		// is.
		return p.length() >= 2 && p.charAt(0) == limit && p.charAt(p.length() - 1) == limit;
	}
}
