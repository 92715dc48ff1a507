/*
 * Keeps proposed layout items as an ordered tree keyed by string id, and also works on the same
 * structure as DOM elements tagged layout, componente, bloco and layouts. A list is built from
 * request parameters: each param value becomes a decoded key/value map that Proposed.create adds
 * to the list. createComplementaryItems then wraps items that need a control layout in new CTL
 * layouts, and the list is handed to the transaction or block XML writers. The static element
 * helpers climb the DOM to find the enclosing layout or component, and
 * filterTechneDefaultLayoutProperties keeps only layout properties whose values differ from their
 * declared defaults.
 */
package techne.layout;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import techne.IndexedList;
import techne.StrLib;
import techne.XmlLib;
import techne.control.base.ClasseControle;
import techne.control.base.ClasseControleJson;
import techne.control.base.ClassesTrees;
import techne.control.impl.ValueControl;
import techne.cronos.PadTela;
import techne.cronos.xml.ProposedListBlocoXmlWriter;
import techne.cronos.xml.ProposedListTransacaoXmlWriter;
import techne.library.OrderedTreeList;

public class ProposedList
   extends OrderedTreeList<String, Proposed>
{
   private static final long serialVersionUID = -4681361870564489232L;

   /**
    * Returns the single ProposedComponente among the layout's direct children, or null if there is
    * none. A non-layout argument throws, and so does a second component child, so a layout holds
    * at most one control.
    */
   public ProposedComponente findControleFor(Proposed item)
   {
      if (!(item instanceof ProposedLayout))
      {
         throw new IllegalArgumentException("O item " + item + " informado não é do tipo layout.");
      }

      ProposedComponente controle = null;

      for (Proposed child : findChildren(item.getId()))
      {
         if (child instanceof ProposedComponente)
         {
            if (controle == null)
            {
               controle = (ProposedComponente)child;
            }
            else
            {
               throw new IllegalStateException("Existe mais de um controle no layout informado.");
            }
         }
      }

      return controle;
   }

   /**
    * DOM counterpart of the method above. It scans only the direct element children, and both
    * componente and bloco count as the control, so a layout with one of each also throws.
    */
   public static Element findControleFor(Element item)
   {
      if (!"layout".equals(item.getTagName()))
      {
         throw new IllegalArgumentException("O item " + item + " informado não é do tipo layout.");
      }

      Element controle = null;
      NodeList it = XmlLib.selectNodeList(item, "./*");

      for (int i = 0, len = it.getLength(); i < len; i++)
      {
         Element child = (Element)it.item(i);
         if ("componente".equals(child.getTagName()) || "bloco".equals(child.getTagName()))
         {
            if (controle != null)
            {
               throw new IllegalStateException("Existe mais de um controle no layout informado.");
            }
            else
            {
               controle = child;
            }
         }
      }

      return controle;
   }

   /**
    * The argument itself is never tested, so a layout element yields its enclosing layout.
    * ProposedSave.findParent only stops at layout or componente elements, so the loop skips
    * component ancestors until it reaches a layout, or returns null at the document root.
    */
   public static Element findParentLayout(Element proposed)
   {
      Element p = proposed;
      do
      {
         p = ProposedSave.findParent(p);
      }
      while (p != null && !"layout".equals(p.getTagName()));
      return p;
   }

   /**
    * Climbs parent nodes and returns a componente ancestor directly. When it crosses a layouts
    * element, it returns the componente sibling under that element's parent, which is the
    * component owning that layouts group; if there is no such sibling, it keeps climbing. Returns
    * null on reaching the document node.
    */
   protected static Element findParentComponente(Element proposed)
   {
      Element elem = proposed;
      Node node;
      while (true)
      {
         node = elem.getParentNode();
         if (node instanceof Document)
         {
            return null;
         }
         elem = (Element)node;
         if (elem == null)
         {
            return null;
         }
         if ("componente".equals(elem.getTagName()))
         {
            return elem;
         }
         else if ("layouts".equals(elem.getTagName()))
         {
            Element sibling = (Element)XmlLib.selectSingleNode(elem, "../componente");
            if (sibling != null)
            {
               return sibling;
            }
         }
      }
   }

   /**
    * Candidates are collected in a first pass and wrapped in a second, so insertParent does not
    * restructure the tree while it is being iterated.
    */
   public void createComplementaryItems(PadTela padrao, ClassesTrees classest)
   {
      ArrayList<Proposed> listNeedCtl = new ArrayList<Proposed>();
      for (Proposed item : this)
      {
         if (needCtlLayout(item, padrao, classest))
         {
            Proposed parent = findParent(item);
            // Items already sitting directly under a CTL layout are skipped, so a second call does
            // not wrap them again.
            if (parent != null && "CTL".equals(parent.getType()))
            {
               continue;
            }
            listNeedCtl.add(item);
         }
      }
      // New layout numbers continue after the highest id among layouts flagged new. For example,
      // with a maximum of 3 the next wrapper is built as _layout_new_4; with no new layouts the
      // method returns -1 and the first wrapper uses 0.
      int lastNewLayout = getMaxNewLayoutId();
      for (Proposed item : listNeedCtl)
      {
         ProposedLayout newCtlLayout = new ProposedLayout("_layout_new_" + ++lastNewLayout);
         newCtlLayout.setType("CTL");
         // The item's layout properties move to the wrapper, and clearing them afterwards leaves
         // them only on the wrapper.
         newCtlLayout.getLayoutProperties().putAll(item.getLayoutProperties());
         item.getLayoutProperties().clear();
         insertParent(item, newCtlLayout);
      }
   }

   /**
    * Layouts never need a wrapper. A component needs one when it is at the root, sits under a
    * layout, or has an untyped parent. Otherwise the parent's type is parsed as a UUID class id,
    * and that class's getTemLayout decides; a type that is not a UUID makes UUID.fromString throw.
    */
   private boolean needCtlLayout(Proposed item, PadTela padrao, ClassesTrees classest)
   {
      if (item instanceof ProposedLayout)
      {
         return false;
      }
      Proposed parentItem = findParent(item);
      if (parentItem == null || parentItem instanceof ProposedLayout)
      {
         return true;
      }
      String type = parentItem.getType();
      if (type == null)
      {
         return true;
      }
      UUID classe = UUID.fromString(type);
      ClasseControle classeControle = classest.get(padrao, classe);
      return classeControle.getTemLayout();
   }

   private int getMaxNewLayoutId()
   {
      int last = -1;
      for (int i = 0; i < size(); i++)
      {
         Proposed proposed = get(i);
         if (proposed instanceof ProposedLayout)
         {
            ProposedLayout proposedLayout = (ProposedLayout)proposed;
            if (proposedLayout.isNew())
            {
               int id = proposedLayout.getLayoutId();
               if (id > last)
               {
                  last = id;
               }
            }
         }
      }
      return last;
   }

   /**
    * The LinkedHashMap keeps the order of the declared properties. A property is dropped when the
    * element lacks it or when its value equals the techne default; for example, with a default of
    * "100", a value of "100" is omitted and "120" is kept.
    */
   public static Map<String, String> filterTechneDefaultLayoutProperties(Element proposed, PadTela padrao, ClassesTrees classest)
   {
      Map<String, String> filtered = new LinkedHashMap<String, String>();

      IndexedList<String, LayoutProperty> declaredProperties = findDeclaredProperties(proposed, padrao, classest);
      for (LayoutProperty declaredProperty : declaredProperties)
      {
         if (Proposed.getLayoutProperties(proposed).containsKey(declaredProperty.getNome()))
         {
            String proposedValue = Proposed.getLayoutProperties(proposed).get(declaredProperty.getNome());
            if (!StrLib.equalsString(proposedValue, declaredProperty.getTechneDefaultValue()))
            {
               filtered.put(declaredProperty.getNome(), proposedValue);
            }
         }
      }

      return filtered;
   }

   /**
    * Gathers declarations from up to three sources in this order: the parent's filtered type plus
    * ".child", the element's own filtered type, and, for a componente directly under a CTL layout
    * whose control class is a ValueControl, the parent's own declarations found recursively.
    */
   private static IndexedList<String, LayoutProperty> findDeclaredProperties(Element proposed, PadTela padrao, ClassesTrees classest)
   {
      IndexedList<String, LayoutProperty> declaredProperties = new IndexedList<String, LayoutProperty>();

      Element parent = ProposedSave.findParent(proposed);
      String parentType = (parent != null ? getTypeFiltered(parent, padrao, classest) : null);

      if (parent != null)
      {
         IndexedList<String, LayoutProperty> parentProperties = LayoutProperty.All.get(parentType + ".child");
         if (parentProperties != null)
         {
            declaredProperties.addOrSet(parentProperties);
         }
      }

      IndexedList<String, LayoutProperty> all = LayoutProperty.All.get(getTypeFiltered(proposed, padrao, classest));
      if (all != null)
      {
         declaredProperties.addOrSet(all);
      }

      if (parent != null && "CTL".equals(parent.getAttribute("tipo")) && "componente".equals(proposed.getTagName()))
      {
         ClasseControle classeControle = ProposedComponente.getComponenteClasse(proposed, padrao, classest);

         Class<?> cls;
         try
         {
            // The control class is loaded reflectively so it can be tested against ValueControl; a
            // missing class surfaces as an unchecked RuntimeException.
            cls = Class.forName(classeControle.getClassName());
         }
         catch (ClassNotFoundException e)
         {
            throw new RuntimeException(e);
         }
         if (ValueControl.class.isAssignableFrom(cls))
         {
            IndexedList<String, LayoutProperty> parentProperties = findDeclaredProperties(parent, padrao, classest);
            if (parentProperties != null)
            {
               declaredProperties.addOrSet(parentProperties);
            }
         }
      }

      return declaredProperties;
   }

   /**
    * A component resolves to its control class name. A layout with an empty tipo is treated as
    * CTL. CTL and CTL_C resolve to the auxiliary layout type of their single control's class, and
    * a CTL layout without a control throws IllegalStateException. Any other tipo is returned
    * unchanged.
    */
   private static String getTypeFiltered(Element proposed, PadTela padrao, ClassesTrees classest)
   {
      if ("componente".equals(proposed.getTagName()))
      {
         ClasseControle classeControle = ProposedComponente.getComponenteClasse(proposed, padrao, classest);
         return classeControle.getClassName();
      }
      String type = proposed.getAttribute("tipo");
      if (type == null || type.length() == 0)
      {
         type = "CTL";
      }
      if ("CTL".equals(type) || "CTL_C".equals(type))
      {
         Element controle = findControleFor(proposed);
         if (controle == null)
         {
            throw new IllegalStateException();
         }
         ClasseControle classeControle = ProposedComponente.getComponenteClasse(controle, padrao, classest);
         return ClasseControleJson.getAuxLayoutType(classeControle);
      }
      return type;
   }

   /**
    * Each entry is an ampersand-separated key=value string whose values are URL-decoded with the
    * given encoding before Proposed.create adds the item to the list.
    */
   public static ProposedList create(String[] paramList, String encoding)
   {
      ProposedList list = new ProposedList();
      for (String param : paramList)
      {
         Map<String, String> map = StrLib.mapFromStr(param, "&", "=");
         StrLib.urlDecodeMap(map, encoding);
         Proposed.create(map, encoding, list);
      }
      return list;
   }

   /**
    * Accepts either a full URL or a bare query string and keeps only the tokens named param. Their
    * values are decoded here, and each decoded value is split again on & and = and decoded a
    * second time by create(String[], String).
    */
   public static ProposedList create(String requestString, String encoding)
   {
      int i = requestString.indexOf('?');
      String[] tokens;
      if (i > 0)
      {
         tokens = requestString.substring(i + 1).split("&");
      }
      else
      {
         tokens = requestString.split("&");
      }
      ArrayList<String> list = new ArrayList<String>();
      for (String t : tokens)
      {
         String[] p = t.split("=");
         if ("param".equals(p[0]))
         {
            try
            {
               list.add(URLDecoder.decode(p[1], encoding));
            }
            catch (UnsupportedEncodingException e)
            {
               throw new RuntimeException(e);
            }
         }
      }
      return create(list.toArray(new String[0]), encoding);
   }

   /**
    * The writer builds the transaction document for the given padrao; the overload below also
    * passes isMenu to the writer.
    */
   public static Document convertTransacao(ProposedList proposedList, PadTela padrao, ClassesTrees classest)
   {
      return new ProposedListTransacaoXmlWriter(proposedList, classest).createDocument(padrao);
   }

   public static Document convertTransacao(ProposedList proposedList, PadTela padrao, Boolean isMenu, ClassesTrees classest)
   {
      return new ProposedListTransacaoXmlWriter(proposedList, classest, isMenu).createDocument(padrao);
   }

   /**
    * Same conversion, but through the block writer.
    */
   public static Document convertBloco(ProposedList proposedList, PadTela padrao, ClassesTrees classest)
   {
      return new ProposedListBlocoXmlWriter(proposedList, classest).createDocument(padrao);
   }

   /**
    * The debug form lists items in tree order, indented by two spaces per level below the root.
    * Because indentation is cut from SPACES, depths above 512 exceed the 1024-character buffer and
    * throw.
    */
   public String toString(boolean debug, PadTela padrao)
   {
      if (!debug)
      {
         return super.toString();
      }
      StringBuffer b = new StringBuffer();
      for (Proposed p : iterableTree)
      {
         String indent = new String(SPACES, 0, rootDistance(p) * 2);
         b.append(String.format("%s%s%n", indent, p.toString(true, padrao)));
      }
      return b.toString();
   }

   /**
    * Shared padding buffer, filled with spaces once in the static initializer below.
    */
   private static char[] SPACES = new char[1024];

   static
   {
      Arrays.fill(SPACES, ' ');
   }
}
