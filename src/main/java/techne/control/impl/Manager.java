package techne.control.impl;

import java.util.ArrayList;
import java.util.List;

import techne.StrLib;
import techne.control.description.Descriptor;
import techne.library.Predicate;
import techne.library.TechneCollections;

/**
 * Classes para armazenamento dos fields (metadados) da query de um Manager.
 * 
 */
public class Manager
{

    /**
     * Armazena informacoes de um field utilizado por um Manager.
     * 
     */
    public static class Field
    {
        /**
		 * Obtem o target do field, adicionado a chamada pre-calculate (normalmente um parametro).
		 * 
		 * @return o target do field.
		 */
		public String getFieldTarget()
		{
			return fieldTarget;
		}
		
        /**
		 * Obtem o nome do field.
		 * 
		 * @return o nome do field.
		 */
		public String getFieldName()
		{
			return fieldName;
		}
		
        /**
		 * Obtem o nome do componente de origem do field.
		 * 
		 * @return o nome do componente de origem do field.
		 */
		public String getComponentName()
		{
			return componentName;
		}
		
        /**
		 * Obtem o tipo de dado definido para o control.
		 * 
		 * @return o tipo de dado definido para o control.
		 */
		public String getControleDataType()
		{
			return dataType;
		}

        /**
		 * Obtem o tamanho máximo do dado do control em caracteres; menor ou igual a zero se o limite não for aplicavel.
		 * 
		 * @return tamanho máximo do dado do control em caracteres; menor ou igual a zero se o limite não for aplicavel.
		 */
		public int getMaxLength()
		{
			return maxLength;
		}
		
		/**
		 * Null when the field has no pre-calculate target; converters and filters then fall back
		 * to fieldName or skip the field.
		 */
		private String fieldTarget;
        private String fieldName;
        private String componentName;
        private String dataType;
        private int maxLength;

        /**
         * Static fields are left out of getColumnNames and getFieldTargets, so they never count as
         * database columns or pre-get parameters.
         */
        private boolean staticField = false;

        public boolean isStaticField()
        {
            return staticField;
        }

        public void setStaticField(boolean value)
        {
            this.staticField = value;
        }

        /**
         * Inicializa um novo objeto <code>Field</code>, usado como referencia aos fields de uma query em um Manager.
         * 
         * @param componentName
         *        nome do componente fonte do field.
         * @param fieldName
         *        nome do field.
         * @see #Field(String, String, int)
         * @see #Field(String, String, String, String)
         */
        public Field(String componentName, String fieldName)
        {
            // A maxLength of zero means no length limit applies.
            this(componentName, fieldName, 0);
        }
        
        /**
         * Inicializa um novo objeto <code>Field</code>, usado como referencia aos fields de uma query em um Manager.
         * 
         * @param componentName nome do componente fonte do field.
         * @param fieldName nome do field.
         * @param maxLength tamanho máximo do dado do field em caracteres; menor ou igual a zero se o limite não for aplicavel.
         * @see #Field(String, String)
         * @see #Field(String, String, String, String)
         */
        public Field(String componentName, String fieldName, int maxLength)
        {
            this(componentName, fieldName, maxLength, null, null);
        }

        /**
         * Inicializa um novo objeto <code>Field</code>, usado como referencia aos fields de uma query em um Manager.
         * 
         * @param componentName
         *        nome do componente fonte do field.
         * @param fieldName
         *        nome do field.
         * @param maxLength
         *        tamanho máximo do dado do field em caracteres.
         * @param fieldTarget
         *        target do field, a ser usado em uma chamada pre-calculate olhando o valor do field.
         * @see #Field(String, String, String, String)
         */
        public Field(String componentName, String fieldName, int maxLength, String fieldTarget)
        {
            this(componentName, fieldName, maxLength, fieldTarget, null);
        }

        /**
         * Inicializa um novo objeto <code>Field</code>, usado como referencia aos fields de uma query em um Manager.
         * 
         * @param componentName
         *        nome do componente fonte do field.
         * @param fieldName
         *        nome do field.
         * @param fieldTarget
         *        target do field, a ser usado em uma chamada pre-calculate olhando o valor do field.
         * @param dataType
         *        nome do tipo de dado.
         * @see #Field(String, String, int, String, String)
         */
        public Field(String componentName, String fieldName, String fieldTarget, String dataType)
        {
            this(componentName, fieldName, 0, fieldTarget, dataType);
        }

