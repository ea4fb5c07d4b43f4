package hms.model.data.validation;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

import hms.model.data.FieldLimits;

/**
 * The format of a component name typed into a field: the text without surrounding blanks, not
 * empty and no longer than a name may be (FieldLimits.NAME). Text that is not such a name does
 * not parse.
 */
public final class NameValidator extends Format
{
    private static final NameValidator INSTANCE = new NameValidator();

    private NameValidator()
    {
    }

    public static NameValidator getInstance()
    {
	return INSTANCE;
    }

    @Override
    public StringBuffer format( Object obj, StringBuffer toAppendTo, FieldPosition pos )
    {
	return toAppendTo.append( obj == null ? "" : obj.toString() );
    }

    @Override
    public Object parseObject( String source, ParsePosition pos )
    {
	String name = source.substring( pos.getIndex() ).trim();
	if ( name.isEmpty() || name.length() > FieldLimits.NAME.getLength() )
	{
	    pos.setErrorIndex( pos.getIndex() );
	    return null;
	}
	pos.setIndex( source.length() );
	return name;
    }
}
