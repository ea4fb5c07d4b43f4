/*
 * Holds one series tag paired with a string value. An entry is built directly, copied from another
 * entry, or parsed from a comma-separated record, and the copy constructor shares the same
 * SeriesTag object rather than making a new one.
 */
package hms.output.selection;

import hms.model.data.SeriesKind;
import hms.model.data.SeriesTag;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SeriesEntry {

   private SeriesTag series = null;
   private String value = null;

   public SeriesEntry(){}

   public SeriesEntry(SeriesTag series, String value){
        this.series = series;
        this.value = value;
   }
   
   public SeriesEntry(SeriesEntry that){
       this.series = that.series;
       this.value = that.value;
   }   

   public String getValue() { return value; }
   public void setValue(String value) { this.value = value; }
   public SeriesTag getSeries() { return series; }

   public boolean loadFromString(String record){
       
       boolean rv = false;
       
            // The record must split into exactly three parts: a SeriesKind constant name, a
            // location and a value, so "OUTFLOW,Outlet,x" yields kind OUTFLOW, location Outlet and
            // value x. Extra commas, or a trailing empty part (which split drops), fail the count.
            // An unmatched name makes valueOf throw.
            String[] entry = record.split(",");
            if(entry.length == 3){
                this.series = SeriesTag.fromKind(SeriesKind.valueOf(entry[0]));
                this.series.setLocation(entry[1]);
                this.value = entry[2];
                rv = true;
            } else {
                Logger.getLogger(SeriesEntry.class.getName())
                        .log(Level.WARNING,() -> "Incorrect number of parts for time series: + " + record);
            }      

       return rv;
   }
}
