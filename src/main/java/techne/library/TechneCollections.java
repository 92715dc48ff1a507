package techne.library;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import techne.StrLib;

public class TechneCollections {
	/**
	 * Filtra os elementos de target que atendam ao predicate e retorne uma nova 
	 * lista contendo somente estes elementos.
	 */
    @SuppressWarnings("unchecked")
	public static <T,R extends T> List<R> filter(Iterable<T> target, Predicate<T> predicate) {
        List<R> result = new ArrayList<R>();
        for(T element: target) {
            if(predicate.apply(element)) {
                result.add((R) element);
            }
        }
        return result;
    }    
 
    /**
     * Keeps array order.
     */
    public static <T> List<T> filter(T[] array, Predicate<T> predicate) {
        ArrayList<T> list = new ArrayList<T>();
        for(int i=0;i<array.length;i++) {
        	if(predicate.apply(array[i])) {
        		list.add(array[i]);
        	}
        }
        return list;
    }

    
    /**
     * Encontra o primeiro elemento que atende ao predicate indicado
     */
    public static <T> T find(Iterable<? extends T> target,Predicate<? super T> predicate) {
        for(T element:target) {
            if(predicate.apply(element)) {
                return element;
            }
        }
        return null;
    }

    /**
     * Encontra o primeiro elemento que atende ao predicate indicado
     */
    public static <T> T find(T[] array,Predicate<T> predicate) {
        for(T item:array) {
            if(predicate.apply(item)) {
                return item;
            }
        }
        return null;
    }
    
    /**
     * The predicate sees only keys; the result is a new HashMap, so source iteration order is not
     * kept.
     */
    public static <T,C> Map<T,C> filter(Map<T,C> parameterMap,Predicate<T> predicate) {
        Map<T,C> map = new HashMap<T, C>();
        for(T key:parameterMap.keySet()) {
            if(predicate.apply(key)) {
               map.put(key,parameterMap.get(key));
            }
        }
        return map;
    }
    
    
    /**
     * Converte o array de objetos do tipo S para o tipo T.
     */
    @SuppressWarnings("unchecked")	
	public static <S,T> T[] convert(S[] source,Class<T> type,StrLib.ItemConverter<S,T> converter) {
		int len = source.length;
		T[] target = (T[]) Array.newInstance(type,len);		
		for(int i=0;i<len;i++) {
			T t = converter.convert(source[i]);
			target[i]=t;
		}
		return target;
	}    
    public static <S,T> List<T> convert(Iterable<? extends S> source,StrLib.ItemConverter<S,T> converter) {
    	ArrayList<T> target = new ArrayList<T>();
        for(S item:source) {
        	T t = converter.convert(item);
        	target.add(t);
        }
        return target;
    }
        
    /**
     * Later items with an equal key replace earlier ones.
     */
    public static <K,T> Map<K,T> toMap(Iterable<T> list, StrLib.ItemConverter<T,K> keyCreator) {
    	HashMap<K, T> map = new HashMap<K, T>();
    	toMap(list, keyCreator, map);
    	return map;
    }
    
    public static <K,T> void toMap(Iterable<T> list, StrLib.ItemConverter<T,K> keyCreator, Map<K, T> map) {
        for(T item:list) {
            K key = keyCreator.convert(item);
            map.put(key,item);            
        }        
    }    

    /**
     * Retorna o indice do primeiro objeto do array que atende ao <code>predicate</code>
     */
    public static <T> int indexOf(T[] array,Predicate<T> predicate) {
        int len = array.length;
        for(int i=0;i<len;i++) {
            if(predicate.apply(array[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Retorna o indice do primeiro objeto da lista que atende ao <code>predicate</code>
     */
    public static <T> int indexOf(List<T> list,Predicate<? super T> predicate) {
        int size = list.size();
        for(int i=0;i<size;i++) {
            if(predicate.apply(list.get(i))) {
                return i;
            }
        }
        return -1;
    }    
}
