package techne.control.description;

import java.io.Serializable;
import java.util.List;

public interface IPartialList<E> extends List<E>, Serializable {
    int getTotal();

    // index of the first row of this part within the full result
    int getFirstRowIndex();
}
