package techne;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** Uma coleção de operações sobre arrays de vários tipos */
public class ArrayLib {
	
	/**
	 * Concatenates two arrays of the same type
	 * @param a given array to be concatenated
	 * @param b given array to be concatenated
	 * @return a NEW array that represents the concatenation of a and b
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] concat(T[] a, T[] b) { 
		if (a == null || b == null) {
			throw new IllegalArgumentException();
		}
		int count = a.length + b.length;
		// copyOf keeps the runtime component type of a, so the result has a's array class;
		// elements of b that do not fit that type make arraycopy throw ArrayStoreException.
		// Example: a of length 2 and b of length 3 give length 5, with b at indices 2 to 4.
		T[] result = java.util.Arrays.copyOf(a, count);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	public static int[] concat(int[] a, int[] b) { 
		if (a == null || b == null) {
			throw new IllegalArgumentException();
		}
		int count = a.length + b.length;
		// The copy leaves indices a.length onward zeroed, and the next line fills them from b.
		int[] result = java.util.Arrays.copyOf(a, count);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	
	/** Dada uma lista de String efetua uma busca na lista retornando a posição da String
	 * encontrada.
	 * 
	 * @param str String de referência
	 * @param strList array de Strings onde a busca será efetuada
	 * @param ignoreCase indica se a busca deve desconsiderar o case das Strings
	 * @return valor inteiro representando a posição da String na lista
	 */
	public static int find(String str, String[] strList, boolean ignoreCase){
		// The case-insensitive loop runs only for a non-null str. A null str goes to indexOf,
		// which returns the first null slot.
		if(ignoreCase && str!=null){
			for(int i=0;i<strList.length;i++){
				if(str.equalsIgnoreCase(strList[i])) { return i; }
			}
			return -1;
		}
		else{
			return indexOf(strList, str);
		}
	}

	
	/**
	 * devolve o indice do item passado. equivale a List.indexOf
	 * 
	 * @param array
	 * @param element
	 * @return
	 */
	public static <T> int indexOf(T[] array, T element) {
		// A null array yields -1 rather than an exception.
		if (null != array) {
			int i;
			// A null element is matched against null slots. Otherwise element.equals decides, so
			// the argument's equals is the one used.
			if (null == element) {
				i = 0;
				while (i < array.length) {
					if (null == array[i]) {
						return i;
					}
					i++;
				}
			} else {
				i = 0;
				while (i < array.length) {
					if (element.equals(array[i])) {
						return i;
					}
					i++;
				}
			}
		}
		return -1;
	}
	
	
	/** Cria um novo array a partir do primeiro a partir de uma posição inicial até o último índice do array.
	 * 
	 * @param array
	 * @param fromIndex
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] tail(T[] array, int fromIndex, Class<T> c) {
		// Example: length 5 and fromIndex 2 copy indices 2 to 4 into a new array of length 3. When
		// fromIndex equals the length the result is empty; a larger fromIndex makes the length
		// negative and newInstance throws.
		int nlength = array.length-fromIndex;

		T[] narray = (T[]) Array.newInstance(c, nlength);
		System.arraycopy(array, fromIndex , narray, 0, nlength);

		return narray;
	}

	/**
	 * @param a
	 * @return
	 */
	public static int[] toIntArray(Collection<Integer> a) {
		int[] b = null;
		b = new int[a.size()];
		int n=0;
		for (Iterator<Integer> i = a.iterator(); i.hasNext();) {
			// Positions follow the collection's iteration order. A null element fails on unboxing
			// with NullPointerException.
			b[n++]=i.next();
		}
		return b;
	}

	public static boolean[] toBooleanArray(Collection<Boolean> a) {
		boolean[] b = null;
		b = new boolean[a.size()];
		int n=0;
		for (Iterator<Boolean> i = a.iterator(); i.hasNext();) {
			b[n++]=i.next();
		}
		return b;
	}


	/**
	 * Substitui todos os itens 'from' do vetor original para para o item 'to'
	 * @param original Array original que será iterado para localizar as ocorrências do item 'from'
	 * @param from item a ser substituído
	 * @param to item substituto
	 * @return Novo array contendo o conteúdo do original, inclusive, com a substituição
	 */
	public static Object[] replace(Object[] original, Object from, Object to) {
		// The result is always a new Object[], whatever the runtime type of original; original is
		// left unchanged.
		Object[] destination = new Object[original.length];

		for (int i = 0; i < original.length; i++) {
			// A null from replaces only null slots. Otherwise equals picks the slots to replace.
			if(from == null) {
				if(original[i] == null) destination[i] = to;
				else destination[i] = original[i];
			} else if(original[i] != null && original[i].equals(from)) {
				destination[i] = to;
			} else {
				destination[i] = original[i];
			}
		}
		return destination;
	}
	
	
	/**
	 * Substitui todos os itens 'from' do vetor original para para o item 'to'
	 * @param original Array original que será iterado para localizar as ocorrências do item 'from'
	 * @param from item a ser substituído
	 * @param to item substituto
	 * @return Novo array contendo o conteúdo do original, inclusive, com a substituição
	 */
	public static String[] replace(String[] original, String from, String to) {
		String[] destination = new String[original.length];

		for (int i = 0; i < original.length; i++) {
			if(from == null) {
				if(original[i] == null) destination[i] = to;
				else destination[i] = original[i];
			} else if(original[i] != null && original[i].equals(from)) {
				destination[i] = to;
			} else {
				destination[i] = original[i];
			}
		}
		return destination;
	}	
	
	/* Retorna um novo array com o item inserido na posição pos;
	 * posições fora do intervalo inserem o item no final.
	 */
	public static  <T> T[] insertItem(T[] array, int pos, T item) {
		if (array == null) {
			throw new IllegalArgumentException();
		}
		int len = array.length;
		// A pos below 0 or above the length appends. Example: length 3 and pos 1 copy a[0] to
		// p[0], a[1..2] to p[2..3], and put item at p[1].
		if (pos < 0 || pos > len) {
			pos = len;
		}
		@SuppressWarnings("unchecked")
		Class<T> componentType = (Class<T>) array.getClass().getComponentType();
		@SuppressWarnings("unchecked")
		T[] p = (T[]) Array.newInstance(componentType, len + 1);
		System.arraycopy(array, 0, p, 0, pos);
		System.arraycopy(array, pos, p, pos + 1, len - pos);
		p[pos] = item;
		return p;
	}
	

	
	/* Associa cada chave ao valor de mesma posição, mantendo a ordem */
    public static <K, V> Map<K, V> zip(K[] keys, V[] values) {

		if (keys.length != values.length) {
			throw new IllegalArgumentException("Cardinalidades diferem");
		}
		
		// LinkedHashMap keeps key order. A repeated key keeps its first position and takes the
		// last value.
		LinkedHashMap<K, V> map = new LinkedHashMap<K, V>();
		
        for (int i = 0; i < keys.length; i++) {
            map.put(keys[i], values[i]);
        }
        
		return map;
    }
	
}
