/*
 * Runs a batch of delete, update and insert calls on reflected DAO methods. The constructor parses
 * up to three method signatures and resolves each against the POJO class from the
 * ClassDescription, or through the map-based lookup when there is none. createRequestParameters
 * hands the parsers, resolved methods and field settings to BatchObjectParameters, which supplies
 * the grouped records. handleRequest opens a transaction on the application's bean container and
 * calls batch, which processes deletes, then updates paired with their originals, then inserts,
 * and stops at the first failing record. Once a transaction has begun, it goes to commitOrRollback
 * whether batch succeeded or returned an error.
 */
package techne.control.description;

import java.lang.reflect.Method;
import java.util.Iterator;

import org.springframework.transaction.TransactionStatus;

import techne.ClassLib;
import techne.IBeanContainer;
import techne.RetVal;
import techne.TechneException;
import techne.control.description.parameter.BatchObjectParameters;
import techne.control.description.parameter.IBatchIUDParameters;
import techne.control.description.response.BatchError;
import techne.control.description.response.QueryableBatchIUDResponse;
import techne.control.impl.Manager;
import techne.data.description.ApplicationDescription;
import techne.data.description.ClassDescription;

public class BatchIUDObjectDescription extends ControlJsonDescription<IBatchIUDParameters> implements
		IBatchIUDDescription {
	private String applicationName;
	private FieldsWrapper fieldsWrapper;
	private String[] valueProviderFields;
	private boolean invariantInputFormat;
	private ClassDescription classDescription;

	private MethodSignatureParser insertMethod = null;
	private MethodSignatureParser updateMethod = null;
	private MethodSignatureParser deleteMethod = null;
	private Method methodi;
	private Method methodu;
	private Method methodd;

	public BatchIUDObjectDescription(String applicationName, ClassDescription classDescription,
			String insertMethod, String updateMethod, String deleteMethod, Manager.Field[] fields,
			String[] valueProviderFields, boolean invariantInputFormat, boolean invariantOutputFormat) {

		this.applicationName = applicationName;
		this.classDescription = classDescription;
		this.fieldsWrapper = new QueryObjectDescription.ObjectFieldsWrapper(fields, invariantOutputFormat);
		// A null array becomes an empty one, so BatchObjectParameters never receives null here.
		this.valueProviderFields = valueProviderFields != null ? valueProviderFields : new String[0];
		this.invariantInputFormat = invariantInputFormat;

		Class<?> pojoClass = null;
		if (classDescription != null)
			pojoClass = classDescription.getPojoClass();

		// A null or blank signature leaves both the parser and the Method null, and batch then
		// skips every record of that operation without reporting it.
		if (insertMethod != null && insertMethod.trim().length() > 0) {
			this.insertMethod = new MethodSignatureParser(applicationName, insertMethod);

			// Signatures must have empty parentheses because the argument types are chosen here:
			// the POJO class, or whatever findMapMethod resolves.
			if (this.insertMethod.getParameterTypes().length > 0)
				throw new IllegalStateException
						("O método de inserção deve estar no formato classe.metodo()");

			if (pojoClass == null)
				this.methodi = this.insertMethod.findMapMethod();
			else
				this.methodi = this.insertMethod.findMethod(pojoClass);
		}

		if (updateMethod != null && updateMethod.trim().length() > 0) {
			this.updateMethod = new MethodSignatureParser(applicationName, updateMethod);

			if (this.updateMethod.getParameterTypes().length > 0)
				throw new IllegalStateException
						("O método de atualização deve estar no formato classe.metodo()");

			if (pojoClass == null)
				this.methodu = this.updateMethod.findMapMethod();
			else {
				// prefer the (current, proposed) signature, fall back to (proposed)
				try {
					// Any RuntimeException from the two-argument lookup triggers the fallback, so
					// if neither signature exists, the one-argument lookup's exception escapes the
					// constructor.
					this.methodu = this.updateMethod.findMethod(pojoClass, pojoClass);
				} catch (RuntimeException e) {
					this.methodu = this.updateMethod.findMethod(pojoClass);
				}
			}
		}

		if (deleteMethod != null && deleteMethod.trim().length() > 0) {
			this.deleteMethod = new MethodSignatureParser(applicationName, deleteMethod);

			if (this.deleteMethod.getParameterTypes().length > 0)
				throw new IllegalStateException
						("O método de remoção deve estar no formato classe.metodo()");

			if (pojoClass == null)
				this.methodd = this.deleteMethod.findMapMethod();
			else
				this.methodd = this.deleteMethod.findMethod(pojoClass);
		}
	}

	@Override
	public IBatchIUDParameters createRequestParameters(DescriptionInput input) {
		// Both the parsers and the resolved Methods are passed so that parameter parsing uses the
		// same configuration as execution.
		return new BatchObjectParameters(input, this.classDescription, this.insertMethod,
				this.updateMethod, this.deleteMethod, this.methodi, this.methodu, this.methodd,
				this.fieldsWrapper, this.valueProviderFields, this.invariantInputFormat);
	}

	protected Object execInsert(Object proposed) {
		Object dao;
		try {
			// The bean is looked up again for every record, and a missing bean becomes a
			// TechneException so that batch reports its message rather than the generic text.
			dao = ClassLib.createBean(applicationName, insertMethod.getBeanName());
		} catch (IBeanContainer.BeanNotFoundException e) {
			throw new TechneException(insertMethod.getBeanName() + " não encontrado", e);
		}

		return ClassLib.invoke(methodi, dao, proposed);

	}

	protected Object execUpdate(Object proposed, Object current) {
		Object result;

		// The return type alone decides how the result is produced and which branch runs below.
		Class<?> updateReturnType = methodu.getReturnType();
		Object dao;
		try {
			dao = ClassLib.createBean(applicationName, updateMethod.getBeanName());
		} catch (IBeanContainer.BeanNotFoundException e) {
			throw new TechneException(updateMethod.getBeanName() + " não encontrado", e);
		}

		// A method returning the POJO class yields its own return value, and a void or RetVal
		// method yields the proposed object. Any other type throws, so with no ClassDescription
		// the update method must return void or RetVal.
		if (classDescription != null && updateReturnType == classDescription.getPojoClass()) {
			// With no current row, or a one-argument method, only the proposed object is passed.
			if (current != null && methodu.getParameterTypes().length > 1) {
				result = ClassLib.invoke(methodu, dao, current, proposed);
			} else {
				result = ClassLib.invoke(methodu, dao, proposed);
			}
		} else if (updateReturnType == void.class || updateReturnType == RetVal.class) {
			// Two arguments are passed only when a current row exists and the method takes more
			// than one parameter, in the order current then proposed.
			if (current != null && methodu.getParameterTypes().length > 1) {
				ClassLib.invoke(methodu, dao, current, proposed);
			} else {
				ClassLib.invoke(methodu, dao, proposed);
			}
			result = proposed;
		} else {
			throw new TechneException("O tipo devolvido pelo updateMethod não é suportado");
		}

		return result;
	}

	protected void execDelete(Object current) {
		Object dao;
		try {
			dao = ClassLib.createBean(applicationName, deleteMethod.getBeanName());
		} catch (IBeanContainer.BeanNotFoundException e) {
			throw new TechneException(deleteMethod.getBeanName() + " não encontrado", e);
		}

		ClassLib.invoke(methodd, dao, current);
	}

	@Override
	public QueryableBatchIUDResponse handleRequest(IBatchIUDParameters p) {

		// The cast holds only for parameters built by createRequestParameters.
		BatchObjectParameters parameters = (BatchObjectParameters) p;
		IBeanContainer beanContainer = null;
		TransactionStatus transactionStatus = null;
		try {
			BatchObjectParameters.BatchParams records = parameters.getParameters();

			beanContainer = ApplicationDescription.getApplication(applicationName)
					.getBeanContainer();
			// The transaction starts after the records are parsed, so a parsing failure leaves
			// transactionStatus null and finally skips commitOrRollback.
			transactionStatus = beanContainer.beginTransaction();

			return batch(records);
		} catch (TechneException e) {
			e.printStackTrace();
			return new QueryableBatchIUDResponse(new BatchError(e.getMessage()));
		} catch (Exception e) {
			e.printStackTrace();
			return new QueryableBatchIUDResponse(
					new BatchError("Erro ao tentar fazer as operações no banco."));
		} finally {
			if (beanContainer != null && transactionStatus != null) {
				beanContainer.commitOrRollback(transactionStatus);
			}
		}
	}

	private QueryableBatchIUDResponse returnError(String errorMessage, Object record,
			BatchObjectParameters.BatchParams records, String op) {
		BatchError error = new BatchError(errorMessage);
		// recordIndex maps a record object to its position in values. A record missing from it
		// produces an error with only the message and no per-record entry.
		if (records.recordIndex.get(record) != null) {
			int i = records.recordIndex.get(record);
			if ("I".equals(op)) {
				error.addInsertError(records.values.get(i), i);
			} else if ("U".equals(op)) {
				error.addUpdateError(records.values.get(i), i);
			} else if ("D".equals(op)) {
				error.addDeleteError(records.values.get(i), i);
			}
		}
		return new QueryableBatchIUDResponse(error);
	}

	private QueryableBatchIUDResponse batch(BatchObjectParameters.BatchParams records) {
		Object originalObject, newObject;
		
		// Deletes run first, then updates, then inserts. Each loop returns on the first failure,
		// so later records in the same or following groups are never attempted.
		for (Iterator<Object> i = records.delete.iterator(); i.hasNext();) {
			originalObject = i.next();
			if (methodd != null) {
				try {
					execDelete(originalObject);
				} catch (TechneException e) {
					return returnError(e.getMessage(), originalObject, records, "D");
				} catch (Exception e) {
					return returnError("Não foi possivel remover o(s) registro(s)", originalObject,
							records, "D");
				}
			}
		}

		// The i-th update is paired with the i-th original, so both lists must be built in the
		// same order. For example, update[2] receives original[2] as its current object.
		Iterator<Object> j = records.original.iterator();
		for (Iterator<Object> i = records.update.iterator(); i.hasNext();) {
			newObject = i.next();
			if (methodu != null) {
				try {
					execUpdate(newObject, j.next());
				} catch (TechneException e) {
					return returnError(e.getMessage(), newObject, records, "U");
				} catch (Exception e) {
					return returnError("Não foi possivel modificar o(s) registro(s)", newObject,
							records, "U");
				}
			}
		}

		for (Iterator<Object> i = records.insert.iterator(); i.hasNext();) {
			newObject = i.next();
			if (methodi != null) {
				try {
					execInsert(newObject);
				} catch (TechneException e) {
					return returnError(e.getMessage(), newObject, records, "I");
				} catch (Exception e) {
					return returnError("Não foi possivel inserir o(s) registro(s)", newObject,
							records, "I");
				}
			}
		}

		// Success is reported only when no record in any of the three groups threw.
		return new QueryableBatchIUDResponse(true);
	}

}
