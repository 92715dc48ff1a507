/*
 * Holds one screen component: a name, a declared pattern, a database id and a list of property
 * values, each tied to a ClassePropriedade. Property reads go through _getPropriedade, which
 * decodes the stored value. When no design property is set, getPropriedade falls back to defaults
 * from a map that subclasses fill in a hook, built on first use. The before, after and
 * event-handler controllers are found by reflection through Controller.create and cached on the
 * instance. format renders the component and its children depth-first, and the static
 * getNon*Properties methods compare an instance's properties with block definitions loaded from
 * the layout database.
 */
package techne.control.base;

import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

import techne.IndexedList;
import techne.StrLib;
import techne.Tree;
import techne.control.description.Controller;
import techne.control.description.Descriptor;
import techne.control.description.parameter.EventParameters;
import techne.control.description.parameter.IDescriptionParameters;
import techne.control.description.response.DescriptionResponse;
import techne.control.description.response.EventResponse;
import techne.cronos.PadTela;
import techne.data.description.ApplicationDescription;
import techne.format.Formatter;
import techne.format.IFormattable;
import techne.layout.ClasseBlocoList;
import techne.layout.ComponenteTree;
import techne.layout.ProposedBlocksSave;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.LayoutConnection;
import techne.layout.propriedade.Decoder;
import techne.library.IKeyed;
import techne.library.Predicate;

public class Componente implements IFormattable, IKeyed<String>, Cloneable {

    /**
     * Attached to the error log entries written by setInternalError.
     */
    private static final Marker THROWING = MarkerFactory.getMarker("THROWING");

    /**
     * A null property list or an absent property both pass null to Decoder.decode, so the decoder
     * alone decides what a missing value reads as.
     */
    private String _getPropriedade(String nome) {
        IPropriedade propriedade = propriedades != null ? propriedades.find(nome) : null;
        String valor = propriedade != null ? propriedade.getValor() : null;
        return Decoder.decode(valor);
    }

    /**
     * Runs once per instance, on the first getDesignProperties call, so subclasses can put
     * fallback values into the map; the base class adds none.
     */
    protected void initDesignProperties(Map<String, String> designProperties) {
        // hook!
    }

    /**
     * Built on first access rather than in the constructor, so the subclass hook runs after the
     * subclass's own fields are set.
     */
    private Map<String, String> designProperties = null;

    public Map<String, String> getDesignProperties() {
        if (designProperties == null) {
            designProperties = new HashMap<>();
            initDesignProperties(designProperties);
        }
        return designProperties;
    }

    /**
     * Checked again on each call. A single design property with a stored value ends design mode.
     * With an empty design map the loop does nothing and the result is true.
     */
    public boolean inDesignMode() {
        for (String p : getDesignProperties().keySet()) {
            if (_getPropriedade(p) != null) {
                return false;
            }
        }
        return true;
    }


    /**
     * A stored value always wins, and the design default is used only while no design property is
     * stored. Example: with design defaults width=100 and height=50 and only width stored as 200,
     * height reads as null, not 50.
     */
    public String getPropriedade(String nome) {
        String valor = _getPropriedade(nome);
        if (valor == null && inDesignMode()) {
            return getDesignProperties().get(nome);
        }
        return valor;
    }

    /**
     * Rewrites a $...$ or #...# reference that names a control relative to the enclosing block.
     * Example: in block "blk", "$cliente.nome$" looks up "blk.cliente" and, if found as X, becomes
     * "$X.nome$". Outside a block, or when the lookup fails, the value is returned unchanged.
     */
    public String getInitialValue(ComponenteTree componentes) {
        String initialValue = getPropriedade("initialValue");

        // A non-null parent block marks a component placed inside a block; only such components
        // get their references rewritten.
        if (componentes.getParentBlock(this) != null) {  // = componente instância
            Componente bloco = componentes.getParentBlock(this);

            // The length check rejects a lone "$" or "#", which would match both the start and end
            // tests and leave nothing to substring.
            if (initialValue != null && initialValue.length() > 1 && (initialValue.startsWith("$") && initialValue.endsWith("$") || //NOVO
                    initialValue.startsWith("#") && initialValue.endsWith("#"))) { //HERANÇA
                String value = initialValue.substring(1, initialValue.length() - 1);
                // Splits on a literal dot, and only the first two segments are used. For "$a.b.c$"
                // the ".c" part is dropped.
                String[] values = value.split("\\.");
                String nome = values[0];

                if (nome != null && !"".equals(nome) && bloco.getNome() != null && !"".equals(bloco.getNome())) {
                    String controle = bloco.getNome() + "." + nome;

                    Componente componente = componentes.find(controle);

                    if (componente != null) {
                        // With no second segment, controle stays as the block-qualified name that
                        // was looked up, for example "blk.cliente".
                        if (values.length > 1 && values[1] != null && !"".equals(values[1]))
                            controle = componente.getNome() + "." + values[1];

                        // Keeps the original delimiter, so a $ reference stays $ and a # reference
                        // stays #.
                        if (initialValue.startsWith("$"))
                            initialValue = "$" + controle + "$";//NOVO
                        else
                            initialValue = "#" + controle + "#";//HERANÇA
                    }
                }
            }
        }

        return initialValue;
    }

