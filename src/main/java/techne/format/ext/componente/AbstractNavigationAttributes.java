/*
 * Extends the value-control mapping with navigation: after the inherited setup, components that
 * expose navigation info get a link to another page. The target transaction is split into two
 * parts and joined with the target application's path to form an href. The navigation parameters
 * become follow entries, and the text is copied only when the navigation info asks for it.
 */
package techne.format.ext.componente;

import techne.Binomial;
import techne.control.base.Componente;
import techne.control.description.Descriptor;
import techne.control.impl.INavigationInfo;
import techne.control.impl.NavigationInfo;
import techne.data.description.ApplicationDescription;
import techne.format.ext.IExtAttributes;
import techne.format.ext.config.util.FollowConfigUtil;
import techne.format.ext.pojo.ExtConfig;
import techne.library.sql.structure.ExpressionTerminal;

public abstract class AbstractNavigationAttributes extends
      AbstractValueControlAttributes {

   public static class NavigationConfig extends ValueControlConfig {
      public String href;
      public String target;
      public String text;
   }

   /**
    * The navigation stage is skipped unless the component is an INavigationInfo and the config is
    * a NavigationConfig.
    */
   protected void setupPOJO(IExtAttributes extAttributes,
         Componente componente, ExtConfig cfg) {
      super.setupPOJO(extAttributes, componente, cfg);
      if (componente instanceof INavigationInfo
            && cfg instanceof NavigationConfig) {
         this.setupNavigationPOJO(extAttributes,
               (INavigationInfo) componente, (NavigationConfig) cfg);
      }
   }

   /**
    * Preenche follow, href e text a partir das informações de navegação do componente.
    */
   protected void setupNavigationPOJO(IExtAttributes extAttributes,
         INavigationInfo componente, NavigationConfig cfg) {
      Descriptor descriptor = extAttributes.getDescriptor();
      NavigationInfo navigationInfo = componente
            .getNavigationInfo(descriptor);
      String transacao = navigationInfo.getNavigationTransaction();

      // Verifica se o número de argumentos não excede o número de parâmetros
   
      String[] navigationParameterNames = navigationInfo.getNavigationParameterNames();
      // Null arrays count as zero, so fewer arguments than parameters is accepted and only a
      // surplus throws; e.g. 3 arguments for 2 parameter names fails.
      int parameterCount = (navigationParameterNames != null ? navigationParameterNames.length : 0);
      
      ExpressionTerminal[] parameters = navigationInfo.getParameters();
      int argumentCount = (parameters != null ? parameters.length : 0);
      
      if (argumentCount > parameterCount) {
         throw new IllegalStateException(String.format(
               "O número de parâmetros informados na propriedade '%s' do controle '%s' "
                     + "difere do número de parâmetros esperado pela página destino: %s",
                     navigationInfo.getNavigationParametersPropertyName(), ((Componente) componente).getNome(),
                     ((Componente) componente).getPropriedade(navigationInfo.getNavigationTransactionPropertyName())));
      }

      if (transacao != null) {
         String[] followKeys = navigationInfo.getNavigationParameterNames();
         String[] followReferences = navigationInfo
               .getNavigationParameterValues();
         // This assignment replaces the whole follow list, discarding any entries the inherited
         // setup added through addFollow.
         cfg.follow = FollowConfigUtil.fromArrays(followKeys,followReferences);

         
         Binomial btransacao = Binomial.split(transacao);
         String navigationApplication = navigationInfo
               .getNavigationApplication(descriptor);
         String applicationPath = ApplicationDescription.getApplication( navigationApplication ).getPath();
         // E.g. an application path /app and a transaction split by Binomial into mod and page
         // give /app/mod/page.tp.
         cfg.href = applicationPath + "/" + btransacao.getFirst() + "/"
               + btransacao.getSecond() + ".tp";
         if (navigationInfo.willRenderTextAttribute()) {
            cfg.text = navigationInfo.getNavigationText();
         }
      }
   }
}
