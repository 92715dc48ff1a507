/*
 * Maps framework components and layout nodes to ExtJS configuration objects. A lazily built list
 * of per-component mappers is searched in order, and the first one whose canMap accepts a
 * component builds its config. Failures are recorded on the component before being rethrown.
 * Layout type codes decide the xtype and the layout type of layout nodes, and JDBC column types
 * are translated to Ext data type names. The older map-based createAttributes only throws.
 */
package techne.format.ext;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import techne.control.base.Componente;
import techne.data.description.ITypeDescription;
import techne.format.ext.componente.ActionButtonAttributes;
import techne.format.ext.componente.BlockAttributes;
import techne.format.ext.componente.CalendarAttributes;
import techne.format.ext.componente.CheckBoxAttributes;
import techne.format.ext.componente.DataPanelAttributes;
import techne.format.ext.componente.DataPanelFieldAttributes;
import techne.format.ext.componente.DateBoxAttributes;
import techne.format.ext.componente.DropDownAttributes;
import techne.format.ext.componente.ExternalLinkAttributes;
import techne.format.ext.componente.FileDownloadAttributes;
import techne.format.ext.componente.FileUploadAttributes;
import techne.format.ext.componente.FilterAttributes;
import techne.format.ext.componente.FormPanelAttributes;
import techne.format.ext.componente.HiddenFieldAttributes;
import techne.format.ext.componente.HtmlControlAttributes;
import techne.format.ext.componente.HtmlEditorAttributes;
import techne.format.ext.componente.HyperLinkAttributes;
import techne.format.ext.componente.HyperLinkListAttributes;
import techne.format.ext.componente.ImageFieldAttributes;
import techne.format.ext.componente.LabelAttributes;
import techne.format.ext.componente.LinkMethodAttributes;
import techne.format.ext.componente.LinkReportAttributes;
import techne.format.ext.componente.PageAttributes;
import techne.format.ext.componente.PanelAttributes;
import techne.format.ext.componente.RecordPanelAttributes;
import techne.format.ext.componente.RecordPanelEditAttributes;
import techne.format.ext.componente.RecordPanelViewAttributes;
import techne.format.ext.componente.SearchBoxAttributes;
import techne.format.ext.componente.TextBoxAttributes;
import techne.format.ext.componente.TextDisplayAttributes;
import techne.format.ext.componente.TextPanelAttributes;
import techne.format.ext.componente.TextPanelGroupAttributes;
import techne.format.ext.componente.TreeViewAttributes;
import techne.format.ext.componente.grid.CheckBoxColumnAttributes;
import techne.format.ext.componente.grid.EditorGridAttributes;
import techne.format.ext.componente.grid.GridPanelAttributes;
import techne.format.ext.componente.grid.GridPanelFieldAttributes;
import techne.format.ext.componente.grid.editor.CheckBoxFieldAttributes;
import techne.format.ext.componente.grid.editor.DropDownFieldAttributes;
import techne.format.ext.componente.grid.editor.FileDownloadFieldAttributes;
import techne.format.ext.componente.grid.editor.TextBoxFieldAttributes;
import techne.format.ext.pojo.ExtConfig;
import techne.format.ext.pojo.LayoutConfig;
import techne.format.ext.pojo.layout.LayoutTypeConfig;
import techne.layout.ComponenteTree;
import techne.layout.Layout;

/**
 *
 * Classe que implementa as regras para a criacao de um mapa de atributos para
 * um componente no tecnhe
 *
 */
public class Ext4Attributes extends ExtAttributes {
    
    /**
     * Built once, on the first call to getAttributeMappers, and then shared by every instance. Its
     * order matters, because getComponentAttribute returns the first mapper that accepts a
     * component.
     */
    private static List<IExtComponentAttributes> attributeMappers;
    
    /**
     * Synchronized so that concurrent first calls build a single list. Later calls return the same
     * list unchanged.
     */
    protected static synchronized List<IExtComponentAttributes> getAttributeMappers() {
        if (attributeMappers == null) {
            attributeMappers = new ArrayList<>();
            
            // Registration order is the search order. When several mappers canMap the same
            // component, the one added earlier wins, so inserting a mapper ahead of another can
            // change which config a component gets.
            attributeMappers.add(new ActionButtonAttributes());
            attributeMappers.add(new BlockAttributes());
            attributeMappers.add(new CalendarAttributes());
            attributeMappers.add(new CheckBoxAttributes());
            
            attributeMappers.add(new CheckBoxColumnAttributes());
            attributeMappers.add(new CheckBoxFieldAttributes());
            
            attributeMappers.add(new DataPanelAttributes());
            attributeMappers.add(new DataPanelFieldAttributes());
            
            attributeMappers.add(new DateBoxAttributes());
            attributeMappers.add(new DropDownAttributes());
            
            attributeMappers.add(new DropDownFieldAttributes());
            attributeMappers.add(new EditorGridAttributes());
            attributeMappers.add(new ExternalLinkAttributes());
            
            attributeMappers.add(new FileDownloadAttributes());
            attributeMappers.add(new FileDownloadFieldAttributes());
            
            attributeMappers.add(new FileUploadAttributes());
            
            attributeMappers.add(new FilterAttributes());
            attributeMappers.add(new FormPanelAttributes());
            attributeMappers.add(new GridPanelAttributes());
            attributeMappers.add(new GridPanelFieldAttributes());
            attributeMappers.add(new HiddenFieldAttributes());
            attributeMappers.add(new HtmlControlAttributes());
            attributeMappers.add(new HtmlEditorAttributes());
            attributeMappers.add(new HyperLinkAttributes());
            attributeMappers.add(new HyperLinkListAttributes());
            
            attributeMappers.add(new ImageFieldAttributes());
            attributeMappers.add(new LabelAttributes());
            
            attributeMappers.add(new LinkMethodAttributes());
            attributeMappers.add(new LinkReportAttributes());
            
            attributeMappers.add(new PageAttributes());
            attributeMappers.add(new PanelAttributes());
            attributeMappers.add(new RecordPanelAttributes());
            
            attributeMappers.add(new RecordPanelEditAttributes());
            attributeMappers.add(new RecordPanelViewAttributes());
            
            attributeMappers.add(new SearchBoxAttributes());
            
            attributeMappers.add(new TextBoxAttributes());
            attributeMappers.add(new TextBoxFieldAttributes());
            attributeMappers.add(new TextDisplayAttributes());
            attributeMappers.add(new TextPanelAttributes());
            attributeMappers.add(new TextPanelGroupAttributes());
            
            attributeMappers.add(new TreeViewAttributes());
        }
        
        return attributeMappers;
    }
    
