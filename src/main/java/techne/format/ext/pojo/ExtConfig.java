/*
 * Base configuration for Ext components, covering identity, sizing, region and overflow settings.
 * CSS classes and required client classes are kept in transient lists. Classes gathered through
 * addCls are exposed as a single space-joined cls property. setupFromLayout fills the common
 * fields from a Layout's properties.
 */
package techne.format.ext.pojo;

import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

import techne.format.ext.Mapper;
import techne.layout.Layout;

public class ExtConfig {

	// NÃO PARTICIPARÃO DA SERIALIZAÇÃO DESSA CLASSE.
	public transient List<String> extClasses = new LinkedList<String>();
	public transient ExtConfig parent;

	public String id;
	public String xtype;
	public String toolTip;
	public void includeExtClass(String extClass) {
		// Keeps extClasses free of duplicates while preserving the order of first insertion.
		if (!extClasses.contains(extClass)) {
			extClasses.add(extClass);
		}
	}

	private transient List<String> cssClasses = new LinkedList<String>();

	public String style;
	public Boolean border;
	public Integer labelWidth;
	public Integer width;
	public Integer height;
	public Integer minHeight;
	public Integer maxHeight;
	public String html;

	public RegionEnum region;

	public Integer flex;

	public Float columnWidth;

	public OverflowEnum overflowX;
	public OverflowEnum overflowY;

	public Boolean autoScroll;

	public enum RegionEnum {
		north, south, east, west, center
	};

	public enum OverflowEnum {
		auto, scroll, hidden
	};

	public void addCls(String cls) {
		if(cls==null){
			return;
		}
		// Splits on single spaces, skipping empty pieces and classes already present; for example,
		// "a  b a" adds a and b once each.
		for (String c : cls.split(" ")) {
			if (!c.equals("")) {
				if (!cssClasses.contains(c)) {
					cssClasses.add(c);
				}
			}
		}
	}

	@XmlElement
	public String getCls() {
		// Returns null rather than an empty string when no class has been added.
		if (cssClasses.size() == 0) {
			return null;
		}
		StringBuilder s = new StringBuilder();
		for (String c : cssClasses) {
			s.append(" ").append(c);
		}
		return s.toString().trim();
	}

	public void setupFromLayout(Layout layout) {
		Mapper m = new Mapper(layout.getProperties());
		columnWidth = m.getFloat("columnWidth");
		// 1 e 0 são tratados como ausência de columnWidth
		columnWidth = Float.valueOf("1").equals(columnWidth) ? null : columnWidth;
		columnWidth = Float.valueOf("0").equals(columnWidth) ? null : columnWidth;
		// Passes the current labelWidth to the mapper, whereas width and border are read with no
		// such argument.
		labelWidth = m.getInteger("labelWidth", labelWidth);
		width = m.getInteger("width");
		border = m.getBoolean("border");
		// Merges cssClass into the existing classes instead of replacing them.
		addCls(m.getString("cssClass"));
		style = m.getString("style");
	}

}
