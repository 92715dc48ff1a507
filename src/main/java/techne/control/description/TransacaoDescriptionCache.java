/*
 * Keeps TransacaoDescription objects in a static map keyed by application, module, transaction and
 * screen pattern, each stored together with the Date it was put there. Callers store with set and
 * read with get, which hands back a new TransacaoDescription built from the cached one. The
 * eviction methods drop a single key, every pattern of a transaction by key prefix, every key
 * starting with a system name, or everything. Some evictions first query the layout database
 * through LayoutConnection to turn a transaction id or a block class into names, or to find
 * transactions linked to the removed one, and evict those too.
 */
package techne.control.description;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

import techne.IDataMap;
import techne.cronos.PadTela;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.LayoutConnection;

/**
 * Process-wide cache of TransacaoDescription objects. All members are static, and every access
 * shown locks on the map itself.
 */
public class TransacaoDescriptionCache {

    /**
     * Produces keys such as "sis.mod.tr:" followed by the string form of the PadTela; the part
     * before the colon is what CACHE_ALL_FORMAT builds, which lets removeAll match every pattern
     * of one transaction by prefix.
     */
    private static final String CACHE_KEY_FORMAT = "%s.%s.%s:%s";
    private static final String CACHE_ALL_FORMAT = "%s.%s.%s";

    // chave: aplicacao.modulo.transacao:padTela -> { TransacaoDescription, Date }
    private static Map<String, Object[]> transacaoDescriptionCache = new HashMap<>();

    private static final Marker FINER = MarkerFactory.getMarker("FINER");

    /**
     * The key is built in the order system, module, transaction, pattern, the same order set takes
     * from the description's getters. On a hit the caller gets a new TransacaoDescription built
     * from the cached one rather than the stored instance; on a miss it gets null. The lock covers
     * only the map lookup.
     */
    public static TransacaoDescription get(String sistema, String transacao, String modulo, PadTela padTela) {
        String cacheKey = String.format(CACHE_KEY_FORMAT, sistema, modulo, transacao, padTela);
        Object[] item;
        synchronized (transacaoDescriptionCache) {
            item = transacaoDescriptionCache.get(cacheKey);
        }
        return item != null ? new TransacaoDescription((TransacaoDescription) item[0]) : null;
    }

    /**
     * Stores the given instance itself, replacing any entry with the same key, and puts the
     * current time in slot 1 of the pair.
     */
    public static void set(TransacaoDescription transacaoDescription) {
        String cacheKey = String.format(CACHE_KEY_FORMAT, transacaoDescription.getAplicacao(),
                transacaoDescription.getModulo(), transacaoDescription.getNome(), transacaoDescription.getPadrao());
        synchronized (transacaoDescriptionCache) {
            transacaoDescriptionCache.put(cacheKey, new Object[] { transacaoDescription, new Date() });
        }
    }

    /**
     * Copies the values while holding the lock so callers can iterate without it; the two-slot
     * arrays inside the list are the cached ones, not copies.
     */
    public static List<Object[]> getEntries() {
        ArrayList<Object[]> list;
        synchronized (transacaoDescriptionCache) {
            list = new ArrayList<Object[]>(transacaoDescriptionCache.values());
        }
        return list;
    }

    private static Logger LOGGER = LoggerFactory.getLogger(TransacaoDescriptionCache.class.getName());

    /**
     * Throws IllegalArgumentException on the first null or blank argument; otherwise always
     * returns true.
     */
    private static boolean checkArguments(String... args) {
        for (String arg : args) {
            if (arg == null || arg.trim().isEmpty()) {
                throw new IllegalArgumentException("Parâmetro inválido!");
            }
        }
        return true;
    }

