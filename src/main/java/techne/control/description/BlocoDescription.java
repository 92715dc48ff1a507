/*
 * Holds the component and layout trees of a named Bloco for one PadTela pattern. create builds
 * them from the class trees, taking the matching class's layouts and components. It then fills
 * each component's layout with properties it lacks from the ancestor pattern, and with defaults.
 * The finished description answers layout requests in doPost, prints and renders its trees, and
 * can rebuild its FABRICA counterpart as an ancestor.
 */
package techne.control.description;

import java.io.IOException;
import java.io.PrintStream;
import java.sql.SQLException;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import techne.TextOutputStream;
import techne.Tree;
import techne.control.base.Bloco;
import techne.control.base.ClasseBloco;
import techne.control.base.Classes;
import techne.control.base.ClassesTrees;
import techne.control.base.Componente;
import techne.control.base.Pagina;
import techne.control.base.Root;
import techne.control2.GridPanelField;
import techne.cronos.PadTela;
import techne.format.Formatter;
import techne.layout.ClasseBlocoList;
import techne.layout.ComponenteTree;
import techne.layout.Layout;
import techne.layout.LayoutTree;
import techne.layout.ValorDefault;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.LayoutConnection;

public class BlocoDescription implements Descriptor
{

	// ================================================================================================================
	//    Atributos
	// ================================================================================================================
	private String nome;
	private String aplicacao;
	private PadTela padrao;
	private Date stamp;
	private ComponenteTree componentes;
	private LayoutTree layouts;
	// ----------------------------------------------------------------------------------------------------------------
	//    Atributos
	// ================================================================================================================

	// ================================================================================================================
	//    Construtores
	// ================================================================================================================
	private BlocoDescription(
		String aplicacao, String nome, PadTela padrao,
		ComponenteTree componentes, LayoutTree layouts,
		Date stamp
	)
	{
		super();
		this.aplicacao = aplicacao;
		this.padrao = padrao;
		this.stamp = stamp;
		setComponentes( componentes );
		setLayouts( layouts );

		this.nome = nome;
	}

	/**
	 * Descriptions of this kind carry no identifier; both accessors throw
	 * UnsupportedOperationException.
	 */
	@Override
	public UUID getId()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void setId( UUID id )
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public String getNome()
	{
		return this.nome;
	}

	/**
	 * Returns null when no ClasseBloco exists for the pattern within the pattern tree read from
	 * the layout database; a failure to read the patterns is rethrown unchecked. Each component
	 * then gets, in order, its grid order, any layout properties it lacks copied from the ancestor
	 * pattern's class, and the defaults from ValorDefault. The block's own layout values are never
	 * replaced by ancestor ones.
	 */
	public static BlocoDescription create( String bloco,
			PadTela padrao, ClassesTrees classest )
	{
		ClasseBlocoList list = classest.createClasseBlocoList( bloco );
		Tree<PadTela> padroes;
		try 
		{
			ILayoutConnection cn = LayoutConnection.get();
			padroes = PadTela.createTree( cn.queryPadroes(), padrao );
		}
		catch( SQLException e )
		{
			throw new RuntimeException( e );
		}
		ValorDefault<ClasseBloco> valorDefault =
				new ValorDefault<ClasseBloco>( list, padroes, classest );

		ClasseBloco classeBloco = list.find( padrao, padroes );

		if( classeBloco == null ) return null;

		Layout rootLayout = classeBloco.getLayouts().getRoot();
		LayoutTree layouts = rootLayout.cloneSubtree( classeBloco.getLayouts() );

		ComponenteTree componentes = Bloco.create(
			classeBloco.getComponentes(), classest.getClasses()
			);
//	===========================================================================
//            1.2. Atributo order da árvore de layouts
//	===========================================================================
		for( Componente c: componentes )
		{
			// Only grid panel fields take an order from the layout tree, from the first layout
			// whose component name equals theirs; the labelled break stops at that match.
			if( c instanceof GridPanelField )
			{
				layoutLooping:
				
				for( Layout layout : layouts )
				{
					if( c.getNome().equals( layout.getComponenteNome() ) )
					{
						componentes.setOrder( c,
								layouts.getOrder( layout )
						);
						break layoutLooping;
					}
				}
			}

//          ======================================================================================
//				Copiar do ancestral o que está faltando no layout
//          ======================================================================================
			if( !PadTela.FABRICA.equals( padrao ) )
			{
				// Patterns other than FABRICA inherit from the class found for the ancestor
				// pattern, and this lookup is repeated for every component.
				ClasseBloco classeBlocoAncest =
						list.find( Pagina.queryPadraoAncest( padrao ), padroes );
				Layout layoutComponente =
					classeBlocoAncest!= null ?
					Layout.findLayout( c.getNome(), classeBlocoAncest.getLayouts() ) : null;

				if( layoutComponente != null )
				{
					// layout is the block's own layout for the component; a key already present
					// keeps its value, and only absent keys are copied.
					Layout layout = Layout.findLayout( c.getNome(), layouts );

					for( String prop : layoutComponente.getProperties().keySet() )
					{
						if( !layout.getProperties().containsKey( prop ) )
						{
							layout.getProperties().put( prop,
								layoutComponente.getProperties().get( prop )
							);
						}
					}
				}
			}

			valorDefault.createMissingProperties( c, padrao );
		}

		// The application name and stamp come from the matched class, not from the arguments.
		BlocoDescription blocoDescription = new BlocoDescription(
			classeBloco.getAplicacao(), bloco, padrao,
			componentes, layouts, classeBloco.getStamp() );

		return blocoDescription;
	}

