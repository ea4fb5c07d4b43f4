package hms.model.data;

/**
 * The input widths of the editor fields that name data: how many characters a description takes
 * ({@code new PathTextField(text, DESCRIPTIONS.get())}) and how long a typed search of a choice
 * combo may grow ({@code new SearchableComboBox(CHOICES.get())}). Each follows the limit of what it
 * names in {@link FieldLimits}.
 */
public enum ChoiceLists {
    /** Choices of names (elements, gages, tables). */
    CHOICES(FieldLimits.COMBO),
    /** Numbers. */
    NUMBERS(FieldLimits.NUMBER),
    /** Descriptions. */
    DESCRIPTIONS(FieldLimits.DESCRIPTION),
    /** Choices of temperature grids. */
    TEMPERATURE_GRIDS(FieldLimits.GRID_NAME);

    private final FieldLimits limit;

    ChoiceLists(FieldLimits limit) {
        this.limit = limit;
    }

    /** The width, in characters. */
    public int get() {
        return limit.maxLength();
    }

    /** The same width, under the name the choice combos ask for it. */
    public int getChoices() {
        return get();
    }
}