    /**
     * implementa a regra base para determinar o xtype de um elemento do layout
     *
     * @param layout
     * @param componentes
     *
     * @return
     */
    @Override
    public String getXType(Layout layout, ComponenteTree componentes) {
        // Example: "TAB" gives "tabpanel" and "CONT" gives "panel". COL and FORM give an empty
        // string, which is non-null, so the node is still processed. Any other code gives null,
        // which callers such as createLayoutPOJO and both formatters treat as "skip this layout
        // node".
        String tipo = layout.getTipo();
        
        if ("COL".equals(tipo) || "FORM".equals(tipo)) {
            return "";
        } else if ("TAB".equals(tipo)) {
            return "tabpanel";
        } else if ("CONT".equals(tipo)) {
            return "panel";
        } else {
            return null;
        }
    }
    
    /**
     * Only COL and FORM get a layout type. TAB, CONT and every other code get null.
     */
    public LayoutTypeConfig.LayoutTypeEnum getLayoutType(Layout layout) {
        String tipo = layout.getTipo();
        
        if ("COL".equals(tipo)) {
            return LayoutTypeConfig.LayoutTypeEnum.column;
        } else if ("FORM".equals(tipo)) {
            return LayoutTypeConfig.LayoutTypeEnum.form;
        } else {
            return null;
        }
    }
    
    /**
     * implementa a regra base para determinar um tipo do ExtJS a partir de um
     * tipo JDBC
     *
     * @param ctype
     *
     * @return
     */
    @Override
    public String toExtType(ITypeDescription ctype) {
        // Example: Types.INTEGER gives "number" and Types.CLOB gives "string". Any code not
        // listed, such as Types.DATE or Types.BOOLEAN, throws UnsupportedOperationException.
        int dataType = ctype.getType();
        
        if ((dataType == Types.NUMERIC) || (dataType == Types.DECIMAL) || (dataType == Types.BIGINT) || (dataType == Types.INTEGER)) {
            return "number";
        } else if (dataType == Types.TIMESTAMP) {
            return "date";
        } else if (dataType == Types.VARCHAR) {
            return "string";
        } else if (dataType == Types.BLOB) {
            return "string";
        } else if (dataType == Types.CLOB) {
            return "string";
        } else if (dataType == Types.LONGVARBINARY) {
            return "string";
        } else if (dataType == Types.LONGVARCHAR) {
            return "string";
        } else {
            throw new UnsupportedOperationException(String.format("Datype [%s] não suportado", dataType));
        }
    }
    
    @Override
    public IExtAttributes.DataTypeEnum toDataType(ITypeDescription ctype) {
        // Relies on DataTypeEnum having constants spelled exactly as the strings returned by
        // toExtType ("number", "date", "string"). Otherwise valueOf throws
        // IllegalArgumentException. Unsupported JDBC types fail earlier, inside toExtType.
        return IExtAttributes.DataTypeEnum.valueOf(toExtType(ctype));
    }
    
    /**
     * Desfavorecido; sempre lança exceção
     *
     * @param componente
     *
     * @return
     * @Deprecated use createPOJO instead
     */
    @Override
    @Deprecated
    public Map<String, String> createAttributes(Componente componente) {
        // Always throws. Callers must use createPOJO.
        throw new RuntimeException("Desfavorecido em favor de createPOJO");
    }
    
    /**
     * Linear search in registration order. Returns null when no mapper accepts the component.
     */
    private IExtComponentAttributes getComponentAttribute(Componente componente) {
        for (IExtComponentAttributes anAttributeMapper : getAttributeMappers()) {
            if (anAttributeMapper.canMap(this, componente)) {
                return anAttributeMapper;
            }
        }
        
        return null;
    }
    
    @Override
    public ExtConfig createPOJO(Componente componente) {
        // Throwable can be rethrown here without a throws clause because of Java's precise
        // rethrow, since the try body throws only unchecked exceptions. The error is stored on the
        // component first so it stays attached to it.
        try {
            final IExtComponentAttributes mapper = getComponentAttribute(componente);
            if (mapper != null) {
                return mapper.createPOJO(this, componente);
            }
        } catch (Throwable t) {
            componente.setInternalError(t);
            throw t;
        }
        // Reached only when no registered mapper accepts the component.
        throw new IllegalArgumentException("Não existe mapeamento POJO para componente " + componente.getClass().getName());
    }
    
    @Override
    public LayoutConfig createLayoutPOJO(Layout layout) {
        // A null xtype means the layout node produces no config. ExtJAXBFormatter then skips it
        // and does not push anything for it.
        String xtype = getXType(layout, getDescriptor().getComponentes());
        if (xtype == null) {
            return null;
        }
        
        final LayoutConfig cfg = LayoutConfig.fromLayout(layout, xtype, getLayoutType(layout));
        
        return cfg;
    }
}
