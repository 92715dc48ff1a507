package techne.format.ext.componente;

import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

import techne.control.base.Componente;
import techne.control2.RecordPanelEdit;
import techne.format.ext.IExtAttributes;
import techne.format.ext.Mapper;
import techne.format.ext.annotations.ExtRequire;
import techne.format.ext.pojo.ExtConfig;
import techne.format.ext.pojo.IExtContainer;

/**
 * Maps a RecordPanelEdit control. setupPOJO casts both the component and the config, so it relies
 * on canMap and createPOJO having matched them.
 */
public class RecordPanelEditAttributes extends AbstractAttributes
{
	@ExtRequire(classes = "Techne.record.RecordPanelEdit")
	public static class RecordPanelEditConfig extends ComponenteConfig
		implements IExtContainer
	{
		public Boolean enableDelete;
		public Boolean enableInsert;
		public Boolean enableUpdate;
		/**
		 * These initializers equal the mapper defaults used below. A config that was never mapped
		 * and one mapped without these properties carry the same handlers and message.
		 */
		public String onEnterEdit = "proceed();";
		public String onEnterInsert = "proceed();";
		public String onResponse;
		public String successMessage = "Opera&#231;&#227;o efetuada com sucesso.";

		private List<ExtConfig> items = new LinkedList<ExtConfig>();
		
		@Override
		public void addItem(ExtConfig child)
		{
			this.items.add(child);			
		}
		@Override
		@XmlElement
		public List<ExtConfig> getItems()
		{
			return this.items;
		}
	}
	
	@Override
	public boolean canMap(IExtAttributes extAttributes, Componente componente)
	{
		return componente instanceof RecordPanelEdit;
	}
	@Override
	public techne.format.ext.pojo.ExtConfig createPOJO(IExtAttributes extAttributes, Componente componente)
	{
		RecordPanelEditConfig cfg = new RecordPanelEditConfig();
		setupPOJO(extAttributes, componente, cfg);
		return cfg;
	}
	@Override
	protected void setupPOJO(IExtAttributes extAttributes, Componente componente, ExtConfig cfg)
	{
		super.setupPOJO(extAttributes, componente, cfg);
		setupRecordPanelEditPOJO(extAttributes, (RecordPanelEdit) componente, (RecordPanelEditConfig) cfg);
	}
	protected void setupRecordPanelEditPOJO(IExtAttributes extAttributes, RecordPanelEdit componente, RecordPanelEditConfig cfg)
	{
		Mapper m = new Mapper(componente);

		cfg.xtype = "recordpaneledit";

		// The data table is looked up among the descriptor's components. It is passed to the
		// access check but does not change its result.
		String dt = componente.getDataTable(extAttributes.getDescriptor().getComponentes());
		
		cfg.enableDelete = _checkDbAccess(m, "enableDelete", "deleteMethod", dt);
		cfg.enableInsert = _checkDbAccess(m, "enableInsert", "insertMethod", dt);
		cfg.enableUpdate = _checkDbAccess(m, "enableUpdate", "updateMethod", dt);

		/**
		 * Nome do roupe a ser executado imediatamente antes do painel ser exibido 
		 * no modo de edição (tecla "spacebar" ou duplo-clique)
		 */
		cfg.onEnterEdit = m.getString("onEnterEdit", "proceed();");
		/**
		 * Nome do roupe a ser executado imediatamente antes do painel de edição 
		 * passar para o modo de inserção (tecla "insert")
		 */
		cfg.onEnterInsert = m.getString("onEnterInsert", "proceed();");
		/**
		 * Nome do roupe a ser executado imediatamente após o resultado ser
		 * recebido do servidor.
		 */
		cfg.onResponse = m.getString("onResponse");
		/**
		 * Mensagem que será exibida após a conclusão com sucesso das operações de 
		 * alteração ou inserção de dados.
		 */
		cfg.successMessage = m.getString("successMessage", "Opera&#231;&#227;o efetuada com sucesso.");
	}
	/**
	 * Yields false only when the cfgKey flag reads false. The flag defaults to true, so an absent
	 * property leaves the operation enabled. javaKey names the method property consulted, such as
	 * "deleteMethod" for enableDelete.
	 */
	private Boolean _checkDbAccess(Mapper m, String cfgKey, String javaKey, String dataTable)
	{
		if(m.getBoolean(cfgKey, true))
		{
			// Quando a configuração está habilitada o acesso é sempre
			// liberado, independente da tabela, rotina ou método informados
			if(dataTable != null)
				return true;
			if(m.getString("rotina") != null)
				return true;
			if(m.getString(javaKey) != null)
				return true;

			return true;
		}
		return false;
	}
}
