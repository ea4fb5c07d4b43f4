package hms.output.selection;

import hms.model.data.SeriesTag;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the output series selected for one element name, each paired with a string value. Entries
 * keep insertion order, and every lookup scans the list.
 */
public class ElementSelection {

   private final List entries = new ArrayList();      
   private final String elementName;


   /**
    * Creates an empty record for the element name
    * @param elementName 
    */
   public ElementSelection(String elementName){
       this.elementName = elementName;
   }
   
   /**
    * Copy constructor
    */
   public ElementSelection(ElementSelection original){
       this.elementName = original.elementName;
       // Each entry is copied, so setValue on one selection does not change the other. The
       // SeriesTag objects are still shared between the two.
       for(Iterator it = original.entries.iterator(); it.hasNext();){
           SeriesEntry re = (SeriesEntry)it.next();
           this.entries.add(new SeriesEntry(re));
       }
   }   

   /**
    * Determines if this ElementSelection object has 
    * an entry for the passed in SeriesTag
    *
    * @param ts The SeriesTag we are looking for
    */
   public boolean hasEntry(SeriesTag ts) {
      return (findEntry(ts) != null);
   }

   /**
    * Finds and returns the SeriesEntry that corresponds to
    * the SeriesTag. Returns null if not found
    * @param ts The SeriesTag we are looking for
    * @return The SeriesEntry corresponding to the SeriesTag, or null
    */
   public SeriesEntry findEntry(SeriesTag ts) {      
       SeriesEntry se = null;
      for (Iterator itSe = entries.iterator(); itSe.hasNext();) {
         SeriesEntry tmpSe = (SeriesEntry) itSe.next();
         SeriesTag tmpTs = tmpSe.getSeries();
         // A null tag never matches, so findEntry(null) returns null even when an entry has no
         // series.
         if ((ts != null) && (ts.equals(tmpTs))) {
            se = tmpSe;
            break;
         }
      }
      return se;
   }

   /**
    * Finds and returns the value of the SeriesEntry that corresponds to
    * the SeriesTag. Returns null if not found
    * @param ts The SeriesTag we are looking for
    * @return The value of the SeriesEntry corresponding to the SeriesTag, or null
    */
   public String valueFor(SeriesTag ts) {      
       String value = null;
       SeriesEntry se = findEntry(ts);
       if(se != null){
           value = se.getValue();
       }
       return value;
   }   

   /**
    * Updates SeriesEntry with the matching SeriesTag, 
    * or adds a new SeriesEntry, if one cannot be found.
    * @param ns 
    */
   public void mergeEntry(SeriesEntry ns) {
      // The first matching entry is kept and only its value is overwritten. When there is no
      // match, the passed object itself is stored, not a copy.
      SeriesEntry es = findEntry(ns.getSeries());
      if(es == null){
          entries.add(ns);
      } else {
          es.setValue(ns.getValue());
      }
   }

   public void addParsedEntry(String str){
       SeriesEntry se = new SeriesEntry();
       // Lines without exactly three comma-separated parts are dropped. loadFromString logs the
       // reason.
       if(se.loadFromString(str)){
           entries.add(se);
       }           
   }    
}