	/**
	 * Ignores blocoName and always returns a new, empty LayoutTree.
	 */
	public LayoutTree queryLayout( String blocoName )
	{
		return new LayoutTree();
	}

	/**
	 * Acts only when the request has a _layout parameter, passing it to LayoutBlocoDescription;
	 * any other post produces no output here.
	 */
	public void doPost( DescriptionInput descriptionInput,
			DescriptionOutput descriptionOutput
			) throws SendErrorException
	{
		Map<String,String[]> parameterMap = descriptionInput.getParameterMap();
		if( parameterMap.get( "_layout" ) != null )
		{
			LayoutDescription layoutDescription =
					new LayoutBlocoDescription( this );
			layoutDescription.handleRequest( descriptionInput, descriptionOutput );
		}
	}

	/**
	 * Writes both trees through the debug layout printer, with layout and component sections.
	 */
	public void print( PrintStream pstream )
	{
		TextOutputStream out = new TextOutputStream( pstream );

		Classes.Debug.LayoutPrinter printer = new Classes.Debug.LayoutPrinter( out,
				getLayouts(), getComponentes() );

		printer.print( Classes.Debug.LayoutPrinter.LAYOUT, Classes.Debug.LayoutPrinter.COMPONENTE );
	}

	// ----------------------------------------------------------------------------------------------------------------
	//    Construtores
	// ================================================================================================================

	// ================================================================================================================
	//    Métodos públicos
	// ================================================================================================================
	public String getAplicacao(){ return this.aplicacao; }
	public PadTela getPadrao() { return padrao; }
	public Date getStamp() { return this.stamp; }
	public boolean isMenu(){ return false; }
	public ComponenteTree getComponentes()
	{
		return this.componentes;
	}
	public void setComponentes( ComponenteTree componentes )
	{ this.componentes = componentes; }
	public LayoutTree getLayouts()
	{
		return this.layouts;
	}
	public void setLayouts( LayoutTree layouts )
	{ this.layouts = layouts; }
	/**
	 * Casts the component tree's root to Root, so the tree must have a Root at its top.
	 */
	public Root getRoot(){ return (Root) this.componentes.findRoot(); }

	/**
	 * Both inner-control hooks do nothing for this descriptor.
	 */
	@Override
	public void createBlocksInnerControls( ClassesTrees classest ){}

	@Override
	public void createBlocksInnerControls(	ClassesTrees classest, Descriptor descripAncest )
	{
	}

	/**
	 * Synchronized, so concurrent renders of the same description run one at a time; the bytes
	 * come from Descriptor.Format.getBytes.
	 */
	public synchronized byte[] render( Formatter formatter, String encoding )
		throws IOException
	{
		return Descriptor.Format.getBytes (this, formatter, encoding);
	}
	// ----------------------------------------------------------------------------------------------------------------
	//    Métodos públicos
	// ================================================================================================================

	// ================================================================================================================
	//    Métodos de ancestral
	// ================================================================================================================
	public BlocoDescription getAncestor(ClassesTrees classest)
	{
		// A FABRICA description has no ancestor and returns null. Any other pattern rebuilds this
		// block under FABRICA, using Classes.getClassesTrees() when classest is null.
		BlocoDescription ancestor = null;
		if( !PadTela.FABRICA.equals(getPadrao()) )
		{
			ancestor = BlocoDescription.create(
				getNome(), PadTela.FABRICA, classest != null ?
				classest : Classes.getClassesTrees()
			);
		}

		return(ancestor);
	}
	
	public ComponenteTree getAncestorComponentes(ClassesTrees classest)
	{
		// An empty tree stands for no ancestor, which happens for FABRICA or when create finds no
		// class for the block.
		BlocoDescription descriptor = (BlocoDescription) getAncestor(classest);
		
		return(descriptor != null ? descriptor.getComponentes() : new ComponenteTree());
	}
	// ----------------------------------------------------------------------------------------------------------------
	//    Métodos de ancestral
	// ================================================================================================================
}
