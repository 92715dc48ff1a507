/*
 * Converts a FormPanel component into a FormPanelConfig, a container whose child configs are
 * collected in items. setupPOJO runs the base setup before setupFormPanelPOJO, which turns a
 * comma-separated parameter list into follow entries and copies title, styling, collapse state,
 * size and submit hooks through a Mapper.
 */
package techne.format.ext.componente;

import java.util.LinkedList;
import java.util.List;

import techne.control.base.Componente;
import techne.control2.FormPanel;
import techne.format.ext.IExtAttributes;
import techne.format.ext.Mapper;
import techne.format.ext.annotations.ExtRequire;
import techne.format.ext.config.common.FollowConfig;
import techne.format.ext.pojo.ExtConfig;
import techne.format.ext.pojo.IExtContainer;

/**
 * Classe de mapeamento de um Componente Techne para objeto JavaScript
 */
public class FormPanelAttributes extends AbstractAttributes {

	@ExtRequire(classes = "Techne.form.FormPanel")
	public static class FormPanelConfig extends ComponenteConfig implements IExtContainer {

		/**
		 * Child configs are kept in insertion order; addItem appends and getItems returns this
		 * same list, so callers modify it directly.
		 */
		public List<ExtConfig> items = new LinkedList<>();
		public String onCommit;
		public String onResponse;
		public Boolean collapsible;
		public Boolean collapsed;
		public Boolean frame;
		public String title;

		@Override
		public void addItem(ExtConfig child) {
			items.add(child);
		}

		@Override
		public List<ExtConfig> getItems() {
			return items;
		}
	}

	@Override
	public boolean canMap(IExtAttributes extAttributes, Componente componente) {
		return componente instanceof FormPanel;
	}

	@Override
	public ExtConfig createPOJO(IExtAttributes extAttributes, Componente componente) {
		FormPanelConfig cfg = new FormPanelConfig();
		setupPOJO(extAttributes, componente, cfg);
		return cfg;
	}

	@Override
	protected void setupPOJO(IExtAttributes extAttributes, Componente componente, ExtConfig cfg) {
		super.setupPOJO(extAttributes, componente, cfg);
		// The casts assume canMap accepted the component and createPOJO supplied a
		// FormPanelConfig.
		setupFormPanelPOJO(extAttributes, (FormPanel) componente, (FormPanelConfig) cfg);
	}

	/**
	 * Método para completar o mapeamento de um FormPanel em específico.
	 *
	 * @param extAttributes atributos usados para realizar o mapeamento
	 * @param panel componente já mapeado
	 * @param cfg descritor em processo de construção
	 */
	protected void setupFormPanelPOJO(IExtAttributes extAttributes, FormPanel panel, FormPanelConfig cfg) {
		Mapper m = new Mapper(panel);

		cfg.xtype = "formpanel";

		// Looks up sqlParameters and then parameters, with null as the fallback when neither
		// yields a value.
		String params = m.getString(new String[]{"sqlParameters", "parameters"}, null);

		if (params != null) {
			// Each comma-separated piece becomes one follow reference, untrimmed: a, b gives a and
			// a leading-space b, while a,,b yields an empty middle reference.
			for (String ref : params.split(",")) {
				FollowConfig follow = new FollowConfig();
				follow.setReference(ref);
				cfg.addFollow(follow);
			}
		}

		// Title tries title then caption, falling back to the id already on the config after the
		// superclass setup.
		cfg.title = m.getString(new String[]{"title", "caption"}, cfg.id);
		cfg.frame = m.getBoolean("frame");

		cfg.style = m.getString("style");
		cfg.addCls(m.getString("cls"));
		// The fixed t-panel class is added after any class mapped from cls.
		cfg.addCls("t-panel");

		cfg.collapsible = m.getBoolean("collapsible");
		cfg.collapsed = m.getBoolean("collapsed");

		cfg.width = m.getInteger("width");
		cfg.height = m.getInteger("height");

		cfg.onCommit = m.getString("onSubmit");
		cfg.onResponse = m.getString("onResponse");
	}

}
