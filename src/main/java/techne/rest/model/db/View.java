/*
 * Treats a view as a table for XML output and adds a name order for sorting lists of views.
 */
package techne.rest.model.db;

import java.util.Comparator;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class View extends Table {

	public static Comparator<View> NameComparator = new Comparator<View>() {

		@Override
		public int compare(View v1, View v2) {

			// Names are uppercased first, so compareTo ignores case.
			String VName1 = v1.getName().toUpperCase();
			String VName2 = v2.getName().toUpperCase();
			
			return VName1.compareTo(VName2);
		}

	};

}
