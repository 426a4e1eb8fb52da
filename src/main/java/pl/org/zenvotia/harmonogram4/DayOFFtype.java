/*
 * Immutable day-off type record with an ID, a name and a short name; TYPE_ID_U is the type the
 * add/edit screen treats specially.
 */
package pl.org.zenvotia.harmonogram4;

public class DayOFFtype
{
	public static final long TYPE_ID_DW = 1L; 
	public static final long TYPE_ID_U = 2L; 
	public static final long TYPE_ID_CH = 3L; 
	
	private long dot_id;
	private String dot_name;
	private String dot_name_short;

	DayOFFtype (long dot_id, String dot_name, String dot_name_short)
	{
		this.dot_id = dot_id;
		this.dot_name = dot_name;
		this.dot_name_short = dot_name_short;
	}
	
	public long getID()
	{
		return dot_id;
	}
	public String getNameLong()
	{
		// Example: name "Day" with short "D" gives "Day (D)".
		return dot_name + " (" +dot_name_short+ ")";
	}
	public String getName()
	{
		return  dot_name;
	}
	public String getShort()
	{
		return  dot_name_short;
	}
}
