/*
 * Supplies the event-handling controller for a given descriptor.
 */
package techne.control.description;

public interface IHasEvent {
    public Controller getEventHandler(Descriptor descriptor);
}
