/*
 * Maps a FileDownloadField in a grid to a download-type column whose componentTemplate comes from
 * the inherited _fileDownloadAdapter.
 */
package techne.format.ext.componente.grid.editor;

import techne.control.base.Componente;
import techne.control2.editorGridField.FileDownloadField;
import techne.format.ext.IExtAttributes;
import techne.format.ext.Mapper;
import techne.format.ext.componente.grid.GridPanelFieldAttributes;

public class FileDownloadFieldAttributes extends GridPanelFieldAttributes
{
	
	@Override
	public boolean canMap(IExtAttributes extAtributes, Componente componente)
	{
		return (componente instanceof FileDownloadField);
	}
	

	@Override
	protected void _setupGridPanelFieldPOJO(IExtAttributes extAttributes, Componente componente,
			Mapper m,
			GridPanelFieldAttributes.GridPanelFieldConfig cfg)
	{
		// The template and field type are set before the parent step is called, so that step runs
		// with both values already in place.
		cfg.componentTemplate = _fileDownloadAdapter.createPOJO(extAttributes, componente);
		cfg.fieldType = GridPanelFieldAttributes.GridPanelFieldConfig.FieldTypeEnum.download;
		super._setupGridPanelFieldPOJO(extAttributes, componente, m, cfg);
	}
}
