/*
 * Describes a screen by its name, application, pattern, root component, layout tree and component
 * tree, and renders it to bytes. The nested Converter and Filter classes build
 * StrLib.ItemConverter and Predicate objects that read one property of a Descriptor or select by
 * pattern, and Format.getBytes renders the root layout through a Formatter into an in-memory
 * buffer, which DescriptionOutput.render then writes out.
 */
package techne.control.description;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;
import java.util.UUID;

import techne.StrLib;
import techne.control.base.ClassesTrees;
import techne.control.base.Componente;
import techne.cronos.PadTela;
import techne.format.Formatter;
import techne.layout.ComponenteTree;
import techne.layout.Layout;
import techne.layout.LayoutTree;
import techne.library.Predicate;

public interface Descriptor {

	String getNome();

	Componente getRoot();

	String getAplicacao();

	PadTela getPadrao();

	boolean isMenu();

	Date getStamp();

	UUID getId();
	void setId(UUID id);

	LayoutTree getLayouts();
	void setLayouts(LayoutTree layouts);

	ComponenteTree getComponentes();
	void setComponentes(ComponenteTree componentes);

	void createBlocksInnerControls(ClassesTrees classesTrees);

	void createBlocksInnerControls(ClassesTrees classesTrees, Descriptor descriptor);

	byte[] render(Formatter formatter, String encoding) throws IOException;

	static class Converter {

		public static StrLib.ItemConverter<Descriptor, PadTela> toPadTela() {
			return new StrLib.ItemConverter<Descriptor, PadTela>() {
				@Override
				public PadTela convert(Descriptor item) {
					return item.getPadrao();
				}
			};
		}

		public static StrLib.ItemConverter<Descriptor, String> toNome() {
			return new StrLib.ItemConverter<Descriptor, String>() {
				@Override
				public String convert(Descriptor item) {
					return item.getNome();
				}
			};
		}

		public static StrLib.ItemConverter<Descriptor, String> toAplicacao() {
			return new StrLib.ItemConverter<Descriptor, String>() {
				@Override
				public String convert(Descriptor item) {
					return item.getAplicacao();
				}
			};
		}

	}

	static class Filter {
		public static Predicate<Descriptor> byPadTela(PadTela padTela) {
			return new Predicate<Descriptor>() {
				@Override
				public boolean apply(Descriptor item) {
					// Compares with ==, so a descriptor matches only when getPadrao returns the
					// same instance that was passed in.
					return item.getPadrao() == padTela;
				}
			};
		}
	}

	static class Format {
		public static byte[] getBytes(Descriptor descriptor, Formatter formatter, String encoding)
			throws IOException
		{
			// A layout tree without a root yields an empty array rather than an error.
			Layout rootLayout = descriptor.getLayouts().getRoot();
			try (ByteArrayOutputStream bstream = new ByteArrayOutputStream()) {
				try (PrintStream pbstream = new PrintStream(bstream, false, encoding)) {
					// The formatter writes into the in-memory PrintStream only while the root
					// layout formats, and is reset to null in finally even if formatting throws.
					formatter.setPrintStream(pbstream);
					try {
						if (rootLayout != null) {
							rootLayout.format(formatter, descriptor);
						}
					}
					finally {
						formatter.setPrintStream(null);
					}
					return bstream.toByteArray();
				}
			}
		}
	}

}
