package hms.model.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.Format;

import org.junit.jupiter.api.Test;

/** A text kind's field format shows a value as its text and reads entered text back as that text. */
class UnitsTest {

    @Test
    void textKindsFormatAndParsePlainText() throws Exception {
        for (Units kind : new Units[] { Units.DEFAULT, Units.TEXT, Units.CHOICE }) {
            Format format = kind.getFormat();
            assertEquals("01Jan2020", format.format("01Jan2020"));
            assertEquals("baseflow", format.parseObject("baseflow"));
        }
    }
}
