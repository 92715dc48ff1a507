/*
 * Registered mappers run in the order they were added on each map call, all reading the same
 * component and writing into one shared target map.
 */
package techne.format.ext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import techne.control.base.Componente;

public class MapperHandler {

    private List<IAttributeMapper> mappers = new ArrayList<IAttributeMapper>();

    public void add(IAttributeMapper mapper) {
        mappers.add(mapper);
    }

    public void map(Componente from, Map<String, String> to) {
        for (IAttributeMapper mapper : mappers) {
            mapper.map(from, to);
        }
    }

}
