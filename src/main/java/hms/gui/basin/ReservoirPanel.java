package hms.gui.basin;

import hms.Category;
import hms.gui.reservoir.editor.ReservoirEditor;
import hms.gui.reservoir.editor.TailwaterEditor;
import hms.gui.reservoir.guidecurve.GuideCurvePanel;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement;
import hms.model.basin.Reservoir;
import hms.model.basin.reservoir.ReservoirBasin;
import hms.model.basin.reservoir.ReservoirModel;
import hms.model.basin.reservoir.ReservoirStorage;

import java.awt.Component;
import java.util.stream.Stream;

/**
 * The main tab of a reservoir in the element editor while the reservoir element view is not in
 * the build: its description and the reservoir's storage, tailwater (main and auxiliary outlet)
 * and guide curve editors.
 */
@SuppressWarnings("serial")
public class ReservoirPanel extends ParameterPanel {

    public ReservoirPanel(BasinElement element, Basin basin) {
        Reservoir reservoir = (Reservoir) element;
        setEdited(reservoir);
        addField("Description", reservoir::getDescription, text -> {
            reservoir.setDescription(text);
            return 0;
        });
        ReservoirEditor storage = new ReservoirEditor(new ReservoirStorage(reservoir));
        addRows(storage::getComponents, storage::addRefreshListener, storage::apply, () -> { });
        ReservoirBasin outlets = ReservoirBasin.of(reservoir);
        TailwaterEditor main = new TailwaterEditor(outlets, true);
        TailwaterEditor aux = new TailwaterEditor(outlets, false);
        addRows(() -> Stream.concat(Stream.of(main.getComponents()), Stream.of(aux.getComponents()))
                .toArray(Component[]::new), l -> {
                    main.addRefreshListener(l);
                    aux.addRefreshListener(l);
                }, () -> {
                    main.apply();
                    aux.apply();
                }, () -> { });
        GuideCurvePanel guideCurve = new GuideCurvePanel(ReservoirModel.of(reservoir));
        addRows(guideCurve::getComponents, guideCurve::addPropertyChangeListener, guideCurve::apply,
                guideCurve::dispose);
    }

    @Override
    public boolean supports(Category category) {
        return category == Category.BASIN || category == Category.RESERVOIR;
    }
}
