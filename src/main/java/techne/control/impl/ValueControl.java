/*
 * Decides whether a component supplies a value, and describes the column and data type behind it.
 * isValueProvider combines a constructor flag, the binding and read-only checks, and the
 * navigation-text rule. getColumnDescription finds the component's owning manager and resolves its
 * field against either a data table or POJO in the application description, or column metadata
 * obtained from a query. getType builds a type from the component's own properties unless the
 * component supplies one itself.
 */
package techne.control.impl;

import java.sql.SQLException;
import java.util.List;

import techne.DataLib;
import techne.ValueList;
import techne.control.GridPanelSelect;
import techne.control.base.Componente;
import techne.control.description.Descriptor;
import techne.control2.EditField;
import techne.control2.EditorGrid;
import techne.control2.FormPanel;
import techne.control2.GridPanel;
import techne.control2.QueryControl;
import techne.control2.RecordPanel;
import techne.control2.RecordPanelView;
import techne.control2.editorGridField.EditorGridField;
import techne.data.description.IColumnDescription;
import techne.data.description.ITableDescription;
import techne.data.description.ITypeDescription;
import techne.layout.ComponenteTree;
import techne.library.sql.structure.ExpressionTerminal;
import techne.wrapper.IClientReference;
import techne.wrapper.IReference;
import techne.wrapper.WrapLib;

public class ValueControl {
	private Componente componente;

	public Componente getComponente() {
		return componente;
	}

	// ValueControl controla se o componente gera valor ou não.
	// Um campo de edição que seja Foreign não guarda valor
	public ValueControl(Componente componente) {
		this.componente = componente;
	}

	/**
	 * When true, isValueProvider returns false regardless of binding or column.
	 */
	public ValueControl(Componente componente, boolean neverProvideValue) {
		this(componente);
		this.neverProvideValue = neverProvideValue;
	}

	private boolean neverProvideValue = false;

	/**
	 * The checks run in this order: the forced flag, then foreign (unbound or read-only column),
	 * then navigation components that render a text attribute.
	 */
	public boolean isValueProvider(Descriptor descriptor) {
		if (neverProvideValue)
			return false;
		if (isForeign(descriptor))
			return false;
		if (componente instanceof INavigationInfo) {
			return !((INavigationInfo) componente).getNavigationInfo(descriptor).willRenderTextAttribute();
		}
		return true;
	}

	/**
	 * An unbound component (no field property) counts as foreign. Columns built from query
	 * metadata are always read-only, so components bound to them never provide values.
	 */
	private boolean isForeign(Descriptor descriptor) {
		if (!isBound())
			return true;
		IColumnDescription columnDescription = getColumnDescription(descriptor);
		return columnDescription != null && columnDescription.isReadOnly();
	}