    /**
     * An empty value or "?" gives the default. Anything else is trimmed and parsed, and
     * non-numeric text throws NumberFormatException.
     */
    public final int getPropriedadeInt(String nome, int defaultValue) {
        String valor = getPropriedade(nome);
        return StrLib.isEmpty(valor) || valor.equals("?") ? defaultValue : Integer.parseInt(valor.trim());
    }

    /**
     * S/TRUE and N/FALSE are matched ignoring case, and only null gives the default. Any other
     * text, including an empty string, throws.
     */
    public final boolean getPropriedadeBool(String nome, boolean defaultValue) {
        String valor = getPropriedade(nome);
        if (valor == null) {
            return defaultValue;
        } else if (valor.equalsIgnoreCase("S") || valor.equalsIgnoreCase("TRUE")) {
            return true;
        } else if (valor.equalsIgnoreCase("N") || valor.equalsIgnoreCase("FALSE")) {
            return false;
        } else {
            throw new IllegalStateException("Valor: '" + valor + "', cadastrado para a propriedade " + nome + " é inválido!");
        }
    }

    /**
     * The name must exist among the class's property definitions or an IllegalArgumentException is
     * thrown. The existing entry is then updated in place, or a new Propriedade is appended. This
     * requires classeControle to be set.
     */
    public void setPropriedade(String nome, String valor, ClassesTree classes) {
        ClassePropriedade classePropriedade = (ClassePropriedade) classeControle.getPropriedades(classes).find(nome);
        if (classePropriedade == null) {
            throw new IllegalArgumentException(String.format("A propriedade %s não existe para a classe %s", nome, classeControle.getNome()));
        }
        IPropriedade p = propriedades.find(classePropriedade.getNome());
        if (p != null) {
            p.setValor(valor);
        } else {
            p = new Propriedade(classePropriedade, valor);
            propriedades.add(p);
        }
    }

    /**
     * Integer.valueOf throws NumberFormatException on null too, so a missing, blank, padded or
     * non-numeric value gives the default, and so does a negative one. For example "-5" gives the
     * default and "7" gives 7.
     */
    public int getNonNegative(String propriedade, int valorDefault) {
        Integer n;
        try {
            n = Integer.valueOf(getPropriedade(propriedade));
        } catch (NumberFormatException e) {
            n = valorDefault;
        }
        return n < 0 ? valorDefault : n;
    }

    /**
     * Properties are copied into new Propriedade objects, so changing a clone's values leaves the
     * original alone, while each ClassePropriedade is shared. Controller caches, design properties
     * and internal errors are not copied here.
     */
    @Override
    public Componente clone() {
        Componente clone = classeControle.newInstance();
        clone.nome = nome;
        clone.padraoDeclara = padraoDeclara;
        clone.dbId = dbId;
        for (IPropriedade propriedade : propriedades) {
            Propriedade p = new Propriedade(propriedade.getClassePropriedade(), propriedade.getValor());
            clone.getPropriedades().add(p);
        }
        return clone;
    }

    /**
     * The component's own non-empty "application" property overrides the descriptor's application.
     */
    public static String getApplication(Componente componente, Descriptor descriptor) {
        String application = componente.getPropriedade("application");
        if (application != null && application.length() > 0) {
            return application;
        }
        return descriptor.getAplicacao();
    }

    public String getApplication(Descriptor descriptor) {
        return getApplication(this, descriptor);
    }

    /**
     * The class definition, used by setPropriedade, clone and the block lookups, which cast it to
     * ClasseBloco.
     */
    private ClasseControle classeControle;

