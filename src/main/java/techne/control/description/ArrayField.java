/*
 * Holds an array of Manager.Field values given at construction and returns that same array
 * reference.
 */
package techne.control.description;

import techne.control.impl.Manager;

public class ArrayField {
    private Manager.Field[] fields;

    public ArrayField(Manager.Field[] fields) {
        this.fields = fields;
    }

    public Manager.Field[] getFields() {
        return fields;
    }
}
