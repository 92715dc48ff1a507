/*
 * Thin wrapper over a Stack of elements. peek returns null on an empty stack instead of throwing,
 * while pop still throws EmptyStackException.
 */
package techne.library.sql.structure;

import java.util.Stack;

public class ElementStack {

    private Stack<IElement> stack;

    public ElementStack() {
        super();
        this.stack = new Stack<IElement>();
    }

    public void push(IElement element) {
        this.stack.push(element);
    }

    public IElement pop() {
        return this.stack.pop();
    }

    public IElement peek() {
        if (this.stack.size() == 0)
            return null;
        else
            return this.stack.peek();
    }

    public int getCount() {
        return this.stack.size();
    }
}
