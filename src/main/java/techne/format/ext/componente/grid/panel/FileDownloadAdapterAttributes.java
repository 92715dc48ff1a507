/*
 * Maps a GridPanelField flagged as a download link to a filedownloadadapter column config.
 * createPOJO creates a FileDownloadAdapterConfig and passes it through setupPOJO. setupPOJO first
 * runs the inherited file-download setup and then setupLinkMethodAdapterPOJO, which sets the text
 * from the component and clears id, labelWidth and toolTip.
 */
package techne.format.ext.componente.grid.panel;

import techne.control.base.Componente;
import techne.control2.GridPanelField;
import techne.format.ext.IExtAttributes;
import techne.format.ext.Mapper;
import techne.format.ext.annotations.ExtRequire;
import techne.format.ext.componente.FileDownloadAttributes;
import techne.format.ext.pojo.ExtConfig;

public class FileDownloadAdapterAttributes extends FileDownloadAttributes
{
	@ExtRequire(classes = "Techne.grid.column.panel.FileDownloadAdapter")
	public static class FileDownloadAdapterConfig extends FileDownloadAttributes.FileDownloadConfig
	{
		public FileDownloadAdapterConfig()
		{
			super();
		}
	}

	public FileDownloadAdapterAttributes()
	{
		super();
	}
	
	@Override
	public boolean canMap(IExtAttributes extAttributes, Componente componente) {
		if (componente instanceof GridPanelField) {
			GridPanelField c = (GridPanelField) componente;
			// Only GridPanelField instances are considered; any other component returns false.
			return c.isLinkDownload();
		}  
		return false;
	}

	@Override
	public ExtConfig createPOJO(IExtAttributes extAttributes, Componente componente)
	{
		FileDownloadAdapterConfig cfg = new FileDownloadAdapterConfig();
		setupPOJO(extAttributes, componente, cfg);
		return cfg;
	}

	@Override
	protected void setupPOJO(IExtAttributes extAttributes,
			Componente componente, ExtConfig cfg)
	{
		super.setupPOJO(extAttributes, componente, cfg);
		// Runs after the parent setup, so the adapter's text, xtype and cleared fields override
		// whatever the parent assigned.
		this.setupLinkMethodAdapterPOJO(extAttributes, componente, (FileDownloadAdapterConfig)cfg);
	}
	
	public void setupLinkMethodAdapterPOJO(IExtAttributes extAttributes,
			Componente componente, FileDownloadAdapterConfig cfg)
	{

		Mapper m = new Mapper(componente);
		
		cfg.text = m.getString("text");
		cfg.xtype = "filedownloadadapter";
		cfg.id = null;			
		cfg.labelWidth = null;
		cfg.toolTip = null;

	}

}
