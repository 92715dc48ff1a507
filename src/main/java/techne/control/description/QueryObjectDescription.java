/*
 * Runs a bean method chosen by reflection (the fill method) and turns the records it returns into
 * a page of description rows. The constructors resolve that Method once through findFillMethod and
 * check its return type against allowMany and the pojo class. fill opens a transaction from the
 * application's bean container and calls query, which calls execQuery. It then reduces the result
 * to a record collection plus a total and prepares the byte[] fields: Lob bytes go to temp files
 * when a blob field exists and are nulled otherwise. Rows are built with ObjectFieldsWrapper, the
 * saved byte arrays are put back, and the transaction ends in a finally block.
 */
package techne.control.description;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import techne.ClassLib;
import techne.Globals;
import techne.IBeanContainer;
import techne.ObjectWriter;
import techne.StrLib;
import techne.TechneException;
import techne.UUIDFilenameGen;
import techne.control.description.parameter.IQueryDescriptionParameters;
import techne.control.description.parameter.QueryObjectDescriptionParameters;
import techne.control.description.response.QueryDescriptionResponse;
import techne.control.impl.Manager;
import techne.data.description.ApplicationDescription;
import techne.data.description.ClassDescription;
import techne.layout.ComponenteTree;
import techne.security.RequestInfo;
import techne.wrapper.IClientReference;
import techne.wrapper.PageParameterIdentifierWrapper;
import techne.wrapper.ReferenceInfo;

public class QueryObjectDescription extends QueryDescriptionBase {
   
	private static final Logger LOGGER = LoggerFactory.getLogger(QueryObjectDescription.class.getName());
	
    private ClassDescription classDescription;
    /**
     * Parsed fill-method signature. It supplies the bean name used by execQuery and the parameter
     * types used to resolve method.
     */
    private MethodSignatureParser fillMethod;
    private ReferenceInfo referenceInfo;
    /**
     * Request references that set the parameter count and decide, in createRequestParameters,
     * whether select-all is allowed.
     */
    protected IClientReference[] clientReferences;
    /**
     * Resolved fill method. It stays null when the parser is null, has no bean name or finds no
     * match, and query then returns an empty list.
     */
    private Method method;
    
	//***************************************************************************************
	//																		CONSTRUÇÃO
	//***************************************************************************************

    public QueryObjectDescription(String applicationName, 
								  ClassDescription classDescription,
								  MethodSignatureParser parser,
								  ReferenceInfo referenceInfo,
								  IClientReference[] paramMayhaps,
								  int pageSize,
								  Manager.Field[] fields,
								  boolean allowMany,
								  boolean invariantOutputFormat
								  ) {
    	// The wrapper reads each row value by evaluating the field name as an expression on the
    	// record.
    	super(applicationName, pageSize, allowMany, new ObjectFieldsWrapper(fields, invariantOutputFormat));
        this.fillMethod = parser;
        this.clientReferences = paramMayhaps;
        init(classDescription, parser, referenceInfo, allowMany);
    }
    
    public QueryObjectDescription(String applicationName,
								  ClassDescription classDescription,
								  String fillMethod,
								  ReferenceInfo referenceInfo,
								  IClientReference[] paramMayhaps,
								  int pageSize,
								  Manager.Field[] fields,
								  boolean allowMany,
								  boolean invariantOutputFormat
								  ) {
    	super(applicationName, pageSize, allowMany, new ObjectFieldsWrapper(fields, invariantOutputFormat));
    	// The signature string is parsed together with the application name, then handled exactly
    	// like a ready-made parser.
    	this.fillMethod = new MethodSignatureParser(applicationName, fillMethod);
        this.clientReferences = paramMayhaps;
	    init(classDescription, this.fillMethod, referenceInfo, allowMany);
	}

