/*
 * Presents a Java class's properties as the columns of a table description, delegating property
 * lookup and accessor methods to JavaClassDescription. The class name serves as both data table
 * and table name. The SQL-oriented members (main table, select, table renaming) throw
 * UnsupportedOperationException, so the inherited SQL builders that call getMainTable also throw.
 * Column objects are created lazily for each requested name and cached.
 */
package techne.data.description;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import techne.JavaClassDescription;

public class ClassDescription extends AbstractTableDescription	{
	private JavaClassDescription javaClassDescription;
	/**
	 * Flag for the whole description, separate from the per-property read-only flag that each
	 * column reports.
	 */
	private boolean readOnly;
	
	private ClassDescription()	{}
	
	public ClassDescription(String pojoClassName, boolean readOnly)	{
		this.javaClassDescription = new JavaClassDescription(pojoClassName);
		this.readOnly = readOnly;
	}

	/**
	 * Cache keyed by the exact name passed to getColumn, with no case folding.
	 */
	private Map<String, IColumnDescription> columnDescriptions = new HashMap<String, IColumnDescription>();
	
	@Override
	public String getDataTable() {
		return this.javaClassDescription.getPojoClass().getName();
	}

	@Override
	public String getTableName() {
		return this.javaClassDescription.getPojoClass().getName();
	}
	
	@Override
	public void setTableName(String tableName) {
		throw new UnsupportedOperationException();
	}
	
	public boolean isReadOnly()	{
		return this.readOnly;
	}
	
	@Override
	public String getMainTable() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getSqlSelect() {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public String[] getColumnNames() {
		return javaClassDescription.getPropertyNames();
	}
	
	public Class<?> getPojoClass() {
		return javaClassDescription.getPojoClass();
	}

	public Method getPojoGetMethod(String propertyName) {
		return javaClassDescription.getPojoGetMethod(propertyName);
	}

	public Method getPojoSetMethod(String propertyName) {
		return javaClassDescription.getPojoSetMethod(propertyName);
	}
	
	@Override
	public IColumnDescription getColumn(String columnName) {
		// An unknown property throws instead of returning null, so getColumns in the base class
		// fails on the first missing name rather than listing them all.
		final JavaClassDescription.PropertyDescription p = this.javaClassDescription.getProperty(columnName);
		if( p == null )
			throw new RuntimeException(String.format("Propriedade '%s.%s' não existente", 
					this.getTableName(), columnName));
		final ITypeDescription type = p.getType();
		if( ! columnDescriptions.containsKey(columnName) )
			columnDescriptions.put(columnName, new IColumnDescription()	{
				@Override
				public String getId() {
					return p.getId();
				}
				@Override
				public void setId(String id) {
					throw new UnsupportedOperationException();
				}
				@Override
				public String getName() {
					throw new UnsupportedOperationException();
				}
				@Override
				public void setName(String name) {
					throw new UnsupportedOperationException();
				}
				@Override
				public String getColumnCaption() {
					throw new UnsupportedOperationException();
				}
				@Override
				public void setColumnCaption(String columnCaption) {
					throw new UnsupportedOperationException();
				}
				@Override
				public ITypeDescription getType() {
					return type;
				}				
				@Override
				public boolean isReadOnly() {
					return p.isReadOnly();
				}
				@Override
				public boolean indexaTexto() {
					return false;
				}
				@Override
				public boolean isPrimaryKey() {
					return false;
				}
			});
		return columnDescriptions.get(columnName);
	}
	
	/**
	 * Shared instance made through the private constructor; it has no class description behind it,
	 * and readOnly is false.
	 */
	public static final ClassDescription NONE = new ClassDescription() {};

}
