/*
 * Gives a stored procedure's parameters as a list of ArgumentMetaData entries.
 */
package techne.data.description;

import java.util.List;

import techne.data.ArgumentMetaData;

/**
 * Descreve um procedimento armazenado
 */
public interface IDatabaseProcedureDescription	{
	List<ArgumentMetaData> getParameters();
}
