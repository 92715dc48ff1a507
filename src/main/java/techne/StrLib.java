package techne;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Clob;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;

import techne.data.ArgumentMetaData;

/**
 * Métodos estáticos para manipulação de strings.
 */
public class StrLib {

    /**
     * Converte um array de objetos para uma string, separando os dados utilizando um separador.
     *
     * @param values vetor com valores
     * @return uma string com os valores separados por vírgula e espaço, por padrão ", ".
     */
    public static <T> String arrayToStr(final T[] values) {
        return arrayToStr(values, ", ");
    }

    /**
     * Converte um array de objetos para uma string, separando os dados utilizando um separador.
     *
     * @param values    vetor com valores para ser concatenado
     * @param separator separador a ser utilizado
     * @return uma string com os caracteres do array separados por um caractere.
     */
    public static <T> String arrayToStr(final T[] values, final String separator) {
        return arrayToStr(values, separator, null, null);
    }

    /**
     * Converte um array de objetos para uma string, separando os dados utilizando um separador.
     *
     * @param values         o array de objetos
     * @param separator      o separador a ser utilizado na concatenação
     * @param leftDelimiter  caractere a ser colocado a esquerda de cada valor
     * @param rightDelimiter caractere a ser colocado a direita de cada valor
     * @return uma string com os caracteres do array separados por um caractere.
     */
    public static <T> String arrayToStr(final T[] values, final String separator, final String leftDelimiter, final String rightDelimiter) {
        return arrayToStr(values, separator, new DelimitedItemConverter<T>(leftDelimiter, rightDelimiter));
    }

    public static String stringArrayToStringWithNoEncoding(String array[], String separator, String delimiterStart, String delimiterEnd) {
        String out = "";
        boolean isFirst = true;
        // An empty array gives "". Null elements are written as "null", and values are neither
        // escaped nor converted.
        for (String value : array) {
            if(isFirst) {
                isFirst = false;
                out = delimiterStart + value + delimiterEnd;
            }
            else
                out += separator + delimiterStart + value + delimiterEnd;
        }
        return out;
    }

    /**
     * Converte um array de objetos para uma string, separando os dados utilizando um separador. Cada objeto será convertido para
     * string pelo método {@link ItemConverter#convert(T)}
     *
     * @param values     o array de objetos
     * @param separator  o separador a ser utilizado na concatenação
     * @param converter conversor de objetos para strings
     * @return uma string com os caracteres do array separados por um caractere.
     */
    public static <T> String arrayToStr(final T[] values, final String separator, final ItemConverter<T, String> converter) {
        // A null array returns null, while an empty array returns "".
        if (values == null) {
            return null;
        }
        return listToStr(Arrays.asList(values), separator, converter);
    }

    /**
     * Escreve em {@link PrintStream} todos os valores de um vetor de objetos, utilizando a representação padrão dos objetos
     *
     * @param out   {@link PrintStream} para escrita dos dados
     * @param array vetor de objetos
     * @param separator separador a ser utilizado nas concatenações
     */
    public static <T> void printArray(final PrintStream out, final T[] array, final String separator) {
        printArray(out, array, separator, new SimpleItemConverter<T>());
    }

    /**
     * Escreve em {@link PrintStream} todos os valores de um vetor de objetos, utilizando o método {@link ItemConverter#convert(T)}
     * para convertão a string dos objetos
     *
     * @param out     {@link PrintStream} para escrita dos dados
     * @param array   vetor de objetos
     * @param separator separador a ser utilizado nas concatenações
     * @param converter    conversor de objetos para strings
     */
    public static <T> void printArray(final PrintStream out, final T[] array, final String separator, final ItemConverter<T, String> converter) {
        // Unlike arrayToStr there is no null check, so the array must not be null.
        printIterable(out, Arrays.asList(array), separator, converter);
    }

    public static <T, K, V> Map<K, V> arrayToMap(final T[] array, final ToEntryConverter<T, K, V> converter) {
        return listToMap(Arrays.asList(array), converter);
    }

    /**
     * Gera uma string com <code>count</code> vezes o mesmo caractere
     */
    public static String chars(final char c, final int count) {
        // A count of 0 gives ""; a negative count throws NegativeArraySizeException.
        final char[] chars = new char[count];
        Arrays.fill(chars, c);
        return new String(chars);
    }

    /**
     * Converte um vetor de objetos para string, colocando ", " entre eles.
     *
     * @param array
     * @return string com todos os elementos do vetor juntos
     */
    public static String enumerableToStr(final Iterator<?> array) {
        return enumerableToStr(array, ", ");
    }

    /**
     * Converte um vetor de objetos para string, o parâmetro <code>separator</code> fica entre cada item do vetor.
     *
     * @param array
     * @param separator
     * @return string com todos os elementos do vetor juntos
     */
    public static String enumerableToStr(final Iterator<?> array, final String separator) {
        return enumerableToStr(array, separator, "");
    }

    /**
     * Converte um vetor de objetos para string.
     *
     * @param array             vetor de objetos
     * @param separator         separador a ser colocado entre os objetos
     * @param itemDelimiter     delimitador a ser colocado a esquerda e a direita de cada objeto
     * @return string com todos os elementos do vetor juntos
     */
    public static String enumerableToStr(final Iterator<?> array, final String separator, final String itemDelimiter) {
        return enumerableToStr(array, separator, 0, itemDelimiter, itemDelimiter);
    }

    /**
     * Converte um array de objetos para string.
     *
     * @param array             Array para ser convertido em string
     * @param separator         Separador a ser usado na concatenação dos dados
     * @param lineSize          Tamanho máximo das linhas do resultado
     * @param leftItemDelimiter delimitador a ser usado a esquerda de cada objeto
     * @param rightItemDelimiter delimitador a ser usado a direita de cada objeto
     * @return string com todos os elementos do vetor juntos
     */
    public static <T> String enumerableToStr(final Iterator<T> array, final String separator, final int lineSize, final String leftItemDelimiter, final String rightItemDelimiter) {
        final Enumeration<T> e = new Enumeration<T>() {

            public boolean hasMoreElements() {
                return array.hasNext();
            }

            public T nextElement() {
                return array.next();
            }
        };
        return enumerableToStr(e, separator, lineSize, leftItemDelimiter, rightItemDelimiter);
    }

    /**
     * Converte um vetor de objetos para string, colocando ", " entre eles.
     *
     * @param array
     * @return string com todos os elementos do vetor juntos
     */
    public static String enumerableToStr(final Enumeration<?> array) {
        return enumerableToStr(array, ", ");
    }

    /**
     * Converte um vetor de objetos para string, o parâmetro <code>separator</code> fica entre cada item do vetor.
     *
     * @param array
     * @param separator
     * @return string com todos os elementos do vetor juntos
     */
    public static String enumerableToStr(final Enumeration<?> array, final String separator) {
        return enumerableToStr(array, separator, "");
    }

