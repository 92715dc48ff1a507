/*
 * Base mapping from a Componente to an ExtJS config POJO, for subclasses whose createPOJO builds a
 * config and passes it to setupPOJO. setupPOJO fills the config in stages chosen by the config's
 * runtime type. Layout settings come first, then the component id, then the ComponenteConfig
 * fields, then the ControleConfig fields. Follow references are added last when the component is
 * IClientReferenceable. Values come from component properties read through a Mapper and from the
 * descriptor obtained from IExtAttributes.
 */
package techne.format.ext.componente;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import techne.ValueList;
import techne.config.ExtJSConfig;
import techne.control.HiddenControl;
import techne.control.base.Componente;
import techne.control.description.Descriptor;
import techne.control.impl.IClientReferenceable;
import techne.control.impl.IValueControl;
import techne.control.impl.ValueControl;
import techne.control2.DataPanel;
import techne.control2.DataPanelField;
import techne.data.description.IColumnDescription;
import techne.data.description.ITypeDescription;
import techne.format.ext.IExtAttributes;
import techne.format.ext.IExtComponentAttributes;
import techne.format.ext.Mapper;
import techne.format.ext.config.common.FollowConfig;
import techne.format.ext.config.util.FollowConfigUtil;
import techne.format.ext.pojo.ExtConfig;
import techne.layout.ComponenteTree;
import techne.layout.Layout;
import techne.layout.LayoutTree;

public abstract class AbstractAttributes implements IExtComponentAttributes {
   
   
   /**
    * Implemented by configs that can receive follow entries; setupPOJO requires it of any config
    * built for an IClientReferenceable component.
    */
   public static interface IClientReferenceableConfig {
      public void addFollow(FollowConfig ref);
   }

   public static class ComponenteConfig extends ExtConfig implements IClientReferenceableConfig {
      public String name;
      public IExtAttributes.DataTypeEnum dataType;
      public String toolTip;
         
      public String parentBlock;
      
      /**
       * Created lazily by either addFollow overload, so it stays null when no follow entry is ever
       * added.
       */
      public List<FollowConfig> follow;
      
      @Override
      public void addFollow(FollowConfig aFollow) {
         if ( follow == null ) {
            follow = new ArrayList<FollowConfig>();
         }
         follow.add(aFollow);
      }

      public void addFollow(Collection<FollowConfig> lotsOfFollows) {
         if ( follow == null ) {
            follow = new ArrayList<FollowConfig>();
         }
         follow.addAll(lotsOfFollows);
      }
   }
   
   /**
    * Holds the control-level state set by setupControlePOJO; a config must extend this class for
    * those fields to be filled.
    */
   public static class ControleConfig extends ComponenteConfig {
      
      public Boolean initialFocus;

      
      public Boolean hidden;
      public Boolean readOnly;
      public Integer autoRefresh;

   }

   


   /**
    * A stage runs only when cfg is an instance of the matching config class, so a subclass picks
    * the stages through the config type it creates. The id is assigned after the layout stage, so
    * it wins over any id that stage writes.
    */
   protected void setupPOJO(IExtAttributes extAttributes, Componente componente, ExtConfig cfg) {
      this.setupPOJOFromLayout(extAttributes, componente, cfg);
      cfg.id = componente.getNome();
      if ( cfg instanceof ComponenteConfig ) {
         this.setupComponentePOJO(extAttributes, componente, (ComponenteConfig) cfg );   
      }
      if ( cfg instanceof ControleConfig ) {
         this.setupControlePOJO(extAttributes, componente, (ControleConfig) cfg );   
      }
      if ( componente instanceof IClientReferenceable ) {
         // Fails fast rather than silently dropping the component's follow references when the
         // config cannot hold them.
         if ( !(cfg instanceof IClientReferenceableConfig) ) {
            throw new IllegalArgumentException("O componente " + componente.getClass().getName() +" é um IClientReferenciable " + 
            		"mas está sendo mapeado para o pojo " + cfg.getClass().getName() + " que não implementa " + 
                  "IClientReferenciableConfig.");
         }
         this.setupPOJO(extAttributes, (IClientReferenceable) componente, (IClientReferenceableConfig) cfg );
      }
   }


   
   /**
    * The layout is applied only when one is found for the component's name, IExtAttributes
    * resolves no xtype for it, and the component is not a HiddenControl.
    */
   protected void setupPOJOFromLayout(IExtAttributes extAttributes, Componente componente, ExtConfig cfg) {
      LayoutTree layouts = extAttributes.getDescriptor().getLayouts();
      Layout layout = Layout.findLayout(componente.getNome(), layouts);
      ComponenteTree componentes = extAttributes.getDescriptor().getComponentes();
      if ( layout != null && extAttributes.getXType(layout, componentes) == null && !(componente instanceof HiddenControl) ) {
         cfg.setupFromLayout(layout);
      }
   }
   
