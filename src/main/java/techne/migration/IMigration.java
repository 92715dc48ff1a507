/*
 * One migration step, applied to a property map, a class tree and a control class, with no return
 * value.
 */
package techne.migration;

import java.util.Map;

import techne.control.base.ClasseControle;
import techne.control.base.ClassesTree;

public interface IMigration {
	public void apply(Map<String, String> propriedades, ClassesTree classes, ClasseControle classeControle);
}