	private void init(ClassDescription classDescription,
					  MethodSignatureParser parser,
					  ReferenceInfo referenceInfo,
					  boolean allowMany) {
		this.classDescription = classDescription;
    	
        // Without a bean name no method is looked up, so the return-type checks below are skipped.
        if (parser != null && parser.getBeanName() != null) {
    		this.method = findFillMethod(parser);
    		if (this.method != null) {
	        	Class<?> returnType = this.method.getReturnType();
	        	if (allowMany) {
	        		// With allowMany the method must return a Collection or an IPartialList; any
	        		// other type fails here at construction instead of later in fill.
	        		if (!(Collection.class.isAssignableFrom(returnType) || IPartialList.class.isAssignableFrom(returnType))) {
	        			throw new IllegalStateException("O tipo devolvido pelo m\u00e9todo informado na propriedade fillMethod n\u00e3o \u00e9 suportado");
	        		}
	        	} else {
	        		// Tratar IPartialList
			    	if (classDescription != null) {
				    	Class<?> pojoClass = classDescription.getPojoClass();
				    	// For a single record the return type must equal the pojo class exactly,
				    	// so a subclass or interface return type is rejected; the check is skipped
				    	// when classDescription is null.
				    	if (!returnType.equals(pojoClass)) {
				    		throw new IllegalStateException("O tipo devolvido pelo m\u00e9todo informado na propriedade fillMethod n\u00e3o \u00e9 suportado");
				    	}
			    	}
	        	}
        	}

        }

        // An empty ReferenceInfo is put in place of null, so getReferenceInfo and the request
        // parameters never get null.
        this.referenceInfo = referenceInfo != null ? referenceInfo : new ReferenceInfo(new ArrayList<>());
	}

	@Override
	public QueryObjectDescriptionParameters createRequestParameters(DescriptionInput input) {
		boolean allowSelectAll = true;
		if (clientReferences != null && clientReferences.length > 0) {
		    for (IClientReference reference : clientReferences) {
		    	// Select-all is turned off if any reference's text ends with ".checked" or the
		    	// reference is a page parameter; for example the references [filter, grid.checked]
		    	// give false.
		    	if (reference.toString().endsWith(".checked") || (reference instanceof PageParameterIdentifierWrapper)) {
		        	allowSelectAll = false;
		    	}
		    }
		}
		return new QueryObjectDescriptionParameters(input, method, fillMethod, referenceInfo, clientReferences,
													getFieldsWrapper(), getPageSize(), allowSelectAll);
	}

    /**
     * Procura um método que recebe QueryAttributes como último parâmetro e, se não encontrar, devolve o
     * método que não recebe.
     */
    public static Method findFillMethod(MethodSignatureParser parser) {
    	// QueryAttributes is passed as a type to ignore, so overloads that add it as a trailing
    	// parameter can be found as well; electFillMethod expects such candidates.
    	Class<?>[] ignoreTypes = new Class<?>[]{QueryAttributes.class};
		Class<?>[] types = parser.getParameterTypes();
		Method[] methods = parser.findMethod(types, ignoreTypes);
		// The count is the number of parsed parameters, so a QueryAttributes overload shows up
		// with count + 1 parameters.
		return electFillMethod(methods, types.length);
    }
    
	/**
     * Elege o método mais adequado para execução.
     * Requisitos:
     * <ul>
     * <li>O mesmo número de parâmetros
     * <li>Um método com parâmetros que casam com parameteros informados, mas não recebe QueryAttributes como parâmetro.
     * 	<ul>
     * 		<li>devolve um único método sobrecarregado que casa.</li>
     * 		<li>Lança erro caso haja mais de um método que casa sem QueryAttributes</li>
     * 	</ul>
     * </li>
     * <li>Um método com parâmetros que casam com parametros informados e um QueryAttributes
     * 	<ul>
     * 		<li>devolve o primeiro método sobrecarregado que casa.</li>
     * 	</ul>
     * </li>
     * </ul>
     * @param methods um array de métodos encontrados com o número de parâmetros correto.
     * @param count o número de parâmetros do método.
     */
    private static Method electFillMethod(Method[] methods, int count) {
    	// Candidates with one extra parameter that is not QueryAttributes; semQA holds the single
    	// candidate with exactly count parameters.
    	ArrayList<Method> comQA = new ArrayList<>();
    	Method semQA = null;
    	// Procurar baseando-se no número de parâmetros.
    	for(Method m : methods) {
    		Class<?>[] types = m.getParameterTypes();
    		if (types.length == count) {
        		// A second exact-arity candidate throws, but only if no QueryAttributes overload
        		// was returned earlier in the array order.
        		if (semQA != null) {
        			throw new RuntimeException();
        		}
    			semQA = m;
    		} else if (types.length == count + 1) {
    			// An overload whose extra last parameter is QueryAttributes wins at once; for
    			// count 2, f(A,B) and f(A,B,QueryAttributes) give the second.
    			if(types[count] == QueryAttributes.class) {
    				return m;
    			}
    			comQA.add(m);
    		}
    	}
    	// Any other count + 1 candidate is preferred over the exact match; if nothing matches,
    	// null is returned.
    	if (comQA.size() > 0) {
    		return comQA.get(0);
    	}
    	return semQA;
    	
    }

