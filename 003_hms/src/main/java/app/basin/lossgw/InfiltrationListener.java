/*
 * Relays infiltration loss model change events to an InfiltrationPanel. Value-source events reload
 * the matching type combo, value events reload the matching grid field, and the method event
 * reloads the initial-method combo. Every callback ignores the value it is given and lets the
 * panel read the current setting back from the model.
 */
package app.basin.lossgw;

import hms.model.basin.ValueSource;
import hms.model.basin.loss.CanopyInitialState;
import hms.model.basin.loss.LossModel;
import hms.model.basin.loss.ModelListener;

/**
 * Model listener for infiltration panel synchronization.
 *
 */

class InfiltrationListener
  extends ModelListener
  {

  //--------------------------
  // Private Data Members
  //--------------------------

  final InfiltrationPanel panel;

  //-----------------------
  // Constructor
  //-----------------------

  InfiltrationListener(final InfiltrationPanel owner, final LossModel model)
    {
    super(model);
    panel = owner;
    }

  /**
   * The state argument is unused; loadMethod reads the method from the model and converts it with
   * CanopyMethod.of.
   */
  @Override
  public void methodChanged(final CanopyInitialState state)
    {
    panel.loadMethod();
    }

  @Override
  public void initialContentTypeChanged(final ValueSource source)
    {
    panel.loadInitialContentType();
    }

  @Override
  public void maxContentTypeChanged(final ValueSource source)
    {
    panel.loadMaxContentType();
    }

  @Override
  public void initialDeficitTypeChanged(final ValueSource source)
    {
    panel.loadInitialDeficitType();
    }

  @Override
  public void suctionTypeChanged(final ValueSource source)
    {
    panel.loadSuctionType();
    }

  @Override
  public void conductivityTypeChanged(final ValueSource source)
    {
    panel.loadConductivityType();
    }

  @Override
  public void imperviousTypeChanged(final ValueSource source)
    {
    panel.loadImperviousType();
    }

  /**
   * The string argument is unused; loadInitialContent takes the grid name from
   * model.getInitialContentGrid.
   */
  @Override
  public void initialContentChanged(final String value)
    {
    panel.loadInitialContent();
    }

  @Override
  public void maxContentChanged(final String value)
    {
    panel.loadMaxContent();
    }

  @Override
  public void initialDeficitChanged(final String value)
    {
    panel.loadInitialDeficit();
    }

  @Override
  public void suctionChanged(final String value)
    {
    panel.loadSuction();
    }

  @Override
  public void conductivityChanged(final String value)
    {
    panel.loadConductivity();
    }

  @Override
  public void imperviousChanged(final String value)
    {
    panel.loadImpervious();
    }

  }
