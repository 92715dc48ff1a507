/*
 * Generic reader that assembles one tree of controls for a screen pattern from flat rows. read
 * walks the pattern hierarchy; for each level it creates components from that level's rows and
 * merges them, with their parent names and orders, into a single tree. It then applies only the
 * property rows of the requested pattern. The Methods callbacks decide how components and trees
 * are built, named and merged, so the same loop can serve different component and tree types.
 */
package techne.layout.builder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

import techne.IDataMap;
import techne.MapLib;
import techne.control.Block;
import techne.control.base.Pagina;
import techne.cronos.PadTela;
import techne.library.Predicate;
import techne.library.TechneCollections;

public class ControleReader<C, A extends Iterable<C>> {
    private List<IDataMap> recsComponente;
    private List<IDataMap> recsProperty;
    private Methods<C, A> methods;

    public ControleReader(List<IDataMap> recsComponente, List<IDataMap> recsProperty, Methods<C, A> methods) {
        this.recsComponente = recsComponente;
        this.recsProperty = recsProperty;
        this.methods = methods;
    }

    /**
     * Each level of the hierarchy (the requested pattern included, per the true flag) is merged
     * separately, using fresh parents and orders maps. Merging is left to Methods.merge.
     */
    public A read(PadTela padTela) {
        A arvore = methods.createArvore();

        for (PadTela p : Pagina.queryPadraoHierarq(padTela, true)) {
            ArrayList<C> list = new ArrayList<>();
            HashMap<C, String> parents = new HashMap<>();
            HashMap<C, Integer> orders = new HashMap<>();
            for (IDataMap rec : TechneCollections.filter(recsComponente, filterByPadTela(p))) {
                C componente = methods.createComponente(rec);
                list.add(componente);
                parents.put(componente, (String) rec.get("parent"));
                // A missing ordem is stored as null. How it is handled is left to merge.
                orders.put(componente, rec.get("ordem", Integer.class));
            }
            methods.merge(arvore, list, parents, orders);
        }

        // Properties are applied after all levels are merged, so components that come from
        // ancestor levels also receive properties, but only from rows of padTela itself.
        for (C c : arvore) {
            for (IDataMap recProperty : getPropriedades(c, padTela)) {
                methods.setPropriedade(c, recProperty);
            }
        }
        return arvore;
    }

    /**
     * A row matches only when its padrao string converts to exactly p.
     */
    private Predicate<IDataMap> filterByPadTela(final PadTela p) {
        return new Predicate<IDataMap>() {
            @Override
            public boolean apply(IDataMap item) {
                String padrao = (String) item.get("padrao");
                PadTela padTela = PadTela.Converter.FROM_STRING.convert(padrao);
                return padTela == p;
            }
        };
    }

    /**
     * Selects property rows that belong to this block name and pattern, and returns their
     * unescaped values keyed by controle, then propriedade. For example, rows (c1, width, 10) and
     * (c1, height, 5) give {c1: {width: 10, height: 5}}.
     */
    public static Map<String, Map<String, String>> createControlProperties(Block block, final PadTela padTela,
            List<IDataMap> recsPropertyB) {
        final String blockNome = block.getNome();

        Predicate<IDataMap> filter = new Predicate<IDataMap>() {
            @Override
            public boolean apply(IDataMap rec) {
                return blockNome.equals((String) rec.get("bloco"))
                        && PadTela.Converter.FROM_STRING.convert((String) rec.get("padrao")) == padTela;
            }
        };

        Map<String, Map<String, String>> mapPropriedades = new HashMap<>();

        for (IDataMap rec : TechneCollections.filter(recsPropertyB, filter)) {
            String controle = (String) rec.get("controle");
            String propriedade = (String) rec.get("propriedade");
            String valor = (String) StringEscapeUtils.unescapeHtml((String) rec.get("valor"));
            MapLib.add(mapPropriedades, controle, propriedade, valor);
        }
        return mapPropriedades;
    }

    /**
     * Rows are keyed by property name, so when two rows give the same name for one control, the
     * later row in recsProperty wins. The result follows HashMap order, not row order.
     */
    private Collection<IDataMap> getPropriedades(C componente, PadTela padTela) {
        HashMap<String, IDataMap> map = new HashMap<>();

        List<IDataMap> propriedades = TechneCollections.filter(recsProperty, propriedadesFrom(componente, padTela));
        for (IDataMap recPropriedade : propriedades) {
            String nome = (String) recPropriedade.get("propriedade");
            map.put(nome, recPropriedade);
        }
        return map.values();
    }

    /**
     * The pattern is checked before the name, so rows of other patterns never reach the name
     * predicate.
     */
    private Predicate<IDataMap> propriedadesFrom(final C componente, final PadTela padTela) {
        return new Predicate<IDataMap>() {
            @Override
            public boolean apply(IDataMap recProperty) {
                String padrao = (String) recProperty.get("padrao");
                if (PadTela.Converter.FROM_STRING.convert(padrao) != padTela) {
                    return false;
                }

                if (!methods.getName((String) recProperty.get("controle"))
                        .apply(componente)) {
                    return false;
                }
                return true;
            }
        };
    }

    /**
     * Callbacks that read relies on: component construction, property assignment, name matching,
     * tree creation and merging of one hierarchy level.
     */
    public interface Methods<C, A> {
        C createComponente(IDataMap recComponente);

        void setPropriedade(C componente, IDataMap recProperty);

        Predicate<C> getName(String componenteNome);

        A createArvore();

        void merge(A arvore, List<C> list, Map<C, String> parents, Map<C, Integer> orders);
    }
}
