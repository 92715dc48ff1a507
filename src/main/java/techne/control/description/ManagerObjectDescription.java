/*
 * Runs a manager's insert, update and delete by reflection on methods named by signature strings,
 * where records are either POJOs of the described class or, with no class description, maps. The
 * constructor resolves each named method once through a MethodSignatureParser, and
 * createRequestParameters hands the resolved methods to each ManagerObjectParameters. Each
 * operation logs the request, refuses with a message when its method name was blank, and begins a
 * transaction on the application's bean container. It then creates the DAO bean the parser names,
 * invokes the method through the exec helpers, and always ends the transaction in finally. The
 * response carries a record rendered through viewFieldsWrapper and a message built by
 * FormPanelDescription.getMensagem.
 */
package techne.control.description;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;
import org.springframework.transaction.TransactionStatus;

import techne.ClassLib;
import techne.IBeanContainer;
import techne.IDataMap;
import techne.ObjectWriter;
import techne.RetVal;
import techne.TechneException;
import techne.control.description.parameter.ManagerObjectParameters;
import techne.control.description.response.IManagerDescriptionResponse;
import techne.control.description.response.ManagerDescriptionResponse;
import techne.control.impl.Manager;
import techne.data.description.ApplicationDescription;
import techne.data.description.ClassDescription;
import techne.security.RequestInfo;

public class ManagerObjectDescription extends ManagerDescriptionBase<ManagerObjectParameters>
{
	/**
	 * The three request logs are written at info level tagged with this marker, so logging
	 * configuration can route or filter them by marker.
	 */
	private static final Marker FINER = MarkerFactory.getMarker("FINER");
	private String mensagem;
	private String applicationName;
	private String paramMensagem;
	private String successMessage;
	/**
	 * Handed unchanged to every ManagerObjectParameters; the constructor does not read it.
	 */
	private Manager.Field[] valueProviderFields;
	/**
	 * Describes the fields of the record sent back in insert and update responses, while
	 * fieldsWrapper is handed to the parameters for reading the request.
	 */
	private FieldsWrapper viewFieldsWrapper;
	private FieldsWrapper fieldsWrapper;
	private boolean invariantInputFormat;

	private ClassDescription classDescription;

	/**
	 * A parser is non-null exactly when its method name was non-blank; insert, update and delete
	 * test it to refuse the operation, and the exec helpers take the DAO bean name from it on
	 * every call.
	 */
	private MethodSignatureParser insertMethodSignatureParser;
	private MethodSignatureParser updateMethodSignatureParser;
	private MethodSignatureParser deleteMethodSignatureParser;

	/**
	 * Resolved once in the constructor; an operation whose method is null skips the invocation and
	 * the transaction.
	 */
	private Method methodInsert;
	private Method methodUpdate;
	private Method methodDelete;

	public ManagerObjectDescription(String applicationName, ClassDescription classDescription, String insertMethodName, String updateMethodName,
		String deleteMethodName, Manager.Field[] fields, Manager.Field[] viewFields, Manager.Field[] valueProviderFields, String paramMensagem, String successMessage,
		boolean invariantInputFormat, boolean invariantOutputFormat)
	{
		this.applicationName = applicationName;

		this.classDescription = classDescription;

		fieldsWrapper = new QueryObjectDescription.ObjectFieldsWrapper(fields, invariantOutputFormat);

		this.valueProviderFields = valueProviderFields;

		this.invariantInputFormat = invariantInputFormat;

		this.paramMensagem = paramMensagem;
		this.successMessage = successMessage;

		viewFieldsWrapper = new QueryObjectDescription.ObjectFieldsWrapper(viewFields, invariantOutputFormat);

		// A null pojoClass selects map-based lookup through findMapMethod; otherwise the method is
		// looked up with the POJO class as its argument type.
		Class<?> pojoClass = null;
		if (classDescription != null) pojoClass = classDescription.getPojoClass();

		if (insertMethodName != null && insertMethodName.trim().length() > 0)
		{
			insertMethodSignatureParser = new MethodSignatureParser(applicationName, insertMethodName);

			// The signature must use empty parentheses because the argument types come from
			// pojoClass here; a name with declared parameter types throws at construction.
			if (insertMethodSignatureParser.getParameterTypes().length > 0) throw new IllegalStateException("O método de inserção deve estar no formato classe.metodo()");

			if (pojoClass == null)
			{
				methodInsert = insertMethodSignatureParser.findMapMethod();
			}
			else
			{
				methodInsert = insertMethodSignatureParser.findMethod(pojoClass);
			}
		}

		if (updateMethodName != null && updateMethodName.trim().length() > 0)
		{
			updateMethodSignatureParser = new MethodSignatureParser(applicationName, updateMethodName);

			if (updateMethodSignatureParser.getParameterTypes().length > 0) throw new IllegalStateException("O método de atualização deve estar no formato classe.metodo()");

			if (pojoClass == null)
			{
				methodUpdate = updateMethodSignatureParser.findMapMethod();
			}
			else
			{
				// The two-argument (POJO, POJO) signature is tried first. If that lookup throws,
				// the one-argument form is used. At call time, execUpdate passes the original object
				// only when one is present and the resolved method takes two arguments.
				try
				{
					methodUpdate = updateMethodSignatureParser.findMethod(pojoClass, pojoClass);
				}
				catch (RuntimeException e)
				{
					methodUpdate = updateMethodSignatureParser.findMethod(pojoClass);
				}
			}
		}

		if (deleteMethodName != null && deleteMethodName.trim().length() > 0)
		{
			deleteMethodSignatureParser = new MethodSignatureParser(applicationName, deleteMethodName);

			if (deleteMethodSignatureParser.getParameterTypes().length > 0) throw new IllegalStateException("O método de remoção deve estar no formato classe.metodo()");

			if (pojoClass == null)
			{
				methodDelete = deleteMethodSignatureParser.findMapMethod();
			}
			else
			{
				methodDelete = deleteMethodSignatureParser.findMethod(pojoClass);
			}
		}
	}