	@Override
	public int getParameterCount(ComponenteTree componentes) {
		if (clientReferences!=null) {
			return clientReferences.length;
		} else {
			return 0;
		}
	}
	
	//***************************************************************************************
	//																		EXECUÇÃO
	//***************************************************************************************

    @Transactional(propagation=Propagation.REQUIRED)
    @Override
    public final QueryDescriptionResponse fill(IQueryDescriptionParameters parameters) {
		Map<String, Object> log = new LinkedHashMap<>();
		// Logs only the session id, at debug level, before the query runs.
		log.put("session", RequestInfo.get().getSessionId());
    	LOGGER.debug(ObjectWriter.toString(log));
    	// ! Manter o bloco
	    IBeanContainer beanContainer = 
	    		ApplicationDescription.
	    		getApplication(getApplication()).
	    		getBeanContainer();
    	// Declared before the try so the finally block can hand it to commitOrRollback whether the
    	// body returns or throws.
    	TransactionStatus transactionStatus = null;
    	try {
	        transactionStatus = beanContainer.beginTransaction();
			Object result = query(parameters);
			
	        Collection<?> records;
	        int total;
	        // IPartialList is tested first so that total is the full count reported by the list,
	        // not just the size of the page it holds.
	        if (result instanceof IPartialList) {
	        	IPartialList<?> fillResult = ((IPartialList<?>)result);
	        	records = fillResult;
	        	total = fillResult.getTotal();
	        } else if (result instanceof Collection) {
	        	records = (Collection<?>)result;
				total = records.size();
	        } else {
	        	throw new IllegalStateException("O tipo devolvido pelo m\u00e9todo informado na propriedade fillMethod n\u00e3o \u00e9 suportado");
	        }

	        // Byte arrays are copied out before the steps below change the records, so they can be
	        // put back once the rows are built.
	        List<byte[]> savedImages = saveImageData(records);
	        
    		boolean mustCreateTempFiles = hasBlobControl();
    		// With a blob control, Lob bytes are written to temp files and replaced by the file
    		// name; otherwise Lob fields are set to null so the rows carry no image data.
    		if (mustCreateTempFiles) {
    			createImageTempFiles(records);
    		} else {
    			eraseImageData(records);
    		}
			// Rows are built from the changed records, which is why the restore has to come after
			// this line.
			List<Object[]> list = getFieldsWrapper().insertDescriptions(records);
			QueryDescriptionResponse queryDescriptionResponse = new QueryDescriptionResponse(total, list, getFieldsWrapper().isInvariantOutputFormat());
			
			// Restoring depends on walking the same records and declared fields in the same order
			// as saveImageData, one list entry per byte[] field.
			restoreImageData(records, savedImages);
			
			return queryDescriptionResponse;
        
    	} finally {
	    	beanContainer.commitOrRollback(transactionStatus);
    	}
    }

	@Override
	public Object[] queryById(String[] requestParameters, String rowId) {
		throw new UnsupportedOperationException("Opera\u00e7\u00e3o n\u00e3o implementada!");
	}

