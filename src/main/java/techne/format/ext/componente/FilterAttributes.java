/*
 * Converts a Filter component into a FilterConfig with xtype filter and a button text. setupPOJO
 * runs the base setup before setting the filter fields, and follow references are taken from the
 * component's client references.
 */
package techne.format.ext.componente;

import techne.ValueList;
import techne.control.base.Componente;
import techne.control.impl.IClientReferenceable;
import techne.control2.Filter;
import techne.format.ext.IExtAttributes;
import techne.format.ext.Mapper;
import techne.format.ext.config.FilterConfig;
import techne.format.ext.pojo.ExtConfig;

public class FilterAttributes extends AbstractAttributes {

	/**
	 * Fallback button text used when the component has no filterBtnMsg property.
	 */
	private static final String FILTER_DEFAULT_TEXT = "Buscar";

	@Override
	public boolean canMap(IExtAttributes extAttributes, Componente componente) {
		return componente instanceof Filter;
	}

	@Override
	public ExtConfig createPOJO(IExtAttributes extAttributes, Componente componente) {
		FilterConfig config = new FilterConfig();
		setupPOJO(extAttributes, componente, config);
		return config;
	}

	@Override
	protected void setupPOJO(IExtAttributes extAttributes, Componente componente, ExtConfig config) {
		super.setupPOJO(extAttributes, componente, config);
		setupFilterPOJO(extAttributes, componente, (FilterConfig) config);
	}

	private void setupFilterPOJO(IExtAttributes extAttributes, Componente componente, FilterConfig config) {
		config.xtype = "filter";
		Mapper fieldValueExtractor = new Mapper(componente);

		// The button text comes from filterBtnMsg, or FILTER_DEFAULT_TEXT when that property is
		// absent.
		config.text = fieldValueExtractor.getString("filterBtnMsg", FILTER_DEFAULT_TEXT);
	}

	@Override
	protected String[] getFollowReferences(IExtAttributes extAttributes, IClientReferenceable componente) {
		// Follow references are extracted by ValueList from the component's client references for
		// the current descriptor.
		return ValueList.getFollow(componente.getClientReferences(extAttributes.getDescriptor()));
	}


}
