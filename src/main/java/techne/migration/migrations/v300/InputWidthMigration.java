package techne.migration.migrations.v300;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import techne.control.DateBox;
import techne.control.SearchBox;
import techne.control.SearchBoxObject;
import techne.control.TextBox;
import techne.control.TextPanelGroup;
import techne.control.TreeView;
import techne.control.base.ClasseControle;
import techne.control.base.ClassesTree;
import techne.control2.DataPanelField;
import techne.control2.EditField;
import techne.control2.HiddenEditField;
import techne.migration.IMigration;
import techne.migration.annotations.ApplyFor;
import techne.migration.annotations.ClasseControleNotNull;
import techne.migration.annotations.IgnoreFor;

/**
 * Esta migração corrige o width dos campos somando <b>labelWidth</b> a <b>width</b>. Quando o width não é informado, é assumido o valor
 * de 98 px.
 *
 * Foi assumido também que <b>labelWidth</b> era padrão de 100px e a ele foi somado 5.
 */
@ClasseControleNotNull
@ApplyFor(
	controles = {
		DateBox.class,
		SearchBox.class,
		SearchBoxObject.class,
		TextBox.class,
		TextPanelGroup.class,
		TreeView.class,
		EditField.class,
		DataPanelField.class
	}
)
@IgnoreFor(controles = { HiddenEditField.class })
public class InputWidthMigration implements IMigration {
	private static Logger logger = LoggerFactory.getLogger(InputWidthMigration.class.getName());

	/** {@inheritDoc} */
	@Override
	public void apply(Map<String, String> propriedades, ClassesTree classes, ClasseControle classeControle) {
		// width default
		int width = 98;

		// A width that is not a plain integer, such as "100px", makes Integer.valueOf throw.
		if(propriedades.containsKey("width")) {
			width = Integer.valueOf(propriedades.get("width"));
		} else {
			logger.info("O valor de width foi definido, portanto é assumido o valor " + width);
		}

		// labelWidth default
		int labelWidth = 100 + 5;

		logger.info(String.format("labelWidth (assumido): %d, width: %d", labelWidth, width));

		// Adds 105 each time it runs, so running it twice widens the field twice. Example: width
		// 200 gives 305; no width gives 98 + 105 = 203.
		propriedades.put("width", Integer.valueOf(width + labelWidth).toString());
	}
}