	/**
	 * Returns null when the component has no owner, when a query manager has no sqlSelect, or when
	 * no field is set and the component is not an EditField.
	 */
	public IColumnDescription getColumnDescription(Descriptor descriptor) {
		ComponenteTree componentes = descriptor.getComponentes();
		Componente manager = componentes.ownerComponente(componente);
		if (manager != null) {
			// vai atrás do dataTable ou de metadados
			String dataTable = null;
			String pojoClassName = null;
			Object[] metaData = null;
			// For a RecordPanelView, the POJO class comes from its containing RecordPanel, and
			// that container becomes the manager.
			if (manager instanceof RecordPanelView) {
				manager = componentes.getContainer(manager);
				pojoClassName = ((RecordPanel) manager).getPojoClassName();
			} else
				pojoClassName = manager.getPropriedade("pojoClassName");
			// dataTable takes priority. Otherwise the POJO class name is used as the table name.
			// Only when both are absent is metadata fetched.
			dataTable = manager.getPropriedade("dataTable");
			if (dataTable == null) {
				if (pojoClassName == null) {
					if (manager instanceof QueryControl) {
						metaData = ((QueryControl) manager).getMetaData(descriptor);
					} else {
						String sqlSelect = manager.getPropriedade("sqlSelect");
						String tempSqlParam = manager.getPropriedade("sqlParameters");
						ExpressionTerminal[] sqlParameters = null;
						int[] paramTypes = null;
						// Parameter types are derived from the wrapped references so that the
						// statement's metadata can be described with the right bindings.
						if (tempSqlParam != null) {
							sqlParameters = ValueList.parseToEnd(tempSqlParam);
							List<IReference> sqlParams = WrapLib.wrapAll(sqlParameters, manager, descriptor)
									.getReferences();
							IClientReference[] clientReferences = ValueList.getClientReferences(sqlParams);
							paramTypes = ValueList.getInterpolatedDataType(sqlParams, clientReferences);
						}
						if (sqlSelect == null) {
							return null;
						}
						try {
							metaData = DataLib.getMetaData(manager.getApplication(descriptor), sqlSelect,
									sqlParameters == null ? 0 : sqlParameters.length,
									sqlParameters == null ? new int[0] : paramTypes);
						} catch (SQLException e) {
							throw new IllegalStateException(e);
						}
					}
				} else
					dataTable = pojoClassName;
			}

			String field = componente.getPropriedade("field");
			// fieldTarget replaces field except for editor grid fields and components placed
			// directly in a FormPanel.
			if (componente.getPropriedade("fieldTarget") != null) {
				if (!(componente instanceof EditorGridField) && !(componentes.getContainer(componente) instanceof FormPanel))
					field = componente.getPropriedade("fieldTarget");
			}
			// With no field, grid managers fall through to null, an EditField is an error, and any
			// other component also yields null.
			if (field == null) {
				if (manager instanceof GridPanel) {} // aceita
				else if (manager instanceof EditorGrid) {} // aceita
				else if (manager instanceof GridPanelSelect) {} // aceita
				else if (componente instanceof EditField) // sem field é erro
				{
					throw new IllegalStateException("Propriedade 'field' n\u00e3o informada.");
				}
				return null;
			}

			if (dataTable != null) {
				ITableDescription descTab = manager.getApplicationDescription(descriptor).getTable(dataTable);
				if (descTab == null) {
					throw new IllegalStateException(
							"O datatable '" + dataTable + "' n\u00e3o foi encontrado na descri\u00e7\u00e3o da aplica\u00e7\u00e3o.");
				}
				IColumnDescription columnDescription;
				try {
					columnDescription = descTab.getColumn(field);
				} catch (Exception e) {
					throw new RuntimeException(String.format("%s (%s.%s)", e.getMessage(), dataTable, field));
				}
				if (columnDescription == null) {
					throw new IllegalStateException(
							"O datacolumn '" + field + "' n\u00e3o foi encontrado no datatable '" + dataTable + "'.");
				}
				return columnDescription;
			} else if (metaData != null) {
				String[] columnNames = (String[]) (String[]) metaData[0];
				ITypeDescription[] columnTypes = (ITypeDescription[]) (ITypeDescription[]) metaData[1];
				// The name and type arrays must have the same length; -1 marks a mismatch.
				int columnLength = columnNames.length == columnTypes.length ? columnNames.length : -1;
				if (columnLength == -1)
					throw new IllegalStateException("Metadados inconsistente");
				IColumnDescription columnDescription = null;
				for (int i = 0; i < columnLength; i++) {
					final String columnName = columnNames[i];
					final ITypeDescription columnType = columnTypes[i];
					// Names are compared case-insensitively, and the first matching column is
					// used.
					if (columnName.equalsIgnoreCase(field)) {
						// A synthetic column that exposes only a name and a type. Its other
						// accessors throw, and it reports itself as read-only.
						columnDescription = new IColumnDescription() {
							@Override
							public String getId() {
								throw new UnsupportedOperationException();
							}

							@Override
							public void setId(String id) {
								throw new UnsupportedOperationException();
							}

							@Override
							public String getName() {
								return columnName;
							}

							@Override
							public void setName(String name) {
								throw new UnsupportedOperationException();
							}

							@Override
							public String getColumnCaption() {
								throw new UnsupportedOperationException();
							}

							@Override
							public void setColumnCaption(String columnCaption) {
								throw new UnsupportedOperationException();
							}

							@Override
							public ITypeDescription getType() {
								return columnType;
							}

							@Override
							public boolean isReadOnly() {
								return true;
							} // somente leitura

							@Override
							public boolean indexaTexto() {
								return false;
							} // jamais indexa texto

							@Override
							public boolean isPrimaryKey() {
								return false;
							} // jamais pode ser uma chave
						};
						break;
					}
				}
				if (columnDescription == null) {
					throw new IllegalStateException("O datacolumn '" + field + "' n\u00e3o foi encontrado.");
				}
				return columnDescription;
			}
		}
		return null;
	}

	private boolean isBound() {
		return componente.getPropriedade("field") != null;
	}

	/**
	 * An IInherentDataType component supplies its own type. Otherwise dataType is required,
	 * precision and scale default to 0, and negative values are reported as 0. For example,
	 * precision "-1" gives 0. A non-numeric precision or scale throws NumberFormatException from
	 * parseInt.
	 */
	public ITypeDescription getType(Descriptor descriptor) {
		if (componente instanceof IInherentDataType)
			return ((IInherentDataType) componente).inherentDataType(descriptor);
		String propDataType = componente.getPropriedade("dataType");
		if (propDataType == null)
			throw new RuntimeException("Propriedade 'dataType' n\u00e3o informada");
		final int dataType = DataLib.toSqlType(propDataType);
		String sprecision = componente.getPropriedade("precision");
		final int precision = sprecision != null ? Integer.parseInt(sprecision) : 0;
		String sscale = componente.getPropriedade("scale");
		final int scale = sscale != null ? Integer.parseInt(sscale) : 0;
		ITypeDescription typeDescription = new ITypeDescription() {
			@Override
			public int getType() {
				return dataType;
			}

			@Override
			public int getPrecision() {
				return precision < 0 ? 0 : precision;
			}

			@Override
			public int getScale() {
				return scale < 0 ? 0 : scale;
			}
		};
		return typeDescription;
	}
}