	@Override
	public Object[] query(Connection cn,
						  Object[] queryParameters,
						  String rowId,
						  Manager.Field[] fields) {
		throw new UnsupportedOperationException("Opera\u00e7\u00e3o n\u00e3o implementada!");
	}

	/**
	 * Verifica se algum dos campos é de controle blob
	 */
	private boolean hasBlobControl() {
	    Manager.Field[] fields = 
	    		getFieldsWrapper().getFields();
	    for(Manager.Field field : fields) {
			// The comparison ignores case and stops at the first matching field.
			if("blob".equalsIgnoreCase(field.getControleDataType())) {
				return true;
			}
	    }
		return false;
	}

	/**
	 * Restaura os dados de imagem nos registros que sofreram backup.
	 */
	private void restoreImageData(Collection<?> records, List<byte[]> savedImages) {
		// The index runs across all records, not per record; each byte[] field takes the next
		// saved entry, including saved nulls.
		int i = 0;
		for(Object record : records) {
			Field[] fields = record.getClass().getDeclaredFields();
			for(Field field : fields) {
				// Matches fields by the simple type name "byte[]" and only fields declared on the
				// record's own class, not inherited ones.
				if(field.getType().getSimpleName().equals("byte[]")) {
					String fieldName = field.getName();
					String setterName = "set"+StrLib.upperFirstChar(fieldName);
					// The empty array only provides the byte[] class for the setter lookup.
					byte[] b = new byte[0];
					Class<?>[] params = new Class[1];
			    	params[0] = b.getClass();
					try {
						Method setterMethod = record.getClass().getMethod(setterName, params);
						Object[] args = new Object[1];
						args[0] = savedImages.get(i);
						i++;
				    	ClassLib.invoke(setterMethod, record, args);			
					} catch (SecurityException | NoSuchMethodException e) {
						e.printStackTrace();
						throw new TechneException(e);
					}
					
				}
			}
		}
	}

	/**
	 * Salva as imagens numa lista.
	 */
	private List<byte[]> saveImageData(Collection<?> records) {
		// One entry is added for every byte[] field of every record, in iteration order, even when
		// the getter returns null.
		List<byte[]> result = new ArrayList<>();
		for(Object record : records) {
			Field[] fields = record.getClass().getDeclaredFields();
			for(Field field : fields) {
				if(field.getType().getSimpleName().equals("byte[]")) {
					String fieldName = field.getName();
					String getterName = "get"+StrLib.upperFirstChar(fieldName);
					Class<?>[] params = new Class[0];
					try {
						Method getterMethod = record.getClass().getMethod(getterName, params);
						Object[] args = new Object[0];
						byte[] value = (byte[])ClassLib.invoke(getterMethod, record, args);
						result.add(value);						
					} catch (SecurityException | NoSuchMethodException e) {
						e.printStackTrace();
						throw new TechneException(e);
					}
					
				}
			}
		}
		return result;
	}

	private void eraseImageData(Collection<?> records) {
		for(Object record : records) {
			Field[] fields = record.getClass().getDeclaredFields();
			for(Field field : fields) {
				if(field.getType().getSimpleName().equals("byte[]")) {
					Annotation[] annotations = field.getAnnotations();
					boolean isLob = false;
					for(Annotation annotation : annotations) {
						// A field counts as Lob when any annotation's text contains the
						// javax.persistence Lob name; byte[] fields without it are left as they
						// are.
						if(annotation.toString().contains("@javax.persistence.Lob")) {
							isLob = true;
						}
					}
					if(isLob) {				
						try {
							String fieldName = field.getName();
							String setterName = "set"+StrLib.upperFirstChar(fieldName);
							byte[] value = new byte[0];
							Class<?>[] params = new Class[1];
							params[0] = value.getClass();
							Method setterMethod = record.getClass().getMethod(setterName, params);
							Object[] args = new Object[1];
							// The setter is called with null, so the Lob value is dropped from the
							// record until restoreImageData sets it again.
							args[0] = null;
							ClassLib.invoke(setterMethod, record, args);			
						} catch (IllegalArgumentException | SecurityException | NoSuchMethodException e) {
							e.printStackTrace();
							throw new TechneException(e);
						}
					}
				}
			}
		}
		
	}

