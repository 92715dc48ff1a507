/*
 * Plain data for one menu entry: its id string, which Menu uses as map key, a direct parent
 * reference, an optional transaction and URL, a display ordem and visibility. toJson turns one
 * entry, without its children, into the object Menu nests under "children", and orderComparator
 * supplies the ordem order Menu applies at every tree level. There is no equals or hashCode
 * override, so maps keyed by items match by identity.
 */
package techne.cronos;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuItem
{
	/**
	 * Owning menu, passed in by Menu.newItem.
	 */
	private Menu menu;
	private String menuItem;
	/**
	 * Parent held by reference; Menu.add fills it in when an orphan's parent id arrives.
	 */
	private MenuItem menuItemPai;
	private Transacao transacao;
	private int ordem;
	private String texto;
	private String tipo;
	private String subtipo;
	private String imagem;
	private boolean visivel;
	private PadTela padrao;
	private String target;
	private String URL;

	public MenuItem( Menu menu, String menuItem, MenuItem menuItemPai, Transacao transacao,
			int ordem, String texto, String imagem, String tipo, String subtipo, 
			boolean visivel, PadTela padrao, String URL, String target )
	{
		this.menu = menu;
		this.menuItem = menuItem;
		this.menuItemPai = menuItemPai;
		this.transacao = transacao;
		this.ordem = ordem;
		this.texto = texto;
		this.imagem = imagem;
		this.tipo = tipo;
		this.subtipo = subtipo;
		this.visivel = visivel;
		this.padrao = padrao;
		this.setURL(URL);
		this.target = target;
	}

	public Menu getMenu()
	{
		return menu;
	}

	public void setMenu( Menu menu )
	{
		this.menu = menu;
	}

	public String getMenuItem()
	{
		return menuItem;
	}

	public void setMenuItem( String menuItem )
	{
		this.menuItem = menuItem;
	}

	public MenuItem getMenuItemPai()
	{
		return menuItemPai;
	}

	public void setMenuItemPai( MenuItem menuItemPai )
	{
		this.menuItemPai = menuItemPai;
	}

	public Transacao getTransacao()
	{
		return transacao;
	}

	public void setTransacao( Transacao transacao )
	{
		this.transacao = transacao;
	}

	public int getOrdem()
	{
		return ordem;
	}

	public void setOrdem( int ordem )
	{
		this.ordem = ordem;
	}

	public String getTexto()
	{
		return texto;
	}

	public void setTexto( String texto )
	{
		this.texto = texto;
	}

	public String getTipo()
	{
		return tipo;
	}

	public void setTipo( String tipo )
	{
		this.tipo = tipo;
	}

	public String getSubtipo()
	{
		return subtipo;
	}

	public void setSubtipo( String subtipo )
	{
		this.subtipo = subtipo;
	}

	public boolean isVisivel()
	{
		return visivel;
	}

	public void setVisivel( boolean visivel )
	{
		this.visivel = visivel;
	}
	
	public PadTela getPadrao()
	{
		return padrao;
	}
	
	public void setPadrao( PadTela padrao )
	{
		this.padrao = padrao;
	}

	public String getImagem()
	{
		return imagem;
	}

	public void setImagem( String imagem )
	{
		this.imagem = imagem;
	}
	
	public String getURL()
	{
		return URL;
	}

	public void setURL( String URL )
	{
		this.URL = URL;
	}
	
	/**
	 * The nested transacao object is built only when a transaction is set; a JSONException there
	 * is rethrown, while one in the outer puts is printed and the partly filled object returned.
	 * With org.json, putting a null value, such as a missing URL or transaction, leaves that key
	 * out.
	 */
	public JSONObject toJson(){
		JSONObject json = new JSONObject(),
				transacao = null;
		Transacao t = getTransacao();
		if( t != null ){ 
			transacao = new JSONObject();
			try {
				transacao.put( "aplicacao", t.getAplicacao() );
				transacao.put( "modulo", t.getModulo() );
				transacao.put( "transacao", t.getTransacao() );
				transacao.put( "titulo", t.getTitulo() );
			} catch( JSONException e ) {
				throw new RuntimeException(e);
			}
		}
		try {
			json.put( "transacao", transacao );
			json.put("imagem", getImagem());
			json.put("ordem", getOrdem());
			json.put("visivel", isVisivel());
			json.put("texto", getTexto());
			json.put("target", getTarget());
			json.put("tipo", getTipo());
			json.put("subtipo", getSubtipo());
			json.put("url", getURL());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Ascending ordem; equal values compare as 0, and since Collections.sort is stable, ties keep
	 * their prior order, which in Menu follows hash map iteration. Example: ordem 1, 3, 1 sorts to
	 * both 1s in their input order, then 3.
	 */
	final static public Comparator<MenuItem> orderComparator = new Comparator<MenuItem>()
	{
		@Override
		public int compare( MenuItem o1, MenuItem o2 )
		{
			if( o1.getOrdem() < o2.getOrdem() )
				return -1;
			if( o1.getOrdem() == o2.getOrdem() )
				return 0;
			return 1;
		}
	};

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}
	
}
