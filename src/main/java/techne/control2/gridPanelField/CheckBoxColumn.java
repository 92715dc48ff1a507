/*
 * Grid panel column adding nothing to GridPanelFieldBase; its constructors only forward nome.
 */
package techne.control2.gridPanelField;

import techne.control2.GridPanelFieldBase;

public class CheckBoxColumn extends GridPanelFieldBase {
	public CheckBoxColumn(String nome) {
		super(nome);
	}
	
	public CheckBoxColumn()
	{
		this(null);
	}
}
