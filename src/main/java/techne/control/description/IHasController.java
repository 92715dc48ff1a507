/*
 * Supplies the controllers to run before and after, for a descriptor.
 */
package techne.control.description;

public interface IHasController {
    public Controller getControllerBefore(Descriptor descriptor);
    public Controller getControllerAfter(Descriptor descriptor);
}