    public ClasseControle getClasseControle() {
        return classeControle;
    }

    public void setClasseControle(ClasseControle classeControle) {
        this.classeControle = classeControle;
    }

    /**
     * Null means not resolved yet, and Controller.EMPTY means resolved with nothing found. Callers
     * are given null in that case.
     */
    private Controller _controllerBefore;
    private Controller _controllerAfter;


    /**
     * Accepts only methods with one parameter that is an IDescriptionParameters but not an
     * EventParameters, returning void or a DescriptionResponse. A failure is rethrown with the
     * control and page names and leaves the cache null, so the next call tries again.
     */
    protected Controller _getControllerBefore(Descriptor descriptor) {
        if (_controllerBefore == null) {
            try {
                _controllerBefore = Controller.create(this, "controllerBefore", new Controller.MethodValidator() {
                    @Override
                    public boolean validate(Method method) {
                        Class<?>[] parameterTypes = method.getParameterTypes();
                        if (parameterTypes.length != 1) {
                            return false;
                        }
                        if (!IDescriptionParameters.class.isAssignableFrom(parameterTypes[0])) {
                            return false;
                        }
                        if (EventParameters.class.isAssignableFrom(parameterTypes[0])) {
                            return false;
                        }
                        Class<?> returnType = method.getReturnType();
                        if (returnType == void.class) {
                            return true;
                        }
                        if (DescriptionResponse.class.isAssignableFrom(returnType)) {
                            return true;
                        }
                        return false;
                    }
                }, descriptor);
            }
            catch (RuntimeException e) {
                throw new RuntimeException(String.format("Obtenção do controller BEFORE do controle '%s' da página '%s'", getNome(), descriptor.getRoot().getNome()), e);
            }
        }
        return _controllerBefore != Controller.EMPTY ? _controllerBefore : null;
    }

    /**
     * Presetting the controller skips the reflective lookup. Passing null makes the next
     * _getControllerAfter look it up again.
     */
    public void _setControllerAfter(Controller controllerAfter) {
        this._controllerAfter = controllerAfter;
    }

    /**
     * Accepts only methods with two parameters, an IDescriptionParameters then a
     * DescriptionResponse, returning void or a DescriptionResponse. The cache follows the same
     * null and EMPTY rules as the before controller.
     */
    protected Controller _getControllerAfter(Descriptor descriptor) {
        if (_controllerAfter == null) {
            try {
                _controllerAfter = Controller.create(this, "controllerAfter", new Controller.MethodValidator() {
                    @Override
                    public boolean validate(Method method) {
                        Class<?>[] parameterTypes = method.getParameterTypes();
                        if (parameterTypes.length != 2) {
                            return false;
                        }
                        if (!IDescriptionParameters.class.isAssignableFrom(parameterTypes[0])) {
                            return false;
                        }
                        if (!DescriptionResponse.class.isAssignableFrom(parameterTypes[1])) {
                            return false;
                        }
                        Class<?> returnType = method.getReturnType();
                        if (returnType == void.class) {
                            return true;
                        }
                        if (DescriptionResponse.class.isAssignableFrom(returnType)) {
                            return true;
                        }
                        return false;
                    }
                }, descriptor);
            }
            catch (RuntimeException e) {
                throw new RuntimeException(String.format("Obtenção do controller AFTER do controle '%s' da página '%s'", getNome(), descriptor.getRoot().getNome()), e);
            }
        }
        return _controllerAfter != Controller.EMPTY ? _controllerAfter : null;
    }


    /**
     * Follows the same null and EMPTY caching rules as the controller fields.
     */
    private Controller _eventHandler;

    /**
     * Unlike the before controller, this requires the single parameter to be an EventParameters,
     * and the method must return void or an EventResponse.
     */
    protected Controller _getEventHandler(Descriptor descriptor) {
        if (_eventHandler == null) {
            try {
                _eventHandler = Controller.create(this, "eventHandler", new Controller.MethodValidator() {
                    @Override
                    public boolean validate(Method method) {
                        Class<?>[] parameterTypes = method.getParameterTypes();
                        if (parameterTypes.length != 1) {
                            return false;
                        }
                        if (!EventParameters.class.isAssignableFrom(parameterTypes[0])) {
                            return false;
                        }
                        Class<?> returnType = method.getReturnType();
                        if (returnType == void.class) {
                            return true;
                        }
                        if (EventResponse.class.isAssignableFrom(returnType)) {
                            return true;
                        }
                        return false;
                    }
                }, descriptor);
            }
            catch (RuntimeException e) {
                throw new RuntimeException(String.format("Obtenção do eventHandler do controle '%s' da página '%s'", getNome(), descriptor.getRoot().getNome()), e);
            }
        }
        return _eventHandler != Controller.EMPTY ? _eventHandler : null;
    }

