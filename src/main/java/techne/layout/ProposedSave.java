/*
 * Persists a proposed screen layout, given as a DOM document, as a transaction in the layout
 * database through ILayoutConnection. save rebuilds the stored transaction, or starts a fresh one,
 * merges in the description converted from the document, deletes the stored rows and writes
 * everything back. create writes a brand-new transaction, either empty or taken from the document.
 * Static helpers resolve default property values, delete a stored layout tree children first, find
 * a DOM element's layout or component parent, and turn hyperlink, link-list and external-link
 * components anywhere in a document into Menu items.
 */
package techne.layout;

import java.sql.SQLException;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import techne.IndexedList;
import techne.StrLib;
import techne.Tree;
import techne.XmlLib;
import techne.control.base.ClasseBloco;
import techne.control.base.ClassePropriedade;
import techne.control.base.ClassesTrees;
import techne.control.base.Componente;
import techne.control.base.IPropriedade;
import techne.control.base.NivelCustom;
import techne.control.description.TransacaoDescription;
import techne.cronos.Menu;
import techne.cronos.MenuItem;
import techne.cronos.PadTela;
import techne.data.description.ApplicationDescription;
import techne.layout.builder.TransacaoBuilder;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.TransacaoDatabaseWriter;
import techne.library.IKeyed;
import techne.library.TreeList;

public class ProposedSave
{
   /**
    * Class paths compared against a node's classe attribute by insertMenu to choose the kind of
    * menu item.
    */
   private static final String HLINK     = "component/control/value/unbound/hyperLink";
   private static final String ELINK     = "component/externalLink";
   private static final String LLIST     = "component/control/hyperLinkList";

   private ILayoutConnection     cn;
   private Document            doc;
   private String               aplicacao;
   private String               modulo;
   private String               transacao;
   private PadTela              padTela;
   private Tree<PadTela>         padroes;
   private ClassesTrees         classest;

   /**
    * When transacao is empty, the transaction name is read from the document instead.
    */
   public ProposedSave(ILayoutConnection cn, Document doc, String aplicacao, String modulo, String transacao, PadTela padTela, Tree<PadTela> padroes, ClassesTrees classest)
   {
      this.cn = cn;
      this.doc = doc;
      this.aplicacao = aplicacao;
      this.modulo = modulo;
      this.padTela = padTela;
      this.padroes = padroes;
      this.classest = classest;
      if (!StrLib.isEmpty(transacao))
      {
         this.transacao = transacao;
      }
      else
      {
         this.transacao = techne.cronos.impexp.entities.Transacao.getTransacaoNome(doc);
      }
   }

   /**
    * If the transaction already exists, its stored records are loaded, their classes are replaced
    * with classest, and the records are rebuilt into a Transacao; otherwise an empty one is used.
    * The description converted from the document is added and completed against every padrao of
    * the application. Only then are all stored rows deleted and the whole transaction written
    * again, so the merged state exists in memory before anything is removed.
    */
   public Transacao save()
      throws SQLException
   {
      TransacaoBuilder.Records dbRecs = null;
      Tree<PadTela> allAppPadTela = PadTela.createTree(cn.queryPadroes(ApplicationDescription.getApplication(aplicacao).getId()), padTela);
      UUID transId = TransacaoDescription.queryTransId(aplicacao, modulo, transacao);
      Transacao t;
      if (transId == null)
      {
         t = new Transacao(classest);
      }
      else
      {
         dbRecs = TransacaoBuilder.query(cn, transId, padTela);
         dbRecs.replaceClasse(classest);
         t = new TransacaoBuilder(dbRecs,classest).createTransacao(allAppPadTela, padTela);
      }
      ComponenteTreeXmlConverter converter = new ComponenteTreeXmlConverter(doc, padTela, classest);
      TransacaoDescription proposedTransacaoDescription = new TransacaoDescription(aplicacao, modulo, transacao, padTela, converter.getStamp(), converter.getComponentes(), converter.getLayouts());
      t.add(proposedTransacaoDescription);
      t.complete(allAppPadTela);

      if (t.getId() != null)
      {
         deleteTransacao(t.getId(), padTela);
      }

      new TransacaoDatabaseWriter(cn, t, classest, padTela).write();

      return t;
   }

