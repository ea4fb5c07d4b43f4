package hms.gui.basin;

import hec.heclib.util.HecDouble;
import hms.Category;
import hms.Messages;
import hms.model.Parameter2;
import hms.model.basin.Basin;
import hms.model.basin.Reach;
import hms.model.basin.loss.LossMethodType;

/**
 * The channel loss tab of a reach: the parameters of its loss/gain method (constant rate and
 * fraction, percolation rate ...), each set on the reach's loss method, which takes its loss from
 * the routed flow in the next compute.
 */
@SuppressWarnings("serial")
public abstract class ChannelLossMethodPanel extends ParameterPanel {

    protected final Reach reach;
    protected final Basin basin;

    protected ChannelLossMethodPanel(Reach reach, Basin basin) {
        this.reach = reach;
        this.basin = basin;
        setEdited(reach);
        LossMethodType loss = reach.getLoss();
        if (loss != null) {
            for (Parameter2<?> parameter : loss.getParameters()) {
                addField(Messages.getString(parameter.getName()), () -> valueText(loss.getQuantity(parameter)),
                        text -> setNumber(text, v -> loss.loadValue(parameter, new HecDouble(v))));
            }
        }
    }

    @Override
    public boolean supports(Category category) {
        return category == Category.BASIN;
    }
}
