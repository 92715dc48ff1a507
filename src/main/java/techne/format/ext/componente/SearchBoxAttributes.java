package techne.format.ext.componente;

import org.apache.commons.lang.WordUtils;

import techne.StrLib;
import techne.ValueList;
import techne.control.SearchBox;
import techne.control.SearchBoxBase;
import techne.control.SearchBoxObject;
import techne.control.base.Componente;
import techne.control.impl.IClientReferenceable;
import techne.control.impl.IListInfo;
import techne.format.ext.IExtAttributes;
import techne.format.ext.Mapper;
import techne.format.ext.annotations.ExtRequire;
import techne.format.ext.config.common.FieldConfig;
import techne.format.ext.config.util.FollowConfigUtil;
import techne.format.ext.pojo.ExtConfig;

/**
 * Maps SearchBox, control2 SearchBox and SearchBoxObject controls. The column setup casts the
 * component to IListInfo, so all three must implement it.
 */
public class SearchBoxAttributes
	extends AbstractValueControlAttributes
{
	private static final int DEFAULT_SEARCHBOX_WIDTH = 400;
	private static final int DEFAULT_LABEL_WIDTH = 100;
    private static final int DEFAULT_VALUE_WIDTH = 100;
	
	@ExtRequire(classes = "Techne.field.SearchBox")
	public static class SearchBoxConfig
		extends ValueControlConfig
	{
		public Boolean hideValue;
		public Integer textFieldWidth;
		public Integer separatorWidth;
		public Integer comboBoxWidth;
		public Integer queryDelay;
		public String mask;
		public Integer minChars;
		public Integer valueMaxLength;
		public Integer displayMaxLength;
		public FieldConfig[] fields;
		public String displayField; // Campo que será exibido
		public String valueField; // Campo que será escrito no campo de texto
		public int pageSize;
	}
	
	@Override
	public boolean canMap(IExtAttributes extAttributes, Componente componente)
	{
		return (componente instanceof SearchBox || 
				componente instanceof techne.control2.SearchBox || 
				componente instanceof SearchBoxObject);
	}
	
	@Override
	public ExtConfig createPOJO(IExtAttributes extAttributes, Componente componente)
	{
		SearchBoxConfig config = new SearchBoxConfig();
		setupPOJO(extAttributes, componente, config);
		return config;
	}
	@Override
	protected void setupPOJO(IExtAttributes extAttributes, Componente componente, ExtConfig config)
	{
		super.setupPOJO(extAttributes, componente, config);
		setupSearchBoxPOJO(extAttributes, componente, (SearchBoxConfig) config);
	}

	private void setupSearchBoxPOJO(IExtAttributes extAttributes, Componente componente, SearchBoxConfig config)
	{
		config.xtype = "searchbox";
		
		Mapper fieldValueExtractor = new Mapper(componente);
		
		config.dataType = fieldValueExtractor.getDataType("dataType");
		config.hideValue = fieldValueExtractor.getBoolean("hideValue", false);
		config.queryDelay = fieldValueExtractor.getInteger("queryDelay", 500);
		config.mask = fieldValueExtractor.getString("mask");
		config.minChars = fieldValueExtractor.getInteger("minChars", 4);
		config.valueMaxLength = fieldValueExtractor.getInteger("valueMaxLength");
		config.displayMaxLength = fieldValueExtractor.getInteger("displayMaxLength");
		// Width and label width keep the values set by the base mapping. They fall back to 400 and
		// 100 only when unset.
		config.width = (config.width != null ? config.width : DEFAULT_SEARCHBOX_WIDTH);
		config.labelWidth = (config.labelWidth != null ? config.labelWidth : DEFAULT_LABEL_WIDTH);
		// The code field width comes from widthKey and defaults to 100. A value of zero hides the
		// code field and, further down, removes the separator. With width 400 and the default, the
		// description part gets 300.
		config.textFieldWidth = (fieldValueExtractor.getInteger("widthKey", DEFAULT_VALUE_WIDTH));
		// Quando textFieldWidth for igual a zero então esconder o controle
		if (config.textFieldWidth == 0)
			config.hideValue = true;
		config.comboBoxWidth = config.width - config.textFieldWidth; 
		config.separatorWidth = fieldValueExtractor.getInteger("widthSeparator", 2);
		// Campo Gap para separar a região do código e descrição
		config.separatorWidth = (config.hideValue ? 0 : config.separatorWidth);
		if (config.separatorWidth > 0)
		{
			// Se existe uma região divisória entre os componentes da searchbox, 
			// ele terá 2 partes: uma da região do campo de código e o outro
			// na região do campo da descrição. Ajustamos este valor dividindo
			// a razão do separador para cada lado da searchbox
			int half = (int)Math.floor(config.separatorWidth / 2);
			config.textFieldWidth = config.textFieldWidth - half;
			config.comboBoxWidth = config.comboBoxWidth - (config.separatorWidth - half);
		}
		
		config.fields = FieldConfig.getFieldConfigsArray((IListInfo) componente, extAttributes.getDescriptor());
		// The first field is the value and the second is the display. Without fields, the names
		// fall back to "value" and "display".
		config.valueField = (config.fields.length > 0 ? config.fields[0].getName() : "value"); 
		config.displayField = (config.fields.length > 1 ? config.fields[1].getName() : "display"); 
		
		// Preencher `width` de valueField e displayField em uma matriz se `columnWidths` não for vazio
		String columnWidthsString = fieldValueExtractor.getString("columnWidths");
		String[] columnWidths;
		if (StrLib.isEmpty(columnWidthsString) == false)
			columnWidths = columnWidthsString.split(",");
		else
			columnWidths = new String[0];
		// Redimensionar largura das colunas
		int remainingWidth = config.width;
		for (int widthIndex = 0; widthIndex < config.fields.length; widthIndex++)
		{
			/**
			 * Preenchendo a matriz de larguras de colunas, no caso de valores 
			 * inválidos retornará null como dado inválido
			 */
			Integer currentWidth = null;
			try
			{
				if (widthIndex < columnWidths.length)
					currentWidth = Integer.valueOf(columnWidths[widthIndex].trim());
			}
			catch(NumberFormatException e)
			{
				currentWidth = null;
			}
			
			/**
			 * Quando existize propriedade `widthKey`, ele setará a largura para 
			 * a primeira coluna do grid
			 */
			if (widthIndex == 0 && fieldValueExtractor.getInteger("widthKey") != null) 
				currentWidth = fieldValueExtractor.getInteger("widthKey");

			/**
			 * Se encontrar algum valor, considerar este valor e o subtrair do 
			 * `remainingWidth`
			 */
			if (currentWidth != null) 
			{
				config.fields[widthIndex].setWidth(currentWidth);
				remainingWidth -= currentWidth;
				// An explicit width larger than what is left clamps the remainder at zero. Later
				// unset columns then get 0 instead of a negative width.
				if (remainingWidth < 0)
					remainingWidth = 0; 
			}
			/**
			 * Se é a última coluna e ela não possui nenhum valor 
			 * configurado ainda, preencher com `remainingWidth`
			 */
			else
			{
				if(widthIndex == config.fields.length - 1) 
					config.fields[widthIndex].setWidth(remainingWidth);
				/**
				 * Caso contrário, subdividir uniformemente `remainingWidth` 
				 * pelas colunas restantes 
				 */ 
				else 
				{
					int remainingFields = config.fields.length - widthIndex;
					// The division is integer, so any remainder flows to later columns and the
					// last column takes whatever is left.
					int averageWidthForRemaining = Math.round(remainingWidth / remainingFields);
					config.fields[widthIndex].setWidth(averageWidthForRemaining);
					remainingWidth -= averageWidthForRemaining;
				}
			}
		}
		
		/**
		 *  Colunas de dados devem usar propriedade `argsCaption` como cabeçalho
		 * de coluna se aplicável, ou a caixa do título do nome do campo
		 * correspondente 
		 */
		String[] fieldLabels = new String[0];
		if (componente instanceof SearchBoxBase)
			fieldLabels = ((SearchBoxBase)componente).getArgsCaption();
		
		for(int labelIndex = 0; labelIndex < config.fields.length; labelIndex++)
		{
			String label;
			if (labelIndex < fieldLabels.length) 
				label = fieldLabels[labelIndex];
			else 
				label = WordUtils.capitalize(config.fields[labelIndex].getName().toLowerCase());
			
			config.fields[labelIndex].setLabel(label);
		}
		
		config.pageSize = 12;
	}
	@Override
	protected String[] getFollowKeys(IExtAttributes extAttributes, IClientReferenceable componente)
	{
		// Keys and references come from the same follow list, so both arrays have the same length.
		String[] follow = ValueList.getFollow(componente.getClientReferences(extAttributes.getDescriptor()));
		return FollowConfigUtil.createKeys(follow.length);
	}
	@Override
	protected String[] getFollowReferences(IExtAttributes extAttributes, IClientReferenceable componente)
	{
		return ValueList.getFollow(componente.getClientReferences(extAttributes.getDescriptor()));
	}
}