   /**
    * Property rows are deleted before their layouts and controls, then parameters and change
    * records, and the transaction record last.
    */
   private void deleteTransacao(UUID transId, PadTela padTela)
      throws SQLException
   {
      cn.deletePropriedadeLayout(transId);
      cn.deleteLayouts(transId);
      cn.deletePropriedadeControle(transId);
      cn.deleteControle(transId);
      cn.deleteParametros(transId, padTela);
      cn.deleteTransacaoAlteracao(transId);
      cn.deleteTransacao(transId, padTela);
   }

   /**
    * Throws if the name already exists. The flag passed to createEmpty is true only when modulo is
    * "__menu".
    */
   public static UUID create(ILayoutConnection cn, String aplicacao, String modulo, String transacao, PadTela padrao, Tree<PadTela> padroes, ClassesTrees classest)
      throws SQLException
   {
      UUID transId = TransacaoDescription.queryTransId(aplicacao, modulo, transacao);
      if (transId != null)
      {
         throw new RuntimeException(String.format("Transação %s.%s.%s já existe.", aplicacao, modulo, transacao));
      }
      TransacaoDescription transacaoDescription = TransacaoDescription.createEmpty(transacao, padrao, classest.getClasses(), modulo.equals("__menu"));
      transacaoDescription.setAplicacao(aplicacao);
      transacaoDescription.setModulo(modulo);
      return write(cn, transacaoDescription, padroes, classest, padrao);
   }

   /**
    * Unlike the static create, this does not check whether the transaction already exists.
    */
   public UUID create()
      throws SQLException
   {
      ComponenteTreeXmlConverter converter = new ComponenteTreeXmlConverter(doc, padTela, classest);
      TransacaoDescription transacaoDescription = new TransacaoDescription(aplicacao, modulo, transacao, padTela, converter.getStamp(), converter.getComponentes(), converter.getLayouts());
      UUID transId = write(cn, transacaoDescription, padroes, classest, padTela);
      return transId;
   }

   /**
    * Completion and creation of missing properties both run before the writer, and the returned id
    * is the one the Transacao holds after completion.
    */
   private static UUID write(ILayoutConnection cn, TransacaoDescription transacaoDescription, Tree<PadTela> padroes, ClassesTrees classest, PadTela padTela)
      throws SQLException
   {
      Transacao t = new Transacao(classest);
      t.add(transacaoDescription);
      t.complete(padroes);
      t.createMissingProperties(padroes);

      new TransacaoDatabaseWriter(cn, t,classest, padTela).write();

      return t.getId();
   }
   /**
    * Starts with the value of the matching control property in the block class, if one is given.
    * If the property is not ALTERAVEL and the padrao differs by reference from the one that
    * declares the component, the value inherited from componentes overrides it. Otherwise the
    * class default is used, but only while the value is still null.
    */
   public static String getPropriedadeValorDefault(ClassePropriedade classePropriedade, Componente currentComponente, PadTela padrao, ComponenteTree componentes, ClasseBloco controleClasse)
   {
      String valorDefault = null;
      if (controleClasse != null)
      {
         Componente control = controleClasse.findClasseBlocoControle(currentComponente.getNome());
         IPropriedade propriedadeClasseBl = control.getPropriedades().find(classePropriedade.getNome());
         valorDefault = propriedadeClasseBl.getValor();
      }

      if (classePropriedade.getNivelCustom() != NivelCustom.ALTERAVEL && padrao != currentComponente.getPadraoDeclara())
      {
         IPropriedade propriedadeAncest = getPropriedade(componentes, currentComponente.getNome(), classePropriedade.getNome());
         valorDefault = propriedadeAncest.getValor();
      }
      else if (valorDefault == null)
      {
         valorDefault = classePropriedade.getValorDefault();
      }

      return valorDefault;
   }

