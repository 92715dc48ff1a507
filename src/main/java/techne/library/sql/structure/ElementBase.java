/*
 * Base for tree nodes. It keeps the parent link and routes replace(newElement) and remove() to the
 * parent's versions that take the child. Nodes that hold children override those; the defaults
 * here throw UnsupportedOperationException.
 */
package techne.library.sql.structure;

public abstract class ElementBase implements IElement {

    private ElementBase pvParent = null;

    public IElement getParent() {
        return this.pvParent;
    }

    @Override
    public abstract IElement clone();

    /**
     * Delegates up the parent chain. A node with no parent answers null, so a non-null result must
     * come from an ancestor that overrides this method.
     */
    public IElement findRoot() {
        IElement parent = this.getParent();
        if (parent == null)
            return null;
        else
            return parent.findRoot();
    }

    public void walk(IWalk walkFunction) {
        walkFunction.exec(this);
    }

    public IElement replace(IElement oldElement, IElement newElement) {
        throw new UnsupportedOperationException();
    }

    /**
     * A node with no parent throws IllegalStateException, since there is no container to perform
     * the swap.
     */
    public IElement replace(IElement newElement) {
        IElement parent = this.getParent();
        if (parent == null)
            throw new IllegalStateException();
        else
            return parent.replace(this, newElement);
    }

    public IElement remove(IElement childElement) {
        throw new UnsupportedOperationException();
    }

    public IElement remove() {
        IElement parent = this.getParent();
        if (parent == null)
            throw new IllegalStateException();
        else
            return parent.remove(this);
    }

    /**
     * Parents set and clear this link in their setters and collections; the cast requires an
     * ElementBase or null.
     */
    protected void setParent(IElement parent) {
        this.pvParent = (ElementBase)parent;
    }

}
