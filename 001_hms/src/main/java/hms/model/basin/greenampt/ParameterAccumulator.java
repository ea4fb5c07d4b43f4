/*
 * Extends the loss accumulator with weighted sums of soil, surface and groundwater-layer state for
 * GriddedSmaLoss grid cells, and writes each sum divided by totalWeight into the owner's series.
 * addSample collects the starting state, which publish() writes at index 0. accumulate collects
 * one time step's values, which publish(dt) writes at that step. reset zeroes every sum between
 * passes, and the groundwater layers are summed and written only when the owner has them.
 */
package hms.model.basin.greenampt;

import hms.model.TimeStep;
import hms.model.basin.GageType;
import hms.model.basin.GridCell;

class ParameterAccumulator extends LossAccumulator
{
  /**
   * Running sums of cell value times cell weight; each is valid only between reset and the publish
   * that follows.
   */
  double soilStorageSum
  		, surfaceStorageSum
  		, infiltrationSum
  		, gw1StorageSum
  		, gw1PercolationSum
  		, gw1FlowSum
  		, gw2StorageSum
  		, gw2PercolationSum
  		, gw2FlowSum
  		;
  final GriddedSmaLoss owner;

  public ParameterAccumulator(GriddedSmaLoss owner)
  {
    super(owner);
    this.owner = owner;
  }

  @Override
  protected void addSample(GridCell cell)
  {
    super.addSample(cell);

    double weight = cell.getWeight();
    soilStorageSum += cell.getSoilStorage() * weight;
    surfaceStorageSum += cell.getSurfaceStorage() * weight;
    if (this.owner.hasGw1Layer()) {
      gw1StorageSum += cell.getLayerState(1).storage * weight;
    }
    if (this.owner.hasGw2Layer()) {
      gw2StorageSum += cell.getLayerState(2).storage * weight;
    }
  }

  @Override
  protected void publish()
  {
    super.publish();
    // Dividing by totalWeight turns a sum into a weighted mean: weights 0.25 and 0.75 with
    // storages 10 and 20 give a sum of 17.5, which stays 17.5 when totalWeight is 1.0.
    this.owner.getSoilStorageSeries().setValue(0, this.soilStorageSum / this.totalWeight);
    this.owner.getSurfaceStorageSeries().setValue(0, this.surfaceStorageSum / this.totalWeight);

    if (this.owner.hasGw1Layer()) {
      this.owner.getGw1StorageSeries().setValue(0, this.gw1StorageSum / this.totalWeight);
    }

    if (this.owner.hasGw2Layer())
      this.owner.getGw2StorageSeries().setValue(0, this.gw2StorageSum / this.totalWeight);
  }

  @Override
  protected void reset()
  {
    super.reset();
    this.soilStorageSum = 0.0D;
    this.surfaceStorageSum = 0.0D;
    this.infiltrationSum = 0.0D;
    this.gw1StorageSum = 0.0D;
    this.gw1PercolationSum = 0.0D;
    this.gw1FlowSum = 0.0D;
    this.gw2StorageSum = 0.0D;
    this.gw2PercolationSum = 0.0D;
    this.gw2FlowSum = 0.0D;
  }

  /**
   * Calls the superclass first, then adds this cell's weighted infiltration, storage, percolation
   * and flow values to the sums for the current step.
   */
  @Override
  protected void accumulate(GridCell cell)
  {
    super.accumulate(cell);

    double weight = cell.getWeight();
    soilStorageSum += cell.getSoilStorage() * weight;
    surfaceStorageSum += cell.getSurfaceStorage() * weight;
    infiltrationSum += cell.getInfiltration() * weight;
    if (this.owner.hasGw1Layer()) {
      GageType gage = cell.getLayerState(1);
      gw1StorageSum += gage.storage * weight;
      gw1PercolationSum += gage.percolation * weight;
      gw1FlowSum += gage.flow * weight;
    }
    if (this.owner.hasGw2Layer()) {
      GageType gage = cell.getLayerState(2);
      gw2StorageSum += gage.storage * weight;
      gw2PercolationSum += gage.percolation * weight;
      gw2FlowSum += gage.flow * weight;
    }
  }

  @Override
  protected void publish(TimeStep dt)
  {
    super.publish(dt);
    this.owner.getInfiltrationSeries().setValue(dt, this.infiltrationSum / this.totalWeight);

    this.owner.getSoilStorageSeries().setValue(dt, this.soilStorageSum / this.totalWeight);
    this.owner.getSurfaceStorageSeries().setValue(dt, this.surfaceStorageSum / this.totalWeight);

    if (this.owner.hasGw1Layer())
    {
      this.owner.getGw1PercolationSeries().setValue(dt, this.gw1PercolationSum / this.totalWeight);
      this.owner.getGw1FlowSeries().setValue(dt, this.gw1FlowSum / this.totalWeight);
      this.owner.getGw1StorageSeries().setValue(dt, this.gw1StorageSum / this.totalWeight);
    }

    if (this.owner.hasGw2Layer())
    {
      this.owner.getGw2PercolationSeries().setValue(dt, this.gw2PercolationSum / this.totalWeight);
      this.owner.getGw2FlowSeries().setValue(dt, this.gw2FlowSum / this.totalWeight);
      this.owner.getGw2StorageSeries().setValue(dt, this.gw2StorageSum / this.totalWeight);
    }
  }
}
