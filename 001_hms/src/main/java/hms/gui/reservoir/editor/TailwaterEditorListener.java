/*
 * Forwards tailwater change callbacks to the owning TailwaterEditor, each reloading one widget
 * from the editor's own record. The main flag and values passed in are ignored, so a change on
 * either tailwater re-reads this editor's record.
 */
package hms.gui.reservoir.editor;

import hms.ParamRange;
import hms.model.basin.reservoir.ReservoirBasin;
import hms.model.basin.sediment.TailwaterListener;
import hms.model.basin.sediment.TailwaterMethod;

class TailwaterEditorListener extends TailwaterListener {
   final TailwaterEditor owner;


   TailwaterEditorListener(TailwaterEditor owner, ReservoirBasin reservoir) {
      super(reservoir);
      this.owner = owner;
   }


   @Override
   public void onTailwaterTypeChanged(boolean main, TailwaterMethod dne) {
      owner.loadTailwaterType();
   }


   @Override
   public void onRatingCurveChanged(boolean dne, String value) {
      owner.loadRatingCurveTable();
   }


   @Override
   public void onStageGageChanged(boolean main, String value) {
      owner.loadStageGage();
   }


   @Override
   public void onFixedStageChanged(boolean main, ParamRange range) {
      owner.loadFixedStage();
   }
}