    /**
     * A component with no children is emitted as a leaf. Otherwise a separator is passed the
     * previous child between siblings, so n children get n-1 separators. endComponente sits in a
     * finally block, so it runs even when a child fails.
     */
    @Override
    public void format(Formatter formatter, Descriptor descriptor) {
        List<Componente> children = descriptor.getComponentes().getChildren(this);
        try {
            if (children.size() == 0) {
                formatter.leafComponente(this, descriptor);
            } else {
                formatter.startComponente(this, descriptor);
                int i = 0;
                try {
                    while (i < children.size()) {
                        if (i > 0) {
                            formatter.separateComponente(children.get(i - 1));
                        }
                        children.get(i).format(formatter, descriptor);
                        i++;
                    }
                }
                finally {
                    formatter.endComponente(this, descriptor);
                }
            }
        }
        catch (Exception e) {
            // Falls back to the exception class name when the message is empty. Each level adds
            // its own prefix, so a failure "x" in child "b" of "a" surfaces as "[a] [b] x".
            String msg = e.getMessage();
            if (msg == null || msg.trim().length() == 0) {
                msg = e.getClass().getName();
            }
            throw new RuntimeException(String.format("[%s] %s", nome, msg), e);
        }
    }

    @Override
    public String toString() {
        return nome;
    }

    /**
     * For a component inside a block, this loads the block definitions for the component's pattern
     * hierarchy, takes the block for its pattern and, unless the pattern is FABRICA, the block for
     * the ancestor pattern. A property the block defines is kept if it differs from the block or
     * from the class default. A property the block lacks is compared with the ancestor block, or
     * with the default if the ancestor lacks it too. With neither entry and no ancestor block, the
     * property is not kept.
     */
    public static List<IPropriedade> getNonDefaultProperties(Componente componente, ComponenteTree componentes) {
        ArrayList<IPropriedade> list = new ArrayList<>();
        Componente bloco = componentes.getParentBlock(componente);

        if (bloco != null) { // componente instância
            ClasseBloco classeBloco = (ClasseBloco) bloco.getClasseControle();
            ClasseBloco classeBlocoAncest = null;
            PadTela padrao = componente.getPadraoDeclara();
            List<PadTela> padroes = Pagina.queryPadraoHierarq(padrao, false);
            Tree<PadTela> padroesTree = PadTela.createTree(padroes);
            try {
                ILayoutConnection cn = LayoutConnection.get();
                ClasseBlocoList classeBlocoList = new ProposedBlocksSave(cn, padroesTree, Classes.getClassesTrees()).dbBlockLoad(classeBloco.getNome(), classeBloco.getAplicacao(), padrao);
                classeBloco = classeBlocoList.get(padrao);
                if (!PadTela.FABRICA.equals(padrao))
                    classeBlocoAncest = classeBlocoList.get(Pagina.queryPadraoAncest(padrao));
            } catch (SQLException e) {
                // Database failures surface as an unchecked RuntimeException wrapping the
                // SQLException.
                throw new RuntimeException(e);
            }

            Componente controlebl = classeBloco.findClasseBlocoControle(componente.getNome());

            for (IPropriedade p : componente.getPropriedades()) {
                IPropriedade propBlCust = controlebl != null ? (IPropriedade) controlebl.getPropriedades().find(p.getClassePropriedade().getNome()) : null;

                if (propBlCust != null && !StrLib.equalsString(propBlCust.getValor(), p.getValor())) {
                    list.add(p);
                } else if (propBlCust == null && classeBlocoAncest != null) {
                    Componente controleblAnc = classeBlocoAncest.findClasseBlocoControle(componente.getNome());

                    IPropriedade propBlAnc = controleblAnc != null ? (IPropriedade) controleblAnc.getPropriedades().find(p.getClassePropriedade().getNome()) : null;

                    if (propBlAnc != null && !StrLib.equalsString(propBlAnc.getValor(), p.getValor())) {
                        list.add(p);

                    } else if (propBlAnc == null && !p.getClassePropriedade().isDefault(p.getValor())) {
                        list.add(p);
                    }
                } else if (propBlCust != null && !p.getClassePropriedade().isDefault(p.getValor())) {//Caso esteja no detalhamento da instância.
                    list.add(p);
                }
            }
        } else {
            // A component outside any block keeps just the properties whose value is not the class
            // default.
            for (IPropriedade p : componente.getPropriedades()) {
                if (!p.getClassePropriedade().isDefault(p.getValor()))
                    list.add(p);
            }
        }

        return list;
    }

