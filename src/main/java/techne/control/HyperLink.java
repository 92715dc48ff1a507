package techne.control;

import techne.control.base.Controle;
import techne.control.description.Controller;
import techne.control.description.Descriptor;
import techne.control.description.IHasEvent;
import techne.control.impl.INavigationInfo;
import techne.control.impl.IValueControl;
import techne.control.impl.NavigationInfo;
import techne.control.impl.ValueControl;

/**
 * Hyperlink que no cliente é mostrado como um link para abrir a transação informada no parâmetro 'transacao'.
 * 
 * <h3>Propriedades</h3>
 * <ul>
 * <li>transacao: uma transação de um módulo cadastrado na árvore de controles.
 * <li>parametros: uma lista de parâmetros. Ex: [codigo],3,'A',catalogo.descricao
 * <li>text: o valor mostrado por extenso.
 * </ul>
 */
public class HyperLink extends Controle implements IValueControl, INavigationInfo, IHasEvent {
	private ValueControl valueControl = new ValueControl(this, false);
	private NavigationInfo navigationInfo;

	public HyperLink() {
		this(null);
	}

	public HyperLink(String nome) {
		super(nome);
		try {
			// Property names the navigation reads: target transaction, its parameter list and the
			// displayed text.
			navigationInfo = new NavigationInfo(this, "transacao", "parametros", "text");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public ValueControl getValueControl() {
		return valueControl;
	}

	@Override
	public NavigationInfo getNavigationInfo(Descriptor descriptor) {
		try {
			// init reruns on every call against the given descriptor. Failures are recorded on the
			// control, and the same instance is still returned.
			navigationInfo.init(descriptor);
		} catch (Exception e) {
			setInternalError(e);
		}
		return navigationInfo;
	}

	@Override
	/**
	 * Pode conter getter no campo 'text' e/ou 'transacao'
	 */
	public NavigationInfo getNavigationInfoReload(Descriptor descriptor) {
		try {
			// Reload path, where 'text' or 'transacao' may hold getters. Errors are handled the
			// same way.
			navigationInfo.initReload(descriptor);
		} catch (Exception e) {
			setInternalError(e);
		}
		return navigationInfo;
	}

	@Override
	public Controller getEventHandler(Descriptor descriptor) {
		return _getEventHandler(descriptor);
	}

}
