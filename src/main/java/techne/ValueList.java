/*
 * Turns comma-separated argument text into typed ExpressionTerminal objects, and resolves
 * references and their SQL types when a statement is run. parseToEnd builds an instance around the
 * input and calls parse, which reads items one after another through pega using a shared cursor,
 * currentPosition. When an item opens a function, findFunctionIdentifierParameters finds the
 * matching ')' and calls parse again for the inner list. typeValue maps each matched item to a
 * terminal class through patternList and patternTypes, which must stay index-aligned. The static
 * helpers merge server values with client values, apply function wrappers and compute
 * java.sql.Types codes for each parameter.
 */
package techne;

import java.math.BigDecimal;
import java.sql.Types;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import techne.data.StoredProcedureExecuter;
import techne.functions.Function;
import techne.library.sql.structure.AlphaNumericIdentifier;
import techne.library.sql.structure.ColumnValueIdentifier;
import techne.library.sql.structure.ControlIdentifier;
import techne.library.sql.structure.DateTimeIdentifier;
import techne.library.sql.structure.ExpressionTerminal;
import techne.library.sql.structure.FunctionIdentifier;
import techne.library.sql.structure.NullIdentifier;
import techne.library.sql.structure.NumericIdentifier;
import techne.library.sql.structure.PageParameterIdentifier;
import techne.library.sql.structure.ReservedVariableIdentifier;
import techne.library.sql.structure.RoutineIdentifier;
import techne.library.sql.structure.SessionVariableIdentifier;
import techne.library.sql.structure.StringIdentifier;
import techne.library.sql.structure.UserInfoIdentifier;
import techne.wrapper.FunctionWrapper;
import techne.wrapper.IClientReference;
import techne.wrapper.IReference;
import techne.wrapper.IServerReference;
import techne.wrapper.NotInformedIdentifier;
import techne.wrapper.NotInformedIdentifierWrapper;
import techne.wrapper.ReferenceInfo;

/** 
 * Classe para a localização de valores entre caracteres especiais de
 * andamento de expressões, como '(', ')', ','.
 */
public final class ValueList {
	/**
	 * Matches a word followed by '(', e.g. "sum(". It comes first in oneofthemOrder so a function
	 * name is taken as a function start before the alphanumeric pattern can consume the bare name.
	 */
	public static final String PATTERN_BEGIN_FUNCTION = "\\w+\\(";
	
	public static ExpressionTerminal[] parseToEnd(String input) {
		return parseToEnd(input, false);
	}
	/**
	 * Fails unless only whitespace remains after the list. For "1, 2 x", parse stops after "2",
	 * and patternEnd cannot match " x", so a syntax error is thrown. An empty or blank input
	 * yields an empty array.
	 */
	public static ExpressionTerminal[] parseToEnd(String input, boolean allowNotInformedIdentifier) {
		if (input == null)
			throw new IllegalArgumentException();
		ValueList parser = new ValueList(input);
		ExpressionTerminal[] terminals = parser.parse(0, input.length(), allowNotInformedIdentifier);
		if (parser.pega(patternEnd.matcher(input), input.length()) == null)
			throw new RuntimeException(String.format("Erro de sintaxe: %s", input));
		return terminals;
	}
	