    // quando definido, substitui o padrão declarado do componente em getNonParentProperties
    private static PadTela padTelaBlk;

    /**
     * Sets the shared pattern override and then delegates. Passing null removes the override for
     * this and later calls.
     */
    public static List<IPropriedade> getNonParentProperties(Componente componente, ComponenteTree componentes, ComponenteTree parentComponentes, PadTela padrao) {
        padTelaBlk = padrao;
        return getNonParentProperties(componente, componentes, parentComponentes);
    }

    /**
     * Like getNonDefaultProperties, but it also compares against the same-named component in
     * parentComponentes. Inside a block, a value equal to the block's is dropped. A property the
     * block lacks is compared with the parent component's entry first. The ancestor block is
     * consulted only when no parent component exists. Outside a block, the parent decides, and
     * with neither a block nor a parent only non-default values are kept.
     */
    public static List<IPropriedade> getNonParentProperties(Componente componente, ComponenteTree componentes, ComponenteTree parentComponentes) {
        ArrayList<IPropriedade> list = new ArrayList<>();
        Componente bloco = componentes.getParentBlock(componente);
        Componente parentComponente = parentComponentes.find(componente.getNome());

        if (bloco != null) { // componente instância
            ClasseBloco classeBloco = (ClasseBloco) bloco.getClasseControle();
            ClasseBloco classeBlocoAncest = null;
            // The static override from the four-argument overload takes precedence over the
            // component's declared pattern.
            PadTela padrao = padTelaBlk != null ? padTelaBlk : componente.getPadraoDeclara();
            List<PadTela> padroes = Pagina.queryPadraoHierarq(padrao, false);
            Tree<PadTela> padroesTree = PadTela.createTree(padroes);
            try {
                ILayoutConnection cn = LayoutConnection.get();
                ClasseBlocoList classeBlocoList = new ProposedBlocksSave(cn, padroesTree, Classes.getClassesTrees()).dbBlockLoad(classeBloco.getNome(), classeBloco.getAplicacao(), padrao);
                classeBloco = classeBlocoList.get(padrao);
                if (!PadTela.FABRICA.equals(padrao))
                    classeBlocoAncest = classeBlocoList.get(Pagina.queryPadraoAncest(padrao));
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }

            Componente controlebl = classeBloco.findClasseBlocoControle(componente.getNome());

            for (IPropriedade p : componente.getPropriedades()) {
                IPropriedade propBlCust = controlebl != null ? (IPropriedade) controlebl.getPropriedades().find(p.getClassePropriedade().getNome()) : null;
                if (propBlCust != null && !StrLib.equalsString(propBlCust.getValor(), p.getValor())) {
                    list.add(p);
                    continue;
                } else if (propBlCust == null) {
                    IPropriedade propInstAnc = parentComponente != null ? (IPropriedade) parentComponente.getPropriedades().find(p.getClassePropriedade().getNome()) : null;
                    if (propInstAnc != null && !StrLib.equalsString(p.getValor(), propInstAnc.getValor())) {
                        list.add(p);
                        continue;
                    } else if (propInstAnc == null && parentComponente == null && classeBlocoAncest != null) {
                        Componente controleblAnc = classeBlocoAncest.findClasseBlocoControle(componente.getNome());

                        IPropriedade propBlAnc = controleblAnc != null ? (IPropriedade) controleblAnc.getPropriedades().find(p.getClassePropriedade().getNome()) : null;
                        if (propBlAnc != null && !StrLib.equalsString(propBlAnc.getValor(), p.getValor())) {
                            list.add(p);
                            continue;
                        } else if (propBlAnc == null && !p.getClassePropriedade().isDefault(p.getValor())) {
                            list.add(p);
                        }
                    } else if (propInstAnc == null && !p.getClassePropriedade().isDefault(p.getValor()))
                        list.add(p);
                }

            }
        } else if (parentComponente != null) {
            for (IPropriedade p : componente.getPropriedades()) {
                // Compares the raw stored value with the parent's value as getPropriedade returns
                // it, that is decoded and possibly a design default.
                String parentProperty = parentComponente.getPropriedade(p.getClassePropriedade().getNome());
                if (!StrLib.equalsString(p.getValor(), parentProperty))
                    list.add(p);
            }
        } else {
            for (IPropriedade p : componente.getPropriedades()) {
                if (!p.getClassePropriedade().isDefault(p.getValor()))
                    list.add(p);
            }
        }

        return list;
    }