	/**
	 * Cria arquivos temporários para os campos de imagens (blob) e altera o valor para o nome do arquivo.
	 */
	@SuppressWarnings("unchecked")
	private void createImageTempFiles(Collection<?> records) {
		Map<String, Object> m;
		for(Object record : records) {
			// Objects are handled through their declared Lob byte[] fields; Map records take the
			// other branch, where every byte[] value is written out without any Lob check.
			if (record instanceof Map == false) {
				Field[] fields = record.getClass().getDeclaredFields();
				for(Field field : fields) {
					if(field.getType().getSimpleName().equals("byte[]")) {
						Annotation[] annotations = field.getAnnotations();
						boolean isLob = false;
						for(Annotation annotation : annotations) {
							if(annotation.toString().contains("@javax.persistence.Lob")) {
								isLob = true;
							}
						}
						if(isLob) {				
							try {
								String fieldName = field.getName();
								String getterName = "get"+StrLib.upperFirstChar(fieldName);
								Class<?>[] params = new Class[0];
								Method getterMethod = record.getClass().getMethod(getterName, params);
								Object[] args = new Object[0];
								byte[] value = (byte[])ClassLib.invoke(getterMethod, record, args);
								if (value != null) {
									FileOutputStream out = null;
									try {
									    UUIDFilenameGen filenamePattern = new UUIDFilenameGen();
									    String uuid = filenamePattern.getFilenamePattern();
										// The %s becomes File.separator, giving TEMPDIR, a
										// separator, then img_<uuid>.img.
										String fileName = 
												String.format(
														Globals.TEMPDIR+"%simg_"+uuid+".img"
														, File.separator);
										out = new FileOutputStream(fileName);
										for(byte b : value) {
											out.write(b);
										}
										String setterName = "set"+StrLib.upperFirstChar(fieldName);
										params = new Class[1];
										// Only the short name, without the directory, is stored in
										// the field, encoded as bytes with the platform default
										// charset.
										String shortFileName = "img_"+uuid+".img";
										byte[] newValue = shortFileName.getBytes();
										params[0] = newValue.getClass();
										Method setterMethod = record.getClass().getMethod(setterName, params);
										args = new Object[1];
										args[0] = newValue;
										ClassLib.invoke(setterMethod, record, args);			
									} catch (IOException e) {
										e.printStackTrace();
										throw new TechneException(e);
									} finally {
										if (out != null) {
											try {
												out.close();
											} catch (IOException e) {
												e.printStackTrace();
												throw new TechneException(e);
											}
										}
									}
								}
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
								throw new TechneException(e);
							} catch (SecurityException e) {
								e.printStackTrace();
								throw new TechneException(e);
							} catch (NoSuchMethodException e) {
								e.printStackTrace();
								throw new TechneException(e);
							}
						}
					}
				}
			} else {
				m = (Map<String, Object>)record;
				for (String key : m.keySet()) {
					Object value = m.get(key);
					if(value instanceof byte[]) {				
						FileOutputStream out = null;
						try {
						    UUIDFilenameGen filenamePattern = new UUIDFilenameGen();
						    String uuid = filenamePattern.getFilenamePattern();
							// This branch builds the directory from Globals.getTempDir() rather
							// than the TEMPDIR constant used for objects.
							String fileName = 
									String.format(
											Globals.getTempDir()+"%simg_"+uuid+".img"
											, File.separator);
							out = new FileOutputStream(fileName);
							for(byte b : (byte[])(byte[])value) {
								out.write(b);
							}
							String shortFileName = "img_"+uuid+".img";
							byte[] newValue = shortFileName.getBytes();
							// The key already exists, so its value is replaced by the bytes of the
							// short file name.
							m.put(key, newValue);
						} catch (IOException e) {
							e.printStackTrace();
							throw new TechneException(e);
						} finally {
							if (out != null) {
								try {
									out.close();
								} catch (IOException e) {
									e.printStackTrace();
									throw new TechneException(e);
								}
							}
						}
					}
				}
			}
		}
		
	}