	/**
	 * Reads the items between posStart and posEnd, moving currentPosition forward. It returns an
	 * empty array when no item is found, and null only when the cursor already lies beyond posEnd.
	 * A nested call for function arguments resets the cursor, and the caller sets it again
	 * afterwards.
	 */
	public ExpressionTerminal[] parse(int posStart, int posEnd, boolean allowNotInformedIdentifier) {
		currentPosition = posStart;
		Matcher matcherStart = patternStart.matcher(input);
		Matcher matcherOneofthem = patternOneofthem.matcher(input);
		Matcher matcherSeparator = patternSeparator.matcher(input);
		String item;
		ExpressionTerminal titem;
		ArrayList<ExpressionTerminal> list = new ArrayList<ExpressionTerminal>();
		// patternStart matches zero or more spaces, so this fails only when the cursor is already
		// past posEnd.
		if (pega(matcherStart, posEnd) == null)
			return null;
		// ANY_PATTERN is an ordered alternation, so the first alternative that matches at the
		// cursor wins. For example, "10:30" is read as a time, not as the number 10, because
		// PATTERN_DATETIME is listed before PATTERN_NUMBER.
		if ((item = pega(matcherOneofthem, posEnd)) != null) {
			titem = typeValue(item);
			if (titem instanceof NotInformedIdentifier && !allowNotInformedIdentifier)
				throw new RuntimeException(String.format("Item 'não informado' não permitido: %s", input));
			if (titem instanceof FunctionIdentifier)
				findFunctionIdentifierParameters((FunctionIdentifier) titem, matcherOneofthem, allowNotInformedIdentifier);
			list.add(titem);
			while (pega(matcherSeparator, posEnd) != null) {
				if ((item = pega(matcherOneofthem, posEnd)) == null)
					throw new RuntimeException("Item " + (list.size()+1) + " da lista provavelmente com erro: " + input);
				titem = typeValue(item);
				if (titem instanceof NotInformedIdentifier && !allowNotInformedIdentifier)
					throw new RuntimeException(String.format("Item 'não informado' não permitido: %s", input));
				if (titem instanceof FunctionIdentifier)
					findFunctionIdentifierParameters((FunctionIdentifier) titem, matcherOneofthem, allowNotInformedIdentifier);
				list.add(titem);
			}
		}
		return list.toArray(new ExpressionTerminal[0]);
	}
	
	
	/**
	 * Finds the ')' that closes the function whose "name(" the matcher has just read, parses the
	 * text in between, and stores the result as the function's parameters. Example: for "f(1,
	 * 'a')" the scan starts at index 2, skips the quoted 'a' and stops at index 8, and parse(2, 8)
	 * returns the two terminals.
	 */
	private void findFunctionIdentifierParameters(FunctionIdentifier titem, Matcher matcher, boolean allowNotInformedIdentifier) {
		//procurar pelo fechamento correto
		int firstParIndex = matcher.end();
		int numOpenPars = 1, closeParIndex = 0;
		char delim = 0;
		// Any char in ALL_DELIMITERS opens a region in which parentheses are ignored until the
		// same char appears again, so "f('(')" closes at the last ')'.
		for (int j = firstParIndex; (j < input.length()) && numOpenPars > 0; j++) {
			char current = input.charAt(j);
			if (delim == 0) {
				//encontra caractere de delimitação
				for (char d: ALL_DELIMITERS)
					if (current == d) {
						delim = d;
						break;
					}
				if (current == '(') numOpenPars++;
				else if (current == ')' && --numOpenPars == 0) {
					closeParIndex = j;
					break;
				}
			} else {
				// Inside single quotes a backslash skips the next char, so an escaped \' does not
				// end the string.
				if (delim == '\'' && current == '\\')
					j++;
				else if (current == delim)
					delim = 0;
			}
		}
		// The input ended before the parentheses balanced, e.g. "f(1".
		if (numOpenPars > 0)
			throw new RuntimeException(String.format("Erro de sintaxe: %s", input));
		// For "f()" both indexes are 2, so the list is empty and the function gets no parameters.
		ExpressionTerminal[] arguments = parse(firstParIndex, closeParIndex, allowNotInformedIdentifier);
		// Anything other than whitespace left before ')' means an item could not be read, e.g.
		// "f(1 2)" leaves " 2".
		if (currentPosition < closeParIndex && input.substring(currentPosition, closeParIndex).trim().length() > 0)
			throw new RuntimeException(String.format("Erro de sintaxe: %s", input));
		titem.getParameters().addRange(arguments);
		// Moves the cursor past ')', because the nested parse left it at the end of the last
		// argument.
		currentPosition = closeParIndex + 1;
	}
	
	
	