	@Override
	public ManagerObjectParameters createRequestParameters(DescriptionInput input)
	{
		int queryValueProviderCount = -1;
		return new ManagerObjectParameters(input, valueProviderFields, queryValueProviderCount, classDescription, methodInsert, methodUpdate, methodDelete, fieldsWrapper, invariantInputFormat);
	}

	@Override
	public final IManagerDescriptionResponse insert(ManagerObjectParameters parameters)
	{
		// LinkedHashMap keeps the keys in insertion order in the written log, session first. The
		// log is written before the permission check, so refused requests are logged too.
		Map<String, Object> log = new LinkedHashMap<>();
		log.put("session", RequestInfo.get().getSessionId());
		log.put("newValues", parameters.getPValues());
		LoggerFactory.getLogger(ManagerObjectDescription.class.getName()).info(FINER, ObjectWriter.toString(log));

		if (insertMethodSignatureParser == null) return new ManagerDescriptionResponse("Cadastramento não permitido");

		Object newObject = parameters.getProposed();
		Object result = null;
		String mensagem = null;

		// When no insert method resolved, no transaction is opened and the response echoes the
		// proposed object with a null message.
		if (methodInsert != null)
		{

			IBeanContainer beanContainer = ApplicationDescription.getApplication(applicationName).getBeanContainer();

			// Declared outside the try so the finally block can end the transaction on every path,
			// including the early return from the catch.
			TransactionStatus transactionStatus = null;

			try
			{

				transactionStatus = beanContainer.beginTransaction();

				result = execInsert(newObject);

				mensagem = FormPanelDescription.getMensagem(result, paramMensagem, successMessage);

			}
			catch (TechneException e)
			{

				String message = e.getMessage();

				return new ManagerDescriptionResponse(message != null ? message : "Ocorreu um erro no cadastramento do registro");

			}
			finally
			{

				beanContainer.commitOrRollback(transactionStatus);

			}

		}

		Class<?> insertReturnType;
		if (methodInsert != null)
			insertReturnType = methodInsert.getReturnType();
		else insertReturnType = void.class;

		// The record returned depends on the insert method's return type. For POJO class Foo, a
		// method returning Foo sends its result, even when that result is null. A method returning
		// an IDataMap instance sends that map. A void or RetVal method sends the proposed object.
		Object record;
		if (classDescription != null && insertReturnType == classDescription.getPojoClass())
		{
			record = result;
		}
		else if (result != null && IDataMap.class.isAssignableFrom(result.getClass()))
		{
			record = result;
		}
		else
		{
			record = newObject;
		}

		return new ManagerDescriptionResponse(record, viewFieldsWrapper, mensagem);
	}

	@Override
	public final IManagerDescriptionResponse update(ManagerObjectParameters parameters)
	{
		String[] originals = parameters.getOValues();
		String[] values = parameters.getPValues();

		Map<String, Object> log = new LinkedHashMap<>();
		log.put("session", RequestInfo.get().getSessionId());
		log.put("originals", originals);
		log.put("values", values);
		LoggerFactory.getLogger(ManagerObjectDescription.class.getName()).info(FINER, ObjectWriter.toString(log));

		// A null parser means no update method name was configured, so the update is refused with
		// a fixed message.
		if (updateMethodSignatureParser == null) return new ManagerDescriptionResponse("Alteração não permitida");

		Object originalObject = parameters.getOriginal();
		Object newObject = parameters.getProposed();
		String mensagem = null;
		Object result = null;

		if (methodUpdate != null)
		{

			IBeanContainer beanContainer = ApplicationDescription.getApplication(applicationName).getBeanContainer();

			TransactionStatus transactionStatus = null;

			try
			{

				transactionStatus = beanContainer.beginTransaction();

				// The original object from the request is passed along so execUpdate can call a
				// two-argument (original, proposed) method.
				result = execUpdate(newObject, originalObject);

				mensagem = FormPanelDescription.getMensagem(result, paramMensagem, successMessage);

			}
			catch (TechneException e)
			{

				String message = e.getMessage();

				return new ManagerDescriptionResponse(message != null ? message : "Ocorreu um erro na alteração do registro");

			}
			finally
			{

				beanContainer.commitOrRollback(transactionStatus);

			}

		}
		else
		{
			result = newObject;
		}

		return new ManagerDescriptionResponse(result, viewFieldsWrapper, mensagem);
	}

