package hms.model.data.grid;

import java.util.Map;

public class IndexValueMapperBuilder
	{
	/**
	 * These fields are read directly by the IndexValueMapper constructor. Nothing is checked, so
	 * nulls pass straight through.
	 */
	Map valueMap;
	String dssFilename;
	String dssPathname;
	
	
	public IndexValueMapperBuilder setValueMap(Map valueMap)
		{
		this.valueMap = valueMap;
		return this;
		}
	
	
	public IndexValueMapperBuilder setDssFilename(String dssFilename)
		{
		this.dssFilename = dssFilename;
		return this;
		}
	
	
	public IndexValueMapperBuilder setDssPathname(String dssPathname)
		{
		this.dssPathname = dssPathname;
		return this;
		}
	
	
	public IndexValueMapper build()
		{
		return new IndexValueMapper(this);
		}
		
	
	// The names the mapping editor gives the three settings: the table, the DSS file it is kept
	// in (the project's base DSS file) and its pathname.
	public IndexValueMapperBuilder withValueMap(Map valueMap)
		{
		return setValueMap(valueMap);
		}
	
	
	public IndexValueMapperBuilder withBasePath(String basePath)
		{
		return setDssFilename(basePath);
		}
	
	
	public IndexValueMapperBuilder withPathname(String pathname)
		{
		return setDssPathname(pathname);
		}
}
