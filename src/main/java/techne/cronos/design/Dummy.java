/*
 * Supplies fixed sample data. Getters return constants or the current time, setters discard their
 * argument, and fill returns one shared list of ten instances.
 */
package techne.cronos.design;

import java.util.ArrayList;
import java.util.Date;

import techne.control.description.IPartialList;
import techne.control.description.PartialList;

public class Dummy {
	public String getCampo1() { return "CAMPO-1"; }
	public void setCampo1(String campo1) { }

	public String getCampo2() { return "CAMPO-2"; }
	public void setCampo2(String campo2) { }

	public String getCampo3() { return "CAMPO-3"; }
	public void setCampo3(String campo3) { }

	public String getCampo4() { return "CAMPO-4"; }
	public void setCampo4(String campo4) { }

	public String getCampo5() { return "CAMPO-5"; }
	public void setCampo5(String campo5) { }

	public Date getCampoDate1() { return new Date(); }
	public void setCampoDate1(Date campoDate1) { }

	private static int COUNT = 10;
	private static int TOTAL = 20;
	private static ArrayList<Dummy> list;

	/**
	 * The static list is built once and shared by all callers. The reported total of 20 is twice
	 * the ten rows held, so a pager counts more rows than the list holds.
	 */
	public synchronized IPartialList<Dummy> fill() {
		if (list == null) {
			list = new ArrayList<>();
			for (int i = 0; i < COUNT; i++) {
				list.add(new Dummy());
			}
		}
		return new PartialList<>(list, 0, TOTAL);
	}
}