   private static IPropriedade getPropriedade(ComponenteTree componentes, String componenteNome, String propriedadeNome)
   {
      Componente componente = componentes.find(componenteNome);
      IndexedList<String, IPropriedade> propriedades = componente.getPropriedades();
      return propriedades.find(propriedadeNome);
   }

   /**
    * Rebuilds the stored layout tree from rows whose first column is the layout id and whose third
    * is its parent id, then deletes from the root found in that tree.
    */
   public static void deleteLayout(ILayoutConnection db, UUID transId, PadTela padrao)
      throws SQLException
   {
      TreeList<String, IKeyed<String>> layouts = new TreeList<String, IKeyed<String>>();
      for (final Object[] rec : db.queryLayout(transId, padrao))
      {
         String parent = (String)rec[2];
         final String id = (String)rec[0];
         IKeyed<String> node = new IKeyed<String>()
         {
            public String getKey()
            {
               return id;
            }
         };
         layouts.add(node);
         layouts.setParent(node, parent);
      }
      if (layouts.size() > 0)
      {
         deleteLayout(db, layouts.findRoot(), layouts);
      }
   }

   /**
    * Post-order: children are deleted before their parent, and each layout's properties before the
    * layout itself.
    */
   private static void deleteLayout(ILayoutConnection db, IKeyed<String> layout, TreeList<String, IKeyed<String>> layouts)
      throws SQLException
   {
      for (IKeyed<String> child : layouts.findChildren(layout.getKey()))
      {
         deleteLayout(db, child, layouts);
      }
      db.deleteLayoutprops(layout.getKey());
      db.deleteLayout(layout.getKey());
   }

   /**
    * Returns the nearest ancestor that is a layout or componente, skipping any other tags. Returns
    * null at the document node or when there is no parent.
    */
   protected static Element findParent(Element elem)
   {
      Node n = elem;
      do
      {
         n = n.getParentNode();
         if (n == null || n instanceof Document)
         {
            return null;
         }
         String tagName = ((Element) n).getTagName();
         if ("layout".equals(tagName) || "componente".equals(tagName))
         {
            return (Element) n;
         }
      }
      while (true);
   }

   /**
    * Recursive walk over every node. A node whose classe matches one of the three link paths
    * becomes a menu item, and that item's id becomes the parent for its descendants. order is the
    * node's index among its parent's child nodes, text nodes included.
    */
   private static void insertMenu(Node node, String parent, Menu menu, PadTela padrao, int counter)
   {
      NamedNodeMap map = node.getAttributes();
      boolean isAncest = false;
      Node classe = (map != null) ? map.getNamedItem("classe") : null;
      if (classe != null && !isAncest)
      {
         MenuItem item = null;
         if      (HLINK.equals(classe.getNodeValue()))
         {
            item = insertMenuHLink(node, parent, menu, counter, padrao);
         }
         else if (LLIST.equals(classe.getNodeValue()))
         {
            item = insertMenuLList(node, parent, menu, counter, padrao);
         }
         else if (ELINK.equals(classe.getNodeValue()))
         {
            item = insertMenuELink(node, parent, menu, counter, padrao);
         }
         parent = (item != null) ? item.getMenuItem() : parent;
      }

      NodeList list = node.getChildNodes();
      for (int i = 0; i < list.getLength(); i++)
      {
         Node n = list.item(i);
         insertMenu(n, parent, menu, padrao, i);
      }
   }

