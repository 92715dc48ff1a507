/*
 * Represents the logged-in user as a java.security.Principal. User name, privileged flag, PadTela
 * text, menu timestamp and layout flag live in a string-keyed attribute map. hasAuthorization and
 * getPermissions ask the security connection bound to the current context, and give privileged
 * users full access without a query. Permissions are cached per security name and transaction, and
 * the access list is loaded on first use.
 */
package techne.security;

import java.security.Principal;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.login.LoginException;

import techne.cronos.PadTela;

public class TechnePrincipal implements Principal {
   //****************************************************************************
   //********************************ATRIBUTOS***********************************
   //****************************************************************************
   private HashMap<String,Object> attributes=new HashMap<String,Object>();
   /**
    * Nothing in this class removes entries, so a transaction's permissions are read from the
    * database at most once for this principal.
    */
   private Map<String,Map<String,ModifyPermissions>> permissionsCache=new HashMap<String,Map<String,ModifyPermissions>>();//<Sistema,<Transacao|Relatório,ModifyPermissions>>
   /**
    * Null means not loaded yet; an empty array means no context connection existed when it was
    * loaded.
    */
   private String[] padAces;
   private PadTela padTela;
   private String alteraSenhaMsg;
   
   //****************************************************************************
   //*****************************FUNÇÕES PÚBLICAS*******************************
   //****************************************************************************
   public Object getAttribute(String attributeName) {
      return attributes.get(attributeName);
   }

   public void setAttribute(String attributeName,Object attributeValue) {
      attributes.put(attributeName,attributeValue);
   }

   public boolean contains(String attributeName) {
      return attributes.containsKey(attributeName);
   }

   /**
    * Opens its own connection for the given security class, so the change is committed apart from
    * the context connection, and the connection is closed even if the change or commit fails. An
    * SQLException becomes a LoginException with only its message. The pending-change message is
    * cleared only when nothing was thrown.
    */
   public void changePassword(String currentPassword,String newPassword,String securityClass) throws LoginException {
      try {
         ISecurityConnection cnSec=SecurityConnection.open(securityClass);
         try {
            cnSec.changePassword(getName(),currentPassword,newPassword);
            cnSec.commit();
         } finally {
            cnSec.close();
         }
      } catch (SQLException e) {
         throw new LoginException(e.getMessage());
      }
      setAlteraSenhaMsg(null);
   }
   
   //****************************************************************************
   //**************************FUNÇÕES PARA SECURITY*****************************
   //****************************************************************************
   public boolean hasAuthorization(String transacao,String securityName) throws SQLException {
      ISecurityConnection cnSec=ContextSecurityConnection.get();
      if (isPrivilegiado()) return true;//evita consultas desnecessárias
      if (cnSec==null) return true;//sem conexão de segurança no contexto
      return cnSec.isAuthorized(getName(),securityName,transacao);      
   }

   /**
    * A denied transaction, reported as null, is cached as all-false so it is not queried again.
    * Two calls with the same arguments issue one query and return the same cached object.
    */
   public ModifyPermissions getPermissions(String transacao,String securityName) throws SQLException {
      //evita consultas desnecessárias
      if (isPrivilegiado()) {
         return new ModifyPermissions(true,true,true);
      }
      Map<String,ModifyPermissions> applicationPermMap=permissionsCache.get(securityName);
      if (applicationPermMap==null) {
         applicationPermMap=new HashMap<String,ModifyPermissions>();
         permissionsCache.put(securityName,applicationPermMap);
      }
      ModifyPermissions permissions=applicationPermMap.get(transacao);
      if (permissions==null) {
         ISecurityConnection cnSec=ContextSecurityConnection.get();
         permissions=cnSec.getPermissions(getName(),securityName,transacao);
         if (permissions==null) {
            permissions=new ModifyPermissions(false,false,false);//Mesmo que !hasAuthorization(transacao,securityName)
         }
         applicationPermMap.put(transacao,permissions);
      }
      return permissions;
   }

   /**
    * Later calls return the same array instance, so changing its contents changes the cached list.
    */
   public String[] getPadAces() throws SQLException {
      if (padAces==null) {
         ISecurityConnection cnSec=ContextSecurityConnection.get();
         if (cnSec!=null) {
            padAces=cnSec.getPadAces(getName());
         } else {
            padAces=new String[0];
         }
      }
      return padAces;
   }

   // ****************************************************************************
   // *****************************CONSTRUTORES***********************************
   // ****************************************************************************
   public TechnePrincipal(String usuario,String privilegiado,PadTela padTela) {
      setAttribute("usuario",usuario);
      setAttribute("privilegiado","S".equalsIgnoreCase(privilegiado));//SimNao
      setAttribute("padrao",padTela.toString());
      setAttribute("timestamp",new Long(System.currentTimeMillis()));
      setAlteraLayout(false);
      this.padTela=padTela;
   }
   
   /**
    * Only renews the timestamp; the permission cache and the access list are kept.
    */
   public void clearCacheMenu() {
      setAttribute("timestamp",new Long(System.currentTimeMillis()));
   }

   // ****************************************************************************
   // **********************************GETTERS***********************************
   // ****************************************************************************
   @Override
   public String getName() {
      return (String)getAttribute("usuario");
   }

   public boolean isPrivilegiado() {
      return (Boolean)getAttribute("privilegiado");
   }

   public PadTela getPadTela() {
      return padTela;
   }
   
   public boolean getAlteraLayout() {
      return (Boolean)getAttribute("alteraLayout");
   }
   public void setAlteraLayout(boolean alteraLayout) {
      setAttribute("alteraLayout",alteraLayout);
   }

   public void setAlteraSenhaMsg(String alteraSenhaMsg) {
      this.alteraSenhaMsg=alteraSenhaMsg;
   }

   public String getAlteraSenhaMsg() {
      return alteraSenhaMsg;
   }
   /**
    * True whenever a message is set, whatever its text.
    */
   public boolean getAlteraSenha() {
      return alteraSenhaMsg!=null;
   }
}