    /**
     * Asks the layout database for the transactions linked to this module and transaction and
     * evicts each with removeReferences false, so the linked entries do not start further lookups.
     * A SQLException is rethrown wrapped in RuntimeException.
     */
    private static void removeReferences(String sistema, String modulo, String transacao, PadTela padTela) {
        try {
            ILayoutConnection cn = LayoutConnection.get();
            List<HashMap<String, String>> transacoesToBeRemove = new ArrayList<HashMap<String, String>>();
            transacoesToBeRemove = cn.queryTransacoesWithLink(modulo, transacao);

            for (HashMap<String, String> transacaoMap : transacoesToBeRemove) {
                remove(transacaoMap.get("aplicacao"), transacaoMap.get("modulo"), transacaoMap.get("transacao"),
                        padTela, false);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

    }

    public static void remove(String sistema, String modulo, String transacao, PadTela padTela) {
        remove(sistema, transacao, modulo, padTela, true);
    }

    /**
     * System, module and transaction must be non-blank, and padTela must be non-null because
     * equals is called on it.
     */
    public static void remove(String sistema, String modulo, String transacao, PadTela padTela,
            boolean removeReferences) {
        checkArguments(sistema, modulo, transacao);

        // FABRICA evicts every pattern of the transaction by key prefix; any other pattern evicts
        // only its own key.
        if (padTela.equals(PadTela.FABRICA)) {
            removeAll(String.format(CACHE_ALL_FORMAT, sistema, modulo, transacao));
        } else {
            remove(String.format(CACHE_KEY_FORMAT, sistema, modulo, transacao, padTela));
        }

        LOGGER.info(FINER, "descrição removida do cache: "
                + String.format(CACHE_KEY_FORMAT, sistema, modulo, transacao, padTela));

        if (removeReferences) {
            removeReferences(sistema, modulo, transacao, padTela);
        }
    }

    public static void remove(String cacheKey) {
        synchronized (transacaoDescriptionCache) {
            transacaoDescriptionCache.remove(cacheKey);
        }
    }

    /**
     * Removes through the iterator so entries can be dropped while walking the map without a
     * ConcurrentModificationException.
     */
    public static void removeAll(String cacheAllKey) {
        synchronized (transacaoDescriptionCache) {
            Iterator<Map.Entry<String, Object[]>> it = transacaoDescriptionCache.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object[]> entry = it.next();
                if (entry.getKey().startsWith(cacheAllKey)) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Resolves the id to names through the layout database and then evicts them with reference
     * removal. If no row is found the names stay null and checkArguments rejects them with
     * IllegalArgumentException.
     */
    public static void remove(UUID transId, PadTela padTela) {
        // remover do cache por mID
        String aplicacao = null;
        String transName = null;
        String modulo = null;

        try {
            ILayoutConnection cn = LayoutConnection.get();

            IDataMap transacao = cn.querymTransacao(transId);
            if (transacao != null && !transacao.isEmpty()) {
                aplicacao = (String) transacao.get("aplicacao");
                modulo = (String) transacao.get("modulo");
                transName = (String) transacao.get("transacao");
            }

            remove(aplicacao, transName, modulo, padTela);

        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Evicts, using FABRICA and so every pattern, each transaction the database lists for the
     * given class id; a null list evicts nothing.
     */
    public static void removeReferenciasABloco(UUID classe) {
        try {
            ILayoutConnection db = LayoutConnection.get();
            List<IDataMap> transacoes = db.queryNomeTransacao(classe);

            if (transacoes != null) {

                String aplicacao = null;
                String transName = null;
                String modulo = null;

                for (IDataMap transacao : transacoes) {
                    aplicacao = (String) transacao.get("aplicacao");
                    modulo = (String) transacao.get("modulo");
                    transName = (String) transacao.get("transacao");
                    remove(aplicacao, transName, modulo, PadTela.FABRICA);
                }
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Drops every key that starts with the system name, holding both the class lock and the map
     * lock.
     */
    public static synchronized void removeTransacoesSistema(String sistema) {
        synchronized (transacaoDescriptionCache) {
            Iterator<String> it = transacaoDescriptionCache.keySet().iterator();
            while (it.hasNext()) {
                if (it.next().startsWith(sistema)) {
                    it.remove();
                }
            }
        }
    }

    public static void removeAll() {
        synchronized (transacaoDescriptionCache) {
            transacaoDescriptionCache.clear();
        }
    }
}