	/**
	 * Chama a query de banco e devolve uma lista de registros (objetos)
	 */
	protected List<?> query(IQueryDescriptionParameters parameters) {
		// No resolved method means no bean call and an empty record list.
		if (method == null) {
			return new ArrayList<>();
		}
	    Object[] typedParameters = parameters.getParameterValues();
		Object result = execQuery(typedParameters);
        if (result instanceof Collection) {
        	// A Collection that is not a List is copied into an ArrayList; any null record then
        	// fails the whole query.
        	List<?> list = result instanceof List ? (List<?>)result : new ArrayList<Object>((Collection<?>)result);
	        for(Object rec : list) {
	        	if (rec == null) {
	        		throw new RuntimeException("Um dos registros devolvidos \u00e9 null");
	        	}
	        }
			return list;
		} else {
			List<Object> list = new ArrayList<>();
			// A single Map result is accepted when there is no class description or when the pojo
			// class is itself a Map type.
			if (result instanceof Map) {
				if (classDescription != null) {
					if(!Map.class.isAssignableFrom(classDescription.getPojoClass())) {
						throw new RuntimeException(String.format(
								"O m\u00e9todo n\u00e3o devolve o pojoClassName informado: '%s'",
								classDescription.getPojoClass().getName()));
					} else {
						list.add(result);
					}
				} else {
					list.add(result);
				}
			} else {
				// Other single results must have a class identical to the pojo class; a null
				// result gives an empty list.
				if (result != null && classDescription == null) {
					throw new RuntimeException("classDescription null");
				}
				if (result != null && classDescription.getPojoClass() != result.getClass()) {
					throw new RuntimeException(String.format(
							"O m\u00e9todo devolve um tipo diferente do informado na propriedade pojoClassName: %s",
							classDescription.getPojoClass().getName()));
				} else {
					if (result != null) {
						list.add(result);
					}
				}
			}
			return list;
		}
	}

    /**
     * Executa o método fillMethod no bean informado.
     */
    protected Object execQuery(Object ...parameters) {
    	LOGGER.debug(String.format("Chamando %s.%s...", fillMethod.getBeanName(), ClassLib.getMethodSignature(method)));
        Object dao;
        try {
            // The bean is created by name on every call, and a missing bean becomes an unchecked
            // RuntimeException.
            dao = ClassLib.createBean(getApplication(), fillMethod.getBeanName());
        } catch (IBeanContainer.BeanNotFoundException e) {
            throw new RuntimeException(e);
        }
        // The parameter array is passed as the method's argument list.
        return ClassLib.invoke(method, dao, parameters);
    }
    
    
    
	//***************************************************************************************
	//																			ACESSOR
	//***************************************************************************************

	public MethodSignatureParser getFillMethod() {
		return fillMethod;
	}

	public ReferenceInfo getReferenceInfo() {
		return referenceInfo;
	}
	
	public IClientReference[] getClientReferences(ComponenteTree componentes) {
		return clientReferences;
	}

	public Method getMethod() {
		return method;
	}

	//***************************************************************************************
	//													CLASSE INTERNA ObjectFieldsWrapper
	//***************************************************************************************

	protected static class ObjectFieldsWrapper extends FieldsWrapper {

		public ObjectFieldsWrapper(Manager.Field[] fields, boolean invariantOutputFormat) {
			super(new ArrayField(fields), invariantOutputFormat);
		}

		@Override
		protected Object getValue(Manager.Field field, Object rec) {
			// Static fields are shown as an empty string, named fields are read by evaluating the
			// name on the record, and fields with no name give null.
			if (field.isStaticField()) {
				return "";
			} else if (field.getFieldName() != null) {
				return new ClassLib.TechneEL().getValor(rec, field.getFieldName());
			} else {
				return null;
			}
		}
		
	}
	
}
