/*
 * Maps Calendario components to a calendar config that names the data columns for date, display,
 * description, link, link parameters and CSS, with the caption as its title.
 */
package techne.format.ext.componente;

import java.util.LinkedList;
import java.util.List;

import techne.control.Calendario;
import techne.control.base.Componente;
import techne.format.ext.IExtAttributes;
import techne.format.ext.Mapper;
import techne.format.ext.annotations.ExtRequire;
import techne.format.ext.config.common.FollowConfig;
import techne.format.ext.pojo.ExtConfig;
import techne.format.ext.pojo.LayoutConfig;

public class CalendarAttributes extends AbstractAttributes {

  
   @ExtRequire( classes = {"Techne.layout.Calendar"} )
   public static class CalendarConfig extends LayoutConfig implements IClientReferenceableConfig {
      
      // Created at construction, so addFollow needs no null check and the list is empty rather
      // than null when unused.
      public List<FollowConfig> follow = new LinkedList<FollowConfig>();

      public String colData;

      public String colDisplay;

      public String colDescricao;

      public String colLink;

      public String[] colParametrosLink;

      public String colCss;

      @Override
      public void addFollow(FollowConfig ref) {
         follow.add(ref);
      }
   }
	
	@Override
	public boolean canMap(IExtAttributes extAttributes, Componente componente) {
		return (componente instanceof Calendario);
	}

	@Override
	public ExtConfig createPOJO(IExtAttributes extAttributes,
			Componente componente) {
		CalendarConfig cfg = new CalendarConfig();
		this.setupPOJO(extAttributes, componente, cfg);
		return cfg;
	}

	@Override
   public void setupPOJO(IExtAttributes extAttributes, Componente componente,
         ExtConfig cfg) {
      super.setupPOJO(extAttributes, componente, cfg);
		// The cast is unchecked; createPOJO passes a CalendarConfig, and any other caller must do
		// the same.
		this.setupCalendarPOJO(extAttributes, componente, (CalendarConfig)cfg);
	}

	public void setupCalendarPOJO(IExtAttributes extAttributes, Componente componente, CalendarConfig cfg) {
	   Mapper m = new Mapper(componente);
		cfg.xtype = "calendar";
		cfg.colData = m.getString("colData");
		cfg.colDisplay = m.getString("colDisplay");
		cfg.colDescricao = m.getString("colDescricao");
		cfg.colLink = m.getString("colLink");
      cfg.colParametrosLink = m.getStringArray("colParametrosLink");
		cfg.colCss = m.getString("colCss");
		cfg.title = m.getString("caption");
	}
}
