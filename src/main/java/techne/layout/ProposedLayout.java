/*
 * Proposed layout identified by an id string, "_layout_new_<n>" for unsaved layouts or
 * "_layout_<n>" for stored ones.
 */
package techne.layout;

import java.util.Map;

import techne.cronos.PadTela;

public class ProposedLayout extends Proposed {

    public ProposedLayout() { }

    public ProposedLayout(String id) {
        setId(id);
    }

    public boolean isNew() {
        return this.getId().startsWith("_layout_new_");
    }

    public int getLayoutId() {
        String prefix = isNew() ? "_layout_new_" : "_layout_";
        // For example, "_layout_new_7" gives 7 and "_layout_12" gives 12; a non-numeric suffix
        // throws NumberFormatException.
        String sid = getId().substring(prefix.length());
        return Integer.parseInt(sid);
    }

    @Override
    public String toString() {
        return getType()+" ("+getId()+")";
    }

    @Override
    public Map<String, String> debugProperties(PadTela padrao) {
        Map<String, String> map = super.debugProperties(padrao);
        map.put("isNew", Boolean.toString(this.isNew()));
        return map;
    }

}
