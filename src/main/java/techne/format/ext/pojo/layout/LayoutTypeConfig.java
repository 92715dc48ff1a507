/*
 * Holds the layout settings of a container: layout type, box align and pack, and three optional
 * flags. setupLayoutType fills an existing config from a Layout's properties through a Mapper,
 * assigning all six fields and so replacing the border default of type.
 */
package techne.format.ext.pojo.layout;

import techne.format.ext.Mapper;
import techne.layout.Layout;

public class LayoutTypeConfig
{
	public enum LayoutTypeEnum
	{
		absolute,
		accordion,
		anchor,
		auto,
		autocomponent,
		autocontainer,
		border,
		box,
		card,
		checkboxgroup,
		column,
		container,
		fit,
		form,
		hbox,
		table,
		ux_center /* serializado como "ux.center" */, 
		vbox;

		@Override
		public String toString()
		{
			if (this == ux_center)
			{
				return "ux.center";
			}
			return super.toString();
		}

		/**
		 * Reverses toString: "ux.center" maps to ux_center, and any other text goes to valueOf,
		 * which throws IllegalArgumentException for an unknown name and NullPointerException for
		 * null.
		 */
		public static LayoutTypeEnum fromString(String value)
		{
			if ("ux.center".equals(value))
			{
				return ux_center;
			}
			return LayoutTypeEnum.valueOf(value);
		}
	}

	public enum BoxAlignEnum
	{ top, middle, bottom, stretch, stretchmax }
	public enum BoxPackEnum
	{ start, center, end }

	/* DEFAULT */
	public LayoutTypeEnum type = LayoutTypeEnum.border;
	public BoxAlignEnum align;
	public BoxPackEnum pack;
	
	public Boolean autoHeight;
	public Boolean monitorResize;
	public Boolean autoScroll;
	
	public static void setupLayoutType(Layout layout, LayoutTypeConfig cfg)
	{
		// The Mapper reads from the layout's property map, and each getter is keyed by the
		// property name passed here.
		Mapper m = new Mapper(layout.getProperties());
		cfg.autoScroll = m.getBoolean("autoScroll");
		cfg.type = m.getLayoutType("layout");
		cfg.autoHeight = m.getBoolean("autoHeight");
		cfg.monitorResize = m.getBoolean("monitorResize");
		cfg.pack = m.getBoxPack("pack");
		cfg.align = m.getBoxAlign("align");
	}

}
