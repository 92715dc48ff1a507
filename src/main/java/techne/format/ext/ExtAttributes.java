/*
 * Turns screen components and their layouts into maps from Ext JS config keys to JavaScript
 * literal text, with one sorted TreeMap per component. createAttributes is the entry point. It
 * writes the attributes every component shares, picks one type-specific helper through an
 * instanceof chain, checks for duplicated fields and then merges in the component's layout
 * properties. All helpers write into the same map, so a later put replaces an earlier one, and the
 * order of calls decides which xtype, cls or type is kept. setDescriptor must be called first,
 * because every helper reads the descriptor and component tree it stores. Any Throwable raised
 * while building the map is recorded on the component, and the map is then turned into a compError
 * widget that carries the messages.
 */
package techne.format.ext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import techne.Binomial;
import techne.DataLib;
import techne.StrLib;
import techne.TextOutputStream;
import techne.ValueList;
import techne.config.ExtJSConfig;
import techne.control.DateBox;
import techne.control.DropDown;
import techne.control.DropDownObject;
import techne.control.DropDownSelect;
import techne.control.ExternalLink;
import techne.control.FileDownload;
import techne.control.GridLinkMethod;
import techne.control.GridPanelSelect;
import techne.control.HiddenControl;
import techne.control.HtmlControl;
import techne.control.HtmlEditor;
import techne.control.HyperLink;
import techne.control.HyperLinkList;
import techne.control.Label;
import techne.control.LinkMethod;
import techne.control.LinkReport;
import techne.control.Panel;
import techne.control.SearchBoxBase;
import techne.control.TextPanel;
import techne.control.TextPanelGroup;
import techne.control.TreeView;
import techne.control.base.Bloco;
import techne.control.base.Componente;
import techne.control.base.Controle;
import techne.control.base.Pagina;
import techne.control.description.Descriptor;
import techne.control.description.TransacaoDescription;
import techne.control.impl.ExecMethod;
import techne.control.impl.ExecReport;
import techne.control.impl.IClientReferenceable;
import techne.control.impl.ICustomControl;
import techne.control.impl.IExecMethod;
import techne.control.impl.IExecReport;
import techne.control.impl.IListInfo;
import techne.control.impl.INavigationInfo;
import techne.control.impl.IValueControl;
import techne.control.impl.ListInfo;
import techne.control.impl.Manager;
import techne.control.impl.NavigationInfo;
import techne.control.impl.ValueControl;
import techne.control2.ActionButton;
import techne.control2.CheckBox;
import techne.control2.DataPanel;
import techne.control2.DataPanelField;
import techne.control2.EditField;
import techne.control2.EditorGrid;
import techne.control2.FileUpload;
import techne.control2.Filter;
import techne.control2.FormPanel;
import techne.control2.FormPanelField;
import techne.control2.Gauge;
import techne.control2.GridPanel;
import techne.control2.GridPanelField;
import techne.control2.GridPanelFieldBase;
import techne.control2.HiddenEditField;
import techne.control2.HiddenViewField;
import techne.control2.ImageField;
import techne.control2.QueryControl;
import techne.control2.RecordPanel;
import techne.control2.RecordPanelEdit;
import techne.control2.RecordPanelView;
import techne.control2.SearchBox;
import techne.control2.TextBox;
import techne.control2.TextField;
import techne.control2.ViewField;
import techne.control2.editorGridField.CheckBoxField;
import techne.control2.editorGridField.DropDownField;
import techne.control2.editorGridField.DropDownSelectField;
import techne.control2.editorGridField.EditorGridField;
import techne.control2.editorGridField.FileDownloadField;
import techne.control2.editorGridField.TextBoxField;
import techne.control2.gridPanelField.CheckBoxColumn;
import techne.cronos.PadTela;
import techne.data.StoredProcedureExecuter;
import techne.data.description.ApplicationDescription;
import techne.data.description.IColumnDescription;
import techne.data.description.ITypeDescription;
import techne.format.ext.pojo.ExtConfig;
import techne.format.ext.pojo.LayoutConfig;
import techne.layout.ComponenteTree;
import techne.layout.Layout;
import techne.layout.LayoutProperty;
import techne.layout.LayoutTree;
import techne.library.sql.structure.ExpressionTerminal;

/**
 * The only state is the descriptor and the component tree taken from it, so one instance serves
 * every component of the descriptor last set. Map values are raw JavaScript text. Strings go
 * through putAttributeQuoted to become quoted literals. Booleans, numbers, bracketed arrays and
 * expressions such as the icon path are written with attributes.put as they stand, so the value
 * must already be valid script text.
 */
public class ExtAttributes implements IExtAttributes {

    /**
     * Written as the dateFormat attribute by every helper that finds hideDay equal to S, together
     * with hideDay true, so that all such fields share one month/year pattern.
     */
    public static final String defaultMonthYearFormat = "m/Y";

    // nome da coluna auxiliar usada nas listas quando nao ha uma coluna
    // de exibicao distinta da coluna de valor
    private static final String UNNAMED_COLUMN_PROPERTY_NAME = "_aux_";

    /**
     * Read by almost every helper for captions, column types, the application, the screen standard
     * and the layouts. If it is null when createAttributes runs, the lookups on it fail.
     */
    private Descriptor descriptor;
    /**
     * Component tree used to find a component's container, its parent block and the root, and
     * passed to the getInitialValue and getXType calls. It is filled only by setDescriptor.
     */
    private ComponenteTree componentes;

    /**
     * Must run before createAttributes or getXType-driven layout merging, because both the
     * descriptor and the tree are read from these fields.
     */
    @Override
    public void setDescriptor(Descriptor descriptor) {
        this.descriptor = descriptor;
        // When the descriptor is null, the previous tree is kept, so componentes can belong to an
        // earlier descriptor while descriptor itself is null.
        if (this.descriptor != null) this.componentes = descriptor.getComponentes();
    }

    @Override
    public Descriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Maps a layout's tipo code to a ready-made config fragment. COL, FORM, TAB and CONT always
     * get one. A CTL or CTL_C layout gets a form layout only when the component it wraps is a
     * visible value-bearing field. Any other tipo gives null.
     */
    @Override
    public String getXType(Layout layout, ComponenteTree componentes) {
        String tipo = layout.getTipo();

        // Each result is a complete key:'value' fragment, not a bare value. createAttributes also
        // reads any non-null result as a sign that the layout's properties must not be merged into
        // the component's own map.
        if ("COL".equals(tipo)) return "layout:'column'";

        if ("FORM".equals(tipo)) return "layout:'form'";

        if ("TAB".equals(tipo)) return "xtype:'tabpanel'";

        if ("CONT".equals(tipo)) return "xtype:'panel'";

        // layouts do tipo controle encapsulam um componente
        if ("CTL".equals(tipo) || "CTL_C".equals(tipo)) {
            // getComponente may return null. Every instanceof test below is then false, and the
            // method falls through to null.
            Componente componente = layout.getComponente(componentes);
            // Hidden edit and view fields get no form wrapper, so they render without a label
            // area.
            if (componente instanceof HiddenEditField || componente instanceof HiddenViewField) {
                return null;
            }
            // HiddenControl is a value control too, but it is excluded here and falls through to
            // the checks below, which it does not match either.
            if (componente instanceof IValueControl && !(componente instanceof HiddenControl)) {
                return "layout:'form'";
            }
            // The remaining field kinds each get a form layout, so their fieldLabel can be laid
            // out beside the input.
            if (componente instanceof EditField) return "layout:'form'";

            if (componente instanceof ViewField) return "layout:'form'";

            if (componente instanceof FormPanelField) return "layout:'form'";

            if (componente instanceof FileUpload) return "layout:'form'";
        }

        return null;
    }

    /**
     * Renders a decoded layout property as script text, according to its declared data type. Null
     * gives the literal null. Exactly "varchar" gives a single-quoted string. "boolean" in any
     * case gives true only for "true" in any case, so "yes" gives false. Any other type, such as
     * NUMBER, is returned unchanged, so "0.5" stays 0.5.
     */
    private static String toJsonString(String valor, String dataType) {

        if (valor == null) {
            return "null";
        } else if ("varchar".equals(dataType)) {
            // In the regex replacement "\\\\'" means one backslash followed by a quote, so O'Neil
            // becomes 'O\'Neil' and the value cannot end the literal early.
            return "'" + valor.replaceAll("'", "\\\\'") + "'";
        } else if ("boolean".equalsIgnoreCase(dataType)) {
            // Any value other than true in some letter case, including an empty string, becomes
            // false.
            if (valor.equalsIgnoreCase("true")) return "true";
            else return "false";
        }
        // The value is passed through without quotes, so it must already be valid script text for
        // its type.
        return valor;

    }

    /**
     * Writes the attributes every component carries: identity, xtype, toolTip, cls and the
     * enclosing block. createAttributes calls it before any type-specific helper, so those helpers
     * may overwrite the xtype and prefix their own class to the cls written here. A failure while
     * resolving a field type is stored on the component, and createAttributes then skips the
     * type-specific helpers.
     */
    private void addAttributesComponente(Componente componente, Map<String, String> attributes) {
        // campos de um DataPanel usam a propriedade name no lugar de id
        boolean dataPanelField =
                componente instanceof DataPanelField
                        && componentes.getContainer(componente) instanceof DataPanel;

        // Every component except a DataPanelField inside a DataPanel is identified by its name
        // under id.
        if (!dataPanelField) {
            putAttributeQuoted(attributes, "id", componente.getNome());
        } else {
            // A DataPanelField without a field property gets neither an id nor a name.
            String field = componente.getPropriedade("field");
            if (field != null) {
                putAttributeQuoted(attributes, "name", field);
                // This cast is unchecked. If it fails, the ClassCastException is not inside the
                // try below and travels up to createAttributes, which records it.
                ValueControl valueControl = ((IValueControl) componente).getValueControl();
                // The try covers a failed column lookup and the UnsupportedOperationException that
                // toExtType throws for unmapped JDBC types. Either one is recorded instead of
                // stopping the whole screen.
                try {
                    IColumnDescription columnDescription = valueControl.getColumnDescription(descriptor);
                    if (valueControl != null && columnDescription != null) {
                        ITypeDescription ctype = columnDescription.getType();

                        // string is the default, so it is left out and only int, float or date is
                        // written. For example, a NUMERIC column with scale 2 writes dataType
                        // 'float'.
                        String extType = toExtType(ctype);
                        if (!extType.equals("string")) {
                            putAttributeQuoted(attributes, "dataType", extType);
                        }
                    } else {
                        // Without a column description, the declared dataType property is used as
                        // it stands, lower-cased, so "DATE" becomes 'date'.
                        String dataType = componente.getPropriedade("dataType");
                        if (dataType != null) putAttributeQuoted(attributes, "dataType", dataType.toLowerCase());
                    }
                } catch (Throwable t) {
                    // o erro fica registrado no componente em vez de interromper a geracao
                    componente.setInternalError(t);
                }
            }
        }

        // This is the component's own xtype. Most type-specific helpers replace it later with a
        // fixed value.
        String xtype = componente.getXType(componentes);
        if (xtype != null) putAttributeQuoted(attributes, "xtype", xtype);

        // tratando o atributo toolTip, comum a varios controles
        String toolTip = componente.getPropriedade("toolTip");
        // A toolTip made only of spaces counts as absent.
        if (toolTip != null && toolTip.trim().length() > 0)
            putAttributeQuoted(attributes, "toolTip", toolTip);

        // tratando a classe css informada na app
        String cssClass = componente.getPropriedade("cssClass");
        // Stored trimmed and quoted. Later helpers strip the surrounding quotes and append this
        // value after their own class name.
        if (cssClass != null && cssClass.trim().length() > 0)
            putAttributeQuoted(attributes, "cls", cssClass.trim());

        // Resolves the parent block twice and writes its name so the client side can tell which
        // block the component belongs to.
        if (componentes.getParentBlock(componente) != null)
            putAttributeQuoted(attributes, "parentBlock", componentes.getParentBlock(componente)
                    .getNome());
    }


