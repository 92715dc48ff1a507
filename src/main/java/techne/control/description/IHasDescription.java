/*
 * Builds the control description for a given descriptor.
 */
package techne.control.description;

public interface IHasDescription {
    public ControlDescription createDescription(Descriptor descriptor);
}