    /**
     * Converte um vetor de objetos para string.
     *
     * @param array             vetor de objetos
     * @param separator         separador a ser colocado entre os objetos
     * @param itemDelimiter     delimitador a ser colocado a esquerda e a direita de cada objeto
     * @return string com todos os elementos do vetor juntos
     */
    public static String enumerableToStr(final Enumeration<?> array, final String separator, final String itemDelimiter) {
        return enumerableToStr(array, separator, 0, itemDelimiter, itemDelimiter);
    }

    /**
     * Converte um array de objetos para string.
     *
     * @param array             vetor de objetos
     * @param separator         separador a ser colocado entre os objetos
     * @param lineSize          Tamanho máximo das linhas do resultado
     * @param leftItemDelimiter delimitador a ser colocado a esquerda de cada objeto
     * @param rightItemDelimiter delimitador a ser colocado a direita de cada objeto
     * @return string com todos os elementos do vetor juntos
     */
    public static String enumerableToStr(final Enumeration<?> array, final String separator, final int lineSize, final String leftItemDelimiter, final String rightItemDelimiter) {
        final List<String> lines = new ArrayList<String>();
        StringBuffer r = new StringBuffer();
        boolean first = true;
        while (array.hasMoreElements()) {
            final Object s = array.nextElement();
            if (first) {
                first = false;
            } else {
                r.append(separator);
            }
            final String tmp = s == null ? "" : s.toString();
            final String item = leftItemDelimiter + tmp + rightItemDelimiter;
            // The separator is appended before this check, so it stays at the end of the closed
            // line and the new line starts with the item. Example with lineSize 10, separator ", "
            // and items abc, def, ghi: "abc, def" has 8 chars, then 10 + 3 > 10 closes "abc, def,
            // " and starts "ghi". An item longer than lineSize sits alone on its line; if it is
            // the first one, the empty line it closes adds nothing to the result.
            if (lineSize > 0 && r.length() + item.length() > lineSize) {
                lines.add(r.toString());
                r = new StringBuffer(item);
            } else {
                r.append(item);
            }
        }
        StringBuffer result = new StringBuffer();
        final Iterator<?> i = lines.iterator();
        while (i.hasNext()) {
            if (result.length() > 0) {
                result.append("\r\n");
            }
            result.append(i.next());
        }
        // Lines are joined with CRLF, and a CRLF also precedes the last line. With lineSize <= 0
        // no line is closed and only r is returned.
        if (result.length() > 0) {
            result.append("\r\n");
        }
        result.append(r);
        return result.toString();
    }

    /**
     * Concatena cada elemento de um objeto {@link Iterable} adicionando um separador entre eles. Cada elemento do iterable será
     * convertido para string utilizando o método toString().
     *
     * @param list      Lista de objetos a ser convertida em uma string
     * @param separator String que serve para separação dos objetos convertidos
     * @return uma string com a concatenação dos objetos do vetor passado
     */
    public static <T> String listToStr(final Iterable<T> list, final String separator) {
        return listToStr(list, separator, new SimpleItemConverter<T>());
    }

    /**
     * Concatena cada elemento de um objeto {@link Iterable} adicionando um separador entre eles. Cada elemento do iterable será
     * convertido para string utilizando o método toString().
     *
     * @param list      Lista de objetos a ser convertida em uma string
     * @param separator String que serve para separação dos objetos convertidos
     * @param leftDelimiter  caractere a ser colocado a esquerda de cada valor
     * @param rightDelimiter caractere a ser colocado a direita de cada valor
     * @return uma string com a concatenação dos objetos do vetor passado
     */
    public static <T> String listToStr(final Iterable<T> list, final String separator, final String leftDelimiter, final String rightDelimiter) {
        return listToStr(list, separator, new DelimitedItemConverter<T>(leftDelimiter, rightDelimiter));
    }

