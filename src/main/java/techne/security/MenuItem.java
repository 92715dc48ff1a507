/*
 * Menu entry with an id, sis, trans and display text; there are no setters, and toString returns
 * the text so the item renders as its label.
 */
package techne.security;

public class MenuItem {
	private int id;
	private String sis;
	private String trans;
	private String texto;
	
	public String toString() {
		return texto;
	}
	
	public MenuItem(int id, String sis, String trans, String texto) {
		super();
		this.id = id;
		this.sis = sis;
		this.trans = trans;
		this.texto = texto;
	}

	public int getId() {
		return id;
	}

	public String getSis() {
		return sis;
	}

	public String getTrans() {
		return trans;
	}

	public String getTexto() {
		return texto;
	}
}
