/*
 * Link control whose 'url' property may contain placeholders written as \{reference\} or
 * \{reference,'format'\}. ParsedURL.parse splits such a url into the literal pieces between
 * placeholders, the reference found in each placeholder, and its optional format. The control
 * parses its url lazily on the first accessor call and keeps the result in the url field. For
 * client references, the references are joined as comma-separated text, parsed again with
 * ValueList, and wrapped.
 */
package techne.control;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import techne.StrLib;
import techne.TechneException;
import techne.ValueList;
import techne.control.base.Componente;
import techne.control.description.Descriptor;
import techne.control.impl.IClientReferenceable;
import techne.library.sql.structure.ExpressionTerminal;
import techne.wrapper.IClientReference;
import techne.wrapper.ReferenceInfo;
import techne.wrapper.WrapLib;

/** Componente usado para criar um link externo. */
public class ExternalLink extends Componente implements IClientReferenceable {

	public static class ParsedURL {
		
		/**
		 * Matches a backslash and opening brace, at least one character that is not an opening
		 * brace, then a backslash and closing brace. The match is lazy, so adjacent placeholders
		 * match separately.
		 */
		private static final Pattern PATTERN_BRACES = Pattern.compile("\\\\\\{[^\\{]+?\\\\\\}");
		/**
		 * Greedy, so the format runs from the first to the last single quote after the reference.
		 */
		private static final Pattern PATTERN_FORMAT = Pattern.compile("'.*'");
		private static final Pattern REFERENCES_PATTERN = Pattern.compile( ValueList.DELIMITERS_PATTERN );

		/**
		 * Filled in parallel: references and formats get one entry per placeholder, and urlTokens
		 * holds the literal text before each placeholder plus any trailing text.
		 */
		public final List<String> references;
		public final List<String> formats;
		public final List<String> urlTokens;
		
		public ParsedURL(List<String> references, List<String> formats, List<String> urlTokens){
			this.references = references;
			this.formats = formats;
			this.urlTokens = urlTokens;
		}

		public boolean hasReferences(){
			return !references.isEmpty();
		}
		
		public String getCSVReferences(){
			return references.isEmpty() ? "" : StrLib.listToStr(references, ",");
		}

		public static ParsedURL parse(String url){
			// A null url yields empty lists, so hasReferences is false and getCSVReferences
			// returns an empty string.
			if(url == null){
				return new ParsedURL(
					Collections.<String>emptyList(),
					Collections.<String>emptyList(),
					Collections.<String>emptyList()
				);
			}
			
			List<String> references = new ArrayList<String>();
			List<String> formats = new ArrayList<String>();
			List<String> urlTokens = new ArrayList<String>();
			Matcher matchs = PATTERN_BRACES.matcher(url);
			
			// Este loop faz a interpolação dos pedaços da url.
			int beginToken = 0;
			while (matchs.find()) {
				String match = matchs.group();
				Matcher reference = REFERENCES_PATTERN.matcher( match );
				// A placeholder with no reference match is skipped without moving beginToken, so
				// its text becomes part of the next literal token.
				if(reference.find()){
					int endToken, beginFormat;

					endToken = matchs.start();
					// A placeholder at the very start, or right after another one, gives an empty
					// token, so token i stays the text before reference i.
					if (endToken > beginToken) {
						urlTokens.add(url.substring(beginToken, endToken));
					} else {
						urlTokens.add("");
					}
					beginToken = matchs.end();

					references.add(reference.group());

					beginFormat = reference.end();
					String rawFormat = match.substring(beginFormat, match.length());
					Matcher formatMatch = PATTERN_FORMAT.matcher( rawFormat );
					String format = "";
					if(formatMatch.find()){
						format = formatMatch.group();
						// Example: a format part ,'m-d-y' yields m-d-y; without quotes the format
						// is the empty string.
						format = format.substring(1, format.length() - 1); // Remove aspas
					}
					formats.add(format);
				}
			}
			
			// verifica se o dado final deve ser adicionado na lista. Se a
			// string terminar com placeholder, o valor será vazio e não é adicionado.
			if(!"".equals(url.substring(beginToken, url.length()))){
				urlTokens.add(url.substring(beginToken, url.length()));
			}
			
			return new ParsedURL(references, formats, urlTokens);
		}
		
	}

	@Override
	protected void initDesignProperties(Map<String,String> desingProperties){
		desingProperties.put("url", "#");
		desingProperties.put("text", "extlink");
	}
	
	public String getText(){
		// In design mode a label with the control's name is shown instead of the configured text.
		if(inDesignMode()){
			return String.format("[%s DESIGN-MODE]", getNome());
		}

		String text = (String) getPropriedade("text");
		if(text != null){
			return text;
		}
		
		return (String) getPropriedade("url");
	}
	
	public ExternalLink() { this( null ); }

	public ExternalLink( String nome ) {
    	super( nome );
	}
	
	/**
	 * Parses once per instance; changes to the 'url' property after the first parse are not seen
	 * by any accessor.
	 */
	private String getCSVReferences(){
		if(url == null){
			url = ParsedURL.parse((String) getPropriedade("url"));
		}
		return url.getCSVReferences();
	}

	private ParsedURL url = null;

	public List<String> getUrlTokens(){
		if(url == null){
			url = ParsedURL.parse((String) getPropriedade("url"));
		}
		return url.urlTokens;
	}

	public List<String> getReferences(){
		if(url == null){
			url = ParsedURL.parse((String) getPropriedade("url"));
		}
		return url.references;
	}
	
	public List<String> getReferenceFormats(){
		if(url == null){
			url = ParsedURL.parse((String) getPropriedade("url"));
		}
		return url.formats;
	}
	
	public boolean hasReferences(){
		if(url == null){
			url = ParsedURL.parse((String) getPropriedade("url"));
		}
		return url.hasReferences();
	}
	
	@Override
	public IClientReference[] getClientReferences(Descriptor descriptor) {
		String csv = getCSVReferences();
		ExpressionTerminal[] paramTokens = ValueList.parseToEnd( csv );
		// A null result from parseToEnd is treated as a malformed reference list.
		if(paramTokens == null){
			throw new TechneException( "Houve um erro na passagem de parâmetros:" );
		}
			
		ReferenceInfo referenceInfo = WrapLib.wrapAll(paramTokens, this, descriptor);
		
		return ValueList.getClientReferences(referenceInfo.getReferences());
	}
	
	@Override
	public String getClientRefAttributeName() { return "follow"; }

	/**
	 * Prints the tokens, references and formats parsed from a sample url. The sample mixes
	 * placeholders with and without formats, plain text with single braces, and a placeholder
	 * inside a query parameter.
	 */
	public static void main(String[] args) {
		String urlString = "\\{#refA#,'formato'\\}"
			+ "\\{%refB%\\}"
			+ "www.example.com/{abc}/"
			+ "\\{@refC@,'m-d-y'\\}/"
			+ "\\{tree.refD\\}/"
			+ "pagina.html?valor=\\{$gridCol.refE$\\}"
		;
		
		ParsedURL url = ParsedURL.parse(urlString);
		
		System.out.println(Arrays.toString(url.urlTokens.toArray()));
		System.out.println(Arrays.toString(url.references.toArray()));
		System.out.println(Arrays.toString(url.formats.toArray()));
	}
}