	@Override
	public final IManagerDescriptionResponse delete(ManagerObjectParameters parameters)
	{
		String[] originalValues = parameters.getPValues();

		Map<String, Object> log = new LinkedHashMap<>();
		log.put("session", RequestInfo.get().getSessionId());
		log.put("originalValues", originalValues);
		LoggerFactory.getLogger(ManagerObjectDescription.class.getName()).info(FINER, ObjectWriter.toString(log));

		if (deleteMethodSignatureParser == null) return new ManagerDescriptionResponse("Remoção não permitida");

		// The original object built from the request is what the delete method receives.
		Object originalObject = parameters.getOriginal();

		if (methodDelete != null)
		{

			IBeanContainer beanContainer = ApplicationDescription.getApplication(applicationName).getBeanContainer();

			TransactionStatus transactionStatus = null;

			try
			{

				transactionStatus = beanContainer.beginTransaction();

				// The delete result is used only to build the message; the response itself carries
				// no record.
				mensagem = FormPanelDescription.getMensagem(execDelete(originalObject), paramMensagem, successMessage);

			}
			catch (TechneException e)
			{

				String message = e.getMessage();

				return new ManagerDescriptionResponse(message != null ? message : "Ocorreu um erro na exclusão do registro");

			}
			finally
			{

				beanContainer.commitOrRollback(transactionStatus);

			}

		}

		// The same empty response is returned on success and when no delete method resolved.
		return new ManagerDescriptionResponse();
	}

	/**
	 * A new DAO bean is obtained per call by the parser's bean name, and a missing bean surfaces
	 * as an unchecked RuntimeException rather than a TechneException.
	 */
	protected Object execInsert(Object proposed)
	{

		Object dao;

		try
		{

			dao = ClassLib.createBean(applicationName, insertMethodSignatureParser.getBeanName());

		}
		catch (IBeanContainer.BeanNotFoundException e)
		{

			throw new RuntimeException(e);

		}

		return ClassLib.invoke(methodInsert, dao, proposed);
	}

	/**
	 * A POJO return type returns the method's result. Otherwise the return type must be void,
	 * RetVal or IDataMap, and only an IDataMap result is returned; for the rest, proposed is
	 * returned. A non-null current is passed as (current, proposed) when the method takes two
	 * arguments; otherwise only (proposed) is passed.
	 */
	protected Object execUpdate(Object proposed, Object current)
	{

		Class<?> updateReturnType = methodUpdate.getReturnType();

		boolean isDataMap = false;

		// isAssignableFrom also accepts subtypes of IDataMap, so any IDataMap implementation
		// counts as a map result.
		if (IDataMap.class.isAssignableFrom(updateReturnType)) isDataMap = true;

		Object dao;

		try
		{

			dao = ClassLib.createBean(applicationName, updateMethodSignatureParser.getBeanName());

		}
		catch (IBeanContainer.BeanNotFoundException e)
		{

			throw new RuntimeException(e);

		}

		Object result;

		// The return type must be exactly the POJO class; a subclass return type falls into the
		// checked branch below and is rejected.
		if (classDescription != null && updateReturnType == classDescription.getPojoClass())
		{

			if (current != null && methodUpdate.getParameterTypes().length == 2)
			{
				System.out.println(current.hashCode());
				result = ClassLib.invoke(methodUpdate, dao, current, proposed);
			}
			else
				result = ClassLib.invoke(methodUpdate, dao, proposed);

		}
		else
		{

			// For example, a method returning String throws here after the bean is created but
			// before it is invoked.
			if (updateReturnType != void.class && updateReturnType != RetVal.class && !isDataMap)
				throw new IllegalStateException("O tipo devolvido pelo updateMethod não é suportado");

			Object r = null;

			if (current != null && methodUpdate.getParameterTypes().length == 2)
				r = ClassLib.invoke(methodUpdate, dao, current, proposed);
			else
				r = ClassLib.invoke(methodUpdate, dao, proposed);

			// For void and RetVal methods the method result is dropped and the proposed object
			// stands for the updated record.
			result = isDataMap ? r : proposed;

		}

		return result;
	}

	/**
	 * Receives the original object and returns the method result unchanged, which delete uses only
	 * for its message.
	 */
	protected Object execDelete(Object current)
	{

		Object dao;

		try
		{

			dao = ClassLib.createBean(applicationName, deleteMethodSignatureParser.getBeanName());

		}
		catch (IBeanContainer.BeanNotFoundException e)
		{

			throw new RuntimeException(e);

		}

		return ClassLib.invoke(methodDelete, dao, current);
	}
}
