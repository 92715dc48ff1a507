/*
 * List of child elements, backed by an ArrayList, that keeps each element's parent link in step
 * with membership. add and set give the incoming element the collection's owning element as its
 * parent. remove and set clear the parent of the outgoing element. AbstractList builds the
 * remaining List methods on top of these overrides.
 */
package techne.library.sql.structure;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class ElementCollection extends AbstractList<IElement> {

    private ArrayList<IElement> list;
    private IElement pvParent;

    protected ElementCollection(IElement parentElement) {
        super();
        this.list = new ArrayList<IElement>();
        this.pvParent = parentElement;
    }

    @Override
    public void clear() {
        // Parent links are cleared before the elements are taken out of the list.
        for(Iterator<?> i = iterator(); i.hasNext();)
            ((ElementBase)i.next()).setParent(null);
        super.clear();
    }

    public IElement getParent() {
        return this.pvParent;
    }

    @Override
    public void add(int index, IElement element) {
        ((ElementBase)element).setParent(this.pvParent);
        this.list.add(index, element);
    }

    @Override
    public IElement get(int index) {
        return this.list.get(index);
    }

    @Override
    public IElement remove(int index) {
        IElement element = this.list.remove(index);
        ((ElementBase)element).setParent(null);
        return element;
    }

    @Override
    public IElement set(int index, IElement element) {
        // Reading the old element first makes an out-of-range index fail before any parent link
        // changes.
        IElement old = this.list.get(index);
        ((ElementBase)old).setParent(null);
        ((ElementBase)element).setParent(this.pvParent);
        return this.list.set(index, element);
    }

    @Override
    public int size() {
        return this.list.size();
    }

}
