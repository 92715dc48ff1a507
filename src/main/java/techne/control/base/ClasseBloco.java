/*
 * A control class describing a block that is also its own Descriptor. It carries the block's
 * component tree, its layout tree and a timestamp. createEmpty builds a minimal block: one Block
 * root named after the class, with one layout. Properties are copied lazily from the root of a
 * classes tree. newInstance produces Block objects linked back to this class. render delegates to
 * Format while holding this object's lock, and Filter offers predicates for looking blocks up by
 * name.
 */
package techne.control.base;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.UUID;

import techne.Binomial;
import techne.IndexedList;
import techne.TextOutputStream;
import techne.control.Block;
import techne.control.description.Descriptor;
import techne.cronos.PadTela;
import techne.format.Formatter;
import techne.layout.ComponenteTree;
import techne.layout.Layout;
import techne.layout.LayoutTree;
import techne.library.Predicate;
import techne.library.TechneCollections;

public class ClasseBloco extends ClasseControle implements Descriptor {
    /**
     * setComponentes replaces the whole tree; getRoot asks the current tree for its root on each
     * call.
     */
    private ComponenteTree componentes = new ComponenteTree();
    @Override public ComponenteTree getComponentes() { return componentes; }
    @Override public void setComponentes(ComponenteTree componentes) {
	this.componentes = componentes;
    }
    
    @Override
    public Componente getRoot() {
	return componentes.findRoot();
    }
    
    private LayoutTree layouts = new LayoutTree();
    private Date stamp;

    @Override public LayoutTree getLayouts() { return layouts; }

    @Override
    public void setLayouts(LayoutTree layouts) {
	this.layouts = layouts;
    }

    @Override public Date getStamp() { return stamp; }
    public void setStamp(Date stamp) {
	this.stamp = stamp;
    }
    /**
     * Block classes declare no child controls but do carry a layout.
     */
    public static final boolean TEM_FILHOS = false;
    public static final boolean TEM_LAYOUT = true;

    @Override public boolean getTemFilhos() { return TEM_FILHOS; }
    @Override public boolean getTemLayout() { return TEM_LAYOUT; }
    
    /**
     * Instances of this class are of type Block, and getClassName reports that class name.
     */
    public static final String CLASS_NAME = Block.class.getName();
    public static final String PREFIXO = "blk";
    public static final String DESCRICAO = "ClasseBloco";
    @Override public String getClassName() { return CLASS_NAME; }
    public ClasseBloco() {
	// A new class gets a random UUID; the constructor also sets the "blk" prefix.
	this(UUID.randomUUID());
    }
    
    public ClasseBloco(UUID uuid) {
	super(uuid);
	setPrefixo(PREFIXO);
    }

    public static ClasseBloco createEmpty(String nome, PadTela padrao) {
	ClasseBloco classeBloco = new ClasseBloco();
	classeBloco.setNome(nome);
	classeBloco.setPadrao(padrao);
	ComponenteTree componentes = classeBloco.getComponentes();
	// The root Block shares the class name and padrão and sits at order 0 with no parent.
	Block root = new Block(nome);
	root.setClasseControle(classeBloco);
	root.setPadraoDeclara(padrao);
	componentes.add(root);
	componentes.setParent(root, null);
	componentes.setOrder(root, 0);
	LayoutTree layouts = classeBloco.getLayouts();
	// The single initial layout has type "CTL", no parent and an empty attribute map, and is named
	// after the block.
	layouts.add(new Layout(null, "CTL", new LinkedHashMap<>(), nome), null);
	return classeBloco;
    }
    
    @Override
    public String getFullName() {
	// For example, a block named "cadastro" has the full name "component/cadastro".
	return String.format("component/%s", getNome());
    }
    
    /**
     * The id can only be set through the constructor; setting it later always throws.
     */
    @Override public void setId(UUID id) { throw new UnsupportedOperationException(); }
    
    private IndexedList<String, ClassePropriedade> propriedades = null;
    
    @Override
    public IndexedList<String, ClassePropriedade> getPropriedades(ClassesTree tree) {
	// The list is built once, from the root of the first tree passed in. Later calls return the
	// cached list whatever tree they receive.
	if(propriedades == null) {
	    ClasseControle root = tree.getRoot();
	    propriedades = new IndexedList<String, ClassePropriedade>(root.getPropriedades(tree));
	}
	return propriedades;
    }
    
    public Componente findClasseBlocoControle(String blocoComponenteNome) {
	final String componenteNome;
	// For a dotted name, only the second part returned by Binomial.split is matched against
	// component names; a plain name is matched whole.
	if(blocoComponenteNome.indexOf('.') >= 0) {
	    Binomial binomial = Binomial.split(blocoComponenteNome);
	    componenteNome = binomial.getSecond();
	}
	else {
	    componenteNome = blocoComponenteNome;
	}
	return TechneCollections.find(componentes, new Predicate<Componente>() {
	    @Override public boolean apply(Componente item) {
		return componenteNome.equals(item.getNome());
	    }
	});
    }
    
    public boolean derivaDe(String fullName, ClassesTree classes) {
	// The result depends only on whether the root of the given classes tree has exactly this full
	// name.
	return classes.getRoot().getFullName().equals(fullName);
    }
    
    @Override
    public void createBlocksInnerControls(ClassesTrees classesTrees) {
	// O Bloco não necessita de inner-controles.
    }
    
    @Override
    public void createBlocksInnerControls(ClassesTrees classesTrees, Descriptor descripAncest) {
	// O Bloco não necessita de inner-controles.
    }
    
    @Override
    public Block newInstance() {
	// The generic factory is cast to Block and then linked back to this class.
	Block block = (Block)newInstance(Block.class.getName());
	block.setClasseControle(this);
	return block;
    }
    
    public void print(PrintStream pstream) {
	TextOutputStream out = new TextOutputStream(pstream);
	Classes.Debug.LayoutPrinter printer = new Classes.Debug.LayoutPrinter(out, layouts, componentes);
	printer.print(Classes.Debug.LayoutPrinter.LAYOUT, Classes.Debug.LayoutPrinter.CONTROLECLASSEBL);
    }
    
    @Override
    public synchronized byte[] render(Formatter formatter, String encoding) throws IOException {
	return Format.getBytes(this, formatter, encoding);
    }
    
    public static class Filter {
	public static Predicate<ClasseBloco> byName(final String name) {
	    return new Predicate<ClasseBloco>() {
		@Override public boolean apply(ClasseBloco item) {
		    // A null name matches only blocks whose name is also null, and the same rule applies
		    // to fullName below.
		    if(name == null) {
			return item.getNome() == null;
		    }
		    return name.equals(item.getNome());
		}
	    };
	}
	
	public static Predicate<ClasseBloco> byFullName(final String fullName) {
	    return new Predicate<ClasseBloco>() {
		@Override public boolean apply(ClasseBloco item) {
		    if(fullName == null) {
			return item.getFullName() == null;
		    }
		    return fullName.equals(item.getFullName());
		}
	    };
	}
    }
    
    @Override public boolean isMenu() { return false; }
}