    /**
     * Page-level attributes. The page fills the center region, scrolls on its own, and carries the
     * search, reset and focus settings. Its cls always starts with t-page.
     */
    private void addAttributesPagina(Pagina pagina, Map<String, String> attributes) {
        // por default comeca no center
        putAttributeQuoted(attributes, "region", "center");

        // Here initialFocus is the name of the control to focus. addAttributesControle compares
        // the same root property with each control's name.
        String initialFocus = pagina.getPropriedade("initialFocus");
        if (initialFocus != null && !"".equals(initialFocus))
            putAttributeQuoted(attributes, "initialFocus", initialFocus);

        // Written as a raw boolean, not a quoted string.
        attributes.put("autoScroll", "true");

        // Only a non-empty value other than "true" turns searching off. "false" or "N" writes
        // 'false'. An absent value, "" or "true" writes 'true'.
        String isSearchable = pagina.getPropriedade("isSearchable");
        if (isSearchable != null && !"".equals(isSearchable) && !"true".equals(isSearchable)) {
            putAttributeQuoted(attributes, "isSearchable", "false");
        } else {
            putAttributeQuoted(attributes, "isSearchable", "true");
        }

        // A SQLException is wrapped so it reaches the Throwable handler in createAttributes and is
        // recorded as an internal error of the page.
        try {
            attributes.put("resettable", Boolean.toString(pagina.isResettable(descriptor)));
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

        // request is written only when the page declares a controller to run afterwards; otherwise
        // the key stays absent.
        if (pagina.getControllerAfter(descriptor) != null) attributes.put("request", "true");

        // Merges classes. With cls 'big' already present, the result is 't-page big'. With no cls
        // it is 't-page'. The same pattern recurs in the other container helpers.
        String cls = "";
        if (attributes.containsKey("cls")) {
            String pcls = attributes.get("cls");
            // a string encontrada esta enquadrada por quotes simples
            pcls = pcls.substring(1, pcls.length() - 1);
            cls = " " + pcls;
        }
        putAttributeQuoted(attributes, "cls", "t-page" + cls);
        // spaceKey is written only when non-empty.
        String spaceKey = pagina.getPropriedade("spaceKey");
        if (spaceKey != null && !"".equals(spaceKey))
            putAttributeQuoted(attributes, "spaceKey", spaceKey);
    }

    /**
     * Block attributes: center region, scrolling and the resettable flag. Unlike a page, a block
     * keeps the cls from addAttributesComponente as it is.
     */
    private void addAttributesBloco(Bloco bloco, Map<String, String> attributes) {
        // por default comeca no center
        putAttributeQuoted(attributes, "region", "center");
        attributes.put("autoScroll", "true");
        attributes.put("border", "false"); // nao mostra borda
        // Database errors from the resettable check become a RuntimeException and are recorded by
        // createAttributes.
        try {
            attributes.put("resettable", Boolean.toString(bloco.isResettable(descriptor)));
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes the names of the client-side values a component follows, as a bracketed list of
     * single-quoted names. The key is chosen by the component through getClientRefAttributeName,
     * so several kinds of control can share this routine.
     */
    private void addAttributesIClientReferenceable(IClientReferenceable componente,
            Map<String, String> attributes) {
        // getFollow turns the component's reference list into the array of names to follow.
        String[] clientRefs = ValueList.getFollow(componente.getClientReferences(descriptor));
        String refAttributeName = componente.getClientRefAttributeName();
        // With no references nothing is written, and the client sees the key as absent rather than
        // as an empty list.
        if (clientRefs != null && clientRefs.length > 0) {
            attributes.put(refAttributeName,
                    String.format("[%s]", StrLib.arrayToStr(clientRefs, ",", "'", "'")));
        }

    }

    /**
     * Hidden value holder. It writes the column type, whether it provides values, and an initial
     * value, and it always forces xtype thidden.
     */
    private void addAttributesHiddenControl(HiddenControl controle, Map<String, String> attributes) {
        ValueControl valueControl = controle.getValueControl();
        String field = controle.getPropriedade("field");

        // When field is set, a column description must exist. A null one makes getType throw, and
        // the error is recorded by createAttributes.
        if (field != null) {
            ITypeDescription ctype = valueControl.getColumnDescription(descriptor).getType();
            String extType = toExtType(ctype);
            if (!extType.equals("string")) {
                putAttributeQuoted(attributes, "dataType", extType);
            }
        }
        String defaultValue = controle.getPropriedade("defaultValue");

        // isValueProvider is written only when true, so an absent key means false.
        if (valueControl.isValueProvider(descriptor)) attributes.put("isValueProvider", "true");
        // An empty defaultValue is treated as absent.
        if (defaultValue != null && !"".equals(defaultValue))
            putAttributeQuoted(attributes, "initialValue", defaultValue);

        // This overwrites the xtype written by addAttributesComponente.
        putAttributeQuoted(attributes, "xtype", "thidden");
    }

    /**
     * Generic panel. It sets xtype pan, title, frame, a raw style, the t-panel class, collapse
     * flags, size and visibility.
     */
    private void addAttributesPanel(Panel panel, Map<String, String> attributes) {
        putAttributeQuoted(attributes, "xtype", "pan");

        String title = panel.getPropriedade("title");
        if (title != null) {
            putAttributeQuoted(attributes, "title", title);
        }

        // tratando a propriedade frame do pan
        String frame = panel.getPropriedade("frame");
        // Only the exact value S turns the frame on.
        if ("S".equals(frame)) {
            attributes.put("frame", "true");
        }

        String style = panel.getPropriedade("style");
        // style is put without quoting, so the property must hold valid script text.
        if (style != null) {
            attributes.put("style", style);
        }

        // Prefixes t-panel to any cls from addAttributesComponente, as in addAttributesPagina.
        String cls = "";
        if (attributes.containsKey("cls")) {
            String pcls = attributes.get("cls");
            // a string encontrada esta enquadrada por quotes simples
            pcls = pcls.substring(1, pcls.length() - 1);
            cls = " " + pcls;
        }
        putAttributeQuoted(attributes, "cls", "t-panel" + cls);

        // new Boolean(String) is true only for "true" in any case. An absent or "S" value gives
        // false.
        boolean collapsible = new Boolean(panel.getPropriedade("collapsible")).booleanValue();
        attributes.put("collapsible", Boolean.toString(collapsible));

        boolean collapsed = new Boolean(panel.getPropriedade("collapsed")).booleanValue();
        // The collapsed setting is only honoured when collapsible is true.
        if (!collapsible) {
            collapsed = false; // se nao eh colapsavel nao pode colapsar
        }
        attributes.put("collapsed", Boolean.toString(collapsed));

        // eventualmente a largura pode ser informada
        String width = panel.getPropriedade("width");
        if (width != null) {
            // A trailing px is dropped, so "300px" becomes 300. Other units such as "50%" are kept
            // and written raw.
            if (width.endsWith("px")) width = width.substring(0, width.length() - 2);
            // After the suffix is dropped, an empty width writes nothing.
            if (!width.equals("") && width != null) {
                attributes.put("width", width.trim());
            }
        }

        String height = panel.getPropriedade("height");
        if (height != null) {
            if (height.endsWith("px")) height = height.substring(0, height.length() - 2);
            if (!height.equals("") && height != null && height.length() > 0) {
                // The height must parse as an integer after trimming. Otherwise a
                // NumberFormatException is recorded as the panel's internal error.
                Integer heightInteger = new Integer(height.trim());
                // o componente panelv recebe 29 pixels a mais de altura
                if ("component/panelv".equals(panel.getClasseControle().getFullName())) {
                    // For example, "100px" becomes 100 and then 129 when the control class is
                    // component/panelv.
                    heightInteger = heightInteger + 29;
                }
                attributes.put("height", heightInteger.toString());
            }
        }

        // Panels are visible unless the property says otherwise, and only a hidden panel writes
        // the key.
        boolean visible = panel.getPropriedadeBool("visible", true);
        if (!visible) attributes.put("hidden", Boolean.TRUE.toString());
    }

    /**
     * External link. It sets xtype elink, text and target. Its url is either a single quoted
     * string or, when the link has references, three parallel arrays that the client uses to build
     * the address.
     */
    private void addAttributesExternalLink(ExternalLink externalLink,
            Map<String, String> attributes) {

        putAttributeQuoted(attributes, "xtype", "elink");
        String text = externalLink.getText();
        if (text != null) putAttributeQuoted(attributes, "text", text);
        String url = externalLink.getPropriedade("url");
        if (url != null) {
            // With references, the url tokens, the names to follow and their formats are written
            // as three bracketed lists of the same length order, keyed url, follow and formats.
            if (externalLink.hasReferences()) {
                attributes.put("url", String.format("[%s]",
                        StrLib.arrayToStr(externalLink.getUrlTokens().toArray(), ",", "'", "'")));
                attributes.put("follow", String.format("[%s]",
                        StrLib.arrayToStr(externalLink.getReferences().toArray(), ",", "'", "'")));
                attributes
                        .put("formats", String.format("[%s]", StrLib.arrayToStr(externalLink
                                .getReferenceFormats().toArray(), ",", "'", "'")));
            } else {
                // Without references, the url is written unchanged as one quoted string.
                putAttributeQuoted(attributes, "url", url);
            }
        }
        String target = externalLink.getPropriedade("target");
        if (target != null) putAttributeQuoted(attributes, "target", target);

        // elink dentro de uma treeView fica sempre oculto
        if (componentes.getContainer(externalLink) instanceof TreeView)
            attributes.put("hidden", Boolean.TRUE.toString());
    }

    /**
     * Raw HTML block. The html property is required, and its absence is recorded as an error by
     * createAttributes.
     */
    private void addAttributesHtmlControl(HtmlControl htmlControl, Map<String, String> attributes) {
        String html = htmlControl.getPropriedade("html");
        if (html == null) throw new RuntimeException("htmlControl não pode ficar vazio");
        // Same quoting as putAttributeQuoted. The html is kept as one script string literal.
        attributes.put("html", StrLib.quoteString(html, true));

        // Unlike other controls, visibility is always written, as visible true or false, not as
        // hidden.
        Boolean visible = htmlControl.getPropriedadeBool("visible", true);
        attributes.put("visible", visible.toString());

        putAttributeQuoted(attributes, "xtype", "htmlControl");
    }

    /**
     * Rich text editor. Size is written without a px suffix, the field becomes the name, and
     * fieldTarget is always true.
     */
    private void addAttributesHtmlEditor(HtmlEditor htmlEditor, Map<String, String> attributes) {

        String height = htmlEditor.getPropriedade("height");
        if (height != null) {
            // As in addAttributesPanel, "400px" becomes 400, and an empty result is skipped.
            if (height.endsWith("px")) height = height.substring(0, height.length() - 2);
            if (!height.equals("") && height != null) {
                attributes.put("height", height.trim());
            }
        }

        String width = htmlEditor.getPropriedade("width");
        if (width != null) {
            if (width.endsWith("px")) width = width.substring(0, width.length() - 2);
            if (!width.equals("") && width != null) {
                attributes.put("width", width.trim());
            }
        }

        putAttributeQuoted(attributes, "xtype", "htmleditor");
        String field = htmlEditor.getPropriedade("field");
        if (field != null && !"".equals(field)) {
            putAttributeQuoted(attributes, "name", field);
        }
        // fieldTarget is set unconditionally, even when no field is given.
        attributes.put("fieldTarget", "true");

    }

    /**
     * Runs for every Controle before its subtype helper, so subtype helpers may overwrite width,
     * hidden or readOnly.
     */
    private void addAttributesControle(Controle controle, Map<String, String> attributes) {

        String width = controle.getPropriedade("width");
        if (width != null) {
            // "250px" becomes 250. Other text is trimmed and written raw.
            if (width.endsWith("px")) width = width.substring(0, width.length() - 2);

            if (!width.equals("") && width != null) {
                attributes.put("width", width.trim());
            }
        }

        // trata a visibilidade do controle
        String visible = controle.getPropriedade("visible");
        // Only N, in any case, hides the control. An absent value or S leaves it visible.
        if ("N".equalsIgnoreCase(visible)) attributes.put("hidden", "true");

        // trata o foco inicial da tela
        String initialFocus = componentes.findRoot().getPropriedade("initialFocus");
        // The root component's initialFocus names one control. Only the control whose name equals
        // it gets initialFocus true.
        if (initialFocus != null && initialFocus.equals(controle.getNome()))
            attributes.put("initialFocus", "true");

        // trata a propriedade readOnly do controle
        String readOnly = controle.getPropriedade("readOnly");
        // Only S, in any case, makes the control read-only.
        if ("S".equalsIgnoreCase(readOnly)) attributes.put("readOnly", "true");

    }

    /**
     * Link list. It sets xtype linklist, the title from caption, and an optional icon.
     */
    private void addAttributesHyperLinkList(HyperLinkList hyperLinkList,
            Map<String, String> attributes) {

        putAttributeQuoted(attributes, "xtype", "linklist");
        String caption = hyperLinkList.getPropriedade("caption");
        // The caption is passed to putAttributeQuoted even when it is absent.
        putAttributeQuoted(attributes, "title", caption);

        // finalmente trata a imagem
        String imagem = hyperLinkList.getPropriedade("image");
        if (imagem != null) {
            // The icon is a raw script expression joined at run time with document.contextRoot.
            // For an image "x.png" it is document.contextRoot + '/image/x.png'.
            attributes.put("icon", String.format("document.contextRoot + '/image/%s'", imagem));
        }
    }

    /**
     * Label text is required. A null from getText throws on replaceAll, and the error is recorded
     * by createAttributes.
     */
    private void addAttributesLabel(Label label, Map<String, String> attributes) {

        putAttributeQuoted(attributes, "xtype", "label");
        String text = label.getText();
        // Quotes are escaped first, so "it's" is written as it\'s inside the quoted literal.
        text = text.replaceAll("'", "\\\\'");
        putAttributeQuoted(attributes, "text", text);
    }

    /**
     * A grid link method only carries the attributes of the method it runs.
     */
    private void addAttributesGridLinkMethod(GridLinkMethod gridLinkMethod,
            Map<String, String> attributes) {
        addAttributesExecMethod(gridLinkMethod, attributes);
    }

    /**
     * Used for GridPanel and GridPanelSelect, and also by addAttributesEditorGrid. It writes
     * title, grouping, ordering, paging, selection, size limits, auto refresh, handlers and the
     * t-gridp class.
     */
    private void addAttributesGridPanel(QueryControl gridPanel, Map<String, String> attributes) {
        // tratando a propriedade caption
        String caption = gridPanel.getCaption(descriptor);
        // An empty caption writes no title.
        if (caption != null && caption.length() > 0) putAttributeQuoted(attributes, "title",
                caption);

        // tratando grouping

        // tratando a propriedade group
        String group = gridPanel.getPropriedade("group");
        // The group column is normalised, so " Setor " becomes 'setor'. groupDesc below is treated
        // the same way.
        if (group != null && group.length() > 0) putAttributeQuoted(attributes, "group", group
                .toLowerCase().trim());

        // tratando a propriedade groupDesc
        String groupDesc = gridPanel.getPropriedade("groupDesc");
        if (groupDesc != null && groupDesc.length() > 0) putAttributeQuoted(attributes,
                "groupDesc", groupDesc.toLowerCase().trim());

        // tratando a propriedade groupCollapsed
        String groupCollapsedString = gridPanel.getPropriedade("groupCollapsed");
        if (groupCollapsedString != null) {
            // groupCollapsed is written only when the property exists, and it is true only for
            // "true" in any case.
            boolean groupCollapsed = new Boolean(groupCollapsedString).booleanValue();
            attributes.put("groupCollapsed", Boolean.toString(groupCollapsed));
        }

        // tratando a propriedade groupSort
        String groupSort = gridPanel.getPropriedade("groupSort");
        if (groupSort != null) {
            // Any value other than ASC or DESC falls back to ASC. "desc" becomes 'DESC' and "down"
            // becomes 'ASC'.
            if (!"ASC".equalsIgnoreCase(groupSort) && !"DESC".equalsIgnoreCase(groupSort))
                groupSort = "ASC";
            putAttributeQuoted(attributes, "groupSort", groupSort.toUpperCase());
        }

        // tratando a propriedade orderBy
        String orderBy = gridPanel.getPropriedade("orderBy");
        // orderBy is upper-cased but otherwise unchanged, so "nome asc" becomes 'NOME ASC'.
        if (orderBy != null) putAttributeQuoted(attributes, "orderBy", orderBy.toUpperCase());

        // tratando o tamanho da pagina
        int pageSize = gridPanel.getPageSize();
        // The page size is always written, taken from the query control itself, not from a
        // property.
        attributes.put("pageSize", Integer.toString(pageSize));

        // tratando a variavel multiSelect
        String multiSelect = gridPanel.getPropriedade("multiSelect");
        // multiSelect is written raw, so it must be script text such as true.
        if (multiSelect != null) attributes.put("multiSelect", multiSelect);

        // tratando a propriedade collapsible
        boolean collapsible = new Boolean(gridPanel.getPropriedade("collapsible")).booleanValue();
        // The collapse flags follow the new Boolean rule: only "true" counts. Here collapsed is
        // not tied to collapsible.
        attributes.put("collapsible", Boolean.toString(collapsible));

        // tratando a propriedade collapsed
        boolean collapsed = new Boolean(gridPanel.getPropriedade("collapsed")).booleanValue();
        attributes.put("collapsed", Boolean.toString(collapsed));

        // tratando a propriedade height
        String height = gridPanel.getPropriedade("height");
        String minHeight = gridPanel.getPropriedade("minHeight");
        String maxHeight = gridPanel.getPropriedade("maxHeight");

        // minHeight and maxHeight are considered only when height is set. Each one must parse as
        // an integer.
        if (height != null && height.length() > 0) {
            attributes.put("height", new Integer(height).toString());

            if (minHeight != null && minHeight.length() > 0) {
                Integer heightValue = new Integer(height);
                Integer minHeightValue = new Integer(minHeight);
                // A conflict is recorded, not thrown, and the value is still written. With height
                // 200 and minHeight 300 the error is stored, and createAttributes then turns the
                // grid into a compError widget.
                if (minHeightValue.intValue() > heightValue.intValue())
                    gridPanel.setInternalError(new IllegalStateException(
                            "minHeight não pode ser maior que height"));

                attributes.put("minHeight", minHeightValue.toString());
            }

            if (maxHeight != null && maxHeight.length() > 0) {
                Integer heightValue = new Integer(height);
                Integer maxHeightValue = new Integer(maxHeight);
                // Likewise, maxHeight 150 with height 200 records an error but keeps both values.
                if (maxHeightValue.intValue() < heightValue.intValue())
                    gridPanel.setInternalError(new IllegalStateException(
                            "maxHeight não pode ser menor que height"));

                attributes.put("maxHeight", maxHeightValue.toString());
            }

        }

        // tratando a propriedade idField
        String idField = gridPanel.getPropriedade("idField");
        // idField names the column that identifies a row and is written quoted.
        if (idField != null) putAttributeQuoted(attributes, "idField", idField);

        // indica se o primeiro registro deve ficar preselecionado
        Boolean startSelected = gridPanel.getPropriedadeBool("startSelected", true);
        // The first row is preselected by default. Only an explicit false leaves the key out.
        if (startSelected) attributes.put("startSelected", "true");

        // The existing cls is read here and written back with the t-gridp prefix further down. No
        // step in between changes cls.
        String cls = "";
        if (attributes.containsKey("cls")) {
            String pcls = attributes.get("cls");
            // a string encontrada esta enquadrada por quotes simples
            pcls = pcls.substring(1, pcls.length() - 1);
            cls = " " + pcls;
        }
        // trata a visibilidade do controle
        String visible = gridPanel.getPropriedade("visible");
        // Only N, in any case, hides the grid.
        if ("N".equalsIgnoreCase(visible)) attributes.put("hidden", "true");

        // trata o intervalo usado para reexecutar automaticamente a consulta,
        // limitado inferiormente pela configuracao
        String strAutoRefresh = gridPanel.getPropriedade("autoRefresh");
        if (strAutoRefresh != null) {
            // The interval must be an integer. 0 turns auto refresh off. Any other value,
            // negatives included, is raised to at least EXT_AUTO_REFRESH_LIMIT, because only
            // values above the limit are kept.
            int autoRefresh = Integer.valueOf(strAutoRefresh);
            if (autoRefresh != 0) {
                attributes.put("autoRefresh", String
                        .valueOf(autoRefresh > ExtJSConfig.EXT_AUTO_REFRESH_LIMIT
                                .getIntegerValue().intValue() ? autoRefresh : ExtJSConfig.EXT_AUTO_REFRESH_LIMIT
                                .getIntegerValue().intValue()));
            }
        }

        // trata o codigo Javascript colocado para ser executado antes da selecao de um novo valor
        String onChanged = gridPanel.getPropriedade("onChanged");
        // Both handlers are script text stored as quoted strings.
        if (onChanged != null) putAttributeQuoted(attributes, "onChanged", onChanged);

        String onRowSelect = gridPanel.getPropriedade("onRowSelect");
        if (onRowSelect != null) putAttributeQuoted(attributes, "onRowSelect", onRowSelect);

        // With a cls 'x' from the component, the grid ends with 't-gridp x'.
        putAttributeQuoted(attributes, "cls", "t-gridp" + cls);

        // trata o botao paging toggle
        Boolean togglePagingButton = gridPanel.getPropriedadeBool("togglePagingButton", false);
        // togglePagingButton is written only when true.
        if (togglePagingButton) attributes.put("togglePagingButton", "true");
    }

    /**
     * Editable grid. It first takes all grid panel attributes, then adds edit permissions, edit
     * trigger, button visibility and save handling. The keys written here replace those with the
     * same name.
     */
    private void addAttributesEditorGrid(EditorGrid editorGrid, Map<String, String> attributes) {
        addAttributesGridPanel(editorGrid, attributes);
        // edit marks the grid as editable for the client.
        attributes.put("edit", Boolean.toString(true));

        // Pega as propriedades enableUpdate, enableDelete, enableInsert
        boolean enableUpdate = !"false".equalsIgnoreCase(editorGrid.getPropriedade("enableUpdate"));
        boolean enableDelete = !"false".equalsIgnoreCase(editorGrid.getPropriedade("enableDelete"));
        boolean enableInsert = !"false".equalsIgnoreCase(editorGrid.getPropriedade("enableInsert"));
        // Each operation is enabled unless its property is "false" in any case, so an absent
        // property means enabled.
        attributes.put("enableUpdate", Boolean.toString(enableUpdate));
        attributes.put("enableDelete", Boolean.toString(enableDelete));
        attributes.put("enableInsert", Boolean.toString(enableInsert));

        // With oneClickEdit S, a single click starts editing. Otherwise clicksToEdit is left to
        // the client.
        boolean oneClickEdit = "S".equalsIgnoreCase(editorGrid.getPropriedade("oneClickEdit"));
        if (oneClickEdit) {
            attributes.put("clicksToEdit", "1");
        }

        // tratando a propriedade showButtonTop deve apareçer ou nao
        boolean showButtonTop =
                new Boolean(editorGrid.getPropriedade("showButtonTop")).booleanValue();
        // showButtonTop is written only as false, which happens whenever the property is not
        // "true", including when it is absent.
        if (!showButtonTop) {
            attributes.put("showButtonTop", Boolean.toString(showButtonTop));
        }
        // tratando a propriedade showButtonBottom deve apareçer ou nao
        boolean showButtonBottom =
                new Boolean(editorGrid.getPropriedade("showButtonBottom")).booleanValue();
        // showButtonBottom, by contrast, is written only when it is "true".
        if (showButtonBottom) {
            attributes.put("showButtonBottom", Boolean.toString(showButtonBottom));
        }
        // trata a propriedade hideButtonAdd deve aparecer ou nao
        boolean hideButtonAdd = new Boolean(editorGrid.getPropriedade("hideButtonAdd")).booleanValue();
        // The hide flags are written only when their property is "true", so absent means shown.
        if (hideButtonAdd) {
            attributes.put("hideButtonAdd", Boolean.toString(hideButtonAdd));
        }
        // trata a propriedade hideButtonRemove deve aparecer ou nao
        boolean hideButtonRemove =
                new Boolean(editorGrid.getPropriedade("hideButtonRemove")).booleanValue();
        if (hideButtonRemove) {
            attributes.put("hideButtonRemove", Boolean.toString(hideButtonRemove));
        }
        // trata a propriedade hideButtonUndo deve aparecer ou nao
        boolean hideButtonUndo = new Boolean(editorGrid.getPropriedade("hideButtonUndo")).booleanValue();
        if (hideButtonUndo) {
            attributes.put("hideButtonUndo", Boolean.toString(hideButtonUndo));
        }
        // trata a propriedade hideButtonSave deve aparecer ou nao

        if (editorGrid.isSaveDisabled()) {
            // When the grid reports saving as disabled, the save button is hidden whatever
            // hideButtonSave says.
            attributes.put("hideButtonSave", Boolean.toString(true));
        } else {
            boolean hideButtonSave = new Boolean(editorGrid.getPropriedade("hideButtonSave")).booleanValue();
            if (hideButtonSave) {
                attributes.put("hideButtonSave", Boolean.toString(hideButtonSave));
            }
        }

        // The same default-true rule as in addAttributesGridPanel, applied again after the edit
        // flags.
        Boolean startSelected = editorGrid.getPropriedadeBool("startSelected", true);
        if (startSelected) attributes.put("startSelected", "true");
    }

    /**
     * Single record panel. It writes master, height, title, collapse flags, button flags, commit
     * and delete handlers, and the t-recp class.
     */
    private void addAttributesRecordPanel(RecordPanel recordPanel, Map<String, String> attributes) {
        // tratando a propriedade Master
        String master = recordPanel.getMasterName(componentes);
        // master is the name of the panel this one follows. It is resolved through the component
        // tree and left out when there is none.
        if (master != null) putAttributeQuoted(attributes, "master", master);

        // tratando a propriedade height
        String height = recordPanel.getPropriedade("height");
        if (height != null && height.length() > 0) {
            // height must be a plain integer. There is no px stripping here, so "200px" throws and
            // is recorded as an internal error.
            attributes.put("height", new Integer(height).toString());
        }

        // tratando a propriedade caption
        String caption = recordPanel.getCaption(descriptor);
        if (caption != null && caption.length() > 0)
            putAttributeQuoted(attributes, "title", caption);

        // tratando a propriedade collapsible
        boolean collapsible = new Boolean(recordPanel.getPropriedade("collapsible")).booleanValue();
        // Unlike addAttributesPanel, collapsed is written as given even when collapsible is false.
        attributes.put("collapsible", Boolean.toString(collapsible));

        // tratando a propriedade collapsed
        boolean collapsed = new Boolean(recordPanel.getPropriedade("collapsed")).booleanValue();
        attributes.put("collapsed", Boolean.toString(collapsed));

        boolean showButtonTop =
                new Boolean(recordPanel.getPropriedade("showButtonTop")).booleanValue();
        // Both button flags are always written, and each is true only for "true".
        attributes.put("showButtonTop", Boolean.toString(showButtonTop));

        boolean showButtonBottom =
                new Boolean(recordPanel.getPropriedade("showButtonBottom")).booleanValue();
        attributes.put("showButtonBottom", Boolean.toString(showButtonBottom));

        String onCommit = recordPanel.getPropriedade("onCommit");
        // Handlers are script text stored as quoted strings.
        if (onCommit != null) putAttributeQuoted(attributes, "onCommit", onCommit);

        String onDelete = recordPanel.getPropriedade("onDelete");
        if (onDelete != null) putAttributeQuoted(attributes, "onDelete", onDelete);

        String cls = "";
        if (attributes.containsKey("cls")) {
            String pcls = attributes.get("cls");
            // a string encontrada esta enquadrada por quotes simples
            pcls = pcls.substring(1, pcls.length() - 1);
            cls = " " + pcls;
        }

        // Writes t-recp, followed by any cls already present.
        putAttributeQuoted(attributes, "cls", "t-recp" + cls);
    }

    /**
     * Group of text panels. It writes height, caption, collapse flags, and whether the group has
     * its own text.
     */
    private void addAttributesTextPanelGroup(TextPanelGroup textPanelGroup,
            Map<String, String> attributes) {

        // tratando a propriedade height
        String height = textPanelGroup.getPropriedade("height");
        if (height != null && height.length() > 0) {
            attributes.put("height", new Integer(height).toString());
        }

        // tratando o caption
        String title = textPanelGroup.getPropriedade("title");
        // The title property becomes the caption attribute and is quoted even when absent.
        putAttributeQuoted(attributes, "caption", title);
        // tratando a propriedade collapsible
        boolean collapsible = new Boolean(textPanelGroup.getPropriedade("collapsible")).booleanValue();
        attributes.put("collapsible", Boolean.toString(collapsible));

        // tratando a propriedade collapsed
        boolean collapsed = new Boolean(textPanelGroup.getPropriedade("collapsed")).booleanValue();
        attributes.put("collapsed", Boolean.toString(collapsed));

        // tratando a propriedade text
        boolean isContainerText = textPanelGroup.getPropriedade("text") != null;
        // Only the presence of text matters here. Its value is not written.
        attributes.put("isContainerText", Boolean.toString(isContainerText));
    }

    /**
     * Single text panel. text is required but only checked here. The attributes are the event that
     * triggers the panel, the panel's index and a tip.
     */
    private void addAttributesTextPanel(TextPanel textPanel, Map<String, String> attributes) {

        // tratando a propriedade text
        String text = textPanel.getPropriedade("text");

        // tratando a propriedade text
        if (text == null) throw new IllegalStateException("Propriedade 'text' não informada");

        // tratando a propriedade actionEvent
        String actionEvent = textPanel.getPropriedade("actionEvent");
        // The event name is lower-cased, so "Click" becomes 'click', and it defaults to click when
        // absent.
        putAttributeQuoted(attributes, "actionEvent", actionEvent != null ? actionEvent.toLowerCase() : "click");

        // tratando o indice do painel
        putAttributeQuoted(attributes, "idx", textPanel.getNome());

        // tratando toolTip
        String toolTip = textPanel.getPropriedade("toolTip");
        // The toolTip is written again as qtip, next to the toolTip key from
        // addAttributesComponente, and it is quoted even when absent.
        putAttributeQuoted(attributes, "qtip", toolTip);
    }

    /**
     * Form panel. It writes submit and response handlers, size, caption, collapse flags, the
     * orphan marker and the t-recp class.
     */
    private void addAttributesFormPanel(FormPanel formPanel, Map<String, String> attributes) {
        // tratando a propriedade onSubmit
        String onSubmit = formPanel.getPropriedade("onSubmit");
        if (onSubmit != null) putAttributeQuoted(attributes, "onSubmit", onSubmit);

        // tratando a propriedade onResponse
        String onResponse = formPanel.getPropriedade("onResponse");
        if (onResponse != null) putAttributeQuoted(attributes, "onResponse", onResponse);

        // tratando a propriedade height
        String height = formPanel.getPropriedade("height");
        if (height != null && height.length() > 0) {
            // Height and width must be plain integers. Any suffix makes new Integer throw, and the
            // error is recorded.
            attributes.put("height", new Integer(height).toString());
        }

        // tratando a propriedade width
        String width = formPanel.getPropriedade("width");
        if (width != null && width.length() > 0) {
            attributes.put("width", new Integer(width).toString());
        }

        // tratando a propriedade caption
        String caption = formPanel.getCaption(descriptor);

        // The caption is written as caption, not as title as record panels do.
        if (caption != null && caption.length() > 0)
            putAttributeQuoted(attributes, "caption", caption);

        // tratando a propriedade collapsible
        boolean collapsible = new Boolean(formPanel.getPropriedade("collapsible")).booleanValue();
        attributes.put("collapsible", Boolean.toString(collapsible));

        // tratando a propriedade collapsed
        boolean collapsed = new Boolean(formPanel.getPropriedade("collapsed")).booleanValue();
        attributes.put("collapsed", Boolean.toString(collapsed));

        // sem rotina nem sqlSelect o formPanel fica no contexto 'orphan'
        if (formPanel.getPropriedade("rotina") == null
                && formPanel.getPropriedade("sqlSelect") == null) {
            attributes.put("orphan", "true");
        }

        String cls = "";
        if (attributes.containsKey("cls")) {
            String pcls = attributes.get("cls");
            // a string encontrada esta enquadrada por quotes simples
            pcls = pcls.substring(1, pcls.length() - 1);
            cls = " " + pcls;
        }

        // Form panels share the t-recp class with record panels.
        putAttributeQuoted(attributes, "cls", "t-recp" + cls);
    }

    /**
     * Button inside a form panel. It writes its text and click handler, and a routine must be
     * declared.
     */
    private void addAttributesFormPanelActionButton(ActionButton actionButton,
            Map<String, String> attributes) {

        // trata a propriedade caption
        String text = actionButton.getPropriedade("caption");
        // The caption wins over the name. A button named salvar without a caption shows salvar.
        putAttributeQuoted(attributes, "text", text != null ? text : actionButton.getNome());

        // tratando rotina
        String rotina = actionButton.getPropriedade("rotina");
        // rotina is only checked for presence. Its value is not written.
        if (rotina == null)
            throw new IllegalStateException("Propriedade 'rotina' não informada");

        // tratando a propriedade onClique
        String onClick = actionButton.getPropriedade("onClick");
        // The handler is stored under onClique, not onClick.
        if (onClick != null) putAttributeQuoted(attributes, "onClique", onClick);

    }

    /**
     * File upload. It sets the browse button text, the label and the read-only flag.
     * addAttributesFileUploadView also uses it for the view variant.
     */
    private void addAttributesFileUpload(Controle fileUpload, Map<String, String> attributes) {
        // tratando a propriedade browseBtnMsg
        String browseBtnMsg = fileUpload.getPropriedade("browseBtnMsg");
        // A missing browseBtnMsg becomes an empty quoted string, so buttonText is always present.
        if (browseBtnMsg == null) browseBtnMsg = "";

        putAttributeQuoted(attributes, "buttonText", browseBtnMsg);

        // tratando a propriedade caption
        String caption = fileUpload.getCaption(descriptor);
        if (caption != null && caption.length() > 0)
            putAttributeQuoted(attributes, "fieldLabel", caption);

        // tratando a propriedade readOnly
        String readOnly = fileUpload.getPropriedade("readOnly");
        // Only S, in any case, makes the upload read-only.
        if ("S".equalsIgnoreCase(readOnly)) attributes.put("readOnly", "true");
    }

    /**
     * Upload shown as a view field. It adds the upload and value-control attributes again and then
     * adjusts the label and the value-provider flag.
     */
    private void addAttributesFileUploadView(FileUpload fileUploadView,
            Map<String, String> attributes) {
        addAttributesFileUpload(fileUploadView, attributes);
        // This recomputes the value-control attributes that createAttributes already wrote,
        // replacing fieldLabel, labelSeparator and initialValue with the same values.
        addAttributesValueControl(fileUploadView.getValueControl(), attributes);
        String field = fileUploadView.getPropriedade("field");
        if (field != null && !"".equals(field)) {
            // When a field is bound, the view never provides a value. This overwrites a true
            // written by addAttributesValueControl.
            attributes.put("isValueProvider", "false");
            String caption = fileUploadView.getPropriedade("caption");
            // A missing caption, or the ? placeholder, uses StrLib.toProperCase of the field name
            // as the label.
            if (caption == null || "?".equals(caption)) {
                putAttributeQuoted(attributes, "fieldLabel", StrLib.toProperCase(field));
            } else {
                putAttributeQuoted(attributes, "fieldLabel", caption);
            }
        }
    }

    /**
     * Download link. It writes text, the click handler, the response handler and read-only. It is
     * hidden when placed inside a tree view.
     */
    private void addAttributesFileDownload(FileDownload fileDownload, Map<String, String> attributes) {

        String text = fileDownload.getPropriedade("text");
        if (text != null) putAttributeQuoted(attributes, "text", text);

        String onClick = fileDownload.getPropriedade("onClick");
        if (onClick != null && !"".equals(onClick))
            putAttributeQuoted(attributes, "onClick", onClick);

        // The onResponse property is written under afterExecute, the same key used for linked
        // methods.
        String afterExecute = fileDownload.getPropriedade("onResponse");
        if (afterExecute != null && !"".equals(afterExecute))
            putAttributeQuoted(attributes, "afterExecute", afterExecute);

        String readOnly = fileDownload.getPropriedade("readOnly");
        if ("S".equalsIgnoreCase(readOnly)) attributes.put("readOnly", "true");

        // Inside a TreeView the download is always hidden.
        if (componentes.getContainer(fileDownload) instanceof TreeView)
            attributes.put("hidden", Boolean.TRUE.toString());

    }

    /**
     * A record view only adds the t-recvw class before any cls already present.
     */
    private void addAttributesRecordPanelView(RecordPanelView recordPanelView,
            Map<String, String> attributes) {

        String cls = "";
        if (attributes.containsKey("cls")) {
            String pcls = attributes.get("cls");
            // a string encontrada esta enquadrada por quotes simples
            pcls = pcls.substring(1, pcls.length() - 1);
            cls = " " + pcls;
        }

        putAttributeQuoted(attributes, "cls", "t-recvw" + cls);
    }

    /**
     * Record editor. Its edit permissions come from one of three sources: a data table, a stored
     * routine, or an object with update, delete and insert methods.
     */
    private void addAttributesRecordPanelEdit(RecordPanelEdit recordPanelEdit,
            Map<String, String> attributes) {

        String cls = "";
        if (attributes.containsKey("cls")) {
            String pcls = attributes.get("cls");
            // a string encontrada esta enquadrada por quotes simples
            pcls = pcls.substring(1, pcls.length() - 1);
            cls = " " + pcls;
        }

        putAttributeQuoted(attributes, "cls", "t-reced" + cls);
        // Table mode writes a permission only to turn it off. An absent flag means enabled.
        String dataTable = recordPanelEdit.getDataTable(componentes);
        if (dataTable != null) {

            // Pega as propriedades enableUpdate, enableDelete, enableInsert
            if ("false".equals(recordPanelEdit.getPropriedade("enableUpdate"))) {
                // Only the exact lower-case "false" disables an operation here, unlike the
                // case-insensitive check in addAttributesEditorGrid.
                attributes.put("enableUpdate", "false");
            }
            if ("false".equals(recordPanelEdit.getPropriedade("enableDelete"))) {
                attributes.put("enableDelete", "false");
            }
            if ("false".equals(recordPanelEdit.getPropriedade("enableInsert"))) {
                attributes.put("enableInsert", "false");
            }
        } else {
            // Se foi informada uma rotina, informa em 'outNames' os nomes dos
            // parametros OUT que o RecordPanelEdit deve ler do resultado

            String rotina = recordPanelEdit.getPropriedade("rotina");
            // Routine mode copies the three flags exactly as given, unquoted and possibly absent,
            // and marks usingRotina.
            if (rotina != null) {
                attributes.put("usingRotina", "true");
                attributes.put("enableUpdate", recordPanelEdit.getPropriedade("enableUpdate"));
                attributes.put("enableDelete", recordPanelEdit.getPropriedade("enableDelete"));
                attributes.put("enableInsert", recordPanelEdit.getPropriedade("enableInsert"));
                if (rotina != null) {
                    // The executer describes the routine. Its OUT parameter names tell the client
                    // which results to read back.
                    StoredProcedureExecuter executer =
                            recordPanelEdit.getExecProcedure(
                                    recordPanelEdit.getApplication(descriptor), componentes);

                    String[] outNames = executer.getOutNames();
                    // For OUT names a and b, outNames is written as a bracketed, single-quoted
                    // list. With none, the key is left out.
                    if (outNames.length > 0) {
                        attributes.put("outNames",
                                "[" + StrLib.arrayToStr(outNames, ",", "'", "'") + "]");
                    }

                }
            } else {
                // Object mode disables each operation that is turned off or has no method. A panel
                // with an updateMethod but no insertMethod writes enableInsert false and leaves
                // update enabled.
                attributes.put("usingObjeto", "true");
                if ("false".equals(recordPanelEdit.getPropriedade("enableUpdate"))
                        || recordPanelEdit.getPropriedade("updateMethod") == null) {
                    attributes.put("enableUpdate", "false");
                }
                if ("false".equals(recordPanelEdit.getPropriedade("enableDelete"))
                        || recordPanelEdit.getPropriedade("deleteMethod") == null) {
                    attributes.put("enableDelete", "false");
                }
                if ("false".equals(recordPanelEdit.getPropriedade("enableInsert"))
                        || recordPanelEdit.getPropriedade("insertMethod") == null) {
                    attributes.put("enableInsert", "false");
                }
            }
        }
        // Each handler below is stored as a quoted script string when present.
        String onEnterEdit = recordPanelEdit.getPropriedade("onEnterEdit");
        if (onEnterEdit != null) putAttributeQuoted(attributes, "onEnterEdit", onEnterEdit);

        String onEnterInsert = recordPanelEdit.getPropriedade("onEnterInsert");
        if (onEnterInsert != null) putAttributeQuoted(attributes, "onEnterInsert", onEnterInsert);

        String onResponse = recordPanelEdit.getPropriedade("onResponse");
        if (onResponse != null) putAttributeQuoted(attributes, "onResponse", onResponse);

        String initialFocus = recordPanelEdit.getPropriedade("initialFocus");
        if (initialFocus != null) putAttributeQuoted(attributes, "initialFocus", initialFocus);

        String initialFocusSelect = recordPanelEdit.getPropriedade("initialFocusSelect");
        // initialFocusSelect is written raw, unlike initialFocus above.
        if (initialFocusSelect != null) attributes.put("initialFocusSelect", initialFocusSelect);
    }

    /**
     * Editable field. It writes name, fieldTarget, label, date type, required, initial value,
     * read-only and visibility. It runs after addAttributesValueControl, so its label replaces the
     * one written there.
     */
    private void addAttributesEditField(EditField editField, Map<String, String> attributes) {

        // tratando o field name
        String field = editField.getPropriedade("field");
        if (field != null) putAttributeQuoted(attributes, "name", field);
        // fieldTarget is written only when the field reports, through the component tree, that it
        // renders as a target.
        if (editField.renderFieldTarget(componentes)) attributes.put("fieldTarget", "true");

        // tratando a propriedade caption
        String caption = editField.getCaption(descriptor);
        // An empty caption leaves the label written by addAttributesValueControl, if any, in
        // place.
        if (caption != null && caption.length() > 0)
            putAttributeQuoted(attributes, "fieldLabel", caption);

        // trata dataType quando o campo e uma data
        String dataType = editField.getFieldDataType(descriptor);

        // Only a date type is written here. Numeric types get no dataType from this helper.
        if ("date".equalsIgnoreCase(dataType))
            putAttributeQuoted(attributes, "dataType", "date");

        // tratando a obrigatoriedade do campo
        String required = editField.getPropriedade("required");
        // required must be exactly S, upper case, to forbid blanks.
        if (required != null && required.equals("S")) attributes.put("allowBlank", "false");
        // The initial value is resolved through the component tree and written quoted when
        // present.
        String initialValue = editField.getInitialValue(componentes);

        if (initialValue != null) {

            putAttributeQuoted(attributes, "initialValue", initialValue);
        }
        // trata a propriedade readOnly do controle; checkBox fica desabilitado
        String readOnly = editField.getPropriedade("readOnly");
        // A read-only check box is disabled instead, and every other editor gets readOnly. Only S,
        // in any case, counts.
        if ("S".equalsIgnoreCase(readOnly)) {
            if (editField instanceof CheckBox)
                attributes.put("disabled", "true");
            else
                attributes.put("readOnly", "true");
        }

        // trata a visibilidade do controle
        String visible = editField.getPropriedade("visible");
        if ("N".equalsIgnoreCase(visible)) attributes.put("hidden", "true");
    }

    /**
     * View field. The data type comes from the bound column, or else from its declared dataType.
     * It also writes name, label, required and initial value.
     */
    private void addAttributesViewField(ViewField viewField, Map<String, String> attributes) {
        String dataType;

        // Tratando o tipo de dado do campo
        IColumnDescription columnDescription =
                viewField.getValueControl().getColumnDescription(descriptor);

        // A column type that toExtType does not map throws, and the error is recorded by
        // createAttributes.
        if (columnDescription != null) {
            ITypeDescription ctype = columnDescription.getType();
            dataType = toExtType(ctype);
        } else {
            String type = viewField.getPropriedade("dataType");
            // The declared type goes through DataLib.toSqlType and FromSqlToExtType. An SQL type
            // with no mapping there throws and is recorded as an error.
            dataType = FromSqlToExtType(DataLib.toSqlType(type));
            if (dataType == null) dataType = "string";
        }

        // As elsewhere, string is the default and is not written.
        if (!dataType.equals("string")) {
            putAttributeQuoted(attributes, "dataType", dataType);
        }
        // tratando o field name
        String field = viewField.getPropriedade("field");
        if (field != null) putAttributeQuoted(attributes, "name", field);

        // tratando a propriedade caption
        String caption = viewField.getCaption(descriptor);

        if (caption != null && caption.length() > 0)
            putAttributeQuoted(attributes, "fieldLabel", caption);

        // tratando a obrigatoriedade do campo
        String required = viewField.getPropriedade("required");
        // required must be exactly S to write allowBlank false.
        if (required != null && required.equals("S")) attributes.put("allowBlank", "false");
        String initialValue = viewField.getInitialValue(componentes);
        if (initialValue != null) putAttributeQuoted(attributes, "initialValue", initialValue);
    }

    /**
     * Text shown in a record panel. It chooses between single-line display, multi-line display and
     * image display, and writes format, month/year mode, change handlers, visibility and HTML
     * permission.
     */
    private void addAttributesRecordPanelTextField(TextField componente,
            Map<String, String> attributes) {

        // The existing cls is read before any class is written here, so it is added only once to
        // whichever variant is chosen below.
        String cls = "";
        if (attributes.containsKey("cls")) {
            String pcls = attributes.get("cls");
            // a string encontrada estah enquadrada por quotes simples
            pcls = pcls.substring(1, pcls.length() - 1);
            cls = " " + pcls;
        }

        // The component's own xtype is the default that the branches below may replace.
        String xtype = componente.getXType(componentes);

        String multi = componente.getPropriedade("textMode");
        // Multi-line text becomes a read-only displayfield with an optional height.
        if ("multiLine".equals(multi)) {
            xtype = "displayfield";

            String height = componente.getPropriedade("height");
            if (height != null && !"".equals(height)) {
                putAttributeQuoted(attributes, "height", height);

            }
            // With an existing cls 'x', the result is 't-field t-multiline  x', with two spaces,
            // because cls already starts with one.
            putAttributeQuoted(attributes, "cls", "t-field t-multiline " + cls);
            // readOnly is written here as the quoted string 'true', not as a raw boolean.
            putAttributeQuoted(attributes, "readOnly", "true");

        } else {
            putAttributeQuoted(attributes, "cls", "t-field" + cls);
        }
        Boolean isImageURL = componente.getPropriedadeBool("isImageURL", false);
        // The image mode is checked last, so it replaces a multi-line displayfield with
        // imagefield.
        if (isImageURL) {
            attributes.put("isImageURL", "true");
            xtype = "imagefield";
        }

        // Whichever xtype was chosen overwrites the one from addAttributesComponente.
        putAttributeQuoted(attributes, "xtype", xtype);
        // trata a propriedade format
        String format = componente.getPropriedade("format");
        if (format != null) {
            putAttributeQuoted(attributes, "format", format);
        }
        // trata a propriedade hideDay
        boolean hideDay = "S".equals(componente.getPropriedade("hideDay"));
        // Month/year mode writes hideDay together with the shared pattern.
        if (hideDay) {
            attributes.put("hideDay", Boolean.toString(hideDay));
            putAttributeQuoted(attributes, "dateFormat", defaultMonthYearFormat);
        }

        // trata o codigo Javascript colocado para ser executado antes da
        // selecao de um novo valor
        String onChanged = componente.getPropriedade("onChanged");
        // The change handler goes under both commands and onChanged, so either key the client
        // reads finds it.
        if (onChanged != null && !"".equals(onChanged)) {
            putAttributeQuoted(attributes, "commands", onChanged);
            putAttributeQuoted(attributes, "onChanged", onChanged);
        }
        // trata a visibilidade do componente
        Boolean visible = componente.getPropriedadeBool("visible", true);
        // Visible by default. Only a false value writes hidden.
        if (!visible) {
            attributes.put("hidden", "true");
        }

        // trata a propriedade allowHtml
        Boolean allowHtml = componente.getPropriedadeBool("allowHtml", false);
        // allowHtml is written only when explicitly true.
        if (allowHtml) {
            attributes.put("allowHtml", "true");
        }
    }

    /**
     * Field of a DataPanel. It writes only the t-field class, the format and the month/year mode.
     * Its name and type came earlier from addAttributesComponente.
     */
    private void addAttributesDataPanelField(DataPanelField componente,
            Map<String, String> attributes) {

        String cls = "";
        if (attributes.containsKey("cls")) {
            String pcls = attributes.get("cls");
            // a string encontrada estah enquadrada por quotes simples
            pcls = pcls.substring(1, pcls.length() - 1);
            cls = " " + pcls;
        }

        // With cls 'x' the result is 't-field x'.
        putAttributeQuoted(attributes, "cls", "t-field" + cls);
        // trata a propriedade format
        String format = componente.getPropriedade("format");
        if (format != null) {
            putAttributeQuoted(attributes, "format", format);
        }
        // trata a propriedade hideDay
        boolean hideDay = "S".equals(componente.getPropriedade("hideDay"));
        if (hideDay) {
            attributes.put("hideDay", Boolean.toString(hideDay));
            putAttributeQuoted(attributes, "dateFormat", defaultMonthYearFormat);
        }

    }

    /**
     * Text box of the newer control set. It writes the initial value and picks an xtype from
     * textMode and the date type, then writes month/year mode, mask, validators, password mode and
     * change handler.
     */
    private void addAttributesRecordPanelTextBox(TextBox textBox, Map<String, String> attributes) {

        String initialValue = textBox.getInitialValue(componentes);
        if (initialValue != null) putAttributeQuoted(attributes, "initialValue", initialValue);

        // Single-line textfield is the default, replaced below by textarea, popupfield or datebox.
        String xtype = "textfield";

        String multi = textBox.getPropriedade("textMode");
        // A multi-line box becomes a textarea with a fixed maxLength of 512000 and an optional
        // quoted height.
        if ("multiLine".equals(multi)) {
            xtype = "textarea";
            String height = textBox.getPropriedade("height");
            if (height != null && !"".equals(height)) {
                putAttributeQuoted(attributes, "height", height);
            }
            putAttributeQuoted(attributes, "maxLength", "512000");
        } else if ("popup".equals(multi)) {
            String height = textBox.getPropriedade("height");
            if (height != null && !"".equals(height)) {
                // In popup mode the height is written raw, not quoted as in the multi-line branch.
                attributes.put("height", height);
            }
            xtype = "popupfield";
        }

        // A date with any mask other than time becomes a datebox. This check runs last, so a
        // multi-line date box still ends as datebox.
        if ("date".equalsIgnoreCase(textBox.getPropriedade("dataType"))
                && !"time".equalsIgnoreCase(textBox.getPropriedade("mask")))
            xtype = "datebox";

        putAttributeQuoted(attributes, "xtype", xtype);

        // trata a propriedade hideDay
        boolean hideDay = "S".equals(textBox.getPropriedade("hideDay"));
        if (hideDay) {
            attributes.put("hideDay", Boolean.toString(hideDay));
            putAttributeQuoted(attributes, "dateFormat", defaultMonthYearFormat);
        }
        // trata o tag inputmask
        String mask = textBox.getPropriedade("mask");

        // The mask is passed to the client under inputmask.
        if (mask != null)
            putAttributeQuoted(attributes, "inputmask", mask);
        String validators = textBox.getPropriedade("validators");
        if (validators != null && !"".equals(validators))
            putAttributeQuoted(attributes, "validators", validators);


        // The password flag switches the input type.
        boolean password = textBox.getPropriedadeBool("password", false);
        if (password) putAttributeQuoted(attributes, "inputType", "password");

        // trata o comando onChange
        String onChanged = textBox.getPropriedade("onChanged");
        // The change handler goes under both commands and onChanged.
        if (onChanged != null && !"".equals(onChanged)) {
            putAttributeQuoted(attributes, "commands", onChanged);
            putAttributeQuoted(attributes, "onChanged", onChanged);
        }
    }

    /**
     * Hidden edit field. It writes only its initial value and its own xtype.
     */
    private void addAttributesRecordPanelHiddenEditField(HiddenEditField hidden,
            Map<String, String> attributes) {

        String initialValue = hidden.getInitialValue(componentes);
        if (initialValue != null) putAttributeQuoted(attributes, "initialValue", initialValue);

        String xtype = hidden.getXType(componentes);
        putAttributeQuoted(attributes, "xtype", xtype);
    }

    /**
     * Hidden view field. It writes the bound column under field, not name, and its own xtype.
     */
    private void addAttributesRecordPanelHiddenViewField(HiddenViewField hidden,
            Map<String, String> attributes) {

        String field = hidden.getPropriedade("field");
        if (field != null) putAttributeQuoted(attributes, "field", field);

        String xtype = hidden.getXType(componentes);
        putAttributeQuoted(attributes, "xtype", xtype);
    }

    /**
     * Shared by every value control. It writes the label, an empty labelSeparator, the
     * value-provider flag and the initial value. createAttributes calls it before the EditField or
     * ViewField helpers.
     */
    private void addAttributesValueControl(ValueControl valueControl,
            Map<String, String> attributes) {

        // The cast assumes every value control's component is a Controle. If one is not, the
        // ClassCastException is recorded by createAttributes.
        Controle controle = (Controle) (valueControl.getComponente());

        // tratando a label por default
        String fieldLabel = null;

        // Links and uploads expose their bound field and use the caption property exactly as
        // written, with no lookup.
        if ((controle instanceof LinkMethod) || (controle instanceof HyperLink)
                || (controle instanceof FileUpload)) {
            // links e fileUpload informam o field e usam o caption literal
            String field = controle.getPropriedade("field");
            if (field != null) putAttributeQuoted(attributes, "field", field);
            // tratando a propriedade caption
            String caption = controle.getPropriedade("caption");

            if (caption != null) fieldLabel = caption;
        } else {
            // tratando a propriedade caption
            String caption = controle.getCaption(descriptor);

            // getCaption is expected to return a string here. An empty caption leaves the field
            // without a label.
            if (caption.length() > 0) fieldLabel = caption;
        }

        if (fieldLabel != null) putAttributeQuoted(attributes, "fieldLabel", fieldLabel);
        // The separator is always empty, so the client draws no character after the label.
        putAttributeQuoted(attributes, "labelSeparator", "");

        // Written only when the control provides values, so an absent key means false.
        if (valueControl.isValueProvider(descriptor)) attributes.put("isValueProvider", "true");

        // tratando valor inicial
        String initialValue = controle.getInitialValue(componentes);
        if (initialValue != null) putAttributeQuoted(attributes, "initialValue", initialValue);
    }

    /**
     * Text box of the older control set. The bound column type decides the xtype: dates become a
     * datebox unless masked as time. The helper then writes alignment, validation, required,
     * length, month/year mode, mask, password and change handler.
     */
    protected void addAttributesTextBox(
            techne.control.TextBox textBox, Map<String, String> attributes) {

        ValueControl valueControl = textBox.getValueControl();
        ITypeDescription ctype = valueControl.getType(descriptor);
        String dataType = toExtType(ctype);

        // type is always written, string included. dataType is written only for int, float or
        // date.
        putAttributeQuoted(attributes, "type", dataType);

        if (!"string".equals(dataType)) // "int" ou "float" ou "date"
            putAttributeQuoted(attributes, "dataType", dataType);

        if ("date".equals(dataType)) {
            // With mask time, a date column stays a plain textbox.
            if (!"time".equals(textBox.getPropriedade("mask"))) {
                addAttributesDateBox(textBox.getValueControl(), attributes);
            } else
                putAttributeQuoted(attributes, "xtype", "textbox");
        } else {
            String xtype = "textbox";
            String multi = textBox.getPropriedade("textMode");
            // For other types, multi-line gives textarea and popup gives popupfield. Both write
            // the height raw.
            if ("multiLine".equals(multi)) {
                xtype = "textarea";
                String height = textBox.getPropriedade("height");
                if (height != null && !"".equals(height)) {
                    attributes.put("height", height);
                }
            } else if ("popup".equals(multi)) {
                String height = textBox.getPropriedade("height");
                if (height != null && !"".equals(height)) {
                    attributes.put("height", height);
                }
                xtype = "popupfield";
            }
            putAttributeQuoted(attributes, "xtype", xtype);
        }

        // trata a propriedade textMode
        String textMode = textBox.getPropriedade("textMode");
        // A textMode of password also sets the input type. The password flag below does the same.
        if ("password".equals(textMode)) {
            putAttributeQuoted(attributes, "inputType", textMode);
        }

        // trata a propriedade horizontalAlign
        String align = textBox.getPropriedade("horizontalAlign");
        if (align != null && !"".equals(align))
            putAttributeQuoted(attributes, "align", align);

        // tratando a propriedade Validator
        String validators = textBox.getPropriedade("validators");
        if (validators != null && !"".equals(validators))
            putAttributeQuoted(attributes, "validators", validators);

        // tratando a obrigatoriedade do campo
        String required = textBox.getPropriedade("required");
        // Only N allows blanks. Any other non-empty value, such as S, writes allowBlank false.
        if (required != null && !"".equals(required))
            attributes.put("allowBlank", required.equals("N") ? "true" : "false");

        String maxLength = textBox.getPropriedade("maxLength");
        // maxLength is written raw, so it must be a number.
        if (maxLength != null && !"".equals(maxLength))
            attributes.put("maxLength", maxLength);

        // trata a propriedade hideDay
        boolean hideDay = "S".equals(textBox.getPropriedade("hideDay"));
        if (hideDay) {
            attributes.put("hideDay", Boolean.toString(hideDay));
            putAttributeQuoted(attributes, "dateFormat", defaultMonthYearFormat);
        }

        // trata o tag inputmask
        String mask = textBox.getPropriedade("mask");
        // The mask is passed on as inputmask.
        if (mask != null)
            putAttributeQuoted(attributes, "inputmask", mask);

        boolean password = textBox.getPropriedadeBool("password", false);
        if (password) putAttributeQuoted(attributes, "inputType", "password");

        // trata o comando onChange
        String onChanged = textBox.getPropriedade("onChanged");
        // As in the newer text box, the handler goes under both commands and onChanged.
        if (onChanged != null && !"".equals(onChanged)) {
            putAttributeQuoted(attributes, "commands", onChanged);
            putAttributeQuoted(attributes, "onChanged", onChanged);
        }
    }

    /**
     * Date picker attributes. It writes xtype datebox, removes any maxLength already in the map,
     * and sets required, month/year mode and change handler from the value control's component.
     */
    protected void addAttributesDateBox(ValueControl valueControl,
            Map<String, String> attributes) {

        String xtype = "datebox";

        putAttributeQuoted(attributes, "xtype", xtype);

        // Removes a maxLength written before this call, so the date picker carries no length limit
        // from earlier helpers.
        if (attributes.containsKey("maxLength")) attributes.remove("maxLength");

        // tratando a obrigatoriedade do campo
        String required = valueControl.getComponente().getPropriedade("required");
        // N allows blanks. Any other non-empty value forbids them.
        if (required != null && !"".equals(required))
            attributes.put("allowBlank", required.equals("N") ? "true" : "false");

        // trata a propriedade hideDay
        boolean hideDay = "S".equals(valueControl.getComponente().getPropriedade("hideDay"));
        if (hideDay) {
            attributes.put("hideDay", Boolean.toString(hideDay));
            putAttributeQuoted(attributes, "dateFormat", defaultMonthYearFormat);
        }
        String onChanged = valueControl.getComponente().getPropriedade("onChanged");
        // Unlike the text boxes, a date box writes its handler only as onChanged, not as commands.
        if (onChanged != null) putAttributeQuoted(attributes, "onChanged", onChanged);

    }

    /**
     * Check box. It sets xtype check, may move the label beside the box, and writes the initial
     * value and change handler.
     */
    private void addAttributesCheckBox(Componente checkBox, Map<String, String> attributes) {
        putAttributeQuoted(attributes, "xtype", "check");
        // com labelPosition 'right' o rotulo passa a ser o boxLabel
        String labelPosition = checkBox.getPropriedade("labelPosition");
        // labelPosition right needs a fieldLabel already in the map, written by
        // addAttributesValueControl or addAttributesEditField. If there is none, get returns null
        // and the substring call throws.
        if ("right".equalsIgnoreCase(labelPosition)) {
            String fieldLabel = attributes.get("fieldLabel");
            // Drops the quotes around the stored label. 'Ativo' becomes Ativo, which is then
            // written as the boxLabel, and fieldLabel is emptied.
            fieldLabel = fieldLabel.substring(1, fieldLabel.length() - 1);

            putAttributeQuoted(attributes, "fieldLabel", "");
            putAttributeQuoted(attributes, "boxLabel", fieldLabel);
        }
        // trata valor inicial
        String initialValue = checkBox.getInitialValue(componentes);
        // The initial value is written quoted when present.
        if (initialValue != null) putAttributeQuoted(attributes, "initialValue", initialValue);

        // trata o comando onChange
        String onChanged = checkBox.getPropriedade("onChanged");
        if (onChanged != null) putAttributeQuoted(attributes, "onChanged", onChanged);
    }

    /**
     * List source shared by drop-downs and search boxes. It writes the list's client references,
     * the field list and any paired list.
     */
    private void addAttributesListInfo(IListInfo componente, Map<String, String> attributes) {
        ListInfo listInfo = componente.getListInfo(descriptor);

        // A component that is itself IClientReferenceable already had its own references written
        // by createAttributes, so the list's references are skipped to keep that key.
        if (!(componente instanceof IClientReferenceable)) {
            addAttributesIClientReferenceable(listInfo, attributes);
        }
        // fields describes the list columns for the client. See getFieldList for the format and
        // the extra _aux_ column.
        attributes.put("fields", getFieldList(componente, descriptor));

        // The paired list is written raw.
        if (listInfo.isPairedList()) {
            attributes.put("pairedList", listInfo.getPairedList());
        }
    }

    /**
     * Drop-down list. It writes option flags, texts, size limits, required, initial value,
     * validators, value and display columns, handlers and finally the list source.
     */
    private void addAttributesDropDown(Componente dropDown, Map<String, String> attributes) {
        putAttributeQuoted(attributes, "xtype", "drop");

        // tratando a propriedade addAllOption
        String addAllOption = dropDown.getPropriedade("addAllOption");
        // Only exactly S adds the all option. addAllOption is always written, as true or false.
        attributes.put("addAllOption", Boolean.toString("S".equals(addAllOption)));

        if (dropDown.getPropriedade("addAllText") != null)
            putAttributeQuoted(attributes, "allText", dropDown.getPropriedade("addAllText"));

        // tratando a propriedade addNullOption
        String addNullOption = dropDown.getPropriedade("addNullOption");
        attributes.put("addNullOption", Boolean.toString("S".equals(addNullOption)));

        String addNullText = dropDown.getPropriedade("addNullText");
        // nullText is always written and defaults to an empty quoted string.
        putAttributeQuoted(attributes, "nullText", addNullText != null ? addNullText : "");

        String forceSelection = dropDown.getPropriedade("forceSelection");
        // forceSelection is always written. S in any case gives true.
        if ("S".equalsIgnoreCase(forceSelection))
            attributes.put("forceSelection", "true");
        else
            attributes.put("forceSelection", "false");

        // tratando o tamanho minimo da lista
        String minListWidth = dropDown.getPropriedade("minListWidth");
        // Size limits are written raw and must be numbers.
        if (minListWidth != null && !"".equals(minListWidth))
            attributes.put("minListWidth", minListWidth);

        // tratando o tamanho maximo da lista
        String maxLength = dropDown.getPropriedade("maxLength");
        if (maxLength != null && !"".equals(maxLength))
            attributes.put("maxLength", maxLength);

        String required = dropDown.getPropriedade("required");
        // N allows blanks. Any other non-empty value forbids them.
        if (required != null && !"".equals(required))
            attributes.put("allowBlank", required.equals("N") ? "true" : "false");


        String initialValue = dropDown.getInitialValue(componentes);
        if (initialValue != null) putAttributeQuoted(attributes, "initialValue", initialValue);
        String validators = dropDown.getPropriedade("validators");
        if (validators != null && !"".equals(validators))
            putAttributeQuoted(attributes, "validators", validators);

        // tratando o valueField e o displayField.
        // Sem valueProperty, usa o primeiro field da ListInfo como valor e o
        // primeiro field diferente dele como exibicao; se displayProperty for
        // igual a valueProperty, usa a coluna auxiliar.

        String valueProperty = dropDown.getPropriedade("valueProperty");
        String displayProperty = dropDown.getPropriedade("displayProperty");
        // _aux_ is the fallback display column, used when no distinct display column is found
        // below.
        String alternateDisplayProperty = UNNAMED_COLUMN_PROPERTY_NAME;
        String[] fieldNames = new String[0];

        // An explicit valueProperty is kept. A displayProperty equal to it is replaced by _aux_,
        // so value and display never share a column.
        if (!StrLib.isEmpty(valueProperty)) {
            if (StrLib.equalsString(displayProperty, valueProperty))
                displayProperty = alternateDisplayProperty;
        } else {

            // Field names are read only for list-backed components. Others keep an empty array.
            if (dropDown instanceof IListInfo)
                fieldNames = ((IListInfo) dropDown).getListInfo(descriptor).getFieldNames(descriptor);

            // Without valueProperty, the first list field becomes the value column.
            if (StrLib.isEmpty(valueProperty) && fieldNames.length > 0)
                valueProperty = fieldNames[0];

            if (!StrLib.isEmpty(valueProperty) && fieldNames.length >= 2) {
                // The first field that differs from the value column becomes the display fallback.
                // For fields [cod, nome] the value is cod and the fallback is nome.
                for (int fieldIndex = 0; fieldIndex < fieldNames.length; fieldIndex++) {
                    if (!valueProperty.equals(fieldNames[fieldIndex])) {
                        alternateDisplayProperty = fieldNames[fieldIndex];
                        break;
                    }
                }
            }

        }

        // An empty valueProperty writes no valueField.
        if (valueProperty != null && !"".equals(valueProperty))
            putAttributeQuoted(attributes, "valueField", valueProperty);
        // For example, valueProperty cod and displayProperty nome give displayField 'nome'.
        // valueProperty and displayProperty both cod give '_aux_'. Nothing set with a single field
        // cod gives valueField 'cod' and displayField '_aux_', and getFieldList adds that column.
        if (displayProperty != null && !"".equals(displayProperty)
                && !valueProperty.equals(displayProperty))
            putAttributeQuoted(attributes, "displayField", displayProperty);
        else
            // displayProperty vazio ou igual ao valueProperty
            putAttributeQuoted(attributes, "displayField", alternateDisplayProperty);

        // trata o comando onChange
        String onChanged = dropDown.getPropriedade("onChanged");
        // Here the change handler goes only under commands.
        if (onChanged != null && !"".equals(onChanged))
            putAttributeQuoted(attributes, "commands", onChanged);

        // trata o comando onRender
        String onRender = dropDown.getPropriedade("onRender");
        // The render handler goes under commandsOnRender.
        if (onRender != null && !"".equals(onRender))
            putAttributeQuoted(attributes, "commandsOnRender", onRender);

        // The list source is written last, so its fields key matches the value and display columns
        // chosen above.
        addAttributesListInfo(((IListInfo) dropDown), attributes);
    }

    /**
     * Drop-down with selection. It works like addAttributesDropDown, but the all option is never
     * offered and the value and display columns are chosen before the option flags.
     */
    private void addAttributesDropDownSelect(Componente dropDown, Map<String, String> attributes) {
        putAttributeQuoted(attributes, "xtype", "drop");

        // tratando a propriedade addAllOption
        String addAllOption = "N";

        // addAllOption is fixed to N, so it is always written as false.
        attributes.put("addAllOption", Boolean.toString("S".equals(addAllOption)));

        // tratando o valueField e o displayField.
        // Sem valueProperty, usa o primeiro field da ListInfo como valor e o
        // primeiro field diferente dele como exibicao; se displayProperty for
        // igual a valueProperty, usa a coluna auxiliar.

        String valueProperty = dropDown.getPropriedade("valueProperty");
        String displayProperty = dropDown.getPropriedade("displayProperty");
        String alternateDisplayProperty = UNNAMED_COLUMN_PROPERTY_NAME;
        String[] fieldNames = new String[0];

        // Chooses the value and display columns with the same rules as addAttributesDropDown.
        if (!StrLib.isEmpty(valueProperty)) {
            if (StrLib.equalsString(displayProperty, valueProperty))
                displayProperty = alternateDisplayProperty;
        } else {

            if (dropDown instanceof IListInfo)
                fieldNames = ((IListInfo) dropDown).getListInfo(descriptor).getFieldNames(descriptor);

            if (StrLib.isEmpty(valueProperty) && fieldNames.length > 0)
                valueProperty = fieldNames[0];

            if (!StrLib.isEmpty(valueProperty) && fieldNames.length >= 2) {
                for (int fieldIndex = 0; fieldIndex < fieldNames.length; fieldIndex++) {
                    if (!valueProperty.equals(fieldNames[fieldIndex])) {
                        alternateDisplayProperty = fieldNames[fieldIndex];
                        break;
                    }
                }
            }

        }

        if (valueProperty != null && !"".equals(valueProperty))
            putAttributeQuoted(attributes, "valueField", valueProperty);
        // A display column that is empty or equal to the value column falls back to the first
        // other field, or to _aux_.
        if (displayProperty != null && !"".equals(displayProperty)
                && !valueProperty.equals(displayProperty))
            putAttributeQuoted(attributes, "displayField", displayProperty);
        else
            // displayProperty vazio ou igual ao valueProperty
            putAttributeQuoted(attributes, "displayField", alternateDisplayProperty);

        // tratando a propriedade addNullOption
        String addNullOption = dropDown.getPropriedade("addNullOption");
        // The remaining flags follow the same rules as in addAttributesDropDown.
        attributes.put("addNullOption", Boolean.toString("S".equals(addNullOption)));

        // tratando a propriedade addNullText
        String addNullText = dropDown.getPropriedade("addNullText");
        putAttributeQuoted(attributes, "nullText", addNullText != null ? addNullText : "");

        String forceSelection = dropDown.getPropriedade("forceSelection");

        if ("S".equalsIgnoreCase(forceSelection))
            attributes.put("forceSelection", "true");
        else
            attributes.put("forceSelection", "false");

        // tratando o tamanho minimo da lista
        String minListWidth = dropDown.getPropriedade("minListWidth");
        if (minListWidth != null && !"".equals(minListWidth))
            attributes.put("minListWidth", minListWidth);

        // tratando o tamanho maximo da lista
        String maxLength = dropDown.getPropriedade("maxLength");
        if (maxLength != null && !"".equals(maxLength))
            attributes.put("maxLength", maxLength);

        String required = dropDown.getPropriedade("required");
        if (required != null && !"".equals(required))
            attributes.put("allowBlank", required.equals("N") ? "true" : "false");

        // tratando o valor inicial
        String initialValue = dropDown.getInitialValue(componentes);
        if (initialValue != null) putAttributeQuoted(attributes, "initialValue", initialValue);

        // tratando o tagName Validator
        String validators = dropDown.getPropriedade("validators");
        if (validators != null && !"".equals(validators))
            putAttributeQuoted(attributes, "validators", validators);

        // trata o comando onChange
        String onChanged = dropDown.getPropriedade("onChanged");
        if (onChanged != null && !"".equals(onChanged))
            putAttributeQuoted(attributes, "commands", onChanged);

        // trata o comando onRender
        String onRender = dropDown.getPropriedade("onRender");
        if (onRender != null && !"".equals(onRender))
            putAttributeQuoted(attributes, "commandsOnRender", onRender);

        // The list source is written last.
        addAttributesListInfo(((IListInfo) dropDown), attributes);
    }

    /**
     * Search box of either control set. It writes argument captions, column widths, xtype
     * searchbox, limits, required, initial value, validators, handlers, the result positions from
     * the SQL, and the list source.
     */
    private void addAttributesSearchBox(Controle searchBox, Map<String, String> attributes) {

        String[] argsCaption = new String[] {};

        // Only the two search box classes provide argument captions. Any other control passed in
        // keeps an empty list.
        if (searchBox instanceof SearchBox) {
            argsCaption = ((SearchBox) searchBox).getArgsCaption();
        } else if (searchBox instanceof SearchBoxBase) {
            argsCaption = ((SearchBoxBase) searchBox).getArgsCaption();
        }

        // Captions are listed without the encoding arrayToStr would apply, each one wrapped in
        // single quotes.
        attributes.put("argsCaption", "["
                + StrLib.stringArrayToStringWithNoEncoding(argsCaption, ",", "'", "'") + "]");

        // tratando a propriedade columnWidths
        String columnWidthsStr = searchBox.getPropriedade("columnWidths");
        if (columnWidthsStr != null && !columnWidthsStr.equals("")) {
            // The split drops spaces around the commas, so "100, 200 ,50" becomes [100,200,50]
            // with raw numbers.
            String[] columnWidths = columnWidthsStr.split("\\s*,\\s*");
            attributes.put("columnWidths", "[" + StrLib.arrayToStr(columnWidths, ",", "", "") + "]");
        }

        // trata a propriedade hideValue
        Boolean hideValue = searchBox.getPropriedadeBool("hideValue", false);
        // hideValue is written only when true.
        if (hideValue) attributes.put("hideValue", "true");

        // tratando a tag xtype
        putAttributeQuoted(attributes, "xtype", "searchbox");

        // tratando a propriedade widthKey
        String widthKey = searchBox.getPropriedade("widthKey");
        // widthKey, queryDelay, minChars and the two max lengths are written raw, so each must be
        // script text such as a number.
        if (widthKey != null && !"".equals(widthKey))
            attributes.put("widthKey", widthKey);

        // tratando a propriedade delay
        String queryDelay = searchBox.getPropriedade("queryDelay");
        if (queryDelay != null && !"".equals(queryDelay))
            attributes.put("queryDelay", queryDelay);

        // tratando a propriedade máscara

        String mask = searchBox.getPropriedade("mask");
        if (mask != null)
            putAttributeQuoted(attributes, "mask", mask);

        // tratando a propriedade minChars
        String minChars = searchBox.getPropriedade("minChars");
        if (minChars != null && !"".equals(minChars))
            attributes.put("minChars", minChars);


        // tratando o valueMaxLength
        String valueMaxLength = searchBox.getPropriedade("valueMaxLength");
        if (valueMaxLength != null && !"".equals(valueMaxLength))
            attributes.put("valueMaxLength", valueMaxLength);

        // tratando o displayMaxLength
        String displayMaxLength = searchBox.getPropriedade("displayMaxLength");
        if (displayMaxLength != null && !"".equals(displayMaxLength))
            attributes.put("displayMaxLength", displayMaxLength);

        // tratando o isRequired
        String required = searchBox.getPropriedade("required");
        // N allows blanks. Any other non-empty value forbids them.
        if (required != null && !"".equals(required))
            attributes.put("allowBlank", required.equals("N") ? "true" : "false");

        // tratando o valor inicial
        String initialValue = searchBox.getInitialValue(componentes);
        if (initialValue != null) putAttributeQuoted(attributes, "initialValue", initialValue);

        // tratando o tagName Validator
        String validators = searchBox.getPropriedade("validators");
        if (validators != null && !"".equals(validators))
            putAttributeQuoted(attributes, "validators", validators);

        // trata o comando onChange
        String onChanged = searchBox.getPropriedade("onChanged");
        if (onChanged != null) putAttributeQuoted(attributes, "onChanged", onChanged);

        // trata o comando onAfterSearch
        String onAfterSearch = searchBox.getPropriedade("onAfterSearch");
        if (onAfterSearch != null)
            putAttributeQuoted(attributes, "onAfterSearch", onAfterSearch);

        // tratando a propriedade descrPos
        String sql = searchBox.getPropriedade("sql");

        String descrPos = null;
        String valuePos = null;

        // The positions of the description and value columns are resolved only when the box has
        // SQL.
        if (sql != null && !"".equals(sql)) {

            if (searchBox instanceof SearchBox) {
                descrPos = ((SearchBox) searchBox).getDescrPos(descriptor).toString();
                valuePos = ((SearchBox) searchBox).getValuePos(descriptor).toString();
            } else {
                // Any search box that is not of the newer class is cast to the older
                // techne.control.SearchBox. A SearchBoxBase of another class would fail the cast,
                // and the error would be recorded.
                descrPos = ((techne.control.SearchBox) searchBox).getDescrPos(descriptor).toString();
                valuePos = ((techne.control.SearchBox) searchBox).getValuePos(descriptor).toString();
            }


            // The positions are written raw, as their toString text.
            if (descrPos != null) attributes.put("descrPos", descrPos);

            // tratando a propriedade valuePos
            if (valuePos != null) attributes.put("valuePos", valuePos);
        }

        // The list source is written last.
        addAttributesListInfo(((IListInfo) searchBox), attributes);
    }

    /**
     * Navigation target of a link. It checks that no more arguments are passed than the target
     * page declares, then writes the target path, parameter names, values to follow and link text.
     */
    private void addAttributesNavigationInfo(INavigationInfo componente,
            Map<String, String> attributes) {

        NavigationInfo navigationInfo = componente.getNavigationInfo(descriptor);

        // A quantidade de argumentos informados nao pode exceder o numero de
        // parametros esperados pela pagina destino.

        String transacao = navigationInfo.getNavigationTransaction();

        String[] navigationParameterNames = navigationInfo.getNavigationParameterNames();
        // A null array counts as zero, so a link with no parameters never fails the check.
        int parameterCount = navigationParameterNames != null ? navigationParameterNames.length : 0;
        ExpressionTerminal[] parameters = navigationInfo.getParameters();
        int argumentCount = parameters != null ? parameters.length : 0;

        // The check is only needed when there are more arguments than parameters. Fewer or equal
        // passes at once.
        if (argumentCount > parameterCount) {

            Componente cmp = (Componente) componente;

            // Only hyperlinks get the reload and the error. Other link types with surplus
            // arguments go on unchecked.
            if (cmp instanceof HyperLink) {

                String aplicacao;

                // The application comes from the link itself, or else from the current descriptor.
                if (cmp.getPropriedade("aplicacao") != null)
                    aplicacao = cmp.getPropriedade("aplicacao");
                else
                    aplicacao = descriptor.getAplicacao();

                String transacaoHyp = cmp.getPropriedade("transacao");

                // The transaction must contain a dot after its first character. "cad.cliente" is
                // split into cad and cliente, while a name without a dot skips the check.
                if (transacaoHyp != null && transacaoHyp.indexOf(".") > 0) {

                    // Obtem a descricao da transacao informada no hyperlink
                    try {
                        // The target transaction's description is looked up for the current screen
                        // standard before the navigation info is reloaded and counted again.
                        TransacaoDescription.getTransacaoDescription(aplicacao, transacaoHyp
                                .substring(0, transacaoHyp.indexOf(".")), transacaoHyp
                                .substring(transacaoHyp.indexOf(".") + 1), descriptor.getPadrao());


                        // Recarrega a info de navegacao do componente
                        navigationInfo = componente.getNavigationInfoReload(descriptor);
                        // Both counts are taken again from the reloaded navigation info.
                        String[] navigationParameterNames1 =
                                navigationInfo.getNavigationParameterNames();
                        parameterCount =
                                navigationParameterNames1 != null ? navigationParameterNames1.length : 0;
                        ExpressionTerminal[] parameters1 = navigationInfo.getParameters();
                        argumentCount = parameters1 != null ? parameters1.length : 0;


                        // Sem parametros no padrao em uso, consulta os
                        // parametros do padrao de fabrica
                        if (parameterCount == 0 && !PadTela.FABRICA.equals(descriptor.getPadrao())) {
                            // When the current standard gives no parameters, the count of
                            // parameters declared for the FABRICA standard is used.
                            parameterCount =
                                    Pagina.queryParametros(
                                            aplicacao,
                                            transacaoHyp.substring(0, transacaoHyp.indexOf(".")),
                                            transacaoHyp.substring(transacaoHyp.indexOf(".") + 1),
                                            PadTela.FABRICA).size();

                        }
                        // If there are still more arguments than parameters, the link fails,
                        // naming the parameters property, the control and its transaction.
                        if (argumentCount > parameterCount) {
                            throw new IllegalStateException(
                                    String
                                            .format(
                                                    "O número de parâmetros informados na propriedade '%s' do controle '%s' difere do número de parâmetros esperado pela página destino: %s",
                                                    navigationInfo
                                                            .getNavigationParametersPropertyName(),
                                                    cmp.getNome(),
                                                    cmp
                                                            .getPropriedade(navigationInfo
                                                                    .getNavigationTransactionPropertyName())));
                        }
                    } catch (SQLException e) {
                        // Database errors in the lookups are wrapped and recorded by
                        // createAttributes.
                        throw new RuntimeException(e);
                    }


                }
            }
        }

        // Without a transaction no navigation attributes are written.
        if (transacao != null) {


            // The transaction read before any reload is split into its two parts to build the
            // path.
            Binomial btransacao = Binomial.split(transacao);

            String navigationApplication =
                    navigationInfo.getNavigationApplication(this.descriptor);
            // The path prefix comes from the application the navigation points to, which can
            // differ from the current one.
            String applicationPath =
                    ApplicationDescription.getApplication(navigationApplication).getPath();

            // The target is the application path, both parts of the transaction and the .tp
            // suffix, joined by slashes.
            putAttributeQuoted(attributes, "target", applicationPath + "/"
                    + btransacao.getFirst() + "/" + btransacao.getSecond() + ".tp");

            // The parameter names are always written once there is a transaction, as a bracketed,
            // single-quoted list.
            attributes.put("names", "[" + StrLib.arrayToStr(navigationInfo
                    .getNavigationParameterNames(), ",", "'", "'") + "]");

            String[] navigationParameterValues = navigationInfo.getNavigationParameterValues();
            // The values to follow are written only when there is at least one.
            if (navigationParameterValues != null && navigationParameterValues.length > 0) {

                attributes.put("follow", "[" + StrLib.arrayToStr(navigationParameterValues, ",",
                        "'", "'") + "]");
            }
            // The navigation's own text is written only when the navigation info asks for it, and
            // it then replaces any text already in the map.
            if (navigationInfo.willRenderTextAttribute()) {
                putAttributeQuoted(attributes, "text", navigationInfo.getNavigationText());
            }
        }
    }

    /**
     * Hyperlink. Popup links become linkw with optional size and modality. Inside a record view a
     * link gets the t-link-recp class and may be bound to a field. The helper then writes the
     * close handler and cross-application target and ends with the navigation attributes.
     */
    private void addAttributesHyperLink(HyperLink hyperLink, Map<String, String> attributes) {

        String xtype = "link";

        // Exemplo de popUP
        // <techne:hyperLink popup='S' width='800' height='600' caption='cli'
        // transacao='cad.cadcliente' id='cli'/>

        // trata a propriedade popup
        String popup = hyperLink.getPropriedade("popup");
        // popup S, in any case, switches the xtype to linkw.
        if ("S".equalsIgnoreCase(popup)) {
            xtype = "linkw";
            putAttributeQuoted(attributes, "xtype", xtype);
            putAttributeQuoted(attributes, "popup", popup);
            String width = hyperLink.getPropriedade("popupWidth");

            String height = hyperLink.getPropriedade("popupHeight");
            String modal = hyperLink.getPropriedade("modal");
            // A width of exactly "800" or a height of exactly "600" is not written. Other values
            // must parse as integers.
            if (width != null && width.length() > 0 && !"800".equals(width)) {
                attributes.put("popupWidth", new Integer(width).toString());
            }
            if (height != null && height.length() > 0 && !"600".equals(height)) {
                attributes.put("popupHeight", new Integer(height).toString());
            }
            // trata a propriedade modal
            if (modal != null && !"".equals(modal)) {
                // modal is written raw when non-empty.
                attributes.put("modal", modal);
            }
        } else {
            putAttributeQuoted(attributes, "xtype", xtype);
        }

        // Reads the cls entry written earlier and strips its quotes when it has any. With cls 'x'
        // the result is 'x t-link-recp'.
        if (componentes.getContainer(hyperLink) instanceof RecordPanelView) {
            String cls = attributes.get("cls");
            if (cls.indexOf("'") >= 0) cls = cls.substring(1, cls.length() - 1);

            cls = cls + ((cls.length() >= 0) ? " t-link-recp" : "t-link-recp");
            putAttributeQuoted(attributes, "cls", cls);
            // trata a propriedade text
            String text = hyperLink.getPropriedade("text");
            if (text != null && !"".equals(text))
                putAttributeQuoted(attributes, "text", text);
            // com field, o hyperlink no recordPanelView nao e value provider
            String field = hyperLink.getPropriedade("field");
            // When bound to a field, the link names that field, never provides a value, and takes
            // its label from the caption, or from StrLib.toProperCase of the field when the
            // caption is missing or ?.
            if (field != null && !"".equals(field)) {
                attributes.put("isValueProvider", "false");

                putAttributeQuoted(attributes, "name", field);

                String caption = hyperLink.getPropriedade("caption");
                if (caption == null || "?".equals(caption)) {
                    putAttributeQuoted(attributes, "fieldLabel", StrLib.toProperCase(field));
                } else {
                    putAttributeQuoted(attributes, "fieldLabel", caption);
                }
            }
        } else {
            // trata a propriedade text
            String text = hyperLink.getPropriedade("text");
            if (text != null && !"".equals(text))
                putAttributeQuoted(attributes, "text", text);
        }

        // trata o comando Javascript executado ao fechar o popup
        String linkCommands = hyperLink.getPropriedade("onClosePopup");
        // onClosePopup is passed on as linkCommands.
        if (linkCommands != null && !"".equals(linkCommands))
            putAttributeQuoted(attributes, "linkCommands", linkCommands);

        // trata link cross application
        String linkAplicacao = hyperLink.getPropriedade("linkAplicacao");
        // linkAplicacao is written quoted whenever present.
        if (linkAplicacao != null)
            putAttributeQuoted(attributes, "linkAplicacao", linkAplicacao);

        // Inside a TreeView the link is always hidden.
        if (componentes.getContainer(hyperLink) instanceof TreeView)
            attributes.put("hidden", Boolean.TRUE.toString());
        // Navigation runs last, so the text it renders can replace the text property written
        // above.
        addAttributesNavigationInfo(hyperLink, attributes);
    }

    /**
     * Link that runs a method. Inside a record view it gets t-lmethod-recp, and it is always xtype
     * lmethod. It is hidden in tree views, can be read-only, and then gets the method attributes.
     */
    private void addAttributesLinkMethod(LinkMethod linkMethod, Map<String, String> attributes) {

        // The cls handling matches addAttributesHyperLink, with the t-lmethod-recp suffix.
        if (componentes.getContainer(linkMethod) instanceof RecordPanelView) {
            String cls = attributes.get("cls");
            if (cls.indexOf("'") >= 0) cls = cls.substring(1, cls.length() - 1);

            cls = cls + ((cls.length() >= 0) ? " t-lmethod-recp" : "t-lmethod-recp");
            putAttributeQuoted(attributes, "cls", cls);

        }

        putAttributeQuoted(attributes, "xtype", "lmethod");

        if (componentes.getContainer(linkMethod) instanceof TreeView)
            attributes.put("hidden", Boolean.TRUE.toString());

        // trata a propriedade readOnly do controle
        String readOnly = linkMethod.getPropriedade("readOnly");
        if ("S".equalsIgnoreCase(readOnly)) attributes.put("readOnly", "true");

        // The method attributes come after the xtype, so nothing they write replaces it.
        addAttributesExecMethod(linkMethod, attributes);

    }

    /**
     * Attributes of a method call shared by method links, grid link methods and method grid
     * columns. They cover references, masking, image, label, OUT names, the navigation run after
     * the call, and click and response handlers.
     */
    private void addAttributesExecMethod(IExecMethod componente, Map<String, String> attributes) {
        ExecMethod linkMethod = componente.getExecMethod(descriptor);

        // As in addAttributesListInfo, the method's references are written only when the component
        // has none of its own.
        if (!(componente instanceof IClientReferenceable)) {
            addAttributesIClientReferenceable(linkMethod, attributes);
        }

        // trata o campo maskBody
        boolean maskBody = ((Componente) componente).getPropriedadeBool("maskBody", false);

        // maskBody is always written, as true or false.
        if (maskBody) {
            attributes.put("maskBody", "true");
        } else {
            attributes.put("maskBody", "false");
        }

        // trata a propriedade image
        String image = ((Componente) componente).getPropriedade("image");
        // The image path is the current application's resources subpath plus the file name.
        if (image != null) {
            ApplicationDescription applicationDescription =
                    ApplicationDescription.getApplication(descriptor.getAplicacao());
            putAttributeQuoted(attributes, "image", applicationDescription.getResourcesSubpath()
                    + "/" + image);
        }

        // tratando a propriedade text
        String label = linkMethod.getLabel();
        // The method's label becomes the text.
        if (label != null) {
            putAttributeQuoted(attributes, "text", label);
        }

        // tratando os parametros de saida
        String[] outNames = linkMethod.getOutNames();
        // OUT names go under the lower-case key outnames, unlike outNames in the record editor.
        if (outNames.length > 0) {
            attributes.put("outnames", "[" + StrLib.arrayToStr(outNames, ",", "'", "'") + "]");
        }

        // Navigation is built in a separate map and only target, names and follow are copied,
        // renamed to navTrans, navParamNames and navParamValues. The component's own follow is
        // therefore kept, and any navigation text is dropped.
        Map<String, String> navInfo = new HashMap<String, String>();
        addAttributesNavigationInfo(linkMethod, navInfo);

        if (navInfo.containsKey("target")) attributes.put("navTrans", navInfo.get("target"));
        if (navInfo.containsKey("names")) attributes.put("navParamNames", navInfo.get("names"));
        if (navInfo.containsKey("follow")) attributes.put("navParamValues", navInfo.get("follow"));

        // trata o comando onClick
        String onClick = ((Componente) componente).getPropriedade("onClick");
        // The click handler is written only when non-empty.
        if (onClick != null && !"".equals(onClick)) {
            putAttributeQuoted(attributes, "onClick", onClick);
        }
        // trata o comando afterExecute
        String afterExecute = ((Componente) componente).getPropriedade("onResponse");
        // onResponse is written as afterExecute.
        if (afterExecute != null && !"".equals(afterExecute)) {
            putAttributeQuoted(attributes, "afterExecute", afterExecute);
        }

        String name = ((Componente) componente).getPropriedade("field");
        // The bound field becomes the name.
        if (name != null) {
            putAttributeQuoted(attributes, "name", name);
        }
    }

    /**
     * Link that runs a report. It sets xtype lreport and can be read-only, and then gets the
     * report attributes.
     */
    private void addAttributesLinkReport(LinkReport linkReport, Map<String, String> attributes) {

        putAttributeQuoted(attributes, "xtype", "lreport");

        // trata a propriedade readOnly do controle
        String readOnly = linkReport.getPropriedade("readOnly");
        if ("S".equalsIgnoreCase(readOnly)) attributes.put("readOnly", "true");

        addAttributesExecReport(linkReport, attributes);

    }

    /**
     * Report call shared by report links and report grid columns. Report name, system, group and
     * format are each written as a one-element list such as ['pdf']. The helper also writes
     * parameter names, image, label and click handler.
     */
    private void addAttributesExecReport(IExecReport componente, Map<String, String> attributes) {
        ExecReport linkReport = componente.getExecReport(descriptor);

        // As with methods, the report's references are written only when the component has none of
        // its own.
        if (!(componente instanceof IClientReferenceable)) {
            addAttributesIClientReferenceable(linkReport, attributes);
        }

        // Atributo relatorio exemplo: relatorio='rel_logo'
        attributes.put("relatorio", String.format("['%s']", linkReport.getRelatorio()));

        // Atributo relatorioApplication exemplo: ['lgs']
        attributes.put("relatorioApplication",
                String.format("['%s']", linkReport.getReportSis()));

        // Atributo relatorioGrupo exemplo: ["all_grp"]
        attributes.put("relatorioGrupo", String.format("['%s']", linkReport.getReportGroup()));

        // Atributo reportFormat exemplo: ["pdf"]
        attributes.put("reportFormat", String.format("['%s']", linkReport.getReportFormat()));

        // The report's parameter names come from their own reference list and are written under
        // parameterNames.
        String[] clientRefs =
                ValueList.getFollow(linkReport.getParamNameClientReferences());
        String refAttributeName = "parameterNames";

        if (clientRefs != null && clientRefs.length > 0) {

            attributes.put(refAttributeName,
                    String.format("[%s]", StrLib.arrayToStr(clientRefs, ",", "'", "'")));
        }

        // trata a propriedade image
        String image = ((Componente) componente).getPropriedade("image");
        // The image is resolved against the current application's resources, as for methods.
        if (image != null) {
            ApplicationDescription applicationDescription =
                    ApplicationDescription.getApplication(descriptor.getAplicacao());
            putAttributeQuoted(attributes, "image", applicationDescription.getResourcesSubpath()
                    + "/" + image);
        }

        // tratando a propriedade text
        String label = linkReport.getLabel();
        if (label != null) {
            putAttributeQuoted(attributes, "text", label);
        }

        // trata o comando onClick
        String onClick = ((Componente) componente).getPropriedade("onClick");
        // Only a non-empty click handler is written.
        if (onClick != null && !"".equals(onClick)) {
            putAttributeQuoted(attributes, "onClick", onClick);
        }
    }

    /**
     * Image view field. dataType must be blob or varchar, in any case, and is written lower-cased.
     * Any other value, or none, throws with a message saying which rule failed.
     */
    private void addAttributesImageField(ImageField imageField, Map<String, String> attributes) {
        String fileNameField = imageField.getPropriedade("fileNameField");
        if (fileNameField != null) {
            putAttributeQuoted(attributes, "fileNameField", fileNameField);
        }

        String dataType = imageField.getPropriedade("dataType");
        // "BLOB" is accepted and written as 'blob'. "int" or an absent value reaches the error
        // branch.
        if (dataType != null
                && ("blob".equalsIgnoreCase(dataType) || "varchar".equalsIgnoreCase(dataType))) {
            putAttributeQuoted(attributes, "dataType", dataType.toLowerCase());
        } else {
            // The message starts in common and ends with either the missing-type text or the
            // invalid type.
            StringBuffer errorMsg = new StringBuffer("ImageField no gridPanel deve ");
            if (dataType == null) {
                errorMsg.append("ter dataType definido.");
            } else if (!"blob".equalsIgnoreCase(dataType)
                    && !"varchar".equalsIgnoreCase(dataType)) {
                errorMsg
                        .append("ser BLOB (imagem armazenada em BD) ou VARCHAR (URL). DataType informado: "
                                + dataType);
            }
            throw new IllegalStateException(errorMsg.toString());
        }
    }

    /**
     * Builds only the layout part of the attributes for a layout, using the tree and layouts
     * passed in rather than the stored descriptor, in a new sorted map.
     */
    @Override
    public Map<String, String> getLayoutAttributesAsJson(Layout layout,
            ComponenteTree componentes, LayoutTree layouts) {

        Map<String, String> layoutAttributes = new TreeMap<String, String>();
        addLayoutAttributesAsJson(layout, layoutAttributes, componentes, layouts);
        return layoutAttributes;
    }

    /**
     * Column of a read-only grid. It writes name, cell class, data type, header, width and the
     * grid and hidden flags. It then hands off to the helper for plain, check box or image
     * columns.
     */
    private void addAttributesGridPanelFieldBase(GridPanelFieldBase gridPanelFieldBase,
            Map<String, String> attributes) {


        String field = gridPanelFieldBase.getPropriedade("field");
        // trata a propriedade field
        if (field != null) {
            putAttributeQuoted(attributes, "name", field);
        }

        // Unless collapseText is true, the cell gets t-grid-cell-inner before any cls already
        // present.
        Boolean collapseText = gridPanelFieldBase.getPropriedadeBool("collapseText", false);
        if (!collapseText) {
            String cls = "";
            if (attributes.containsKey("cls")) {
                String pcls = attributes.get("cls");
                // a string encontrada estah enquadrada por quotes simples
                pcls = pcls.substring(1, pcls.length() - 1);
                cls = " " + pcls;
            }

            putAttributeQuoted(attributes, "cls", "t-grid-cell-inner" + cls);
        }

        // Tratando o tipo de dado do campo
        IColumnDescription columnDescription =
                gridPanelFieldBase.getValueControl().getColumnDescription(descriptor);

        String dataType;

        // A bound column decides the type. Otherwise the declared dataType property is used, and
        // string when that is absent too.
        if (columnDescription != null) {
            ITypeDescription ctype = columnDescription.getType();

            // coluna inteira com scale informado passa a ser tratada com essa escala
            if ("int".equals(toExtType(ctype))) {
                // An integer column with a positive scale property is given that scale, so
                // toExtType returns float.
                int scale = gridPanelFieldBase.getPropriedadeInt("scale", 0);
                if (scale > 0) {
                    int type = ctype.getType();
                    int precision = ctype.getPrecision();
                    // For example, an INTEGER column with scale 2 keeps its JDBC type and
                    // precision but reports scale 2, and dataType becomes 'float'.
                    ctype = new ITypeDescription() {

                        @Override
                        public int getType() {
                            return type;
                        }

                        @Override
                        public int getScale() {
                            return scale;
                        }

                        @Override
                        public int getPrecision() {
                            return precision;
                        }
                    };
                }
            }
            dataType = toExtType(ctype);
        } else {
            // The declared type is written lower-cased below without being checked, so any text is
            // accepted.
            dataType = gridPanelFieldBase.getPropriedade("dataType");
            if (dataType == null) {
                dataType = "string";
            }
        }

        if (!dataType.equals("string")) {
            putAttributeQuoted(attributes, "dataType", dataType.toLowerCase());
        }

        String caption = gridPanelFieldBase.getCaption(descriptor);
        // A null caption writes no header. An empty one writes an empty header.
        if (caption != null) {
            putAttributeQuoted(attributes, "header", caption);
        }

        String width = gridPanelFieldBase.getPropriedade("width");
        if (width != null) {
            // width must be a plain integer, or the column fails with a recorded error.
            attributes.put("width", new Integer(width).toString());
        }

        String grid = gridPanelFieldBase.getPropriedade("grid");
        // Only exactly "false" removes the column from the grid, and only exactly "true" hides it.
        if ("false".equals(grid)) {
            attributes.put("grid", "false");
        }
        String hidden = gridPanelFieldBase.getPropriedade("hidden");
        if ("true".equals(hidden)) {
            attributes.put("hidden", "true");
        }

        // Only one of the three column kinds applies. Any other GridPanelFieldBase stops here.
        if (gridPanelFieldBase instanceof GridPanelField) {
            addAttributesGridPanelField((GridPanelField) gridPanelFieldBase, attributes);
        }

        // o checkBoxColumn e renderizado como imagem
        else if (gridPanelFieldBase instanceof CheckBoxColumn) {
            addAttributesCheckBoxColumn((CheckBoxColumn) gridPanelFieldBase, attributes);
        }

        else if (gridPanelFieldBase instanceof techne.control2.gridPanelField.ImageField) {
            addAttributesImageField(
                    (techne.control2.gridPanelField.ImageField) gridPanelFieldBase, attributes);
        }
    }

    /**
     * Image column of a grid. It follows the same blob or varchar rule as the image view field and
     * also sets type image.
     */
    private void addAttributesImageField(
            techne.control2.gridPanelField.ImageField imageField, Map<String, String> attributes) {
        String dataType = imageField.getPropriedade("dataType");
        if (dataType != null
                && ("blob".equalsIgnoreCase(dataType) || "varchar".equalsIgnoreCase(dataType))) {
            // type image tells the grid to draw the cell as an image. dataType tells how the image
            // is stored.
            putAttributeQuoted(attributes, "type", "image");
            putAttributeQuoted(attributes, "dataType", dataType.toLowerCase());
        } else {
            StringBuffer errorMsg = new StringBuffer("ImageField no gridPanel deve ");
            if (dataType == null) {
                errorMsg.append("ter dataType definido.");
            } else if (!"blob".equalsIgnoreCase(dataType)
                    && !"varchar".equalsIgnoreCase(dataType)) {
                errorMsg
                        .append("ser BLOB (imagem armazenada em BD) ou VARCHAR (URL). DataType informado: "
                                + dataType);
            }
            throw new IllegalStateException(errorMsg.toString());
        }
    }

    /**
     * Plain grid column. It writes display mode, HTML, null text and masking. It picks a column
     * type of download, method or report, and may make the column a static value, a link to
     * another page or an external URL. It then writes link handlers, format, image and month/year
     * mode.
     */
    private void addAttributesGridPanelField(GridPanelField gridPanelField,
            Map<String, String> attributes) {

        String field = gridPanelField.getPropriedade("field");

        // Trata a propriedade displayMode

        String displayMode = gridPanelField.getPropriedade("displayMode");
        // Every display mode other than column, in any case, is written, including when the
        // property is absent.
        if (!"column".equalsIgnoreCase(displayMode))
            putAttributeQuoted(attributes, "displayMode", displayMode);

        // trata a propriedade enableHtml
        Boolean enableHtml = gridPanelField.getPropriedadeBool("enableHtml", false);
        // enableHtml is written only when true.
        if (enableHtml) {
            attributes.put("enableHtml", "true");
        }

        // trata a propriedade nullText
        String nullText = gridPanelField.getPropriedade("nullText");
        if (nullText != null && !"".equals(nullText.trim())) {
            // The text is wrapped in quotes unless it already has them, so abc becomes 'abc' and
            // 'abc' stays unchanged. It is then written raw.
            if (nullText.charAt(0) != '\'') nullText = '\'' + nullText;
            if (nullText.charAt(nullText.length() - 1) != '\'') nullText = nullText + '\'';
            attributes.put("nullText", nullText);
        }

        // trata o campo maskBody
        boolean maskBody = gridPanelField.getPropriedadeBool("maskBody", false);
        // maskBody is written only when true, unlike addAttributesExecMethod, which always writes
        // it.
        if (maskBody) {
            attributes.put("maskBody", "true");
        }

        // trata o comando onClick
        String onClick = gridPanelField.getPropriedade("onClick");
        if (onClick != null && !"".equals(onClick)) {
            putAttributeQuoted(attributes, "onClick", onClick);
        }
        // Popup links use onClosePopup as their link commands, and other columns use onResponse.
        boolean linkPopup = "S".equalsIgnoreCase(gridPanelField.getPropriedade("linkPopup"));
        String onResponse = gridPanelField.getPropriedade("onResponse");
        String onClosePopup = null;
        if (linkPopup) onClosePopup = gridPanelField.getPropriedade("onClosePopup");

        // gridPanelField do tipo download

        if (gridPanelField.getPropriedade("downloadRotina") != null
                && !gridPanelField.getPropriedade("downloadRotina").equals("[downloadRotina]")) {
            // A real downloadRotina wins over every other column type. The bracketed placeholder
            // value counts as absent.
            putAttributeQuoted(attributes, "type", "download");
            // Only the references of the method are written here, not the full method attributes.
            addAttributesIClientReferenceable(gridPanelField.getExecMethod(descriptor), attributes);

        }
        // gridPanelField do tipo rotina
        else if ((gridPanelField.getPropriedade("rotina") != null
                && !gridPanelField.getPropriedade("rotina").equals("[rotina]"))
                || ((gridPanelField.getPropriedade("rotina") == null)
                        && (gridPanelField.getPropriedade("parameters") != null))) {
            // A real rotina, or parameters without any rotina, makes a method column with the full
            // method attributes. "[rotina]" counts as absent.
            putAttributeQuoted(attributes, "type", "method");
            addAttributesExecMethod(gridPanelField, attributes);


        } else if (onResponse != null && !linkPopup) {
            // A response handler alone also makes a method column, unless the column is a popup
            // link.
            putAttributeQuoted(attributes, "type", "method");
        }

        // gridPanelField do tipo Relatorio

        else if (gridPanelField.getPropriedade("relatorio") != null
                && !gridPanelField.getPropriedade("relatorio").equals("[relatorio]")) {

            // A real relatorio makes a report column, but only when none of the branches above
            // applied.
            putAttributeQuoted(attributes, "type", "report");
            addAttributesExecReport(gridPanelField, attributes);
        }


        // Sem field, o nome vem da chave do campo e o texto vira valor padrao

        if ((field == null) || "".equals(field.trim())) {
            // A column without a field is named after its key. Its text becomes the default value,
            // marked static when not empty.
            putAttributeQuoted(attributes, "name", gridPanelField.getKey());
            String text = gridPanelField.getPropriedade("text");
            putAttributeQuoted(attributes, "defaultValue", text);
            if (text != null && !text.isEmpty()) attributes.put("staticValue", "true");
        }


        // tratando a propriedade linkAplicacao
        String linkAplicacao = gridPanelField.getPropriedade("linkAplicacao");
        // linkAplicacao is written quoted whenever present.
        if (linkAplicacao != null)
            putAttributeQuoted(attributes, "linkAplicacao", linkAplicacao);

        String linkTransacao = gridPanelField.getPropriedade("linkTransacao");
        String url = gridPanelField.getPropriedade("url");
        // A link to another page. "[linkTransacao]" counts as absent, and a URL is used only when
        // there is no real linkTransacao.
        if (linkTransacao != null && !linkTransacao.equals("[linkTransacao]")) {

            PadTela padrao = descriptor.getPadrao();
            NavigationInfo navigationInfo = gridPanelField.getNavigationInfo(descriptor);
            String transacao = navigationInfo.getNavigationTransaction();


            // A quantidade de argumentos informados nao pode exceder o numero de
            // parametros esperados pela pagina destino.

            try {

                // Counts parameters and arguments as in addAttributesNavigationInfo, with no
                // restriction on control type.
                String[] navigationParameterNames = navigationInfo.getNavigationParameterNames();
                int parameterCount =
                        navigationParameterNames != null ? navigationParameterNames.length : 0;
                ExpressionTerminal[] parameters = navigationInfo.getParameters();
                int argumentCount = parameters != null ? parameters.length : 0;


                // On surplus arguments, the target transaction is split at its first dot, looked
                // up for the current standard and application, and the navigation info is reloaded
                // and counted again.
                if (argumentCount > parameterCount) {
                    // Obtem a descricao da transacao de destino

                    TransacaoDescription.getTransacaoDescription(descriptor.getAplicacao(),
                            transacao.substring(0, transacao.indexOf(".")), transacao
                                    .substring(transacao.indexOf(".") + 1), padrao);

                    // Recarrega a info de navegacao do gridPanelField

                    navigationInfo = gridPanelField.getNavigationInfoReload(descriptor);

                    parameterCount = 0;
                    argumentCount = 0;
                    String[] navigationParameterNames1 =
                            navigationInfo.getNavigationParameterNames();
                    parameterCount =
                            navigationParameterNames1 != null ? navigationParameterNames1.length : 0;
                    ExpressionTerminal[] parameters1 = navigationInfo.getParameters();

                    argumentCount = parameters1 != null ? parameters1.length : 0;
                }

                // If there are still more arguments than parameters, the column fails, naming the
                // parameters property, the column and its transaction.
                if (argumentCount > parameterCount) {
                    throw new IllegalStateException(
                            String
                                    .format(
                                            "O número de parâmetros informados na propriedade '%s' do controle '%s' difere do número de parâmetros esperado pela página destino: %s",
                                            navigationInfo.getNavigationParametersPropertyName(),
                                            gridPanelField.getNome(),
                                            gridPanelField.getPropriedade(navigationInfo
                                                    .getNavigationTransactionPropertyName())));
                }
            } catch (SQLException e) {
                // Database errors are wrapped and recorded by createAttributes.
                throw new RuntimeException(e);
            }

            if (transacao != null) {


                Binomial btransacao = Binomial.split(transacao);

                String navigationApplication =
                        navigationInfo.getNavigationApplication(this.descriptor);

                String applicationPath =
                        ApplicationDescription.getApplication(navigationApplication).getPath();

                // The target path is built as in addAttributesNavigationInfo: application path,
                // the two transaction parts and .tp.
                putAttributeQuoted(attributes, "target", applicationPath + "/"
                        + btransacao.getFirst() + "/" + btransacao.getSecond() + ".tp");

                attributes.put("names", "[" + StrLib.arrayToStr(navigationInfo
                        .getNavigationParameterNames(), ",", "'", "'") + "]");

                String[] navigationParameterValues = navigationInfo.getNavigationParameterValues();
                if (navigationParameterValues != null && navigationParameterValues.length > 0) {

                    // Values to follow are written as linkParametros here, not follow as in
                    // addAttributesNavigationInfo.
                    attributes.put("linkParametros", "["
                            + StrLib.arrayToStr(navigationParameterValues, ",", "'", "'") + "]");
                }

                if (navigationInfo.willRenderTextAttribute()) {
                    putAttributeQuoted(attributes, "text", navigationInfo.getNavigationText());
                }

                // For popup links, a width of exactly "800" or a height of exactly "600" is not
                // written, and other values must be integers.
                if (linkPopup) {
                    attributes.put("linkPopup", "true");
                    String popupWidth = gridPanelField.getPropriedade("linkPopupWidth");
                    String popupHeight = gridPanelField.getPropriedade("linkPopupHeight");
                    String modal = gridPanelField.getPropriedade("modal");

                    if (popupWidth != null && popupWidth.length() > 0 && !"800".equals(popupWidth))
                        attributes.put("popupWidth", new Integer(popupWidth).toString());
                    if (popupHeight != null && popupHeight.length() > 0
                            && !"600".equals(popupHeight))
                        attributes.put("popupHeight", new Integer(popupHeight).toString());
                    if (modal != null && modal.length() > 0) attributes.put("modal", modal);
                }
            }
        } else if (url != null) {

            // A URL with references is written as three parallel lists: url tokens,
            // elinkReferences and elinkFormats. Otherwise it is one quoted string.
            ExternalLink.ParsedURL parsed = gridPanelField.getParsedUrl();
            if (parsed != null && parsed.hasReferences()) {
                attributes.put("url", String.format("[%s]",
                        StrLib.arrayToStr(parsed.urlTokens.toArray(), ",", "'", "'")));
                attributes
                        .put("elinkReferences", String.format("[%s]", StrLib.arrayToStr(parsed.references
                                .toArray(), ",", "'", "'")));
                attributes.put("elinkFormats", String.format("[%s]",
                        StrLib.arrayToStr(parsed.formats.toArray(), ",", "'", "'")));
            } else {
                putAttributeQuoted(attributes, "url", url);
            }

            String text = gridPanelField.getPropriedade("text");
            if (text != null) {
                putAttributeQuoted(attributes, "text", text);
            }
        }

        // For example, a popup link with onClosePopup fechar writes 'fechar' and ignores
        // onResponse. A non-popup column writes its onResponse.
        String linkCommands = linkPopup ? onClosePopup : onResponse;
        if (linkCommands != null && !"".equals(linkCommands)) {
            putAttributeQuoted(attributes, "linkCommands", linkCommands);
        }



        // trata a propriedade format
        String format = gridPanelField.getPropriedade("format");
        // format is written quoted whenever present.
        if (format != null) {
            putAttributeQuoted(attributes, "format", format);
        }


        // trata a variavel isImageURL
        Boolean isImageURL = gridPanelField.getPropriedadeBool("isImageURL", false);
        // isImageURL is written only when true.
        if (isImageURL) {
            attributes.put("isImageURL", "true");
        }




        // trata a propriedade hideDay
        boolean hideDay = "S".equals(gridPanelField.getPropriedade("hideDay"));
        // Month/year mode writes hideDay with the shared pattern.
        if (hideDay) {
            attributes.put("hideDay", Boolean.toString(hideDay));
            putAttributeQuoted(attributes, "dateFormat", defaultMonthYearFormat);
        }
    }

    /**
     * A check box column is always marked isImageURL, so the client draws it as an image.
     */
    private void addAttributesCheckBoxColumn(CheckBoxColumn checkBoxColumn,
            Map<String, String> attributes) {
        // o checkBoxColumn e exibido como uma coluna de imagem
        attributes.put("isImageURL", "true");
    }

    /**
     * Text column of an editor grid. It adds format, mask, month/year mode, validators, password,
     * text area and HTML to the common editor column attributes.
     */
    private void addAttributesEditorGridTextBoxField(TextBoxField textBox,
            Map<String, String> attributes) {
        // The common column attributes come first, so the keys written here replace theirs.
        addAttributesEditorGridField(textBox, attributes);

        String format = textBox.getPropriedade("format");
        if (format != null) putAttributeQuoted(attributes, "format", format);

        // trata o tag inputmask
        String mask = textBox.getPropriedade("mask");
        if (mask != null)
            putAttributeQuoted(attributes, "inputmask", mask);

        // trata a propriedade hideDay
        boolean hideDay = "S".equals(textBox.getPropriedade("hideDay"));
        if (hideDay) {
            attributes.put("hideDay", Boolean.toString(hideDay));
            putAttributeQuoted(attributes, "dateFormat", defaultMonthYearFormat);
        }

        String validators = textBox.getPropriedade("validators");
        if (validators != null && !"".equals(validators))
            putAttributeQuoted(attributes, "validators", validators);

        boolean password = textBox.getPropriedadeBool("password", false);
        if (password) putAttributeQuoted(attributes, "inputType", "password");

        // textArea and enableHtml are written only when true.
        boolean textArea = textBox.getPropriedadeBool("textArea", false);
        if (textArea) attributes.put("textArea", Boolean.toString(textArea));


        Boolean enableHtml = textBox.getPropriedadeBool("enableHtml", false);
        if (enableHtml) attributes.put("enableHtml", "true");
    }

    /**
     * Check box column of an editor grid. It writes the common column attributes and then sets
     * type checkbox.
     */
    private void addAttributesEditorGridCheckBoxField(CheckBoxField checkBox,
            Map<String, String> attributes) {
        addAttributesEditorGridField(checkBox, attributes);

        // This replaces any type written by the common helper.
        putAttributeQuoted(attributes, "type", "checkbox");
    }

    /**
     * Drop-down column of an editor grid. It writes option flags, validators and the list source,
     * and then forces type, dataType and xtype.
     */
    private void addAttributesEditorGridDropDownField(DropDownField dropDown,
            Map<String, String> attributes) {
        addAttributesEditorGridField(dropDown, attributes);

        // tratando a propriedade addNullOption
        String addNullOption = dropDown.getPropriedade("addNullOption");
        attributes.put("addNullOption", Boolean.toString("S".equals(addNullOption)));

        // tratando a propriedade addNullText
        String addNullText = dropDown.getPropriedade("addNullText");
        putAttributeQuoted(attributes, "nullText", addNullText != null ? addNullText : "");

        String forceSelection = dropDown.getPropriedade("forceSelection");
        if ("S".equalsIgnoreCase(forceSelection))
            attributes.put("forceSelection", "true");
        else
            attributes.put("forceSelection", "false");

        String validators = dropDown.getPropriedade("validators");
        if (validators != null && !"".equals(validators))
            putAttributeQuoted(attributes, "validators", validators);

        // The list source is written before the three fixed keys.
        addAttributesListInfo(dropDown, attributes);

        // dataType dropdown replaces the type taken from the column, so the column type never
        // reaches the client here.
        putAttributeQuoted(attributes, "type", "dropdown");
        putAttributeQuoted(attributes, "dataType", "dropdown");
        putAttributeQuoted(attributes, "xtype", "drop");
    }

    /**
     * Drop-down-with-selection column of an editor grid. The rules are those of
     * addAttributesEditorGridDropDownField.
     */
    private void addAttributesEditorGridDropDownSelectField(DropDownSelectField dropDown,
            Map<String, String> attributes) {
        addAttributesEditorGridField(dropDown, attributes);

        // tratando a propriedade addNullOption
        String addNullOption = dropDown.getPropriedade("addNullOption");
        attributes.put("addNullOption", Boolean.toString("S".equals(addNullOption)));

        // tratando a propriedade addNullText
        String addNullText = dropDown.getPropriedade("addNullText");
        putAttributeQuoted(attributes, "nullText", addNullText != null ? addNullText : "");

        String forceSelection = dropDown.getPropriedade("forceSelection");
        if ("S".equalsIgnoreCase(forceSelection))
            attributes.put("forceSelection", "true");
        else
            attributes.put("forceSelection", "false");

        String validators = dropDown.getPropriedade("validators");
        if (validators != null && !"".equals(validators))
            putAttributeQuoted(attributes, "validators", validators);

        addAttributesListInfo(dropDown, attributes);

        putAttributeQuoted(attributes, "type", "dropdown");
        putAttributeQuoted(attributes, "dataType", "dropdown");
        putAttributeQuoted(attributes, "xtype", "drop");
    }

    /**
     * Download column of an editor grid. It writes text, click handler and response handler, and
     * then sets type download.
     */
    private void addAttributesEditorGridFileDownloadField(FileDownloadField fileDownload,
            Map<String, String> attributes) {

        addAttributesEditorGridField(fileDownload, attributes);

        // tratando a propriedade text
        String text = fileDownload.getPropriedade("text");
        if (text != null) putAttributeQuoted(attributes, "text", text);

        String onClick = fileDownload.getPropriedade("onClick");
        if (onClick != null && !"".equals(onClick))
            putAttributeQuoted(attributes, "onClick", onClick);

        String afterExecute = fileDownload.getPropriedade("onResponse");
        if (afterExecute != null && !"".equals(afterExecute))
            putAttributeQuoted(attributes, "afterExecute", afterExecute);

        // The fixed type replaces whatever type the common helper wrote.
        putAttributeQuoted(attributes, "type", "download");
    }

    /**
     * Common part of every editor grid column. It writes value provider, name or key, data type,
     * header, width, grid and hidden flags, default value, page link and cell class. Its container
     * must be an EditorGrid.
     */
    private void addAttributesEditorGridField(EditorGridField editorGridField,
            Map<String, String> attributes) {

        // Campos do grid que fornecem valores; sem field, o name passa a ser
        // a chave do campo
        List<String> valueProviderFields = new ArrayList<String>();
        // The unchecked cast means a column whose container is not an EditorGrid fails, and the
        // error is recorded by createAttributes.
        valueProviderFields =
                Arrays.asList(((EditorGrid) componentes.getContainer(editorGridField))
                        .getValueProviderFields(componentes));

        String field = editorGridField.getPropriedade("field");
        String fieldTarget = editorGridField.getPropriedade("fieldTarget");
        // The column provides values when either its field or its fieldTarget is among the grid's
        // value provider fields.
        if (valueProviderFields.contains(fieldTarget) || valueProviderFields.contains(field)) {
            putAttributeQuoted(attributes, "isValueProvider", "true");
        }

        // With a field, it is the name. Without one, the key is the name and the text becomes the
        // default value, marked static when non-empty.
        if (field != null) {
            putAttributeQuoted(attributes, "name", field);
        } else {
            putAttributeQuoted(attributes, "name", editorGridField.getKey());
            String text = editorGridField.getPropriedade("text");
            putAttributeQuoted(attributes, "defaultValue", text);
            if (text != null && !text.isEmpty()) attributes.put("staticValue", "true");

        }

        // Tratando o tipo de dado do campo
        IColumnDescription columnDescription =
                editorGridField.getValueControl().getColumnDescription(descriptor);

        String dataType;

        // Same choice as in addAttributesGridPanelFieldBase, without the scale override.
        if (columnDescription != null) {
            ITypeDescription ctype = columnDescription.getType();
            dataType = toExtType(ctype);
        } else {
            dataType = editorGridField.getPropriedade("dataType");
            if (dataType == null) {
                dataType = "string";
            }
        }
        if (!dataType.equals("string")) {
            putAttributeQuoted(attributes, "dataType", dataType.toLowerCase());
        }

        // tratando a propriedade caption
        String caption = editorGridField.getCaption(descriptor);

        // An empty caption writes no header.
        if (caption != null) {
            if (caption.length() > 0) {
                putAttributeQuoted(attributes, "header", caption);
            }
        }

        String width = editorGridField.getPropriedade("width");
        if (width != null) {
            // width must parse as an integer.
            attributes.put("width", new Integer(width).toString());
        }

        // tratando a propriedade grid
        String grid = editorGridField.getPropriedade("grid");
        if ("false".equals(grid)) {
            attributes.put("grid", "false");
        }

        // tratando a propriedade hidden
        String hidden = editorGridField.getPropriedade("hidden");
        if ("true".equals(hidden)) {
            attributes.put("hidden", "true");
        }

        // trata o valor inicial
        String initialValue = editorGridField.getInitialValue(componentes);
        // An initial value replaces the default value taken from text. A staticValue set above
        // stays true.
        if (initialValue != null)
            putAttributeQuoted(attributes, "defaultValue", initialValue);

        // tratando informacoes de links

        String linkTransacao = editorGridField.getPropriedade("linkTransacao");
        // Link columns write target, names, linkParametros and text as in
        // addAttributesGridPanelField, but without the argument count check.
        if ((linkTransacao != null) && !linkTransacao.equals("[linkTransacao]")) {

            NavigationInfo navigationInfo = editorGridField.getNavigationInfo(descriptor);
            String transacao = navigationInfo.getNavigationTransaction();

            if (transacao != null) {
                Binomial btransacao = Binomial.split(transacao);

                String navigationApplication =
                        navigationInfo.getNavigationApplication(this.descriptor);

                String applicationPath =
                        ApplicationDescription.getApplication(navigationApplication).getPath();

                putAttributeQuoted(attributes, "target", applicationPath + "/"
                        + btransacao.getFirst() + "/" + btransacao.getSecond() + ".tp");

                attributes.put("names", "[" + StrLib.arrayToStr(navigationInfo
                        .getNavigationParameterNames(), ",", "'", "'") + "]");

                String[] navigationParameterValues = navigationInfo.getNavigationParameterValues();
                if (navigationParameterValues != null && navigationParameterValues.length > 0) {

                    attributes.put("linkParametros", "["
                            + StrLib.arrayToStr(navigationParameterValues, ",", "'", "'") + "]");
                }

                if (navigationInfo.willRenderTextAttribute()) {
                    putAttributeQuoted(attributes, "text", navigationInfo.getNavigationText());
                }

                // Popup size follows the same rule: "800" and "600" are not written, and other
                // values must be integers.
                if ("S".equalsIgnoreCase(editorGridField.getPropriedade("linkPopup"))) {
                    attributes.put("linkPopup", "true");
                    String popupWidth = editorGridField.getPropriedade("linkPopupWidth");
                    String popupHeight = editorGridField.getPropriedade("linkPopupHeight");
                    String modal = editorGridField.getPropriedade("modal");

                    if (popupWidth != null && popupWidth.length() > 0 && !"800".equals(popupWidth))
                        attributes.put("popupWidth", new Integer(popupWidth).toString());
                    if (popupHeight != null && popupHeight.length() > 0
                            && !"600".equals(popupHeight))
                        attributes.put("popupHeight", new Integer(popupHeight).toString());
                    if (modal != null && modal.length() > 0) attributes.put("modal", modal);
                }
                // onClosePopup is written as linkCommands only for linked columns.
                String linkCommands = editorGridField.getPropriedade("onClosePopup");
                if (linkCommands != null && !"".equals(linkCommands)) {
                    putAttributeQuoted(attributes, "linkCommands", linkCommands);
                }
            }
        }

        String cls = "";
        if (attributes.containsKey("cls")) {
            String pcls = attributes.get("cls");
            // a string encontrada estah enquadrada por quotes simples
            pcls = pcls.substring(1, pcls.length() - 1);
            cls = " " + pcls;
        }

        // With cls 'x' the result is 't-editorgrid-cell-inner x'.
        putAttributeQuoted(attributes, "cls", "t-editorgrid-cell-inner" + cls);
    }

    /**
     * Data panel. It writes title, collapse flags, page size, height limits, class, auto refresh,
     * paging toggle and preselection. The rules are those of addAttributesGridPanel.
     */
    private void addAttributesDataPanel(DataPanel dataPanel, Map<String, String> attributes) {
        // tratando a propriedade caption
        String caption = dataPanel.getCaption(descriptor);
        if (caption != null && caption.length() > 0)
            putAttributeQuoted(attributes, "title", caption);

        // tratando a propriedade collapsible
        boolean collapsible = new Boolean(dataPanel.getPropriedade("collapsible")).booleanValue();
        attributes.put("collapsible", Boolean.toString(collapsible));

        // tratando a propriedade collapsed
        boolean collapsed = new Boolean(dataPanel.getPropriedade("collapsed")).booleanValue();
        attributes.put("collapsed", Boolean.toString(collapsed));

        // tratando o tamanho da pagina
        int pageSize = dataPanel.getPageSize();
        attributes.put("pageSize", Integer.toString(pageSize));

        // tratando a propriedade height
        String height = dataPanel.getPropriedade("height");
        String minHeight = dataPanel.getPropriedade("minHeight");
        String maxHeight = dataPanel.getPropriedade("maxHeight");

        // As for grids, minHeight above height or maxHeight below it records an error but keeps
        // the values.
        if (height != null && height.length() > 0) {
            attributes.put("height", new Integer(height).toString());

            if (minHeight != null && minHeight.length() > 0) {
                Integer heightValue = new Integer(height);
                Integer minHeightValue = new Integer(minHeight);
                if (minHeightValue.intValue() > heightValue.intValue())
                    dataPanel.setInternalError(new IllegalStateException(
                            "minHeight não pode ser maior que height"));

                attributes.put("minHeight", minHeightValue.toString());
            }

            if (maxHeight != null && maxHeight.length() > 0) {
                Integer heightValue = new Integer(height);
                Integer maxHeightValue = new Integer(maxHeight);
                if (maxHeightValue.intValue() < heightValue.intValue())
                    dataPanel.setInternalError(new IllegalStateException(
                            "maxHeight não pode ser menor que height"));

                attributes.put("maxHeight", maxHeightValue.toString());
            }

        }

        String cls = "";
        if (attributes.containsKey("cls")) {
            String pcls = attributes.get("cls");
            // a string encontrada estah enquadrada por quotes simples
            pcls = pcls.substring(1, pcls.length() - 1);
            cls = " " + pcls;
        }
        // With cls 'x' the result is 't-datap x'.
        putAttributeQuoted(attributes, "cls", "t-datap" + cls);

        // trata o intervalo usado para reexecutar automaticamente
        // esse dataPanel, limitado inferiormente pela configuracao
        String propriedadeAutoRefresh = dataPanel.getPropriedade("autoRefresh");
        // The interval must be an integer. 0 turns auto refresh off, and other values are raised
        // to at least EXT_AUTO_REFRESH_LIMIT.
        if (propriedadeAutoRefresh != null) {
            int autoRefresh = Integer.valueOf(propriedadeAutoRefresh);
            if (autoRefresh != 0) {
                attributes.put("autoRefresh", String
                        .valueOf(autoRefresh > ExtJSConfig.EXT_AUTO_REFRESH_LIMIT
                                .getIntegerValue().intValue() ? autoRefresh : ExtJSConfig.EXT_AUTO_REFRESH_LIMIT
                                .getIntegerValue().intValue()));
            }
        }

        // trata a propriedade togglePagingButton
        Boolean togglePagingButton = dataPanel.getPropriedadeBool("togglePagingButton", false);
        if (togglePagingButton) {
            attributes.put("togglePagingButton", "true");
        }

        // indica se o primeiro registro deve ficar preselecionado
        Boolean startSelected = dataPanel.getPropriedadeBool("startSelected", true);
        // The first row is preselected unless startSelected is false.
        if (startSelected) attributes.put("startSelected", "true");

    }

    /**
     * Filter. It writes its text and whether it runs on start.
     */
    private void addAttributesFilter(Filter filter, Map<String, String> attributes) {

        // tratando a propriedade text
        String text = filter.getText();
        putAttributeQuoted(attributes, "text", text);

        // tratando a propriedade runOnStart
        boolean runOnStart = new Boolean(filter.getPropriedade("runOnStart")).booleanValue();
        if (!runOnStart) {
            runOnStart = false;
        }
        // runOnStart is true only for "true" in any case, and it is always written.
        attributes.put("runOnStart", Boolean.toString(runOnStart));
    }

    /**
     * Gauge. Each numeric property is written raw only when it differs from the listed string, so
     * an absent property also counts as different and is written. The value is always written,
     * quoted.
     */
    private void addAttributesGauge(Gauge gauge, Map<String, String> attributes) {

        // tratando a propriedade caption
        String caption = gauge.getCaption(descriptor);
        // Quotes in the caption are escaped before quoting, so "it's" becomes it\'s.
        caption = caption.replace("'", "\\'");
        putAttributeQuoted(attributes, "caption", caption);

        // trata a propriedade donut
        String donut = gauge.getPropriedade("donut");
        // Values equal to "80", "165", "0", "100", "10", "10" and "300" are not written. Height
        // and width go under chartHeight and chartWidth.
        if (!"80".equals(donut)) {
            attributes.put("donut", donut);
        }

        // tratando a propriedade height
        String chartHeight = gauge.getPropriedade("height");
        if (!"165".equals(chartHeight))
            attributes.put("chartHeight", chartHeight);

        // tratando a propriedade minimum
        String min = gauge.getPropriedade("minimum");
        if (!"0".equals(min))
            attributes.put("minimum", min);

        // tratando a propriedade maximum
        String max = gauge.getPropriedade("maximum");
        if (!"100".equals(max))
            attributes.put("maximum", max);

        // tratando a propriedade step
        String step = gauge.getPropriedade("step");
        if (!"10".equals(step))
            attributes.put("step", step);

        // tratando a propriedade textMargin
        String textMargin = gauge.getPropriedade("textMargin");
        if (!"10".equals(textMargin))
            attributes.put("textMargin", textMargin);

        // tratando a propriedade value
        String value = gauge.getPropriedade("value");
        // An absent value becomes '0'.
        if (value == null) value = "0";
        putAttributeQuoted(attributes, "value", value);

        // tratando a propriedade width
        String chartWidth = gauge.getPropriedade("width");
        if (!"300".equals(chartWidth))
            attributes.put("chartWidth", chartWidth);

    }

    /**
     * Copies a layout's declared properties into the map as script text. Values are URL-decoded
     * and typed, and column widths are normalised: hidden components get 0, and absolute widths
     * become fractions of the siblings' total. Empty numbers use defaults, and the defaults
     * property is never copied.
     */
    private static void addLayoutAttributesAsJson(Layout layout, Map<String, String> attributes,
            ComponenteTree componentes, LayoutTree layouts) {
        Map<String, String> layoutProperties = layout.getProperties();

        // Only properties declared for this layout are considered, and only those that the layout
        // actually sets.
        for (LayoutProperty declaredProperty : layout.findDeclaredProperties(componentes, layouts)) {

            if (layoutProperties.containsKey(declaredProperty.getNome())) {
                String dataType = declaredProperty.getDataType();
                String propriedadeValor = layoutProperties.get(declaredProperty.getNome());
                // Values are decoded as UTF-8, so "a%20b" and "a+b" both become "a b". A null
                // value stays null.
                try {
                    propriedadeValor =
                            !StrLib.equalsString(propriedadeValor, null) ? URLDecoder.decode(
                                    propriedadeValor, "UTF-8") : null;
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException(e);
                }

                // Para booleanos, somente "true" literal vale true
                String jsonValor = toJsonString(propriedadeValor, dataType);

                // columnWidth gets special handling: it honours visibility, falls back to a
                // default, and turns absolute values into fractions.
                if ("columnWidth".equals(declaredProperty.getNome())) {
                    // A layout whose component has visible N gets width 0.
                    if (layout.getComponente(componentes) != null
                            && (StrLib.equalsString(layout.getComponente(componentes)
                                    .getPropriedade("visible"), "N"))) {
                        propriedadeValor = "0";
                        jsonValor = toJsonString(propriedadeValor, dataType);
                    }

                    // A missing width takes the declared default.
                    if (propriedadeValor == null) {
                        propriedadeValor = declaredProperty.getTechneDefaultValue();
                    }

                    // larguras absolutas sao convertidas em fracao da soma dos irmaos
                    if (new Float(propriedadeValor) >= 1) {
                        // Any width of 1 or more is taken as absolute and divided by the sum over
                        // all of the parent's children. With no parent, the value stays absolute.
                        Layout parent = layouts.getParent(layout);

                        Float valorTotal = new Float(0);
                        if (parent != null) {
                            for (Layout children : layouts.getChildren(parent)) {
                                if (children.getProperties() != null
                                        && children.getProperties().containsKey(
                                                declaredProperty.getNome())) {
                                    Map<String, String> childrenProperties =
                                            children.getProperties();
                                    String valor =
                                            childrenProperties.get(declaredProperty.getNome());

                                    // Hidden siblings count 0. Siblings without the property count
                                    // 1. A sibling whose value is null counts the declared
                                    // default.
                                    if (children.getComponente(componentes) != null
                                            && (StrLib.equalsString(children.getComponente(
                                                    componentes).getPropriedade("visible"), "N"))) {
                                        valor = "0";
                                    }

                                    valorTotal =
                                            valorTotal
                                                    + new Float(valor != null ? valor
                                                            : declaredProperty.getDefaultValue());
                                } else {
                                    // sem a propriedade, conta largura 1
                                    valorTotal = valorTotal + 1;
                                }
                            }

                            // For example, siblings with widths 2, 1 and a hidden 3 sum to 3, so
                            // the first one gets 0.6666667. A width of 0.5 is below 1 and stays
                            // 0.5.
                            propriedadeValor =
                                    String.valueOf(new Float(propriedadeValor).floatValue()
                                            / valorTotal.floatValue());
                            jsonValor = toJsonString(propriedadeValor, dataType);
                        }
                    }
                }

                // An empty NUMBER property writes the default instead, except an absent width,
                // which is skipped entirely.
                if ("NUMBER".equalsIgnoreCase(dataType) && StrLib.isEmpty(propriedadeValor)) {
                    if ("width".equals(declaredProperty.getNome()) && propriedadeValor == null) {
                        continue;
                    }

                    jsonValor = toJsonString(declaredProperty.getTechneDefaultValue(), dataType);
                    attributes.put(declaredProperty.getNome(), jsonValor);

                } else if (!"defaults".equals(declaredProperty.getNome())) {
                    // Every other property is written with its typed value, except defaults.
                    attributes.put(declaredProperty.getNome(), jsonValor);
                }
            }
        }
    }

    /**
     * Maps a JDBC type code to the Ext type name. The four numeric types give int when the scale
     * is 0 and float otherwise. TIMESTAMP gives date. The text and binary large types give string.
     * Any other code, such as Types.CHAR or Types.DATE, throws UnsupportedOperationException.
     */
    @Override
    public String toExtType(ITypeDescription ctype) {

        int dataType = ctype.getType();

        // tipos numericos viram int ou float conforme a escala
        if ((dataType == Types.INTEGER) || (dataType == Types.NUMERIC)
                || (dataType == Types.BIGINT) || (dataType == Types.DECIMAL)) {
            // For example, NUMERIC(10,0) gives int and NUMERIC(10,2) gives float.
            if (ctype.getScale() == 0) return "int";
            else
                return "float";

        } else if (dataType == Types.TIMESTAMP) {

            // Only TIMESTAMP is mapped to date.
            return "date";

        } else if (dataType == Types.VARCHAR) {

            return "string";

        } else if (dataType == Types.BLOB) {

            // BLOB, CLOB, LONGVARBINARY and LONGVARCHAR all give string, the same as VARCHAR.
            return "string";

        } else if (dataType == Types.CLOB) {

            return "string";

        } else if (dataType == Types.LONGVARBINARY) {

            return "string";

        } else if (dataType == Types.LONGVARCHAR) {

            return "string";

        } else
            throw new UnsupportedOperationException(String.format("Datype [%s] não suportado",
                    dataType));
    }

    /**
     * Relies on DataTypeEnum having constants named exactly int, float, date and string. Any
     * mismatch makes valueOf throw IllegalArgumentException.
     */
    @Override
    public DataTypeEnum toDataType(ITypeDescription ctype) {

        return DataTypeEnum.valueOf(toExtType(ctype));
    }

    /**
     * Maps an SQL type from a declared dataType to an Ext type. NUMERIC always gives int, whatever
     * its scale, and FLOAT gives float. The text and binary types give string. Others, such as
     * INTEGER or DECIMAL, throw. A null sqlType throws NullPointerException when unboxed for the
     * comparison.
     */
    private static String FromSqlToExtType(Integer sqlType) {
        if (sqlType == Types.NUMERIC) return "int";

        if (sqlType == Types.FLOAT) return "float";

        if (sqlType == Types.TIMESTAMP) return "date";

        if (sqlType == Types.VARCHAR) return "string";

        if (sqlType == Types.BLOB) return "string";

        if (sqlType == Types.CLOB) return "string";

        if (sqlType == Types.LONGVARBINARY) return "string";

        if (sqlType == Types.LONGVARCHAR) return "string";

        throw new UnsupportedOperationException(String.format("FromSqlToExtType não suportado %s",
                sqlType));

    }

    /**
     * Builds the client field list as a bracketed list of object literals, one per list field, in
     * list order. Text fields carry their precision as width and type auto. Typed fields carry
     * their Ext type. Fields of unknown type get type auto. An _aux_ column is added when needed.
     */
    @Override
    public String getFieldList(IListInfo componente, Descriptor descriptor) {

        ListInfo listInfo = componente.getListInfo(descriptor);
        ArrayList<String> list = new ArrayList<String>();
        String[] fieldNames = listInfo.getFieldNames(descriptor);
        for (String fieldName : fieldNames) {
            ITypeDescription fieldType = listInfo.getType(fieldName, descriptor);

            String extType = null;


            // A field with no type description skips toExtType and falls to the auto entry.
            if (fieldType != null) extType = toExtType(fieldType);

            // campos texto levam a largura e type 'auto'; os demais levam o tipo Ext

            if ("string".equals(extType) && fieldType != null)
                list.add("{name:'" + fieldName + "',width:" + fieldType.getPrecision()
                        + ",type:'auto'}");
            else if (!"string".equals(extType) && extType != null)
                list.add("{name:'" + fieldName + "',type:'" + extType + "'}");
            else
                list.add("{name:'" + fieldName + "',type:'auto'}");
        }

        // A list of one or zero fields always gets an _aux_ entry, so a drop-down can show _aux_
        // as its display column. For example, a single cod INTEGER field gives
        // [{name:'cod',type:'int'},{name:'_aux_',type:'auto'}].
        if (list.size() < 2) {
            // garante ao menos dois campos na lista usando a coluna auxiliar
            list.add("{name:'" + UNNAMED_COLUMN_PROPERTY_NAME + "',type:'auto'}");
        } else {
            // With two or more fields, only drop-downs get _aux_, and only when display is _aux_,
            // display equals value, or value is set without a display. These are the cases where
            // addAttributesDropDown picks _aux_.
            if (isDropDownControl((Componente) componente)) {
                String displayField = ((Componente) componente).getPropriedade("displayProperty");
                String valueField = ((Componente) componente).getPropriedade("valueProperty");
                if (StrLib.equalsString(UNNAMED_COLUMN_PROPERTY_NAME, displayField)
                        || (valueField != null && StrLib.equalsString(valueField, displayField))
                        || (valueField != null && displayField == null))
                    list.add("{name:'" + UNNAMED_COLUMN_PROPERTY_NAME + "',type:'auto'}");
            }
        }

        // The entries are joined with commas inside brackets.
        return "[" + StrLib.listToStr(list, ",") + "]";
    }

    /**
     * True for the older DropDown, DropDownSelect and DropDownObject and for the newer DropDown
     * and DropDownSelect. Any other list component, such as a search box, gives false.
     */
    private Boolean isDropDownControl(Componente componente) {
        if (componente instanceof DropDown || componente instanceof DropDownSelect
                || componente instanceof DropDownObject
                || componente instanceof techne.control2.DropDown
                || componente instanceof techne.control2.DropDownSelect) {
            return true;
        }
        return false;
    }

    /**
     * Every quoted attribute passes through here. The cls merging elsewhere strips exactly one
     * character from each end of a stored value, so it depends on the framing this quoting
     * produces.
     */
    protected static void putAttributeQuoted(Map<String, String> attributes, String key,
            String value) {
        attributes.put(key, StrLib.quoteString(value, true));
    }

    /**
     * Renders the component's recorded errors into a buffer and returns the text as a script
     * array.
     */
    private String getInternalErrorsAsJson(Componente componente) {
        try (ByteArrayOutputStream stream = new ByteArrayOutputStream()) {
            try (PrintStream ps = new PrintStream(stream)) {
                TextOutputStream out = new TextOutputStream(ps);
                jsonPrintInternalErrors(componente, out);
                return stream.toString();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Prints the errors in the order the component returns them, separated by commas. With no
     * errors it prints [].
     */
    private void jsonPrintInternalErrors(Componente componente, TextOutputStream out) {
        out.print("[");
        boolean first = true;
        for (Throwable t : componente.getInternalErrors()) {
            // The flag puts a comma before every entry except the first.
            if (first) first = false;
            else out.print(",");
            jsonPrintThrowable(t, out);
        }
        out.print("]");
    }

    /**
     * Each error becomes one quoted script string.
     */
    @Override
    public void jsonPrintThrowable(Throwable t, TextOutputStream out) {
        String message = t.getMessage();
        // An error without a message falls back to its class name, so a bare NullPointerException
        // prints java.lang.NullPointerException.
        if (message == null) message = t.getClass().getName();

        out.print(DataLib.jsonQuote(message));
    }

    /**
     * Builds the complete attribute map for one component. Common attributes come first, then the
     * helper of the first matching type, then the duplicate field check, then the compError
     * switch, then the layout properties. A Throwable from any helper is recorded on the
     * component, so one bad control does not stop the screen from being built.
     */
    @Override
    public Map<String, String> createAttributes(Componente componente) {

        // A TreeMap keeps keys sorted, so the output order does not depend on the order of the
        // puts.
        Map<String, String> attributes = new TreeMap<String, String>();

        // Runs first, because the cls and xtype it writes are read or replaced by the helpers
        // below.
        addAttributesComponente(componente, attributes);

        // An error already recorded, for example by the DataPanel field lookup, skips every
        // type-specific helper.
        if (!componente.hasInternalErrors()) {
            try {

                // cada tipo de componente gera seus proprios atributos

                if (componente instanceof Pagina) { // pag, pag_c
                    addAttributesPagina((Pagina) componente, attributes);

                } else if (componente instanceof ICustomControl) {
                    {
                        ((ICustomControl) componente)
                                .addAttributes(attributes, ExtFormatter.class);
                        // A custom control writes its own attributes through addAttributes with
                        // ExtFormatter as the format. Its references are added afterwards.
                        if (componente instanceof IClientReferenceable) {
                            addAttributesIClientReferenceable(
                                    (IClientReferenceable) componente, attributes);
                        }
                    }
                } else if (componente instanceof HiddenControl) {

                    // HiddenControl is matched before Controle, so it never gets the generic
                    // control attributes.
                    addAttributesHiddenControl((HiddenControl) componente, attributes);

                } else if (componente instanceof ExternalLink) {

                    addAttributesExternalLink((ExternalLink) componente, attributes);
                    // The cast to IClientReferenceable is unchecked. If it fails, the error is
                    // recorded below.
                    addAttributesIClientReferenceable((IClientReferenceable) componente,
                            attributes);

                } else if (componente instanceof HtmlControl) {

                    addAttributesHtmlControl((HtmlControl) componente, attributes);

                } else if (componente instanceof Bloco) { // bloco
                    // Blocks and panels are matched before the Controle branch, so they do not get
                    // width, readOnly or initialFocus from addAttributesControle.
                    addAttributesBloco((Bloco) componente, attributes);

                } else if (componente instanceof Panel) { // pan ou pan_C
                    // trata a construcao do panel
                    addAttributesPanel((Panel) componente, attributes);

                } else if (componente instanceof Controle) { // controle
                    // trata as propriedades genericas que podem estar em
                    // qualquer controle
                    addAttributesControle((Controle) componente, attributes);

                    // A referencing control writes its own references before its subtype helper.
                    // List, method and report helpers therefore skip theirs.
                    if (componente instanceof IClientReferenceable) {
                        addAttributesIClientReferenceable((IClientReferenceable) componente,
                                attributes);
                    }


                    // Only the first matching class below runs, so a component that matches
                    // several branches gets only the first helper.
                    if (componente instanceof RecordPanel) {

                        addAttributesRecordPanel((RecordPanel) componente, attributes);
                    }
                    // grava os atributos que identificam um recordpanelview
                    else if (componente instanceof RecordPanelView) {
                        addAttributesRecordPanelView((RecordPanelView) componente, attributes);
                    }
                    // grava os atributos que identificam um recordpanelEdit
                    else if (componente instanceof RecordPanelEdit) {
                        addAttributesRecordPanelEdit((RecordPanelEdit) componente, attributes);
                    }
                    // grava os atributos que identificam um controle
                    // hyperLinkList
                    else if (componente instanceof HyperLinkList) {
                        addAttributesHyperLinkList((HyperLinkList) componente, attributes);
                    }
                    // grava os atributos que identificam um controle label
                    else if (componente instanceof Label) {
                        addAttributesLabel((Label) componente, attributes);
                    }
                    // grava os atributos que identificam um controle gridLinkMethod
                    else if (componente instanceof GridLinkMethod) {
                        addAttributesGridLinkMethod((GridLinkMethod) componente, attributes);
                    }
                    // grava os atributos que identificam um GridPanel
                    else if ((componente instanceof GridPanel)
                            || (componente instanceof GridPanelSelect)) {
                        // Both grid kinds are handled as a QueryControl by the same helper.
                        addAttributesGridPanel((QueryControl) componente, attributes);
                    }
                    // grava os atributos que identificam um EditorGrid
                    else if (componente instanceof EditorGrid) {
                        addAttributesEditorGrid((EditorGrid) componente, attributes);
                    }
                    // grava os atributos que identificam um EditorGridField do tipo TextBox
                    else if (componente instanceof TextBoxField) {
                        addAttributesEditorGridTextBoxField((TextBoxField) componente, attributes);
                    }
                    // grava os atributos que identificam um EditorGridField do tipo CheckBox
                    else if (componente instanceof CheckBoxField) {
                        addAttributesEditorGridCheckBoxField((CheckBoxField) componente, attributes);
                    }
                    // grava os atributos que identificam um EditorGridField do tipo DropDown
                    else if (componente instanceof DropDownField) {
                        addAttributesEditorGridDropDownField((DropDownField) componente, attributes);
                    }
                    // grava os atributos que identificam um EditorGridField do tipo DropDownSelect
                    else if (componente instanceof DropDownSelectField) {
                        addAttributesEditorGridDropDownSelectField(
                                (DropDownSelectField) componente, attributes);

                    }
                    // grava os atributos que identificam um EditorGridField do tipo FileDownload
                    else if (componente instanceof FileDownloadField) {
                        addAttributesEditorGridFileDownloadField(
                                (FileDownloadField) componente, attributes);

                    }
                    // grava os atributos que identificam um GridPanelField
                    else if (componente instanceof GridPanelFieldBase) {
                        addAttributesGridPanelFieldBase(
                                (GridPanelFieldBase) componente, attributes);
                    }

                    // grava os atributos que identificam um dataPanel
                    else if (componente instanceof DataPanel) {
                        addAttributesDataPanel((DataPanel) componente, attributes);
                    }
                    // grava os atributos que identificam um fileUpload
                    else if (componente instanceof techne.control.FileUpload) {
                        // The older FileUpload is matched here. The newer one reaches
                        // addAttributesFileUploadView through the ViewField branch.
                        addAttributesFileUpload(
                                (techne.control.FileUpload) componente, attributes);
                    }
                    // grava os atributos que identificam um filtro
                    else if (componente instanceof Filter) {
                        addAttributesFilter((Filter) componente, attributes);
                    }
                    // grava os atributos que identificam um formPanel
                    else if (componente instanceof FormPanel) {
                        addAttributesFormPanel((FormPanel) componente, attributes);
                    }
                    // grava os atributos que identificam um actionButton de um formPanel
                    else if (componente instanceof ActionButton) {
                        addAttributesFormPanelActionButton((ActionButton) componente, attributes);
                    }
                    // grava os atributos que identificam um controle textPanelGroup
                    else if (componente instanceof TextPanelGroup) {
                        addAttributesTextPanelGroup((TextPanelGroup) componente, attributes);
                    }
                    // grava os atributos que identificam um controle textPanel
                    else if (componente instanceof TextPanel) {
                        addAttributesTextPanel((TextPanel) componente, attributes);
                    }
                    // grava os atributos que identificam um controle fileDownload
                    else if (componente instanceof FileDownload) {
                        addAttributesFileDownload((FileDownload) componente, attributes);
                    }

                    // grava os atributos que identificam um gauge
                    else if (componente instanceof Gauge) {
                        addAttributesGauge((Gauge) componente, attributes);
                    }

                    // controles do tipo valuecontrol
                    else if (componente instanceof IValueControl) {
                        // trata as propriedades comuns aos valueControls
                        addAttributesValueControl(((IValueControl) componente).getValueControl(),
                                attributes);
                        // Value controls first get the shared label and value attributes.
                        // EditField and ViewField helpers then run, followed by the helper for the
                        // exact control, which can replace xtype, fieldLabel or readOnly.
                        if (componente instanceof EditField) {
                            // trata as propriedades tipicas de um EditField
                            addAttributesEditField((EditField) componente, attributes);
                            // propriedades tipicas de componentes EDIT
                            if (componente instanceof CheckBox) {
                                // The check box helper runs after addAttributesEditField, so a
                                // right-positioned label is already in the map.
                                addAttributesCheckBox(componente, attributes);
                            } else if (componente instanceof techne.control2.DropDown) {
                                addAttributesDropDown(
                                        (techne.control2.DropDown) componente, attributes);
                            } else if (componente instanceof techne.control2.DropDownSelect) {
                                addAttributesDropDownSelect(
                                        (techne.control2.DropDownSelect) componente, attributes);
                            } else if (componente instanceof SearchBox) {
                                addAttributesSearchBox((SearchBox) componente, attributes);
                            } else if (componente instanceof TextBox) {
                                addAttributesRecordPanelTextBox((TextBox) componente, attributes);
                            } else if (componente instanceof HiddenEditField) {
                                addAttributesRecordPanelHiddenEditField(
                                        (HiddenEditField) componente, attributes);
                            } else if (componente instanceof HtmlEditor) {
                                addAttributesHtmlEditor((HtmlEditor) componente, attributes);
                            }

                        }
                        // propriedades tipicas de componentes VIEW
                        else if (componente instanceof ViewField) {
                            // trata as propriedades tipicas de um ViewField
                            addAttributesViewField((ViewField) componente, attributes);
                            // For view fields the type, name and label come first, and the
                            // specific view helper refines class, xtype and format.
                            if (componente instanceof TextField) {
                                addAttributesRecordPanelTextField(
                                        (TextField) componente, attributes);
                            } else if (componente instanceof ImageField) {
                                addAttributesImageField((ImageField) componente, attributes);
                            } else if (componente instanceof HiddenViewField) {
                                addAttributesRecordPanelHiddenViewField(
                                        (HiddenViewField) componente, attributes);
                            } else if (componente instanceof DataPanelField) {
                                addAttributesDataPanelField(
                                        (DataPanelField) componente, attributes);
                            } else if (componente instanceof FileUpload) {
                                addAttributesFileUploadView(
                                        (FileUpload) componente, attributes);
                            }

                        } else if (componente instanceof techne.control.CheckBox) {
                            // The older check box gets only the value-control attributes before
                            // its own helper.
                            addAttributesCheckBox(
                                    (techne.control.CheckBox) componente, attributes);
                        }

                        else if (componente instanceof DateBox) {
                            // The older date box gets only the date picker attributes, taken from
                            // its value control.
                            addAttributesDateBox(
                                    ((DateBox) componente).getValueControl(),
                                    attributes);
                        } else if (componente instanceof DropDown) {
                            addAttributesDropDown((DropDown) componente, attributes);
                        } else if (componente instanceof DropDownObject) {
                            addAttributesDropDown(
                                    (DropDownObject) componente, attributes);
                        } else if (componente instanceof DropDownSelect) {
                            addAttributesDropDownSelect((DropDownSelect) componente,
                                    attributes);
                        } else if (componente instanceof HyperLink) {
                            addAttributesHyperLink((HyperLink) componente, attributes);
                        } else if (componente instanceof LinkMethod) {
                            addAttributesLinkMethod((LinkMethod) componente, attributes);
                        } else if (componente instanceof LinkReport) {
                            addAttributesLinkReport((LinkReport) componente, attributes);
                        } else if (componente instanceof SearchBoxBase) {
                            // SearchBoxBase controls share the search box helper. Its positions
                            // use the older SearchBox class when sql is set.
                            addAttributesSearchBox((Controle) componente, attributes);
                        } else if (componente instanceof techne.control.TextBox) {
                            addAttributesTextBox(
                                    (techne.control.TextBox) componente, attributes);
                        }
                    }
                }



                // checando fields duplicados

                if (componente instanceof Manager.Field.IHasFields) {
                    // Components that declare fields have them checked for duplicates. A duplicate
                    // makes the check throw, and the error is recorded like any other.
                    Manager.Field[] fields = ((Manager.Field.IHasFields) componente)
                            .getFields(descriptor);
                    Manager.Field.checkForDuplicatedFields(fields);
                }


            } catch (Throwable t) {
                // Catching Throwable also records Errors, so the map for this component is still
                // returned.
                componente.setInternalError(t);
            }
        }

        if (componente.hasInternalErrors()) {
            // A component in error becomes a compError widget. Grid and editor grid columns are
            // identified by type and other components by xtype, so the matching key is replaced.
            putAttributeQuoted(
                    attributes,
                    (componente instanceof GridPanelField || componente instanceof EditorGridField) ? "type"
                            : "xtype", "compError");
            // The messages are attached raw, as a script array of quoted strings.
            attributes.put("errors", getInternalErrorsAsJson(componente));
            String cls = "";
            if (attributes.containsKey("cls")) {
                String pcls = attributes.get("cls");
                pcls = pcls.substring(1, pcls.length() - 1); // a string encontrada
                                                             // esta enquadrada por
                                                             // quotes simples
                cls = " " + pcls;
            }
            // With cls 'x' the result is 'compError x'.
            putAttributeQuoted(attributes, "cls", "compError" + cls);
        }


        // acrescenta os atributos do layout do componente
        Layout layout = Layout.findLayout(componente.getNome(), descriptor.getLayouts());

        // Layout properties are merged only when the layout is not a wrapper and the component is
        // not a HiddenControl. They are written last, so a width or height from the layout
        // replaces one written by a helper.
        if ((layout != null) && (getXType(layout, componentes) == null)
                && !(componente instanceof HiddenControl)) {
            addLayoutAttributesAsJson(layout, attributes, componentes, descriptor.getLayouts());
        }


        // The map holds raw script text per key and is ready to be written as a config object.
        return attributes;
    }

    @Override
    public ExtConfig createPOJO(Componente c) {
        throw new RuntimeException("Não implementado");
    }

    @Override
    public LayoutConfig createLayoutPOJO(Layout layout) {
        throw new RuntimeException("Não implementado");
    }
}
