/*
 * Moves the value stored under "onChanged" to "onRowSelect" in a control's property map, then
 * deletes the old key; the ClassesTree and ClasseControle parameters are not read. The annotations
 * tie the class to GridPanel and GridPanelSelect and list "onChanged" as a required property.
 */
package techne.migration.migrations.v240;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import techne.control.GridPanelSelect;
import techne.control.base.ClasseControle;
import techne.control.base.ClassesTree;
import techne.control2.GridPanel;
import techne.migration.IMigration;
import techne.migration.annotations.ApplyFor;
import techne.migration.annotations.ClasseControleNotNull;
import techne.migration.annotations.RequirePropriedades;

/**
 * Procura por grids com propriedade <b>onChanged</b> e seta para <b>onRowSelect</b> com o mesmo valor, removendo <b>onChanged</b>.
 *
 */
@ClasseControleNotNull
@ApplyFor(controles = { GridPanel.class, GridPanelSelect.class })
@RequirePropriedades(propriedades = { "onChanged" })
public class GridOnChangeMigration implements IMigration {
	private static Logger logger = LoggerFactory.getLogger(GridOnChangeMigration.class.getName());

	private static String oldKey = "onChanged";
	private static String newKey = "onRowSelect";

	/** {@inheritDoc} */
	@Override
	public void apply(Map<String, String> propriedades, ClassesTree classes, ClasseControle classeControle) {
		// Read before the removal below so the value survives the key change.
		String p = propriedades.get(oldKey);

		// Any value already stored under onRowSelect is overwritten.
		propriedades.put(newKey, p);
		propriedades.remove(oldKey);

		// Logs the two key names, not the moved value.
		logger.info(String.format("Aplicando para [%s] => [%s]", oldKey, newKey));
	}
}
