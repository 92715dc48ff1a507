/*
 * Lists the entries of the transaction description cache as rows for one page of a grid, and
 * evicts a single entry. fill can sort the entry list by a named column, then slices it by start
 * and count, and turns each Object[] pair (transaction description, render date) into a
 * PageCacheItem with dates formatted as text. delete drops the search cache for the pattern, the
 * cached description and the application's menu cache in one call.
 */
package techne.control.base;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import techne.control.description.IPartialList;
import techne.control.description.PartialList;
import techne.control.description.QueryAttributes;
import techne.control.description.TransacaoDescription;
import techne.control.description.TransacaoDescriptionCache;
import techne.cronos.MenuCache;
import techne.cronos.PadTela;
import techne.layout.TransacaoSearch;

public class PageCache {

	public IPartialList<PageCacheItem> fill(QueryAttributes queryAttributes) {
		final DateFormat df = SimpleDateFormat.getDateTimeInstance();
		ArrayList<PageCacheItem> list = new ArrayList<PageCacheItem>();
		// Each entry is a two-element array: index 0 holds the TransacaoDescription and index 1
		// the Date the page was rendered.
		List<Object[]> colCacheEntries = TransacaoDescriptionCache.getEntries();
		// total is taken before paging, so the returned list reports the full size alongside the
		// slice.
		int total = colCacheEntries.size();
		if (queryAttributes != null && queryAttributes.getSort() != null) {
			final String sort = queryAttributes.getSort();
			final boolean desc = queryAttributes.isSortDescending();
			Collections.sort(colCacheEntries, new Comparator<Object[]>() {
				public int compare(Object[] o1, Object[] o2) {
					int c = 0;
					// An unrecognised sort key leaves c at 0 for every pair, and Collections.sort
					// is stable, so the existing order is kept.
					if ("aplicacao".equals(sort)) {
						// Sistema
						c = ((TransacaoDescription) o1[0]).getAplicacao().compareTo(((TransacaoDescription) o2[0]).getAplicacao());
					} else if ("transacao".equals(sort)) {
						// Transação
						c = ((TransacaoDescription) o1[0]).getNome().compareTo(((TransacaoDescription) o2[0]).getNome());
					} else if ("modulo".equals(sort)) {
						// Módulo
						c = ((TransacaoDescription) o1[0]).getModulo().compareTo(((TransacaoDescription) o2[0]).getModulo());
					} else if ("padrao".equals(sort)) {
						// Padrão da transação
						c = ((TransacaoDescription) o1[0]).getPadrao().compareTo(((TransacaoDescription) o2[0]).getPadrao());
					} else if ("alterada".equals(sort)) {
						// Transações sem data de alteração vêm antes das que possuem data
						if (((TransacaoDescription) o1[0]).getStamp() != null && ((TransacaoDescription) o2[0]).getStamp() != null) {
							// Entries without a stamp sort before entries with one, and two entries
							// without a stamp compare equal.
							c = ((TransacaoDescription) o1[0]).getStamp().compareTo(((TransacaoDescription) o2[0]).getStamp());
						} else if (((TransacaoDescription) o1[0]).getStamp() != null) {
							c = 1;
						} else if (((TransacaoDescription) o2[0]).getStamp() != null) {
							c = -1;
						}
					} else if ("renderizada".equals(sort)) {
						// Versão da renderização da tela
						c = ((Date) o1[1]).compareTo((Date) o2[1]);
					}
					// Descending order just negates the comparison result.
					return desc ? -c : c;
				}
			});
		}
		Object[][] cacheEntries = colCacheEntries.toArray(new Object[0][]);
		int start = queryAttributes != null ? queryAttributes.getStart() : 0;
		// A missing or non-positive count means every entry from start onwards.
		int count = queryAttributes != null && queryAttributes.getCount() > 0 ? queryAttributes.getCount() : cacheEntries.length;
		// Clamps the slice to the end of the array. With 10 entries, start 8 and count 5, count
		// becomes 2, so rows 8 and 9 are returned.
		if (start + count > cacheEntries.length) {
			count = cacheEntries.length - start;
		}

		PageCacheItem item;
		for (int i = start; i < start + count; i++) {
			Object cacheItem[] = cacheEntries[i];
			TransacaoDescription transacaoDescription = (TransacaoDescription) cacheItem[0];
			Date renderizada = (Date) cacheItem[1];

			item = new PageCacheItem();
			item.setAplicacao(transacaoDescription.getAplicacao());
			item.setModulo(transacaoDescription.getModulo());
			item.setTransacao(transacaoDescription.getNome());
			item.setPadrao(transacaoDescription.getPadrao());
			// Without a stamp, the item's alterada stays null.
			if (transacaoDescription.getStamp() != null) {
				item.setAlterada(df.format(transacaoDescription.getStamp()));
			}
			item.setRenderizada(df.format(renderizada));
			list.add(item);
		}
		return new PartialList<PageCacheItem>(list, start, total);
	}

	public void delete(String aplicacao, String transacao, String modulo, String padrao) {
		// The pattern text is converted with PadTela.get, and the three caches are cleared
		// together so the next request rebuilds them.
		TransacaoSearch.clearCache(PadTela.get(padrao));
		TransacaoDescriptionCache.remove(aplicacao, transacao, modulo, PadTela.get(padrao));
		MenuCache.removeAppCacheableMenuObject(aplicacao);
	}

}
