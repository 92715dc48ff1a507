package techne.control.description.parameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import techne.StrLib;
import techne.control.description.DescriptionInput;
import techne.control.impl.Manager;
import techne.wrapper.IClientReference;

/**
 * Encapsula os parâmetros passados pelo cliente.
 * 
 */
public abstract class DescriptionParameters extends DescriptionParametersBase {    
    protected Map<String,String[]> parameterMap;
    
    public DescriptionParameters() {
        super(null);
    }
    
    public DescriptionParameters(DescriptionInput input) {
        super(input);
        if (this instanceof GridPanelFieldParameters == false)
            parameterMap = input.getParameterMap();
    }
    
    public Object[] getClientParameters(String prefix, int count, boolean selectAllAllowed) {
        List<String[]> list = new ArrayList<String[]>();
        for (int i = 0; i < count; i++) {
            String parameterName = prefix + i;
            final String[] parameter = 
                (parameterMap.containsKey(parameterName)) ? parameterMap.get(parameterName) : new String[1];
                if (parameter[0] == null) {
                    if (selectAllAllowed) {
                        parameter[0] = "\u0001\u0002"; // marcador interno de "todos"
                    }
                    else {
                        parameter[0] = "";
                    }
                }
                list.add(parameter);
        }
        return list.toArray();
    }
    
   public Object[] getClientParameters(String prefix, int count, boolean [] isArray ) 
   {
   
        List<Object> listTodosParametros = new ArrayList<Object>();
        String[] aparameter = null;
        for( int i = 0; i < count ; i ++)
        {        
            aparameter = parameterMap.get( prefix + i  );

            if( isArray[i] )
            {
                if( aparameter != null )
                    listTodosParametros.add( aparameter );
                else
                    listTodosParametros.add( new String[0] );                        
            }
            else
            {
                if( aparameter != null  )
                    listTodosParametros.add(aparameter[0]);     
                else
                    listTodosParametros.add( "\u0001\u0002" );                               
            }
        }
        return listTodosParametros.toArray();
    }


    
    /**
     * Retorna uma lista de parâmetros bidimensional referente aos 
     * parâmetros enviados pela página no caso de parâmetros de múltipla 
     * seleção de valores.
     * Cada linha i é formada pelos parâmetros de nome [prefix][j]_[i], 
     * com j = {0..count-1}. A leitura termina na primeira linha sem o 
     * parâmetro de j=0; a ausência de um parâmetro em j>0 é erro.
     * Valores vazios são fornecidos como null.
     */
   
    public List<String[]> getClientParametersBidimensional(String prefix, int count)
    {
    	List<String[]> list = new ArrayList<String[]>();
    	
        for (int i = 0; true; i++)
        {
            List<String> listValues = new ArrayList<String>();
            for (int j = 0; j < count; j++)
            {
                String[] aparameter = parameterMap.get(prefix + j + "_" + i);
                if (aparameter == null)
                {           
                    /* aceita null em j=0 para terminar a leitura dos parâmetros, 
                     * mas se aparecer em outras posições, lança exceção.
                     */
                                           
                    if (j > 0)
                    {
                        throw new IllegalStateException("Opção (Todos) não permitida.");
                    }
                    else                        
                    {
                        return list;                        
                    }
                }
                final String parameter = aparameter[0];
                if (parameter != null)
                {
                    if (parameter.length() == 0)
                    {                                   
                        listValues.add(null);
                    }
                    else
                    {
                        listValues.add(parameter);
                    }                                   
                }
                else                    
                {
                    listValues.add(null);
                }
            }
            list.add(listValues.toArray(new String[0]));

           
            if (count == 0)
        	{
        		return list;
        	}
        }                
    }
    
   
    
    public Map<String,Map<Integer,String>> getChildrenParameters() {
        return getChildrenParameters(parameterMap);
    }
       
    /**
     * Agrupa os parâmetros de nome "@[nome]:[índice]" por nome e índice.
     * Cada parâmetro deve ter exatamente um valor.
     */
    public static Map<String,Map<Integer,String>> getChildrenParameters(
    	Map<String,String[]> parameterMap)
    {
        final Map<String,Map<Integer,String>> 
        	map = new TreeMap<String,Map<Integer,String>>();
       
        for(String k : parameterMap.keySet())
        {
            if (!(k.startsWith("@")))
            {
                continue;
            }
           
            int colon = k.indexOf(':');
           
            if (colon < 0)
            {
            	continue;
            }

            final String key = k.substring(1, colon);
       
            if (key.length() == 0)
            {
            	continue;
            }
 
            final String sIndex = k.substring(colon + 1);
            int index;                     
            try
            {
                index = Integer.parseInt(sIndex);
            }
            catch(NumberFormatException e)
            {
            	continue;
            }

            final String[] values = parameterMap.get(k);
            
            if (values.length != 1)
            {
                throw new IllegalStateException();
            }
           
            final String value = values[0];
            final Map<Integer,String> mapChild;
           
            if (map.containsKey(key))
            {
                mapChild = map.get(key);
            }
            else
            {               
                mapChild = new TreeMap<Integer,String>();
                map.put(key, mapChild);
            }           
            mapChild.put(index, value);           
        }
        return map;
    }
    
    /**
     * Trunca uma matriz de Strings conforme os fields.
     */
    
    public static String[] truncValues(Manager.Field[] fields, String[] values) {
    	final int len = values.length;
        if (fields.length != len)
            throw new IllegalArgumentException();
        String result[] = new String[len];
        for (int i = 0; i < len; i++)
        {
            result[i] = StrLib.trunc(
                values[i], fields[i].getMaxLength());
        }
        return result;
    }

    
    public static String[] truncValues(IClientReference[] clientReferences, String[] values)
    {
        final Object[] result = DescriptionParameters.truncValues(clientReferences, (Object[])values);
        final int count = result.length;
        final String[] sresult = new String[count];
        System.arraycopy(result, 0, sresult, 0, count);
        return sresult;
    }

    /**
     * Trunca uma matriz de objetos String ou String[] conforme os 
     * clientReferences
     */
    
     public static Object[] truncValues(IClientReference[] clientReferences, Object[] values)
     {
    	 final int count = clientReferences.length;
         if (values.length != count)
         {
             throw new IllegalArgumentException();
         }         
         final Object[] result = new Object[count];
         
         for (int i = 0; i < count; i++)
         {
        	 final int maxLength = clientReferences[i].getMaxLength();
             
             if (values[i] instanceof String)
             {
            	 result[i] = StrLib.trunc((String)values[i], maxLength);
             }
             else if (values[i] instanceof String[])
             {
            	 result[i] = StrLib.trunc(((String[])values[i]), maxLength);
             }
             else
             {
            	 throw new UnsupportedOperationException();
             }             
         }       
         return result;
     }     
}
