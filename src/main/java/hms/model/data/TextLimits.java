package hms.model.data;

/** The longest text a field takes, by kind of field (see FieldLimits for the others). */
public enum TextLimits
{
    PATH( FieldLimits.PATH.getLength() );

    private final int value;

    TextLimits( int value )
    {
	this.value = value;
    }

    public int getValue()
    {
	return value;
    }
}
