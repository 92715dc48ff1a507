/*
 * Builds an in-memory tree of ExtJS config objects instead of writing text. Each start call
 * creates a config and attaches it as a child of the current node, and each end call moves back to
 * the parent. When an endLayout leaves no current node, the root is handed to the page wrapper,
 * which renders the whole page. Separator and error calls produce nothing.
 */
package techne.format.ext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

import techne.TextOutputStream;
import techne.control.base.Componente;
import techne.control.description.Descriptor;
import techne.data.description.ApplicationDescription;
import techne.format.HtmlFormatterBase;
import techne.format.IFormattable;
import techne.format.IPageWrapper;
import techne.format.ext.pojo.ExtConfig;
import techne.format.ext.pojo.IExtContainer;
import techne.format.ext.pojo.LayoutConfig;
import techne.layout.Layout;

/**
 * Classe que implementa um formatador para ser utilizado pelo ExtJS usando
 * formatação list to tree JAXB
 *
 *
 */
public class ExtJAXBFormatter extends HtmlFormatterBase {
    
    private static Logger logger = LoggerFactory.getLogger(ExtJAXBFormatter.class.getName());
    private static final Marker FINE = MarkerFactory.getMarker("FINE");
    
    /**
     * A cursor-based builder. root must be the first element put and must be a LayoutConfig.
     * current is the node that the next put attaches under.
     */
    private class PojoTree {
        
        private LayoutConfig root;
        private ExtConfig current;
        
        public void put(ExtConfig element) {
            if (root == null) {
                if (!(element instanceof LayoutConfig)) {
                    throw new RuntimeException("A raiz de uma árvore POJO precisa ser do tipo LayoutContainer");
                }
                root = (LayoutConfig) element;
                current = element;
            } else if (current instanceof IExtContainer) {
                
                ((IExtContainer) current).addItem(element);
                element.parent = current;
                current = element;
            } else if (current != null) {
                throw new RuntimeException("Tentando adicionar um nó a um outro que não pode conter nós");
            }
        }
        
        public void pop() {
            if (current == null) {
                throw new RuntimeException("Já passou da raiz da árvore de POJOs");
            }
            
            // Popping the root moves to its parent field, which put never assigns. When that field
            // is null, finished() becomes true.
            current = current.parent;
        }
        
        public void separate() {
            // do nothing
        }
        
        public LayoutConfig getRoot() {
            return root;
        }
        
        public boolean finished() {
            return current == null;
        }
    }
    
    /**
     * One tree per formatter instance, and it is never reset, so an instance builds a single page.
     */
    private PojoTree pojos = new PojoTree();
    private IExtAttributes _extAttr;
    
    @Override
    public void startComponente(IFormattable formattable, Descriptor descriptor) {
        IExtAttributes extAttr = createExtAttributes(descriptor);
        logger.info(FINE, "Utilizando IExtAttributes implementado em " + extAttr.getClass().getName() + " para componente " + formattable.getClass().getName());
        // If createPOJO throws, nothing is pushed, so the tree is left as it was.
        pojos.put(extAttr.createPOJO((Componente) formattable));
    }
    
    @Override
    public void endComponente(IFormattable formattable, Descriptor descriptor) {
        logger.info(FINE, "Finalizando componente " + formattable.getClass().getName());
        pojos.pop();
    }
    
    @Override
    @Deprecated
    public void separateComponente(IFormattable last) {
        pojos.separate();
    }
    
    @Override
    public void errorComponente(IFormattable componente, String mensagem) {
    }
    
    @Override
    public void startLayout(Layout layout, Descriptor descriptor) {
        // A null config is not pushed. endLayout uses the same getXType test, so it pops only
        // layouts that were actually pushed.
        LayoutConfig cfg = getExtAttributes(descriptor).createLayoutPOJO(layout);
        if (cfg != null) {
            pojos.put(cfg);
        } else {
            logger.info(FINE, "PULANDO LAYOUT PARA " + layout.getComponenteNome() + " - " + layout.getId());
        }
    }
    
    @Override
    public void endLayout(Layout layout, Descriptor descriptor) {
        if (getExtAttributes(descriptor).getXType(layout, descriptor.getComponentes()) != null) {
            logger.info(FINE, "Finalizando Layout");
            pojos.pop();
        }
        
        // Checked after every endLayout. It becomes true once the root has been popped, and only
        // then is the page rendered. The wrapper must be an IPageWrapper, or the cast throws
        // ClassCastException.
        if (pojos.finished()) {
            TextOutputStream out = getTextOutputStream();
            final IPageWrapper pagew = (IPageWrapper) getPaginaWrapper();
            final LayoutConfig main = pojos.getRoot();
            
            logger.info(FINE, "Definindo bloco main como [" + main.xtype + "] " + main.getClass().getName());
            
            pagew.setMainLayoutBlock(main);
            pagew.renderStart(descriptor, out);
            pagew.renderEnd(descriptor, out);
        }
    }
    
    @Override
    @Deprecated
    public void separateLayout(Layout lastLayout) {
        pojos.separate();
    }
    
    @Override
    public IExtAttributes createExtAttributes(Descriptor descriptor) {
        // Builds a new instance on each call. getExtAttributes caches the first one.
        return ApplicationDescription.staticCreateExtAttributes(descriptor);
    }
    
    public IExtAttributes getExtAttributes(Descriptor descriptor) {
        if (_extAttr == null) {
            _extAttr = createExtAttributes(descriptor);
        }
        return _extAttr;
    }
}