    /**
     * Converte cada elemento de um objeto {@link Iterable} em uma string, separando as representações individuais utilizando um
     * separador. Cada elemento do iterable será convertido para string utilizando o método {@link ItemConverter#convert(T)}
     *
     * @param list      <tt>{@link Iterable}</tt> de objetos
     * @param separator separador entre cada objeto
     * @param converter conversor de objetos para strings
     * @return uma string com a concatenação das representações dos objetos
     */
    public static <T> String listToStr(final Iterable<T> list, final String separator, final ItemConverter<T, String> converter) {
        // PrintStream encodes with the platform default charset and toString decodes with the same
        // one, so the text round-trips. The catch is required because ByteArrayOutputStream.close
        // declares IOException.
        try (ByteArrayOutputStream stream = new ByteArrayOutputStream(); PrintStream out = new PrintStream(stream)) {
            printIterable(out, list, separator, converter);
            return stream.toString();
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Escreve em um {@link PrintStream} todos os valores de um objeto {@link Iterable}, utilizando a representação padrão dos
     * objetos
     *
     * @param out   {@link PrintStream} para escrita dos dados
     * @param list  objeto {@link Iterable} que contém os objetos
     * @param separator separador a ser escrito entre cada objeto
     */
    public static <T> void printIterable(final PrintStream out, final Iterable<T> list, final String separator) {
        printIterable(out, list, separator, new SimpleItemConverter<T>());
    }

    /**
     * Escreve em um {@link PrintStream} todos os valores de um objeto {@link Iterable}, usando o método {@link ItemConverter#convert(T)} para converter a
     * representação dos objetos em string
     *
     * @param out     {@link PrintStream} para escrita dos dados
     * @param list    objeto {@link Iterable} que contém os objetos
     * @param separator   separador a ser escrito entre cada objeto
     * @param converter   conversor de objetos para strings que será usado
     */
    public static <T> void printIterable(final PrintStream out, final Iterable<T> list, final String separator, final ItemConverter<T, String> converter) {
        boolean first = true;
        for (final T item : list) {
            if (first) {
                first = false;
            } else {
                out.print(separator);
            }
            out.print(converter.convert(item));
        }
    }

    /**
     * Escreve em um {@link PrintStream} todos os valores de um objeto {@link Iterable}, usando o método {@link ItemPrinter#print(PrintStream, Object)} para gerar a
     * representação dos objetos em string
     *
     * @param out     {@link PrintStream} para escrita dos dados
     * @param list    objeto {@link Iterable} que contém os objetos
     * @param separator   separador a ser escrito entre cada objeto
     * @param printer     método que escreverá a representação em string dos objetos
     */
    public static <T> void printIterable(final PrintStream out, final Iterable<T> list, final String separator, final ItemPrinter<T> printer) {
        boolean first = true;
        for (final T item : list) {
            if (first) {
                first = false;
            } else {
                out.print(separator);
            }
            printer.print(out, item);
        }
    }

    public static <T, K, V> Map<K, V> listToMap(final Iterable<T> list, final ToEntryConverter<T, K, V> converter) {
        LinkedHashMap<K, V> map = new LinkedHashMap<K, V>();
        for (T item : list) {
            // For a repeated key the later value wins, and the key keeps its first position.
            map.put(converter.getKey(item), converter.getValue(item));
        }
        return map;
    }

    /**
     * Converte cada entrada de um Map em uma representação em string, utilizando o sinal de igualdade especificado.
     *
     * @param map       Map a ser percorrido
     * @param equalSign string a ser colocado entre o nome e valor de cada parâmetro
     * @param separator str a ser colocado entre cada linha do resultado
     * @return Representação em string do Map passado
     */
    public static <K, V> String mapToStr(final Map<K, V> map, final String equalSign, final String separator) {
        return mapToStr(map, separator, new SimpleEntryConverter<K, V>(equalSign));
    }

    /**
     * Converte cada entrada de um Map em uma representação em string, utilizando os separadores e sinal de igualdade especificados
     *
     * @param map                o Map que conterá os dados
     * @param equalSign          string a ser colocado entre o nome e valor de cada parâmetro
     * @param separator          str a ser colocado entre cada linha do resultado
     * @param valueLeftDelimiter caractere a ser colocado a esquerda do valor associado a uma chave
     * @param valueRightDelimiter caractere a ser colocado a direita do valor associado a uma chave
     * @return Representação em string do Map passado
     */
    public static <K, V> String mapToStr(final Map<K, V> map, final String equalSign, final String separator, final String valueLeftDelimiter, final String valueRightDelimiter) {
        return mapToStr(map, separator, new DelimitedValueEntryConverter<K, V>(equalSign, valueLeftDelimiter, valueRightDelimiter));
    }

    /**
     * Converte cada entrada de um Map em uma representação em string
     *
     * @param map       o Map que conterá os dados
     * @param separator o separador a ser colocado entre cada linha do resultado
     * @param converter conversor a ser usado para converter cada entrada para uma representação em string
     * @return Representação em string do Map passado
     */
    public static <K, V> String mapToStr(final Map<K, V> map, final String separator, final EntryConverter<K, V, String> converter) {
        final StringBuilder b = new StringBuilder();
        boolean first = true;
        for (final Map.Entry<K, V> en : map.entrySet()) {
            if (first) {
                first = false;
            } else {
                b.append(separator);
            }
            b.append(converter.convert(en.getKey(), en.getValue()));
        }
        return b.toString();
    }

    /**
     * Percorre um Map e imprime em um {@link PrintStream} cada entrada
     *
     * @param out    o PrintStream para escrita dos dados
     * @param map    o Map a ser escrito
     * @param printer método para escrever as entradas
     */
    public static <K, V> void printMap(final PrintStream out, final Map<K, V> map, final EntryPrinter<K, V> printer) {
        // The size is taken before iterating, and isLast depends on it, so the map must not change
        // while printing.
        final int mapSize = map.size();
        int index = 0;
        for (final Map.Entry<K, V> en : map.entrySet()) {
            final EntryInfo<K, V> entryInfo = new EntryInfo<K, V>(en.getKey(), en.getValue(), index, mapSize);
            printer.print(out, entryInfo);
            index++;
        }
    }

    public static <K, V, T> ArrayList<T> mapToList(final Map<K, V> map, final EntryConverter<K, V, T> converter) {
        ArrayList<T> list = new ArrayList<T>();
        for (Map.Entry<K, V> entry : map.entrySet()) {
            list.add(converter.convert(entry.getKey(), entry.getValue()));
        }
        return list;
    }

    /**
     * Analisa uma string e cria um Map com correspondências de cada parâmetro-valor da lista
     *
     * @param string        a string que será utilizada para extrair os parâmetros e valores, cada parâmetro e valor estão separados por
     *                      <code>pairSeparator</code>, cada par está separado por <code>listSeparator</code>
     * @param listSeparator separador de elementos da lista, podendo ser uma expressão regular, se for utilizar uma expressão, coloque \\ antes dos carateres especiais ( ] [ ( } { ). Para mais
     *                      informações consulte o método split da classe <tt>String</tt>
     * @param pairSeparator separador do nome do parâmetro de seu valor, pode estar em uma expressão regular.
     * @return Map com os pares de parâmetro-valor
     */
    public static Map<String, String> mapFromStr(final String string, final String listSeparator, final String pairSeparator) {
        final Map<String, String> map = new LinkedHashMap<String, String>();
        String key, value;
        if (string.length() > 0) {
            // Both separators are regular expressions. split drops trailing empty strings, so "a="
            // yields ["a"] and the value "". Example: "a=1;b" with ";" and "=" gives {a=1, b=}.
            // "a=1=2" throws IllegalStateException, and a repeated key throws RuntimeException. An
            // empty string gives an empty map; null is not accepted. LinkedHashMap keeps the input
            // order.
            final String[] pairstr = string.split(listSeparator);
            for (int i = 0; i < pairstr.length; i++) {
                final String[] pair = pairstr[i].split(pairSeparator);
                key = pair[0];
                if (pair.length == 2) {
                    value = pair[1];
                } else {
                    if (pair.length == 1) {
                        value = "";
                    } else {
                        throw new IllegalStateException();
                    }
                }
                if (map.containsKey(key)) {
                    throw new RuntimeException("Existem dois valores para o mesmo parâmetro");
                } else {
                    map.put(key, value);
                }
            }
        }
        return map;
    }

    /**
     * Decodifica cada par de chave-valor do Map com {@link URLDecoder} no encoding informado, se ocorrer algum erro na decodificação, um
     * RuntimeException será gerado.
     *
     * @param map      Map com os dados a serem decodificados
     * @param encoding nome do encoding a ser usado na decodificação
     */
    public static void urlDecodeMap(final Map<String, String> map, final String encoding) {
        // The map is copied first because decoding changes the keys and the map cannot be modified
        // while iterating over itself. The copy is a HashMap, so the map is refilled in hash order
        // and the order of a LinkedHashMap is lost. If two keys decode to the same text, the later
        // one wins.
        final Map<String, String> aux = new HashMap<String, String>();
        aux.putAll(map);
        map.clear();
        for (final Map.Entry<String, String> e : aux.entrySet()) {
            try {
                map.put(URLDecoder.decode(e.getKey(), encoding), URLDecoder.decode(e.getValue(), encoding));
            } catch (final UnsupportedEncodingException ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * Verifica se a string passado termina com algum dos sufixos do vetor de sufixos.
     *
     * @param str
     * @param suffixes
     * @return <code>true</code> se o sufixo foi encontrado, <code>false</code> se não.
     */
    public static boolean endsWith(final String str, final String[] suffixes) {
        if (str != null && suffixes != null) {
            for (final String suffix : suffixes) {
                // An empty suffix matches any string; a null entry in the array throws
                // NullPointerException.
                if (str.endsWith(suffix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Verifica se a string passado começa com algum dos prefixos do vetor de prefixos.
     *
     * @param str
     * @param prefixes
     * @return <code>true</code> se o prefixo foi encontrado, <code>false</code> se não.
     */
    public static boolean startsWith(final String str, final String[] prefixes) {
        if (str != null && prefixes != null) {
            for (final String prefix : prefixes) {
                if (str.startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Converte a string para que seja representada com o primeiro carácter em maiusculo e a partir do segundo carácter seja
     * convertido para minusculo.
     *
     * @param title
     * @return string no padrão Proper Case
     */
    public static String toProperCase(final String title) {
        if (title == null || title.length() == 0) {
            return title;
        }
        if (title.length() == 1) {
            return title.toUpperCase();
        }
        // The rest is lowercased: "mcDONALD" becomes "Mcdonald".
        return title.substring(0, 1).toUpperCase() + title.substring(1).toLowerCase();
    }

    /**
     * Verifica se a string passada é null ou está vazia, premissa que se for composta por espaços em branco será considerada vazia
     *
     * @param value
     * @return
     */
    public static boolean isEmpty(final String value) {
        // trim removes every character up to ' ', so a string of only spaces or tabs counts as
        // empty.
        return value == null || value.trim().length() == 0;
    }

    /**
     * Verifica se o caractere passado é null ou espaço em branco.
     *
     * @param value
     * @return
     */
    public static boolean isEmpty(final Character value) {
        return value == null || Character.isWhitespace(value);
    }

    /**
     * Converte a string em um literal do java entre aspas duplas.
     */
    public static String quoteString(final String s) {
        return quoteString(s, false);
    }

    /**
     * Converte a string passada em um conjunto de caracteres do java, colocando '\' na frente dos caracteres especiais.
     *
     * @param s
     * @param useSingleQuotes se <code>true</code> delimita com aspas simples, senão com aspas duplas
     * @return
     */
    public static String quoteString(String s, final boolean useSingleQuotes) {
        if (s == null) {
            // Null gives the unquoted word null, as in Java source.
            return "null";
        }
        // The backslash is doubled first, so the backslashes added by the later replacements are
        // not doubled again. Example: a TAB becomes \t, not \\t.
        s = s.replace("\\", "\\\\");
        s = s.replace("\n", "\\n");
        s = s.replace("\t", "\\t");
        s = s.replace("\r", "\\r");

        if (useSingleQuotes) {
            // Only the chosen delimiter quote is escaped; a double quote inside single quotes is
            // left as is.
            s = s.replace("'", "\\'");
            return String.format("'%s'", s);
        } else {
            s = s.replace("\"", "\\\"");
            return String.format("\"%s\"", s);
        }
    }

    /**
     * Converte a string passada para que seja representada com o primeiro caractere em minusculo.
     *
     * @param value
     * @return
     */
    public static String lowerFirstChar(final String value) {
        if (value == null) {
            return null;
        }
        if (value.length() == 0) {
            return value;
        }
        if (value.length() == 1) {
            return value.toLowerCase();
        }
        return String.format("%s%s", Character.toLowerCase(value.charAt(0)), value.substring(1));
    }

    /**
     * Converte a string passada para que seja representada com o primeiro carácter em maiusculo.
     *
     * @param value
     * @return
     */
    public static String upperFirstChar(final String value) {
        if (value == null) {
            return null;
        }
        if (value.length() == 0) {
            return value;
        }
        if (value.length() == 1) {
            return value.toUpperCase();
        }
        return String.format("%s%s", Character.toUpperCase(value.charAt(0)), value.substring(1));
    }

    /**
     * Trunca a string passada no tamanho desejado.
     *
     * @param s
     * @param len
     * @return
     */
    public static String trunc(final String s, int len) {
        if (s == null) {
            return null;
        }
        // A len of zero or less, or beyond the end, keeps the whole string: ("abcdef", 3) gives
        // "abc" and ("abcdef", 0) gives "abcdef".
        if (len <= 0 || len > s.length()) {
            len = s.length();
        }
        return s.substring(0, len);
    }

    public static String[] trunc(final String[] s, final int len) {
        final int count = s.length;
        String[] result = new String[count];
        for (int i = 0; i < count; i++) {
            // Null elements stay null; the array itself must not be null.
            result[i] = trunc(s[i], len);
        }
        return result;
    }

    /**
     * Converte o vetor de strings em uma string com caracteres especiais substituídos e ligados por um separador.
     *
     * @param array
     * @param separator
     * @return
     */
    public static String quoteStringArray(final String[] array, final String separator) {
        if (array == null) {
            // A null array gives "", not "null"; a null element gives null without quotes.
            return "";
        }
        final StringBuilder b = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                b.append(separator);
            }
            b.append(quoteString(array[i]));
        }
        return b.toString();
    }

    /**
     * Verifica se duas strings são iguais, tratando valores null como strings vazias.
     *
     * @param str1
     * @param str2
     * @return
     */
    public static boolean equalsString(String str1, String str2) {
        if (str1 == null) {
            str1 = "";
        }
        if (str2 == null) {
            str2 = "";
        }
        return str1.equals(str2);
    }

    /**
     * Formato decimal cultural brasileiro (pt-BR), sem separador dos milhares.
     */
    private static final DecimalFormat CULTURE_DECIMAL_FORMAT = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("pt", "BR"));
    /**
     * Formato de data cultural (formato dia/mês/ano).
     */
    public static final SimpleDateFormat CULTURE_DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    /**
     * Formato decimal para ser usado para representação do decimal separado no formato americano com separador dos milhares.
     */
    private static final DecimalFormat invariantGroupedDecimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
    /**
     * Formato decimal para ser usado para representação do decimal separado no formato americano sem separador dos milhares.
     */
    private static final DecimalFormat invariantUngroupedDecimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
    /**
     * Formato de data invariante (formato mês/dia/ano).
     */
    private static final SimpleDateFormat invariantDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

    static {
        // These calls must follow the field initializers above, which the textual order
        // guarantees. setParseBigDecimal makes parse return BigDecimal, which parseNumber casts
        // to.
        CULTURE_DECIMAL_FORMAT.setParseBigDecimal(true);
        // Without grouping the culture format writes 1234.5 as "1234,5" and refuses "1.234,5" when
        // parsing. Its maximum fraction digits stay at the default 3, so 1.23456 is written as
        // "1,235".
        CULTURE_DECIMAL_FORMAT.setGroupingUsed(false);
        invariantGroupedDecimalFormat.setParseBigDecimal(true);
        // The grouped invariant format parses both "1,234.5" and "1234.5" as 1234.5. Up to 10
        // fraction digits are kept when formatting.
        invariantGroupedDecimalFormat.setMaximumFractionDigits(10);
        invariantUngroupedDecimalFormat.setParseBigDecimal(true);
        invariantUngroupedDecimalFormat.setMaximumFractionDigits(10);
        // The ungrouped invariant format writes 1234.5 as "1234.5", with no comma.
        invariantUngroupedDecimalFormat.setGroupingUsed(false);
    }

    /**
     * Converte o objeto passado para seu valor em formato cultural brasileiro (separador decimal vírgula),
     * objetos do tipo {@link Double}, {@link BigDecimal}, {@link Date}, {@link Timestamp} terão sua representação em string nos
     * formatos padrões, senão o método retorna o retorno do método toString() do objeto.
     *
     * @param value objeto para conversão
     * @return representação em string do objeto.
     */
    public static String toCultureString(final Object value) {
        // The lock on CULTURE_DECIMAL_FORMAT serializes formatting through the shared culture
        // instances. Other code that formats with the public CULTURE_DATE_FORMAT at the same time
        // must take the same lock.
        synchronized (CULTURE_DECIMAL_FORMAT) {
            return toString(value, CULTURE_DECIMAL_FORMAT, CULTURE_DATE_FORMAT);
        }
    }

    /**
     * Converte o objeto passado para seu valor em formato cultura americano (separador decimal ponto, sem separador de milhares),
     * objetos do tipo {@link Double}, {@link BigDecimal}, {@link Date}, {@link Timestamp} terão sua representação em string nos
     * formatos padrões, senão o método retorna o retorno do método toString() do objeto.
     *
     * @param value objeto para conversão
     * @return representação em string do objeto.
     */
    public static String toInvariantString(final Object value) {
        synchronized (invariantUngroupedDecimalFormat) {
            return toString(value, invariantUngroupedDecimalFormat, invariantDateFormat);
        }
    }

    private static String toString(final Object value, final DecimalFormat decimalFormat, final SimpleDateFormat dateFormat) {
        if (value == null) {
            return null;
        }
        if (value instanceof String) {
            return (String) value;
        } else if (value instanceof BigDecimal) {
            return decimalFormat.format(value);
        } else if (value instanceof Date) {
            return dateFormat.format((Date) value);
        } else if (value instanceof Timestamp) {
            return dateFormat.format(new Date(((Timestamp) value).getTime()));
        } else if (value instanceof java.sql.Date) {
            return dateFormat.format(new Date(((java.sql.Date) value).getTime()));
        } else if (value instanceof Double) {
            // Double and BigDecimal use the decimal format; other Numbers fall back to toString.
            return decimalFormat.format(value);
        } else if (value instanceof byte[]) {
            final byte[] temp = (byte[]) value;
            // Bytes are decoded with the platform default charset.
            return new String(temp);
        } else {
            return value.toString();
        }
    }

    /**
     * Converte uma string para seu objeto de acordo com o tipo especificado
     *
     * @param value string que representa o valor
     * @param type  tipo do valor especificado
     * @return {@link BigDecimal}, {@link Date} ou {@link String}
     * @throws ParseException se não for possível analisar o número
     */
    public static final Object typeCultureValue(final String value, final int type) throws ParseException {
        return typeValue(value, type, CULTURE_DECIMAL_FORMAT, false);
    }

    /**
     * Converte uma todos itens de um vetor para seu objeto correspondente de acordo com o tipo especificado
     *
     * @param values Strings que representam os valores
     * @param types  Tipos de objeto aos quais as strings se referem
     * @return um vetor com os objetos analisados de acordo com o tipo especificado
     * @throws ParseException Se não for possível analisar algum número
     * @see #typeCultureValue(String, int)
     */
    public static final Object[] typeCultureValue(final String[] values, final int[] types) throws ParseException {
        // The two arrays are parallel: values[i] is converted with types[i].
        if (values.length != types.length) {
            throw new IllegalArgumentException();
        }
        Object[] result = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = typeCultureValue(values[i], types[i]);
        }
        return result;
    }

    public static final Object typeInvariantValue(final Object value, final int type) throws ParseException {
        return typeValue(value, type, invariantGroupedDecimalFormat, true);
    }

    /**
     * Converte uma string para seu objeto de acordo com o tipo especificado
     *
     * @param value string que representa o valor
     * @param type  tipo do valor especificado
     * @return {@link BigDecimal}, {@link Date} ou {@link String}
     * @throws ParseException se não for possível analisar o número
     */
    public static final Object typeInvariantValue(final String value, final int type) throws ParseException {
        return typeValue(value, type, invariantGroupedDecimalFormat, true);
    }

    /**
     * Converte uma todos itens de um vetor para seu objeto correspondente de acordo com o tipo especificado
     *
     * @param values Strings que representam os valores
     * @param type  Tipo de objeto ao qual as strings se referem
     * @return um vetor com os objetos analisados de acordo com o tipo especificado
     * @throws ParseException Se não for possível analisar algum número
     * @see #typeInvariantValue(String, int)
     */
    public static final Object typeInvariantValue(final String[] values, final int type) throws ParseException {
        final Object[] typedValues = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            typedValues[i] = typeInvariantValue(values[i], type);
        }
        return typedValues;
    }

    /**
     * Converte as strings para seus objetos de acordo com o tipo do argumento; se o tipo não for array, apenas o primeiro valor
     * é convertido
     *
     * @param values Strings que representam os valores
     * @param types  Metadados do argumento
     * @return um vetor com os objetos analisados de acordo com o tipo especificado
     * @throws ParseException Se não for possível analisar algum número
     * @see #typeInvariantValue(String, int)
     */
    public static final Object[] typeInvariantValue(final String[] values, final ArgumentMetaData types) throws ParseException {
        final Object[] result = new Object[values.length];
        if (types.getSqlType() == Types.ARRAY) {
            for (int i = 0; i < values.length; i++) {
                result[i] = typeInvariantValue(values[i], types.getSqlType());
            }
        } else {
            // For a non-array type only values[0] is converted and the other slots of the result
            // stay null, so values must not be empty.
            result[0] = typeInvariantValue(values[0], types.getSqlType());
        }
        return result;
    }

    /**
     * Converte uma todos itens de um vetor para seu objeto correspondente de acordo com o tipo especificado
     *
     * @param values Valores (strings ou vetores) a serem convertidos
     * @param types  Tipos de objeto aos quais os valores se referem
     * @return um vetor com os objetos analisados de acordo com o tipo especificado
     * @throws ParseException Se não for possível analisar algum número
     * @see #typeInvariantValue(String, int)
     */
    public static final Object[] typeInvariantValue(final Object[] values, final int[] types) throws ParseException {
        if (values.length != types.length) {
            throw new IllegalArgumentException("Quantidade de valores e de parâmetros não estão iguais (typeInvariantValue)");
        }

        final Object[] result = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            Object[] value;
            // Each entry is either a single String or null, wrapped as a one-element array, or it
            // must be an Object[]; any other type fails the cast.
            if (values[i] instanceof String || values[i] == null) {
                value = new Object[1];
                value[0] = values[i];
            } else {
                value = (Object[]) values[i];
            }


            // For the array-like codes every element is converted with that same type code.
            if (types[i] == Types.ARRAY || types[i] == DataLib.ARRAY_NUMBER || types[i] == DataLib.ARRAY_VARCHAR || types[i] == DataLib.ARRAY_DATE) {
                Object[] oneLine = new Object[value.length];
                for (int j = 0; j < value.length; j++) {
                    oneLine[j] = typeInvariantValue(value[j], types[i]);
                }
                result[i] = oneLine;
            } else {
                // A non-array code needs exactly one value; an empty Object[] entry fails at
                // value[0].
                if (value.length > 1) {
                    throw new IllegalArgumentException("Recebido um vetor quando era esperado apenas um valor (typeInvariantValue)");
                }
                result[i] = typeInvariantValue(value[0], types[i]);
            }
        }
        return result;
    }

    /**
     * Converte uma todos itens de um vetor para seu objeto correspondente de acordo com o tipo especificado
     *
     * @param values Strings que representam os valores
     * @param types  Tipos de objeto aos quais as strings se referem
     * @return um vetor com os objetos analisados de acordo com o tipo especificado
     * @throws ParseException Se não for possível analisar algum número
     * @see #typeInvariantValue(String, int)
     */
    public static final Object[] typeInvariantValue(final String[] values, final int[] types) throws ParseException {
        if (values.length != types.length) {
            throw new IllegalArgumentException();
        }
        Object[] result = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = typeInvariantValue(values[i], types[i]);
        }
        return result;
    }

    // Além dos tipos de java.sql.Types, aceita os códigos próprios 10000 (número), 10001 (texto) e 10002 (data)
    private static final Object typeValue(final Object value, final int type, final DecimalFormat decimalFormat, final boolean invariant) throws ParseException {
        // Element-wise conversion: null elements stay null, and elements that are not Strings
        // (already a BigDecimal or a Date, say) pass through unchanged.
        if (value instanceof Object[]) {
            final Object[] array = (Object[]) value;
            final Object result = new Object[array.length];
            for (int i = 0; i < array.length; i++) {
                if (array[i] == null) {
                    ((Object[]) result)[i] = null;
                } else if (type == Types.VARCHAR || type == DataLib.ARRAY_VARCHAR || type == Types.ARRAY) {
                    ((Object[]) result)[i] = array[i];
                } else if (type == Types.CLOB) {
                    ((Object[]) result)[i] = array[i] instanceof Clob ? DataLib.extractClob((Clob) array[i]) : array[i];
                } else if (type == Types.NUMERIC || type == Types.FLOAT || type == DataLib.ARRAY_NUMBER) {
                    ((Object[]) result)[i] = array[i] instanceof String ? parseNumber((String) array[i], decimalFormat) : array[i];
                } else if (type == Types.TIMESTAMP || type == DataLib.ARRAY_DATE) {
                    ((Object[]) result)[i] = array[i] instanceof String ? parseDate((String) array[i], invariant) : array[i];
                } else {
                    throw new UnsupportedOperationException();
                }
            }
            return result;
        } else {
            Object result;
            // Null is checked before the type, so a null value never throws whatever the type. A
            // non-null value with an unlisted type throws UnsupportedOperationException.
            if (value == null) {
                result = null;
            } else if (type == Types.VARCHAR || type == DataLib.ARRAY_VARCHAR || type == Types.ARRAY) {
                result = value;
            } else if (type == Types.CLOB) {
                // A Clob is handed to DataLib.extractClob; any other value is returned unchanged.
                result = value instanceof Clob ? DataLib.extractClob((Clob) value) : value;
            } else if (type == Types.NUMERIC || type == Types.FLOAT || type == Types.DECIMAL || type == DataLib.ARRAY_NUMBER) {
                result = value instanceof String ? parseNumber((String) value, decimalFormat) : value;
            } else if (type == Types.TIMESTAMP || type == DataLib.ARRAY_DATE) {
                result = value instanceof String ? parseDate((String) value, invariant) : value;
            } else {
                System.out.println(type);
                throw new UnsupportedOperationException();
            }
            return result;
        }
    }

    /**
     * This overload is chosen only when the argument's static type is String; an Object holding a
     * String goes to the version above. Here an empty string becomes null before the type is
     * checked, so even an unsupported type gives null instead of an exception. The Object version
     * keeps "" as is for Types.VARCHAR.
     */
    private static final Object typeValue(final String value, final int type, final DecimalFormat decimalFormat, final boolean invariant) throws ParseException {
        if (value == null || value.length() == 0) {
            return null;
        }
        if (type == Types.VARCHAR || type == DataLib.ARRAY_VARCHAR || type == Types.ARRAY) {
            return value;
        }
        if (type == Types.NUMERIC || type == Types.FLOAT || type == DataLib.ARRAY_NUMBER) {
            return parseNumber(value, decimalFormat);
        }
        if (type == Types.TIMESTAMP || type == DataLib.ARRAY_DATE) {
            return parseDate(value, invariant);
        }
        throw new UnsupportedOperationException();
    }

    /**
     * Analisa a string que representa um número no formato cultural brasileiro (vírgula como separador decimal) e retorna um
     * objeto {@link BigDecimal} equivalente.
     *
     * @param str string que representa um número no formato cultural brasileiro
     * @return BigDecimal contendo o mesmo número
     * @throws ParseException se o formato da string não estiver correto
     */
    public static BigDecimal parseCultureNumber(final String str) throws ParseException {
        return parseNumber(str, CULTURE_DECIMAL_FORMAT);
    }

    /**
     * Analisa a string que representa um número (com vírgulas para separar os dígitos a cada três casas e o ponto como separador
     * decimal) e retorna um objeto {@link BigDecimal} equivalente.
     *
     * @param str string que representa um número
     * @return BigDecimal contendo o mesmo número
     * @throws ParseException se o formato da string não estiver correto
     */
    public static BigDecimal parseInvariantNumber(final String str) throws ParseException {
        return parseNumber(str, invariantGroupedDecimalFormat);
    }

    /**
     * Shared DecimalFormat instances are not thread-safe, so parsing through them is serialized by
     * the class lock. The cast to BigDecimal relies on setParseBigDecimal(true) having been set on
     * every format passed in.
     */
    private static synchronized BigDecimal parseNumber(String str, final DecimalFormat decimalFormat) throws ParseException {
        if (str == null) {
            return null;
        }
        // The "__ALL__" marker yields null, like an empty value. It is compared case-insensitively
        // and before trimming.
        if (str.toUpperCase().equals("__ALL__")) {
            return null;
        }
        str = str.trim();
        if (str.length() == 0) {
            return null;
        }
        // The default positive prefix of DecimalFormat is empty, so a leading '+' would stop the
        // parse at index 0. Removing it and trimming again accepts "+ 12".
        if (str.charAt(0) == '+') {
            str = str.substring(1).trim();
        }
        final ParsePosition pos = new ParsePosition(0);
        final BigDecimal d;
        synchronized (decimalFormat) {
            d = (BigDecimal) decimalFormat.parse(str, pos);
        }
        // Parsing stops at the first character it cannot use, and pos records where. Requiring the
        // whole string to be consumed rejects trailing text: with the culture format "12,5" gives
        // 12.5, but "12,5kg" stops at index 4 and throws. "1.234,5" stops at the '.', because
        // grouping is off for that format. The error offset is always 0.
        if (d == null || pos.getIndex() < str.length()) {
            throw new ParseException("Número inválido: '" + str + "'", 0);
        }
        return d;
    }

    /**
     * The year is optional and has 2 or 4 digits; seconds are optional in the time.
     */
    private static final Pattern patternDate = Pattern.compile("(\\d{1,2})/(\\d{1,2})(?:/(\\d{2}|\\d{4}))?");
    private static final Pattern patternTime = Pattern.compile("(\\d{1,2}):(\\d{1,2})(?::(\\d{2}))?");
    private static final Pattern patternDatetime = Pattern.compile(patternDate.pattern() + "\\s+" + patternTime.pattern());

    /**
     * Analisa a string que representa uma data no formato dia/mês/ano, opcionalmente seguida de horas, minutos e segundos, ou
     * apenas um horário.
     *
     * @param str string que representa uma data
     * @return {@link Date} contendo a mesma data, ou null se a string não estiver em um formato reconhecido
     */
    public static Date parseCultureDate(final String str) {
        return parseDate(str, false);
    }

    /**
     * Analisa a string que representa uma data no formato mês/dia/ano, opcionalmente seguida de horas, minutos e segundos, ou
     * apenas um horário.
     *
     * @param str string que representa uma data
     * @return {@link Date} contendo a mesma data, ou null se a string não estiver em um formato reconhecido
     */
    public static Date parseInvariantDate(final String str) {
        return parseDate(str, true);
    }

    private static Date parseDate(final String str, final boolean invariant) {
        String month;
        String date;
        String year;
        String hourOfDay;
        String minute;
        String second;
        Matcher matcher;
        // Each pattern must match the whole string. Date and time are tried before the date alone,
        // because the date pattern rejects a string that has a time appended. Groups 1-3 are the
        // date and 4-6 the time. invariant swaps the first two groups: "03/04/2020" is 3 April
        // 2020 in culture form and 4 March 2020 in invariant form.
        if ((matcher = patternDatetime.matcher(str)).matches()) {
            month = matcher.group(invariant ? 1 : 2);
            date = matcher.group(invariant ? 2 : 1);
            year = matcher.group(3);
            hourOfDay = matcher.group(4);
            minute = matcher.group(5);
            second = matcher.group(6);
        } else if ((matcher = patternDate.matcher(str)).matches()) {
            month = matcher.group(invariant ? 1 : 2);
            date = matcher.group(invariant ? 2 : 1);
            year = matcher.group(3);
            // A date without a time means midnight.
            hourOfDay = "0";
            minute = "0";
            second = "0";
        } else if ((matcher = patternTime.matcher(str)).matches()) {
            month = "";
            date = "";
            year = "";
            hourOfDay = matcher.group(1);
            minute = matcher.group(2);
            second = matcher.group(3);
        } else {
            return null;
        }
        // Two-digit years pivot at 30: "29" becomes 2029 and "30" becomes 1930. A missing year
        // becomes "", so the current year is kept.
        if (year == null) {
            year = "";
        } else if (year.length() == 2) {
            if (Integer.parseInt(year) >= 30) {
                year = "19" + year;
            } else {
                year = "20" + year;
            }
        }
        if (second == null) {
            second = "0";
        }
        // The calendar starts at the current date and time, and any field not set keeps its
        // current value. A time alone therefore falls on today's date. The calendar is lenient by
        // default, so "31/02/2021" rolls over to 3 March 2021 and "24:00" to midnight of the next
        // day.
        final Calendar c = Calendar.getInstance();
        if (month.length() > 0) {
            c.set(Calendar.MONTH, Integer.parseInt(month) - 1);
        }
        if (date.length() > 0) {
            c.set(Calendar.DATE, Integer.parseInt(date));
        }
        if (year.length() > 0) {
            c.set(Calendar.YEAR, Integer.parseInt(year));
        }
        if (hourOfDay.length() > 0) {
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourOfDay));
        }
        if (minute.length() > 0) {
            c.set(Calendar.MINUTE, Integer.parseInt(minute));
        }
        if (second.length() > 0) {
            c.set(Calendar.SECOND, Integer.parseInt(second));
        }
        // Without this the milliseconds of the current time would leak into the result, and two
        // parses of the same text would differ.
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * Função para carregar o conteúdo de um arquivo texto.
     *
     * @param file arquivo do qual será lido o conteúdo
     * @return String com o conteúdo do arquivo
     */
    public static String loadTextFile(final File file) {
        try (final FileInputStream fileInputStream = new FileInputStream(file)) {
            // The buffer is sized from the file length, and the bytes are decoded with the
            // platform default charset.
            final byte[] buf = new byte[(int) file.length()];
            fileInputStream.read(buf);

            return new String(buf);

        } catch (final IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public static class RemoverAcentos {
        /**
         * The two strings are paired by position and must keep the same length. Every character in
         * acentuado must be below 256, or the static block fails with
         * ArrayIndexOutOfBoundsException.
         */
        static String acentuado = "çÇáéíóúýÁÉÍÓÚÝàèìòùÀÈÌÒÙãõñäëïöüÿÄËÏÖÜÃÕÑâêîôûÂÊÎÔÛ";
        static String semAcento = "cCaeiouyAEIOUYaeiouAEIOUaonaeiouyAEIOUAONaeiouAEIOU";

        static char[] tabela;

        static {
            // The table starts as the identity, so characters below 256 with no entry are copied
            // unchanged.
            tabela = new char[256];
            for (int i = 0; i < tabela.length; ++i) {
                tabela[i] = (char) i;
            }
            for (int i = 0; i < acentuado.length(); ++i) {
                tabela[acentuado.charAt(i)] = semAcento.charAt(i);
            }
        }

        public static String remover(String s) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < s.length(); ++i) {
                char ch = s.charAt(i);
                // Characters at 256 or above are outside the table and are copied as they are.
                if (ch < 256) {
                    sb.append(tabela[ch]);
                } else {
                    sb.append(ch);
                }
            }
            return sb.toString();
        }
    }


    public static String[] convertToStringArray(Object[] value) {
        final String[] result = new String[value.length];
        for (int i = 0; i < result.length; i++) {
            // Each element must be non-null, and either a String or a String[] with exactly one
            // entry, which is unwrapped.
            if (value[i].getClass().isArray()) {
                if (((String[]) value[i]).length > 1) {
                    throw new RuntimeException("Parametros tipo array não suportandos neste controle");
                }
                result[i] = ((String[]) value[i])[0];
            } else {
                result[i] = ((String) value[i]);
            }
        }
        return result;
    }

    /**
     * Remove o prefixo do início da string.<br>
     * Se a String não começar com o prefixo então é retornada sem alteração
     */
    public static String deletePrefix(final String original, final String prefix) {
        // An empty prefix returns the original unchanged; ("abc", "ab") gives "c".
        if (!original.startsWith(prefix)) {
            return original;
        }
        return original.substring(prefix.length());
    }

    /**
     * @param out uma stream de escrita (está será utilizada como saída para o texto CSV).
     * @param records os registros para ser escrito no CSV.
     * @param numberFormat o formato de número a ser utilizado para exportação.
     * @param valueSeparator o caractere de separação entre valores.
     * @param lineSeparator o caractere de separação entre linhas.
     */
    public static void toCsv(Writer out, List<Object[]> records, NumberFormat numberFormat, DateFormat dateFormat, char valueSeparator, char lineSeparator) throws IOException {
        boolean firstLine = true;
        for (Object[] record : records) {
            if (firstLine) {
                firstLine = false;
            } else {
                // The line separator goes between records, never after the last one.
                out.append(lineSeparator);
            }
            toCsv(out, record, numberFormat, dateFormat, valueSeparator);
        }
    }

    /**
     * @param out uma stream de escrita (está será utilizada como saída para o texto CSV).
     * @param values os dados de uma única linha para ser escrita como CSV.
     * @param numberFormat o formato de número a ser utilizado para exportação.
     * @param valueSeparator o caractere de separação entre valores.
     */
    public static void toCsv(Writer out, Object[] values, NumberFormat numberFormat, DateFormat dateFormat, char valueSeparator) throws IOException {
        boolean firstValue = true;
        for (Object value : values) {
            if (firstValue) {
                firstValue = false;
            } else {
                out.append(valueSeparator);
            }
            final StringWriter cell = new StringWriter();
            toCsvValue(cell, value, numberFormat, dateFormat);
            String text = cell.toString();
            if (text.indexOf(valueSeparator) >= 0 && !text.startsWith("\"")) {
                text = "\"" + text + "\"";
            }
            out.append(text);
        }
    }

    public static void toCsvValue(Writer out, Object value, NumberFormat numberFormat, DateFormat dateFormat) throws IOException {
        String str;
        if (value == null) {
            str = "";
        } else if (value instanceof String) {
            str = (String) value;
        } else if (value instanceof Number) {
            // Any Number, including Integer, goes through numberFormat.
            str = numberFormat.format(value);
        } else if (value instanceof Date) {
            str = dateFormat.format((Date) value);
        } else {
            str = value.toString();
        }
        // escapeCsv quotes a value containing a comma, a double quote, CR or LF, and doubles the
        // quotes inside it. That decision does not depend on valueSeparator.
        StringEscapeUtils.escapeCsv(out, str);
    }

    public static class SimpleItemConverter<T> implements ItemConverter<T, String> {
        public String convert(T item) {
            return item != null ? item.toString() : "";
        }
    }

    public interface ItemConverter<T, U> {
        public U convert(T item);
    }

    public static class DelimitedItemConverter<T> extends SimpleItemConverter<T> {
        private String leftDelimiter;
        private String rightDelimiter;

        public DelimitedItemConverter(String leftDelimiter, String rightDelimiter) {
            // Null delimiters mean no delimiter.
            this.leftDelimiter = leftDelimiter != null ? leftDelimiter : "";
            this.rightDelimiter = rightDelimiter != null ? rightDelimiter : "";
        }

        public String convert(T item) {
            // A null item gives the delimiters around "", for example "[]".
            return this.leftDelimiter + super.convert(item) + this.rightDelimiter;
        }
    }

    public interface ToEntryConverter<T, K, V> {
        public K getKey(T item);

        public V getValue(T item);
    }

    public static class SimpleEntryConverter<K, V> implements EntryConverter<K, V, String> {
        private String equalSign;

        public SimpleEntryConverter(String equalSign) {
            this.equalSign = equalSign != null ? equalSign : "";
        }

        protected String toString(V value) {
            if (value == null) {
                return "";
            }
            return value.toString();
        }

        public String convert(K key, V value) {
            // The key must not be null; a null value is written as "".
            return key.toString() + this.equalSign + toString(value);
        }
    }

    public interface EntryConverter<K, V, T> {
        public T convert(K key, V value);
    }

    public static class DelimitedValueEntryConverter<K, V> extends SimpleEntryConverter<K, V> {
        private String valueLeftDelimiter;
        private String valueRightDelimiter;

        public DelimitedValueEntryConverter(String equalSign, String valueLeftDelimiter, String valueRightDelimiter) {
            super(equalSign);
            this.valueLeftDelimiter = valueLeftDelimiter != null ? valueLeftDelimiter : "";
            this.valueRightDelimiter = valueRightDelimiter != null ? valueRightDelimiter : "";
        }

        protected String toString(V value) {
            // The delimiters wrap null values too: with "=" and quotes a null value gives k=''.
            return this.valueLeftDelimiter + super.toString(value) + this.valueRightDelimiter;
        }
    }

    public static String MD5(String md5) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Encoding as UTF-8 makes the hash independent of the platform charset.
            byte[] array = md.digest(md5.getBytes("UTF-8"));
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                // OR-ing with 0x100 forces three hex digits so that substring(1, 3) always keeps
                // two. Example: byte 0x0A gives "10a" and then "0a". The result is always 32
                // lowercase hex characters.
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Informações sobre uma entrada de um {@link Map}, a informação de qual é o índice sempre é in-order (da posição inicial para a
     * final) do retorno do iterador
     */
    public static class EntryInfo<K, V> {
        private K key;
        private V value;
        private int index;
        private int mapSize;

        public EntryInfo(K key, V value, int index, int mapSize) {
            this.key = key;
            this.value = value;
            this.index = index;
            this.mapSize = mapSize;
        }

        public K getKey() {
            return key;
        }

        public V getValue() {
            return value;
        }

        public int getIndex() {
            return index;
        }

        public int getMapSize() {
            return mapSize;
        }

        public boolean isFirst() {
            return index == 0;
        }

        public boolean isLast() {
            // An empty map creates no EntryInfo, so index 0 is always a real entry.
            return index == mapSize - 1;
        }
    }

    public static interface EntryPrinter<K, V> {
        public void print(PrintStream out, EntryInfo<K, V> entry);
    }

    public static interface ItemPrinter<T> {
        public void print(PrintStream out, T item);
    }
}
