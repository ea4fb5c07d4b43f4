/*
 * Collects settings for an IndexValueMapper; build only stores them.
 */
package hms.model.data.grid;

import java.util.Map;

public class IndexValueMapperBuilder
	{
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
	
	
	/**
	 * The map is not read from DSS here; ValueMapper.fromProperties calls load() after build to
	 * fill it.
	 */
	public IndexValueMapper build()
		{
		return new IndexValueMapper(this);
		}
	}
