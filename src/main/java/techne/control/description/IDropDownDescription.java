/*
 * Contract for a drop-down's options: the fields that carry the value and the displayed text,
 * whether an (All) option and a null option are added and with what label, and the option rows for
 * given list parameters.
 */
package techne.control.description;

import java.util.List;

import techne.control.description.parameter.ListDescriptionParametersBase;

public interface IDropDownDescription
{
    public static final String ALL_VALUE = "__ALL__";
    public static final String NULL_VALUE = null;
    public static final String ALL_DEFAULT_TEXT = "(Todos)";
    public static final String NULL_DEFAULT_TEXT = "(Não informado)";
    public static final String UNNAMED_COLUMN_PROPERTY_NAME = "_aux_";

    public boolean shouldAddAllOption();
    public String getAllText();
    public boolean shouldAddNullOption();
    public String getNullText();

    public String[] getFieldNames();
    public String getValueField();
    public String getDisplayField();
    
    public List<Object[]> getOptionsFor(ListDescriptionParametersBase listParams);
}