	/**
	 * Tries the matcher anchored at the cursor. On success it moves the cursor to the match end
	 * and returns the matched text, otherwise it returns null. The region runs to the end of the
	 * input, and end limits only where the match may start.
	 */
	private String pega(Matcher matcher, int end) {
		matcher.region(currentPosition, input.length());
		if (matcher.lookingAt() && matcher.start() <= end) {
			currentPosition = matcher.end();
			return input.substring(matcher.start(), matcher.end());
		} else return null;
	}
	
	
    /**
     * Gives the terminal for one item by trying every pattern in patternList in order with a full
     * match. The first pattern that fits picks the class through patternTypes at the same index.
     * Text that no pattern fits raises IllegalStateException.
     */
    public static ExpressionTerminal typeValue(String value) {
        Matcher matcher;
        for (int i = 0; i < patternList.length; i++) {
            matcher = patternList[i].matcher(value);
            if (matcher.matches()) {
            	// Keeps the text before '(', so "sum(" becomes a function named "sum".
            	if (patternTypes[i] == FunctionIdentifier.class)
            		return new FunctionIdentifier(value.substring(0, value.indexOf('(')));
            	else if (patternTypes[i] == NullIdentifier.class)
            		return new NullIdentifier();
            	else if (patternTypes[i] == NotInformedIdentifier.class)
            		return new NotInformedIdentifier();
            	else if (patternTypes[i] == StringIdentifier.class)
                    return new StringIdentifier(value.substring(1, value.length()-1).replace("\\'", "'"));
            	else if (patternTypes[i] == DateTimeIdentifier.class) {
            		Date d = StrLib.parseInvariantDate(value);
            		// A date string that the regex accepts but StrLib cannot parse is reported as
            		// IllegalStateException.
            		if (d == null)
            			throw new IllegalStateException();
            		return new DateTimeIdentifier(d);
            	} else if (patternTypes[i] == NumericIdentifier.class) {
                    BigDecimal d;
                    try {
                        d = StrLib.parseInvariantNumber(value);
                    } catch (ParseException e) {
                        throw new IllegalStateException();
                    }
                    return new NumericIdentifier(d);
                } else if (patternTypes[i] == ControlIdentifier.class)
                    return new ControlIdentifier(value.substring(1, value.length()-1));
                else if (patternTypes[i] == PageParameterIdentifier.class)
                    return new PageParameterIdentifier(value.substring(1, value.length()-1));
                else if (patternTypes[i] == UserInfoIdentifier.class)
                	return new UserInfoIdentifier(value.substring(1, value.length()-1));
                else if (patternTypes[i] == ColumnValueIdentifier.class)
                	return new ColumnValueIdentifier(value.substring(1, value.length()-1));
                else if (patternTypes[i] == SessionVariableIdentifier.class)
                	return new SessionVariableIdentifier(value.substring(1, value.length()-1));
                else if (patternTypes[i] == ReservedVariableIdentifier.class) {
                	// Splits at the first '.', so "tree.code" gives "tree" and "code".
                	String firstWord = value.substring(0, value.indexOf('.'));
                	String secondWord = value.substring(value.indexOf('.') + 1);
                	return new ReservedVariableIdentifier(firstWord, secondWord);
                } else if (patternTypes[i] == AlphaNumericIdentifier.class)
                	return new AlphaNumericIdentifier(value);
                else if (patternTypes[i] == RoutineIdentifier.class)
                	return new RoutineIdentifier(value);
                else
                	throw new UnsupportedOperationException(String.format("Tipo de identificador não suportado: %s", patternTypes[i]));
            }
        }
        throw new IllegalStateException(String.format("Identificador não suportado: %s", value));
    }
    