    public static class Filter {
        /**
         * Names are compared with StrLib.equalsString, and a null item never matches.
         */
        public static Predicate<Componente> byNome(final String nome) {
            return new Predicate<Componente>() {
                @Override
                public boolean apply(final Componente item) {
                    return item != null && StrLib.equalsString(nome, item.getNome());
                }
            };
        }
    }

    public static class Converter {
        public static final StrLib.ItemConverter<Componente, String> TO_NOME = new StrLib.ItemConverter<Componente, String>() {
            @Override public String convert(Componente item) { return item.getNome(); }
        };
    }

    /**
     * The key is the name, the same value toString returns.
     */
    @Override
    public String getKey() {
        return nome;
    }

    /**
     * Leaves the name null and dbId at its unset marker.
     */
    protected Componente() {}

    /**
     * A null name leaves the field null, the same as the no-argument constructor.
     */
    protected Componente(String nome) {
        this();
        if (nome != null)
            this.nome = nome;
    }

    public Componente(String nome, ClasseControle classeControle, PadTela padraoDeclara) {
        this(nome);
        setClasseControle(classeControle);
        setPadraoDeclara(padraoDeclara);
    }

    /**
     * The base class has no xtype and returns null.
     */
    public String getXType(ComponenteTree componentes) {
        return null;
    }

    /**
     * getApplication may still be null when neither the component nor the descriptor gives one,
     * and that case throws here.
     */
    public ApplicationDescription getApplicationDescription(Descriptor descriptor) {
        String application = getApplication(descriptor);
        if (application == null) {
            throw new IllegalStateException();
        }
        return ApplicationDescription.getApplication(application);
    }

    //INICIO VALORES DO BANCO
    private Integer dbId = Integer.MAX_VALUE;
    /**
     * nome, padraoDeclara and dbId, which starts at Integer.MAX_VALUE, are the values read from
     * the database.
     */
    private String nome;
    private PadTela padraoDeclara;
    //FIM VALORES DO BANCO

    public Integer getDbId() {
        // Integer.MAX_VALUE marks an id never set, so reading it throws, and explicitly setting
        // MAX_VALUE reads as unset too. The comparison unboxes dbId, so a null set through setDbId
        // throws NullPointerException.
        if (dbId == Integer.MAX_VALUE) throw new IllegalStateException();
        return dbId;
    }

    public void setDbId(Integer dbId) {
        this.dbId = dbId;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public PadTela getPadraoDeclara() {
        return padraoDeclara;
    }

    public void setPadraoDeclara(PadTela padraoDeclara) {
        this.padraoDeclara = padraoDeclara;
    }

    /**
     * Keyed by property name. setPropriedade and clone append to this list, and setPropriedades
     * replaces it as a whole.
     */
    private IndexedList<String, IPropriedade> propriedades = new IndexedList<>();

    public IndexedList<String, IPropriedade> getPropriedades() {
        return propriedades;
    }

    public void setPropriedades(IndexedList<String, IPropriedade> propriedades) {
        this.propriedades = propriedades;
    }

    private List<Throwable> internalErrors = new ArrayList<>();

    /**
     * Returns an array copy, so changes by the caller do not reach the stored list.
     */
    public Throwable[] getInternalErrors() {
        return internalErrors.toArray(new Throwable[0]);
    }

    public boolean hasInternalErrors() {
        return internalErrors.size() > 0;
    }

    /**
     * Records the error and logs it at error level with the component name. Nothing is thrown, so
     * callers check hasInternalErrors.
     */
    public void setInternalError(Throwable throwable) {
        internalErrors.add(throwable);
        LoggerFactory.getLogger(Componente.class.getName()).error(THROWING, String.format("componente: %s", nome), throwable);
    }

}
