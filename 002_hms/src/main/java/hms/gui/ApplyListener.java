/*
 * Saves the forecast editor's tables through the builder's owning dialog whenever the Apply button
 * fires.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ApplyListener implements ActionListener {
  final ForecastEditorBuilder builder;

  ApplyListener(ForecastEditorBuilder builder) { this.builder = builder; }

  @Override
  public void actionPerformed(ActionEvent event) { builder.owner.saveChanges(); }
}