    /**
     * Builds the argument values in reference order. A server reference gives its own value, and a
     * not-informed wrapper gives NOT_INFORMED. Each other client reference takes the next entry of
     * clientValues, in the order that getClientReferences returns them. Function wrappers then
     * replace index ranges of that list.
     */
    public static Object[] interpolate(ReferenceInfo referenceInfo, Object[] clientValues) {
        List<Object> values = new ArrayList<Object>();
        int clientIndex = 0;
        for (IReference methodArgument:referenceInfo.getReferences()) {
            if (methodArgument instanceof IServerReference) values.add(((IServerReference)methodArgument).getValue());
            else if (methodArgument instanceof IClientReference) {
            	if (methodArgument instanceof NotInformedIdentifierWrapper)
            		values.add(StoredProcedureExecuter.NOT_INFORMED);
            	else
            		values.add(
            			(clientValues.length > clientIndex) ? 
            					clientValues[clientIndex++] : 
            						new Object[0]);
            } else throw new UnsupportedOperationException();
        }
        if (referenceInfo.getFunctionsApplied().size() == 0)
        	return values.toArray();
        
        List<Object> result = new ArrayList<Object>();
        int copy = 0;
        // Wrappers are expected in ascending, non-overlapping index order, and their indexes refer
        // to values, not result. For values [a, b, c, d] and a wrapper over 1..2 whose function
        // returns [x], the result is [a, x, d].
        for (int k=0; k < referenceInfo.getFunctionsApplied().size(); k++) {
        	FunctionWrapper wrapper = (FunctionWrapper) referenceInfo.getFunctionsApplied().get(k);
        	while (copy < wrapper.getFirstArgIndex())
        		result.add(values.get(copy++));
        	result.addAll(applyFunction(wrapper, values));
        	copy = wrapper.getLastArgIndex() + 1;
        }
        while (copy < values.size())
        	result.add(values.get(copy++));
        return result.toArray();
    }
    
    private static List<Object> applyFunction(FunctionWrapper wrapper, List<Object> values) {
    	Function function = Function.getFunctionByWrapper(wrapper);
    	// subList is a view of values covering firstArgIndex through lastArgIndex inclusive.
    	List<Object> args = values.subList(wrapper.getFirstArgIndex(), wrapper.getLastArgIndex() + 1);
    	return function.apply(args);
    }
    
    /**
     * The keys of refs and autoRefs are used as positions in the returned array, which has one
     * slot per entry. They must therefore be distinct and lie from zero up to the combined size
     * minus one. Example: refs {0}, autoRefs {1} and types ["?", "date"] give [type of ref 0,
     * Types.TIMESTAMP].
     */
    public static int[] getInterpolatedDataType(Map<Integer, IReference> refs,
            Map<Integer, IReference> autoRefs, String[] autoRefsParamTypes,
            List<IReference> sqlParams) {
        // Validate the reference count
        if (refs.size() + autoRefs.size() != sqlParams.size()) {
            throw new IllegalStateException("Quantidade de parâmetros de referência e auto-referência não compatível com os parâmetros da consulta.");
        }
   
        // Resolve the data type of each referenced and auto-referenced parameter
        int[] retorno = new int[refs.size() + autoRefs.size()];
       
        for (int ref : refs.keySet()) {
            IReference param = refs.get(ref);
            if (param instanceof IServerReference) {
                Object value = ((IServerReference)param).getValue();
                // A null server value cannot supply a class, so it is typed as VARCHAR.
                retorno[ref] = (value != null) ?
                        DataLib.toSqlType(value.getClass()) :
                        Types.VARCHAR;                
            } else {
                retorno[ref] = ((IClientReference)param).getDataType();
            }
            // A position filled by a reference must carry the placeholder "?" in
            // autoRefsParamTypes, when that array is long enough to reach it.
            if (autoRefsParamTypes.length > ref && !autoRefsParamTypes[ref].trim().equals("?"))
                throw new RuntimeException("Tipo informado na posição " + ref + " não é válido.");
        }
       
        for (int autoRef : autoRefs.keySet()) {           
            // Type names are trimmed and compared ignoring case. Only VARCHAR, DATE (sent as
            // TIMESTAMP) and NUMERIC are accepted, and any other name throws.
            if (autoRefsParamTypes[autoRef].trim().equalsIgnoreCase("VARCHAR"))
                retorno[autoRef] = Types.VARCHAR;
            else if (autoRefsParamTypes[autoRef].trim().equalsIgnoreCase("DATE"))
                retorno[autoRef] = Types.TIMESTAMP;
            else if (autoRefsParamTypes[autoRef].trim().equalsIgnoreCase("NUMERIC"))
                retorno[autoRef] = Types.NUMERIC;
            else
                throw new RuntimeException("Tipo " + autoRefsParamTypes[autoRef].trim().toUpperCase() + " informado não é válido.");                                                                               
        }
       
        return retorno;
    }
    
