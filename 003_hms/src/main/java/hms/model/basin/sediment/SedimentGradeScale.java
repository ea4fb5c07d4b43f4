/*
 * Grades are kept in a list that addGrade and applyRecords append to, and each append marks the
 * scale unsorted. toArray, getGrade and getCount sort lazily and then delegate to GradeScaleBase,
 * which receives the sorted array through setGrades. Grades are read from property records until
 * an end marker, and each added grade is announced to the registered GradeListeners. The copy
 * constructor builds a new ChildElement from each of the clone's grades and starts unsorted.
 */
package hms.model.basin.sediment;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessageLog;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Class 'SedimentGradeScale' is a custom grade scale. Its grades are sorted by diameter before
// use, and each grade starts where the preceding grade ends.
public class SedimentGradeScale extends GradeScaleBase implements BasinElement
  { private List<ChildElement> grades = new ArrayList<>();
    /**
     * Set to false by every add, so the next read re-sorts and re-chains the grades.
     */
    private boolean sorted;
    /**
     * Locked while notifyListeners copies it.
     */
    protected List<GradeListener> listeners;
    public SedimentGradeScale()
      { this.sorted = false;
        this.listeners = new ArrayList<>();
      }
    /**
     * Leaves the listener list empty instead of sharing the clone's listeners.
     */
    public SedimentGradeScale(SedimentGradeScale clone)
      { for(ChildElement grade : clone.grades)
            this.grades.add(new ChildElement(grade));
        this.sorted = false;
        this.listeners = new ArrayList<>();
      }
    @Override
    public ModelVersion getMethod()
      { return ModelVersion.CUSTOM; }
    @Override
    public int validate(MessageLog messages)
      { int errors = super.validate(messages);
        // getGrades returns the raw list, so grades are validated in insertion order without
        // sorting.
        List<ChildElement> grades = this.getGrades();
        if (grades.size() == 0)
          { messages.add(43550, new Object[1], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errors;
          }
        else
            for (ChildElement grade : grades)
                errors += grade.validate(messages);
        return errors;
      }
    public void addGrade(ChildElement grade)
      { this.getGrades().add(grade); this.setSorted(false); this.notifyListeners(grade); }
    /**
     * Returns the live list, not a copy; adding to it directly skips the unsorted flag and the
     * listeners.
     */
    public List<ChildElement> getGrades()
      { return this.grades; }
    private void setSorted(boolean sorted)
      { this.sorted = sorted; }
    private boolean isSorted()
      { return this.sorted; }
    private void sortGrades()
      { List<ChildElement> grades = this.getGrades();
        // Sorts the list in place by diameter; the comparator uses the sign of the difference, and
        // since the sort is stable, equal diameters keep their order.
        Collections.sort(grades, new GradeComparator(this));
        ChildElement[] gradesArray = grades.toArray(new ChildElement[0]);
        // From the second grade on, each start is set to the previous grade's end, so grades
        // ending at 0.5 and 1.0 give the second a start of 0.5; the first grade's start is left as
        // it was.
        for (int inx = 1; inx < gradesArray.length; ++inx)
            gradesArray[inx].setStart(gradesArray[inx - 1].getElement().getEnd());
        super.setGrades(gradesArray);
        this.setSorted(true);
      }
    @Override
    public ChildElement[] toArray()
      { if (! this.isSorted())
            this.sortGrades();
        return super.toArray();
      }
    @Override
    public ChildElement getGrade(int index)
      { if (! this.isSorted())
            this.sortGrades();
        return super.getGrade(index);
      }
    @Override
    public int getCount()
      { if (! this.isSorted())
            this.sortGrades();
        return super.getCount();
      }
    @Override
    public void applyRecords(List<PropertyEntry> records)
      { int count = records.size();
        // Used records are skipped; each SedimentGrade record is consumed and the whole list is
        // passed to the new grade's applyRecords before the grade is added.
        for (int index = 0; index < count; ++index)
          { PropertyEntry rec = records.get(index);
            if (rec.used)
                continue;
            if (rec.name.equalsIgnoreCase("SedimentGrade"))
              { rec.used = true;
                ChildElement grade = new ChildElement(rec.data);
                grade.applyRecords(records);
                this.addGrade(grade);
              }
            else if (rec.name.equalsIgnoreCase("EndSedimentGradeScale"))
              { rec.used = true;
                break;
              }
          }
      }
    @Override
    public synchronized void writeSummary(PrintWriter summary)
      { super.writeSummary(summary);
        for (ChildElement grade : this.getGrades())
            grade.writeSummary(summary);
        summary.println("     End Sediment Grade Scale:");
        summary.println();
      }
    private void notifyListeners(ChildElement element)
      { // Notify listeners that the grade has been added.
        List<GradeListener> listenersCopy;
        synchronized(this.listeners)
          { listenersCopy = new ArrayList<>(this.listeners);
          }
        // The filter and cast keep only GradeListener instances; the callbacks run on the copy
        // taken under the lock, so the listener list can change while they run.
        listenersCopy.stream().filter(GradeListener.class::isInstance).map(GradeListener.class::cast).forEach(listener ->
            { listener.onGradeAdded(element);
            }
          );
      }
  }