   protected void setupComponentePOJO(IExtAttributes extAttributes, Componente componente, ComponenteConfig cfg) {
      Mapper m = new Mapper(componente);
      Descriptor descriptor = extAttributes.getDescriptor();
      ComponenteTree componentes = descriptor.getComponentes();
      Componente container = componentes.getContainer(componente);
      // A DataPanelField is treated specially only when its direct container is a DataPanel. Its
      // name then comes from the field property and its dataType from the column description of
      // its value control. The dataType property is used instead when either the value control or
      // its column description is null.
      boolean dataPanelField = componente instanceof DataPanelField
            && (container instanceof DataPanel);
      if (!dataPanelField) {
         cfg.id = componente.getNome();
      } else {
         cfg.name = m.getString("field");
         ValueControl valueControl = ((IValueControl) componente)
               .getValueControl();
         IColumnDescription columnDescription = valueControl == null ? null : valueControl
               .getColumnDescription(descriptor);
         if (valueControl == null || columnDescription == null) {
            cfg.dataType = m.getDataType("dataType");
         } else {
            ITypeDescription ctype = columnDescription.getType();
            cfg.dataType = extAttributes.toDataType(ctype);
         }
      }
      cfg.toolTip = m.getString("toolTip");

      cfg.width = m.getInteger("width");
      cfg.height = m.getInteger("height");

      cfg.minHeight = m.getInteger("minHeight");
      cfg.maxHeight = m.getInteger("maxHeight");
      // Height conflicts do not stop the mapping: the error is stored on the component and the
      // config keeps the values, e.g. height 50 with minHeight 80 records the minHeight error.
      if (cfg.height != null && cfg.minHeight != null
            && cfg.height < cfg.minHeight) {
         componente.setInternalError(new IllegalStateException(
               "minHeight não pode ser maior que height"));
      }
      if (cfg.height != null && cfg.maxHeight != null
            && cfg.height > cfg.maxHeight) {
         componente.setInternalError(new IllegalStateException(
               "maxHeight não pode ser menor que height"));
      }
      cfg.addCls(m.getString("cssClass"));
      // parentBlock holds the name of the enclosing block, or null when getParentBlock finds none.
      cfg.parentBlock = componentes.getParentBlock(componente) == null ? null : componentes.getParentBlock(componente).getNome();
   }

    
   protected void setupControlePOJO(IExtAttributes extAttributes, Componente componente, ControleConfig cfg) {
      Mapper m = new Mapper(componente);
      // initialFocus is set to true only for the component named by the root's initialFocus
      // property; every other component keeps null rather than false.
      String initialFocus = extAttributes.getDescriptor().getComponentes().findRoot().getPropriedade("initialFocus");
      if ( initialFocus != null && initialFocus.equals( componente.getNome() ) ) {
         cfg.initialFocus = true;
      }
      // visible takes precedence over hidden: visible=true gives hidden false whatever hidden
      // says. When visible is absent, the hidden property decides, defaulting to not hidden; e.g.
      // with only hidden=true the visible default is false, so hidden becomes true.
      cfg.hidden = !m.getBoolean("visible", !m.getBoolean("hidden", false));
      cfg.readOnly = m.getBoolean("readOnly");      
      cfg.autoRefresh = m.getInteger("autoRefresh");
      // Zero and absent both mean no auto refresh; any other value is raised to at least the
      // configured limit, so with a limit of 30 a value of 10 becomes 30 and 60 stays 60.
      cfg.autoRefresh = (cfg.autoRefresh == null || cfg.autoRefresh == 0) ? null : cfg.autoRefresh;
      if ( cfg.autoRefresh != null ) {
         int limit = ExtJSConfig.EXT_AUTO_REFRESH_LIMIT.getIntegerValue();
         cfg.autoRefresh = cfg.autoRefresh > limit ? cfg.autoRefresh : limit;
      }
   }

   /**
    * Builds follow entries from three parallel arrays supplied by the overridable getters below
    * and adds each one through addFollow.
    */
   public void setupPOJO(IExtAttributes extAttributes, IClientReferenceable componente, IClientReferenceableConfig cfg) {
      String[] keys = getFollowKeys(extAttributes, componente);
      String[] references = getFollowReferences(extAttributes, componente);
      String[] formats = getFollowFormats(extAttributes, componente);
      for ( FollowConfig aFollow : FollowConfigUtil.fromArrays(keys, references, formats) ) {
         cfg.addFollow(aFollow);
      }
   }

   /**
    * Subclasses override this and getFollowFormats to supply keys and formats; the base class
    * returns null for both.
    */
   protected String[] getFollowKeys(IExtAttributes extAttributes, IClientReferenceable componente) {
      return null;
   }

   /**
    * References come from the component's client references, resolved against the descriptor and
    * converted by ValueList.getFollow.
    */
   protected String[] getFollowReferences(IExtAttributes extAttributes, IClientReferenceable componente) {
      return ValueList.getFollow(componente.getClientReferences(extAttributes.getDescriptor()));
   }

   protected String[] getFollowFormats(IExtAttributes extAttributes, IClientReferenceable componente) {
      return null;
   }
}