    /**
     * Gives one SQL type per reference in list order, with server values typed as in the map-based
     * form.
     */
    public static int[] getInterpolatedDataType(List<IReference> list, IClientReference[] clientParams) {
        int[] retorno = new int[list.size()];
        int i = 0;
       
        for (IReference param : list) {
            if (param instanceof IServerReference) {
                Object value = ((IServerReference)param).getValue();
               
                retorno[i] = (value != null) ?
                        DataLib.toSqlType(value.getClass()) :
                        Types.VARCHAR;                
            } else {
                retorno[i] = ((IClientReference)param).getDataType();
            }
            i++;
        }
        
        return retorno;
    }
    
    /**
     * Keeps only the references that consume client values in interpolate, so the order and count
     * here match the clientValues expected there.
     */
    public static IClientReference[] getClientReferences(List<IReference> references) {
    	ArrayList<IClientReference> list = new ArrayList<IClientReference>();
    	for (IReference r: references)
    		if ((r instanceof IClientReference) && !(r instanceof NotInformedIdentifierWrapper))
    			list.add((IClientReference) r);
    	return list.toArray(new IClientReference[0]);
    }
    public static int[] getDataTypes(IClientReference[] clientReferences) {
    	int[] dataTypes = new int[clientReferences.length];
    	for (int i=0; i < clientReferences.length; i++)
    		dataTypes[i] = clientReferences[i].getDataType();
    	return dataTypes;
    }
    /**
     * A null array gives an empty result, and each entry is the reference's toString text.
     */
    public static String[] getFollow(IClientReference[] clientReferences) {
    	String[] follow = new String[(clientReferences != null) ? clientReferences.length : 0];
    	for (int i=0; i < follow.length; i++)
    		follow[i] = clientReferences[i].toString();
    	return follow;
    }
    
    public ValueList(String input) {
        super();
        this.input = input;
    }
    
    /**
     * Opening chars of the quoted and delimited item forms. findFunctionIdentifierParameters skips
     * their contents while counting parentheses.
     */
    private final static char[] ALL_DELIMITERS = {'\'', '@', '#', '$', '%', '|'};
    
    //STRING, delimitado por ' - permite sequência \' dentro do padrão
    public final static String PATTERN_STRING = "'(?:" +
            "  (?:\\\\')" +
            "  |" +
            "  [^']" +
        "  )*'";
    //NUMERIC, pode começar com - ou + seguido ou não de "blanks" 
    public final static String PATTERN_NUMBER = "(?:[+-]\\s*)?(?:\\d*\\.\\d+|\\d+)";
    //DATE
    private final static String patd1 = "\\d{1,2}/\\d{1,2}(?:/(?:\\d{4}|\\d{2}))?";
    private final static String patd2 = "\\d{1,2}:\\d{1,2}(?::\\d{1,2})?";
    /**
     * The date-and-time form is listed first, so "1/2/2020 10:30" is taken whole rather than as
     * the date alone.
     */
    public final static String PATTERN_DATETIME = "(?:"+patd1+"\\s+"+patd2+"|"+patd1+"|"+patd2+")";
    //NULL KEYWORD
    public final static String PATTERN_NULL = "null";
    //NOTINFORMED KEYWORD
    public final static String PATTERN_NOTINFORMED = "\\?";
    /**
     * Reluctant match of non-whitespace between two '#' chars, so "#a# #b#" yields "#a#" first.
     * The four patterns that follow work the same way with their own delimiter.
     */
    public final static String PATTERN_CONTROL = "\\#[^\\s]+?\\#";
    public final static String PATTERN_PARAMETER = "@[^\\s]+?@";
    public final static String PATTERN_USERINFO = "%[^\\s]+?%";
    public final static String PATTERN_COLUMNVALUE = "\\$[^\\s]+?\\$";
    public final static String PATTERN_SESSIONVARIABLE = "\\|[^\\s]+?\\|";
    /**
     * Anchored with ^ and $. Because pega sets the region to the end of the input and anchoring
     * bounds apply, this matches only when the braced value runs to the end of the input.
     */
    public final static String PATTERN_DATEINITIALVALUE = "^\\{([h|H]|((0?[1-9]|1[012])[/]((0?[1-9])|([12][0-9])|(3[01]))[/](((19|20)\\d\\d)|\\d\\d)))([\\+|\\-]\\d+[d|D|m|M|a|A])?\\}$";
    public final static String PATTERN_RESERVEDVARIABLE = "[A-Za-z_][A-Za-z0-9_]*\\.[A-Za-z0-9]+";
    /**
     * Spaces after a word char are absorbed, so "ab cd" is read as one item.
     */
    public final static String PATTERN_ALPHANUMERIC = "([\\w|\\p{IsLatin}]\\s*|\\-)+";
    public final static String PATTERN_ROUTINE = "\\w+\\:\\w+";
    public final static String PATTERN_TREEVALUE = "tree.\\w+";
    
