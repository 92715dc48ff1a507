/*
 * Builds every layout tree in the constructor, one per pattern that has layout rows. read is then
 * a map lookup that returns null for a pattern without rows.
 */
package techne.layout.builder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import techne.IDataMap;
import techne.MapLib;
import techne.cronos.PadTela;

public class LayoutReader<L, A> {
    private List<IDataMap> recsLayout;
    private List<IDataMap> recsProperty;
    private Methods<L, A> methods;
    private Map<PadTela, A> trees;

    public LayoutReader(List<IDataMap> recsLayout, List<IDataMap> recsProperty, Methods<L, A> methods) {
        this.recsLayout = recsLayout;
        this.recsProperty = recsProperty;
        this.methods = methods;
        this.trees = createTrees();
    }

    public A read(PadTela padTela) {
        return trees.get(padTela);
    }

    /**
     * Works in three passes: rows become layouts indexed by id, property rows attach to layouts by
     * layoutid, and each pattern's layouts are added to a new tree in row order. Ids are resolved
     * across all patterns. If an id repeats, the later row replaces the earlier one in mapLayout.
     */
    private Map<PadTela, A> createTrees() {
        HashMap<String, L> mapLayout = new HashMap<>();
        HashMap<L, String> mapParent = new HashMap<>();
        HashMap<L, Integer> mapOrder = new HashMap<>();
        HashMap<PadTela, List<L>> map = new HashMap<>();

        for (IDataMap recLayout : recsLayout) {
            String padrao = (String) recLayout.get("padrao");
            PadTela padTela = PadTela.Converter.FROM_STRING.convert(padrao);
            L layout = methods.createLayout(recLayout);

            String id = (String) recLayout.get("id");
            mapLayout.put(id, layout);

            String parent = (String) recLayout.get("parent");
            // A layout without a parent has no mapParent entry, so it is added with a null parent.
            if (parent != null) {
                mapParent.put(layout, parent);
            }

            Integer order = recLayout.get("ordem", Integer.class);
            mapOrder.put(layout, order);

            MapLib.add(map, padTela, layout);
        }

        for (IDataMap recProperty : recsProperty) {
            String layoutId = (String) recProperty.get("layoutid");
            L layout = mapLayout.get(layoutId);

            methods.setPropriedade(layout, recProperty);
        }

        HashMap<PadTela, A> arvores = new HashMap<>();
        for (PadTela padTela : map.keySet()) {
            A arvore = methods.createArvore();
            for (L l : map.get(padTela)) {
                L parent = null;
                if (mapParent.containsKey(l)) {
                    String parentId = mapParent.get(l);
                    parent = mapLayout.get(parentId);
                }
                // Every layout row needs a non-null ordem, because unboxing null here throws
                // NullPointerException.
                int order = mapOrder.get(l);
                methods.arvoreAdd(arvore, l, parent, order);
            }

            arvores.put(padTela, arvore);
        }
        return arvores;
    }

    public interface Methods<L, A> {
        L createLayout(IDataMap recLayout);

        void setPropriedade(L layout, IDataMap recProperty);

        A createArvore();

        void arvoreAdd(A arvore, L layout, L parent, int order);
    }
}