        /**
         * Inicializa um novo objeto <code>Field</code>, usado como referencia aos fields de uma query em um Manager.
         * 
         * @param componentName nome do componente fonte do field.
         * @param fieldName nome do field.
         * @param maxLength maximo de caracteres (se zero, sem limite / não se aplica).
         * @param fieldTarget
         *        target do field, a ser usado em uma chamada pre-calculate olhando o valor do field.
         * @param dataType
         *        nome do tipo de dado.
         * @see #Field(String, String, String, String)
         */
        public Field(String componentName, String fieldName, int maxLength, String fieldTarget, String dataType)
        {
            this.fieldName = fieldName;
            this.componentName = componentName;
            this.fieldTarget = fieldTarget;
            this.dataType = dataType;
            this.maxLength = maxLength;
        }

        /**
         * Localiza um field por nome do componente em uma coleção.
         * 
         * @param fields
         *        coleção dos fields.
         * @param controleNome
         *        nome do componente desejado.
         * @return o field, se existente; <code>null</code> c.c.
         */
        public static Field find(Field[] fields, String controleNome)
        {
            // controleNome must not be null. Fields with a null componentName never match, and the
            // first match wins.
            for (Field f : fields)
            {
                if (controleNome.equals(f.componentName))
                    return f;
            }
            return null;
        }

        /**
         * Localiza um campo por nome em uma coleção de fields.
         * 
         * @param fields
         *        coleção dos fields.
         * @param fieldName
         *        nome do field desejado.
         * @return o campo, se existente; <code>null</code> c.c.
         */
        public static Field findByFieldName(Field[] fields, String fieldName)
        {
            // fieldName must not be null. The comparison is case-sensitive and returns the first
            // match.
            for (Field f : fields)
            {
                if (fieldName.equals(f.fieldName))
                    return f;
            }
            return null;
        }

        /**
         * Obtem os nomes das colunas constantes em uma coleção de fields.
         * 
         * @param fields
         *        coleção dos fields.
         * @return a coleção de nomes das colunas (isto é, os campos vindos efetivamente do banco de dados).
         */
        public static String[] getColumnNames(Field[] fields)
        {
            List<String> columnNames = new ArrayList<String>(fields.length);
            for (Field f : fields)
            {
                if (!f.isStaticField())
                    columnNames.add(f.fieldName);
            }
            return columnNames.toArray(new String[columnNames.size()]);
        }

        /**
         * Obtem os parametros (fieldTargets) para pre-get de uma coleção de fields.
         * 
         * @param fields
         *        coleção de fields.
         * @return os parâmetros para pre-get.
         */
        public static String[] getFieldTargets(Field[] fields)
        {
            List<String> parameters = new ArrayList<String>(fields.length);
            for (Field f : fields)
            {
                // A field is skipped when it is static or has no target, so the result can be
                // shorter than fields.
                if (!f.isStaticField() && f.fieldTarget != null)
                    parameters.add(f.fieldTarget);
            }
            return (String[]) parameters.toArray(new String[parameters.size()]);
        }
        
