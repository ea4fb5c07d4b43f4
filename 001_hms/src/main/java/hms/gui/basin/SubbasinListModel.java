/*
 * Fills the subbasin table model. loadSubbasins rebuilds the summaries from the owner's SUBBASIN
 * basin elements, and addSubbasin appends one element. Both create entries through
 * SummaryProvider.create, register the element and set this model as the owner of each summary.
 */
package hms.gui.basin;

import hms.gui.sediment.SummaryProvider;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinLink;
import hms.model.element.ElementType;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * The SubbasinListModel class controls the access to the table data model
 * for the subbasin tables.  All changes to the data model are governed by this class.
 */
public abstract class SubbasinListModel extends ElementListBase
{
  SubbasinListModel(final TableOwner o)
  {
    super(o);
  }

  @Override
  void loadSubbasins()
  {
    // get the Subbasins for this basin
    summaries.clear();
    // LinkedHashSet drops duplicate links and keeps first-seen order. Subbasins whose
    // getParameters returns null get no summary, but owner.getElements is still registered in full
    // afterwards.
    owner.getBasinElements(basin).stream().filter(e -> e.getElementType()
        .equals(ElementType.SUBBASIN)).map(e -> (BasinLink) e).collect(Collectors.toCollection(LinkedHashSet::new))
        .forEach(e -> {
          // skip subbasins without parameters
          Optional.ofNullable(e.getParameters()).ifPresent(cs -> {
            // add a new subbasin element to the model data
            summaries.add(SummaryProvider.create(cs));
          });
        });
    owner.getElements().forEach(this::register);
    summaries.forEach(s -> s.setOwner(this));
  }

  @Override
  void addSubbasin(final BasinElement e)
  {
    // The element must be a BasinLink; it is registered before its summary is added to the list.
    final var binding = (BasinLink) e;
    // add a new subbasin element to the model data
    var summary = SummaryProvider.create(binding.getParameters());
    summary.setOwner(this);
    register(binding);
    summaries.add(summary);
  }
}
