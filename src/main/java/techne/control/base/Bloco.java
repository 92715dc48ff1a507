/*
 * A Root subtype that stands for an instantiated block. The static create method copies a tree of
 * controls into fresh component instances, keeping each one's name, declaring padrão, properties,
 * parent and order. The instance methods give the title, the AJAX endpoint built from the
 * application path, and whether the block is resettable according to the layout database.
 */
package techne.control.base;

import java.sql.SQLException;

import techne.control.description.Descriptor;
import techne.layout.ComponenteTree;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.LayoutConnection;

public class Bloco extends Root {
    public Bloco() {
	super(null);
    }
    
    public static ComponenteTree create(ComponenteTree controles, ClassesTree classes) {
	ComponenteTree componentes = new ComponenteTree();
	for(Componente controle : controles) {
	    Componente componente = createComponente(controle, classes);
	    componentes.add(componente);
	    // The parent and order come from the source tree, looked up by the original control.
	    componentes.setParent(componente, controles.getParent(controle));
	    componentes.setOrder(componente, controles.getOrder(controle));
	}
	return componentes;
    }
    
    private static Componente createComponente(Componente controle, ClassesTree classes) {
	ClasseControle classeControle = controle.getClasseControle();
	Componente componente;
	// Block classes are always instantiated as Bloco and then linked back to their ClasseBloco.
	// Other control classes create their own instance type.
	if(classeControle instanceof ClasseBloco) {
	    componente = ClasseControle.newInstance(Bloco.class.getName());
	    componente.setClasseControle(classeControle);
	}
	else {
	    componente = classeControle.newInstance();
	}
	componente.setNome(controle.getNome());
	componente.setPadraoDeclara(controle.getPadraoDeclara());
	// Properties are copied by their class-property name, and the classes tree is passed along so
	// setPropriedade can resolve them.
	for(IPropriedade propriedade : controle.getPropriedades()) {
	    componente.setPropriedade(propriedade.getClassePropriedade().getNome(), propriedade.getValor(), classes);
	}
	return componente;
    }
    
    public boolean isResettable(Descriptor descriptor) throws SQLException {
	ILayoutConnection connection = LayoutConnection.get();
	// The block class is looked up by the descriptor's name and padrão. A SQLException from the
	// connection reaches the caller.
	ClasseBloco bloco = Classes.findClasseBloco(descriptor.getNome(), descriptor.getPadrao());
	return connection.isBlocoResettable(bloco.getId(), descriptor.getPadrao());
    }
    
    @Override
    public String getTitle(Descriptor descriptor) {
	return getNome();
    }
    
    @Override
    public String getAjaxUrl(Descriptor descriptor) {
	String appPath = getApplicationDescription(descriptor).getPath();
	// For example, an application path "/app" and a block named "clientes" give
	// "/app/clientes.tbajax".
	return String.format("%s/%s.tbajax", appPath, getNome());
    }
    
    @Override
    public String getHtmlHeader() {
	return "?";
    }
    
    @Override
    public String getHtmlFooter() {
	return "?";
    }
    
    @Override
    public boolean showMenu() {
	// Callers must not ask a block for a menu; this always throws.
	throw new UnsupportedOperationException("Bloco não possui menu");
    }
}
