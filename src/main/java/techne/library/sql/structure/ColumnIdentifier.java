/*
 * Column reference with an optional table qualifier, printed as table.column. A part that contains
 * a space is wrapped in the identifier delimiters of the RootPointer returned by findRoot, or in
 * square brackets when findRoot returns null. Equality and hashCode ignore the case of both parts.
 */
package techne.library.sql.structure;

public class ColumnIdentifier extends Identifier {

    public static final char DEFAULT_IdentifierLeftDelimiter    = '[';       
    public static final char DEFAULT_IdentifierRightDelimiter   = ']';

    /**
     * Never null; an empty string means the column is unqualified, and toString then omits the
     * dot.
     */
    private String pvTable;

    public ColumnIdentifier(String column) {
        this("", column);
    }

    public ColumnIdentifier(String table, String column) {
        super(column);
        this.setTable(table);
    }

    @Override
    public IElement clone() {
        return new ColumnIdentifier(this.pvTable, this.getName());
    }

    public String getTable() {
        return this.pvTable;
    }

    public void setTable(String value) {
        if (value == null)
            throw new IllegalArgumentException();
        this.pvTable = value;
    }

    @Override
    public String toString() {
        // The root is looked up at most once and reused for the column part.
        RootPointer root = null;
        String table;
        // Only a space triggers wrapping. With no root found, table Order Items and column id
        // print as [Order Items].id.
        if (this.pvTable.indexOf(" ") < 0)
            table = this.pvTable;
        else {
            root = (RootPointer)this.findRoot();
            if (root == null)
                table = '[' + this.pvTable + ']';
            else
                table = root.getIdentifierLeftDelimiter() + this.pvTable + root.getIdentifierRightDelimiter();
        }
        String column = this.getName();
        if (column.indexOf(" ") >= 0) {
            if (root == null)
                root = (RootPointer)this.findRoot();
            if (root == null)
                column = '[' + column + ']';
            else
                column = root.getIdentifierLeftDelimiter() + column + root.getIdentifierRightDelimiter();
        }
        return (table.length() == 0 ? "" : table + ".") + column;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ColumnIdentifier) {
            ColumnIdentifier col = (ColumnIdentifier)obj;
            // Both parts compare ignoring case, so Orders.ID equals orders.id.
            return this.getTable().equalsIgnoreCase(col.getTable()) && this.getName().equalsIgnoreCase(col.getName());
        }
        else
            return false;
    }

    @Override
    public int hashCode() {
        // Both parts are lowercased to match the case-insensitive equals, so equal identifiers
        // share a hash.
        return 31 * this.getTable().toLowerCase().hashCode() + this.getName().toLowerCase().hashCode();
    }
}