    /**
     * The order sets priority in ANY_PATTERN and in typeValue, and it must line up index by index
     * with patternTypes.
     */
    private static final String[] oneofthemOrder = {
    	PATTERN_BEGIN_FUNCTION,
    	PATTERN_STRING,
        PATTERN_DATETIME,
        PATTERN_NUMBER,
        PATTERN_NULL,
        PATTERN_NOTINFORMED,
        PATTERN_CONTROL,
        PATTERN_PARAMETER,
        PATTERN_COLUMNVALUE,
        PATTERN_USERINFO,
        PATTERN_SESSIONVARIABLE,
        PATTERN_DATEINITIALVALUE,
        PATTERN_RESERVEDVARIABLE,
        PATTERN_ROUTINE,
        PATTERN_ALPHANUMERIC,
	};
    
    /**
     * Entry i is the terminal class for oneofthemOrder entry i, and the initial-date pattern maps
     * to StringIdentifier.
     */
    private static final Class<?>[] patternTypes = new Class<?>[] {
    	FunctionIdentifier.class,
        StringIdentifier.class,
        DateTimeIdentifier.class,
        NumericIdentifier.class,
        NullIdentifier.class,
        NotInformedIdentifier.class,
        ControlIdentifier.class,
        PageParameterIdentifier.class,
        ColumnValueIdentifier.class,
        UserInfoIdentifier.class,
        SessionVariableIdentifier.class,
        StringIdentifier.class, //Para gerar a interpolação da data inicial
        ReservedVariableIdentifier.class,
        RoutineIdentifier.class,
        AlphaNumericIdentifier.class,
    };
    
    private final static Pattern[] patternList;
    
    public static final String ANY_PATTERN = "(?:" +
            StrLib.arrayToStr(oneofthemOrder, "|") +
            ")";
    /**
     * Alternation of the delimited reference forms plus PATTERN_TREEVALUE, which is not part of
     * ANY_PATTERN.
     */
    public static final String DELIMITERS_PATTERN = "(?:" +
            StrLib.arrayToStr(new String[]{
                    PATTERN_CONTROL,
                    PATTERN_PARAMETER,
                    PATTERN_USERINFO,
                    PATTERN_COLUMNVALUE,
                    PATTERN_SESSIONVARIABLE,
                    PATTERN_TREEVALUE}, "|") +
            ")";
    
    private final static Pattern patternStart;
    private static final Pattern patternOneofthem;  
    private final static Pattern patternSeparator;
    private static final Pattern patternEnd;
    
    static {
        ArrayList<Pattern> list = new ArrayList<Pattern>();
        for (String oneofthem:oneofthemOrder)
            list.add(Pattern.compile(oneofthem, Pattern.CASE_INSENSITIVE | Pattern.COMMENTS));
        patternList = list.toArray(new Pattern[0]);
        patternStart = Pattern.compile("\\s*");
        patternOneofthem = Pattern.compile(ANY_PATTERN, Pattern.CASE_INSENSITIVE | Pattern.COMMENTS);
        patternSeparator = Pattern.compile("\\s*,\\s*");
        // Only whitespace may remain before the end of the input.
        patternEnd = Pattern.compile("\\s*$");
    } 
    
    /**
     * Shared cursor into input, moved forward by pega and reset by parse for each nested list.
     */
    private int currentPosition;
    private String input;
}
