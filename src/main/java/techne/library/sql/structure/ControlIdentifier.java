/*
 * Reference identifier with '#' as its delimiter, optionally created with the control name as its
 * id.
 */
package techne.library.sql.structure;

public class ControlIdentifier extends ReferenceIdentifier {

    public static final char DELIMITER = '#';

    public ControlIdentifier() {
        super(DELIMITER);
    }

    public ControlIdentifier(String controlName) {
        this();
        this.setId(controlName);
    }
}
