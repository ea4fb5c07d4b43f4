package hms.model.data;

/**
 * The input widths of plain editor fields: how many characters a text field takes
 * ({@code new PathTextField(text, TEXT.value())}) and how long a typed search of a choice combo
 * may grow ({@code new SearchableComboBox(CHOICE.value())}), after {@link FieldLimits}.
 */
public enum InputStyle {
    /** Text and number fields. */
    TEXT(FieldLimits.TEXT),
    /** Choice combos. */
    CHOICE(FieldLimits.COMBO);

    private final FieldLimits limit;

    InputStyle(FieldLimits limit) {
        this.limit = limit;
    }

    /** The width, in characters. */
    public int value() {
        return limit.maxLength();
    }
}
