package hms.gui.snowcomponent;

import hms.model.basin.SnowMethod.ElementItem;
import hms.model.basin.SnowMethod.LumpedSnow;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * The snow tab's editor of a subbasin's lumped snow: the rows of each of its elevation bands (the
 * band editor of the band's kind), loaded, written and released together.
 */
public class LumpedSnowPanel extends SnowComponent {

    private final List<SnowBandComponent> bands = new ArrayList<>();

    public LumpedSnowPanel(LumpedSnow snow) {
        for (ElementItem band : snow.getElements()) {
            SnowBandComponent editor = SnowBandComponent.forBand(band);
            if (editor != null) {
                editor.addListener(e -> refresh());
                bands.add(editor);
            }
        }
    }

    @Override
    public Component[] getRowComponents() {
        return bands.stream().flatMap(b -> Stream.of(b.getComponents())).filter(Objects::nonNull)
                .toArray(Component[]::new);
    }

    @Override
    public void loadValues() {
        bands.forEach(SnowBandComponent::loadValues);
    }

    @Override
    public void saveValues() {
        bands.forEach(SnowBandComponent::save);
    }

    @Override
    public void dispose() {
        bands.forEach(SnowBandComponent::dispose);
    }
}
