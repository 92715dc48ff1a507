package techne.control2;

import techne.control.base.Controle;
import techne.layout.ComponenteTree;

/**
 * <b>RecordPanelView</b> representa uma área de visualização registro de uma tabela.
 */
public class RecordPanelView extends Controle {

	public RecordPanelView() {
		this(null);
	}
	
	public RecordPanelView(String nome) {
		super(nome);
	}
	
	@Override
	public String getXType(ComponenteTree componentes) {
		// Type code for the view. RecordPanelEdit finds this view among its container's children.
		return "recvw";
	}	
}
