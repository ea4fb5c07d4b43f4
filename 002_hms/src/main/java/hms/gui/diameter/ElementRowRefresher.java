/*
 * Copies one named subbasin's erosion data from the owning panel's model into that element's row
 * of the panel's table. The run stops early if the panel reports itself disposed or the model has
 * no element by that name. Rows are matched on column 0. Columns 1 to 6 receive the first through
 * sixth parameter, and column 7 receives the diameter table name. Each cell gets both an original
 * value and a current value, and the table is repainted after the matched row is filled.
 */
package hms.gui.diameter;

import hms.gui.common.table.ElementTableModel;
import hms.model.basin.Subbasin2;
import hms.model.basin.erosion.ErosionMuscleData;
import hms.model.data.DataComparators;
import hms.Messages;

class ElementRowRefresher implements Runnable
{
	final String elementName;

	final ErosionPanel owner;

	ElementRowRefresher(ErosionPanel owner, String elementName)
	{
		this.owner = owner;
		this.elementName = elementName;
	}

	@Override
	public void run()
	{
		// Once the owning panel reports disposed, the run returns without reading the model or
		// writing to the table.
		if (owner.disposed)
		{
			return;
		}

		// The result is cast to Subbasin2, and a null result leaves the table unchanged.
		Subbasin2 element = (Subbasin2) owner.model.getElement(elementName);
		if (element == null)
		{
			return;
		}
		
		ElementTableModel tableModel = (ElementTableModel) owner.table.getModel();
		
		// The row count is read once; the break after the repaint means only the first matching
		// row is updated, so a duplicate name in a later row is left as it was.
		int r = tableModel.getRowCount();
		for (int i = 0; i < r; i++)
		{
			String element_i = (String) tableModel.getValueAt(i, 0);
			// Names are matched with the model's name comparator rather than String.equals, so two
			// names match whenever that comparator returns 0.
			if (DataComparators.nameComparator().compare(element_i, elementName) == 0)
			{
				ErosionMuscleData ed = (ErosionMuscleData)element.getErosionData();

				// Setting the original value together with the current value makes the copied text
				// the cell's baseline; a parameter with no value sets both to an empty string.
				if (ed.firstParameter().hasValue() == true)
				{
					tableModel.setOriginalValue(ed.firstParameter().toString(), i, 1);
					tableModel.setValueAt(ed.firstParameter().toString(), i, 1);
				}
				else
				{
					tableModel.setOriginalValue(new String(), i, 1);
					tableModel.setValueAt(new String(), i, 1);
				}

				// If the cell is still empty, it falls back to the parameter's own toString text,
				// so the shown value can differ from the empty original value.
				if (((String) tableModel.getValueAt(i, 1)).length() < 1)
				{
					tableModel.setValueAt(ed.firstParameter().toString(), i, 1);
				}

				if (ed.secondParameter().hasValue() == true)
				{
					tableModel.setOriginalValue(ed.secondParameter().toString(), i, 2);
					tableModel.setValueAt(ed.secondParameter().toString(), i, 2);
				}
				else
				{
					tableModel.setOriginalValue(new String(), i, 2);
					tableModel.setValueAt(new String(), i, 2);
				}

				if (((String) tableModel.getValueAt(i, 2)).length() < 1)
				{
					tableModel.setValueAt(ed.secondParameter().toString(), i, 2);
				}

				
				if (ed.thirdParameter().hasValue() == true)
				{
					tableModel.setOriginalValue(ed.thirdParameter().toString(), i, 3);
					tableModel.setValueAt(ed.thirdParameter().toString(), i, 3);
				}
				else
				{
					tableModel.setOriginalValue(new String(), i, 3);
					tableModel.setValueAt(new String(), i, 3);
				}

				if (((String) tableModel.getValueAt(i, 3)).length() < 1)
				{
					tableModel.setValueAt(ed.thirdParameter().toString(), i, 3);
				}

				if (ed.fourthParameter().hasValue() == true)
				{
					tableModel.setOriginalValue(ed.fourthParameter().toString(), i, 4);
					tableModel.setValueAt(ed.fourthParameter().toString(), i, 4);
				}
				else
				{
					tableModel.setOriginalValue(new String(), i, 4);
					tableModel.setValueAt(new String(), i, 4);
				}

				if (((String) tableModel.getValueAt(i, 4)).length() < 1)
				{
					tableModel.setValueAt(ed.fourthParameter().toString(), i, 4);
				}

				if (ed.fifthParameter().hasValue() == true)
				{
					tableModel.setOriginalValue(ed.fifthParameter().toString(), i, 5);
					tableModel.setValueAt(ed.fifthParameter().toString(), i, 5);
				}
				else
				{
					tableModel.setOriginalValue(new String(), i, 5);
					tableModel.setValueAt(new String(), i, 5);
				}

				if (((String) tableModel.getValueAt(i, 5)).length() < 1)
				{
					tableModel.setValueAt(ed.fifthParameter().toString(), i, 5);
				}

				if (ed.sixthParameter().hasValue() == true)
				{
					tableModel.setOriginalValue(ed.sixthParameter().toString(), i, 6);
					tableModel.setValueAt(ed.sixthParameter().toString(), i, 6);
				}
				else
				{
					tableModel.setOriginalValue(new String(), i, 6);
					tableModel.setValueAt(new String(), i, 6);
				}

				if (((String) tableModel.getValueAt(i, 6)).length() < 1)
				{
					tableModel.setValueAt(ed.sixthParameter().toString(), i, 6);
				}

				// Diameter table column; falls back to a placeholder when no table is named
				if ((ed.getDiameterTable().getTableName() != null) && (ed.getDiameterTable().getTableName().length() > 0))
				{
					// A non-empty table name is stored as both the baseline and the shown value.
					tableModel.setOriginalValue(ed.getDiameterTable().getTableName(), i, 7);
					tableModel.setValueAt(ed.getDiameterTable().getTableName(), i, 7);
				}
				else
				{
					// This placeholder text is also what PairedDataTableListener writes into rows
					// when their diameter table is removed.
					tableModel.setOriginalValue(Messages.getString("Global_ErosionMuscle_TableNoName"), i, 7);
					tableModel.setValueAt(Messages.getString("Global_ErosionMuscle_TableNoName"), i, 7);
				}

				if (((String) tableModel.getValueAt(i, 7)).length() < 1)
				{
					tableModel.setValueAt(ed.getDiameterTable().getTableName().toString(), i, 7);
				}

				// The repaint runs only after a row matched; when no row matches, nothing is
				// repainted.
				owner.table.repaint();
				break;
			}
		}
	}
}
