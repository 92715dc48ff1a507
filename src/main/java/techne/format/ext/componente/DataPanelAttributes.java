/*
 * Maps DataPanel components to a datapanel config built on the grid panel mapping. Child configs
 * added to the panel are kept as a cell template instead of ordinary items. The config exposes
 * that template with its ids cleared, plus a flat list of field configs collected from
 * DataPanelField children at any depth.
 */
package techne.format.ext.componente;

import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

import techne.control.base.Componente;
import techne.control2.DataPanel;
import techne.format.ext.IExtAttributes;
import techne.format.ext.annotations.ExtRequire;
import techne.format.ext.componente.grid.GridPanelAttributes;
import techne.format.ext.config.common.FieldConfig;
import techne.format.ext.pojo.ExtConfig;
import techne.format.ext.pojo.IExtContainer;

public class DataPanelAttributes extends GridPanelAttributes {

   @ExtRequire( classes = {"Techne.data.DataPanel"} )
   public static class DataPanelConfig extends GridPanelConfig {

      // Replaces the ordinary item list: addItem and getItems both use it, so every child added to
      // this config lands here.
      public transient List<ExtConfig> cellTemplate = new LinkedList<ExtConfig>();


      
      @Override
      public void addItem(ExtConfig child) {
         cellTemplate.add(child);
      }


      @Override
      public List<ExtConfig> getItems() {
         return cellTemplate;
      }

      @XmlElement
      public List<FieldConfig> getFields() {
         return this.getFields(this.getItems());
      }
      
      private List<FieldConfig> getFields(List<ExtConfig> items) {
         List<FieldConfig> fields = new LinkedList<FieldConfig>();
         for (ExtConfig item : items) {
            if (item instanceof DataPanelFieldAttributes.DataPanelFieldConfig) {
               DataPanelFieldAttributes.DataPanelFieldConfig field = (DataPanelFieldAttributes.DataPanelFieldConfig) item;
               fields.add(field.toFieldConfig());
            }

            // An item can be both a field and a container, so both checks run and its nested
            // fields are collected as well.
            if (item instanceof IExtContainer) {
               IExtContainer container = (IExtContainer) item;
               fields.addAll(this.getFields(container.getItems()));
            }
         }
         return fields;
      }

      
      @XmlElement
      public List<ExtConfig> getCellTemplate() {
         // Clearing mutates the shared child configs, so after the first call their ids stay null
         // for every later reader.
         this.clearId(cellTemplate);
         return cellTemplate;
      }

      protected void clearId(List<ExtConfig> items) {
         for (ExtConfig item : items) {
            item.id = null;
            if (item instanceof IExtContainer) {
               this.clearId(((IExtContainer) item).getItems());
            }
         }
      }
      
   }
	

   @Override
	public boolean canMap(IExtAttributes extAttributes, Componente componente) {
		return (componente instanceof DataPanel);
	}

   @Override
	public ExtConfig createPOJO(IExtAttributes extAttributes,
			Componente componente) {
		DataPanelConfig cfg = new DataPanelConfig();
		this.setupPOJO(extAttributes, componente, cfg);
		return cfg;
	}

	@Override
	protected void setupPOJO(IExtAttributes extAttributes, Componente componente, ExtConfig cfg) {
		super.setupPOJO(extAttributes, componente, cfg);
		this.setupDataPanelPOJO(extAttributes, (DataPanel)componente, (DataPanelConfig)cfg );
	}

	protected void setupDataPanelPOJO(IExtAttributes extAttributes, DataPanel panel, DataPanelConfig cfg) {
		cfg.xtype = "datapanel";
   }


}