   /**
    * Runs only when the transacao property exists. The text is cut to 40 characters, and the item
    * is visible unless the property is N in any case. The application falls back to the menu's
    * sistema. The value must be two non-empty parts, for example mod.trans giving module mod and
    * transaction trans; a value such as trans alone throws.
    */
   private static MenuItem insertMenuHLink(Node node, String parent, Menu menu, int order, PadTela padrao)
   {
      Node value = XmlLib.selectSingleNode(node, "propriedades/propriedade[@nome='transacao']/@valor");
      if (value != null)
      {
         Node txtNode = XmlLib.selectSingleNode(node, "propriedades/propriedade[@nome='text']/@valor");
         Node appNode = XmlLib.selectSingleNode(node, "propriedades/propriedade[@nome='application']/@valor");
         Node visibleNode = XmlLib.selectSingleNode(node, "propriedades/propriedade[@nome='visible']/@valor");
         String[] moduloTransacao = value.getNodeValue().split("\\.");
         String text = null;
         if (txtNode != null)
         {
            text = txtNode.getNodeValue();
            if (text.length() > 40)
            {
               text = text.substring(0, 40);
            }
         }
         boolean visible = true;
         if (visibleNode != null)
         {
            visible = !"N".equalsIgnoreCase(visibleNode.getNodeValue());
         }
         String aplicacao = (appNode != null) ? appNode.getNodeValue() : menu.getSistema();

         if (moduloTransacao.length == 2 && !"".equals(moduloTransacao[0]) && ((moduloTransacao.length == 2 && !"".equals(moduloTransacao[1]))))
         {
            techne.cronos.Transacao t = new techne.cronos.Transacao(aplicacao, moduloTransacao[0], moduloTransacao[1],null);
            return menu.newItem(parent, t, order, text, null, null, null, visible, padrao, null, null);
         }
         else
         {
            throw new RuntimeException(String.format("O componente %s deve ter a propriedade TRANSACAO definida no formato: MÓDULO.TRANSAÇÃO", new Object[] { node.getAttributes().getNamedItem("nome").getNodeValue() }));
         }
      }
      return null;
   }

   /**
    * Without a text property, the URL itself, cut to 40 characters, becomes the label; the target
    * is passed on as given.
    */
   private static MenuItem insertMenuELink(Node node, String parent, Menu menu, int order, PadTela padrao)
   {
      Node value = XmlLib.selectSingleNode(node, "propriedades/propriedade[@nome='url']/@valor");
      if (value != null)
      {
         String url = value.getNodeValue();
         Node txtNode = XmlLib.selectSingleNode(node, "propriedades/propriedade[@nome='text']/@valor");
         Node visibleNode = XmlLib.selectSingleNode(node, "propriedades/propriedade[@nome='visible']/@valor");
         Node targetNode = XmlLib.selectSingleNode(node, "propriedades/propriedade[@nome='target']/@valor");
         String text = null;
         if (txtNode != null)
         {
            text = txtNode.getNodeValue();
            if (text.length() > 40)
            {
               text = text.substring(0, 40);
            }
         }
         else
         {
            text = (url.length() > 40) ? url.substring(0, 40) : url;
         }
         boolean visible = true;
         if (visibleNode != null)
         {
            visible = !"N".equalsIgnoreCase(visibleNode.getNodeValue());
         }
         String target = null;
         if (targetNode != null)
         {
            target = targetNode.getNodeValue();
         }
         return menu.newItem(parent, null, order, text, null, null, null, visible, padrao, url, target);
      }
      return null;
   }

   /**
    * The caption is used as the label without truncation, and the item has no transaction or URL.
    */
   private static MenuItem insertMenuLList(Node node, String parent, Menu menu, int order, PadTela padrao)
   {
      Node value = XmlLib.selectSingleNode(node, "propriedades/propriedade[@nome='caption']/@valor");
      if (value != null)
      {
         Node visibleNode = XmlLib.selectSingleNode(node, "propriedades/propriedade[@nome='visible']/@valor");
         boolean visible = true;
         if (visibleNode != null)
         {
            visible = !"N".equalsIgnoreCase(visibleNode.getNodeValue());
         }

         String caption = value.getNodeValue();
         return menu.newItem(parent, null, order, caption, null, null, null, visible, padrao, null, null);
      }
      return null;
   }

   /**
    * Public entry point: the walk starts at the document node with no parent item and order 0.
    */
   public static void insertMenu(Document doc, Menu menu, PadTela padrao)
   {
      insertMenu(doc, null, menu, padrao, 0);
   }
}
