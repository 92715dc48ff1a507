/*
 * Reference identifier with '$' as its delimiter, optionally created with the field name as its
 * id.
 */
package techne.library.sql.structure;

public class ColumnValueIdentifier extends ReferenceIdentifier {

    public static final char DELIMITER = '$';

    public ColumnValueIdentifier() {
        super(DELIMITER);
    }

    public ColumnValueIdentifier(String fieldName) {
        this();
        this.setId(fieldName);
    }

}