        /**
         * Verifica se a coleção de fields possui campos duplicados. Caso algum campo estiver duplicado
         * lança uma RuntimeException com o nome dos campos duplicados.
         * 
         * @param fields
         *        coleção de fields.
         */
        public static void checkForDuplicatedFields(Field[] fields)
        {
        	// An array of zero or one field can never hold duplicates and never throws.
        	if (fields.length > 1)
        	{
        		List<String> fieldNameList = new ArrayList<String>();
        		List<String> camposDuplicados = new ArrayList<String>();
        		
        		for (Field f : fields)
        		{
        			// Fields with a null name are ignored. Names are compared case-sensitively,
        			// and each duplicated name is reported once, however many times it repeats.
        			if (f.getFieldName() != null)
        			{
        				if (!fieldNameList.contains(f.getFieldName()))
        					fieldNameList.add(f.getFieldName());
        				else if (!camposDuplicados.contains(f.getFieldName()))
        					camposDuplicados.add(f.getFieldName());
        			}
        		}
        		
        		if (camposDuplicados.size() > 0)
        		{
        			StringBuffer errorMsg = new StringBuffer("Campos duplicados não são permitidos. ");
        			if (camposDuplicados.size() == 1)
        			{
        				errorMsg.append("O campo \"");
        				errorMsg.append(camposDuplicados.get(0));
        				errorMsg.append("\" está duplicado.");
        			}
        			else if (camposDuplicados.size() == 2)
        			{
        				errorMsg.append("Os campos \"");
        				errorMsg.append(camposDuplicados.get(0));
        				errorMsg.append("\" e \"");
        				errorMsg.append(camposDuplicados.get(1));
        				errorMsg.append("\" estão duplicados.");
        			}
        			else
        			{
        				// With three or more names, the loop stops before the last two so they can
        				// be joined with "e". For example, duplicates a, b, c give "Os campos
        				// \"a\", \"b\" e \"c\" estão duplicados."
        				errorMsg.append("Os campos \"");
        				int i = 0;
        				for (i=0; i < camposDuplicados.size()-2; i++)
        				{
        					errorMsg.append(camposDuplicados.get(i));
        					errorMsg.append("\", \"");
        				}
        				errorMsg.append(camposDuplicados.get(i));
        				errorMsg.append("\" e \"");
        				errorMsg.append(camposDuplicados.get(i + 1));
        				errorMsg.append("\" estão duplicados.");
        			}
        			throw new RuntimeException(errorMsg.toString());
        		}
        	}
        }

        public static String[] getFieldTargetNames(Field[] fields)
        {
            // Each field maps to its target, or to its name when the target is null.
            return TechneCollections.convert(fields, String.class, new Manager.Field.FieldTargetConverter());
        }

        /**
         * Obtem somente os fields que possuem source para preencher um valor. Este metodo ignora todos os campos que
         * não devem ser preenchidos por um calculate.
         * 
         * @param fields
         *        coleção de fields.
         * @param forceFieldTarget
         *        se true, desconsidera o nome do field na analise e so utiliza o fieldTarget; se false, analisa o
         *        fieldTarget e o fieldName.
         * @return array de fields com source.
         */
        public static Field[] getValueProviderFields(Field[] fields, boolean forceFieldTarget)
        {
            ArrayList<Field> list = new ArrayList<Field>();
            for (Field f : fields)
            {
                String field = f.getFieldTarget();
                // With forceFieldTarget false, a field without a target still counts when it has a
                // name. With true, only fields that have a target are kept.
                if (field == null && !forceFieldTarget)
                    field = f.getFieldName();
                if (field != null)
                    list.add(f);
            }
            return list.toArray(new Field[0]);
        }

        /**
         * Interface para classes que implementam um array de fields.
         * 
         */
        public interface IHasFields
        {
            /**
             * Obtem os fields deste objeto.
             * 
             * @param d
             *        descriptor a ser aplicado.
             * @return o array de fields deste objeto.
             */
            public abstract Field[] getFields(Descriptor d);
        }

        public static class FieldTargetConverter implements StrLib.ItemConverter<Field, String>
        {
            public String convert(Field f)
            {
                String fieldTarget = f.getFieldTarget();
                if (fieldTarget != null)
                    return fieldTarget;
                return f.getFieldName();
            }
        }

        /**
         * Predicate para um array de fields verificando se um item possui o mesmo field target.
         * 
         */
        public static class EqualsFieldTarget implements Predicate<Field>
        {
            private String fieldTarget;

            /**
             * fieldTarget must not be null, since apply calls equalsIgnoreCase on it. A field with
             * a null target never matches.
             */
            public EqualsFieldTarget(String fieldTarget)
            {
                this.fieldTarget = fieldTarget;
            }

            public boolean apply(Field f)
            {
                // The match is case-insensitive, so "Cod" matches "COD".
                return fieldTarget.equalsIgnoreCase(f.getFieldTarget());
            }
        }

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			if (fieldName != null)
				for (int i = 0; i < fieldName.length(); i++)
					result = prime * result
							+ Character.toLowerCase(Character.toUpperCase(fieldName.charAt(i)));
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Field other = (Field) obj;
			// Equality depends only on fieldName, compared case-insensitively.
			if (fieldName == null) {
				if (other.fieldName != null)
					return false;
			} else if (!fieldName.equalsIgnoreCase(other.fieldName))
				return false;
			return true;
		}
		
		public String toString()
		{
			return fieldName;
		}
    }
}
