/*
 * Describes an application record, and its Filter class builds predicates that select applications
 * by name or by the factory application they point to.
 */
package techne.data.description;

import techne.library.Predicate;

public interface IApplication	{
	Integer getId();
	void setId(Integer id);
	String getName();
	String getVersion();
	String getHomePackage();
	IApplication getFactoryApplicationDescription();
	
	public static class Filter	{
		public static Predicate<IApplication> byName(final String name)	{
			return new Predicate<IApplication>()	{
				@Override
				public boolean apply(IApplication item)	{
					// name must not be null, since equals is called on it.
					return name.equals(item.getName());
				}
			};
		}
		
		public static Predicate<IApplication> byFactoryApplication(final IApplication fapplication)	{
			return new Predicate<IApplication>()	{
				@Override
				public boolean apply(IApplication item)	{
					// Reference comparison: matches only the very same instance, not an equal one.
					return item.getFactoryApplicationDescription() == fapplication;
				}
			};
		}		
	}

}
