package techne.plugin.instancias;

import java.util.Calendar;
import java.util.Date;

import techne.plugin.IPluginPropriedades;
import techne.plugin.operacoes.Renomeador;

/**
 * Renomeia a propriedade <b>controllerEvent</b> para <b>eventHandler</b>, desde que esta não exista.
 *
 */
public class ControllerEventRenamer extends Renomeador implements IPluginPropriedades {
	private static final String CONTROLLER_EVENT = "controllerEvent";
	private static final String EVENT_HANDLER = "eventHandler";

	private final Calendar date;

	/**
	 * Cria uma nova instância e informa a que propriedade deve ser renomeado.
	 */
	public ControllerEventRenamer() {
		// Uses the default replace mode, so controllerEvent is removed after renaming.
		super(CONTROLLER_EVENT, EVENT_HANDLER);

		Calendar calendar = Calendar.getInstance();
		// Calendar months are zero-based. Only the date fields are set, so the time of day keeps
		// the moment of construction.
		calendar.set(2011, 9, 5);

		date = calendar;
	}

	/** {@inheritDoc} */
	@Override
	public Date getPluginDate() {
		return date.getTime();
	}
}
